/*
 * Draws both teams' starting line-ups on a pitch: a custom LinearLayout reads a MatchInfo, builds
 * one LineupSide per team, and shows each player as a circle-cropped Glide image with a name,
 * placed at formation-relative coordinates, with markers for goals, cards and substitutions.
 * setLineups picks the side's coordinates from one of three sources: server-supplied values, a
 * fixed formation table, or a formation inferred from player role counts. It then creates an empty
 * slot view per position and fills the event maps. Positioning happens later in populate, which
 * layoutPitch posts once onMeasure has produced a width and height. Views are built into one of
 * two containers and swapped in by toggleContainers after positioning, so a rebuild replaces the
 * previous pitch in one step. The event maps, the last measured size and the container flags are
 * shared across these calls.
 */
package com.melvibex.match.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

import androidx.collection.ArrayMap;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import app.fixtures.MatchInfo;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import app.res.ResourceIds;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.feature_match.R;

import java.util.ArrayList;
import java.util.Arrays;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The inflated layout must supply two RelativeLayouts, match_lineups_container_1 and
 * match_lineups_container_2; the drawing and clearing methods look them up by id and cast them.
 */
public class MatchLineups extends LinearLayout {

    private static String logTag = "MatchLineups";
    /**
     * Id given to the photo ImageView in every slot so the name text and markers can be placed
     * BELOW, RIGHT_OF or LEFT_OF it; RelativeLayout rules resolve against siblings inside the same
     * slot, so sharing one id across slots does not mix them up.
     */
    private static  int ballViewId = 12323299;

    /**
     * The home side is drawn mirrored in the upper half and the away side in the lower half; both
     * are rebuilt on each setLineups and set to null by clearLineupViews.
     */
    LineupSide     homeLineup;
    LineupSide     awayLineup;

    /**
     * Goal count per player id, filled by collectEvents and looked up in placePlayer; a player
     * with two goal events maps to 2.
     */
    ArrayMap<String, Integer> goalCounts;
    /**
     * Both card maps store 1 per carded player id; a second yellow ("yellowred") is stored in
     * redCards.
     */
    ArrayMap<String, Integer> yellowCards;
    ArrayMap<String, Integer> redCards;
    /**
     * Ids found as off_id in either team's substitutions, filled by collectSubstitutions.
     */
    ArrayMap<String, Integer> subbedOffPlayers;

    /**
     * Kept so onConfigurationChanged can rebuild from the last data passed to setLineups.
     */
    private MatchInfo lineupData;
    /**
     * Recreated on each setLineups with size 0x0; layoutPitch later gives it the measured width
     * and height.
     */
    PitchView pitchView;
    boolean  loaded = false;
    /**
     * Chooses which container setLineups builds into; toggleContainers shows that one and flips
     * the flag, so the next build goes into the other container while this one stays visible.
     */
    boolean  firstContainerShown = true;
    /**
     * Set by setLineups and onConfigurationChanged and cleared by toggleContainers, so the
     * container swap happens once per build even if layoutPitch runs again.
     */
    boolean  needsRelayout = false;

    /**
     * True only while onConfigurationChanged is inside setLineups, which then skips the forced
     * layoutPitch.
     */
    private boolean configChanging = false;
    /**
     * Last size passed to layoutPitch; -1 means no measure pass has happened yet, and later
     * measures of the same size are ignored.
     */
    int lastWidth = -1;
    int lastHeight = -1;

    // style configurations
    public int    lineColor;
    /**
     * Read in the constructor from styled attributes, with light grey defaults for the colors, and
     * handed to the pitch view and the text views.
     */
    public int    fillColor;
    public int    textColor;
    public int    backgroundColor;
    /**
     * Pixel values from getDimensionPixelSize, applied with COMPLEX_UNIT_PX so they are not scaled
     * a second time.
     */
    public int    nameTextSize;
    public int    smallTextSize;

    static String getLogTag(){
        return logTag;
    }

    /**
     * One team's half of the pitch. Subclasses fill slotCoords in their constructors, or in
     * loadPositions for ServerLineup; addSlotsAndLabels must run next to create the views, and
     * populate positions them once a size is known.
     */
    public abstract class LineupSide {
        TextView topLabel;
        TextView bottomLabel;
        public String teamName;
        /**
         * Team players as JSON objects; populate reads name, number, posn and id from each, and
         * createFormation may write posn into them.
         */
        public JSONArray players;
        public String formationName;
        /**
         * When true the side is drawn in the upper half with x flipped, so it faces the other
         * side.
         */
        public boolean mirrored = false;
        /**
         * Share of the total height used by this side; setLineups sets 0.5 for both sides.
         */
        public double heightFactor=0.5;

        public double widthFactor=0.5;
        /**
         * Position key to {x, y} fractions: x across the width, y from the side's own goal end (0)
         * to the front of its half (1).
         */
        public ArrayMap<String, double[]> slotCoords = new ArrayMap<String, double[]>();
        /**
         * Slot view per position key, created by addSlot; placePlayer finds a player's slot
         * through its posn.
         */
        ArrayMap<String, RelativeLayout> slotLayouts = new ArrayMap<String, RelativeLayout>();

        /**
         * Places every player, then the labels. Each player is handled in its own try, so one bad
         * entry is logged and skipped without stopping the others; a bad entry is a missing field,
         * a posn with no coordinates or a posn with no slot. A null players array returns before
         * the labels are laid out.
         */
        public void populate(final int width, final int height){

            if (players==null) {
                Log.e(logTag, "no players found");
                return;
            }
            try{
                for (int i=0;i<players.length();i++){
                    try {
                        JSONObject player = players.getJSONObject(i);

                        String name = player.getString("name");
                        // A missing name or the literal text "null" becomes empty, so such a
                        // player is shown by number alone, e.g. " #7".
                        if (name==null || TextUtils.isEmpty(name) || name.equals("null")) name="";
                        if (name != null) name += " #"+player.getString("number");
                        // posn is the key into both slotCoords and slotLayouts; an unknown key
                        // yields a null coordinate array, and the NullPointerException in
                        // placePlayer is caught just below.
                        placePlayer(player.getString("posn"), slotCoords.get(player.getString("posn")), width, height, name, player.getString("id"));

                    } catch (Exception e){
                        Log.e(logTag, "error populating position "+e.getMessage());
                        e.printStackTrace();
                    }
                }
                layoutLabels(width, height);

            } catch (Exception e){
                Log.e(logTag, "error auto position "+e.getMessage());
            }

        }

        /**
         * Creates the formation label and the team label with a fixed height from dpToPx(20);
         * their alignment rules are added later in layoutLabels, which needs these views to exist.
         */
        public void addLabels(RelativeLayout container){

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,(int)FootballApplication.dpToPx(20));


            topLabel = new TextView(getContext());
            topLabel.setPadding(20,0,20,0);
            topLabel.setGravity(Gravity.CENTER);
            topLabel.setTextColor(textColor);
            topLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize );
            container.addView(topLabel, params);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,(int)FootballApplication.dpToPx(20));


            bottomLabel  = new TextView(getContext());
            bottomLabel.setPadding(20,0,20,0);
            bottomLabel.setGravity(Gravity.CENTER);
            bottomLabel.setTextColor(textColor);
            bottomLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
            // The team name is read here, so teamName must be set before addSlotsAndLabels;
            // setLineups does so.
            bottomLabel.setText(teamName);
            container.addView(bottomLabel, params2);

        }

        /**
         * Builds an empty slot in which child 0 is the photo ImageView and child 1 the two-line
         * name TextView. placePlayer depends on this order through getChildAt and treats every
         * child from index 2 on as an event marker.
         */
        public RelativeLayout addSlot(String pos, RelativeLayout container){
            RelativeLayout slotLayout = new RelativeLayout(getContext());
            // Clipping is off so markers translated past the slot's edge are not cut off by the
            // slot itself.
            slotLayout.setClipChildren(false);
            slotLayout.setClipToPadding(false);



            // Zero size until placePlayer sets width and height; the position comes from setX and
            // setY rather than from these margins.
            RelativeLayout.LayoutParams playerSlotParams = new RelativeLayout.LayoutParams(0, 0);
            playerSlotParams.leftMargin = 0;
            playerSlotParams.topMargin = 0;
            slotLayouts.put(pos, slotLayout);

            RelativeLayout.LayoutParams playerImgParams = new RelativeLayout.LayoutParams(0, 0);
            // Keeps the photo centered horizontally once placePlayer gives it its size.
            playerImgParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            final ImageView img = new ImageView(getContext());
            img.setId(ballViewId);
            img.setPadding(0, 0, 0, 0);
            slotLayout.addView(img, playerImgParams);

            RelativeLayout.LayoutParams playerTextParams = new RelativeLayout.LayoutParams(0, 0);
            playerTextParams.addRule(RelativeLayout.BELOW, ballViewId);

            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setLines(2);
            text.setTextColor(textColor);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
            slotLayout.addView(text, playerTextParams);

            slotLayouts.put(pos, slotLayout);

            container.addView(slotLayout, playerSlotParams);
            return slotLayout;
        }


        /**
         * Creates one slot per key in slotCoords, so slotCoords must be filled first; a position
         * that no player uses still gets an empty slot view.
         */
        public void addSlotsAndLabels(RelativeLayout container){

            for (String pos : slotCoords.keySet()) {
                addSlot(pos, container);
            }

            addLabels(container);

        }

        /**
         * Drops the slot references only; the views are removed from the containers separately in
         * clearLineupViews.
         */
        public void clearSlots(){
            slotLayouts.clear();
        }

        /**
         * Players take a fifth of the width, e.g. 1080 px gives 216 px slots.
         */
        public int getPlayerSize(int width){
            return width/5;
        }

        public RelativeLayout getSlot(String pos){
            return slotLayouts.get(pos);
        }

        /**
         * Both labels sit on the outer edge of the side: the top edge for the mirrored home side
         * and the bottom edge for the away side, with the formation name on the right and the team
         * name on the left. Rules are added to the existing params, so earlier rules stay in
         * place.
         */
        public void layoutLabels(int width, int height){
            if (mirrored){
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)topLabel.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.leftMargin = -5;
                params.topMargin = 0;

                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)bottomLabel.getLayoutParams();
                params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params2.leftMargin = 10;
                params2.topMargin = 0;

            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)topLabel.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.leftMargin = -5;
                params.topMargin = 0;

                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)bottomLabel.getLayoutParams();
                params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params2.leftMargin = 10;
                params2.topMargin = 0;
            }

            topLabel.setText(formationName);
        }

        /**
         * Sizes, positions and fills one slot. With width 1000 and height 1650: playerSize is 200,
         * rad 100, ballSize 100 and ballRadius 25. The usable y range is 825 minus playerSize,
         * which is 625. Mirrored, a keeper at (0.5, 0.05) lands at x 400, y (int)31.25+25 = 56;
         * unmirrored, it lands at x 400, y 1618-200+25 = 1443.
         */
        public void placePlayer(String pos, final double[] coord, final int width, final int height, String name, final String imageId ){
            final double x   = coord[0];
            final double   y   = coord[1];

            int playerSize = getPlayerSize(width);
            int rad = playerSize/2;
            int ballSize = (int)(playerSize*0.5);
            int ballRadius = ballSize/4;

            double actualHeight = height*heightFactor;
            // The side's height share less one slot, so y = 1 still keeps the slot inside its
            // half; with height 1650 the home front row starts at 650 and ends at 850, where the
            // away front row starts.
            int actualBottomMargin = (int)(actualHeight) - playerSize;

            RelativeLayout slotLayout = getSlot(pos);

            slotLayout.getLayoutParams().width = playerSize;
            slotLayout.getLayoutParams().height = playerSize;

            if (mirrored) {
                // x is flipped for the mirrored side, so a slot at 0.1 goes to 1000*0.9-100 = 800.
                slotLayout.setX((int)(width*(1-x)- rad));
                slotLayout.setY((int)(actualBottomMargin*y)+ballRadius);
            } else {
                slotLayout.setX((int)(width*x - rad));
                // Unmirrored y counts up from the bottom edge, so a larger y moves the slot toward
                // the centre line.
                slotLayout.setY((int)(height-actualBottomMargin*y) - playerSize+ballRadius);
            }

            ImageView imgView = (ImageView) slotLayout.getChildAt(0);
            imgView.getLayoutParams().width = ballSize;
            imgView.getLayoutParams().height = ballSize;

            boolean isRealImage = true;
            String loadImageId = imageId;
            // Without an id a stock image name is used and no click listener is attached.
            if (imageId==null || TextUtils.isEmpty(imageId)) {
                loadImageId = "no_player_rnd.png";
                isRealImage = false;
            }


            // Glide circle-crops the image, shows a placeholder while loading, decodes at 64x64
            // and loads with high priority.
            RequestOptions requestOptions = new RequestOptions()
                    .optionalCircleCrop()
                    .placeholder(melvibex.soccer_gen.R.drawable.placeholder_player_small)
                    .override(64, 64)
                    .priority(Priority.HIGH);

            // Built from the activity's static host and folder plus the id and a fixed suffix, so
            // a missing id loads no_player_rnd.png_small_rnd.png.
            String imageUrl = FootballActivity.imageHost + "/footapi/images/playerimages/" + FootballActivity.imagePreFolder + loadImageId + "_small_rnd.png";
            Glide.with(getContext())
                    .load(imageUrl).
                    apply(requestOptions)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(imgView);


            TextView text = (TextView)slotLayout.getChildAt(1);
            text.setText(name);
            text.getLayoutParams().width = playerSize;
            // The text is as wide as the slot and may reach below it; addSlot limits it to two
            // lines.
            text.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

            // A click opens player info through the hosting FootballActivity, so the view's
            // context must be that activity or the cast throws when the slot is tapped.
            if (isRealImage){
                final String imageKey = loadImageId;
                final String displayName = name;
                slotLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((FootballActivity) getContext()).showPlayerInfo(imageKey, displayName);
                    }
                });
            }

            try {
                // Removes markers from an earlier populate so a relayout does not stack them;
                // indices 0 and 1 are the photo and the name.
                for (int i=slotLayout.getChildCount()-1;i>=2;i--){
                    slotLayout.removeViewAt(i);
                }

                // Markers are ballSize/2.5, e.g. 40 px for a 100 px photo; eventSizeRad is the
                // horizontal nudge used for cards and substitutions.
                int eventSize    = (int)(ballSize/2.5);
                int eventSizeRad = (int)FootballApplication.dpToPx(3);

                // add goals. small balls
                if (goalCounts != null && goalCounts.containsKey(loadImageId)){
                    // Lookups use loadImageId, the player's id, which matches the playerId keys
                    // from collectEvents and the off_id keys from collectSubstitutions.
                    int goalCount = goalCounts.get(loadImageId);
                    int xOffset = -5;

                    // a single ball is shown, further goals are shown as a counter
                    for (int i=0;i<1;i++) {
                        // One ball image is placed right of the photo and moved 5 px left; xOffset
                        // then grows by eventSize so a counter can follow it, e.g. -5+40 = 35.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(eventSize, eventSize);
                        params.addRule(RelativeLayout.RIGHT_OF, ballViewId);

                        View v = new ImageView(getContext());
                        slotLayout.addView(v, params);
                        Resources res = getResources();
                        Drawable ruppe = ResourcesCompat.getDrawable(res, R.drawable.smallball, null);
                        v.setBackground(ruppe);
                        v.setTranslationX((float) xOffset);

                        xOffset += eventSize;
                    }

                    // For two or more goals a text such as "x2" is added; it has no alignment
                    // rule, so it starts at the slot's top-left and relies on its translations,
                    // e.g. 35 px right and 10 px up for 40 px markers.
                    if (goalCount>1){

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(eventSize,eventSize);

                        TextView vt = new TextView(getContext());
                        vt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
                        vt.setTextColor(Color.parseColor("#ffffff"));
                        vt.setText("x"+goalCount);
                        slotLayout.addView(vt, params);
                        vt.setTranslationX((float)xOffset);
                        vt.setTranslationY(-eventSize/4);
                    }

                }

                // add red card
                if (redCards != null && redCards.containsKey(loadImageId)){
                    // The red card takes the spot left of the photo; through the else-if, a player
                    // with both a red and a yellow entry shows only the red one.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(eventSize,eventSize);
                    params.addRule(RelativeLayout.LEFT_OF, ballViewId);

                    View v = new ImageView(getContext());
                    slotLayout.addView(v, params);
                    Resources res = getResources();
                    Drawable ruppe = ResourcesCompat.getDrawable(res, R.drawable.redcard, null);
                    v.setBackground(ruppe);
                    v.setTranslationX((float) eventSizeRad);

                } else
                // add yellow card
                if (yellowCards != null && yellowCards.containsKey(loadImageId)){
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(eventSize,eventSize);
                    params.addRule(RelativeLayout.LEFT_OF, ballViewId);

                    View v = new ImageView(getContext());
                    slotLayout.addView(v, params);
                    Resources res = getResources();
                    Drawable ruppe = ResourcesCompat.getDrawable(res, R.drawable.yellowcard, null);
                    v.setBackground(ruppe);
                    v.setTranslationX((float) eventSizeRad);
                }

                // add subbed off
                if (subbedOffPlayers != null && subbedOffPlayers.containsKey(loadImageId)){
                    // Also left of the photo but aligned to its bottom, while a card stays at the
                    // top, so both can show at once.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(eventSize,eventSize);
                    params.addRule(RelativeLayout.LEFT_OF, ballViewId);
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, ballViewId);

                    View v = new ImageView(getContext());
                    slotLayout.addView(v, params);
                    Resources res = getResources();
                    Drawable ruppe = ResourcesCompat.getDrawable(res, R.drawable.lineup_out, null);
                    v.setBackground(ruppe);
                    v.setTranslationX((float) eventSizeRad);
                }

            } catch (Exception e){
                Log.e(logTag, "error adding events "+e.getMessage());
                e.printStackTrace();
            }

        }

    }

    /**
     * Side whose coordinates come from the server: each player object carries x, y and posV3.
     */
    public class ServerLineup extends LineupSide {
        /**
         * Copies posV3 into posn so populate finds it, and stores {x, y} under that key; it must
         * run before addSlotsAndLabels. Two players with the same posV3 share one slot, and the
         * later coordinates win. One try covers the whole loop, so a player missing x, y or posV3
         * stops the players after it.
         */
        public void loadPositions(){

            if (players==null) {
                Log.e(logTag, "no players found");
                return;
            }
            try{
                for (int i=0;i<players.length();i++){
                    double  px = ((JSONObject) players.get(i)).getDouble("x");
                    double  py = ((JSONObject) players.get(i)).getDouble("y");
                    ((JSONObject) players.get(i)).put("posn", ((JSONObject) players.get(i)).getString("posV3"));

                    String pos = ((JSONObject) players.get(i)).getString("posn");
                    Log.i(logTag, "add player "+px+","+py+" - "+pos);
                    slotCoords.put(pos, new double[]{px, py});
                }

            } catch (Exception e){
                Log.e(logTag, "error player auto positon "+e.getMessage());
            }

        }


    }

    /**
     * Fixed formation tables: each constructor fills slotCoords with position keys and fractions,
     * from about y 0.05 for the keeper to 1 for the front line. The keys must match the posn
     * values the players carry or createFormation assigns, or populate skips the player.
     */
    public class Formation433 extends LineupSide {

        public Formation433(){

            slotCoords.put("G", new double[]{0.5, 0.05});
            slotCoords.put("LB", new double[]{0.1, 0.25});

            slotCoords.put("RB", new double[]{0.9, 0.25});
            slotCoords.put("CD-L", new double[]{0.3, 0.25});
            slotCoords.put("CD-R", new double[]{0.7, 0.25});

            slotCoords.put("LM", new double[]{0.2, 0.63});
            slotCoords.put("RM", new double[]{0.8, 0.63});
            slotCoords.put("CM", new double[]{0.5, 0.63});

            slotCoords.put("LF", new double[]{0.2, 1});
            slotCoords.put("RF", new double[]{0.8, 1});
            slotCoords.put("F", new double[]{0.5, 1});

        }

    }

    public class Formation4321 extends LineupSide {

        public Formation4321(){

            slotCoords.put("G", new double[]{0.5, 0.05});
            slotCoords.put("LB", new double[]{0.1, 0.25});

            slotCoords.put("RB", new double[]{0.9, 0.25});
            slotCoords.put("CD-L", new double[]{0.3, 0.25});
            slotCoords.put("CD-R", new double[]{0.7, 0.25});

            slotCoords.put("LM", new double[]{0.2, 0.6});
            slotCoords.put("RM", new double[]{0.8, 0.6});
            slotCoords.put("CM", new double[]{0.5, 0.6});

            slotCoords.put("AM-L", new double[]{0.3, 0.88});
            slotCoords.put("AM-R", new double[]{0.7, 0.88});

            slotCoords.put("CF", new double[]{0.5, 1});
        }

    }

    public class Formation352 extends LineupSide {

        public Formation352(){

            slotCoords.put("G", new double[]{0.5, 0.05});

            slotCoords.put("CD-L", new double[]{0.2, 0.25});
            slotCoords.put("CD-R", new double[]{0.8, 0.25});
            slotCoords.put("CD", new double[]{0.5, 0.35});

            slotCoords.put("LM", new double[]{0.9, 0.58});
            slotCoords.put("RM", new double[]{0.1, 0.58});
            slotCoords.put("AM", new double[]{0.5, 0.7});
            slotCoords.put("CM-L", new double[]{0.3, 0.6});
            slotCoords.put("CM-R", new double[]{0.7, 0.6});

            slotCoords.put("CF-L", new double[]{0.3, 1});
            slotCoords.put("CF-R", new double[]{0.7, 1});

        }

    }

    public class Formation3412 extends LineupSide {

        public Formation3412(){

            slotCoords.put("G", new double[]{0.5, 0.05});

            slotCoords.put("CD-L", new double[]{0.2, 0.25});
            slotCoords.put("CD-R", new double[]{0.8, 0.25});
            slotCoords.put("CD", new double[]{0.5, 0.35});

            slotCoords.put("LM", new double[]{0.85, 0.58});
            slotCoords.put("RM", new double[]{0.15, 0.58});
            slotCoords.put("CM-L", new double[]{0.39, 0.60});
            slotCoords.put("CM-R", new double[]{0.61, 0.6});
            slotCoords.put("AM", new double[]{0.5, 0.86});

            slotCoords.put("CF-L", new double[]{0.3, 1});
            slotCoords.put("CF-R", new double[]{0.7, 1});

        }

    }

    public class Formation4312 extends LineupSide {

        public Formation4312(){

            slotCoords.put("G", new double[]{0.5, 0.05});
            slotCoords.put("LB", new double[]{0.1, 0.25});

            slotCoords.put("RB", new double[]{0.9, 0.25});
            slotCoords.put("CD-L", new double[]{0.3, 0.25});
            slotCoords.put("CD-R", new double[]{0.7, 0.25});

            slotCoords.put("LM", new double[]{0.2, 0.6});
            slotCoords.put("RM", new double[]{0.8, 0.6});
            slotCoords.put("CM", new double[]{0.5, 0.6});

            slotCoords.put("AM", new double[]{0.5, 0.88});

            slotCoords.put("CF-L", new double[]{0.2, 1});
            slotCoords.put("CF-R", new double[]{0.8, 1});
        }

    }

    public class Formation532 extends LineupSide {

        public Formation532(){

            slotCoords.put("G", new double[]{0.5, 0.05});

            slotCoords.put("LB", new double[]{0.1, 0.2});
            slotCoords.put("RB", new double[]{0.9, 0.2});
            slotCoords.put("CD-L", new double[]{0.3, 0.2});
            slotCoords.put("CD-R", new double[]{0.7, 0.2});
            slotCoords.put("CD", new double[]{0.5, 0.36});

            slotCoords.put("CM-L", new double[]{0.25, 0.65});
            slotCoords.put("CM-R", new double[]{0.75, 0.65});
            slotCoords.put("CM", new double[]{0.5, 0.65});

            slotCoords.put("CF-L", new double[]{0.3, 1});
            slotCoords.put("CF-R", new double[]{0.7, 1});

        }

    }

    public class Formation442 extends LineupSide {

        public Formation442(){

            slotCoords.put("G", new double[]{0.5, 0.05});

            slotCoords.put("LB", new double[]{0.1, 0.2});
            slotCoords.put("RB", new double[]{0.9, 0.2});
            slotCoords.put("CD-L", new double[]{0.3, 0.2});
            slotCoords.put("CD-R", new double[]{0.7, 0.2});

            slotCoords.put("LM", new double[]{0.15, 0.6});
            slotCoords.put("RM", new double[]{0.85, 0.6});
            slotCoords.put("CM-L", new double[]{0.39, 0.6});
            slotCoords.put("CM-R", new double[]{0.61, 0.6});

            slotCoords.put("CF-L", new double[]{0.7, 1});
            slotCoords.put("CF-R", new double[]{0.3, 1});
        }

    }

    /**
     * Same back four as Formation442 with AM-L and AM-R on the flanks; createFormation uses it for
     * "4-4-2 (2)".
     */
    public class Formation442Alt extends LineupSide {

        public Formation442Alt(){

            slotCoords.put("G", new double[]{0.5, 0.05});

            slotCoords.put("LB", new double[]{0.1, 0.2});
            slotCoords.put("RB", new double[]{0.9, 0.2});
            slotCoords.put("CD-L", new double[]{0.3, 0.2});
            slotCoords.put("CD-R", new double[]{0.7, 0.2});

            slotCoords.put("CM-L", new double[]{0.39, 0.6});
            slotCoords.put("CM-R", new double[]{0.61, 0.6});

            slotCoords.put("AM-L", new double[]{0.15, 0.6});
            slotCoords.put("AM-R", new double[]{0.85, 0.6});

            slotCoords.put("CF-L", new double[]{0.7, 1});
            slotCoords.put("CF-R", new double[]{0.3, 1});
        }

    }

    /**
     * Keeper at y 0 and a sweeper at 0.25; createFormation uses it for both "1-3-4-1" and "4-4-2
     * (4)".
     */
    public class Formation1341 extends LineupSide {

        public Formation1341(){

            slotCoords.put("G", new double[]{0.5, 0.0});

            slotCoords.put("CD", new double[]{0.5, 0.5});
            slotCoords.put("SW", new double[]{0.5, 0.25});
            slotCoords.put("CD-L", new double[]{0.25, 0.45});
            slotCoords.put("CD-R", new double[]{0.75, 0.45});

            slotCoords.put("LM", new double[]{0.15, 0.75});
            slotCoords.put("RM", new double[]{0.85, 0.75});
            slotCoords.put("CM-L", new double[]{0.39, 0.75});
            slotCoords.put("CM-R", new double[]{0.61, 0.75});

            slotCoords.put("CF-L", new double[]{0.75, 1});
            slotCoords.put("CF-R", new double[]{0.25, 1});
        }

    }

    public class Formation4231 extends LineupSide {

        public Formation4231(){

            slotCoords.put("G", new double[]{0.5, 0.05});

            slotCoords.put("LB", new double[]{0.1, 0.2});
            slotCoords.put("RB", new double[]{0.9, 0.2});
            slotCoords.put("CD-L", new double[]{0.33, 0.2});
            slotCoords.put("CD-R", new double[]{0.67, 0.2});

            slotCoords.put("LM", new double[]{0.33, 0.51});
            slotCoords.put("RM", new double[]{0.67, 0.51});

            slotCoords.put("AM-L", new double[]{0.15, 0.73});
            slotCoords.put("AM", new double[]{0.5, 0.73});
            slotCoords.put("AM-R", new double[]{0.85, 0.73});

            slotCoords.put("F", new double[]{0.5, 1});
        }

    }

    public class Formation541 extends LineupSide {

        public Formation541(){

            slotCoords.put("G", new double[]{0.5, 0.05});

            slotCoords.put("LB", new double[]{0.1, 0.3});
            slotCoords.put("RB", new double[]{0.9, 0.3});
            slotCoords.put("CD-L", new double[]{0.3, 0.3});
            slotCoords.put("CD-R", new double[]{0.7, 0.3});
            slotCoords.put("CD", new double[]{0.5, 0.35});

            slotCoords.put("CM-L", new double[]{0.39, 0.70});
            slotCoords.put("CM-R", new double[]{0.61, 0.70});

            slotCoords.put("LM", new double[]{0.15, 0.70});
            slotCoords.put("RM", new double[]{0.85, 0.70});

            slotCoords.put("F", new double[]{0.5, 1});
        }

    }

    public class Formation343 extends LineupSide {

        public Formation343(){

            slotCoords.put("G", new double[]{0.5, 0.05});

            slotCoords.put("CD-L", new double[]{0.2, 0.33});
            slotCoords.put("CD-R", new double[]{0.8, 0.33});
            slotCoords.put("CD", new double[]{0.5, 0.33});

            slotCoords.put("LM", new double[]{0.85, 0.65});
            slotCoords.put("RM", new double[]{0.15, 0.65});
            slotCoords.put("CM-L", new double[]{0.39, 0.65});
            slotCoords.put("CM-R", new double[]{0.61, 0.65});

            slotCoords.put("CF-L", new double[]{0.2, 1});
            slotCoords.put("CF-R", new double[]{0.8, 1});
            slotCoords.put("F", new double[]{0.5, 1});
        }

    }

    public class Formation451 extends LineupSide {

        public Formation451(){

            slotCoords.put("G", new double[]{0.5, 0.05});
            slotCoords.put("LB", new double[]{0.1, 0.2});

            slotCoords.put("RB", new double[]{0.9, 0.2});
            slotCoords.put("CD-L", new double[]{0.3, 0.2});
            slotCoords.put("CD-R", new double[]{0.7, 0.2});

            slotCoords.put("LM", new double[]{0.9, 0.6});
            slotCoords.put("RM", new double[]{0.1, 0.6});
            slotCoords.put("AM", new double[]{0.5, 0.7});
            slotCoords.put("CM-L", new double[]{0.3, 0.6});
            slotCoords.put("CM-R", new double[]{0.7, 0.6});

            slotCoords.put("F", new double[]{0.5, 1});
        }

    }

    public class Formation4141 extends LineupSide {

        public Formation4141(){

            slotCoords.put("G", new double[]{0.5, 0.05});

            slotCoords.put("LB", new double[]{0.1, 0.2});
            slotCoords.put("RB", new double[]{0.9, 0.2});

            slotCoords.put("CD-L", new double[]{0.3, 0.2});
            slotCoords.put("CD-R", new double[]{0.7, 0.2});

            slotCoords.put("DM", new double[]{0.5, 0.43});

            slotCoords.put("CM-L", new double[]{0.39, 0.7});
            slotCoords.put("CM-R", new double[]{0.61, 0.7});

            slotCoords.put("LM", new double[]{0.15, 0.7});
            slotCoords.put("RM", new double[]{0.85, 0.7});

            slotCoords.put("F", new double[]{0.5, 1});
        }

    }

    public class Formation41212 extends LineupSide {

        public Formation41212(){

            slotCoords.put("G", new double[]{0.5, 0.05});
            slotCoords.put("LB", new double[]{0.1, 0.2});
            slotCoords.put("RB", new double[]{0.9, 0.2});

            slotCoords.put("CD-L", new double[]{0.3, 0.15});
            slotCoords.put("CD-R", new double[]{0.7, 0.15});

            slotCoords.put("DM", new double[]{0.5, 0.43});
            slotCoords.put("AM", new double[]{0.5, 0.8});
            slotCoords.put("LM", new double[]{0.2, 0.6});
            slotCoords.put("RM", new double[]{0.8, 0.6});

            slotCoords.put("CF-L", new double[]{0.7, 1});
            slotCoords.put("CF-R", new double[]{0.3, 1});
        }

    }

    /**
     * Inflates the layout into this view and reads colors and sizes; an inflation error is
     * swallowed, and the container lookups in later methods then find nothing.
     */
    public MatchLineups(final Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.match_lineups, this, true);
        } catch (Exception e) {
            ;
        }

        // Indices are positions inside the ResourceIds arrays: colors 0 line, 1 fill, 2
        // background, 3 text; sizes 3 for names and 6 for small text, with pixel defaults 12 and
        // 10.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.lineupColors, 0, 0);
        TypedArray b = context.obtainStyledAttributes(attrs, ResourceIds.lineupTextSizes, 0, 0);
        try {
            this.lineColor = a.getColor(0, Color.parseColor("#eeeeee"));
            this.fillColor = a.getColor(1, Color.parseColor("#eeeeee"));
            this.textColor = a.getColor(3, Color.parseColor("#eeeeee"));
            this.backgroundColor = a.getColor(2, Color.parseColor("#ffffff"));

            this.nameTextSize = b.getDimensionPixelSize(3,12);
            this.smallTextSize = b.getDimensionPixelSize(6,10);

        } catch (Exception e){
            Log.e(logTag, "error type array "+e.getMessage());
        } finally {
            // Recycled in finally so both arrays are released even when reading fails.
            a.recycle();
            b.recycle();
        }

    }

    /**
     * Rebuilds the goal and card maps on each call; null events leaves them empty, so no goal or
     * card markers appear. Each event is parsed in its own try, and getString throws on a missing
     * playerId or type, so such an event is logged and skipped.
     */
    private void collectEvents(JSONArray events){

        goalCounts =new ArrayMap<String, Integer>();
        yellowCards =new ArrayMap<String, Integer>();
        redCards =new ArrayMap<String, Integer>();

        if (events==null) {
            return;
        }

        for (int i=0;i<events.length();i++){
            try{
                JSONObject evt = events.getJSONObject(i);

                String playerId = evt.getString("playerId");
                String type = evt.getString("type");

                if (playerId!=null && type!=null) {

                    // Repeated goals add up, e.g. three goal events for one id give 3.
                    if (type.equals("goal")) {
                        if (goalCounts.containsKey(playerId)){
                            int count = goalCounts.get(playerId);
                            goalCounts.put(playerId, count+1);
                        } else
                            goalCounts.put(playerId, 1);
                    } else
                    if (type.equals("yellowred")){
                        Log.d(logTag, "found yellowred card for player " + evt.getString("player") );
                        redCards.put(playerId, 1);
                    } else
                    if (type.equals("redcard")){
                        Log.d(logTag, "found redcard for player " + evt.getString("player") );
                        redCards.put(playerId, 1);
                    } else
                    if (type.equals("yellowcard")){
                        Log.d(logTag, "found yellowcard for player " + evt.getString("player") );
                        yellowCards.put(playerId, 1);
                    }

                }
            } catch (Exception e){
                Log.e(logTag, "Error event "+e.getMessage());
            }
        }
    }


    /**
     * Returns a LineupSide for a formation name. Known names pick a table and leave the players
     * untouched, so they must already carry posn. Any other name, or null read as "unknown",
     * infers the shape from the counts of D, M and F players and writes posn into each player.
     */
    private LineupSide createFormation(String _formation, JSONArray players){

        LineupSide lineup = null;
        String formation = _formation;
        if (formation==null) formation = "unknown";

        if (formation.equals("3-4-3")) {lineup = new Formation343(); lineup.formationName ="3-4-3";} else
        if (formation.equals("3-5-2")) {lineup = new Formation352(); lineup.formationName ="3-5-2";} else
        if (formation.equals("3-5-2 (2)")) {lineup = new Formation352(); lineup.formationName ="3-5-2";} else
        if (formation.equals("3-4-1-2")) {lineup = new Formation3412(); lineup.formationName ="3-4-1-2";} else
        if (formation.equals("4-4-2")) {lineup = new Formation442();lineup.formationName ="4-4-2";} else
        if (formation.equals("4-4-2 (2)")) {lineup = new Formation442Alt();lineup.formationName ="4-4-2";} else
        if (formation.equals("1-3-4-1") || formation.equals("4-4-2 (4)")) {lineup = new Formation1341();lineup.formationName ="1-3-4-1";} else
        if (formation.equals("4-3-3")) {lineup = new Formation433();lineup.formationName ="4-3-3";} else
        if (formation.equals("4-3-2-1")) {lineup = new Formation4321();lineup.formationName ="4-3-2-1";} else
        if (formation.equals("4-5-1")) {lineup = new Formation451();lineup.formationName ="4-5-1";} else
        if (formation.equals("4-1-2-1-2")) {lineup = new Formation41212();lineup.formationName ="4-1-2-1-2";} else
        if (formation.equals("4-1-4-1")) {lineup = new Formation4141();lineup.formationName ="4-1-4-1";} else
        if (formation.equals("4-2-3-1")) {lineup = new Formation4231();lineup.formationName ="4-2-3-1";} else
        if (formation.equals("4-3-1-2")) {lineup = new Formation4312();lineup.formationName ="4-3-1-2";} else
        if (formation.equals("5-3-2")) {lineup = new Formation532();lineup.formationName ="5-3-2";} else
        if (formation.equals("5-4-1")) {lineup = new Formation541();lineup.formationName ="5-4-1";} else
        {

            lineup = new Formation442();
            lineup.formationName = formation;

            // Counted by pos value; G and any other code are not counted.
            int ncd = 0;
            int nm = 0;
            int nf = 0;

            for (int i=0;i<players.length();i++){
                try {
                    JSONObject player = players.getJSONObject(i);
                    if (player.getString("pos").equals("D")) ncd++; else
                    if (player.getString("pos").equals("M")) nm++; else
                    if (player.getString("pos").equals("F")) nf++;
                } catch (Exception e){
                    Log.d(logTag, "cannot loop player " + e.getMessage());
                }
            }

            // onlyGuess marks the fallback in which positions go by array order rather than by
            // role.
            boolean onlyGuess = false;
            String realFormation = "3-4-3";
            ArrayList<String> availableDefenders = null;
            ArrayList<String> availableMidfielders = null;
            ArrayList<String> availableFowards = null;
            // Exact count patterns choose a table and a queue of position keys per role.
            if (ncd==3 && nm==4 && nf==3){
                availableDefenders = new ArrayList<String>(Arrays.asList("CD","CD-L","CD-R"));
                availableMidfielders = new ArrayList<String>(Arrays.asList("CM-L","CM-R","LM","RM"));
                availableFowards = new ArrayList<String>(Arrays.asList("F","CF-L","CF-R"));
                lineup = new Formation343();
                onlyGuess = false;
                realFormation = "3-4-3";
            } else
            if (ncd==3 && nm==5 && nf==2){
                availableDefenders = new ArrayList<String>(Arrays.asList("CD","CD-L","CD-R"));
                availableMidfielders = new ArrayList<String>(Arrays.asList("CM-L","CM-R","AM","LM","RM"));
                availableFowards = new ArrayList<String>(Arrays.asList("CF-L","CF-R"));
                lineup = new Formation352();
                realFormation = "3-5-2";
                onlyGuess = false;
            } else
            if (ncd==4 && nm==5 && nf==1){
                availableDefenders = new ArrayList<String>(Arrays.asList("CD-L","CD-R","LB","RB"));
                availableMidfielders = new ArrayList<String>(Arrays.asList("AM","LM","RM","AM-L","AM-R"));
                availableFowards = new ArrayList<String>(Arrays.asList("F"));
                lineup = new Formation4231();
                onlyGuess = false;
                realFormation = "4-2-3-1";
            } else
            if (ncd==4 && nm==3 && nf==3){
                availableDefenders = new ArrayList<String>(Arrays.asList("CD-L","CD-R","LB","RB"));
                availableMidfielders = new ArrayList<String>(Arrays.asList("CM","LM","RM"));
                availableFowards = new ArrayList<String>(Arrays.asList("F","LF","RF"));
                lineup = new Formation433();
                onlyGuess = false;
                realFormation = "4-3-3";
            } else
            if (ncd==4 && nm==4 && nf==2){
                availableDefenders = new ArrayList<String>(Arrays.asList("CD-L","CD-R","LB","RB"));
                availableMidfielders = new ArrayList<String>(Arrays.asList("CM-L","CM-R","LM","RM"));
                availableFowards = new ArrayList<String>(Arrays.asList("CF-L","CF-R"));
                lineup = new Formation442();
                onlyGuess = false;
                realFormation = "4-4-2";
            } else
            if (ncd==5 && nm==3 && nf==2){
                availableDefenders = new ArrayList<String>(Arrays.asList("CD","CD-L","CD-R","LB","RB"));
                availableMidfielders = new ArrayList<String>(Arrays.asList("CM","CM-L","CM-R"));
                availableFowards = new ArrayList<String>(Arrays.asList("CF-L","CF-R"));
                lineup = new Formation532();
                onlyGuess = false;
                realFormation = "5-3-2";
            } else {

                // No pattern matched: the table is chosen from the defender count alone, and
                // players get positions by array index, so the first player takes G whatever its
                // role. Each list holds 11 keys found in the chosen table; a twelfth player makes
                // get throw, the error is logged and that player has no posn.
                Log.e(logTag, "error cannot determine lineup type, just guess one");
                onlyGuess = true;
                ArrayList<String> availablePositions;
                if (ncd == 3){
                    availablePositions = new ArrayList<String>(Arrays.asList("G", "CD-L", "CD-R", "CD", "LM", "CM-L", "CM-R", "RM", "CF-L", "F", "CF-R"));
                    // realFormation keeps its initial value "3-4-3" on this path.
                    lineup = new Formation343();
                }
                else if (ncd == 4){
                    availablePositions = new ArrayList<String>(Arrays.asList("G", "LB", "CD-L", "CD-R", "RB", "LM", "CM-L", "CM-R", "RM", "CF-L", "CF-R"));
                    lineup = new Formation442();
                    realFormation = "4-4-2";
                }
                else {
                    availablePositions = new ArrayList<String>(Arrays.asList("G", "LB", "CD-L", "CD", "CD-R", "RB", "CM-L", "CM", "CM-R", "CF-L", "CF-R"));
                    lineup = new Formation532();
                    realFormation = "5-3-2";
                }

                for (int i = 0; i < players.length(); i++) {
                    try {
                        JSONObject player = players.getJSONObject(i);
                        try {
                            player.put("posn", availablePositions.get(i));
                        } catch (Exception e) {
                            Log.e(logTag, "error adding player pos. " + e.getMessage());
                        }

                    } catch (Exception e) {
                        Log.d(logTag, "cannot loop player " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

            // Role queues are consumed from the front in player order, e.g. four D players in a
            // 4-4-2 get CD-L, CD-R, LB and RB. More players of a role than queue entries makes
            // get(0) throw for the extras, which are left without posn.
            if (!onlyGuess){
                for (int i = 0; i < players.length(); i++) {
                    try {
                        JSONObject player = players.getJSONObject(i);
                        if (player.getString("pos").equals("G")) player.put("posn", "G"); else
                        if (player.getString("pos").equals("D")) {
                            player.put("posn", availableDefenders.get(0));  availableDefenders.remove(0);
                        } else
                        if (player.getString("pos").equals("M")){
                            player.put("posn", availableMidfielders.get(0)); availableMidfielders.remove(0);
                        } else
                        if (player.getString("pos").equals("F")){
                            player.put("posn", availableFowards.get(0)); availableFowards.remove(0);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The label shows the inferred formation, replacing the raw name set above.
            lineup.formationName = realFormation;

        }

        // The same JSON array is kept, so posn values written here are the ones populate reads.
        lineup.players = players;
        return lineup;
    }

    /**
     * Shows the container just built, hides and empties the other and flips the flag, so the next
     * setLineups builds out of view. It does nothing unless a build asked for it through
     * needsRelayout.
     */
    private void toggleContainers(){
        if (!needsRelayout) return;
        needsRelayout = false;

        if (firstContainerShown) {
            findViewById(R.id.match_lineups_container_2).setVisibility(INVISIBLE);
            findViewById(R.id.match_lineups_container_1).setVisibility(VISIBLE);
            ((RelativeLayout) findViewById(R.id.match_lineups_container_2)).removeAllViews();

        } else {
            findViewById(R.id.match_lineups_container_1).setVisibility(INVISIBLE);
            findViewById(R.id.match_lineups_container_2).setVisibility(VISIBLE);
            ((RelativeLayout) findViewById(R.id.match_lineups_container_1)).removeAllViews();

        }

        firstContainerShown = !firstContainerShown;

    }

    /**
     * Skips repeat calls with an unchanged size unless forced. The work is posted to run later on
     * the UI thread, which keeps layout changes out of the measure pass and lets setLineups finish
     * filling the event maps before populate reads them. Exceptions are logged, such as null sides
     * before the first setLineups or after clearLineupViews.
     */
    private void layoutPitch(final int width, final int height, boolean forced){
        if (!forced && lastWidth==width && lastHeight==height) return;
        lastWidth = width;
        lastHeight = height;

        post(new Runnable() {
            @Override
            public void run() {

                try {
                    Log.i(logTag, "layout pitch view");

                    RelativeLayout.LayoutParams pitchParams = new RelativeLayout.LayoutParams(width, height);
                    pitchParams.leftMargin = 0;
                    pitchParams.topMargin = 0;

                    pitchView.setLayoutParams(pitchParams);

                    homeLineup.populate(width, height);
                    awayLineup.populate(width, height);

                    // Swapped only after both sides are positioned, so the previous pitch stays
                    // visible until the new one is complete.
                    toggleContainers();
                } catch (Exception e){
                    Log.e(logTag, "error setting up lineups "+e.getMessage());
                }
            }
        });

    }

    /**
     * Rebuilds everything from the stored data into the other container and leaves positioning to
     * the next measure pass; a call before any data was set throws inside setLineups and is
     * logged.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        try {
            needsRelayout = true;
            configChanging = true;
            setLineups(lineupData);
            configChanging = false;
        } catch (Exception e){
            Log.e(logTag, "error setting ip lineups "+e.getMessage());
        }

    }

    /**
     * Empties both containers and drops the sides; setLineups must run again before anything is
     * drawn, and a layoutPitch run in between only logs an error.
     */
    public void clearLineupViews(){
        try{
            ((RelativeLayout) findViewById(R.id.match_lineups_container_2)).removeAllViews();
            ((RelativeLayout) findViewById(R.id.match_lineups_container_1)).removeAllViews();

            homeLineup.clearSlots();
            awayLineup.clearSlots();

            homeLineup = null;
            awayLineup = null;

        } catch (Exception e){
            Log.e(logTag, "error removing lineup views "+e.getMessage());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The height spec is never used for the size, e.g. an exact width of 1080 gives a height of
     * (int)(1080*1.65) = 1782. Each measure also calls layoutPitch, which ignores repeats of the
     * same size.
     */
    @Override

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int desiredWidth;
        int desiredHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;

        desiredWidth = widthSize;
        desiredHeight = (int)(widthSize*1.65);

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(desiredWidth, widthSize);
        } else {
            width = desiredWidth;
        }

        //Measure Height: the pitch height always follows the width
        if (heightMode == MeasureSpec.EXACTLY) {
            height = desiredHeight;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(desiredHeight, desiredHeight);
        } else {
            height = desiredHeight;
        }

        // Only records the size and posts work, so it is harmless before any lineup is loaded.
        layoutPitch(width, height, false);
        setMeasuredDimension(width, height);
    }

    public void clearState(){

    }

    @SneakyThrows
    public void collectSubstitutions(JSONObject substitutions){

        // get the substituted off players
        subbedOffPlayers = new ArrayMap<>();
        if (substitutions.has("localteam")) {
            JSONArray home = substitutions.getJSONArray("localteam");
            for (int i=0;i<home.length();i++){
                JSONObject subBracket = home.getJSONObject(i);
                if (subBracket.has("off_id")){
                    subbedOffPlayers.put(subBracket.getString("off_id"), 1);
                }
            }
        }
        if (substitutions.has("visitorteam")) {
            JSONArray away = substitutions.getJSONArray("visitorteam");
            for (int i=0;i<away.length();i++){
                JSONObject subBracket = away.getJSONObject(i);
                if (subBracket.has("off_id")){
                    subbedOffPlayers.put(subBracket.getString("off_id"), 1);
                }
            }
        }
    }

    /**
     * Builds both sides into the container chosen by firstContainerShown. commentaries must hold a
     * teams object with localteam and visitorteam arrays, or this throws to the caller. A V3
     * formation key selects server coordinates; otherwise createFormation is used. Events and
     * substitutions are optional, and their failures are only logged.
     */
    public void setLineups(MatchInfo soccerData) throws Exception{

        lineupData = soccerData;
        needsRelayout = true;

        RelativeLayout lineupContainer;
        if (firstContainerShown) {
            lineupContainer = findViewById(R.id.match_lineups_container_1);
        } else {
            lineupContainer = findViewById(R.id.match_lineups_container_2);
        }

        // A new pitch view per build; its colors come from the style fields in this mapping:
        // lineColor from backgroundColor, borderColor from textColor, lightColor from lineColor,
        // darkColor from fillColor.
        pitchView = new PitchView(getContext());
        pitchView.lineColor = backgroundColor;
        pitchView.borderColor = textColor;
        pitchView.lightColor = lineColor;
        pitchView.darkColor = fillColor;

        // create pitch
        RelativeLayout.LayoutParams pitchParams = new RelativeLayout.LayoutParams(0, 0);
        pitchParams.leftMargin = 0;
        pitchParams.topMargin = 0;
        lineupContainer.addView(pitchView, pitchParams);

        JSONObject lineupSection = soccerData.commentaries.getJSONObject("teams");

        // set home pitch
        if (lineupSection.has("localFormationTypeV3")) {
            ServerLineup lineup = new ServerLineup();
            // Server formations are labelled with a leading dot, e.g. "4-4-2" becomes ".4-4-2".
            lineup.formationName =".";
            lineup.formationName += lineupSection.getString("localFormationTypeV3");
            lineup.players = lineupSection.getJSONArray("localteam");
            lineup.loadPositions();
            homeLineup = lineup;
        } else {
            String homeFormationType = null;
            if (lineupSection.has("localFormationType")) homeFormationType = lineupSection.getString("localFormationType");
            homeLineup = createFormation(homeFormationType, lineupSection.getJSONArray("localteam"));
        }
        homeLineup.teamName = soccerData.homeTeam;
        homeLineup.heightFactor = 0.5;
        homeLineup.widthFactor = 0.5;
        // Home goes into the mirrored upper half, away into the unmirrored lower half; slots and
        // labels must exist before populate looks them up.
        homeLineup.mirrored = true;
        homeLineup.addSlotsAndLabels(lineupContainer);

        // set away pitch
        if (lineupSection.has("visitorFormationTypeV3")) {
            ServerLineup lineup = new ServerLineup();
            lineup.formationName =".";
            lineup.formationName += lineupSection.getString("visitorFormationTypeV3");
            lineup.players = lineupSection.getJSONArray("visitorteam");
            lineup.loadPositions();
            awayLineup = lineup;
        } else {
            String awayFormationType = null;
            if (lineupSection.has("visitorFormationType")) awayFormationType = lineupSection.getString("visitorFormationType");
            awayLineup = createFormation(awayFormationType, lineupSection.getJSONArray("visitorteam"));
        }

        awayLineup.teamName = soccerData.awayTeam;
        awayLineup.heightFactor = 0.5;
        awayLineup.widthFactor = 0.5;
        awayLineup.mirrored = false;
        awayLineup.addSlotsAndLabels(lineupContainer);

        // Positioning is left to onMeasure when nothing has been measured yet (lastWidth -1). It
        // is also left to the next measure pass during a configuration change, so the old size
        // is not forced.
        if (!configChanging && lastWidth!=-1 && lastHeight!=-1){
            layoutPitch(lastWidth, lastHeight, true);
        }

        // call events
        try{
            // Filled after layoutPitch was only posted, so the maps are in place when populate
            // draws the markers.
            collectEvents(soccerData.events);
        } catch (Exception e){
            Log.e(logTag, "error handling events "+e.getMessage());
        }

        // call substitutions
        try{
            JSONObject substitutions = soccerData.commentaries.getJSONObject("substitutions");
            collectSubstitutions(substitutions);
        } catch (Exception e){
            Log.e(logTag, "error handling substitutions "+e.getMessage());
        }

        // Marks that data has been set at least once.
        loaded = true;

    }
}
