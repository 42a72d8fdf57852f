/*
 * Shows one user's match votes in a dialog: the user's own row first, then upcoming voted matches
 * and matches with results, built from a JSON response. newInstance puts the user in both the
 * field and the arguments, and onActivityCreated restores it and then either replays the static
 * cachedVotes when scrollOnLoad is set or asks JsonLoader for the votes URL, which answers through
 * onLoaded or loadError. onLoaded rebuilds the item list, attaches a BravoVikAdapter and caches
 * the JSON, while onPause saves the scroll position in a static field so a later instance can
 * restore it. Dismissing clears the cache and the user, and tapping a vote row opens that match
 * and closes the dialog.
 */
package app.vote;

import app.fixtures.RankedItem;
import app.fixtures.StandingsBase;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.loader.JsonLoader;
import callbacks.LoadError;
import callbacks.ResponseListener;
import app.bravovik.BravoVikAdapter;
import app.util.ApiUrls;
import app.util.MatchUtil;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class UserVotesDialogFragment extends DialogFragment implements ResponseListener, AdapterView.OnItemClickListener {
    protected String tag = "DialogUserVoteFragment";
    public StandingsBase user;
    protected LinearLayout progressBar;
    protected StickyListHeadersListView listView;
    /**
     * Set by the caller; when true, cached JSON is reused if present and the saved scroll position
     * is restored after loading.
     */
    public boolean scrollOnLoad = false;
    /**
     * Static, so it outlives this instance and is shared with the next dialog; it stays -1 until
     * the first pause.
     */
    private static int savedScrollPosition = -1;
    /**
     * Raw list whose indexes match the adapter: index 0 is the user, the rest are RankedItem
     * votes.
     */
    ArrayList items;

    /**
     * Static cache of the last response, shared across instances until a dismiss clears it.
     */
    private static JSONObject cachedVotes;

    /**
     * Creates a dialog that shows the votes of the given user.
     */
    static public UserVotesDialogFragment newInstance(StandingsBase user) {
        UserVotesDialogFragment f = new UserVotesDialogFragment();

        f.user = user;
        // kept in the arguments so that a recreated dialog still has its user
        Bundle args = new Bundle();
        args.putSerializable("user", user);
        f.setArguments(args);

        return f;
    }

    @Override
    public void loadError() {
        // The callback can arrive after the view is gone, so nothing is touched unless the view,
        // the progress bar and the list all exist.
        if (getView() != null && getView().findViewById(R.id.progressbar) != null && listView != null) {
            getView().findViewById(R.id.progressbar).setVisibility(View.GONE);

            listView.setVisibility(View.GONE);

            TextView nodata = (TextView) (getView().findViewById(R.id.nodata));

            nodata.setVisibility(View.VISIBLE);
            nodata.setText(getResources().getString(R.string.no_data));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Relies on onCreateView having set listView before any pause.
        savedScrollPosition = listView.getFirstVisiblePosition();
    }

    @Override
    public void onPreLoad() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation the field is empty, so the user comes back from the serialized
        // argument.
        if (user == null && getArguments() != null) {
            user = (StandingsBase) getArguments().getSerializable("user");
        }

        // Without a user there is nothing to request; the list is shown empty and no load starts.
        if (user == null) {
            listView = (StickyListHeadersListView) getView().findViewById(R.id.list);
            progressBar = (LinearLayout) getView().findViewById(R.id.progressbar);
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            return;
        }


        // Replays the cached response synchronously instead of hitting the network.
        if (scrollOnLoad && cachedVotes != null) {
            onLoaded(cachedVotes);
        } else {
            // The URL combines the data host, the user id and the app language; the version code
            // is added as "v", and if that lookup fails the request goes out without it.
            String url = FootballActivity.dataHost + "/footapi/userVotes/" + user.id + ".json?lang=" + FootballApplication.getInstance().countryCode;

            try {
                url += "&v=" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
            } catch (Exception e) {
                Log.e(tag, "error " + e);
            }

            // Results return through this fragment's ResponseListener methods; retryDelayMs is
            // handed to the loader as given.
            new JsonLoader().loadObjectWithTtl(url, this, getActivity(), true, ApiUrls.retryDelayMs);
        }
    }

    /**
     * The system calls this to get the DialogFragment's layout, regardless of whether it's being displayed as a dialog or an embedded fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters of the root are not applied from a
        // container.
        View v = inflater.inflate(R.layout.dialog_stickylistview, null);


        listView = (StickyListHeadersListView) v.findViewById(R.id.list);
        listView.setFastScrollEnabled(false);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        Button buttonClose = (Button) v.findViewById(R.id.button_close);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });

        listView.setOnItemClickListener(this);

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Android requires requestFeature before content is set, which is why the title is removed
        // here rather than after the view is created.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // request a window without the title
        if (dialog != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Clearing the static cache makes the next opened dialog fetch fresh data instead of
        // replaying this user's votes.
        cachedVotes = null;
        user = null;
        super.onDismiss(dialog);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FootballActivity activity = (FootballActivity) getActivity();


        try {
            // Only vote rows react; the user row at index 0 is ignored. A click before any load
            // finds items null, and the resulting exception is only logged.
            if (items.get(position) instanceof RankedItem) {
                RankedItem item = (RankedItem) items.get(position);

                activity.showMatchInfo(item.id);

                dismiss();
            }
        } catch (Exception e) {
            Log.e(tag, "error on item click " + e.getMessage());
        }
    }

    @Override
    public void setRetryAction(LoadError error) {
    }

    @Override
    public void onLoaded(JSONObject jobj) {
        if (getView() == null || jobj == null) {
            return;
        }

        // Cached before parsing, so a response that later fails to parse is still the one replayed
        // next time.
        cachedVotes = jobj;

        listView = (StickyListHeadersListView) getView().findViewById(R.id.list);
        progressBar = (LinearLayout) getView().findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);


        // The same list object is refilled on later loads rather than replaced.
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList();
        }


        // The user row is marked with viewType 1, while vote rows below get itemType 2.
        user.viewType = 1;
        items.add(user);

        try {
            JSONObject userDetails = jobj.getJSONObject("userdetails");
            // The value is not kept, but a missing "rank" throws and skips the whole block, so the
            // title and adapter are never set.
            jobj.getString("rank");

            String username = userDetails.getString("social_username");
            // Users without a social name are titled by their id.
            if (TextUtils.isEmpty(username)) {
                username = userDetails.getString("id");
            }

            TextView title = (TextView) getView().findViewById(R.id.title_dialog);
            title.setText(username);


            JSONArray votedFutureFixtues = jobj.getJSONArray("voteFuture");
            // Each entry has its own try, so a malformed vote is logged and skipped while the
            // others are still listed.
            for (int i = 0; i < votedFutureFixtues.length(); i++) {
                try {
                    JSONObject o = votedFutureFixtues.getJSONObject(i);

                    RankedItem item = new RankedItem();
                    item.localTeam = o.getString("localteam");
                    item.visitorTeam = o.getString("visitorteam");
                    item.id = o.getString("id");

                    item.localTeamId = o.getString("gs_localteamid");
                    item.visitorTeamId = o.getString("gs_visitorteamid");

                    item.fileGroup = o.getString("filegroup");
                    item.status = o.getString("status");
                    item.date = o.getString("date");
                    item.leagueName = o.getString("leaguename");

                    item.label = o.getString("votedfor");

                    item.itemType = 2;
                    item.selected = false;
                    // time is not filled from the JSON here; formatDate treats a null or
                    // colon-less time as midnight UTC.
                    item.localDate = MatchUtil.formatDate(item.date, item.time);

                    // Derived from the date string, so votes on the same date share a uniqueId.
                    item.uniqueId = item.date.hashCode();

                    items.add(item);
                } catch (Exception e) {
                    Log.e(tag, "error top vote match item " + e.getMessage());
                }
            }

            // Past votes also carry scoretime and numeric scores and are marked selected, which
            // the upcoming ones are not.
            JSONArray votedFixtues = jobj.getJSONArray("voteResults");
            for (int i = 0; i < votedFixtues.length(); i++) {
                try {
                    JSONObject o = votedFixtues.getJSONObject(i);

                    RankedItem item = new RankedItem();
                    item.localTeam = o.getString("localteam");
                    item.visitorTeam = o.getString("visitorteam");
                    item.id = o.getString("id");

                    item.localTeamId = o.getString("gs_localteamid");
                    item.visitorTeamId = o.getString("gs_visitorteamid");

                    item.fileGroup = o.getString("filegroup");
                    item.status = o.getString("status");
                    item.scoreTime = o.getString("scoretime");
                    item.date = o.getString("date");
                    item.leagueName = o.getString("leaguename");

                    item.homeScore = o.getInt("localscore");
                    item.awayScore = o.getInt("visitorscore");
                    item.label = o.getString("votedfor");

                    item.selected = true;

                    item.itemType = 2;

                    item.localDate = MatchUtil.formatDate(item.date, item.time);

                    item.uniqueId = item.date.hashCode();

                    items.add(item);
                } catch (Exception e) {
                    Log.e(tag, "error top vote match  2item " + e.getMessage());
                }
            }

            BravoVikAdapter adapter = new BravoVikAdapter((FootballActivity) getActivity(), items);

            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();


            // A saved position of 0 is restored as is, any other is moved one row down: a saved 5
            // selects row 6. A position of -1, when no pause has happened yet, becomes 0.
            if (scrollOnLoad) {
                if (savedScrollPosition == 0) {
                    listView.setSelectionFromTop(savedScrollPosition, 0);
                } else {
                    listView.setSelectionFromTop(savedScrollPosition + 1, 0);

                }

            }

        } catch (Exception e) {
            Log.e(tag, "error populating dialog user votes " + e.getMessage());
        }
    }
}
