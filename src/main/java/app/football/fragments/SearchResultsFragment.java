/*
 * Runs a search on the query in the "q" argument and shows the matches in a sticky-header list.
 * Each result row becomes a CoachInfo, ScorerInfo or TransferInfo according to its type column,
 * and a click on a row opens the matching screen in FootballActivity. The search runs again on
 * every resume and reload, rebuilding the list each time.
 */
package app.football.fragments;

import app.adapters.SearchResultAdapter;
import app.fixtures.CoachInfo;
import app.fixtures.ScorerInfo;
import app.fixtures.TransferInfo;

import android.app.SearchManager;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.AdapterView;

import app.util.Analytics;
import app.util.TeamDbHelper;

import melvibex.soccer_gen.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import com.melvibex.football.base.application.FootballActivity;

import callbacks.ErrorHandler;

public class SearchResultsFragment extends BaseStickyListFragment implements AdapterView.OnItemClickListener, ErrorHandler {
    String tag = "listsearchresultsfragment";
    SearchResultAdapter adapter;
    ArrayList results;

    @Override
    public boolean refreshViews() {
        // A new list is made on each call, so reloads and resumes replace earlier results instead
        // of adding to them.
        results = new ArrayList();
        listView = (StickyListHeadersListView) getView().findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        try {
            // If starting the search throws, the activity returns to its start menu, provided the
            // fragment is still attached.
            TeamDbHelper.getDefaultInstance(getActivity()).searchTeams(getContext(), getArguments().getString("q"), new TeamDbHelper.CursorCallback() {
                @Override
                public void onResult(MatrixCursor cursor) {
                    // Column indexes are looked up by name once, before the rows are read.
                    int typeIndex, idIndex, nameIndex, positionIndex, another_name;
                    typeIndex = cursor.getColumnIndex("type");
                    idIndex = cursor.getColumnIndex(BaseColumns._ID);
                    nameIndex = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
                    another_name = cursor.getColumnIndex("country");
                    positionIndex = cursor.getColumnIndex("leaguekey");
                    while (cursor.moveToNext()) {
                        int result_type = cursor.getInt(typeIndex);
                        // The row type picks the holder: 1 becomes a CoachInfo whose name holds
                        // the _ID value, 2 a ScorerInfo, and 3 a TransferInfo. Rows of any other
                        // type are dropped.
                        if (result_type == 1) {
                            CoachInfo coachInfo = new CoachInfo();
                            coachInfo.name = cursor.getString(idIndex);
                            coachInfo.nationality = cursor.getString(nameIndex);
                            coachInfo.team = cursor.getString(another_name);
                            coachInfo.age = 1;
                            results.add(coachInfo);
                        } else if (result_type == 2) {
                            ScorerInfo scorerInfo = new ScorerInfo();
                            scorerInfo.team = cursor.getString(another_name);
                            scorerInfo.position = cursor.getString(positionIndex);
                            scorerInfo.playerName = cursor.getString(nameIndex);
                            scorerInfo.shirtNumber = 1;
                            results.add(scorerInfo);
                        } else if (result_type == 3) {
                            TransferInfo transferInfo = new TransferInfo();
                            // player rows are read by column position
                            transferInfo.name = cursor.getString(0);
                            transferInfo.toTeam = cursor.getString(positionIndex);
                            transferInfo.fromTeam = cursor.getString(1);
                            transferInfo.fee = 1;
                            results.add(transferInfo);
                        }
                    }

                    // The adapter is built only after every row is read, and the empty view shows
                    // when nothing matched.
                    listView.setEmptyView(getEmptyView());
                    adapter = new SearchResultAdapter(((FootballActivity) getActivity()), results);
                    listView.setAdapter(adapter);
                }
            });
        } catch (Exception e) {
            if (getActivity() != null) {
                ((FootballActivity) getActivity()).showStartMenu();
            }
        }
        // Returns true whether or not the search could start.
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void reload() {
        refreshViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reruns the search every time the fragment returns to the foreground.
        refreshViews();
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        // Clicks dispatch on the holder's type. ScorerInfo opens the league menu, CoachInfo opens
        // team info for its name, and TransferInfo opens player info with name and fromTeam. The
        // last two are logged to Analytics under "search".
        if (results.get(i) instanceof ScorerInfo) {
            ScorerInfo scorerInfo = (ScorerInfo) results.get(i);
            ((FootballActivity) getActivity()).showLeagueMenu(scorerInfo.team, scorerInfo.playerName, scorerInfo.position);
        } else if (results.get(i) instanceof CoachInfo) {
            CoachInfo coachInfo = (CoachInfo) results.get(i);
            Analytics.logEvent(getActivity(), "search", "team", coachInfo.name);
            ((FootballActivity) getActivity()).showTeamInfo(coachInfo.name, null);
        } else if (results.get(i) instanceof TransferInfo) {
            TransferInfo transferInfo = (TransferInfo) results.get(i);
            Analytics.logEvent(getActivity(), "search", "player", transferInfo.name);
            ((FootballActivity) getActivity()).showPlayerInfo(transferInfo.name, transferInfo.fromTeam);
        }
    }
}
