/*
 * A LinearLayout that draws a head-to-head bar for one statistic. setData parses the home and away
 * strings into floats, and the next measure or size change calls recalculateBars. That method
 * posts a BarCalculator run that turns the two values and the width into bar widths. bindStatBar
 * then inflates a fresh detail layout, fills in the texts, sets the widths and picks win, lose or
 * inactive backgrounds. updatePending lets only the first layout pass after setData rebind, and
 * all view work goes through post so it runs later on the UI thread.
 */
package com.melvibex.section.h2h.view;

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

import com.melvibex.stats.R;

public class H2HStatsBar extends LinearLayout {
  /**
   * Each side's value lives in a different field: homeStats uses only homeValue and awayStats only
   * awayValue.
   */
  TeamStat homeStats;
  TeamStat awayStats;
  /**
   * Initialized from getContext() at construction and used by bindStatBar; the constructor's local
   * inflater shadows it.
   */
  LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  private boolean reversed;
  /**
   * True from the moment a recalculation is posted until setData runs again, so only the first
   * measure or size change after setData rebinds the bar.
   */
  boolean updatePending = false;
  private String statType;
  /**
   * Read when the posted calculation runs, not when setData is called.
   */
  public boolean percentMode;

  /**
   * The match_stats layout inflated here is shown only until the first bindStatBar, which removes
   * all children.
   */
  public H2HStatsBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.match_stats, this, true);
  }

  /**
   * homeStats and awayStats are replaced before parsing, so a parse failure leaves them non-null
   * with zero values. For example, setData("12", "abc", ...) keeps home 12 and away 0 and leaves
   * the previous statType and reversed in place.
   */
  public void setData(String homeStat, String awayStat, String statType, boolean reversed) {
    try {
      this.homeStats = new TeamStat();
      this.awayStats = new TeamStat();
      homeStats.homeValue = homeStats.parseValue(homeStat);
      awayStats.awayValue = awayStats.parseValue(awayStat);
      this.statType = statType;
      this.reversed = reversed;
    } catch (Exception e) {
      Log.i("app", "error" + e.getMessage());
    }
    // Cleared so the layout requested by the posted runnable leads to a new calculation.
    this.updatePending = false;
    H2HStatsBar.this.post(new Runnable() {
      @Override
      public void run() {
        H2HStatsBar.this.requestLayout();
      }
    });
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
    int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
    this.recalculateBars(parentWidth, parentHeight);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    this.recalculateBars(w, h);
  }

  /**
   * Values are truncated to int for display, e.g. 55.7 shows as "55" or, with forcePercentText,
   * "55%".
   */
  protected final void bindStatBar(final BarValues values, final String statType, final boolean forcePercentText) {
    H2HStatsBar.this.post(new Runnable() {
      @Override
      public void run() {
        try {
          View stats = inflater.inflate(R.layout.match_stats_detail, null);
          // Children are cleared before the new detail view is added, so each bind leaves just
          // that one view.
          H2HStatsBar.this.removeAllViews();
          H2HStatsBar.this.addView(stats);
          RelativeLayout barAway = (RelativeLayout) stats.findViewById(R.id.match_stats_bar_away);
          RelativeLayout barHome = (RelativeLayout) stats.findViewById(R.id.match_stats_bar_home);
          TextView text = (TextView) stats.findViewById(R.id.match_stats_text_type);
          text.setText(statType);
          if (!forcePercentText) {
            ((TextView) stats.findViewById(R.id.match_stats_text_away)).setText("" + (int) values.awayValue);
            ((TextView) stats.findViewById(R.id.match_stats_text_home)).setText("" + (int) values.homeValue);
          } else {
            ((TextView) stats.findViewById(R.id.match_stats_text_away)).setText((int) values.awayValue + "%");
            ((TextView) stats.findViewById(R.id.match_stats_text_home)).setText((int) values.homeValue + "%");
          }
          ViewGroup.LayoutParams paramsAway = barAway.getLayoutParams();
          paramsAway.width = values.awayWidth;
          ViewGroup.LayoutParams paramsHome = barHome.getLayoutParams();
          paramsHome.width = values.homeWidth;
          // When both values are zero, the computed widths (zero in that case) are overridden with
          // 30 px each and inactive backgrounds.
          if (values.awayValue == 0f && values.homeValue==0f) {
            //no data for either side
            barHome.setBackgroundResource(R.drawable.matchinfo_stats_bar_left_inactive);
            barAway.setBackgroundResource(R.drawable.matchinfo_stats_bar_right_inactive);
            paramsAway.width = 30;
            paramsHome.width = 30;
          }
          else if (values.awayValue > values.homeValue) {
            if (!reversed) {
              barHome.setBackgroundResource(R.drawable.matchinfo_stats_bar_left_loose);
              barAway.setBackgroundResource(R.drawable.matchinfo_stats_bar_right_win);
            } else {
              barHome.setBackgroundResource(R.drawable.matchinfo_stats_bar_left_win);
              barAway.setBackgroundResource(R.drawable.matchinfo_stats_bar_right_loose);
            }
          } else if (values.homeValue > values.awayValue) {
            if (!reversed) {
              barHome.setBackgroundResource(R.drawable.matchinfo_stats_bar_left_win);
              barAway.setBackgroundResource(R.drawable.matchinfo_stats_bar_right_loose);
            } else {
              barHome.setBackgroundResource(R.drawable.matchinfo_stats_bar_left_loose);
              barAway.setBackgroundResource(R.drawable.matchinfo_stats_bar_right_win);
            }
          }
          else {
            //draw
            barHome.setBackgroundResource(R.drawable.matchinfo_stats_bar_left_win);
            barAway.setBackgroundResource(R.drawable.matchinfo_stats_bar_right_win);
          }
          barAway.setLayoutParams(paramsAway);
          barHome.setLayoutParams(paramsHome);
          H2HStatsBar.this.requestLayout();
        } catch (Exception e) {
        }
      }
    });
  }


  /**
   * Returns early while a calculation is pending or before setData has run. The current stats are
   * captured so the posted runnable uses them even if setData replaces them first.
   */
  protected void recalculateBars(final int width, final int height) {
    if (this.updatePending) {
      return;
    }
    if (this.homeStats == null || this.awayStats == null) {
      return;
    }
    final TeamStat home = this.homeStats;
    final TeamStat away = this.awayStats;
    this.updatePending = true;
    H2HStatsBar.this.post(new Runnable() {
      @Override
      public void run() {
        BarCalculator barCalculator = new BarCalculator(home, away);
        // Only the width is used for sizing, and statType is read when the runnable runs, not when
        // it is posted.
        BarValues values = barCalculator.calculate(home.homeValue, away.awayValue, width);
         if (H2HStatsBar.this.percentMode) {
          bindStatBar(values, statType, true);

        } else {
          bindStatBar(values, statType, false);

        }
        H2HStatsBar.this.postInvalidate();
      }
    });
  }

  class TeamStat {
    public float homeValue;
    public float awayValue;
    public float parseValue(String data) {
      // Null or empty input counts as 0. Anything else goes to Float.parseFloat, which throws
      // NumberFormatException for non-numeric text; setData catches it.
      if (data == null || TextUtils.isEmpty(data) || data.equals("")) {
        return 0f;
      }
      return Float.parseFloat(data);
    }
  }

  class BarValues {
    float homeValue = 0f;
    float awayValue = 0f;
    int homeWidth = 0;
    int awayWidth = 0;
  }

  class BarCalculator {

    TeamStat homeStats;
    TeamStat awayStats;

    public BarCalculator(TeamStat homeStats, TeamStat awayStats) {
      this.homeStats = homeStats;
      this.awayStats = awayStats;
    }

    /**
     * Each bar gets its share of half of maxWidth, with at least 10 px. Home 30, away 10 and
     * maxWidth 400 give 0.75*400/2 = 150 and 0.25*400/2 = 50. Home 1 and away 99 give a home width
     * of 2, raised to 10.
     */
    public BarValues calculate(Float homeValue, Float awayValue, int maxWidth) {
      BarValues barValues = new BarValues();
      try {
        // Both zero returns widths of 0, which bindStatBar replaces with 30 px each.
        if (homeValue==0 && awayValue==0) {
          barValues.homeValue = homeValue;
          barValues.awayValue = awayValue;
          return barValues;
        }
        // With one side zero, the other gets exactly half of maxWidth and the zero side stays 0
        // wide; home 0, away 5 and width 400 give away 200.
        if (homeValue == 0) {
          barValues.homeValue = homeValue;
          barValues.awayValue = awayValue;
          barValues.awayWidth = maxWidth / 2;
          return barValues;
        }
        if (awayValue == 0) {
          barValues.homeValue = homeValue;
          barValues.awayValue = awayValue;
          barValues.homeWidth = maxWidth / 2;
          return barValues;
        }
        float total = homeValue + awayValue;
        float homePercentage = (((float) homeValue / total));
        float awayPercentage = (((float) awayValue / total));
        float homeWidth = (homePercentage * maxWidth) / 2;
        float awayWidth = (awayPercentage * maxWidth) / 2;
        if (homeWidth < 10) homeWidth = 10;
        if (awayWidth < 10) awayWidth = 10;
        barValues.homeWidth = (int) homeWidth;
        barValues.awayWidth = (int) awayWidth;
        barValues.homeValue = homeValue;
        barValues.awayValue = awayValue;
      } catch (Exception e) {

      }
      return barValues;
    }
  }
}
