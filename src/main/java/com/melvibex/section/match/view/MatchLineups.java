/*
 * Draws both teams' starting lineups on a football pitch, with player photos, names and icons for
 * goals, cards and substitutions. The constructor inflates a layout holding two RelativeLayout
 * containers and reads colors and font sizes from XML attributes. setLineups builds a PitchView
 * and one LineupFormation per team in the container that is currently hidden. createFormation
 * picks a position table from the formation string, or infers one from the players' "pos" values
 * and writes a "posn" key into each player's JSON. onMeasure fixes the height from the width and
 * calls relayout, which posts a task that sizes the pitch, places every player and then swaps the
 * two containers. The event maps are filled at the end of setLineups and read later by the posted
 * task, so setLineups must have run before that task does its work.
 */
package com.melvibex.section.match.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.melvibex.football.base.application.FootballApplication;
import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.data.MatchData;
import com.melvibex.matchview.AppIds;
import com.melvibex.shared.resources.AppResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two containers act as a double buffer: new content is built in the hidden one, and the visible
 * one is replaced only after the new slots have been positioned, so a rebuild never shows
 * unplaced, zero-sized views.
 */
public class MatchLineups extends LinearLayout {

    /**
     * Given to the player image of every slot, so that the BELOW, RIGHT_OF and LEFT_OF rules of
     * the slot's other children can point at it. Because RelativeLayout resolves rules only among
     * its own children, every slot can reuse the same id.
     */
    private static int ballViewId = 12323299;


    /**
     * Read once in the constructor from the MatchLineups styleable. The two stripe colors and the
     * text color share one default value when the attribute is absent.
     */
    public int fieldColorEven;
    public int fieldColorOdd;
    public int fieldTextColor;
    public int fieldLineColor;
    /**
     * Pixel sizes from the FontStyle styleable; smallFontSize is used for slot and corner labels,
     * xxsmallFontSize for the goal count text. The defaults 12 and 10 are raw pixels, not dp.
     */
    public int smallFontSize;
    public int xxsmallFontSize;

    /**
     * Replaced on every setLineups; the home formation is mirrored into the top half of the pitch
     * and the away formation fills the bottom half.
     */
    LineupFormation homeFormation;
    LineupFormation awayFormation;
    PitchView pitch;


    /**
     * Keyed by player id; goals holds a count per player, while the card and substitution maps
     * only flag presence with the value 1. All four maps are rebuilt by each setLineups and read
     * by placePlayer when the posted layout task runs.
     */
    ArrayMap<String, Integer> goals;
    ArrayMap<String, Integer> yellowCards;
    ArrayMap<String, Integer> redCards;  // also holds yellow-red cards
    ArrayMap<String, Integer> subOffPlayers;

    private static String logTag = "MatchLineups";

    /**
     * Becomes true at the end of the first setLineups; from then on, setLineups forces its own
     * relayout because onMeasure alone would not re-place views at an unchanged size.
     */
    boolean setupDone = false;

    boolean showFirstContainer = true;  // which of the two containers gets filled next
    /**
     * Set by setLineups and onConfigurationChanged and cleared only by toggleContainers, so a
     * relayout caused by a plain re-measure with no new content leaves the visible container
     * alone.
     */
    boolean renderPending = false;

    private MatchData matchData;
    /**
     * True only while onConfigurationChanged calls setLineups, which suppresses the forced
     * relayout there so that the size change from the new configuration drives placement through
     * onMeasure.
     */
    private boolean relayouting = false;
    /**
     * The -1 values mean no size has been measured yet; relayout compares against them to skip
     * repeated measure passes at the same size.
     */
    int lastWidth = -1;
    int lastHeight = -1;

    /**
     * Inflates the two-container layout into this view, then copies styled colors and font sizes
     * into the public fields used by the pitch and the slots.
     */
    public MatchLineups(Context context, AttributeSet attrs) {
        super(context, attrs);


        // Any exception during inflation is swallowed, leaving the view with no children.
        try {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(AppIds.LayoutIds.match_lineups, this, true);
        } catch (Exception ex) {
        }

        // Both arrays come from the same attribute set; they are recycled in the finally block
        // even when a read throws, and any field not yet read keeps its Java default of 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.MatchStatsStyleable.MatchLineups, 0, 0);
        TypedArray fontTypeArray = context.obtainStyledAttributes(attrs, AppResources.MatchStatsStyleable.FontStyle, 0, 0);
        try {
                fieldColorEven = typedArray.getColor( AppResources.MatchStatsStyleable.MatchLineups_fieldColorEven, Color.parseColor("#eeeeee"));
                fieldColorOdd = typedArray.getColor(AppResources.MatchStatsStyleable.MatchLineups_fieldColorOdd, Color.parseColor("#eeeeee"));
                fieldTextColor = typedArray.getColor(AppResources.MatchStatsStyleable.MatchLineups_fieldTextColor, Color.parseColor("#eeeeee"));
                fieldLineColor = typedArray.getColor(AppResources.MatchStatsStyleable.MatchLineups_fieldLineColor, Color.parseColor("#ffffff"));
                smallFontSize = fontTypeArray.getDimensionPixelSize(AppResources.MatchStatsStyleable.FontStyle_font_small, 12);
                xxsmallFontSize = fontTypeArray.getDimensionPixelSize(AppResources.MatchStatsStyleable.FontStyle_font_xxsmall, 10);
        } catch (Exception ex) {
            Log.e(logTag, "error type array " + ex.getMessage());
        } finally {
            typedArray.recycle();
            fontTypeArray.recycle();
        }

    }

    /**
     * Empties both containers and drops the formations, so the next placement task finds no
     * formations and only logs an error. If a formation is already null (no setLineups yet, or a
     * second call), clearSlots throws after the containers were emptied; the exception is logged
     * and the formation fields are left unchanged.
     */
    public void clearLineups() {
        try {
            ((RelativeLayout) findViewById(AppIds.ViewIds.match_lineups_container_2)).removeAllViews();
            ((RelativeLayout) findViewById(AppIds.ViewIds.match_lineups_container_1)).removeAllViews();
            this.homeFormation.clearSlots();
            this.awayFormation.clearSlots();
            this.homeFormation = null;
            this.awayFormation = null;
        } catch (Exception ex) {
            Log.e(logTag, "error removing lineup views " + ex.getMessage());
        }
    }

    /**
     * Shows the container that was just filled and clears the other one.
     */
    private void toggleContainers() {
        Log.d(logTag, "render complete 2");
        // A posted relayout only swaps when new content is waiting, so repeated measure passes do
        // not hide the container the user is looking at.
        if (renderPending) {
            renderPending = false;
            if (showFirstContainer) {
                findViewById(AppIds.ViewIds.match_lineups_container_2).setVisibility(View.INVISIBLE);
                findViewById(AppIds.ViewIds.match_lineups_container_1).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(AppIds.ViewIds.match_lineups_container_2)).removeAllViews();
            } else {
                findViewById(AppIds.ViewIds.match_lineups_container_1).setVisibility(View.INVISIBLE);
                findViewById(AppIds.ViewIds.match_lineups_container_2).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(AppIds.ViewIds.match_lineups_container_1)).removeAllViews();
            }
            // Flipping makes the next setLineups fill the container that was just hidden. Example:
            // starting from true, setLineups fills container 1; this call shows 1, empties 2 and
            // sets false; the next setLineups then fills container 2.
            showFirstContainer = !showFirstContainer;
        } else {
            Log.d(logTag,"ignore set visibility. not in setup");
        }
    }



    /**
     * Rebuilds the goal and card maps from the match events; a null list leaves all three empty.
     * Goals are counted per player id, while cards only set a flag, so a second yellow card for
     * the same id changes nothing. Example: goal by id 7 twice plus a yellow card for id 3 gives
     * goals {7:2} and yellowCards {3:1}.
     */
    private void countEvents(JSONArray events) {
        this.goals = new ArrayMap<>();
        this.yellowCards = new ArrayMap<>();
        this.redCards = new ArrayMap<>();

        if (events == null) return;

        for (int e = 0; e < events.length(); e++) {
            // Each event is handled on its own; a malformed event is logged and skipped without
            // stopping the loop.
            try {
                JSONObject event = events.getJSONObject(e);
                // getString throws when the key is missing, so an event without "playerId" or
                // "type" lands in the catch below.
                String playerId = event.getString("playerId");
                String type = event.getString("type");

                if (playerId == null || type == null) {
                    continue;
                }

                if (type.equals("goal")) {
                    if (this.goals.containsKey(playerId)) {
                        this.goals.put(playerId, this.goals.get(playerId) + 1);
                    } else {
                        this.goals.put(playerId, 1);
                    }
                } else if (type.equals("yellowred")) {
                    // The log line reads "player" before the put, so a card event without a
                    // "player" key throws here and the card is not recorded.
                    Log.d(logTag, "found yellowred card for player " + event.getString("player"));
                    this.redCards.put(playerId, 1);  // a yellow-red card is flagged like a red card
                } else if (type.equals("redcard")) {
                    Log.d(logTag, "found redcard for player " + event.getString("player"));
                    this.redCards.put(playerId, 1);
                } else if (type.equals("yellowcard")) {
                    Log.d(logTag, "found yellowcard for player " + event.getString("player"));
                    this.yellowCards.put(playerId, 1);
                }

            } catch (Exception ex) {
                Log.e(logTag, "Error event " + ex.getMessage());
            }
        }
    }

    /**
     * Collects the "off_id" of every substitution of both teams.
     * @param substitutions object with a "localteam" and a "visitorteam" array
     */
    public void loadSubstitutedOff(JSONObject substitutions) throws JSONException {
        // A fresh map on every call; change entries without "off_id" are skipped. A JSONException
        // from a non-array team value or a non-object entry propagates to the caller, leaving the
        // entries gathered so far in the map.
        subOffPlayers = new ArrayMap<>();

        // The two team arrays are treated alike; only the presence of a player id matters, not the
        // team it belongs to.
        if (substitutions.has("localteam")) {
            JSONArray localChanges = substitutions.getJSONArray("localteam");

            for (int lc = 0; lc < localChanges.length(); lc++) {
                JSONObject subChange = localChanges.getJSONObject(lc);

                if (subChange.has("off_id")) {
                    this.subOffPlayers.put(subChange.getString("off_id"), 1);
                }
            }
        }

        if (substitutions.has("visitorteam")) {
            JSONArray visitorChanges = substitutions.getJSONArray("visitorteam");

            for (int lc = 0; lc < visitorChanges.length(); lc++) {
                JSONObject subChange = visitorChanges.getJSONObject(lc);

                if (subChange.has("off_id")) {
                    this.subOffPlayers.put(subChange.getString("off_id"), 1);
                }
            }
        }
    }

    /**
     * Rebuilds the lineup from the stored match data into the hidden container after a
     * configuration change. The swap then happens only when a later onMeasure reports a size
     * different from the last one, because relayouting blocks the forced relayout inside
     * setLineups.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        Log.d(logTag, "on configuratiojn changed");


        // A null matchData or malformed JSON makes setLineups throw; the exception is logged here,
        // and relayouting stays true in that case because the reset below is skipped.
        try {
            renderPending = true;
            relayouting = true;
            setLineups(this.matchData);
            relayouting = false;
        } catch (Exception ex) {
            Log.e(logTag, "error setting ip lineups " + ex.getMessage());
        }

        Log.d(logTag, "on confgiruation changed complete");
    }

    /**
     * Builds a full lineup into the hidden container: the pitch first, then both teams' slots and
     * corner labels, then the event and substitution maps. Children are drawn in the order they
     * are added, so the pitch is under the slots. Missing "teams", "localteam" or "visitorteam"
     * entries throw JSONException to the caller after the pitch has already been added.
     */
    public void setLineups(final MatchData matchData) throws JSONException {
        Log.d(logTag, "setup lineups");
        this.matchData = matchData;

        renderPending = true;

        RelativeLayout container;

        // The container not currently shown is chosen, so the old lineup stays visible until
        // toggleContainers swaps them.
        if (showFirstContainer) {
            container = (RelativeLayout) findViewById(AppIds.ViewIds.match_lineups_container_1);
        } else {
            container = (RelativeLayout) findViewById(AppIds.ViewIds.match_lineups_container_2);
        }


        // A new pitch is created per call because the old one is removed with its container in
        // toggleContainers.
        pitch = new PitchView(getContext());
        pitch.lineColor = fieldLineColor;
        pitch.textColor = fieldTextColor;
        pitch.colorEven = fieldColorEven;
        pitch.colorOdd = fieldColorOdd;

        // Zero size until the posted relayout task gives the pitch the full measured width and
        // height.
        RelativeLayout.LayoutParams pitchLayoutParams = new RelativeLayout.LayoutParams(0, 0);
        pitchLayoutParams.leftMargin = 0;
        pitchLayoutParams.topMargin = 0;

        container.addView(pitch, pitchLayoutParams);


        JSONObject teams = matchData.matchDetails.getJSONObject("teams");


        // The formation type is optional; when absent, null sends createFormation down its
        // inference path based on each player's "pos".
        homeFormation = createFormation(teams.has("localFormationType") ? teams.getString("localFormationType") : null, teams.getJSONArray("localteam"));
        homeFormation.teamName = matchData.localTeamName;
        // A ratio of 0.5 gives each team half the height to spread its rows over, as used in
        // placePlayer's vertical math.
        homeFormation.verticalMarginRatio = 0.5f;
        homeFormation.horizontalMarginRatio = 0.5f;
        // Mirrored means goalkeeper at the top, x flipped and corner labels at the top; the away
        // team is drawn bottom-up with labels at the bottom.
        homeFormation.mirrored = true;
        homeFormation.buildSlots(container);


        awayFormation = createFormation(teams.has("visitorFormationType") ? teams.getString("visitorFormationType") : null, teams.getJSONArray("visitorteam"));
        awayFormation.teamName = matchData.visitorTeamName;
        awayFormation.verticalMarginRatio = 0.5f;
        awayFormation.horizontalMarginRatio = 0.5f;
        awayFormation.mirrored = false;
        awayFormation.buildSlots(container);

        // On the first call onMeasure will place the views, but later calls at the same size would
        // be skipped by relayout's size check, so they force it here. The posted task runs after
        // this method returns, by which time the event maps below are filled.
        if (!relayouting && this.setupDone && (lastWidth!=-1 && lastHeight!=-1)) {
            relayout(lastWidth,lastHeight,true);
        }

        // Events and substitutions are guarded separately, so bad event data does not stop
        // substitution icons from being loaded.
        try {
            /**
             * Handle goals redcards and yellow cards
             */
            countEvents(matchData.events);
        } catch (Exception ex) {
            Log.e(logTag, "error handling events " + ex.getMessage());
        }


        try {
            /**
             * substitutions
             */
            loadSubstitutedOff(matchData.matchDetails.getJSONObject("substitutions"));
        } catch (Exception ex) {
            Log.e(logTag, "error handling substitutions " + ex.getMessage());
        }

        this.setupDone = true;
    }


    /**
     * The height follows the width only; the view then places its content through relayout before
     * reporting its size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthAllowed = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightAllowed = MeasureSpec.getSize(heightMeasureSpec);

        int widthApplied = widthAllowed;
        // The pitch is 1.65 times as tall as it is wide, so a width of 400 px gives a height of
        // 660 px.
        int heightApplied = (int) (widthAllowed*1.65);


        if (widthMode == MeasureSpec.AT_MOST) {
            widthApplied = Math.min(widthAllowed, widthApplied);
        }
        if (heightMode == MeasureSpec.AT_MOST) {
            heightApplied = Math.min(heightApplied, heightApplied);
        }

        // Called on every measure pass; relayout itself drops calls where width and height match
        // the last placement.
        relayout(widthApplied,heightApplied,false);
        setMeasuredDimension(widthApplied, heightApplied);
    }

    /**
     * Records the size and queues the placement task; force bypasses the unchanged-size check and
     * is used by setLineups after new content was built.
     */
    private void relayout(final int width, final int height, final boolean force) {
        if (!force && this.lastWidth==width && this.lastHeight==height) return;  // already done

        // Stored before posting, so further measure passes at the same size do not queue duplicate
        // tasks.
        this.lastWidth = width;
        this.lastHeight = height;

        // Runs later on the UI thread rather than inside onMeasure, after setLineups has built the
        // slots and event maps; width and height are captured as final values.
        post(new Runnable() {
            @Override
            public void run() {
                /**
                 * Position all the image views
                 */
                try {
                    Log.d(logTag, "auto position");


                    // The pitch fills the whole view; both formations then place their slots over
                    // it using the same width and height.
                    RelativeLayout.LayoutParams pitchLayoutParams = new RelativeLayout.LayoutParams(width,height);
                    pitchLayoutParams.leftMargin = 0;
                    pitchLayoutParams.topMargin = 0;
                    pitch.setLayoutParams(pitchLayoutParams);
                    homeFormation.placePlayers(width, height);
                    awayFormation.placePlayers(width, height);

                    // The swap comes last, so the new container is shown only after every slot has
                    // its final position. If the formations are still null, the exception is
                    // logged before this point and the swap does not happen.
                    toggleContainers();
                } catch (Exception ex) {
                    Log.e(logTag, "error setting up lineups " + ex.getMessage());
                }
            }
        });
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Maps a formation string to a subclass and its display name, then attaches the players array.
     * Known names assume the players' JSON already carries a "posn" key matching the subclass's
     * table; this method writes "posn" only on the inference path. Some names are folded: "3-5-2
     * (2)" shows as 3-5-2, "4-4-2 (2)" uses the wide table but shows "4-4-2", and "4-4-2 (4)" is
     * drawn as 1-3-4-1.
     */
    private LineupFormation createFormation(String formationName, JSONArray players) {
        LineupFormation formation;

        // Turning null into a plain string lets the equals chain run and fall through to the
        // inference branch.
        if (formationName == null) {
            formationName = "unknown";
        }


        if (formationName.equals("3-4-3")) {
            formation = new Formation343();
            formation.formationName = "3-4-3";
        } else if (formationName.equals("3-5-2")) {
            formation = new Formation352();
            formation.formationName = "3-5-2";
        }  else if (formationName.equals("3-5-2 (2)")) {
            formation = new Formation352();
            formation.formationName = "3-5-2";
        } else if (formationName.equals("3-4-1-2")) {
            formation = new Formation3412();
            formation.formationName = "3-4-1-2";
        } else if (formationName.equals("4-4-2")) {
            formation = new Formation442();
            formation.formationName = "4-4-2";
        } else if (formationName.equals("4-4-2 (2)")) {
            formation = new Formation442Wide();
            formation.formationName = "4-4-2";
        } else if (formationName.equals("1-3-4-1") || formationName.equals("4-4-2 (4)") ) {
            formation = new Formation1341();
            formation.formationName = "1-3-4-1";
        } else if (formationName.equals("4-3-3")) {
            formation = new Formation433();
            formation.formationName = "4-3-3";
        } else if (formationName.equals("4-3-2-1")) {
            formation = new Formation4321();
            formation.formationName = "4-3-2-1";
        } else if (formationName.equals("4-5-1")) {
            formation = new Formation451();
            formation.formationName = "4-5-1";
        } else if (formationName.equals("4-1-2-1-2")) {
            formation = new Formation41212();
            formation.formationName = "4-1-2-1-2";
        } else if (formationName.equals("4-1-4-1")) {
            formation = new Formation4141();
            formation.formationName = "4-1-4-1";
        } else if (formationName.equals("4-2-3-1")) {
            formation = new Formation4231();
            formation.formationName = "4-2-3-1";
        } else if (formationName.equals("4-3-1-2")) {
            formation = new Formation4312();
            formation.formationName = "4-3-1-2";
        } else if (formationName.equals("5-3-2")) {
            formation = new Formation532();
            formation.formationName = "5-3-2";
        } else if (formationName.equals("5-4-1")) {
            formation = new Formation541();
            formation.formationName = "5-4-1";
        } else {

            // Every branch below assigns a new formation and name, so this instance and the raw
            // name never reach the caller.
            formation = new Formation442();
            formation.formationName = formationName;

            /**
             *  Build formation on line ups, from the "pos" (G, D, M, F) of each player
             */

            ArrayList<String> defensePosns = null;
            ArrayList<String> midfieldPosns = null;
            ArrayList<String> forwardPosns = null;
            // Players counted by their "pos" letter; goalkeepers and unknown letters are not
            // counted, and a player whose "pos" cannot be read is logged and left out.
            int defenders = 0;
            int midfielders = 0;
            int forwarders = 0;

            /**
             * determine by the number od defensive players
             */
            for (int l = 0; l < players.length(); l++) {
                try {
                    JSONObject player = players.getJSONObject(l);
                    if (player.getString("pos").equals("D")) {
                        defenders++;
                    } else if (player.getString("pos").equals("M")) {
                        midfielders++;
                    } else if (player.getString("pos").equals("F")) {
                        forwarders++;
                    }
                } catch (Exception ex) {
                    Log.d(logTag, "cannot loop player " + ex.getMessage());
                }
            }

            boolean determineFormation = true;

            /**
             * Now we got the data. Lets guess the formation.
             */
            if (defenders == 3 && midfielders == 4 && forwarders == 3) {
                // The position lists have exactly as many entries as the counts that select the
                // branch, and are handed out front to back in array order. Example: for 4-4-2
                // counts, the first defender in the array gets CD-L, the next CD-R, then LB and
                // RB.
                defensePosns = new ArrayList<>(Arrays.asList("CD", "CD-L", "CD-R"));
                midfieldPosns = new ArrayList<>(Arrays.asList("CM-L", "CM-R", "LM", "RM"));
                forwardPosns = new ArrayList<>(Arrays.asList("F", "CF-L", "CF-R"));
                formationName = "3-4-3";
                formation = new Formation343();
                determineFormation = false;
            } else if (defenders == 3 && midfielders == 5 && forwarders == 2) {
                defensePosns = new ArrayList<>(Arrays.asList("CD", "CD-L", "CD-R"));
                midfieldPosns = new ArrayList<>(Arrays.asList("CM-L", "CM-R", "AM", "LM", "RM"));
                forwardPosns = new ArrayList<>(Arrays.asList("CF-L", "CF-R"));
                formationName = "3-5-2";
                formation = new Formation352();
                determineFormation = false;
            } else if (defenders == 4 && midfielders == 5 && forwarders == 1) {
                defensePosns = new ArrayList<>(Arrays.asList("CD-L", "CD-R", "LB", "RB"));
                midfieldPosns = new ArrayList<>(Arrays.asList("AM", "LM", "RM", "AM-L", "AM-R"));
                forwardPosns = new ArrayList<>(Arrays.asList("F"));
                formationName = "4-2-3-1";
                formation = new Formation4231();
                determineFormation = false;
            } else if (defenders == 4 && midfielders == 3 && forwarders == 3) {
                defensePosns = new ArrayList<>(Arrays.asList("CD-L", "CD-R", "LB", "RB"));
                midfieldPosns = new ArrayList<>(Arrays.asList("CM", "LM", "RM"));
                forwardPosns = new ArrayList<>(Arrays.asList("F", "LF", "RF"));
                formationName = "4-3-3";
                formation = new Formation433();
                determineFormation = false;
            } else if (defenders == 4 && midfielders == 4 && forwarders == 2) {
                defensePosns = new ArrayList<>(Arrays.asList("CD-L", "CD-R", "LB", "RB"));
                midfieldPosns = new ArrayList<>(Arrays.asList("CM-L", "CM-R", "LM", "RM"));
                forwardPosns = new ArrayList<>(Arrays.asList("CF-L", "CF-R"));
                formationName = "4-4-2";
                formation = new Formation442();
                determineFormation = false;
            } else if (defenders == 5 && midfielders == 3 && forwarders == 2) {
                defensePosns = new ArrayList<>(Arrays.asList("CD", "CD-L", "CD-R", "LB", "RB"));
                midfieldPosns = new ArrayList<>(Arrays.asList("CM", "CM-L", "CM-R"));
                forwardPosns = new ArrayList<>(Arrays.asList("CF-L", "CF-R"));
                formationName = "5-3-2";
                formation = new Formation532();
                determineFormation = false;
            }



            // No exact count matched, so the table is chosen from the defender count alone: 3
            // gives 3-4-3, 4 gives 4-4-2, and any other number, including 0 or 6, gives 5-3-2.
            // Each list holds eleven keys, all present in the chosen table.
            if (determineFormation) {
                Log.e(logTag, "error cannot determine lineup type, just guess one");
                ArrayList<String> planB = null;
                if (defenders == 3) {
                    Log.d(logTag, "going to guess 3-4-3");
                    planB = new ArrayList<>(Arrays.asList("G", "CD-L", "CD-R", "CD", "LM", "CM-L", "CM-R", "RM", "CF-L", "F", "CF-R"));
                    formationName = "3-4-3";
                    formation = new Formation343();
                } else if (defenders == 4) {
                    Log.d(logTag, "going to guess 4-4-2");
                    planB = new ArrayList<>(Arrays.asList("G", "LB", "CD-L", "CD-R", "RB", "LM", "CM-L", "CM-R", "RM", "CF-L", "CF-R"));
                    formationName = "4-4-2";
                    formation = new Formation442();
                } else {
                    Log.d(logTag, "going to guess 5-3-2");
                    planB = new ArrayList<>(Arrays.asList("G", "LB", "CD-L", "CD", "CD-R", "RB", "CM-L", "CM", "CM-R", "CF-L", "CF-R"));
                    formationName = "5-3-2";
                    formation = new Formation532();
                }

                // players get the guessed positions in list order
                for (int l = 0; l < players.length(); l++) {
                    try {
                        JSONObject player = players.getJSONObject(l);

                        try {
                            // Positions follow array index, not the player's "pos". A twelfth or
                            // later player makes planB.get throw; this is logged and the player
                            // gets no "posn", so placePlayers later logs and skips that player.
                            player.put("posn", planB.get(l));
                        } catch (Exception ex) {
                            Log.e(logTag, "error adding player pos. " + ex.getMessage());
                        }
                    } catch (Exception ex) {
                        Log.d(logTag, "cannot loop player " + ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            } else {
                // A "G" player always gets the keeper slot. Players whose "pos" is some other
                // letter get no "posn" and are skipped when placed.
                for (int l = 0; l < players.length(); l++) {
                    try {
                        JSONObject player = players.getJSONObject(l);
                        if (player.getString("pos").equals("G")) {
                            player.put("posn", "G");
                        } else if (player.getString("pos").equals("D")) {
                            player.put("posn", defensePosns.get(0));
                            defensePosns.remove(0);
                        } else if (player.getString("pos").equals("M")) {
                            player.put("posn", midfieldPosns.get(0));
                            midfieldPosns.remove(0);
                        } else if (player.getString("pos").equals("F")) {
                            player.put("posn", forwardPosns.get(0));
                            forwardPosns.remove(0);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            formation.formationName = formationName;
        }


        // The returned formation reads the same players array that the put calls above wrote
        // "posn" into.
        formation.players = players;
        return formation;
    }

    public void cleanup() {
    }


    /**
     * One team's drawing: positions maps each slot key to {x, y} fractions of the pitch, slots
     * holds one view per key, and two corner labels show the formation and team name. buildSlots
     * must run before placePlayers, which looks slots up by the players' "posn" values.
     */
    public abstract class LineupFormation {
        /**
         * Filled by subclass constructors; x runs 0 to 1 across the width and y runs from the
         * team's goal to its forward line at 1. Every subclass shown fills eleven keys.
         */
        public ArrayMap<String, double[]> positions = new ArrayMap<>();
        public JSONArray players;
        TextView formationLabel;
        TextView teamNameLabel;
        public String formationName;
        public String teamName;
        public boolean mirrored = false;
        /**
         * Fraction of the full height given to this team's rows in placePlayer; both teams use
         * 0.5.
         */
        public double verticalMarginRatio = 0.5f;
        public double horizontalMarginRatio = 0.5f;
        ArrayMap<String, RelativeLayout> slots = new ArrayMap<>();

        /**
         * Forgets only the map; the slot views themselves are removed when their container is
         * emptied.
         */
        public void clearSlots() {
            slots.clear();
        }

        /**
         * A slot is a RelativeLayout whose child 0 is the player image and child 1 the name label;
         * placePlayer relies on these indexes and treats children from index 2 on as event icons.
         * Clipping is turned off so icons translated past the slot's edge remain visible.
         */
        public RelativeLayout createSlot(String pos, RelativeLayout container) {
            //create content layout and add as layout params to the wrapper
            RelativeLayout slotContainer = new RelativeLayout(getContext());
            slotContainer.setClipChildren(false);
            slotContainer.setClipToPadding(false);
            // Zero size and zero margins until placePlayer sets width, height and x/y; slots with
            // no player assigned stay invisible.
            RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(0,0);
            containerLayoutParams.leftMargin = 0;
            containerLayoutParams.topMargin = 0;


            slots.put(pos, slotContainer);

            //ball in middle
            RelativeLayout.LayoutParams ballParams = new RelativeLayout.LayoutParams(0,0);
            // -1 is RelativeLayout.TRUE, centering the image horizontally in the slot.
            ballParams.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
            final ImageView ballImage = new ImageView(getContext());
            ballImage.setId(ballViewId);
            ballImage.setPadding(0, 0, 0, 0);
            slotContainer.addView(ballImage, ballParams);

            // label below the image
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(0,0);
            textParams.addRule(RelativeLayout.BELOW,ballViewId);

            TextView slotLabel = new TextView(getContext());
            slotLabel.setGravity(Gravity.CENTER);
            // The label is fixed at two lines of height, and its width is later set to the slot
            // width.
            slotLabel.setLines(2);

            slotLabel.setTextColor(fieldTextColor);
            slotLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallFontSize);
            slotContainer.addView(slotLabel,textParams);


            slots.put(pos, slotContainer);
            container.addView(slotContainer, containerLayoutParams);
            return slotContainer;
        }

        /**
         * Creates the formation and team name labels, each 20dp high and as wide as their text,
         * directly in the container; layoutLabels later pins them to corners and sets the
         * formation text.
         */
        public void addLabels(RelativeLayout container) {

            /**
             * formation label
             */
            RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,(int) FootballApplication.dpToPx(20));
            this.formationLabel = new TextView(getContext());
            this.formationLabel.setPadding(20,0,20,0);
            this.formationLabel.setGravity(Gravity.CENTER);

            this.formationLabel.setTextColor(fieldTextColor);
            this.formationLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallFontSize);
            container.addView(this.formationLabel, labelParams);


            /**
             * team name label
             */
            labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,(int)FootballApplication.dpToPx(20));
            this.teamNameLabel = new TextView(getContext());
            this.teamNameLabel.setPadding(20,0,20,0);
            this.teamNameLabel.setGravity(Gravity.CENTER);

            this.teamNameLabel.setTextColor(fieldTextColor);
            this.teamNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallFontSize);
            this.teamNameLabel.setText(this.teamName);
            container.addView(this.teamNameLabel, labelParams);
        }


        /**
         * Pins the formation label to the right corner and the team name to the left corner, at
         * the top for the mirrored team and at the bottom otherwise, so the two teams' labels
         * never share a corner. Rules are added to the existing params, so repeated calls set the
         * same rules again.
         */
        public void layoutLabels(int width, int height) {

            if (this.mirrored) {
                RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) this.formationLabel.getLayoutParams();
                labelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
                labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,-1);
                labelParams.leftMargin = -5;
                labelParams.topMargin = 0;


                labelParams = (RelativeLayout.LayoutParams) this.teamNameLabel.getLayoutParams();
                labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);
                labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,-1);
                labelParams.leftMargin = 10;
                labelParams.topMargin = 0;
            } else {
                RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) this.formationLabel.getLayoutParams();
                labelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
                labelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1);
                labelParams.leftMargin = -5;
                labelParams.topMargin = 0;


                labelParams = (RelativeLayout.LayoutParams) this.teamNameLabel.getLayoutParams();
                labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);
                labelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1);
                labelParams.leftMargin = 10;
                labelParams.topMargin = 0;
            }

            this.formationLabel.setText(this.formationName);
        }

        // position holds the relative horizontal and vertical place of the slot on the pitch
        public void placePlayer(String formationPos, double[] position, int width, int height, String name, String playerId) {

            // position is null when the player's "posn" is not a key of this formation; the
            // NullPointerException here reaches placePlayers' per-player catch and that player is
            // not drawn.
            double horizontalCenter = position[0];
            double verticalCenter = position[1];
            // Every size derives from a fifth of the width. Example, width 400 and height 660:
            // slot 80x80, image 40, personMargin 10, half-slot offset 40.
            int width256ths = iconSize(width);
            int imageSize = width256ths;
            int halve_iconCons = width256ths / 2;
            int halve_height = 1 * width256ths;

            int playerIconSize = (int)(width256ths * 0.5);
            int personMargin = playerIconSize/4;


            // The vertical range available to this team's rows. Example: 660 * 0.5 - 80 = 250, so
            // rows spread over 250 px.
            int intVerticalMarginModifier = (int) (height * this.verticalMarginRatio) - width256ths * 1;

            int posnRight = (int) (width * horizontalCenter - halve_iconCons);
            // Unmirrored y counts up from the bottom edge. Example: forward at y=1 gives 660 - 250
            // - 80 = 330, plus margin 340; keeper at 0.05 gives (int)647.5 - 80 = 567, plus margin
            // 577.
            int posnUp = (int) (height - intVerticalMarginModifier * verticalCenter) - halve_height;

            // Mirrored x is flipped and y counts down from the top. Example: LB at x 0.1 gives 400
            // * 0.9 - 40 = 320; a forward at y=1 gives 250 + 10 = 260, just above the away
            // forwards at 340.
            int posnMirroredLeft = (int) (width * (1.0 - horizontalCenter) - halve_iconCons);
            int posnMirroredDown = (int) (intVerticalMarginModifier * verticalCenter);



            // Null for a "posn" not in positions; such a player is logged and skipped by
            // placePlayers.
            RelativeLayout slot = getSlot(formationPos);
            slot.getLayoutParams().width = imageSize;
            slot.getLayoutParams().height = halve_height;

            // Slots sit at the container's top-left with zero margins, so setX and setY act as
            // absolute pixel positions within the container.
            if (this.mirrored) {
                slot.setX(posnMirroredLeft);
                slot.setY(posnMirroredDown + personMargin);
            } else {
                slot.setX(posnRight);
                slot.setY(posnUp + personMargin);

            }
            ImageView icon = ((ImageView) slot.getChildAt(0));

            icon.getLayoutParams().width = playerIconSize;
            icon.getLayoutParams().height = playerIconSize;

            // The resolved id doubles as the key into the goal, card and substitution maps below;
            // players without an id use a fixed fallback image name, which matches none of those
            // keys.
            String iconSrc = "no_player_rnd.png";

            boolean isValidPlayer = playerId != null && !TextUtils.isEmpty(playerId);
            if (isValidPlayer) {
                iconSrc = playerId;
            }

            // Glide loads the photo asynchronously into the image, downsampled to 64x64 at high
            // priority, showing the placeholder until it arrives and cross-fading in.
            RequestOptions options = new RequestOptions().e().placeholder(AppResources.DrawableIds.placeholder_player_small).override(64,64).priority(Priority.HIGH);
            Glide.with(getContext())
                    .load(FootballActivity.imageHost + "/footapi/images/playerimages/" + FootballActivity.imagePreFolder + iconSrc + "_small_rnd.png")
                    .apply(options).transition(new DrawableTransitionOptions().crossFade()).into(icon);

            TextView text = ((TextView) slot.getChildAt(1));
            text.setText(name);
            text.getLayoutParams().width = imageSize;
            text.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;

            // Only players with an id are clickable; the click casts the view's context to
            // FootballActivity to open the player info for that id and label.
            if (isValidPlayer) {
                final String iconSrcFinal = iconSrc;
                slot.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((FootballActivity)getContext()).showPlayerInfo(iconSrcFinal, name);
                    }
                });
            }

            try {
                // remove the event icons of an earlier placement, keeping image and label
                while (slot.getChildCount() > 2) {
                    slot.removeViewAt(2);
                }
                // Event icons are 40% of the player image. Example: image 40 px gives 16 px icons.
                int eventSize = (int) (playerIconSize / 2.5);
                int eventMargin = (int) FootballApplication.dpToPx(3);
                // View.setBackground exists only from API 16 (Jelly Bean), hence the version
                // checks around each icon.
                if (goals != null && (goals.containsKey(iconSrc) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)) {
                    int goalCount = goals.get(iconSrc);
                    int startLeftGoals = -5;
                    // A single ball is drawn right of the image and shifted left by 5 px; more
                    // goals are shown as a count instead of more balls.
                    for (int a = 0; a < 1; a++) {

                        RelativeLayout.LayoutParams ballIconParams = new RelativeLayout.LayoutParams(eventSize, eventSize);
                        ballIconParams.addRule(RelativeLayout.RIGHT_OF, ballViewId);
                        ImageView ballView = new ImageView(getContext());
                        slot.addView(ballView, ballIconParams);
                        ballView.setBackground(ResourcesCompat.getDrawable(getResources(), AppIds.IconIds.smallball, null));
                        ballView.setTranslationX(startLeftGoals);
                        startLeftGoals += (eventSize);
                    }

                    // Example: two goals with 16 px icons shows "x2"; the text has no layout rule,
                    // so it starts at the slot's top-left, is moved to x = -5 + 16 = 11 and lifted
                    // by 16/4 = 4 px.
                    if (goalCount>1) {
                        RelativeLayout.LayoutParams plusGoalParams = new RelativeLayout.LayoutParams(eventSize, eventSize);
                        TextView plusGoalText = new TextView(getContext());
                        plusGoalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, xxsmallFontSize);
                        plusGoalText.setTextColor(Color.parseColor("#ffffff"));
                        plusGoalText.setText("x"+goalCount);
                        slot.addView(plusGoalText, plusGoalParams);
                        plusGoalText.setTranslationX(startLeftGoals);
                        plusGoalText.setTranslationY(-eventSize/4);
                    }
                }
                // A red flag wins over a yellow one, so a player with both only shows the red
                // card. Card icons sit left of the image, nudged right by 3dp.
                if (redCards != null && redCards.containsKey(iconSrc)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        RelativeLayout.LayoutParams redCardParams = new RelativeLayout.LayoutParams(eventSize, eventSize);
                        redCardParams.addRule(RelativeLayout.LEFT_OF,ballViewId);
                        ImageView redCardView = new ImageView(getContext());
                        slot.addView(redCardView,redCardParams);
                        redCardView.setBackground(ResourcesCompat.getDrawable(getResources(), AppIds.IconIds.redcard, null));
                        redCardView.setTranslationX(eventMargin);
                    }
                } else if (yellowCards != null && yellowCards.containsKey(iconSrc)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        RelativeLayout.LayoutParams yellowCardParams = new RelativeLayout.LayoutParams(eventSize, eventSize);
                        yellowCardParams.addRule(RelativeLayout.LEFT_OF,ballViewId);
                        ImageView yellowCardView = new ImageView(getContext());
                        slot.addView(yellowCardView,yellowCardParams);
                        yellowCardView.setBackground(ResourcesCompat.getDrawable(getResources(), AppIds.IconIds.yellowcard, null));
                        yellowCardView.setTranslationX(eventMargin);
                    }
                }
                // Placed left of the image but aligned to its bottom, so a substitution icon can
                // appear alongside a card icon at the top left.
                if (subOffPlayers != null && subOffPlayers.containsKey(iconSrc)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        RelativeLayout.LayoutParams outSubParams = new RelativeLayout.LayoutParams(eventSize, eventSize);
                        outSubParams.addRule(RelativeLayout.LEFT_OF,ballViewId);
                        outSubParams.addRule(RelativeLayout.ALIGN_BOTTOM,ballViewId);
                        ImageView outSubView = new ImageView(getContext());
                        slot.addView(outSubView,outSubParams);
                        outSubView.setBackground(ResourcesCompat.getDrawable(getResources(), AppIds.IconIds.lineup_out, null));
                        outSubView.setTranslationX(eventMargin);
                    }
                }
            } catch (Exception ex) {
                Log.e(logTag,"error adding events "+ex.getMessage());
                ex.printStackTrace();
            }
        }

        public RelativeLayout getSlot(String formationPos) {
            return slots.get(formationPos);
        }

        /**
         * Example: width 400 gives 80 px; placePlayer uses this as slot width and height, and half
         * of it as the player image size.
         */
        public int iconSize(int width) {
            return width / 5;
        }

        /**
         * Build all slots that need to be displayed
         */
        public void buildSlots(RelativeLayout container) {
            // One slot per key in positions, regardless of how many players are listed; slots left
            // without a player keep zero size.
            Iterator<String> keys = positions.keySet().iterator();

            while (keys.hasNext()) {
                String pos = keys.next();
                createSlot(pos, container);
            }
            // The labels are added after the slots.
            addLabels(container);
        }

        /**
         * Place all players dynamically.
         */
        public void placePlayers(int width, int height) {
            // A null players array means nothing is placed and the corner labels keep their
            // unpinned layout.
            if (this.players == null) {
                Log.e(logTag, "no players found");
                return;
            }
            try {

                // Each player is placed on its own, so one bad entry is logged and the rest of the
                // team is still drawn.
                for (int l = 0; l < players.length(); l++) {
                    try {
                        JSONObject player = players.getJSONObject(l);
                        String n = player.getString("name");
                        // A blank name or the literal text "null" becomes empty, so the label then
                        // shows only " #" and the number, for example " #9".
                        if (n == null || TextUtils.isEmpty(n) || n.equals("null")) {
                            n = "";
                        }
                        String name = n + " #" + player.getString("number");

                        // Requires "posn", "number" and "id"; any of them missing throws and skips
                        // that player.
                        placePlayer(player.getString("posn"), this.positions.get(player.getString("posn")), width, height, name, player.getString("id"));
                    } catch (Exception ex) {
                        Log.e(MatchLineups.logTag, "error populating position " + ex.getMessage());
                    }
                }


                // Corner labels are positioned and given the formation name after all players.
                layoutLabels(width, height);
            } catch (Exception ex) {
                Log.e(logTag, "error auto position " + ex.getMessage());
            }
        }
    }




    /**
     * Its keys match the 4-3-3 lists in createFormation's inference branch: four defenders on
     * 0.25, CM/LM/RM on 0.63, and three forwards on the top row.
     */
    public class Formation433 extends LineupFormation {
        public Formation433() {
            super();

            positions.put("G", new double[]{0.5, 0.05});
            positions.put("LB", new double[]{0.1, 0.25});
            positions.put("RB", new double[]{0.9, 0.25});
            positions.put("CD-L", new double[]{0.3, 0.25});
            positions.put("CD-R", new double[]{0.7, 0.25});
            positions.put("LM", new double[]{0.2, 0.63});
            positions.put("RM", new double[]{0.8, 0.63});
            positions.put("CM", new double[]{0.5, 0.63});
            positions.put("LF", new double[]{0.2, 1});
            positions.put("RF", new double[]{0.8, 1});
            positions.put("F", new double[]{0.5, 1});
        }
    }

    /**
     * Matches the 4-5-1 inference lists; LM and RM sit as a central pair at 0.51 below the
     * AM-L/AM/AM-R row at 0.73.
     */
    public class Formation4231 extends LineupFormation {
        public Formation4231() {
            super();
            positions.put("G", new double[]{0.5, 0.05});
            positions.put("LB", new double[]{0.1, 0.2});
            positions.put("RB", new double[]{0.9, 0.2});
            positions.put("CD-L", new double[]{0.33, 0.2});
            positions.put("CD-R", new double[]{0.67, 0.2});
            positions.put("LM", new double[]{0.33, 0.51});
            positions.put("RM", new double[]{0.67, 0.51});
            positions.put("AM-L", new double[]{0.15, 0.73});
            positions.put("AM", new double[]{0.5, 0.73});
            positions.put("AM-R", new double[]{0.85, 0.73});
            positions.put("F", new double[]{0.5, 1});
        }
    }

    /**
     * Same back five as Formation442, but the wide midfield keys are AM-L and AM-R instead of LM
     * and RM; data for this table must carry those keys as "posn".
     */
    public class Formation442Wide extends LineupFormation {
        public Formation442Wide() {
            super();
            positions.put("G", new double[]{0.5, 0.05});
            positions.put("LB", new double[]{0.1, 0.2});
            positions.put("RB", new double[]{0.9, 0.2});
            positions.put("CD-L", new double[]{0.3, 0.2});
            positions.put("CD-R", new double[]{0.7, 0.2});

            positions.put("CM-L", new double[]{0.39, 0.6});
            positions.put("CM-R", new double[]{0.61, 0.6});
            positions.put("AM-L", new double[]{0.15, 0.6});
            positions.put("AM-R", new double[]{0.85, 0.6});
            positions.put("CF-L", new double[]{0.7, 1});
            positions.put("CF-R", new double[]{0.3, 1});
        }
    }

    /**
     * Also the target of the 4-4-2 inference lists and the four-defender fallback list, which use
     * exactly these eleven keys. CF-L is at x 0.7 and CF-R at 0.3.
     */
    public class Formation442 extends LineupFormation {
        public Formation442() {
            super();
            positions.put("G", new double[]{0.5, 0.05});
            positions.put("LB", new double[]{0.1, 0.2});
            positions.put("RB", new double[]{0.9, 0.2});
            positions.put("CD-L", new double[]{0.3, 0.2});
            positions.put("CD-R", new double[]{0.7, 0.2});

            positions.put("LM", new double[]{0.15, 0.6});
            positions.put("RM", new double[]{0.85, 0.6});
            positions.put("CM-L", new double[]{0.39, 0.6});
            positions.put("CM-R", new double[]{0.61, 0.6});
            positions.put("CF-L", new double[]{0.7, 1});
            positions.put("CF-R", new double[]{0.3, 1});
        }
    }



    /**
     * A single DM at 0.43 sits between the back four at 0.2 and the midfield four at 0.7.
     */
    public class Formation4141 extends LineupFormation {
        public Formation4141() {
            super();
            positions.put("G", new double[]{0.5, 0.05});
            positions.put("LB", new double[]{0.1, 0.2});
            positions.put("RB", new double[]{0.9, 0.2});
            positions.put("CD-L", new double[]{0.3, 0.2});
            positions.put("CD-R", new double[]{0.7, 0.2});
            positions.put("DM", new double[]{0.5, 0.43});
            positions.put("CM-L", new double[]{0.39, 0.7});
            positions.put("CM-R", new double[]{0.61, 0.7});
            positions.put("LM", new double[]{0.15, 0.7});
            positions.put("RM", new double[]{0.85, 0.7});
            positions.put("F", new double[]{0.5, 1});
        }
    }

    /**
     * CM, LM and RM share the 0.6 row, with AM at 0.88 behind two forwards at 0.2 and 0.8.
     */
    public class Formation4312 extends LineupFormation {
        public Formation4312() {
            super();
            positions.put("G", new double[]{0.5, 0.05});
            positions.put("LB", new double[]{0.1, 0.25});
            positions.put("RB", new double[]{0.9, 0.25});
            positions.put("CD-L", new double[]{0.3, 0.25});
            positions.put("CD-R", new double[]{0.7, 0.25});
            positions.put("LM", new double[]{0.2, 0.6});
            positions.put("RM", new double[]{0.8, 0.6});
            positions.put("CM", new double[]{0.5, 0.6});
            positions.put("AM", new double[]{0.5, 0.88});
            positions.put("CF-L", new double[]{0.2, 1});
            positions.put("CF-R", new double[]{0.8, 1});
        }
    }

    /**
     * Uses a single "CF" key for the striker rather than "F", so data must use "CF" as the posn
     * here.
     */
    public class Formation4321 extends LineupFormation {
        public Formation4321() {
            super();

            positions.put("G", new double[]{0.5, 0.05});
            positions.put("LB", new double[]{0.1, 0.25});
            positions.put("RB", new double[]{0.9, 0.25});
            positions.put("CD-L", new double[]{0.3, 0.25});
            positions.put("CD-R", new double[]{0.7, 0.25});
            positions.put("LM", new double[]{0.2, 0.6});
            positions.put("RM", new double[]{0.8, 0.6});
            positions.put("CM", new double[]{0.5, 0.6});
            positions.put("AM-L", new double[]{0.3, 0.88});
            positions.put("AM-R", new double[]{0.7, 0.88});
            positions.put("CF", new double[]{0.5, 1});
        }
    }

    /**
     * LM is at x 0.9 and RM at x 0.1, with AM at 0.7 just ahead of the CM pair at 0.6.
     */
    public class Formation451 extends LineupFormation {
        public Formation451() {
            super();

            positions.put("G", new double[]{0.5, 0.05});
            positions.put("LB", new double[]{0.1, 0.2});
            positions.put("RB", new double[]{0.9, 0.2});
            positions.put("CD-L", new double[]{0.3, 0.2});
            positions.put("CD-R", new double[]{0.7, 0.2});
            positions.put("LM", new double[]{0.9, 0.6});
            positions.put("RM", new double[]{0.1, 0.6});
            positions.put("AM", new double[]{0.5, 0.7});
            positions.put("CM-L", new double[]{0.3, 0.6});
            positions.put("CM-R", new double[]{0.7, 0.6});
            positions.put("F", new double[]{0.5, 1});
        }
    }

    /**
     * The only table with a keeper at y 0 and an "SW" key; SW at 0.25 sits behind CD at 0.5, and
     * the outer CDs at 0.45.
     */
    public class Formation1341 extends LineupFormation {
        public Formation1341() {
            super();

            positions.put("G", new double[]{0.5, 0});
            positions.put("CD", new double[]{0.5, 0.5});
            positions.put("SW", new double[]{0.5, 0.25});
            positions.put("CD-L", new double[]{0.25, 0.45});
            positions.put("CD-R", new double[]{0.75, 0.45});
            positions.put("LM", new double[]{0.15, 0.75});
            positions.put("RM", new double[]{0.85, 0.75});
            positions.put("CM-L", new double[]{0.39, 0.75});
            positions.put("CM-R", new double[]{0.61, 0.75});
            positions.put("CF-L", new double[]{0.75, 1});
            positions.put("CF-R", new double[]{0.25, 1});
        }
    }


    /**
     * CD-L and CD-R at 0.15 sit below the full-backs at 0.2; DM at 0.43 and AM at 0.8 form the
     * central diamond with LM and RM at 0.6.
     */
    public class Formation41212 extends LineupFormation {
        public Formation41212() {
            super();

            positions.put("G", new double[]{0.5, 0.05});
            positions.put("LB", new double[]{0.1, 0.2});
            positions.put("RB", new double[]{0.9, 0.2});
            positions.put("CD-L", new double[]{0.3, 0.15});
            positions.put("CD-R", new double[]{0.7, 0.15});
            positions.put("DM", new double[]{0.5, 0.43});

            positions.put("AM", new double[]{0.5, 0.8});
            positions.put("LM", new double[]{0.2, 0.6});
            positions.put("RM", new double[]{0.8, 0.6});
            positions.put("CF-L", new double[]{0.7, 1});
            positions.put("CF-R", new double[]{0.3, 1});
        }
    }


    /**
     * Target of the 3-5-2 inference lists; the three CD keys form a shallow arc, 0.25 on the sides
     * and 0.35 in the middle.
     */
    public class Formation352 extends LineupFormation {
        public Formation352() {
            super();
            positions.put("G", new double[]{0.5, 0.05});
            positions.put("CD-L", new double[]{0.2, 0.25});
            positions.put("CD-R", new double[]{0.8, 0.25});
            positions.put("CD", new double[]{0.5, 0.35});
            positions.put("LM", new double[]{0.9, 0.58});
            positions.put("RM", new double[]{0.1, 0.58});
            positions.put("AM", new double[]{0.5, 0.7});
            positions.put("CM-L", new double[]{0.3, 0.6});
            positions.put("CM-R", new double[]{0.7, 0.6});
            positions.put("CF-L", new double[]{0.3, 1});
            positions.put("CF-R", new double[]{0.7, 1});
        }
    }

    /**
     * Like Formation352 but with the CM pair narrower at 0.39 and 0.61 and AM pushed up to 0.86.
     */
    public class Formation3412 extends LineupFormation {
        public Formation3412() {
            super();
            positions.put("G", new double[]{0.5, 0.05});
            positions.put("CD-L", new double[]{0.2, 0.25});
            positions.put("CD-R", new double[]{0.8, 0.25});
            positions.put("CD", new double[]{0.5, 0.35});
            positions.put("LM", new double[]{0.85, 0.58});
            positions.put("RM", new double[]{0.15, 0.58});
            positions.put("CM-L", new double[]{0.39, 0.6});
            positions.put("CM-R", new double[]{0.61, 0.6});
            positions.put("AM", new double[]{0.5, 0.86});
            positions.put("CF-L", new double[]{0.3, 1});
            positions.put("CF-R", new double[]{0.7, 1});
        }
    }

    /**
     * Five defensive keys with CD at 0.35 ahead of the line at 0.3, a midfield four at 0.7 and one
     * forward on "F".
     */
    public class Formation541 extends LineupFormation {
        public Formation541() {
            super();
            positions.put("G", new double[]{0.5, 0.05});
            positions.put("LB", new double[]{0.1, 0.30});
            positions.put("RB", new double[]{0.9, 0.30});
            positions.put("CD-L", new double[]{0.3, 0.3});
            positions.put("CD-R", new double[]{0.7, 0.3});
            positions.put("CD", new double[]{0.5, 0.35});
            positions.put("CM-L", new double[]{0.39, 0.7});
            positions.put("CM-R", new double[]{0.61, 0.7});
            positions.put("LM", new double[]{0.15, 0.7});
            positions.put("RM", new double[]{0.85, 0.7});
            positions.put("F", new double[]{0.5, 1});
        }
    }

    /**
     * Target of the 5-3-2 inference lists and the fallback list used for defender counts other
     * than 3 or 4.
     */
    public class Formation532 extends LineupFormation {
        public Formation532() {
            super();

            positions.put("G", new double[]{0.5, 0.05});
            positions.put("LB", new double[]{0.1, 0.2});
            positions.put("RB", new double[]{0.9, 0.2});
            positions.put("CD-L", new double[]{0.3, 0.2});
            positions.put("CD-R", new double[]{0.7, 0.2});
            positions.put("CD", new double[]{0.5, 0.36});
            positions.put("CM-L", new double[]{0.25, 0.65});
            positions.put("CM-R", new double[]{0.75, 0.65});
            positions.put("CM", new double[]{0.5, 0.65});
            positions.put("CF-L", new double[]{0.3, 1});
            positions.put("CF-R", new double[]{0.7, 1});
        }
    }

    /**
     * Target of the 3-4-3 inference lists and the three-defender fallback list; the three CD keys
     * share the 0.33 row, with LM at x 0.85 and RM at 0.15.
     */
    public class Formation343 extends LineupFormation {
        public Formation343() {
            super();
            positions.put("G", new double[]{0.5, 0.05});
            positions.put("CD-L", new double[]{0.2, 0.33});
            positions.put("CD-R", new double[]{0.8, 0.33});
            positions.put("CD", new double[]{0.5, 0.33});
            positions.put("LM", new double[]{0.85, 0.65});
            positions.put("RM", new double[]{0.15, 0.65});
            positions.put("CM-L", new double[]{0.39, 0.65});
            positions.put("CM-R", new double[]{0.61, 0.65});
            positions.put("CF-L", new double[]{0.2, 1});
            positions.put("CF-R", new double[]{0.8, 1});
            positions.put("F", new double[]{0.5, 1});
        }
    }


}
