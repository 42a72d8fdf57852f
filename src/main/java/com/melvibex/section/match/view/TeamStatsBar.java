/*
 * Shows one match statistic as two opposing bars, home and away, each with its number and a win,
 * lose or inactive background. setStats parses the two value strings and clears the pending flag.
 * Each measure or size change then calls recalculate, which posts one task that computes bar
 * widths with BarCalculator and hands them to renderBar. renderBar posts a second task that
 * replaces all children with a newly inflated detail layout. Because of updatePending, only the
 * first recalculate after setStats posts work.
 */
package com.melvibex.section.match.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvibex.app.AppIds;

public class TeamStatsBar extends LinearLayout {

    TeamValues homeValues;
    TeamValues awayValues;
    /**
     * Field initializers run after the superclass constructor, so getContext() is already set
     * here. renderBar's task inflates the detail layout with this inflater.
     */
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    /**
     * Picks the text suffix. It is read when the posted task runs, not when recalculate is called.
     */
    public boolean percentage;
    private String statsType;
    private boolean reversed;

    /**
     * recalculate sets this when it posts work. Only setStats, and onSizeChanged with a nonzero
     * old width, clear it, so repeated measures do not queue duplicate renders.
     */
    boolean updatePending = false;

    public TeamStatsBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppIds.LayoutIds.match_stats, this, true);
    }

    public void setStats(final String homeStr, final String awayStr, final String statsType, final boolean reversed) {
        updatePending = false;
        try {
            homeValues = new TeamValues();
            awayValues = new TeamValues();
            // Each TeamValues fills only one of its two fields, which is the one recalculate
            // reads. If a string is not numeric, parseValue throws after both objects exist, so
            // the unparsed values stay 0 and statsType and reversed keep their old values. For
            // example, home "abc" renders as 0 against 0.
            homeValues.homeValue = homeValues.parseValue(homeStr);
            awayValues.awayValue = awayValues.parseValue(awayStr);
            this.statsType = statsType;
            this.reversed = reversed;
        } catch (Exception e) {
            Log.i("app", "error" + e.getMessage());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize ( widthMeasureSpec );
        int height = MeasureSpec.getSize ( heightMeasureSpec );
        // The width passed on is the spec size, not the measured width of this view.
        recalculate(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An oldw of 0 marks the first layout. In that case the update already posted from
        // onMeasure is kept rather than posting another.
        if (oldw != 0) {
            updatePending = false;
        }
        recalculate(w, h);
    }

    protected final void renderBar(final BarLayout bar, final String statsName, final boolean percentage) {
        post(new Runnable() {
            public void run() {
                try {
                    View layout = inflater.inflate(AppIds.LayoutIds.match_stats_detail, null);
                    // Removes every child, including the layout the constructor inflated, so each
                    // render leaves only the one detail layout.
                    removeAllViews();
                    addView(layout);
                    RelativeLayout awayBar = (RelativeLayout) layout.findViewById(AppIds.ViewIds.match_stats_bar_away);
                    RelativeLayout homeBar = (RelativeLayout) layout.findViewById(AppIds.ViewIds.match_stats_bar_home);
                    ((TextView) layout.findViewById(AppIds.ViewIds.match_stats_text_type)).setText(statsName);
                    // Values are truncated to int for display, so 3.7 shows as 3 or 3%.
                    if (!percentage) {
                        ((TextView) layout.findViewById(AppIds.ViewIds.match_stats_text_away)).setText((int) (bar.awayValue) + "");
                        ((TextView) layout.findViewById(AppIds.ViewIds.match_stats_text_home)).setText((int) (bar.homeValue) + "");
                    } else {
                        ((TextView) layout.findViewById(AppIds.ViewIds.match_stats_text_away)).setText((int) (bar.awayValue) + "%");
                        ((TextView) layout.findViewById(AppIds.ViewIds.match_stats_text_home)).setText((int) (bar.homeValue) + "%");
                    }
                    // set sizes
                    ViewGroup.LayoutParams awayParams = awayBar.getLayoutParams();
                    awayParams.width = bar.awayBarWidth;
                    ViewGroup.LayoutParams homeParams = homeBar.getLayoutParams();
                    homeParams.width = bar.homeBarWidth;

                    // draw colors
                    if (bar.awayValue == 0 && bar.homeValue == 0) {
                        homeBar.setBackgroundResource(AppIds.DrawableIds.matchinfo_stats_bar_left_inactive);
                        awayBar.setBackgroundResource(AppIds.DrawableIds.matchinfo_stats_bar_right_inactive);
                        awayParams.width = 30;
                        homeParams.width = 30;
                    } else if (bar.awayValue > bar.homeValue) {
                        // When one value is larger, reversed swaps which side gets the win
                        // background. Equal nonzero values show win on both sides.
                        if (!reversed) {
                            homeBar.setBackgroundResource(AppIds.DrawableIds.matchinfo_stats_bar_left_loose);
                            awayBar.setBackgroundResource(AppIds.DrawableIds.matchinfo_stats_bar_right_win);
                        } else {
                            homeBar.setBackgroundResource(AppIds.DrawableIds.matchinfo_stats_bar_left_win);
                            awayBar.setBackgroundResource(AppIds.DrawableIds.matchinfo_stats_bar_right_loose);
                        }
                    } else if (bar.homeValue > bar.awayValue) {
                        if (!reversed) {
                            homeBar.setBackgroundResource(AppIds.DrawableIds.matchinfo_stats_bar_left_win);
                            awayBar.setBackgroundResource(AppIds.DrawableIds.matchinfo_stats_bar_right_loose);
                        } else {
                            homeBar.setBackgroundResource(AppIds.DrawableIds.matchinfo_stats_bar_left_loose);
                            awayBar.setBackgroundResource(AppIds.DrawableIds.matchinfo_stats_bar_right_win);
                        }
                    } else {
                        homeBar.setBackgroundResource(AppIds.DrawableIds.matchinfo_stats_bar_left_win);
                        awayBar.setBackgroundResource(AppIds.DrawableIds.matchinfo_stats_bar_right_win);
                    }

                    // The params are edited in place and then set back, so the new widths take
                    // effect on the next layout pass.
                    awayBar.setLayoutParams(awayParams);
                    homeBar.setLayoutParams(homeParams);
                    requestLayout();



                    
                } catch (Exception e) {

                }

            }
        });
    }

    protected void recalculate(final int width, final int height) {

        if (updatePending) {
            // nothing todo already a update is pending for the ui thread
            return;
        }

        // Nothing renders until setStats has run once. The locals let the posted task use the
        // objects present now, even if setStats replaces them before it runs.
        if (homeValues != null &&   awayValues != null) {
            final TeamValues home = this.homeValues;
            final TeamValues away = this.awayValues;

            updatePending = true;
            post(new Runnable() {
                public void run() {
                    final BarCalculator calc = new BarCalculator(home, away);
                    // Reads only home.homeValue and away.awayValue, the fields that setStats
                    // filled.
                    final BarLayout bar = calc.calculate(home.homeValue, away.awayValue, width);
                    if (percentage) {
                        renderBar(bar, statsType, true);
                    } else {
                        renderBar(bar, statsType, false);
                    }

                    TeamStatsBar.this.postInvalidate();
                }
            });
        }
    }

    class BarCalculator {

        TeamValues awayStats;
        TeamValues homeStats;

        public BarCalculator(final TeamValues homeStats, final TeamValues awayStats) {
            this.homeStats = homeStats;
            this.awayStats = awayStats;
        }

        /**
         * Splits half of the given width between home and away in proportion
         * to their values, with at least 10 px per bar. If only one value is
         * zero, the other bar takes half of the width.
         *
         * @param width available width
         * @return the computed bar layout
         */
        public BarLayout calculate(final Float homeValue, final Float awayValue, final int width) {
            BarLayout bar = new BarLayout();
            try {
                // The Float parameters are unboxed for these comparisons. With both values zero
                // the widths stay 0, and renderBar replaces them with its 30-pixel inactive
                // widths.
                if (homeValue == 0 && awayValue == 0) {
                    // nothing todo
                    bar.homeValue = homeValue;
                    bar.awayValue = awayValue;
                } else if (homeValue == 0) {
                    bar.homeValue = homeValue;
                    bar.awayValue = awayValue;
                    // Only the away bar gets a width here, so the home bar stays 0 pixels wide.
                    bar.awayBarWidth = (int) (((width / 2)));
                } else if (awayValue == 0) {
                    bar.homeValue = homeValue;
                    bar.awayValue = awayValue;
                    bar.homeBarWidth = (int) (((width / 2)));
                } else {
                    float total = homeValue + awayValue;
                    // Home Stats Bar Width
                    float homeStatsBarWidth = (float) (homeValue / total * width);
                    // Away Stats Bar Width
                    float awayStatsBarWidth = (float) (awayValue / total * width);

                    // For width 400, home 3 and away 1 give a total of 4 and full-width shares of
                    // 300 and 100, halved to 150 and 50. Home 99 and away 1 give an away share of
                    // 4, halved to 2 and raised to 10, so the two bars together can exceed half
                    // the width.
                    bar.awayBarWidth = (int) (awayStatsBarWidth / 2 < 10 ? 10 : awayStatsBarWidth / 2);
                    bar.homeBarWidth = (int) (homeStatsBarWidth / 2 < 10 ? 10 : homeStatsBarWidth / 2);
                    bar.homeValue = homeValue;
                    bar.awayValue = awayValue;
                }
            } catch (Exception e) {

            }
            return bar;
        }
    }

    class BarLayout {

        float homeValue = 0;
        float awayValue = 0;
        int homeBarWidth = 0;
        int awayBarWidth = 0;

    }

    class TeamValues {
        public float homeValue;
        public float awayValue;

        /**
         * Returns 0 for null or empty input. Any other string goes to Float.parseFloat, which
         * throws NumberFormatException when it is not a number.
         */
        public float parseValue(final String value) {
            float v = 0;
            if (value != null && !TextUtils.isEmpty(value) && !value.equals("")) {
                v = Float.parseFloat(value);
            } else v = 0;
            return v;
        }

    }


}
