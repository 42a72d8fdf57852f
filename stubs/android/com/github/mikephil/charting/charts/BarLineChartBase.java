// Stand-in for MPAndroidChart's BarLineChartBase/Chart (not served): keeps the data and settings it is given and draws them plainly on a Canvas.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    private static final int GRID_LINES = 4;

    protected T mData;
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    protected final Legend mLegend = new Legend();
    protected Description mDescription = new Description();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected boolean mTouchEnabled = true;
    protected boolean mDrawBorders = false;
    protected boolean mDrawGridBackground = false;
    protected float mExtraTopOffset;
    protected float mExtraBottomOffset;
    protected boolean mCustomViewPortEnabled = false;
    protected final RectF mCustomOffsets = new RectF();
    protected float mPhaseY = 1f;

    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // visible value ranges, set at the start of each onDraw
    protected float mMinX;
    protected float mMaxX;
    protected float mMinY;
    protected float mMaxY;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    public Description getDescription() {
        return mDescription;
    }

    /** The chart reacts to no gestures; the flag is only kept. */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** In dp; not used once setViewPortOffsets has fixed the offsets. */
    public void setExtraTopOffset(float offset) {
        mExtraTopOffset = offset;
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }

    /** Fixes the content area's distance to each edge, in px. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mCustomViewPortEnabled = true;
        mCustomOffsets.set(left, top, right, bottom);
        invalidate();
    }

    /** Grows the values from the x axis up to their height. */
    public void animateY(int durationMillis) {
        // ValueAnimator eases in and out by default, whereas MPAndroidChart's animateY given only
        // a duration grows the values linearly.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            mPhaseY = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** Half an entry's drawn width, kept free at both ends of the x range. */
    protected abstract float getXRangePadding();

    protected abstract void drawData(Canvas canvas);

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected float toPixelX(float x) {
        RectF content = mViewPortHandler.getContentRect();
        return content.left + (x - mMinX) / (mMaxX - mMinX) * content.width();
    }

    protected float toPixelY(float y) {
        RectF content = mViewPortHandler.getContentRect();
        return content.bottom - (y - mMinY) / (mMaxY - mMinY) * content.height();
    }

    protected void drawValue(Canvas canvas, DataSet<?> set, Entry entry, int dataSetIndex, float x, float y) {
        mTextPaint.setColor(set.getValueTextColor());
        mTextPaint.setTextSize(dp(set.getValueTextSize()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        String text = set.getValueFormatter().getFormattedValue(entry.getY(), entry, dataSetIndex, mViewPortHandler);
        canvas.drawText(text, x, y - dp(3), mTextPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextSize(dp(12));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        float padding = getXRangePadding();
        mMinX = mData.getXMin() - padding;
        mMaxX = mData.getXMax() + padding;
        if (mMaxX <= mMinX) {
            mMinX -= 0.5f;
            mMaxX += 0.5f;
        }
        // The y range always holds 0 and leaves 15% above the top value for the value texts.
        mMinY = Math.min(0f, mData.getYMin());
        mMaxY = Math.max(0f, mData.getYMax());
        mMaxY = mMaxY > mMinY ? mMaxY + (mMaxY - mMinY) * 0.15f : mMinY + 1f;

        computeContentRect();
        RectF content = mViewPortHandler.getContentRect();
        if (mDrawGridBackground) {
            mGridPaint.setStyle(Paint.Style.FILL);
            mGridPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, mGridPaint);
        }
        drawAxes(canvas, content);
        drawData(canvas);
        drawXAxisLabels(canvas, content);
        if (mDrawBorders) {
            mGridPaint.setStyle(Paint.Style.STROKE);
            mGridPaint.setColor(Color.BLACK);
            canvas.drawRect(content, mGridPaint);
        }
        drawDescriptionAndLegend(canvas);
    }

    private void computeContentRect() {
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        if (mCustomViewPortEnabled) {
            mViewPortHandler.restrainViewPort(mCustomOffsets.left, mCustomOffsets.top, mCustomOffsets.right, mCustomOffsets.bottom);
            return;
        }
        float top = dp(8 + mExtraTopOffset);
        float bottom = dp(8 + mExtraBottomOffset);
        if (mXAxis.isEnabled()) {
            float labelHeight = dp(mXAxis.getTextSize() + 4);
            XAxis.XAxisPosition position = mXAxis.getPosition();
            if (position == XAxis.XAxisPosition.TOP || position == XAxis.XAxisPosition.BOTH_SIDED) {
                top += labelHeight;
            }
            if (position == XAxis.XAxisPosition.BOTTOM || position == XAxis.XAxisPosition.BOTH_SIDED) {
                bottom += labelHeight;
            }
        }
        if (mLegend.isEnabled()) {
            bottom += dp(mLegend.getTextSize() + 4);
        }
        mViewPortHandler.restrainViewPort(dp(8), top, dp(8), bottom);
    }

    private void drawAxes(Canvas canvas, RectF content) {
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setStrokeWidth(dp(1));
        mGridPaint.setColor(Color.GRAY);
        if (mXAxis.isEnabled()) {
            if (mXAxis.isDrawGridLinesEnabled()) {
                for (float x = firstLabelX(); x <= mData.getXMax(); x += labelStep()) {
                    canvas.drawLine(toPixelX(x), content.top, toPixelX(x), content.bottom, mGridPaint);
                }
            }
            if (mXAxis.isDrawAxisLineEnabled()) {
                // Only TOP puts the axis line at the top here. MPAndroidChart also draws it along
                // the top for TOP_INSIDE, and along both edges for BOTH_SIDED.
                float y = mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? content.top : content.bottom;
                canvas.drawLine(content.left, y, content.right, y, mGridPaint);
            }
        }
        YAxis[] axes = {mAxisLeft, mAxisRight};
        for (YAxis axis : axes) {
            if (!axis.isEnabled()) {
                continue;
            }
            // The y grid is always five evenly spaced lines and no y labels are drawn, and both y
            // axes share one range. MPAndroidChart instead places y labels and grid lines at
            // computed axis values.
            if (axis.isDrawGridLinesEnabled()) {
                for (int i = 0; i <= GRID_LINES; i++) {
                    float y = content.bottom - content.height() * i / GRID_LINES;
                    canvas.drawLine(content.left, y, content.right, y, mGridPaint);
                }
            }
            if (axis.isDrawAxisLineEnabled()) {
                float x = axis == mAxisLeft ? content.left : content.right;
                canvas.drawLine(x, content.top, x, content.bottom, mGridPaint);
            }
        }
    }

    /**
     * Every granularity step gets a label here, so a wide x range crowds them. MPAndroidChart
     * spaces a set number of labels across the range and uses granularity only as the smallest
     * step.
     */
    private float labelStep() {
        return mXAxis.getGranularity() > 0 ? mXAxis.getGranularity() : 1f;
    }

    private float firstLabelX() {
        return (float) Math.ceil(mData.getXMin() / labelStep()) * labelStep();
    }

    private void drawXAxisLabels(Canvas canvas, RectF content) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        XAxis.XAxisPosition position = mXAxis.getPosition();
        float gap = dp(3);
        IAxisValueFormatter formatter = mXAxis.getValueFormatter();
        for (float x = firstLabelX(); x <= mData.getXMax(); x += labelStep()) {
            String label = formatter.getFormattedValue(x, mXAxis);
            float px = toPixelX(x);
            if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                float half = mTextPaint.measureText(label) / 2f;
                px = Math.max(half, Math.min(getWidth() - half, px));
            }
            if (position == XAxis.XAxisPosition.TOP || position == XAxis.XAxisPosition.BOTH_SIDED) {
                canvas.drawText(label, px, content.top - gap - metrics.descent, mTextPaint);
            }
            if (position == XAxis.XAxisPosition.BOTTOM || position == XAxis.XAxisPosition.BOTH_SIDED) {
                canvas.drawText(label, px, content.bottom + gap - metrics.ascent, mTextPaint);
            }
            if (position == XAxis.XAxisPosition.TOP_INSIDE) {
                canvas.drawText(label, px, content.top + gap - metrics.ascent, mTextPaint);
            }
            if (position == XAxis.XAxisPosition.BOTTOM_INSIDE) {
                canvas.drawText(label, px, content.bottom - gap - metrics.descent, mTextPaint);
            }
        }
    }

    private void drawDescriptionAndLegend(Canvas canvas) {
        float baseline = getHeight() - dp(4);
        if (mDescription != null && mDescription.isEnabled() && !mDescription.getText().isEmpty()) {
            mTextPaint.setColor(mDescription.getTextColor());
            mTextPaint.setTextSize(dp(mDescription.getTextSize()));
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - dp(4), baseline, mTextPaint);
        }
        if (!mLegend.isEnabled()) {
            return;
        }
        float size = dp(mLegend.getTextSize());
        mTextPaint.setColor(mLegend.getTextColor());
        mTextPaint.setTextSize(size);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float x = dp(4);
        List<? extends DataSet<? extends Entry>> sets = mData.getDataSets();
        for (DataSet<? extends Entry> set : sets) {
            if (set.getLabel() == null || set.getLabel().isEmpty()) {
                continue;
            }
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(set.getColor());
            canvas.drawRect(x, baseline - size * 0.8f, x + size * 0.8f, baseline, mRenderPaint);
            x += size;
            canvas.drawText(set.getLabel(), x, baseline, mTextPaint);
            x += mTextPaint.measureText(set.getLabel()) + size;
        }
    }
}
