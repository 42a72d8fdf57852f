/*
 * Shows one chat page inside a pager and adds the screen furniture around it. createPagerAdapter
 * supplies an adapter whose only page is a ChatFragment built with this fragment's arguments.
 * onCreateView adds a forum title bar to the base layout. onViewCreated sets up the session,
 * rebuilds the activity menu, posts this fragment's id on the EventBus, hides the activity's tab
 * strip and fills the title from the "title" argument. refresh passes through to that single page,
 * and onResume reloads the tab title.
 */
package app.forum;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.adapters.BaseViewPagerAdapter;
import app.match2.ChatFragment;
import app.football.fragments.IndexableViewPagerFragment;
import app.util.IntFlagBox;

import com.google.android.material.tabs.TabLayout;
import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import org.greenrobot.eventbus.EventBus;

import melvibex.soccer_gen.R;

import callbacks.Refreshable;

import session.SessionManager;

public class ChatViewPagerFragment extends IndexableViewPagerFragment implements Refreshable {

    private String logTag = "ViewPagerChatFragment";

    @Override
    public BaseViewPagerAdapter createPagerAdapter() {
        // The child fragment manager ties the pages to this fragment's lifecycle rather than the
        // activity's.
        return new ChatSectionsPagerAdapter(getChildFragmentManager());
    }

    public void updateTitles() {
        Resources ress = getResources();
        // One title per page: the array has one entry, matching the single page that getItem
        // defines.
        String[] titles = {
                ress.getString(R.string.forum)
        };
        setTabTitles(titles);
    }

    public void refresh() {
        Fragment fragment = getPagerAdapter().getFragment(0);
        // Only page 0 exists; the null and type checks skip the call when the adapter returns
        // nothing or a page that cannot refresh.
        if (fragment != null && fragment instanceof Refreshable) {
            ((Refreshable) fragment).refresh();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the base layout's root to be a LinearLayout that contains
        // titleContainer.
        final LinearLayout v = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout.LayoutParams locp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflated without a parent, so its size comes from locp when it is added below.
        View titleView = inflater.inflate(melvibex.soccer_gen.feature_forum.R.layout.title_forum, null);
        LinearLayout l = (LinearLayout) v.findViewById(R.id.titleContainer);
        l.addView(titleView, locp);
        return v;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        updateTitles();
    }

    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The social networks are set up each time the view is created.
        SessionManager.init(this.getActivity(), this.getActivity().getSupportFragmentManager(), FootballApplication.debugFlagJ);
        ((FootballActivity) getActivity()).menuType = 12;
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        EventBus.getDefault().post(new IntFlagBox(getId()));
        getPager().setOffscreenPageLimit(3);
        // Posting defers onPageChanged to a later turn of the UI thread's queue, after the pager
        // has been set up, so the first shown page is also reported.
        getPager().post(new Runnable() {
            @Override
            public void run() {
                onPageChanged(getSelectedIndex());
            }
        });

        // The tab strip belongs to the activity layout, so it is looked up there and skipped when
        // absent.
        TabLayout l = (TabLayout) getActivity().findViewById(R.id.tabs);
        if (l != null) {
            l.setVisibility(View.GONE);
        }

        TextView tv = getView().findViewById(melvibex.soccer_gen.feature_forum.R.id.title);
        // Requires arguments to be set; a missing "title" key gives null, which TextView shows as
        // empty text.
        String title = getArguments().getString("title");
        tv.setText(title);
    }

    public class ChatSectionsPagerAdapter extends BaseViewPagerAdapter {

        private String tabTitle = "ForumSectionsPagerAdapter";

        public ChatSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int itemPosition) {
            switch (itemPosition) {
                case 0:
                    Fragment f = new ChatFragment();
                    f.setArguments(ChatViewPagerFragment.this.getArguments());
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
