/*
 * Shows one match's bookmaker odds in a dialog. The odds are not fetched: onActivityCreated passes
 * the JSON already stored on the match to onLoaded, the same method a loader response would reach.
 * Each "bookmakers" entry becomes a TeamInfo row whose fields are reused for the odds. The three
 * values are converted to fractional or moneyline form when the shared-preference format asks for
 * it, and the rows are shown through an OddsAdapter in a sticky-header list.
 */
package app.dialogs;

import app.fixtures.MatchInfo;
import app.fixtures.TeamInfo;
import app.match.ui.OddsAdapter;
import odds.Fraction;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.melvibex.football.base.application.FootballActivity;

import melvibex.soccer_gen.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import callbacks.LoadError;
import callbacks.ResponseListener;

public class VoteDialog extends DialogFragment implements ResponseListener {
    protected String TAG = "DialogUserVoteFragment";
    protected StickyListHeadersListView listView;
    protected LinearLayout progressBar;
    public MatchInfo match;
    /**
     * Reused across onLoaded calls and cleared each time, so a second call replaces the rows
     * instead of appending to them.
     */
    ArrayList odds;

    public static VoteDialog newInstance(MatchInfo item) {
        VoteDialog dialogFragment = new VoteDialog();
        dialogFragment.match = item;
        return dialogFragment;
    }

    @Override
    public void onPreLoad() {
    }

    @Override
    public void onLoaded(JSONObject object) {
        // With no view or no JSON, the method returns without touching the views, so the progress
        // bar stays visible.
        if (getView() == null || object == null) return;

        listView = (StickyListHeadersListView) getView().findViewById(R.id.list);
        progressBar = (LinearLayout) getView().findViewById(R.id.progressbar);

        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        if (odds != null) {
            odds.clear();
        }
        else {
            odds = new ArrayList();
        }

        try {
            JSONArray array = object.getJSONArray("bookmakers");
            // Each bookmaker has its own try, so an entry that lacks any of name, homeValue,
            // awayValue or drawValue is logged and skipped.
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // The preference is read once per bookmaker. When it is unset, the null makes
                    // the equals call below throw, and the catch keeps the decimal strings.
                    String oddsFormat = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("bookmaker_format_preference", null);

                    TeamInfo team = new TeamInfo();
                    // TeamInfo fields are reused here: teamName holds the bookmaker name, coach
                    // the home odds, stadium the away odds, and country the draw odds.
                    team.teamName = jsonObject.getString("name");
                    team.coach = jsonObject.getString("homeValue");
                    team.stadium = jsonObject.getString("awayValue");
                    team.country = jsonObject.getString("drawValue");
                    try {
                        // Values are converted in the order coach, country, stadium. If one fails
                        // to parse, the fields already converted keep their new form and the rest
                        // stay decimal. Any format other than "fractional" or "moneyline" leaves
                        // all three unchanged.
                        if (oddsFormat.equals("fractional")) {
                            team.coach = Fraction.fromDecimal(Float.parseFloat(team.coach));
                            team.country = Fraction.fromDecimal(Float.parseFloat(team.country));
                            team.stadium = Fraction.fromDecimal(Float.parseFloat(team.stadium));
                        }
                        else if (oddsFormat.equals("moneyline")) {
                            team.coach = Fraction.toAmerican(Float.parseFloat(team.coach));
                            team.country = Fraction.toAmerican(Float.parseFloat(team.country));
                            team.stadium = Fraction.toAmerican(Float.parseFloat(team.stadium));
                        }
                    }
                    catch (Exception ex) {
                        Log.e("oddviw", "error converting odds");
                    }

                    team.founded = 1;
                    odds.add(team);
                } catch (Exception e) {
                    Log.e(TAG, "error top vote match item " + e.getMessage());
                }
            }

            // The adapter is built only after the loop. A missing bookmakers array skips this
            // entirely, so the list is shown empty instead of the no-data text.
            OddsAdapter adapter = new OddsAdapter((FootballActivity) getActivity(), odds);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        catch (Exception e) {
            Log.e(TAG, "error populating dialog odds" + e.getMessage());
        }
    }

    @Override
    public void setRetryAction(LoadError loadError) {
    }

    @Override
    public void loadError() {
        // listView is set in onCreateView, so this check mainly protects against a call after the
        // view is gone.
        if (getView() != null && getView().findViewById(R.id.progressbar) != null && listView != null) {
            ((View)getView().findViewById(R.id.progressbar)).setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            TextView errorView = ((TextView) getView().findViewById(R.id.nodata));
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(getResources().getString(R.string.no_data));
        }
    }

    @Override
    public void onActivityCreated(Bundle args) {
        super.onActivityCreated(args);

        // the odds come with the match; without them the no-data view is shown
        if (match != null && match.odds != null) {
            // onLoaded is fed the stored JSON directly, the same as a loader response.
            onLoaded(match.odds);
        }
        else {
            loadError();
        }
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
        // dialog_stickylistview supplies the list, the progress bar, the nodata text and the close
        // button that the methods above look up.
        View rootView = inflater.inflate(R.layout.dialog_stickylistview, null);

        listView = (StickyListHeadersListView) rootView.findViewById(R.id.list);
        listView.setFastScrollEnabled(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // click close button
        ((Button)rootView.findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dropping the match on dismiss means a later onActivityCreated on this instance goes to
        // loadError and shows the no-data text.
        match = null;
        super.onDismiss(dialog);
    }
}
