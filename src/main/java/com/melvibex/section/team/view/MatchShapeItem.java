/*
 * Draws a small rounded badge for one match result. setType stores a ResultType, invalidates and
 * requests layout; onDraw then picks a fill color and a one-letter label (W, L or D) and paints
 * the rounded rectangle with the label in white. The UNDEFINED type, set by both constructors,
 * draws nothing. onMeasure sizes the view from the width spec and falls back to 20 pixels when the
 * parent leaves the size open or only caps it.
 */
package com.melvibex.section.team.view;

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

import com.melvibex.shared.res.AppResources;

public class MatchShapeItem extends View {

    public static String TAG = "matchshape";

    /**
     * Fallback size in pixels, used when a measure spec is UNSPECIFIED.
     */
    private final int minWidth = 20;
    private final int minHeight = 20;

    private Paint shapePaint,textPaint;

    public enum ResultType{
        WIN,LOSE,DRAW,UNDEFINED
    }

    /**
     * Public and read by onDraw on every pass; assigning it directly skips the invalidate and
     * requestLayout that setType performs.
     */
    public ResultType type;

    /**
     * Instantiate the view.
     */
    public MatchShapeItem(Context context) {
        super(context);
        type = ResultType.UNDEFINED;
        this.initPaints(context);
    }

    /**
     * Instantiate the view and its attributes.
     */
    public MatchShapeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        type = ResultType.UNDEFINED;
        this.initPaints(context);
    }


    private void initPaints(Context context) {

        shapePaint = new Paint();
        shapePaint.setAntiAlias(true);
        shapePaint.setDither(true);
        shapePaint.setFilterBitmap(true);
        shapePaint.setTextSize(20);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(20);

        // Converts 5 dp to pixels for the corner radius; on a display density of 2.0 this gives 10
        // px.
        cornerRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5,
                getResources().getDisplayMetrics());
    }

    float cornerRadius;
    /**
     * The sentinel -1 means the text size has not been derived yet; the block in onDraw runs only
     * once, so later size changes keep the first text size.
     */
    private float textHalf = -1.0f;
    /**
     * Overwritten in onDraw from the type before any drawing, so this initial value is never
     * painted.
     */
    public String label = "Test";

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);

        if (type == ResultType.DRAW){
            shapePaint.setColor(ContextCompat.getColor(getContext(), AppResources.color.shape_draw));
            label =  "D";

        }else if (type == ResultType.WIN) {
            shapePaint.setColor(ContextCompat.getColor(getContext(), AppResources.color.shape_win));
            label =  "W";

        }else if (type == ResultType.LOSE){
            shapePaint.setColor(ContextCompat.getColor(getContext(),  AppResources.color.shape_loose));
            label =  "L";
        }else{
            Log.d(TAG, " no type defined");
            // Returning early leaves the view blank, showing only the transparent fill, until a
            // result type is set.
            return;
        }

        if (textHalf==-1.0f){
            // Text size is a third of the view height; for example, a view 60 px high gets 20 px
            // text.
            textPaint.setTextSize ( getHeight() / 3);
            textHalf = shapePaint.measureText(label, 0, label.length())/2;
        }

        RectF rectf = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rectf, cornerRadius, cornerRadius, shapePaint);

        Rect bounds = new Rect();
        textPaint.getTextBounds(label, 0, label.length(), bounds);
        // Centers the label horizontally by subtracting half the measured text width from the
        // canvas midpoint; a canvas 60 wide with bounds 12 wide gives x = 24.
        int x = (canvas.getWidth() / 2) - (bounds.width() / 2);
        int y = (canvas.getHeight() / 2) + (bounds.width() / 2);


        canvas.drawText(label, x,y, textPaint);

    }


    /**
     * Triggers both a redraw for the new color and label and a new layout pass.
     */
    public void setType(ResultType type) {
        this.type = type;
        this.invalidate();
        this.requestLayout();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For each axis, EXACTLY uses the given size, AT_MOST takes the smaller of 20 and the
        // limit (a limit of 100 gives 20, a limit of 12 gives 12), and any other mode uses
        // minWidth or minHeight.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;

            String desc = "";
            desc = desc + " width exactly";

        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(20, widthSize);

            String desc = "";

            desc = desc + " width at most";

        } else {
            //Be whatever you want
            width = minWidth;

            String desc = "";

            desc = desc + " width unspecified";

        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;

            String desc = "";
            desc = desc + " height exactly";

        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(20, heightSize);

            String desc = "";

            desc = desc + " height at most";

        } else {
            //Be whatever you want
            height = minHeight;

            String desc = "";

            desc = desc + " height unspecified";

        }

        //MUST CALL THIS
        setMeasuredDimension(width, width);
    }



    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Paint.FontMetrics fm = shapePaint.getFontMetrics();
        Math.abs(fm.top - fm.bottom);
    }
}
