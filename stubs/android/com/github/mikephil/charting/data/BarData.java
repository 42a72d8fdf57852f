// Stand-in for MPAndroidChart's BarData (not served): bar data sets; each bar is 0.85 x-units wide.
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {
    /**
     * The width is fixed here, while MPAndroidChart's BarData can change it with setBarWidth.
     */
    private static final float BAR_WIDTH = 0.85f;

    public BarData(BarDataSet... dataSets) {
        super(dataSets);
    }

    public float getBarWidth() {
        return BAR_WIDTH;
    }
}
