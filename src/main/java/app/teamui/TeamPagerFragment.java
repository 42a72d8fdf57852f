/*
 * Shows a team's detail screen as a tabbed pager whose tabs depend on the loaded team JSON. Each
 * resume builds a URL from the fragment arguments and loads the team object through JsonLoader,
 * with this fragment as listener. onLoaded then sets the title bar, stores the active team and a
 * favorites-based menu type on the hosting FootballActivity, picks the tab titles, and passes the
 * same JSON to every child that implements DataAware. refresh repeats the load behind the progress
 * bar, and onDestroy clears the team fields on the activity again.
 */
package app.teamui;

import app.adapters.BaseViewPagerAdapter;
import callbacks.DataAware;
import org.greenrobot.eventbus.EventBus;
import app.football.fragments.IndexableViewPagerFragment;
import callbacks.FavoritesCallback;
import callbacks.FragmentCallback;
import callbacks.ListenerHost;
import callbacks.Refreshable;
import callbacks.ResponseListener;
import app.util.IntFlagBox;
import app.util.TeamRegistry;
import app.loader.JsonLoader;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamPagerFragment extends IndexableViewPagerFragment implements Refreshable, FragmentCallback, ResponseListener {
    private String logTag = "ViewPagerTeamFragment";
    /**
     * Read from default shared preferences in onActivityCreated; when true, the banner ad is
     * hidden while the videos tab is the selected page.
     */
    boolean disableAds = false;

    /**
     * Creates one child fragment per tab title, so whatever order setTabTitles receives (including
     * the reversed RTL order) decides which fragment sits at which position.
     */
    public class TeamPagerAdapter extends BaseViewPagerAdapter {
        public TeamPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        public JSONObject teamData = null;

        @Override
        public Fragment getItem(int position) {
            Fragment frag = null;
            // Titles are matched by their localized text, not by index, so a reversed list still
            // maps each tab to the right fragment; a title matching none leaves frag null, and
            // null is returned.
            if (getResources().getString(R.string.teaminfo).equals(titles[position])){
                frag = new TeamOverviewFragment();
            }

            else if (getResources().getString(R.string.squad).equals(titles[position])){
                frag = new TeamSquadFragment();
            }

            else if (getResources().getString(R.string.transfers).equals(titles[position])){
                frag = new TeamTransfersFragment();
            }

            else if (getResources().getString(R.string.videos).equals(titles[position])){
                frag = new VideoListFragment();
            }

            if (frag != null){
                // Every child gets this pager's own arguments, so id_sw and id_gs reach the tabs
                // unchanged.
                frag.setArguments(getArguments());
            }

            if (frag instanceof ListenerHost) {
                ListenerHost host = (ListenerHost) frag;
                // Children implementing ListenerHost are handed, with their position, to
                // initIndexable from the base class.
                initIndexable(host, position);
            }

            return frag;
        }

        @Override
        public String[] getTitles(){
            return titles;
        }
    }

    @Override
    public BaseViewPagerAdapter createPagerAdapter() {
        return new TeamPagerAdapter(this.getChildFragmentManager());
    }

    @Override
    public void onPageChanged(int position) {
        super.onPageChanged(position);

        // The banner is hidden only when the preference is on and the selected page is a
        // VideoListFragment; any other page change shows it again.
        if (disableAds && this.getPagerAdapter().getFragment(position) instanceof VideoListFragment) {
            ((FootballActivity) getActivity()).hideBannerAd();
        }
        else {
            ((FootballActivity) getActivity()).showBannerAd();
        }
    }

    /**
     * Returns false without loading once the view is gone; true only means a request was started,
     * not that it succeeded.
     */
    protected boolean loadTeamInfo(){
        if (getView() == null){
            return false;
        }

        // The team_sw endpoint is the default; a usable id_gs argument (not null, not the text
        // "null", not empty) switches to team_gs. Example: id_sw "12" and id_gs "null" give
        // dataHost + "/footapi/team_sw/12.json?lang=" + countryCode.
        String url = FootballActivity.dataHost + "/footapi/team_sw/"+getArguments().getString("id_sw")+".json?lang="+FootballApplication.getInstance().countryCode;
        if (getArguments().getString("id_gs") != null && !getArguments().getString("id_gs").equals("null") && !TextUtils.isEmpty(getArguments().getString("id_gs"))) {
            url = FootballActivity.dataHost + "/footapi/team_gs/"+getArguments().getString("id_gs")+".json?lang="+FootballApplication.getInstance().countryCode;
        }
        JsonLoader loader = new JsonLoader();
        // This fragment is its own listener, so the result arrives in onLoaded.
        loader.loadObject(url, this, getActivity(), false);
        return true;
    }

    @Override
    public void onLoaded(JSONObject data) {
        // The response can arrive after the view was destroyed; without this guard the view
        // lookups below would fail.
        if (getView() == null){
            return;
        }

        String[] tabs = null;
        boolean showSquad = false;
        boolean showTransfers = false;

        try {
            final String teamName = data.getString("teamname");
            String gsId = null;
            String swId = null;
            // Same three-way test as in loadTeamInfo, so exactly one of gsId and swId is set and
            // gs wins when both exist.
            if (data.has("id_gs") && !data.getString("id_gs").equals("null") && !TextUtils.isEmpty(data.getString("id_gs"))) {
                gsId = data.getString("id_gs");
            }
            else {
                swId = data.getString("id_sw");
            }
            ((TextView) getView().findViewById(melvibex.soccer_gen.feature_team.R.id.titlebar_title)).setText(data.getString("teamname"));

            // The squad tab is offered only when "squad" is present and a non-empty array.
            showSquad = data.has("squad") && ((JSONArray) data.get("squad")).length() > 0 ? true:false;

            if (data.has("venueid")){

            }
            if (data.has("transfers")){
                JSONObject transferObj = data.getJSONObject("transfers");
                // Transfers count when either list has entries; e.g. an empty "in" and a two-item
                // "out" still set showTransfers to true.
                showTransfers = transferObj.has("in") && transferObj.getJSONArray("in").length() > 0 ? true:false;
                if (transferObj.has("out") && transferObj.getJSONArray("out").length() > 0){
                    showTransfers = true;
                }
            }

            final String gsIdCaptured = gsId;
            final String swIdCaptured = swId;
            // The captured ids and team name are final copies so the callback can read them once
            // favorites are available.
            TeamRegistry.loadFavorites(this.getContext(), new FavoritesCallback() {
                @Override
                public void onFavoritesLoaded(LinkedHashMap favorites) {
                    try {
                        // Favorites are keyed "<id>|<isgs>"; gs id "77" gives "77|1", sw id "12"
                        // gives "12|0".
                        String activeId = gsIdCaptured != null ? gsIdCaptured : swIdCaptured;
                        int isgs = gsIdCaptured != null ? 1 : 0;

                        ((FootballActivity) getActivity()).activeTeamIsgs = isgs;
                        ((FootballActivity) getActivity()).activeTeamId = activeId;
                        ((FootballActivity) getActivity()).activeTeamname = teamName;

                        // menuType 6 marks a team already in favorites and 5 one that is not; the
                        // options menu is rebuilt right after to show the matching state.
                        if (favorites != null && favorites.containsKey(activeId+"|"+isgs)){
                            ((FootballActivity) getActivity()).menuType = 6;
                        }
                        else {
                            ((FootballActivity) getActivity()).menuType = 5;
                        }

                        ((FootballActivity) getActivity()).supportInvalidateOptionsMenu();
                    }
                    catch (Exception e){
                        Log.e("app", "container fragment team info error fileloaded " +e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // A failure here, such as a missing teamname, is only logged; showSquad and
            // showTransfers keep whatever was set before it, so tabs are still built.
            Log.e("app", "ondataloaded error " +e.getMessage());
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        // When set, the videos tab is dropped from every combination below.
        boolean forceDisableVideos = sharedPref.getBoolean("forceDisableVideos", false);

        // Four cases; the team info tab always comes first, then squad, transfers and videos, each
        // only when enabled. Example: squad present, no transfers, videos allowed gives teaminfo,
        // squad, videos.
        if (showSquad && showTransfers){
            if (forceDisableVideos) {
                tabs = new String[]{
                        this.getResources().getString(R.string.teaminfo), this.getResources().getString(R.string.squad), this.getResources().getString(R.string.transfers)
                };
            }
            else {
                tabs = new String[]{
                        this.getResources().getString(R.string.teaminfo), this.getResources().getString(R.string.squad), this.getResources().getString(R.string.transfers), this.getResources().getString(R.string.videos)
                };
            }
        }
        else if (showSquad && !showTransfers){
            if (forceDisableVideos) {
                tabs = new String[]{
                        this.getResources().getString(R.string.teaminfo), this.getResources().getString(R.string.squad)
                };
            }
            else {
                tabs = new String[]{
                        this.getResources().getString(R.string.teaminfo), this.getResources().getString(R.string.squad), this.getResources().getString(R.string.videos)
                };
            }
        }
        else if (!showSquad && showTransfers){
            if (forceDisableVideos) {
                tabs = new String[]{
                        this.getResources().getString(R.string.teaminfo), this.getResources().getString(R.string.transfers)
                };
            }
            else {
                tabs = new String[]{
                        this.getResources().getString(R.string.teaminfo), this.getResources().getString(R.string.transfers), this.getResources().getString(R.string.videos)
                };
            }
        }
        else {
            if (forceDisableVideos) {
                tabs = new String[]{
                        this.getResources().getString(R.string.teaminfo)
                };
            }
            else {
                tabs = new String[]{
                        this.getResources().getString(R.string.teaminfo), this.getResources().getString(R.string.videos)
                };
            }
        }

        if (FootballApplication.isDefaultLocaleRtl()){
            List<String> list = Arrays.asList(tabs);
            // Arrays.asList is backed by tabs, so reversing the list also reverses tabs in place
            // before it is copied out.
            Collections.reverse(list);

            String[] array = list.toArray(new String[0]);
            this.setTabTitles(array);
            // After reversal the team info tab sits at the last index, so selecting it makes an
            // RTL screen open on team info like the LTR one.
            this.getPager().setCurrentItem(this.adapter.getTitles().length -1 );
        }
        else {
            this.setTabTitles(tabs);
        }
        getPager().setVisibility(View.VISIBLE);
        getProgressBar().setVisibility(View.GONE);

        // After 50 ms the pager is shown again and each DataAware child in adapter.fragments gets
        // the team JSON, staggered 50 ms apart; e.g. DataAware children at indices 0 and 2 receive
        // it at 0 ms and 50 ms after this runnable runs.
        getView().postDelayed(new Runnable() {
            public void run() {
                if (getView() == null){
                    return;
                }
                getPager().setVisibility(View.VISIBLE);
                getProgressBar().setVisibility(View.GONE);
                int delay = 0;
                for (int i = 0; i < adapter.fragments.size(); i++){
                    if (adapter.fragments.get(i) instanceof DataAware) {
                        final int fragmentIndex = i;
                        getView().postDelayed(new Runnable() {
                            public void run() {
                                // Checked again in every step because the fragment can lose its
                                // view between the scheduled deliveries.
                                if (getView() == null){
                                    return;
                                }

                                ((DataAware) adapter.fragments.get(fragmentIndex)).onDataLoaded(data);
                            }
                        }, delay);
                        delay += 50;
                    }
                }
            }
        }, 50);
    }

    @Override
    public void refresh() {
        // Before the view exists there is no pager to hide, so a refresh at that point does
        // nothing.
        if (getPager() == null){
            return;
        }

        getPager().setVisibility(View.INVISIBLE);
        getProgressBar().setVisibility(View.VISIBLE);
        hideNoInternet();
        loadTeamInfo();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Four offscreen pages on each side cover the at most four tabs onLoaded can build, so
        // every tab stays created while the user switches between them.
        this.getPager().setOffscreenPageLimit(4);

        ((FootballActivity) getActivity()).menuType = 0;
        ((FootballActivity) getActivity()).supportInvalidateOptionsMenu();
        // Announces this fragment's id on the default EventBus as an IntFlagBox once the activity
        // is ready.
        EventBus.getDefault().post(new IntFlagBox(this.getId()));
        // The pager stays hidden behind the progress bar until onLoaded has chosen the tabs.
        getPager().setVisibility(View.INVISIBLE);
        getProgressBar().setVisibility(View.VISIBLE);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        disableAds = sharedPref.getBoolean("disableAdsInVideoList", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The team title bar is added to the base layout's titleContainer; onLoaded later writes
        // the team name into its titlebar_title.
        View view = inflater.inflate(melvibex.soccer_gen.feature_team.R.layout.title_teaminfo, null);
        LinearLayout titlebarContainer = (LinearLayout) layout.findViewById(R.id.titleContainer);

        titlebarContainer.addView(view, params1);
        return layout;
    }

    @Override
    public void onDestroy() {
        // -1 and nulls mark that no team is active; failures, e.g. once the activity is detached,
        // are swallowed so super.onDestroy still runs.
        try {
            ((FootballActivity) getActivity()).activeTeamIsgs = -1;
            ((FootballActivity) getActivity()).activeTeamId = null;
            ((FootballActivity) getActivity()).activeTeamname = null;
        }
        catch (Exception e){
            // ignore
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the team, so returning to the screen refreshes tabs and child data.
        loadTeamInfo();
    }

}
