/*
 * Shows a three-way match poll (home, draw, away) either as vote buttons or as a bar chart of the
 * counts. The view starts hidden. setMatch stores the match id and labels the buttons, then
 * fetches the counts as JSON. renderVotes runs whether that request succeeds or fails: on a
 * background thread it looks up any vote stored on the device for this match. Back on the UI
 * thread it builds the chart. If a stored vote exists, the chart is shown with that bar
 * highlighted. Otherwise the buttons are shown, and a click posts the vote, adds one to the local
 * bar, highlights it and saves the choice. Saved votes live in a serialized LinkedHashMap in the
 * private file "votes_v2".
 */
package com.melvibex.match.view;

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

import callbacks.LoadError;
import callbacks.ResponseListener;
import app.loader.JsonLoader;
import app.res.ResourceIds;
import app.util.Analytics;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import melvibex.soccer_gen.feature_match.R;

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

public class Voter extends LinearLayout {

    private String logTag = "Voter";

    /**
     * Static, so it is shared by every Voter; the last setMatch call on any instance sets the id
     * used in the counts URL.
     */
    public static String matchId;


    private int colorHome;
    private int colorNeutral;
    private int colorWinner;
    /**
     * barWidth is a pixel size read from the size attributes; barWidthDp is that value divided by
     * the display density and serves as the chart text size.
     */
    private int barWidthDp;
    private int barWidth;
    /**
     * Once set by lockVoting, renderVotes no longer switches to the buttons.
     */
    private boolean votesLocked;
    /**
     * Per-instance match id, used for the stored-vote lookup and for the votes the buttons post.
     */
    private String shownMatchId;

    /**
     * Last raw count strings from the server response, shown in the three result text views.
     */
    private String homeVotes = "0";
    private String awayVotes = "0";
    private String drawVotes = "0";
    public String homeLabel = "";
    public String drawLabel = "";
    public String awayLabel = "";
    /**
     * True only until the first successful render, so the chart animates once. While it is true,
     * setMatch shows the chart immediately.
     */
    public boolean animateChart = true;

    private List barColors;


    public Voter(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.match_votes, this, true);
        // Stays hidden until renderVotes reaches its UI-thread step.
        setVisibility(GONE);
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.colorAttrs, 0, 0);
        TypedArray b = context.obtainStyledAttributes(attrs, ResourceIds.sizeAttrs, 0, 0);
        try {
            colorHome = a.getColor(0, Color.parseColor("#666666"));
            colorNeutral = a.getColor(1, Color.parseColor("#666666"));
            colorWinner = a.getColor(2, Color.parseColor("#666666"));

            // Falls back to 4 px. At density 3, a 12 px attribute gives barWidthDp = 4.
            barWidth = b.getDimensionPixelSize(3, 4);
            barWidthDp = (int) (barWidth / getResources().getDisplayMetrics().density);
        } catch (Exception ex) {
            Log.e(logTag, "error type array " + ex.getMessage());
        } finally {
            a.recycle();
            b.recycle();
        }
    }


    /**
     * Returns the stored side for the match (0, 1 or 2 as written by rememberVote), or -1 when
     * there is none.
     */
    public static int getVote(String matchId) {
        LinkedHashMap<String, Integer> votes = getAllVotes();
        if (votes.containsKey(matchId)) {
            return votes.get(matchId);
        }
        return -1;
    }


    /**
     * Any failure, such as a missing file or unreadable content, leaves the new empty map in
     * place, so callers always get a map.
     */
    public static LinkedHashMap<String, Integer> getAllVotes() {
        LinkedHashMap<String, Integer> votes = new LinkedHashMap<String, Integer>();
        try {
            FileInputStream input = FootballApplication.getInstance().getApplicationContext().openFileInput("votes_v2");
            ObjectInputStream objectInputStream = new ObjectInputStream(input);
            votes = (LinkedHashMap<String, Integer>) objectInputStream.readObject();
        } catch (Exception ex) {
        }

        return votes;
    }

    public static void setAllVotes(LinkedHashMap<String, Integer> votes) {
        try {
            // Only the first key in insertion order is dropped, one per call. A map that reaches
            // 1001 entries after a put is written back with 1000.
            if (votes.size() > 1000) {
                votes.remove(votes.keySet().iterator().next());
            }
            // MODE_PRIVATE overwrites the whole file with the new map; write errors are ignored.
            FileOutputStream fos = FootballApplication.getInstance().getApplicationContext().openFileOutput("votes_v2", Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(votes);
            oos.close();
        } catch (Exception ex) {
        }
    }

    private void loadVotes() {
        // Uses the static matchId rather than shownMatchId.
        String url = FootballActivity.dataHost + "/getVotes.php?matchid=" + matchId;
        JsonLoader feedLoader = new JsonLoader();
        feedLoader.loadObjectImpl(url, new ResponseListener() {
            @Override
            public void onPreLoad() {
            }

            @Override
            public void onLoaded(JSONObject obj) {
                renderVotes(obj);
            }

            // A failed load still renders, with a null response; every count then stays at 0 and
            // the text views keep their old text.
            @Override
            public void loadError() {
                renderVotes(null);
            }

            @Override
            public void setRetryAction(LoadError error) {
            }
        }, this.getContext(), false, 0, true);
    }

    /**
     * True only when the stored map has a non-null entry for the id; it is false when the file
     * cannot be read.
     */
    public static boolean hasVoted(String matchId, Context context) {
        boolean voted = false;
        try {
            FileInputStream input = FootballApplication.getInstance().getApplicationContext().openFileInput("votes_v2");
            ObjectInputStream objectInputStream = new ObjectInputStream(input);
            LinkedHashMap<String, Integer> votes = (LinkedHashMap<String, Integer>) objectInputStream.readObject();
            if (votes.get(matchId) != null) {
                voted = true;
            }
        } catch (Exception ex) {
        }

        return voted;
    }

    private void renderVotes(JSONObject response) {

        // One-element arrays let the anonymous classes below assign these views, since captured
        // locals must be final.
        final BarChart[] chart = new BarChart[1];
        final TextView[] homeVote = new TextView[1];
        final TextView[] awayVote = new TextView[1];
        final TextView[] drawVote = new TextView[1];
        // Captured now, so a later setMatch does not change which match this render checks or
        // votes for.
        final String voteMatchId = shownMatchId;

        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    // The file read runs off the UI thread; any error counts as "not voted".
                    return getVote(voteMatchId);
                } catch (Exception ex) {

                }
                return -1;
            }

            @Override
            protected void onPostExecute(Integer vote) {
                setVisibility(VISIBLE);
                try {
                    chart[0] = ((BarChart) findViewById(R.id.chart));
                    chart[0].setDrawBorders(false);
                    chart[0].setExtraTopOffset(6f);
                    chart[0].setDrawGridBackground(false);
                    // The bottom offset of twice the bar width leaves room for the x-axis labels.
                    chart[0].setViewPortOffsets(0, 30, 0, barWidth * 2);
                    chart[0].setExtraTopOffset(4f);
                    chart[0].setExtraBottomOffset(4f);
                    Description desc = new Description();
                    desc.setText("");
                    chart[0].setDescription(desc);
                    chart[0].setTouchEnabled(false); // Set whether chart sliding is enabled
                    chart[0].getXAxis().setTextColor(colorHome);
                    chart[0].getXAxis().setTextSize(barWidthDp);
                    chart[0].getAxisLeft().setDrawGridLines(false);
                    chart[0].getAxisLeft().setDrawAxisLine(false);
                    chart[0].getXAxis().setDrawGridLines(false);
                    chart[0].getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                    chart[0].getXAxis().setTextSize(barWidthDp);
                    chart[0].getAxisLeft().setEnabled(false);
                    chart[0].getAxisRight().setEnabled(false);
                    chart[0].getLegend().setEnabled(false);

                    if (animateChart) {
                        chart[0].animateY(500);
                        animateChart = false;
                    }
                } catch (Exception ex) {
                    // If the chart view is missing or cannot be configured, nothing further is
                    // rendered and no button gets a listener.
                    return;
                }

                float home = 0;
                float draw = 0;
                float away = 0;
                try {
                    // Parsing stops at the first missing or invalid field. For example, with only
                    // "home" present, draw and away stay 0.
                    try {
                        home = Float.parseFloat(response.getString("home"));
                        draw = Float.parseFloat(response.getString("draw"));
                        away = Float.parseFloat(response.getString("away"));
                    } catch (Exception ex) {
                    }
                    final ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
                    // In right-to-left locales the bar order is reversed. Index 0 is always the
                    // side-0 bar in left-to-right and the side-1 bar in right-to-left; index 1 is
                    // always the draw.
                    if (FootballApplication.isDefaultLocaleRtl()) {
                        entries.add(new BarEntry(0, away));
                        entries.add(new BarEntry(1, draw));
                        entries.add(new BarEntry(2, home));
                    } else {
                        entries.add(new BarEntry(0, home));
                        entries.add(new BarEntry(1, draw));
                        entries.add(new BarEntry(2, away));
                    }

                    // All bars start neutral; the chosen side is recoloured below once it is
                    // known.
                    barColors = new ArrayList();
                    barColors.add(colorNeutral);
                    barColors.add(colorNeutral);
                    barColors.add(colorNeutral);

                    final BarDataSet dataset = new BarDataSet(entries, "");
                    dataset.setColors(barColors);
                    dataset.setValueTextColor(colorHome);
                    dataset.setValueTextSize(barWidthDp);

                    final ArrayList<String> labels = new ArrayList<String>();
                    if (FootballApplication.isDefaultLocaleRtl()) {
                        labels.add(awayLabel);
                        labels.add(drawLabel);
                        labels.add(homeLabel);
                    } else {
                        labels.add(homeLabel);
                        labels.add(drawLabel);
                        labels.add(awayLabel);
                    }

                    // The x value is cast to an index into labels. Granularity 1 keeps the axis on
                    // the whole values 0, 1 and 2.
                    IAxisValueFormatter formatter = new IAxisValueFormatter() {
                        @Override
                        public String getFormattedValue(float value, AxisBase axis) {
                            return labels.get((int) value);
                        }
                    };

                    AxisBase xAxis = chart[0].getXAxis();
                    xAxis.setGranularity(1);
                    xAxis.setValueFormatter(formatter);
                    // Bar values are floored and shown without decimals, so 12.0 appears as "12".
                    dataset.setValueFormatter(new DefaultValueFormatter(2) {
                        @Override
                        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                            return String.valueOf((int) Math.floor(value));
                        }
                    });
                    final BarData data = new BarData(dataset);
                    data.setValueTextSize(barWidthDp);
                    data.setValueTextColor(colorHome);
                    chart[0].setData(data);
                    chart[0].invalidate();


                    homeVote[0] = ((TextView) findViewById(R.id.vote_home_click));
                    awayVote[0] = ((TextView) findViewById(R.id.vote_away_click));
                    drawVote[0] = ((TextView) findViewById(R.id.vote_draw_click));

                    // The raw strings are used so the text matches the server exactly; with a null
                    // response these lines throw before any text changes.
                    try {
                        homeVotes = response.getString("home");
                        awayVotes = response.getString("away");
                        drawVotes = response.getString("draw");
                        homeVote[0].setText(homeVotes + " " + getResources().getString(melvibex.soccer_gen.R.string.votes));
                        awayVote[0].setText(awayVotes + " " + getResources().getString(melvibex.soccer_gen.R.string.votes));
                        drawVote[0].setText(drawVotes + " " + getResources().getString(melvibex.soccer_gen.R.string.votes));
                    } catch (Exception ex) {
                    }

                    // A stored vote means the user has voted. The chart is shown with the chosen
                    // slot in the winner colour, and the method returns before any click listener
                    // is attached. Values other than 0, 1 or 2 keep all bars neutral.
                    if (vote != -1) {
                        if (vote == 0) {
                            if (FootballApplication.isDefaultLocaleRtl()) {
                                barColors = new ArrayList();
                                barColors.add(colorNeutral);
                                barColors.add(colorNeutral);
                                barColors.add(colorWinner);
                                dataset.setColors(barColors);
                            } else {
                                barColors = new ArrayList();
                                barColors.add(colorWinner);
                                barColors.add(colorNeutral);
                                barColors.add(colorNeutral);
                                dataset.setColors(barColors);
                            }
                        } else if (vote == 1) {
                            if (FootballApplication.isDefaultLocaleRtl()) {
                                barColors = new ArrayList();
                                barColors.add(colorWinner);
                                barColors.add(colorNeutral);
                                barColors.add(colorNeutral);
                                dataset.setColors(barColors);
                            } else {
                                barColors = new ArrayList();
                                barColors.add(colorNeutral);
                                barColors.add(colorNeutral);
                                barColors.add(colorWinner);
                                dataset.setColors(barColors);
                            }
                        } else if (vote == 2) {
                            barColors = new ArrayList();
                            barColors.add(colorNeutral);
                            barColors.add(colorWinner);
                            barColors.add(colorNeutral);
                            dataset.setColors(barColors);
                        }

                        dataset.setValueTextColor(colorHome);
                        dataset.setValueTextSize(barWidthDp);
                        showChart();
                        return;
                    }

                    if (!votesLocked) {
                        showButtons();
                    }

                    // The button with id vote_home_button, labelled with setMatch's awayName,
                    // posts side 0; vote_away_button posts side 1.
                    final Button awayButton = (Button) findViewById(R.id.vote_home_button);
                    final Button homeButton = (Button) findViewById(R.id.vote_away_button);
                    final Button drawButton = (Button) findViewById(R.id.vote_draw_button);
                    final String matchId = voteMatchId;

                    // Posts side 0 and adds 1 to its bar locally (index 0, or 2 in RTL), so the
                    // chart reflects the vote without a refetch. showChart disables all three
                    // buttons, and the choice is saved so later renders go straight to the chart.
                    awayButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (FootballApplication.isDefaultLocaleRtl()) {
                                postVote(matchId, 0);
                                dataset.getEntryForIndex(2).setY(dataset.getEntryForIndex(2).getY() + 1);
                                barColors = new ArrayList();
                                barColors.add(colorNeutral);
                                barColors.add(colorNeutral);
                                barColors.add(colorWinner);
                                dataset.setColors(barColors);
                            } else {
                                postVote(matchId, 0);
                                dataset.getEntryForIndex(0).setY(dataset.getEntryForIndex(0).getY() + 1);
                                barColors = new ArrayList();
                                barColors.add(colorWinner);
                                barColors.add(colorNeutral);
                                barColors.add(colorNeutral);
                                dataset.setColors(barColors);
                            }
                            dataset.setValueTextColor(colorHome);
                            dataset.setValueTextSize(barWidthDp);
                            showChart();
                            rememberVote(matchId, 0);
                            chart[0].animateY(500);
                        }
                    });
                    homeButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (FootballApplication.isDefaultLocaleRtl()) {
                                // Side 1 maps to bar index 0 in RTL and 2 otherwise, mirroring the
                                // entry order above.
                                postVote(matchId, 1);
                                dataset.getEntryForIndex(0).setY(dataset.getEntryForIndex(0).getY() + 1);
                                barColors = new ArrayList();
                                barColors.add(colorWinner);
                                barColors.add(colorNeutral);
                                barColors.add(colorNeutral);
                                dataset.setColors(barColors);
                            } else {
                                postVote(matchId, 1);
                                dataset.getEntryForIndex(2).setY(dataset.getEntryForIndex(2).getY() + 1);
                                barColors = new ArrayList();
                                barColors.add(colorNeutral);
                                barColors.add(colorNeutral);
                                barColors.add(colorWinner);
                                dataset.setColors(barColors);
                            }
                            dataset.setValueTextColor(colorHome);
                            dataset.setValueTextSize(barWidthDp);
                            showChart();
                            rememberVote(matchId, 1);
                            chart[0].animateY(500);
                        }
                    });

                    drawButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Draw is side 2 and always bar index 1, so this handler needs no
                            // locale branch.
                            postVote(matchId, 2);
                            showChart();
                            rememberVote(matchId, 2);

                            dataset.getEntryForIndex(1).setY(dataset.getEntryForIndex(1).getY() + 1);
                            barColors = new ArrayList();
                            barColors.add(colorNeutral);
                            barColors.add(colorWinner);
                            barColors.add(colorNeutral);
                            dataset.setColors(barColors);
                            dataset.setValueTextColor(colorHome);
                            dataset.setValueTextSize(barWidthDp);
                            chart[0].animateY(500);
                        }
                    });


                } catch (Exception ex) {
                }
            }
        }.execute();
    }

    /**
     * Sends the match id and side, as a decimal string, to the vote endpoint on posthost.
     */
    private void postVote(String matchId, int side) {
        Map map = new HashMap();
        map.put("matchid", matchId);
        map.put("side", "" + side);
        Analytics.post(this.getContext(), map, FootballActivity.posthost + "/vote.php", null);
    }


    /**
     * Read, update and write all run on a background thread. Re-voting on the same match replaces
     * the value but keeps the key's original position for the size cap.
     */
    private void rememberVote(final String matchId, final int side) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    LinkedHashMap<String, Integer> votes = getAllVotes();
                    votes.put(matchId, side);
                    setAllVotes(votes);
                } catch (Exception ex) {
                    Log.e(logTag, "error remembering vote " + ex.getMessage());
                }
                return null;
            }
        }.execute();
    }

    /**
     * The name passed as awayName becomes homeLabel and the vote_home_button text; homeName
     * becomes awayLabel and the vote_away_button text. Both labels feed the x-axis.
     */
    public void setMatch(String matchId, String awayName, String homeName) {
        Voter.matchId = matchId;
        this.shownMatchId = matchId;
        Button awayButton = (Button) findViewById(R.id.vote_home_button);
        Button homeButton = (Button) findViewById(R.id.vote_away_button);
        Button drawButton = (Button) findViewById(R.id.vote_draw_button);
        awayButton.setText(awayName);
        homeButton.setText(homeName);
        drawButton.setText(getResources().getString(melvibex.soccer_gen.R.string.table_draw_full));
        this.homeLabel = awayName;
        this.awayLabel = homeName;
        this.drawLabel = getResources().getString(melvibex.soccer_gen.R.string.table_draw_full);

        if (animateChart) {
            showChart();
        }
        // Must run after the labels are set, since renderVotes reads them when building the axis
        // formatter.
        loadVotes();
    }

    /**
     * Hides the buttons and text results, shows the chart and disables all three buttons, so no
     * second vote can be posted from this view.
     */
    public void showChart() {

        findViewById(R.id.button_container).setVisibility(GONE);
        findViewById(R.id.vote_results).setVisibility(GONE);
        findViewById(R.id.chart).setVisibility(VISIBLE);

        TextView awayVote = (Button) findViewById(R.id.vote_home_button);
        TextView homeVote = (Button) findViewById(R.id.vote_away_button);
        TextView drawVote = (Button) findViewById(R.id.vote_draw_button);

        awayVote.setEnabled(false);
        homeVote.setEnabled(false);
        drawVote.setEnabled(false);
    }


    /**
     * Makes the buttons and text results visible and clickable again and hides the chart.
     */
    public void showButtons() {
        findViewById(R.id.button_container).setVisibility(VISIBLE);
        findViewById(R.id.vote_results).setVisibility(VISIBLE);
        findViewById(R.id.chart).setVisibility(GONE);

        TextView awayVote = (Button) findViewById(R.id.vote_home_button);
        TextView homeVote = (Button) findViewById(R.id.vote_away_button);
        TextView drawVote = (Button) findViewById(R.id.vote_draw_button);

        awayVote.setEnabled(true);
        homeVote.setEnabled(true);
        drawVote.setEnabled(true);
    }

    /**
     * Shows the chart first and then sets the flag, so any render that finishes later keeps the
     * chart instead of showing buttons.
     */
    public void lockVoting() {
        showChart();
        votesLocked = true;
    }
}
