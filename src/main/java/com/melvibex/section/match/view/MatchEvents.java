/*
 * Builds a vertical list of match events from a JSON array, one row per event holding a
 * description, an event-type icon, a player image and the player name, styled by XML attributes
 * read in the constructor. setEvents parses each element into MatchEventData, marks which side the
 * event belongs to (mirrored in right-to-left locales) and adds the row to the inflated container.
 * onMeasure sizes the view from eventCount and the item height, and layoutItems gives every row
 * the measured width and that fixed height. Rows for events with a player id open player info in
 * the hosting FootballActivity when tapped.
 */
package com.melvibex.section.match.view;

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

import com.b.a.g_2;
import com.melvibex.common.resources.AppResources;
import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;
import com.melvibex.football.base.model.MatchEventData;
import com.melvibex.match.MatchResources;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchEvents extends FrameLayout {

    private String tag = "matchevents";
    /**
     * These defaults are replaced in the constructor by the styled attribute, or by its fallback
     * of 130 pixels.
     */
    private int itemHeight = 150;
    private int itemSpacing = 0;
    private int centerItemWidth = 150;
    /**
     * Set to the full JSON array length in setEvents, including elements that later fail to parse,
     * so the measured height counts those too.
     */
    private int eventCount = 0;

    int measuredWidth = -1;
    int measuredHeight = -1;

    private int itemBackgroundColor;
    private int smallFontSize;
    private int mediumFontSize;
    private int textColor;
    private int itemBorderColor;

    public MatchEvents(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(MatchResources.LayoutIds.match_event, this, true);

        // Both arrays are read from the same attrs, the view's own styleable and the shared font
        // style; if a getter throws, values read before it are kept, the rest stay at their field
        // defaults, and finally still recycles both.
        TypedArray ts = context.obtainStyledAttributes(attrs, AppResources.MatchStatsStyleable.MatchEvents, 0, 0);
        TypedArray fts = context.obtainStyledAttributes(attrs, AppResources.MatchStatsStyleable.FontStyle, 0, 0);
        try {
            itemBackgroundColor = ts.getColor(AppResources.MatchStatsStyleable.MatchEvents_itemBackgroundColor, Color.parseColor("#eeeeee"));
            itemHeight = ts.getDimensionPixelSize(AppResources.MatchStatsStyleable.MatchEvents_itemHeight, 130);
            centerItemWidth = ts.getDimensionPixelSize(AppResources.MatchStatsStyleable.MatchEvents_centerItemWidth, 130);
            // These are pixel sizes and are later applied with COMPLEX_UNIT_PX, so no further
            // scaling happens.
            smallFontSize = fts.getDimensionPixelSize(AppResources.MatchStatsStyleable.FontStyle_font_xsmall, 4);
            mediumFontSize = fts.getDimensionPixelSize(AppResources.MatchStatsStyleable.FontStyle_font_small, 4);
            textColor = ts.getColor(AppResources.MatchStatsStyleable.MatchEvents_textColor, Color.parseColor("#eeeeee"));
            itemBorderColor = ts.getColor(AppResources.MatchStatsStyleable.MatchEvents_itemBorderColor, Color.parseColor("#eeeeee"));
        } catch (Exception e) {
            Log.e(tag, "error type array " + e.getMessage());
        } finally {
            ts.recycle();
            fts.recycle();
        }
    }

    @SuppressLint("NewApi")
    public void setEvents(JSONArray events) {
        try {
            // A null array throws here, and the outer catch logs it, leaving the old rows in place
            // because the clear never runs.
            eventCount = events.length();
            LinearLayout container = (LinearLayout) findViewById(MatchResources.ViewIds.match_events_container);
            container.removeAllViews();

            // The border width comes from FootballApplication.dpToPx(6) and is truncated to an int
            // for each item.
            float borderSize = FootballApplication.dpToPx(6);
            for (int i = 0; i < eventCount; i++) {
                // Each event has its own try, so one malformed element is logged and skipped while
                // the rest still render.
                try {
                    MatchEventData med = new MatchEventData();
                    med.parse((JSONObject) events.get(i));

                    MatchEventItem eventItem = new MatchEventItem(this.getContext());
                    eventItem.backgroundColor = itemBackgroundColor;
                    eventItem.borderWidth = (int) borderSize;
                    eventItem.borderColor = itemBorderColor;
                    eventItem.width = centerItemWidth;

                    // Any team value other than "localteam" counts as away; a null team throws,
                    // and that event is skipped.
                    if (med.team.equals("localteam")) {
                        eventItem.isHome = true;
                    } else {
                        eventItem.isHome = false;
                    }

                    // mirror the side in right-to-left layouts
                    if (FootballApplication.isDefaultLocaleRtl()) {
                        Log.d(tag, "matchevents isRTL");
                        eventItem.isHome = !eventItem.isHome;
                    } else {
                        Log.d(tag, "mathevents not RTL");
                    }

                    TextView description = new TextView(this.getContext());
                    description.setGravity(Gravity.CENTER);
                    description.setTextColor(textColor);
                    description.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumFontSize);
                    description.setText(med.description);
                    eventItem.addView(description);

                    ImageView imageView = new ImageView(this.getContext());
                    // Types other than these five still get an ImageView, left empty, so every row
                    // keeps the same child order.
                    if (med.type.equals("goal")) {
                        imageView.setImageResource(MatchResources.DrawableIds.football);
                    } else if (med.type.equals("yellowcard")) {
                        imageView.setImageResource(MatchResources.DrawableIds.yellowcard);
                    } else if (med.type.equals("redcard")) {
                        imageView.setImageResource(MatchResources.DrawableIds.redcard);
                    } else if (med.type.equals("yellowred")) {
                        imageView.setImageResource(MatchResources.DrawableIds.yellowredcard);
                    } else if (med.type.equals("pen miss")) {
                        imageView.setImageResource(MatchResources.DrawableIds.football_pen_miss);
                    }
                    eventItem.addView(imageView);

                    final String playerName = med.playerName;
                    // Empty ids become "noplayer", which fills the image URL and later marks the
                    // row as not clickable.
                    final String playerId = TextUtils.isEmpty(med.playerId) ? "noplayer" : med.playerId;

                    ImageView av = new ImageView(this.getContext());
                    // The item stores the raw id, which may be empty, not the "noplayer"
                    // substitute.
                    eventItem.playerId = med.playerId;

                    com.b.a.g.e o = new com.b.a.g.e()
                            .e()
                            .a(64, 64)
                            .a(AppResources.DrawableIds.placeholder_player_small)
                            .a(g_2.HIGH);

                    // The URL joins imageHost, a fixed path, imagePreFolder, the id and
                    // imageVersion as a query value; for example, id 123 gives ".../playerimages/"
                    // + prefolder + "123_small_rnd.png?v=" + version.
                    com.b.a.c_2
                            .b(this.getContext())
                            .a(FootballActivity.imageHost + "/footapi/images/playerimages/" + FootballActivity.imagePreFolder + playerId + "_small_rnd.png?v=" + FootballActivity.imageVersion)
                            .a(o)
                            .a(new com.b.a.c.d.c.c_2().c())
                            .a(av);
                    eventItem.addView(av);

                    TextView eventName = new TextView(this.getContext());
                    eventName.setGravity(Gravity.CENTER);
                    eventName.setText(playerName);
                    eventName.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallFontSize);
                    eventName.setTextColor(textColor);
                    eventName.setHorizontallyScrolling(false);
                    eventName.setSingleLine(false);
                    // The player name may wrap to three lines inside the fixed item height.
                    eventName.setMaxLines(3);
                    eventName.setVerticalScrollBarEnabled(false);
                    eventItem.addView(eventName);

                    if (!playerId.equals("noplayer")) {
                        final String id = playerId;
                        // The click handler casts the view's context to FootballActivity, so this view
                        // must be hosted by one.
                        eventItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((FootballActivity) getContext()).showPlayerInfo(id, playerName);
                            }
                        });
                    }

                    container.addView(eventItem);

                } catch (Exception e)  {
                    Log.e(tag, "#1 error event item "+e.getMessage());
                }
            }

            // invalidate only redraws; the addView calls above already request layout, which is
            // how onMeasure sees the new eventCount.
            this.invalidate();
        } catch (Exception e) {
            Log.e(tag, "error setting events " + e.getMessage());
        }
    }

    /**
     * Every row gets fresh params of the full width and itemHeight, whatever its content needs;
     * zero margins stack rows with no gap, matching the itemSpacing of 0 used in onMeasure.
     */
    private void layoutItems(int width, int height, boolean measure) {
        measuredWidth = width;
        measuredHeight = height;

        LinearLayout container = (LinearLayout) findViewById(MatchResources.ViewIds.match_events_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, itemHeight);
            params.leftMargin = 0;
            params.topMargin = 0;
            container.getChildAt(i).setLayoutParams(params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = Math.min(widthSize, widthSize);
        }

        // Worked example: 4 events with itemHeight 130 want 520 px; AT_MOST 400 clamps this to
        // 400, UNSPECIFIED gives 520, and EXACTLY keeps the parent's size.
        if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = Math.min(heightSize, eventCount * (itemHeight + itemSpacing));
        } else if (heightMode != MeasureSpec.EXACTLY) {
            heightSize = eventCount * (itemHeight + itemSpacing);
        }

        layoutItems(widthSize, heightSize, true);

        // This replaces the size super.onMeasure stored, and onMeasure must end by setting a
        // measured dimension.
        setMeasuredDimension(widthSize, heightSize);
    }

}
