// Stand-in for MPAndroidChart's BarChart (not served): draws each entry as a bar from 0 to its value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float getXRangePadding() {
        return mData.getBarWidth() / 2f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = mData.getBarWidth() / 2f;
        float base = toPixelY(0f);
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            BarDataSet set = mData.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry entry = set.getEntryForIndex(j);
                float top = toPixelY(entry.getY() * mPhaseY);
                mRenderPaint.setColor(set.getColor(j));
                canvas.drawRect(toPixelX(entry.getX() - half), Math.min(top, base), toPixelX(entry.getX() + half), Math.max(top, base), mRenderPaint);
                // A negative bar gets its value above the zero line here, whereas MPAndroidChart
                // writes it below the bar's end.
                drawValue(canvas, set, entry, i, toPixelX(entry.getX()), Math.min(top, base));
            }
        }
    }
}
