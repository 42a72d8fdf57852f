// Stand-in for MPAndroidChart's LineChart (not served): draws each data set as a line with a dot on every entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float getXRangePadding() {
        return 0f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            LineDataSet set = mData.getDataSetByIndex(i);
            Path path = new Path();
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry entry = set.getEntryForIndex(j);
                float x = toPixelX(entry.getX());
                float y = toPixelY(entry.getY() * mPhaseY);
                if (j == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(dp(1.5f));
            mRenderPaint.setColor(set.getColor());
            canvas.drawPath(path, mRenderPaint);
            mRenderPaint.setStyle(Paint.Style.FILL);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry entry = set.getEntryForIndex(j);
                float x = toPixelX(entry.getX());
                float y = toPixelY(entry.getY() * mPhaseY);
                // Dots take the set's entry colours here. MPAndroidChart colours circles from
                // LineDataSet's own, separate circle colours.
                mRenderPaint.setColor(set.getColor(j));
                canvas.drawCircle(x, y, dp(3), mRenderPaint);
                drawValue(canvas, set, entry, i, x, y - dp(3));
            }
        }
    }
}
