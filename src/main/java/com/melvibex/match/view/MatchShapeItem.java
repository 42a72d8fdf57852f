/*
 * Draws one rounded square badge for a match result: WIN, LOSE and DRAW each pick a color resource
 * and a one-letter label, while UNDEFINED leaves the view blank. setType stores the result and
 * asks for a new draw and layout. onMeasure sizes the badge from the width spec and falls back to
 * 20 px when the parent does not fix the width. onDraw sets the text size once, from the height of
 * the first drawn frame.
 */
package com.melvibex.match.view;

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
     * onDraw reassigns this from the result before every shape it paints, so a value set from
     * outside is never what appears.
     */
    public String label;
    public MatchResult result;
    /**
     * Serves as the fallback measured size for AT_MOST and UNSPECIFIED specs, and as the starting
     * text size of both paints.
     */
    private final int shapeWidth= 20;
    private final int shapeHeight= 20;
    /**
     * -1 means the text size has not been set yet; the first drawn frame sets it, so later height
     * changes keep the first text size.
     */
    private float textOffset=-1;
    private Paint fillPaint;
    private Paint textPaint;
    float cornerRadius=20;

    public enum MatchResult {WIN,LOSE,DRAW,UNDEFINED}

    /**
     * Both calls are needed: invalidate repaints with the new color and letter, and requestLayout
     * re-runs measurement.
     */
    public void setType(MatchResult result){
        this.result = result;
        invalidate();
        requestLayout();
    }

    public MatchShapeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = "";
        result = MatchResult.UNDEFINED;
        initPaints(context);
    }

    private void initPaints(Context context) {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setFilterBitmap(true);
        fillPaint.setTextSize(shapeWidth);

        textPaint =  new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(shapeWidth);

        // Replaces the field's starting value with 5 dp in pixels, e.g. 10 px at density 2.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(0);

        // For UNDEFINED the method returns before anything is painted, so the view stays empty
        // until setType gives it a real result.
        if (result== MatchResult.DRAW){
            fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.shape_draw));
            label = "D";
        }else if (result==MatchResult.WIN){
            fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.shape_win));
            label = "W";
        }else if (result==MatchResult.LOSE){
            fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.shape_loose));
            label = "L";
        }else{
            return;
        }

        if (textOffset==-1){
            // Integer division, e.g. a height of 61 px gives 20 px text.
            textPaint.setTextSize(getHeight()/3);
            textOffset = fillPaint.measureText(label, 0, label.length())/2;
        }

        RectF rectF = new RectF(0, 0, getWidth(), getHeight());

        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, fillPaint);

        Rect bounds = new Rect();
        textPaint.getTextBounds(label, 0, label.length(), bounds);
        // The label is centered by subtracting half its glyph bounds, e.g. a 60 px canvas and 12
        // px wide bounds give x = 24 and y = 36.
        int x = canvas.getWidth() / 2 - bounds.width()/2;
        int y = canvas.getHeight() / 2 + bounds.width()/2;
        canvas.drawText(label, x, y, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        String dimensions = "";

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // AT_MOST caps the width at 20 px (a 100 px limit gives 20), EXACTLY keeps the parent's
        // size, and UNSPECIFIED uses 20 px.
        switch (widthSpecMode) {
            case MeasureSpec.AT_MOST:
                dimensions += "" + " width at most";
                widthSpecSize = Math.min(shapeWidth, widthSpecSize);
                break;
            case MeasureSpec.EXACTLY:
                dimensions += "" + " width exactly";
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                dimensions += "" + " width unspecified";
                widthSpecSize =  shapeWidth;
        }

        switch (heightSpecMode) {
            case MeasureSpec.AT_MOST:
                heightSpecSize = Math.min(shapeHeight, heightSpecSize);
                break;
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                heightSpecSize = shapeHeight;
        }

        // the shape is always square, sized by the width
        setMeasuredDimension(widthSpecSize, widthSpecSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Paint.FontMetrics fm = fillPaint.getFontMetrics();
    }

}
