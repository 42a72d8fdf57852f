/*
 * Hosts the three home tabs (start page, live matches, today's matches) in a view pager and keeps
 * the activity's options menu in step with the visible tab. The tab order is mirrored for
 * right-to-left locales, and HomePagerAdapter, setupTabTitles, onPageChanged, onResume and refresh
 * all apply that same mirroring. Once the view is created, a posted task picks the first tab: a
 * saved index when the view is being rebuilt, otherwise the stored default screen or a screen
 * asked for in the arguments. The static focusedInstance lets one instance take over this setup
 * while other instances skip it.
 */
package app.football.fragments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.adapters.BaseViewPagerAdapter;
import app.util.IntFlagBox;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import callbacks.DataReceiver;
import callbacks.Refreshable;

public class HomeViewPagerFragment extends IndexableViewPagerFragment implements Refreshable {

    private String logTag = "ViewPagerHomeFragment";
    private String savedScreen = null;
    /**
     * initialLoad is true only until the first onViewCreated that passes the focus check. That
     * call sets restoring, so the posted task picks the default screen rather than a saved index,
     * and the task then clears restoring.
     */
    public boolean initialLoad = true;
    public boolean restoring = false;
    public boolean scrolledToSaved = false;
    public boolean viewCreated = false;

    /**
     * Identity hash of the only instance allowed to run the menu and tab setup; -1 means every
     * instance runs it.
     */
    public static int focusedInstance = -1;

    @Override
    public BaseViewPagerAdapter createPagerAdapter() {
        return new HomePagerAdapter(getChildFragmentManager());
    }

    @Override
    public void onPageChanged(int i) {
        // Menu type 9 marks the start page, which is index 0 in left-to-right layouts and index 2
        // in right-to-left ones; every other page gets type 4. Example: in RTL, i = 2 gives 9 and
        // i = 0 gives 4.
        super.onPageChanged(i);
        ((FootballActivity) getActivity()).menuType = 4;
        if (FootballApplication.isDefaultLocaleRtl()) {
            if (i == 2) {
                ((FootballActivity) getActivity()).menuType = 9;
            }
        } else {
            if (i == 0) {
                ((FootballActivity) getActivity()).menuType = 9;
            }
        }
        // Rebuilds the options menu so the new menuType takes effect.
        getActivity().invalidateOptionsMenu();
    }

    public void setupTabTitles() {
        // Titles run in reverse for right-to-left locales so they line up with the page order
        // built in HomePagerAdapter.getItem.
        if (FootballApplication.isDefaultLocaleRtl()) {
            setTabTitles(new String[]{getResources().getString(R.string.todaysmatches), getResources().getString(R.string.live), getResources().getString(R.string.start)});
        } else {
            setTabTitles(new String[]{getResources().getString(R.string.start), getResources().getString(R.string.live), getResources().getString(R.string.todaysmatches)});
        }
    }

    @Override
    public void refresh() {
        // Page 1 is the live list in both layouts, and the second target (index 2 in LTR, 0 in
        // RTL) is the today's matches list, so the start page is never refreshed here. A missing
        // or non-Refreshable page is skipped.
        Fragment f = getPagerAdapter().getFragment(1);
        if (f != null && f instanceof Refreshable) {
            ((Refreshable) f).refresh();
        }
        f = getPagerAdapter().getFragment(2);
        if (FootballApplication.isDefaultLocaleRtl()) {
            f = getPagerAdapter().getFragment(0);
        }
        if (f != null && f instanceof Refreshable) {
            ((Refreshable) f).refresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Another instance holds focus, so resumeEnabled is cleared before the parent resume runs
        // and the menu is left to the focused instance.
        if (focusedInstance != -1) {
            if (System.identityHashCode(HomeViewPagerFragment.this) != focusedInstance) {
                resumeEnabled = false;
                super.onResume();
                return;
            }
        }
        // Applies the same menu rule as onPageChanged to the page shown when returning to this
        // fragment.
        super.onResume();
        ((FootballActivity) getActivity()).menuType = 4;
        if (FootballApplication.isDefaultLocaleRtl()) {
            if (getPager().getCurrentItem() == 2) {
                ((FootballActivity) getActivity()).menuType = 9;
            }
        } else {
            if (getPager().getCurrentItem() == 0) {
                ((FootballActivity) getActivity()).menuType = 9;
            }
        }
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without focus, only the parent's view setup runs and the tab selection below is skipped.
        if (focusedInstance != -1) {
            if (System.identityHashCode(HomeViewPagerFragment.this) != focusedInstance) {
                return;
            }
        }

        if (initialLoad) {
            restoring = true;
            initialLoad = false;
        }
        if (getView() == null) {
            return;
        }

        org.greenrobot.eventbus.EventBus.getDefault().post(new IntFlagBox(getId()));
        viewCreated = true;
        // A limit of 3 keeps all three pages around; refresh() and the scroll reset below reach
        // them through getFragment.
        getPager().setOffscreenPageLimit(3);
        setupTabTitles();

        // Brings the banner ad back if the activity had hidden it.
        if (((FootballActivity) getActivity()).bannerHidden) {
            ((FootballActivity) getActivity()).showBannerAd();
        }

        // Posted so that it runs after the view and pager are attached. Every failure inside is
        // caught and logged, so a bad tab selection does not crash the screen.
        getView().post(new Runnable() {
            @Override
            public void run() {
                try {
                    String screen;
                    try {
                        // Reads the preferred first tab; it is "comp" when the preference is unset
                        // or reading it throws.
                        screen = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("default_home_screen", "comp");
                    } catch (Exception e) {
                        Log.e(logTag, "error " + e.getMessage());
                        screen = "comp";
                    }
                    // On a later view creation with a saved index, that tab is reselected and the
                    // default screen is ignored.
                    if (selectedIndex != -1 && !restoring) {
                        setSelectedIndex(selectedIndex);
                        scrolledToSaved = true;

                        // scroll each list back to the top after restoring
                        try {
                            ((IndexableStickyListFragment) adapter.getFragment(0)).listView.scrollTo(0, 0);
                            ((IndexableStickyListFragment) adapter.getFragment(1)).listView.scrollTo(0, 0);
                            ((IndexableStickyListFragment) adapter.getFragment(2)).listView.scrollTo(0, 0);
                        } catch (Exception e) {
                            Log.e(logTag, "error scrolling" + e.getMessage());
                        }

                        return;
                    }
                    restoring = false;
                    // Arguments override the preference, and showLive is checked before showToday.
                    if (getArguments() != null && getArguments().getBoolean("showLive")) {
                        screen = "live";
                    } else if (getArguments() != null && getArguments().getBoolean("showToday")) {
                        screen = "today";
                    }
                    // "comp" selects the start page, "live" the middle page, and any other value
                    // the today's matches page; the outer two indices flip with layout direction.
                    // Example: LTR with showToday gives "today", which selects index 2.
                    if (FootballApplication.isDefaultLocaleRtl()) {
                        if (screen.equals("comp")) {
                            setSelectedIndex(2);
                        } else {
                            if (screen.equals("live")) {
                                setSelectedIndex(1);
                            } else {
                                setSelectedIndex(0);
                            }
                        }
                    } else {
                        if (screen.equals("comp")) {
                            setSelectedIndex(0);
                        } else {
                            if (screen.equals("live")) {
                                setSelectedIndex(1);
                            } else {
                                setSelectedIndex(2);
                            }
                        }
                    }
                    // fire refresh after setting selected index on pager.
                    ((DataReceiver) getPagerAdapter().getFragment(getSelectedIndex())).onVisible();
                } catch (Exception e) {
                    Log.e(logTag, "error setting tabs " + e.getMessage());
                }
            }
        });
    }

    /**
     * Builds the three home pages, mirrored for right-to-left layouts; any position outside 0 to 2
     * gives null.
     */
    public class HomePagerAdapter extends BaseViewPagerAdapter {

        private String tag = "fragment_home_adapter";

        public HomePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            IndexableStickyListFragment f;
            if (FootballApplication.isDefaultLocaleRtl()) {
                switch (position) {
                    case 0:
                        f = new MatchListFragment();
                        break;
                    case 1:
                        f = new LiveMatchesFragment();
                        break;
                    case 2:
                        f = new HomeFragment();
                        break;
                    default:
                        return null;
                }
            } else {
                switch (position) {
                    case 0:
                        f = new HomeFragment();
                        break;
                    case 1:
                        f = new LiveMatchesFragment();
                        break;
                    case 2:
                        f = new MatchListFragment();
                        break;
                    default:
                        return null;
                }
            }
            initIndexable(f, position);
            return f;
        }

        @Override
        public String[] getTitles() {
            // Returns the titles set through setupTabTitles in onViewCreated.
            return titles;
        }
    }
}
