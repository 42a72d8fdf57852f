/*
 * Head-to-head stat row that draws two opposed bars, one per side, sized by each side's share of
 * the total. setStats stores parsed values, clears pending and asks for layout; the next onMeasure
 * or onSizeChanged calls refresh, which posts a task that computes widths with BarCalculator and
 * passes them to showBar. showBar posts again and replaces every child with a freshly inflated
 * detail layout, then sets texts, widths and the win, lose or inactive backgrounds. The pending
 * flag lets only the first refresh after each setStats draw.
 */
package com.melvibex.h2h.view;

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

import melvibex.soccer_gen.feature_h2h.R;

public class H2HStatsBar extends LinearLayout {

    /**
     * Initialised after the superclass constructor has run, so getContext already returns the
     * view's context.
     */
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    /**
     * Set by the first refresh that has stats and cleared by setStats. Later refresh calls then
     * return without posting.
     */
    boolean pending = false;

    private String statName;
    /**
     * When true, the win and lose backgrounds are given to the opposite sides.
     */
    private boolean swapped;

    /**
     * Only the home field of homeStats and the away field of awayStats are filled and read.
     */
    StatValues homeStats;
    StatValues awayStats;
    public boolean showPercent;

    class StatValues {
        public float home;
        public float away;

        /**
         * Null or empty text counts as 0; other text goes to Float.parseFloat, which throws on
         * non-numeric input.
         */
        public float parseValue(String value) {
            if (value == null || TextUtils.isEmpty(value) || value.equals("")) {
                return 0;
            }
            return Float.parseFloat(value);
        }
    }

    class BarWidths {
        float homeValue = 0;
        float awayValue = 0;
        int homeWidth = 0;
        int awayWidth = 0;
    }

    class BarCalculator {

        StatValues home;
        StatValues away;

        public BarCalculator(StatValues home, StatValues away) {
            this.home = home;
            this.away = away;
        }

        /**
         * Each bar gets its share of half of w, so together they span about w/2. With home 3, away
         * 1 and w 400 the shares are 0.75 and 0.25, giving bars of 150 and 50. A nonzero bar is
         * never narrower than 10, so home 99 and away 1 give 198 and 10 rather than 2. When
         * exactly one side is 0 the other takes w/2 and the zero side stays 0; when both are 0 the
         * widths stay 0.
         */
        public BarWidths compute(Float homeValue, Float awayValue, int w) {
            BarWidths widths = new BarWidths();
            try {
                if (homeValue == 0 && awayValue == 0) {
                    widths.homeValue = homeValue;
                    widths.awayValue = awayValue;
                    return widths;
                }
                if (homeValue == 0) {
                    widths.homeValue = homeValue;
                    widths.awayValue = awayValue;
                    widths.awayWidth = w / 2;
                    return widths;
                }
                if (awayValue == 0) {
                    widths.homeValue = homeValue;
                    widths.awayValue = awayValue;
                    widths.homeWidth = w / 2;
                    return widths;
                }

                float total = (homeValue + awayValue);

                float homeProp = homeValue / total;
                float awayProp = awayValue / total;

                float homeBar = homeProp * w / 2;
                float awayBar = awayProp * w / 2;

                if (awayBar < 10) awayBar = 10;
                if (homeBar < 10) homeBar = 10;

                widths.homeWidth = (int) homeBar;
                widths.awayWidth = (int) awayBar;

                widths.homeValue = homeValue;
                widths.awayValue = awayValue;

            } catch (Exception e) {

            }

            return widths;
        }
    }

    public H2HStatsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.h2h_match_stats, this, true);
    }


    /**
     * Runs on the UI thread via post. It discards the current children, including the layout
     * inflated in the constructor, before adding the detail row.
     */
    protected final void showBar(final BarWidths bars, final String statName, final boolean showPercent) {
        this.post(new Runnable() {
            @Override
            public void run() {
                try {
                    View barView = inflater.inflate(R.layout.h2h_match_stats_detail, null);
                    removeAllViews();
                    addView(barView);

                    RelativeLayout awayBar =  (RelativeLayout) barView.findViewById(R.id.match_stats_bar_away);
                    RelativeLayout homeBar =  (RelativeLayout) barView.findViewById(R.id.match_stats_bar_home);
                    TextView typeText = (TextView) barView.findViewById(R.id.match_stats_text_type);
                    typeText.setText(statName);
                    // Values are cut to whole numbers, so 2.7 shows as "2", or "2%" when
                    // showPercent is set.
                    if (!showPercent) {
                        TextView awayText = (TextView) barView.findViewById(R.id.match_stats_text_away);
                        awayText.setText((int) bars.awayValue + "");
                        TextView homeText = (TextView) barView.findViewById(R.id.match_stats_text_home);
                        homeText.setText((int) bars.homeValue + "");

                    }  else {
                        TextView awayText = (TextView) barView.findViewById(R.id.match_stats_text_away);
                        awayText.setText((int) bars.awayValue + "%");
                        TextView homeText = (TextView) barView.findViewById(R.id.match_stats_text_home);
                        homeText.setText((int) bars.homeValue + "%");
                    }

                    ViewGroup.LayoutParams awayLayout = awayBar.getLayoutParams();
                    awayLayout.width = bars.awayWidth;
                    ViewGroup.LayoutParams homeLayout = homeBar.getLayoutParams();
                    homeLayout.width = bars.homeWidth;

                    if (bars.awayValue == 0 && bars.homeValue == 0) {
                        homeBar.setBackgroundResource(melvibex.soccer_gen.R.drawable.matchinfo_stats_bar_left_inactive);
                        awayBar.setBackgroundResource(melvibex.soccer_gen.R.drawable.matchinfo_stats_bar_right_inactive);
                        // With no data either side, both bars get a fixed width of 30 and the
                        // inactive backgrounds, overriding the zero widths from compute.
                        awayLayout.width = 30;
                        homeLayout.width = 30;
                    } else {
                        if (bars.awayValue > bars.homeValue) {
                            if (!swapped) {
                                homeBar.setBackgroundResource(melvibex.soccer_gen.R.drawable.matchinfo_stats_bar_left_loose);
                                awayBar.setBackgroundResource(melvibex.soccer_gen.R.drawable.matchinfo_stats_bar_right_win);
                            } else {
                                homeBar.setBackgroundResource(melvibex.soccer_gen.R.drawable.matchinfo_stats_bar_left_win);
                                awayBar.setBackgroundResource(melvibex.soccer_gen.R.drawable.matchinfo_stats_bar_right_loose);
                            }
                        } else if (bars.homeValue > bars.awayValue) {
                            if (!swapped) {
                                homeBar.setBackgroundResource(melvibex.soccer_gen.R.drawable.matchinfo_stats_bar_left_win);
                                awayBar.setBackgroundResource(melvibex.soccer_gen.R.drawable.matchinfo_stats_bar_right_loose);
                            } else {
                                homeBar.setBackgroundResource(melvibex.soccer_gen.R.drawable.matchinfo_stats_bar_left_loose);
                                awayBar.setBackgroundResource(melvibex.soccer_gen.R.drawable.matchinfo_stats_bar_right_win);
                            }
                        } else {
                            homeBar.setBackgroundResource(melvibex.soccer_gen.R.drawable.matchinfo_stats_bar_left_win);
                            awayBar.setBackgroundResource(melvibex.soccer_gen.R.drawable.matchinfo_stats_bar_right_win);
                        }
                    }

                    awayBar.setLayoutParams(awayLayout);
                    homeBar.setLayoutParams(homeLayout);

                    requestLayout();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * A parse error is logged, and the remaining fields keep their old values because the
     * assignments after the failing parse are skipped.
     */
    public void setStats (String homeValue, String awayValue, String name, boolean isSwapped) {
        try {
            homeStats = new StatValues();
            awayStats = new StatValues();
            homeStats.home = homeStats.parseValue(homeValue);
            awayStats.away = awayStats.parseValue(awayValue);
            statName = name;
            swapped = isSwapped;
            pending = false;
            requestLayout();
        } catch (Exception e) {
            Log.i("app","error" + e.getMessage());
        }
    }

    /**
     * Reads the stats fields once into finals so the posted task uses the values present at
     * posting time. The width is the measured or new size passed by onMeasure or onSizeChanged.
     */
    protected void refresh(final int width, final int height) {
        if (pending) {
            return;
        }
        final StatValues home = homeStats;
        final StatValues away = awayStats;
        if (home != null && away != null) {
            pending = true;
            this.post(new Runnable() {
                @Override
                public void run() {
                    BarCalculator calculator = new BarCalculator(home, away);
                    BarWidths widths = calculator.compute(home.home, away.away, width);
                    if (showPercent) {
                        showBar(widths, statName, true);
                    } else {
                        showBar(widths, statName, false);
                    }

                    postInvalidate();
                }
            });
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the size from the spec given by the parent, not the measured size set by
        // super.onMeasure.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        refresh(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refresh(w, h);
    }
}
