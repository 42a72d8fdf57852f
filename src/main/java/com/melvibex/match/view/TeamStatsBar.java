/*
 * Shows one match statistic as two horizontal bars, home and away, sized in proportion to their
 * values. setStats parses and stores both values, clears the requested flag and asks for layout.
 * The next onMeasure or onSizeChanged calls computeBars, which posts a task that turns the values
 * and the measured width into a BarLayout through BarCalculator and passes it to showStats.
 * showStats posts again, replaces the children with a fresh match_stats_detail row, sets its
 * texts, widths and backgrounds, and requests layout; the requested flag stops that layout request
 * from starting another rebuild.
 */
package com.melvibex.match.view;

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

import melvibex.soccer_gen.feature_match.R;

public class TeamStatsBar extends LinearLayout {
    /**
     * showPercent is read when the posted task in computeBars runs, and chooses between plain
     * numbers and numbers with a percent sign.
     */
    public boolean showPercent;
    LayoutInflater inflater;
    StatPair homeStats;
    StatPair awayStats;
    /**
     * requested is true once bars have been scheduled for the current values; only setStats clears
     * it.
     */
    boolean requested = false;
    private String title;
    private boolean reversed;

    public TeamStatsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The field inflater is used later by showStats; the constructor's own inflation below
        // uses a local variable of the same name.
        inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(infService);

        // This layout is shown only until the first showStats, which removes all children.
        inflater.inflate(R.layout.match_stats, this, true);
    }

    final protected void showStats(final BarLayout bars, final String title, final boolean percent) {
        this.post(new Runnable() {
            public void run() {
                try {
                    // The row is inflated without a parent and added after the clear, so each call
                    // leaves exactly one row.
                    View view = inflater.inflate(R.layout.match_stats_detail, null);

                    TeamStatsBar.this.removeAllViews();
                    TeamStatsBar.this.addView(view);

                    RelativeLayout awaybar = (RelativeLayout) view.findViewById(R.id.match_stats_bar_away);
                    RelativeLayout homebar = (RelativeLayout) view.findViewById(R.id.match_stats_bar_home);
                    TextView statText = (TextView) view.findViewById(R.id.match_stats_text_type);

                    statText.setText(title);

                    // if the user has chosen a different way of fiewing teh stats
                    if (percent == false) {
                        TextView awaytext = (TextView) view.findViewById(R.id.match_stats_text_away);
                        awaytext.setText("" + (int) bars.awayValue);

                        TextView hometext = (TextView) view.findViewById(R.id.match_stats_text_home);
                        hometext.setText("" + (int) bars.homeValue);

                    } else {
                        TextView awaytext = (TextView) view.findViewById(R.id.match_stats_text_away);
                        awaytext.setText((int) bars.awayValue + "%");

                        TextView hometext = (TextView) view.findViewById(R.id.match_stats_text_home);
                        hometext.setText((int) bars.homeValue + "%");
                    }

                    // The widths are changed on the existing LayoutParams objects and set back on
                    // the bars below, so the bars are laid out again with the new sizes.
                    ViewGroup.LayoutParams layoutParams1 = awaybar.getLayoutParams();
                    layoutParams1.width = bars.awayWidth;
                    ViewGroup.LayoutParams layoutParams2 = homebar.getLayoutParams();
                    layoutParams2.width = bars.homeWidth;

                    // if both teams have 0 stats
                    if (bars.awayValue == 0 && bars.homeValue == 0) {
                        homebar.setBackgroundResource(R.drawable.matchinfo_stats_bar_left_inactive);
                        awaybar.setBackgroundResource(R.drawable.matchinfo_stats_bar_right_inactive);

                        layoutParams1.width = 30;
                        layoutParams2.width = 30;
                    } else {
                        // The larger value gets the win background and the smaller the loose one.
                        // reversed swaps them when the values differ, and equal non-zero values
                        // both get win.
                        if (bars.awayValue > bars.homeValue) {
                            if (reversed == false) {
                                homebar.setBackgroundResource(R.drawable.matchinfo_stats_bar_left_loose);
                                awaybar.setBackgroundResource(R.drawable.matchinfo_stats_bar_right_win);
                            } else {
                                homebar.setBackgroundResource(R.drawable.matchinfo_stats_bar_left_win);
                                awaybar.setBackgroundResource(R.drawable.matchinfo_stats_bar_right_loose);
                            }
                        } else if (bars.homeValue > bars.awayValue) {
                            if (reversed == false) {
                                homebar.setBackgroundResource(R.drawable.matchinfo_stats_bar_left_win);
                                awaybar.setBackgroundResource(R.drawable.matchinfo_stats_bar_right_loose);
                            } else {
                                homebar.setBackgroundResource(R.drawable.matchinfo_stats_bar_left_loose);
                                awaybar.setBackgroundResource(R.drawable.matchinfo_stats_bar_right_win);
                            }
                        } else {
                            homebar.setBackgroundResource(R.drawable.matchinfo_stats_bar_left_win);
                            awaybar.setBackgroundResource(R.drawable.matchinfo_stats_bar_right_win);
                        }
                    }
                    awaybar.setLayoutParams(layoutParams1);
                    homebar.setLayoutParams(layoutParams2);

                    TeamStatsBar.this.requestLayout();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Only stores the values; the bars are built in computeBars on measure. computeBars stops once
     * requested is true, so this resets it and requests a layout to rebuild the bars.
     * If parsing fails, the message is logged, unparsed values stay 0, and title and reversed keep
     * their previous values.
     */
    public void setStats(String home, String away, String title, boolean reversed) {
        try
        {
            homeStats = new StatPair();
            awayStats = new StatPair();
            // Only home of homeStats and away of awayStats are filled, and these are exactly the
            // two fields that computeBars reads.
            homeStats.home = homeStats.parseValue(home);
            awayStats.away = awayStats.parseValue(away);
            this.title = title;
            this.reversed = reversed;
            requested = false;
            requestLayout();
        } catch (Exception e) {
            Log.i("app", "error" + e.getMessage());
        }
    }

    protected void computeBars(final int width, final int height) {
        // Once bars are scheduled, further measures and size changes do nothing until setStats
        // runs again. Without stored stats nothing is scheduled and the flag stays false, so a
        // later setStats still leads to a rebuild.
        if (requested) return;

        if (homeStats == null || awayStats == null) return;

        requested = true;

        // The pair objects are captured now; setStats creates new ones, so the posted task keeps
        // these values, while title and showPercent are read when the task runs.
        final StatPair home = homeStats;
        final StatPair away = awayStats;

        this.post(new Runnable() {
            public void run() {
                BarCalculator calculator = new BarCalculator(home, away);
                BarLayout bars = calculator.calculateBars(home.home, away.away, width);

                if (showPercent) {
                    showStats(bars, title, true);
                } else {
                    showStats(bars, title, false);
                }
                TeamStatsBar.this.postInvalidate();
            }
        });
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec's size is used whatever its mode, and it becomes fullWidth for the bar
        // calculation.
        computeBars(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int ow, final int oh) {
        super.onSizeChanged(w, h, ow, oh);
        computeBars(w, h);
    }

    /**
     * Holder for calculateBars' result; the widths stay 0 unless a case in calculateBars sets
     * them.
     */
    class BarLayout {
        float homeValue = 0;
        float awayValue = 0;
        int homeWidth = 0;
        int awayWidth = 0;
    }

    class StatPair {
        public float home;
        public float away;

        /**
         * Returns 0 for null or empty strings and lets Float.parseFloat throw on non-numbers,
         * which setStats catches and logs.
         */
        public float parseValue(String string) {
            if (string != null && TextUtils.isEmpty(string) == false && string.equals("") == false) {
                return Float.parseFloat(string);
            } else {
                return 0.0f;
            }
        }
    }

    class BarCalculator {
        StatPair homeStats;
        StatPair awayStats;

        public BarCalculator(StatPair _homeStats, StatPair _awayStats) {
            homeStats = _homeStats;
            awayStats = _awayStats;
        }

        /**
         * Each bar's width is its share of the sum times half of fullWidth, so the two bars
         * together take at most about half the width. For 60 and 40 at a width of 400 the widths
         * are 120 and 80.
         */
        public BarLayout calculateBars(Float homeValue, Float awayValue, int fullWidth) {
            BarLayout barLayout = new BarLayout();

            try
            {
                // if both teams have 0 stats
                if (homeValue == 0 && awayValue == 0) {
                    barLayout.homeValue = homeValue;
                    barLayout.awayValue = awayValue;

                    return barLayout;
                }

                // if the hometeam has 0 stats
                if (homeValue == 0) {
                    barLayout.homeValue = homeValue;
                    barLayout.awayValue = awayValue;

                    barLayout.awayWidth = fullWidth / 2;

                    return barLayout;
                }

                // if the awayteam has 0 stats
                if (awayValue == 0) {
                    barLayout.homeValue = homeValue;
                    barLayout.awayValue = awayValue;

                    barLayout.homeWidth = fullWidth / 2;

                    return barLayout;
                }

                float sum = homeValue + awayValue;
                float homeWidth = (homeValue / sum) * fullWidth / 2;
                float awayWidth = (awayValue / sum) * fullWidth / 2;

                // Each non-zero bar is at least 10 pixels: 1 against 99 at a width of 400 gives 2
                // for home, which is raised to 10.
                if (awayWidth < 10) {
                    awayWidth = 10;
                }

                if (homeWidth < 10) {
                    homeWidth = 10;
                }

                // The cast truncates, so a width of 66.6 becomes 66.
                barLayout.homeWidth = (int) homeWidth;
                barLayout.awayWidth = (int) awayWidth;
                barLayout.homeValue = homeValue;
                barLayout.awayValue = awayValue;

                return barLayout;
            } catch (Exception e) {
            }

            return barLayout;
        }
    }
}
