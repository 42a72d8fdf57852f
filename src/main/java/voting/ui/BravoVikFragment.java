/*
 * Shows a ranked list of voters for one period, read from the "period" argument, and opens a
 * user's votes dialog when a row is tapped. refreshViews sets up the list and then either replays
 * cachedResponse through onLoaded or starts a JsonLoader, which reports back through onLoaded or
 * loadError. onLoaded turns the JSON into the voters list, with the signed-in user's row first
 * when present and the leaderboard after it, and binds a new TopVoterAdapter. refresh and reload
 * clear the cache so the next refreshViews fetches again.
 */
package voting.ui;

import app.fixtures.StandingsBase;
import app.fixtures.StandingsItem;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentTransaction;

import app.football.fragments.IndexableStickyListFragment;
import callbacks.ErrorHandler;
import callbacks.Refreshable;
import callbacks.ResponseListener;
import app.loader.JsonLoader;
import app.bravovik.TopVoterAdapter;
import app.util.AdManager;
import app.util.ApiUrls;
import app.vote.UserVotesDialogFragment;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BravoVikFragment extends IndexableStickyListFragment implements Refreshable, AdapterView.OnItemClickListener, ResponseListener, ErrorHandler {

    private String logTag2 = "ListBravoVikFragment";
    /**
     * Rows handed to TopVoterAdapter; onItemClick indexes this list by list position, so its order
     * must match the adapter's.
     */
    private ArrayList voters;
    /**
     * Last response that reached onLoaded; while non-null, refreshViews rebuilds the list from it
     * instead of fetching.
     */
    private JSONObject cachedResponse;
    /**
     * Last tapped voter; when set, onActivityCreated reopens its dialog.
     */
    private StandingsBase selectedVoter = null;
    UserVotesDialogFragment voteDialog;

    @Override
    protected boolean refreshViews() {

        // When the base class declines, nothing is configured or loaded and voters keeps its old
        // rows.
        if (!super.refreshViews()) return false;

        // Emptied on every pass, because onLoaded only appends and a replayed cache would
        // otherwise duplicate rows.
        voters = new ArrayList();

        listView.setDrawingListUnderStickyHeader(true);
        listView.setAreHeadersSticky(true);
        listView.setOnItemClickListener(this);

        // Fast scrolling stays on when the preference was never stored.
        boolean fastScroll = PreferenceManager
                .getDefaultSharedPreferences(getActivity())
                .getBoolean("fastscroll_enabled", true);
        listView.setFastScrollEnabled(fastScroll);

        if (cachedResponse != null) {
            onLoaded(cachedResponse);
        } else {

            new StringBuilder().append("period ").append(getArguments().get("period"));

            // The query carries the GCM registration id and the app's country code as lang.
            String url = FootballActivity.dataHost + "/footapi/bravoVik.json?gcmid=" + FootballApplication.getInstance().getGcmService().getRegistrationId(getContext()) + "&lang=" + FootballApplication.getInstance().countryCode;
            // Arguments must contain period. Only "last_month" switches to the last-month
            // endpoint, and every other value uses bravoVik.json.
            if (getArguments().get("period").equals("last_month")) {
                url = FootballActivity.dataHost + "/footapi/bravoVikLastMonth.json?gcmid=" + FootballApplication.getInstance().getGcmService().getRegistrationId(getContext()) + "&lang=" + FootballApplication.getInstance().countryCode;
            }

            JsonLoader task = new JsonLoader();
            // Results come back to this fragment as ResponseListener, with the retry delay taken
            // from ApiUrls.
            task.loadObjectWithTtl(url, this, getActivity(), true, ApiUrls.retryDelayMs);
        }

        return true;
    }

    /**
     * Shown through the child fragment manager and put on the back stack, so Back pops the dialog;
     * fromStart becomes the dialog's scrollOnLoad.
     */
    public void showVoteDialog(StandingsBase voter, boolean fromStart) {

        voteDialog = UserVotesDialogFragment.newInstance(voter);
        voteDialog.scrollOnLoad = fromStart;

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        voteDialog.show(ft, "DialogVoteFragment");
    }

    @Override
    protected String getNoDataMessage() {
        return getActivity().getResources().getString(R.string.no_data);
    }

    @Override
    public void onLoaded(JSONObject response) {
        // A detached view or a null response leaves the cache and the list unchanged.
        if (getView() == null || response == null) return;

        // Cached before parsing, so a response that fails to parse is replayed on later
        // refreshViews calls until refresh or reload clears it.
        cachedResponse = response;

        getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        try {
            AdManager.prepare();

            JSONArray items = response.getJSONArray("bravoVik");
            JSONObject activeUser = null;

            // userVotes is optional, and a value that is not an object is treated as absent.
            if (response.has("userVotes")) {
                try {
                    activeUser = response.getJSONObject("userVotes");
                } catch (Exception err) {
                    activeUser = null;
                }
            }

            // A missing lastUpdated, or any missing field read with getString below, throws into
            // the catch and ends in loadError before any adapter is set.
            Long lastUpdated = response.getLong("lastUpdated");

            // the signed-in user's own entry is listed first
            if (activeUser != null) {

                // The signed-in user's row is a StandingsItem with sectionId 0. Entries from
                // bravoVik get sectionId 1. There is no check for the user also appearing in
                // bravoVik.
                StandingsBase voter = new StandingsItem();
                voter.id = activeUser.getString("id");
                voter.rank = activeUser.getString("rank");
                voter.hits = activeUser.getString("hits");
                voter.misses = activeUser.getString("misses");
                voter.points = activeUser.getString("points");
                voter.currentUser = true;
                voter.imageUrl = activeUser.getString("social_profile_image");
                voter.username = activeUser.getString("social_username");
                voter.ratio = activeUser.getString("ratio");
                voter.language = activeUser.getString("language");
                voter.country = activeUser.getString("usercountry");
                voter.lastUpdated = lastUpdated;
                voter.sectionId = 0;

                voters.add(voter);
            }

            // For example, a userVotes object plus three bravoVik entries gives four rows, with
            // the user at index 0.
            for (int x = 0; x < items.length(); x++) {

                StandingsBase voter = new StandingsBase();
                JSONObject p = items.getJSONObject(x);

                voter.id = p.getString("id");
                voter.rank = p.getString("rank");
                voter.hits = p.getString("hits");
                voter.misses = p.getString("misses");
                voter.points = p.getString("points");
                voter.imageUrl = p.getString("social_profile_image");
                voter.username = p.getString("social_username");
                voter.ratio = p.getString("ratio");
                voter.language = p.getString("language");
                voter.country = p.getString("usercountry");
                voter.lastUpdated = lastUpdated;
                voter.sectionId = 1;

                voters.add(voter);
            }

            TopVoterAdapter adapter = new TopVoterAdapter((FootballActivity) getActivity(), voters);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Returns to the position that refresh saved before hiding the list.
            restoreScrollPosition();
        } catch (Exception e) {
            Log.e(logTag2, "parse error " + e.getMessage());
            e.printStackTrace();
            loadError();
        }
    }

    @Override
    public void loadError() {

        // Does nothing once the view is gone, since the failure path in onLoaded can run after
        // detach.
        if (getView() == null) return;

        super.loadError();
    }

    @Override
    public void reload() {
        // Unlike refresh, this neither shows progress nor saves the scroll position.
        cachedResponse = null;
        refreshViews();
    }

    @Override
    public void refresh() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        listView.setVisibility(View.GONE);
        saveScrollPosition();
        cachedResponse = null;
        refreshViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshViews();

        // Reopens the dialog with fromStart true when a voter was selected earlier.
        if (selectedVoter != null) {
            showVoteDialog(selectedVoter, true);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        // Non-voter entries ignore the tap and leave selectedVoter unchanged.
        if (!(voters.get(position) instanceof StandingsBase)) return;

        selectedVoter = (StandingsBase) voters.get(position);
        showVoteDialog(selectedVoter, false);
    }

}
