// Stand-in for MPAndroidChart's AxisBase (not served): grid lines, axis line, label step and label formatter of an axis.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public abstract class AxisBase extends ComponentBase {
    private static final DecimalFormat DEFAULT_FORMAT = new DecimalFormat("###,###,##0.#");

    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;
    protected float mGranularity = 1f;
    protected IAxisValueFormatter mAxisValueFormatter;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public float getGranularity() {
        return mGranularity;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mAxisValueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        // With no formatter set, labels use a fixed pattern of at most one decimal. MPAndroidChart
        // picks the number of decimals from the axis range.
        if (mAxisValueFormatter == null) {
            return (value, axis) -> DEFAULT_FORMAT.format(value);
        }
        return mAxisValueFormatter;
    }
}
