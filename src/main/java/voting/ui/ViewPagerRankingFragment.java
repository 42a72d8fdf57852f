/*
 * Hosts a pager with an all-time tab and a last-month tab of voter rankings, with an info bar
 * added under the title and a login or logout menu entry. onViewCreated sets up SessionManager,
 * which onDestroy releases, and switches the activity to this menu; each onResume rebuilds the tab
 * titles. RankingPagerAdapter turns each tab's title into the "period" argument of its
 * BravoVikFragment, so the titles must be set before any page is built.
 */
package voting.ui;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.adapters.BaseViewPagerAdapter;
import org.greenrobot.eventbus.EventBus;
import app.football.fragments.IndexableViewPagerFragment;
import callbacks.ListenerHost;
import callbacks.Refreshable;
import session.SessionManager;
import app.util.IntFlagBox;
import app.vote.BravoVikLoginDialog;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Pages top voters by all time and last month, one BravoVikFragment per tab. The options menu
 * shows the signed-in name and a login or logout action.
 */
public class ViewPagerRankingFragment extends IndexableViewPagerFragment implements Refreshable {

    private String logTag = "ViewPagerRankingFragment";

    @Override
    public BaseViewPagerAdapter createPagerAdapter() {
        // Child fragment manager so the pages are nested in this fragment.
        return new RankingPagerAdapter(getChildFragmentManager());
    }

    public class RankingPagerAdapter extends BaseViewPagerAdapter {

        public RankingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment f;
            Bundle b = new Bundle();
            // A title matching neither string keeps period "x", so that page loads the default
            // bravoVik endpoint.
            b.putString("period", "x");

            // Compared with the localized strings, e.g. in an RTL locale index 0 holds the
            // last-month title and gets "last_month".
            if (getResources().getString(R.string.last_month).equals(this.getTitles()[i])) {
                b.putString("period", "last_month");
            }
            else if (getResources().getString(R.string.all_time).equals(this.getTitles()[i])) {
                b.putString("period", "all_time");
            }

            f = new BravoVikFragment();
            f.setArguments(b);
            initIndexable((ListenerHost) f, i);

            return f;
        }

        // sub pages tab names
        @Override
        public String[] getTitles() {
            return this.titles;
        }

    }


    @Override
    public void setupMenu(Menu menu) {
        // The username entry is disabled, so it only displays a name or the login text.
        getActivity().getMenuInflater().inflate(R.menu.top_voters, menu);

        MenuItem usernameItem = menu.findItem(R.id.username);
        usernameItem.setEnabled(false);

        MenuItem infoItem = menu.findItem(R.id.icon);

        // Signed in shows the stored username and the logout icon, otherwise the login text and
        // the login icon.
        if (SessionManager.isLoggedIn(getActivity())) {
            usernameItem.setTitle(SessionManager.getUsername(getActivity()));
            infoItem.setIcon(R.drawable.ic_menu_logout);
        }
        else {
            usernameItem.setTitle(getResources().getString(R.string.login));
            infoItem.setIcon(R.drawable.ic_menu_login);
        }
    }

    public void loadTabs() {
        String titleAllTime = getResources().getString(R.string.all_time);
        String titleLastMonth = getResources().getString(R.string.last_month);

        String[] titlesLtR = {
                titleAllTime,
                titleLastMonth
        };

        if (FootballApplication.isDefaultLocaleRtl()) {

            // Arrays.asList is backed by titlesLtR, so reversing the list reorders the array in
            // place.
            List<String> list = Arrays.asList(titlesLtR);
            Collections.reverse(list);
            setTabTitles(list.toArray(new String[0]));
            // Reversed titles put all time at index 1, and length minus 1 is 1, so both branches
            // open on all time.
            getPager().setCurrentItem(adapter.getTitles().length - 1);
        } else {

            setTabTitles(titlesLtR);
            // In LTR, all time sits at index 0.
            getPager().setCurrentItem(0);
        }
    }

    @Override
    public void refresh() {
        // Only page 0 is refreshed: all time in LTR, last month in RTL; a page that was not
        // created yet is skipped.
        Fragment f = getPagerAdapter().getFragment(0);
        if (f != null && f instanceof Refreshable) ((Refreshable) f).refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        LinearLayout pagerView = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout.LayoutParams globalParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Inflated with no parent; its size comes from globalParams at addView.
        View infoBar = inflater.inflate(melvibex.soccer_gen.feature_bravovik.R.layout.title_rankinginfo, null);
        LinearLayout titleWrapper = (LinearLayout) pagerView.findViewById(R.id.titleContainer);
        titleWrapper.addView(infoBar, globalParams);

        return pagerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with SessionManager.init in onViewCreated.
        SessionManager.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is matched by its title against the info string, not by its id.
        if (item.getTitle().equals(getResources().getString(R.string.info))) {

            if (SessionManager.isLoggedIn(getContext())) {
                // clear the user's stored entry before signing out
                SessionManager.clearToken(getContext());
                // Logs out and releases the session before showBravoVik(true) is called.
                SessionManager.clearUser(getContext());
                SessionManager.release();
                ((FootballActivity) getActivity()).showBravoVik(true);
            } else {
                // The session is initialized again before the login dialog, which uses the
                // platform fragment manager rather than the support one.
                SessionManager.init(getActivity(), getActivity().getSupportFragmentManager(), FootballApplication.debugFlagJ);
                BravoVikLoginDialog voteDialog = BravoVikLoginDialog.newInstance();
                FragmentTransaction ft2 = getActivity().getFragmentManager().beginTransaction();
                voteDialog.show(ft2, "DialogVoteInfoFragment");
            }

            // Returns false even after handling the click.
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Titles are rebuilt on every resume, which also resets the selected tab.
        loadTabs();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SessionManager.init(getActivity(), getActivity().getSupportFragmentManager(), FootballApplication.debugFlagJ);
        ((FootballActivity) getActivity()).menuType = 12;
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        // A limit of 3 keeps both pages alive while switching tabs.
        getPager().setOffscreenPageLimit(3);
        TextView titleView = (TextView) getView().findViewById(melvibex.soccer_gen.feature_bravovik.R.id.title);
        titleView.setText(getResources().getString(R.string.top_voters));
        // Posts this fragment's id on the default EventBus once the view is set up.
        EventBus.getDefault().post(new IntFlagBox(this.getId()));
    }

}
