/*
 * Lists a match's incidents as stacked MatchShapeView rows inside match_events_container, each
 * holding the minute, an event icon, a player image loaded through Glide and the player name. The
 * constructor reads colours and sizes from two styled attribute arrays, and setEvents parses each
 * JSON object into an Incident and builds its row. onMeasure sizes the view from the row count,
 * and layoutItems gives every row the measured width and itemHeight. Rows that carry a player id
 * open that player's info through the hosting FootballActivity.
 */
package com.melvibex.match.view;

import app.fixtures.Incident;
import app.res.ResourceIds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.feature_match.R;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.request.RequestOptions;

public class MatchEvents extends FrameLayout {

    private int accentColor;
    private int nameTextSize;
    private int timeTextSize;
    private int timeTextColor;
    private int itemBackgroundColor;
    private String tag = "matchevents";
    /**
     * The defaults here are replaced in the constructor, where a missing attribute yields 130 px.
     */
    private int itemHeight = 150;
    /**
     * Stays 0 in this class, so the height sum packs rows with no gap.
     */
    private int itemSpacing = 0;
    private int itemWidth = 150;
    /**
     * The row count set by setEvents; onMeasure multiplies it by the row height.
     */
    private int itemCount = 0;

    /**
     * The last size passed to layoutItems; both stay -1 until the first measure.
     */
    int layoutWidth = -1;
    int layoutHeight = -1;

    public MatchEvents(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.match_event, this, true);

        // The integer indices below are positions in ResourceIds.matchEventAttrs and
        // ResourceIds.textSizeAttrs, so reordering those arrays changes which attribute each field
        // receives.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.matchEventAttrs, 0, 0);
        TypedArray b = context.obtainStyledAttributes(attrs, ResourceIds.textSizeAttrs, 0, 0);

        try {
            accentColor = a.getColor(1, Color.parseColor("#eeeeee"));
            itemHeight = a.getDimensionPixelSize(3, 130);
            itemWidth = a.getDimensionPixelSize(0, 130);

            // Text sizes fall back to 4 px when the attribute is absent.
            nameTextSize = b.getDimensionPixelSize(5, 4);
            timeTextSize = b.getDimensionPixelSize(3, 4);

            timeTextColor = a.getColor(4, Color.parseColor("#eeeeee"));
            itemBackgroundColor = a.getColor(2, Color.parseColor("#eeeeee"));

        } catch (Exception e) {
            Log.e(tag, "error type array " + e.getMessage());
        } finally {
            // Recycling in finally returns both arrays even when a read fails; they must not be
            // read afterwards.
            a.recycle();
            b.recycle();
        }
    }

    /**
     * Width always equals the spec size, since AT_MOST takes the min of the same value. Height
     * comes from item count when UNSPECIFIED, and is capped by the spec size under AT_MOST,
     * e.g. 6 events at 130 px give 780 px.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int calculatedHeight;
        int calculatedWidth;

        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                calculatedWidth = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                calculatedWidth = Math.min(widthSize, widthSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                calculatedWidth = widthSize;
        }

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                calculatedHeight = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                // With 10 rows of 130 px against a 900 px limit the height is 900; with no events
                // it is 0.
                calculatedHeight = Math.min(heightSize, (itemHeight + itemSpacing) * itemCount);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                calculatedHeight = (itemHeight + itemSpacing) * itemCount;
        }

        // Rows get their new params before super.onMeasure measures the children;
        // setMeasuredDimension then overrides whatever size super recorded.
        layoutItems(calculatedWidth, calculatedHeight, false);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(calculatedWidth, calculatedHeight);
    }

    private void layoutItems(int width, int height, boolean force) {
        layoutWidth = width;
        layoutHeight = height;

        LinearLayout container = (LinearLayout) findViewById(R.id.match_events_container);

        for (int i = 0; i < container.getChildCount(); i++) {
            // Each row gets fresh params: the full layout width, itemHeight tall, with no margins,
            // replacing what setEvents gave it.
            LinearLayout.LayoutParams rowLP = new LinearLayout.LayoutParams(width, itemHeight);
            rowLP.leftMargin = 0;
            rowLP.topMargin = 0;
            container.getChildAt(i).setLayoutParams(rowLP);
        }
    }

    @SuppressLint("NewApi")
    public void setEvents(JSONArray events) {

        try {
            // Rows are counted before parsing, so a row that fails to build still adds its height:
            // 5 events with one bad entry measure as 5 rows while only 4 are shown.
            itemCount = events.length();
            final LinearLayout container = (LinearLayout) findViewById(R.id.match_events_container);
            container.removeAllViews();
            // 6 dp, converted to pixels, becomes each row's vertical padding.
            float padding = FootballApplication.dpToPx(6);

            for (int loop = 0; loop < itemCount; loop++) {
                try {
                    Incident incident = new Incident();
                    incident.parseEvent((JSONObject) events.get(loop));

                    MatchShapeView row = new MatchShapeView(getContext());
                    row.fillColor = accentColor;
                    row.verticalPadding = (int) padding;
                    row.strokeColor = itemBackgroundColor;
                    row.gap = itemWidth;

                    // Home-team incidents are mirrored and all others are not; RTL locales flip
                    // this, so an away incident in RTL ends up mirrored.
                    if (incident.team.equals("localteam")) {
                        row.mirrored = true;
                    } else {
                        row.mirrored = false;
                    }

                    if (FootballApplication.isDefaultLocaleRtl()) {
                        row.mirrored = !row.mirrored;
                    }

                    try {
                        TextView time = new TextView(getContext());
                        time.setGravity(Gravity.CENTER);
                        time.setTextColor(timeTextColor);
                        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize);
                        time.setText(incident.minute);

                        row.addView(time);

                        ImageView eventIcon = new ImageView(getContext());

                        // Types not listed here leave the icon empty but still take their slot;
                        // "pen miss" and "var" share one drawable.
                        if (incident.type.equals("goal")) {
                            eventIcon.setImageResource(R.drawable.football);
                        } else if (incident.type.equals("yellowcard")) {
                            eventIcon.setImageResource(R.drawable.yellowcard);
                        } else if (incident.type.equals("redcard")) {
                            eventIcon.setImageResource(R.drawable.redcard);
                        } else if (incident.type.equals("yellowred")) {
                            eventIcon.setImageResource(R.drawable.yellowredcard);
                        } else if (incident.type.equals("pen miss")) {
                            eventIcon.setImageResource(R.drawable.football_pen_miss);
                        } else if (incident.type.equals("var")) {
                            eventIcon.setImageResource(R.drawable.football_pen_miss);
                        }

                        row.addView(eventIcon);

                        final String playerName = incident.player;

                        final String id;
                        // The "noplayer" fallback feeds the image path and also suppresses the
                        // click listener below.
                        if (TextUtils.isEmpty(incident.playerId)) {
                            id = "noplayer";
                        } else {
                            id = incident.playerId;
                        }

                        try {

                            ImageView image = new ImageView(getContext());

                            // label gets the raw playerId, not the fallback.
                            row.label = incident.playerId;

                            // The image is centre-cropped and decoded at 64 × 64, loaded at high
                            // priority, with a placeholder shown until it arrives.
                            RequestOptions glideOptions = new RequestOptions()
                                    .centerCrop()
                                    .override(64, 64)
                                    .placeholder(melvibex.soccer_gen.R.drawable.placeholder_player_small)
                                    .priority(Priority.HIGH);

                            // The address joins the FootballActivity image host and folder fields
                            // with the id; imageVersion is appended as a query value, so a new
                            // version gives a different address.
                            Glide.with(getContext())
                                    .load(FootballActivity.imageHost + "/footapi/images/playerimages/" + FootballActivity.imagePreFolder + id + "_small_rnd.png?v=" + FootballActivity.imageVersion)
                                    .apply(glideOptions)
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .into(image);
                            row.addView(image);

                            TextView name = new TextView(getContext());
                            name.setGravity(Gravity.CENTER);
                            name.setText(playerName);
                            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
                            name.setTextColor(timeTextColor);
                            name.setHorizontallyScrolling(false);
                            name.setSingleLine(false);
                            // Names wrap across up to three lines instead of scrolling.
                            name.setMaxLines(3);
                            name.setVerticalScrollBarEnabled(false);
                            row.addView(name);

                            if (!id.equals("noplayer")) {
                                // The context must be a FootballActivity for the cast inside this
                                // listener to succeed when the row is tapped.
                                row.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ((FootballActivity) getContext()).showPlayerInfo(id, playerName);
                                    }
                                });
                            }

                            // A row is added only after all its children are built; any exception
                            // before this point skips the row and is logged.
                            container.addView(row);

                        } catch (Exception e) {
                            Log.e(tag, "#1 error event item " + e.getMessage());
                        }

                    } catch (Exception e) {
                        Log.e(tag, "#1 error event item " + e.getMessage());
                    }

                } catch (Exception e) {
                    Log.e(tag, "#1 error event item " + e.getMessage());
                }
            }
            invalidate();
        } catch (Exception e) {
            Log.e(tag, "error setting events " + e.getMessage());
        }
    }
}
