/*
 * Draws a small rounded badge holding one letter for a match result: W, L or D on a colour taken
 * from resources. setType stores the result and asks for a redraw and a new layout; onDraw picks
 * the colour and letter from the stored result and draws nothing for UNDEFINED. Measuring picks a
 * side from the width spec, falling back to 20 px.
 */
package com.melvibex.team.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import melvibex.soccer_gen.R;

public class MatchShapeItem extends View {

    /**
     * fillPaint paints the rounded background; textPaint draws the white letter.
     */
    private Paint fillPaint, textPaint;
    private final int defaultWidth = 20;
    private final int defaultHeight = 20;
    /**
     * -1 marks that the letter has not been sized yet; the first draw sets the text size once, so
     * later size changes keep the first letter size.
     */
    private float textHalfWidth = -1;

    /**
     * Overwritten in onDraw from the result, so setting it directly has no lasting effect.
     */
    public String label = "Test";
    public MatchResult result = MatchResult.UNDEFINED;

    public enum MatchResult {
        WIN, LOSE, DRAW, UNDEFINED
    }

    float cornerRadius = 20;

    public MatchShapeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        // UNDEFINED returns before anything is drawn, leaving the view empty.
        if (result == MatchResult.DRAW) {
            fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.shape_draw));
            label = "D";
        } else if (result == MatchResult.WIN) {
            fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.shape_win));
            label = "W";
        } else if (result == MatchResult.LOSE) {
            fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.shape_loose));
            label = "L";
        } else {
            return;
        }

        if (textHalfWidth == -1) {
            // Letter height is a third of the view height, e.g. 20 for a 60 px view.
            textPaint.setTextSize(getHeight() / 3);
            textHalfWidth = fillPaint.measureText(label, 0, label.length()) / 2;
        }

        RectF rec = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rec, cornerRadius, cornerRadius, fillPaint);

        Rect bounds = new Rect();
        textPaint.getTextBounds(label, 0, label.length(), bounds);
        // Centres the letter horizontally; for a 60 px canvas and 14 px wide bounds, x=23 and
        // y=37, with y as the text baseline.
        int x = canvas.getWidth() / 2 - bounds.width() / 2;
        int y = canvas.getHeight() / 2 + bounds.width() / 2;
        canvas.drawText(label, x, y, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int chosenWidth = chooseDimension(widthMode, widthSize, defaultWidth);
        int chosenHeight = chooseDimension(heightMode, heightSize, defaultHeight);
        // The measured size uses chosenWidth for both sides, so the badge is always square.
        setMeasuredDimension(chosenWidth, chosenWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final Paint.FontMetrics fontMetrics = fillPaint.getFontMetrics();
        final float mTextHeight = Math.abs(fontMetrics.top - fontMetrics.bottom);
    }

    /**
     * Resolves one measure spec: AT_MOST caps the default at the offered size (AT_MOST 100 gives
     * 20), EXACTLY keeps the offered size, UNSPECIFIED gives the default.
     */
    private int chooseDimension(int mode, int size, int desiredSize) {
        String msg = "";

        switch (mode) {
            case MeasureSpec.AT_MOST:
                msg += " at most";
                size = Math.min(desiredSize, size);
                break;
            case MeasureSpec.EXACTLY:
                msg += " exactly";
                break;
            case MeasureSpec.UNSPECIFIED:
                msg += " unspecified";
                size = desiredSize;
                break;
        }
        return size;
    }

    public void setType(MatchResult result) {
        this.result = result;
        // invalidate redraws with the new colour and letter; requestLayout re-runs measuring.
        this.invalidate();
        this.requestLayout();
    }
}
