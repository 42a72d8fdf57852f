/*
 * Shows the forum index as the single page of a pager and adds a login or logout menu for the chat
 * session. onViewCreated sets up SessionManager and rebuilds the activity menu, and onDestroy
 * releases the session. setupMenu shows the user name with a logout icon when logged in, or a
 * login label and icon otherwise. Selecting the item titled with R.string.info either logs out and
 * reopens the forum index or opens the login dialog.
 */
package app.forum;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.adapters.BaseViewPagerAdapter;
import app.football.fragments.IndexableViewPagerFragment;
import app.util.IntFlagBox;
import app.vote.BravoVikLoginDialog;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import org.greenrobot.eventbus.EventBus;

import melvibex.soccer_gen.R;

import callbacks.Refreshable;

import session.SessionManager;

public class ForumViewPagerFragment extends IndexableViewPagerFragment implements Refreshable {

    private String logTag = "ViewPagerForumFragment";

    @Override
    public BaseViewPagerAdapter createPagerAdapter() {
        return new ForumSectionsPagerAdapter(getChildFragmentManager());
    }

    @Override
    public void setupMenu(Menu menu) {
        getActivity().getMenuInflater().inflate(R.menu.top_voters, menu);

        MenuItem username = menu.findItem(R.id.username);
        // The username item is disabled so it acts only as a label.
        username.setEnabled(false);
        MenuItem icon = menu.findItem(R.id.icon);

        if (SessionManager.isLoggedIn(getActivity())) {
            username.setTitle(SessionManager.getUsername(getActivity()));
            icon.setIcon(R.drawable.ic_menu_logout);
        } else {
            username.setTitle(getResources().getString(R.string.login));
            icon.setIcon(R.drawable.ic_menu_login);
        }
    }

    public void updateTitles() {
        Resources ress = getResources();
        String[] titles = {
                ress.getString(R.string.forum)
        };
        setTabTitles(titles);
    }

    public void refresh() {
        Fragment fragment = getPagerAdapter().getFragment(0);
        if (fragment != null && fragment instanceof Refreshable) {
            ((Refreshable) fragment).refresh();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout v = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout.LayoutParams locp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout l = (LinearLayout) v.findViewById(R.id.titleContainer);
        // The title bar container from the base layout is hidden on this screen.
        l.setVisibility(View.GONE);
        return v;
    }

    public void onDestroy() {
        // The social networks are released before the base teardown.
        SessionManager.release();
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        String title = ("title = " + item.getTitle());
        // Matching is by displayed title, so the item's title must equal the current info string
        // exactly.
        if (item.getTitle().equals(getResources().getString(R.string.info))) {
            if (SessionManager.isLoggedIn(getContext())) {
                // The token is cleared before clearUser and release run; afterwards the forum
                // index is shown again.
                SessionManager.clearToken(getContext());
                SessionManager.clearUser(getContext());
                SessionManager.release();
                ((FootballActivity) getActivity()).showForumIndex(true);
            } else {
                // When logged out, the social networks are set up and the login dialog is shown.
                SessionManager.init(this.getActivity(), this.getActivity().getSupportFragmentManager(), FootballApplication.debugFlagJ);
                BravoVikLoginDialog.newInstance().show(getActivity().getFragmentManager().beginTransaction(), "DialogVoteInfoFragment");
            }
            // Returning false reports the selection as not consumed, so later handlers may still
            // receive it.
            return false;
        }

        // Every other item goes to the base handling.
        return super.onOptionsItemSelected(item);
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        // Titles are read from resources on every resume.
        updateTitles();
    }

    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // SessionManager is set up on each view creation and released in onDestroy, so the two
        // calls bracket the fragment's life.
        SessionManager.init(this.getActivity(), this.getActivity().getSupportFragmentManager(), FootballApplication.debugFlagJ);
        ((FootballActivity) getActivity()).menuType = 12;
        // The menu is rebuilt so the activity's menu reflects menuType, and setHasOptionsMenu lets
        // this fragment add its own items.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        // Subscribers on the default EventBus receive this fragment's container id.
        EventBus.getDefault().post(new IntFlagBox(getId()));
        getPager().setOffscreenPageLimit(3);
    }

    public class ForumSectionsPagerAdapter extends BaseViewPagerAdapter {

        private String tabTitle = "ForumSectionsPagerAdapter";

        public ForumSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int itemPosition) {
            switch (itemPosition) {
                case 0:
                    Fragment f = new ForumIndexFragment();
                    // The index page gets this pager's arguments, and ForumIndexFragment reads
                    // "lang" from them, so they must not be null.
                    f.setArguments(ForumViewPagerFragment.this.getArguments());
                    return f;
                default:
                    return null;
            }
        }

        public String[] getTitles() {
            return titles;
        }
    }
}
