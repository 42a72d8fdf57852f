/*
 * Draws a rounded square badge for a match result. setType picks win, lose or draw, and onDraw
 * fills the shape with the matching colour resource and centres a white letter W, L or D on it. An
 * undefined type draws nothing. onMeasure keeps the view square, taking its side from the width
 * rule, with a 20-pixel default.
 */
package com.melvibex.section.match.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.melvibex.common.resources.AppResources;

public class MatchShapeItem extends View {

    public enum ShapeType {WIN, LOSE, DRAW, UNDEFINED}

    public static String tag = "matchshape";
    /**
     * Fallback side in pixels: used as is when the width is unspecified, or as the upper bound
     * under AT_MOST.
     */
    private final int defaultWidth = 20;
    private final int defaultHeight = 20;

    public ShapeType shapeType;
    private Paint fillPaint;
    private Paint textPaint;

    /**
     * -1 means not yet computed; both this and the text size are set only on the first draw, so
     * they keep the first height's values after later size changes.
     */
    private float textHalfWidth = -1;
    /**
     * Overwritten on every draw from shapeType, so a value assigned from outside does not survive.
     */
    public String label = "";
    float cornerRadius = 20;

    public MatchShapeItem(Context context) {
        super(context);
        shapeType = ShapeType.UNDEFINED;
        initPaints(context);
    }

    public MatchShapeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        shapeType = ShapeType.UNDEFINED;
        initPaints(context);
    }

    private void initPaints(Context context) {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setFilterBitmap(true);
        fillPaint.setTextSize(20);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(20);

        // 5 dp converted with the current display metrics, for example 10 px at density 2.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);

        // Each draw looks up the colour resource again, so a type change needs only setType.
        if (shapeType == ShapeType.DRAW) {
            fillPaint.setColor(ContextCompat.getColor(getContext(), AppResources.ColorIds.shape_draw));
            label = "D";
        } else if (shapeType == ShapeType.WIN) {
            fillPaint.setColor(ContextCompat.getColor(getContext(), AppResources.ColorIds.shape_win));
            label = "W";
        } else if (shapeType == ShapeType.LOSE) {
            fillPaint.setColor(ContextCompat.getColor(getContext(), AppResources.ColorIds.shape_loose));
            label = "L";
        } else {
            Log.d(tag, " no type defined");
            return;
        }

        if (textHalfWidth == -1) {
            // Text size is a third of the height, truncated; for example, height 60 gives 20 px.
            textPaint.setTextSize((int) getHeight() / 3);
            textHalfWidth = fillPaint.measureText(label, 0, label.length()) / 2;
        }


        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, this.fillPaint);

        Rect bounds = new Rect();
        textPaint.getTextBounds(label, 0, label.length(), bounds);
        // x subtracts half the measured text width from the canvas centre; y is the baseline,
        // placed below the centre by half the bounds width.
        int x = canvas.getWidth() / 2 - bounds.width() / 2;
        int y = canvas.getHeight() / 2 + bounds.width() / 2;
        canvas.drawText(label, x, y, textPaint);
    }


    /**
     * invalidate redraws with the new colour and letter; requestLayout asks for a new measure
     * pass.
     */
    public void setType(ShapeType type) {
        shapeType = type;
        invalidate();
        requestLayout();
    }


    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = 0;
        int measuredHeight = 0;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        String stupid = "";
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                stupid += " width at most";
                // Worked example: AT_MOST 48 gives 20, while AT_MOST 12 gives 12.
                measuredWidth = Math.min(defaultWidth, widthSize);
                break;
            case MeasureSpec.EXACTLY:
                stupid += " width exactly";
                measuredWidth = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                stupid += " width unspecified";
                measuredWidth = defaultWidth;
                break;
        }

        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                stupid += " height at most";
                measuredHeight = Math.min(defaultHeight, heightSize);
                break;
            case MeasureSpec.EXACTLY:
                stupid += " height exactly";
                measuredHeight = heightSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                stupid += " height unspecified";
                measuredHeight = defaultHeight;
                break;
        }


        // the shape is always square, sized by the width
        measuredWidth = measuredHeight = measuredWidth;
        // The height rule's result is discarded, so an exact width of 40 with an exact height of
        // 30 measures 40 by 40.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fillPaint.getFontMetrics();
    }
}
