/*
 * Loads the live commentary for one match and lists it in a dialog. newInstance puts the match id
 * in the arguments. onActivityCreated calls loadData, which builds the request URL and hands this
 * fragment to a JsonLoader as the ResponseListener. The loader then calls either onLoaded, which
 * turns each "liveticker" entry into a MatchStatus row, or loadError, which replaces the list with
 * the no-data text. The RecyclerView and its layout manager are set up in onCreateView, before any
 * response can arrive.
 */
package app.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fixtures.MatchStatus;
import app.loader.JsonLoader;
import app.match.ui.MatchCommentaryAdapter;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import callbacks.LoadError;
import callbacks.ResponseListener;

public class CommentaryDialog extends DialogFragment implements ResponseListener {
    protected String TAG = "DialogCommentaryFragment";
    protected RecyclerView recyclerView;
    protected LinearLayout progressBar;

    /**
     * The match id goes into the arguments Bundle, so the system keeps it if it re-creates the
     * fragment.
     */
    public static CommentaryDialog newInstance(String matchId) {
        CommentaryDialog dialogFragment = new CommentaryDialog();

        Bundle bundle = new Bundle();
        bundle.putString("matchid", matchId);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onPreLoad() {

    }

    @Override
    public void onLoaded(JSONObject object) {
        // A response that arrives after the view is gone, or a null object, is routed to
        // loadError. loadError also does nothing while there is no view.
        if (getView() == null || object == null) {
            loadError();
            return;
        }
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        ArrayList<MatchStatus> items = new ArrayList<>();
        // The adapter is created over the empty list, the list is filled below, and the adapter is
        // attached only at the end.
        MatchCommentaryAdapter adapter = new MatchCommentaryAdapter((FootballActivity) getActivity(), items);

        try {
            // If the liveticker array is missing, the error is logged and the list stays empty.
            // The progress bar is still replaced by an empty list, not by the no-data text.
            JSONArray jsonArray = object.getJSONArray("liveticker");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each entry has its own try, so an entry that lacks any of the four keys is
                // logged and skipped while the rest still show.
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MatchStatus item = new MatchStatus();
                    // MatchStatus fields are reused for this purpose: live holds isgoal, title
                    // holds comment, subtitle holds minute, and finished holds important.
                    item.live = jsonObject.getBoolean("isgoal");
                    item.title = jsonObject.getString("comment");
                    item.subtitle = jsonObject.getString("minute");
                    item.finished = jsonObject.getBoolean("important");
                    items.add(item);
                } catch (Exception e) {
                    Log.e(TAG, "error live ticker " + e.getMessage());
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, "error live ticker " + e.getMessage());
        }

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setRetryAction(LoadError loadError) {
    }

    protected boolean loadData() {
        // For example, match id "123" and country code "de" give dataHost +
        // "/footapi/commentaries/123.json?lang=de".
        String url = FootballActivity.dataHost + "/footapi/commentaries/" + getArguments().getString("matchid") + ".json?lang=" + FootballApplication.getInstance().countryCode;

        // progressBar is first looked up here; recyclerView was already set in onCreateView. Both
        // must be set before the loader can call back.
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerlist);
        progressBar = (LinearLayout) getView().findViewById(R.id.progressbar);

        JsonLoader loader = new JsonLoader();
        loader.loadObject(url, this, getActivity(), false);

        return true;
    }

    @Override
    public void loadError() {
        // loadError checks for a view, the progress bar and the list first, so a late callback
        // after dismissal is ignored.
        if (getView() != null && getView().findViewById(R.id.progressbar) != null && recyclerView != null) {
            ((View)getView().findViewById(R.id.progressbar)).setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            TextView errorView = ((TextView) getView().findViewById(R.id.nodata));
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(getResources().getString(R.string.no_data));
        }
    }

    @Override
    public void onActivityCreated(Bundle args) {
        super.onActivityCreated(args);
        // Loading starts here rather than in onCreateView because loadData needs getView(), which
        // returns the inflated view only after onCreateView has returned.
        loadData();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_recyclerview, null);

        // create recyclerview
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerlist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // click close button
        ((Button)rootView.findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getDialog() is checked because a DialogFragment used without a dialog has none
                // to dismiss.
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });

        return rootView;
    }

    public void onResume() {
        super.onResume();
    }
}
