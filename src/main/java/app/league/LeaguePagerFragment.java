/*
 * Hosts a three-page league screen (schedule, standings, top scorers) and fills a title bar with
 * the league name and flag. Once the view exists, it reads the favorites to pick the options menu
 * and records the requested start tab from its arguments. It then requests the league's fixtures
 * JSON with itself as listener. onLoaded turns the response into a LeagueInfo, hands it to the
 * inner adapter and the hosting activity, and draws the title bar. Every onResume reapplies the
 * tab titles, but the start tab is chosen only on the first successful pass, and the adapter
 * builds each page by matching its title so the order can follow layout direction.
 */
package app.league;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.adapters.BaseViewPagerAdapter;
import app.fixtures.LeagueInfo;

import app.football.fragments.IndexableStickyListFragment;
import app.football.fragments.IndexableViewPagerFragment;

import app.loader.JsonLoader;

import app.util.ApiUrls;
import app.util.IntFlagBox;
import app.util.MatchRegistry;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

import callbacks.FavoritesCallback;
import callbacks.FragmentCallback;
import callbacks.ListenerHost;
import callbacks.Refreshable;
import callbacks.ResponseListener;

public class LeaguePagerFragment extends IndexableViewPagerFragment implements FragmentCallback, Refreshable, ResponseListener {
    /**
     * Rebuilt from resources on every setupTabs call; in right-to-left locales it is left in
     * reversed order.
     */
    String [] tabTitles;
    private String logTag = "ViewPagerLeagueFragment";
    /**
     * Set once from the arguments in onViewCreated; top scorers wins when both argument keys are
     * present.
     */
    private boolean showTopScorers = false;
    private boolean showStandings = false;
    /**
     * Becomes true after the first start tab is chosen, so later onResume calls keep whatever tab
     * the user is on.
     */
    private boolean tabsSet = false;
    private LeagueInfo leagueInfo;




    /**
     * Titles are pushed on every call, but the starting page is picked only while tabsSet is
     * false. In right-to-left locales the titles become [top scorers, standings, schedule].
     * Standings stays at index 1, top scorers moves from 2 to 0, and the default schedule page
     * moves from 0 to the last index. An exception is logged and leaves tabsSet false, so the next
     * resume tries again.
     */
    private void setupTabs() {
        tabTitles = new String[] { getResources().getString(R.string.schedule), getResources().getString(R.string.standen), getResources().getString(R.string.topscoreplayers)};

        try {
            if (FootballApplication.isDefaultLocaleRtl()) {
                // Arrays.asList is backed by tabTitles, so the reverse also reorders that field.
                List wordList = Arrays.asList(tabTitles);
                Collections.reverse(wordList);
                setTabTitles((String[])wordList.toArray(new String[0]));
                if (tabsSet) {
                    return;
                }
                if (showStandings) {
                    setSelectedIndex(1);
                } else if (showTopScorers) {
                    setSelectedIndex(0);
                } else {
                    // Schedule is the last tab here, e.g. index 2 with three titles.
                    getPager().setCurrentItem(adapter.getTitles().length - 1);
                }
            } else {
                setTabTitles(tabTitles);
                if (tabsSet) {
                    return;
                }
                if (showStandings) {
                    setSelectedIndex(1);
                } else if (showTopScorers) {
                    setSelectedIndex(2);
                } else {
                    getPager().setCurrentItem(0);
                }
            }

            tabsSet = true;
        } catch (Exception e) {
            Log.e(logTag, "error happening "+ e.getMessage());
        }
    }

    @Override
    public BaseViewPagerAdapter createPagerAdapter() {
        // Uses the child fragment manager because the pages are nested inside this fragment.
        return new LeaguePagerAdapter(getChildFragmentManager());
    }

    /**
     * Maps keys into LeagueInfo fields: title plus an optional subtype becomes home, keygs becomes
     * time, countrygs becomes away and season becomes score. For example, title "Cup" with subtype
     * "Final" gives home "Cup Final". An exception in parsing, view lookup or image loading is
     * logged and ends the update.
     */
    @Override
    public void onLoaded(JSONObject data) {
        // The response can arrive after the view is destroyed, and the view lookups below would
        // then fail.
        if (getView() == null) {
            return;
        }
        try {
            leagueInfo = new LeagueInfo();

            FootballActivity activity = (FootballActivity) getActivity();

            if (data.has("title")) {
                leagueInfo.home = data.getString("title");
            }

            if (data.has("keygs")) {
                leagueInfo.time = data.getString("keygs");
            }

            if (data.has("subtype")) {
                leagueInfo.home = leagueInfo.home + " " + data.getString("subtype");
            }

            if (data.has("countrygs")) {
                leagueInfo.away = data.getString("countrygs");
            }

            if (data.has("season")) {
                leagueInfo.score = data.getString("season");
            }

            // Existing fixtures pages are updated now; pages built later read the value stored in
            // the adapter.
            LeaguePagerAdapter a = (LeaguePagerAdapter) getPagerAdapter();
            a.updateLeagueInfo(leagueInfo);
            // The activity keeps these as the currently open league; onDestroy clears the key and
            // league name again.
            activity.activeLeague = leagueInfo.home;
            activity.activeCountry = leagueInfo.away;
            activity.activeLeagueKey = leagueInfo.time;

            TextView v = (TextView) getView().findViewById(melvibex.soccer_gen.feature_league.R.id.titlebar_titleleague);
            // The league name goes through the activity's resource-name lookup, and that result is
            // looked up once more before display.
            v.setText(activity.getStringResourceByName(activity.getStringResourceByName(leagueInfo.home)));

            RequestOptions requestOptions = new RequestOptions().centerCrop();
            requestOptions = requestOptions.priority(Priority.HIGH);
            ImageView v1 = (ImageView) getView().findViewById(melvibex.soccer_gen.feature_league.R.id.titlebar_imageleague);
            // The flag file name is the country lowercased with spaces turned to hyphens, e.g.
            // "Costa Rica" gives costa-rica.png, with imageVersion appended as a query parameter.
            com.bumptech.glide.Glide
                    .with(getContext())
                    .load(FootballActivity.imageHost + "/footapi/images/flags/" + leagueInfo.away.toLowerCase().replace(" ", "-") + ".png?v=" + FootballActivity.imageVersion)
                    .apply(requestOptions)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(v1);


        } catch (Exception e) {
            Log.e(logTag, "error creating fixtureinfo " + e.getMessage());
        }
    }

    @Override
    public void loadError() {
        super.loadError();
    }

    @Override
    public void refresh() {
        // Only the visible page reloads; off-screen pages are left as they are.
        int index = getSelectedIndex();
        Fragment fragment = getPagerAdapter().getFragment(index);
        if (fragment instanceof Refreshable) {
            ((Refreshable) fragment).refresh();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the base view to be a LinearLayout holding a titleContainer, where the
        // league title bar is inserted.
        LinearLayout v = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT  ,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );

        int resource = melvibex.soccer_gen.feature_league.R.layout.title_leagueinfo;
        // Inflated with no parent, so the root's XML layout params are dropped; full width and
        // wrap-content height are supplied when it is added below.
        View titleLayoutView = inflater.inflate(resource, null);

        LinearLayout titleContainer = (LinearLayout) v.findViewById(R.id.titleContainer);
        titleContainer.addView(titleLayoutView, layoutParams);

        return v;
    }

    @Override
    public void onDestroy() {
        // The cast or a missing activity may throw here; that is ignored so super.onDestroy still
        // runs.
        try {
            ((FootballActivity) getActivity()).activeLeagueKey = null;
            ((FootballActivity) getActivity()).activeLeague = null;
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupTabs();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs asynchronously. The callback picks menu type 2 when league and country arguments
        // exist and the favorites map holds this league's key, otherwise 1, then rebuilds the
        // options menu. A null map leaves the menu unchanged, and errors such as a detached
        // activity are ignored.
        MatchRegistry.loadFavorites(getContext(), new FavoritesCallback() {
            @Override
            public void onFavoritesLoaded(LinkedHashMap existingEventIds) {
                if (existingEventIds == null) {
                    return;
                }

                try {
                    if (getArguments().getString("league") != null && getArguments().getString("country") != null && existingEventIds.containsKey(getArguments().getString("key"))) {
                        ((FootballActivity) getActivity()).menuType = 2;
                        getActivity().invalidateOptionsMenu();
                    } else {
                        ((FootballActivity) getActivity()).menuType = 1;
                        getActivity().invalidateOptionsMenu();
                    }
                } catch (Exception e) {

                }
            }
        });

        // A limit of three keeps all three pages alive, so switching tabs does not rebuild them.
        getPager().setOffscreenPageLimit(3);

        // Announces this fragment's id on the default EventBus wrapped in an IntFlagBox.
        org.greenrobot.eventbus.EventBus.getDefault().post(new IntFlagBox(getId()));

        // Only the presence of these keys matters, not their values; the choice takes effect in
        // setupTabs on resume.
        if (getArguments().containsKey("showtopscorers")) {
            showTopScorers = true;
        } else if (getArguments().containsKey("showstandings")) {
            showStandings = true;
        }

        String path = null;
        try {
            // Spaces are removed from the key, e.g. "en premier" requests enpremier_small.json. A
            // missing key makes toString throw, and the catch then requests the noleague file.
            path = FootballActivity.dataHost + "/footapi/fixtures/"+getArguments().getString("key").toString().replace(" ", "")+"_small.json?info=1&lang=" + FootballApplication.getInstance().countryCode;
        } catch (Exception e) {
            path = FootballActivity.dataHost + "/footapi/fixtures/noleague_small.json?info=1&lang=" + FootballApplication.getInstance().countryCode;
        }

        // Passes ApiUrls.cacheMaxAgeMs as the time-to-live for this request; the result arrives in
        // onLoaded.
        new JsonLoader().loadObjectWithTtl(path, this, getActivity(), true, ApiUrls.cacheMaxAgeMs);
    }


    /**
     * Builds pages on demand and keeps the latest LeagueInfo so that pages created later start
     * with it.
     */
    public class LeaguePagerAdapter extends BaseViewPagerAdapter {
        public JSONObject data;
        public LeagueInfo leagueInfo;

        public LeaguePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Chooses the page type by comparing the title at this position with the resource strings,
         * not by index, so the reversed right-to-left order still maps correctly. Each page gets
         * the bundle returned by getArguments(), and ListenerHost pages are registered through
         * initIndexable. A title matching none of the three yields null.
         */
        @Override
        public Fragment getItem(int location) {
            IndexableStickyListFragment fragment = null;

            if (getResources().getString(R.string.schedule).equals(getTitles()[location])) {
                FixturesFragment listLeagueFixturesFragment = new FixturesFragment();
                listLeagueFixturesFragment.fixtureInfo = leagueInfo;
                fragment = listLeagueFixturesFragment;
            } else if (getResources().getString(R.string.standen).equals(getTitles()[location])) {
                LeagueTableFragment standingsFragment = new LeagueTableFragment();
                standingsFragment.setTableJson(data);
                standingsFragment.fixtureInfo = leagueInfo;
                fragment = standingsFragment;
            } else if (getResources().getString(R.string.topscoreplayers).equals(getTitles()[location])) {
                TopScorersFragment listLeagueTopScorersFragment = new TopScorersFragment();
                listLeagueTopScorersFragment.leagueInfo = leagueInfo;
                fragment = listLeagueTopScorersFragment;
            }

            if (fragment != null) {
                fragment.setArguments(getArguments());
            }

            if (fragment instanceof ListenerHost) {
                initIndexable(fragment, location);
            }

            return fragment;
        }

        @Override
        public String[] getTitles() {
            return titles;
        }

        /**
         * Only FixturesFragment pages receive the new info immediately; other pages already
         * created keep the value they were built with.
         */
        public void updateLeagueInfo(LeagueInfo leagueInfo) {
            this.leagueInfo = leagueInfo;

            if (fragments != null) {
                for (int x = 0; x < fragments.size(); x++) {
                    Fragment f = fragments.get(x);
                    if (f instanceof FixturesFragment) {
                        ((FixturesFragment) f).setFixtureInfo(leagueInfo);
                    }
                }
            } else {
                // fragments is null when no page has been created yet; the stored value still
                // reaches pages made later.
                Log.e(logTag, "no known fragments created for setting fixtureinfo");
            }
        }
    }

}
