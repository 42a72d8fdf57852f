/*
 * Shows a three-bar home/draw/away vote chart for one match and lets the user cast a single vote.
 * setTeams stores the match id and labels, then fetchVoteCounts requests the counts and passes the
 * JSON, or null on a load error, to loadVotes. loadVotes reads the user's stored vote on a
 * background thread, then on the UI thread fills the chart and either highlights the earlier
 * choice or shows the vote buttons. A button click posts the vote, bumps the local bar, recolors
 * it, hides the buttons and saves the choice to a private file. That file holds a serialized map
 * of match id to vote code, read and written by the static helpers.
 */
package com.melvibex.section.match.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.b.h;
import com.github.mikephil.charting.c.b_2;
import com.github.mikephil.charting.c.c_2;
import com.github.mikephil.charting.c.j;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.i.i;
import com.melvibex.common.resources.AppResources;
import com.melvibex.football.base.application.FootballApplication;
import com.melvibex.football.base.application.FootballActivity;
import callbacks.LoadError;
import callbacks.ResponseListener;
import com.melvibex.football.base.loader.JsonLoader;
import app.util.Analytics;
import com.melvibex.app.AppIds;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Vote codes used throughout: 0 is home, 1 is away, 2 is draw, and -1 means no stored vote.
 */
public class Voter extends LinearLayout {
    private String tag = "Voter";
    /**
     * Raw count strings from the last successful response; they stay "0" until one arrives.
     */
    private String homeVotes = "0";
    private String awayVotes = "0";
    private String drawVotes = "0";
    public String homeLabel = "";
    public String drawLabel = "";
    public String awayLabel = "";

    private int xAxisColor;
    private int voteBarColor;
    private int voteBarUserColor;
    /**
     * Static, so it is shared by every Voter instance and the last setTeams call wins;
     * fetchVoteCounts, getVote and the click handlers read it.
     */
    public static String matchId;

    /**
     * Cleared in showVote after the first chart build, so later setTeams calls skip disableVoting
     * and the chart call guarded by it runs once.
     */
    public boolean firstLoad = true;
    private int fontSizePx;
    private int fontSizeDp;
    /**
     * Set by forceDisableVoting and never cleared here, so later loads with no stored vote keep
     * the buttons hidden.
     */
    private boolean votingForcedOff;
    /**
     * One color per bar, in the same order as the bar values.
     */
    private List<Integer> mColors;
    /**
     * The match id this view was last given by setTeams, read by its own background vote lookup.
     */
    private String voterMatchId;

    public Voter(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppIds.LayoutIds.match_votes, this, true);

        // Stays hidden until vote data arrives. setRetryAction never calls loadVotes, so the view
        // stays gone in that case.
        this.setVisibility(GONE);

        TypedArray a = context.obtainStyledAttributes(
                attrs,
                AppResources.MatchStatsStyleable.Voter,
                0, 0
        );
        TypedArray fontArray = context.obtainStyledAttributes(
                attrs,
                AppResources.MatchStatsStyleable.FontStyle,
                0, 0
        );

        try {
            // Each color falls back to grey when the attribute is not set on the view.
            xAxisColor = a.getColor(AppResources.MatchStatsStyleable.Voter_textXAxisColor, Color.parseColor("#666666"));
            voteBarColor = a.getColor(AppResources.MatchStatsStyleable.Voter_voteBarColor, Color.parseColor("#666666"));
            voteBarUserColor = a.getColor(AppResources.MatchStatsStyleable.Voter_voteBarUserColor, Color.parseColor("#666666"));
            // Size defaults to 4 px; the dp value divides by screen density and truncates, e.g. 24
            // px at density 3.0 gives 8, and 10 px at 1.5 gives 6.
            fontSizePx = fontArray.getDimensionPixelSize(AppResources.MatchStatsStyleable.FontStyle_font_small, 4);
            fontSizeDp = (int)(fontSizePx / getResources().getDisplayMetrics().density);
        } catch (Exception e) {
            // A failure here leaves the colors and sizes not yet read at the int default 0.
            Log.e(tag,"error type array " + e.getMessage());
        } finally {
            // Recycled in finally so both arrays are released even when a read throws.
            a.recycle();
            fontArray.recycle();
        }
    }

    /**
     * votes may be null when the count request failed; the parsing below then leaves all counts at
     * 0.
     */
    private void loadVotes(JSONObject votes){
        AsyncTask<Void, Void, Integer> readVotes = new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                // Stays -1 when the lookup throws, which the UI treats the same as no vote.
                int vote = -1;
                try{
                    // Uses this view's voterMatchId rather than the shared static id, and runs
                    // here because it reads a file.
                    vote = Voter.getVoteFor(voterMatchId);
                }catch(Exception e){}
                return vote;
            }

            @Override
            protected void onPostExecute(Integer vote) {
                // onPostExecute runs on the UI thread, so the view work in showVote is done there.
                showVote(vote);
            }

            protected void showVote(final Integer vote){

                Log.d(tag,"loaded vote " + vote);

                // Made visible before setup, so the view stays shown even if the chart setup below
                // fails and returns.
                setVisibility(VISIBLE);
                final BarChart chart;
                final b_2 set;

                try{
                    chart = (BarChart) findViewById(AppIds.ViewIds.chart);
                    chart.setDrawBorders(false);
                    chart.setExtraTopOffset(6);

                    chart.setDrawGridBackground(false);

                    chart.b(0, 30, 0, fontSizePx * 2);
                    chart.setExtraTopOffset(4);
                    chart.setExtraBottomOffset(4);

                    com.github.mikephil.charting.b.c_2 descrip = new com.github.mikephil.charting.b.c_2();
                    descrip.a("");
                    chart.setDescription(descrip);

                    chart.setTouchEnabled(false);

                    chart.getXAxis().b(xAxisColor);
                    chart.getXAxis().d(fontSizeDp);
                    chart.getAxisLeft().a(false);
                    chart.getAxisLeft().b(false);
                    chart.getXAxis().a(false);


                    chart.getXAxis().a(h.a_2.BOTTOM);

                    chart.getXAxis().d(fontSizeDp);

                    chart.getAxisLeft().c(false);
                    chart.getAxisRight().c(false);

                    chart.getLegend().c(false);

                    // Guarded so this runs only on the first chart build of this view.
                    if(firstLoad){
                        chart.a(500);
                        firstLoad = false;
                    }

                }catch(Exception e){
                    // Returning here skips the data, the count texts and the vote buttons.
                    Log.d(tag, "on vote data loaded done");
                    return;
                }

                try{
                    float home = 0;
                    float away = 0;
                    float draw = 0;
                    // Each count is parsed in turn, so if "home" parses and "draw" fails, home
                    // keeps its value and draw and away stay 0; a null votes object leaves all
                    // three at 0.
                    try{
                        home = Float.parseFloat(votes.getString("home"));
                        draw = Float.parseFloat(votes.getString("draw"));
                        away = Float.parseFloat(votes.getString("away"));
                    }catch(Exception e){
                        // counts that could not be read stay 0
                    }

                    final ArrayList<c_2> values = new ArrayList<c_2>();

                    // In right-to-left locales the bars are mirrored: away at position 0 and home
                    // at 2; draw is always at 1.
                    if(FootballApplication.isDefaultLocaleRtl()){
                        values.add(new c_2(0, away));
                        values.add(new c_2(1, draw));
                        values.add(new c_2(2, home));
                    }else{
                        values.add(new c_2(0, home));
                        values.add(new c_2(1, draw));
                        values.add(new c_2(2, away));
                    }

                    // All bars start in the plain color; the user's choice is highlighted below
                    // once known.
                    mColors = new ArrayList<Integer>();
                    mColors.add(voteBarColor);
                    mColors.add(voteBarColor);
                    mColors.add(voteBarColor);

                    set = new b_2(values,"");
                    ((b_2) set).a(mColors);

                    ((b_2)set).b(xAxisColor);
                    ((b_2)set).a((float) fontSizeDp);

                    // Labels use the same order as the values, so a bar's position is also its
                    // label index.
                    final ArrayList<String> labels = new ArrayList<String>();
                    if(FootballApplication.isDefaultLocaleRtl()) {
                        labels.add(awayLabel);
                        labels.add(drawLabel);
                        labels.add(homeLabel);
                    }else{
                        labels.add(homeLabel);
                        labels.add(drawLabel);
                        labels.add(awayLabel);
                    }


                    com.github.mikephil.charting.d.d f = new com.github.mikephil.charting.d.d() {
                        @Override
                        public String a(float value, com.github.mikephil.charting.b.a_2 axis) {
                            // The float position is cast to an index into labels, e.g. 2.0 gives
                            // the third label, which is away in LTR and home in RTL.
                            return labels.get((int) value);
                        }
                    };

                    h xAxis = chart.getXAxis();
                    xAxis.a(1f);
                    xAxis.a(f);
                    set.a(new com.github.mikephil.charting.d.c_2(2) {
                        @Override
                        public String a(float value, j entry, int dataSetIndex, i viewPortHandler) {
                            // Values are floored to whole numbers, so 12.0 shows as "12".
                            return String.valueOf((int)Math.floor(value));
                        }
                    });


                    com.github.mikephil.charting.c.a_2 data = new com.github.mikephil.charting.c.a_2(set);
                    data.a((float) fontSizeDp);
                    data.b(xAxisColor);
                    chart.setData(data);
                    chart.invalidate();

                    final TextView homeVotesView = (TextView) findViewById(AppIds.ViewIds.vote_home_click);
                    final TextView awayVotesView = (TextView) findViewById(AppIds.ViewIds.vote_away_click);
                    final TextView drawVotesView = (TextView) findViewById(AppIds.ViewIds.vote_draw_click);

                    // With null votes this throws at once, leaving the count strings and the texts
                    // as they were.
                    try{
                        homeVotes = votes.getString("home");
                        awayVotes = votes.getString("away");
                        drawVotes = votes.getString("draw");
                        homeVotesView.setText(homeVotes + " " + getResources().getString(AppResources.StringIds.votes));
                        awayVotesView.setText(awayVotes + " " + getResources().getString(AppResources.StringIds.votes));
                        drawVotesView.setText(drawVotes + " " + getResources().getString(AppResources.StringIds.votes));
                    }catch(Exception e){}

                    // A stored vote only recolors the bars; the buttons are left as earlier calls
                    // set them.
                    if(vote != -1){

                        // Home vote: its bar is at position 2 in RTL and 0 in LTR.
                        if(vote == 0){
                            if(FootballApplication.isDefaultLocaleRtl()) {
                                mColors = new ArrayList<Integer>();
                                mColors.add(voteBarColor);
                                mColors.add(voteBarColor);
                                mColors.add(voteBarUserColor);
                                ((b_2) set).a(mColors);
                            }
                            else{
                                mColors = new ArrayList<Integer>();
                                mColors.add(voteBarUserColor);
                                mColors.add(voteBarColor);
                                mColors.add(voteBarColor);
                                ((b_2) set).a(mColors);
                            }
                        }// is home guess?
                        else if(vote == 1){
                            // Away vote: its bar is at position 0 in RTL and 2 in LTR.
                            if(FootballApplication.isDefaultLocaleRtl()) {
                                mColors = new ArrayList<Integer>();
                                mColors.add(voteBarUserColor);
                                mColors.add(voteBarColor);
                                mColors.add(voteBarColor);
                                ((b_2) set).a(mColors);
                            }
                            else{
                                mColors = new ArrayList<Integer>();
                                mColors.add(voteBarColor);
                                mColors.add(voteBarColor);
                                mColors.add(voteBarUserColor);
                                ((b_2) set).a(mColors);
                            }
                        } // is away guess?
                        else if(vote == 2){
                            // Draw sits in the middle in both directions, so no locale check is
                            // needed.
                            mColors = new ArrayList<Integer>();
                            mColors.add(voteBarColor);
                            mColors.add(voteBarUserColor);
                            mColors.add(voteBarColor);
                            ((b_2) set).a(mColors);
                        } // guess is draw

                        ((b_2)set).b(xAxisColor);
                        ((b_2)set).a((float) fontSizeDp);

                    }else{

                        // can be forced disabled
                        if(!votingForcedOff) {
                            enableVoting();
                        }

                        final Button homeGuess = (Button) findViewById(AppIds.ViewIds.vote_home_button);
                        final Button awayGuess = (Button) findViewById(AppIds.ViewIds.vote_away_button);
                        final Button drawGuess = (Button) findViewById(AppIds.ViewIds.vote_draw_button);

                        // Copies the shared id now, so the handlers post and save for the match
                        // current when the chart was built, even if setTeams is later called
                        // again.
                        final String matchIdValue = Voter.matchId;


                        // Home click sends side 0; the bar it bumps and highlights is position 2
                        // in RTL and 0 in LTR.
                        homeGuess.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                if (FootballApplication.isDefaultLocaleRtl()) {

                                    publishVote(matchIdValue, 0);

                                    // The count change is made on the displayed data only; the
                                    // vote itself goes to the server through publishVote.
                                    set.d(2).a(set.d(2).b() + 1);
                                    mColors = new ArrayList<Integer>();
                                    mColors.add(voteBarColor);
                                    mColors.add(voteBarColor);
                                    mColors.add(voteBarUserColor);
                                    ((b_2) set).a(mColors);
                                } else {

                                    publishVote(matchIdValue, 0);
                                    set.d(0).a(set.d(0).b() + 1);
                                    mColors = new ArrayList<Integer>();
                                    mColors.add(voteBarUserColor);
                                    mColors.add(voteBarColor);
                                    mColors.add(voteBarColor);
                                    ((b_2) set).a(mColors);
                                }

                                ((b_2)set).b(xAxisColor);
                                ((b_2)set).a((float) fontSizeDp);

                                // Hiding the buttons allows one vote per view, and saving makes
                                // later loads take the stored-vote branch.
                                disableVoting();
                                saveVote(matchIdValue, 0);
                                chart.a(500);
                            }

                        });

                        // Away click sends side 1; its bar is position 0 in RTL and 2 in LTR.
                        awayGuess.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                if (FootballApplication.isDefaultLocaleRtl()) {
                                    publishVote(matchIdValue, 1);
                                    set.d(0).a(set.d(0).b() + 1);
                                    mColors = new ArrayList<Integer>();
                                    mColors.add(voteBarUserColor);
                                    mColors.add(voteBarColor);
                                    mColors.add(voteBarColor);
                                    ((b_2) set).a(mColors);
                                } else {
                                    publishVote(matchIdValue, 1);
                                    set.d(2).a(set.d(2).b() + 1);
                                    mColors = new ArrayList<Integer>();
                                    mColors.add(voteBarColor);
                                    mColors.add(voteBarColor);
                                    mColors.add(voteBarUserColor);
                                    ((b_2) set).a(mColors);
                                }

                                ((b_2)set).b(xAxisColor);
                                ((b_2)set).a((float) fontSizeDp);

                                disableVoting();
                                saveVote(matchIdValue, 1);
                                chart.a(500);

                            }

                        });

                        // Draw click sends side 2 and always updates the middle bar; it publishes,
                        // disables and saves before changing the bar, with the same end state as
                        // the other handlers.
                        drawGuess.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                publishVote(matchIdValue, 2);
                                disableVoting();
                                saveVote(matchIdValue, 2);


                                set.d(1).a(set.d(1).b() + 1);

                                mColors = new ArrayList<Integer>();
                                mColors.add(voteBarColor);
                                mColors.add(voteBarUserColor);
                                mColors.add(voteBarColor);
                                ((b_2) set).a(mColors);

                                ((b_2)set).b(xAxisColor);
                                ((b_2)set).a((float) fontSizeDp);

                                chart.a(500);

                            }

                        });
                    }
                }catch(Exception e){
                }
                // Reached both after success and after any swallowed failure in the block above.
                Log.d(tag, "on vote data loaded done");

            }
        };

        readVotes.execute();
    }

    /**
     * Shows the chart in place of the button row and results row, and disables all three buttons.
     */
    public void disableVoting(){
        Log.d(tag,"disable voting");
        findViewById(AppIds.ViewIds.button_container).setVisibility(GONE);
        findViewById(AppIds.ViewIds.vote_results).setVisibility(View.GONE);
        findViewById(AppIds.ViewIds.chart).setVisibility(View.VISIBLE);

        final Button homeGuess = (Button) findViewById(AppIds.ViewIds.vote_home_button);
        final Button awayGuess = (Button) findViewById(AppIds.ViewIds.vote_away_button);
        final Button drawGuess = (Button) findViewById(AppIds.ViewIds.vote_draw_button);

        homeGuess.setEnabled(false);
        awayGuess.setEnabled(false);
        drawGuess.setEnabled(false);
    }

    public void forceDisableVoting(){
        Log.d(tag,"force disable voting");
        // The flag is set after disabling, so loads that later find no stored vote do not call
        // enableVoting again.
        disableVoting();
        votingForcedOff = true;
    }

    /**
     * Mirror of disableVoting: the button row and results row are shown and the chart is hidden
     * while the user can choose.
     */
    public void enableVoting(){

        findViewById(AppIds.ViewIds.button_container).setVisibility(VISIBLE);
        findViewById(AppIds.ViewIds.vote_results).setVisibility(View.VISIBLE);
        findViewById(AppIds.ViewIds.chart).setVisibility(View.GONE);

        final Button homeGuess = (Button) findViewById(AppIds.ViewIds.vote_home_button);
        final Button awayGuess = (Button) findViewById(AppIds.ViewIds.vote_away_button);
        final Button drawGuess = (Button) findViewById(AppIds.ViewIds.vote_draw_button);

        homeGuess.setEnabled(true);
        awayGuess.setEnabled(true);
        drawGuess.setEnabled(true);
    }

    /**
     * Must run before the counts arrive, since showVote reads the labels and voterMatchId it sets.
     */
    public void setTeams(String matchId, String homeTeam, String awayTeam){

        // Both are set: the static id for the request and click handlers, the instance field for
        // the stored-vote lookup.
        Voter.matchId = matchId;
        this.voterMatchId = matchId;

        final Button homeGuess = (Button) findViewById(AppIds.ViewIds.vote_home_button);
        final Button awayGuess = (Button) findViewById(AppIds.ViewIds.vote_away_button);
        final Button drawGuess = (Button) findViewById(AppIds.ViewIds.vote_draw_button);

        homeGuess.setText(homeTeam);
        awayGuess.setText(awayTeam);
        drawGuess.setText(getResources().getString(AppResources.StringIds.table_draw_full));
        homeLabel = homeTeam;
        awayLabel = awayTeam;
        drawLabel = getResources().getString(AppResources.StringIds.table_draw_full);

        // Only the first call hides the buttons up front; later calls leave them to showVote.
        if(firstLoad) {
            disableVoting();
        }

        fetchVoteCounts();
    }

    /**
     * True only if the stored map has an entry for matchId; a missing or unreadable file gives
     * false. The file is opened through FootballApplication's context, whatever c is.
     */
    public static boolean hasVoted(String matchId,Context c){

        LinkedHashMap<String,Integer> votes = new LinkedHashMap<String,Integer>();

        try{

            FileInputStream fis = FootballApplication.getInstance().getApplicationContext().openFileInput("votes_v2");
            ObjectInputStream is = new ObjectInputStream(fis);
            // The file holds the map written by setAllVotes; any read or cast failure lands in the
            // catch and gives false.
            votes = (LinkedHashMap<String, Integer>) is.readObject();

            if(votes.get(matchId) != null){
                return true;
            }
        }catch(Exception e){
            return false;
        }

        return false;
    }

    /**
     * Returns an empty map when the file is missing or unreadable, so callers can add to the
     * result.
     */
    public static LinkedHashMap<String,Integer> getAllVotes(){

        LinkedHashMap<String,Integer> votes = new LinkedHashMap<String,Integer>();

        try{
            FileInputStream fis = FootballApplication.getInstance().getApplicationContext().openFileInput("votes_v2");
            ObjectInputStream is = new ObjectInputStream(fis);
            votes = (LinkedHashMap<String, Integer>) is.readObject();
        }catch(Exception e){
            //no votes known
        }

        return votes;
    }

    public static void setAllVotes(LinkedHashMap<String,Integer> votes){
        try{

            // Caps the map at 1000 entries by removing the first key in insertion order; saveVote
            // adds at most one key per call, e.g. 1000 entries plus a new one gives 1001, then the
            // oldest goes and 1000 remain.
            if(votes.size() > 1000){
                votes.remove(votes.keySet().iterator().next());
            }

            // MODE_PRIVATE replaces the whole file with the current map; write failures are
            // swallowed and the old file stays as it was.
            FileOutputStream fos = FootballApplication.getInstance().getApplicationContext().openFileOutput("votes_v2", Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(votes);
            os.close();
        }catch(Exception e){
        }
    }

    /**
     * Looks up the shared static id, i.e. whatever the last setTeams call set.
     */
    public static int getVote(){
        return getVoteFor(matchId);
    }

    /**
     * Returns the stored code for id, or -1 when the map has no entry, including when the file
     * could not be read.
     */
    private static int getVoteFor(String id){
        LinkedHashMap<String,Integer> votes = getAllVotes();

        if(votes.containsKey(id)){
            return votes.get(id).intValue();
        }

        return -1;
    }

    /**
     * Reads the whole map, adds the vote and writes it back on a background thread; putting an
     * existing id replaces its code but keeps its place in insertion order.
     */
    private void saveVote(final String matchId, final int vote){
        AsyncTask<Void, Void, Void> setVote = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                try{
                    LinkedHashMap<String,Integer> votes = getAllVotes();
                    votes.put(matchId, vote);
                    setAllVotes(votes);
                }catch(Exception e){
                    Log.e(tag,"error remembering vote " + e.getMessage());
                }
                return null;
            }

        };

        setVote.execute();
    }

    /**
     * side follows the vote codes (0 home, 1 away, 2 draw) and is sent as a string, e.g. "1".
     */
    private void publishVote(String matchIdValue,int side){
        Map<String,String> params = new HashMap<String,String>();
        params.put("matchid", matchIdValue);
        params.put("side", ""+side);
        Log.d(tag, "publish vote");
        Analytics.post(this.getContext(), params, FootballActivity.posthost + "/vote.php",null);
    }


    private void fetchVoteCounts(){
        // The id is appended as it stands, e.g. id 123 gives dataHost +
        // "/getVotes.php?matchid=123".
        String voteUrl = FootballActivity.dataHost + "/getVotes.php?matchid=" + matchId;
        new JsonLoader().load(voteUrl, new ResponseListener(){

            @Override
            public void onPreLoad() {
                Log.d(tag,"on preload");
            }

            @Override
            public void loadError() {
                // A failed load still builds the chart, with all counts at 0.
                loadVotes(null);
            }

            @Override
            public void setRetryAction(LoadError e) {
                Log.d(tag,"show no internet");
            }

            @Override
            public void onLoaded(JSONObject data) {
                // Counts are passed on as received; loadVotes reads the "home", "draw" and "away"
                // keys.
                loadVotes(data);
            }


        }, this.getContext(), false, 0, true);
    }

}
