/*
 * Draws a custom background behind its children: a thin grey vertical line at the horizontal
 * middle, and a filled, outlined shape that sits on the left or the right depending on the public
 * mirrored flag. Colours and the shape width come from styled attributes at construction, and the
 * paints are built once. dispatchDraw rebuilds the paths from the current size on every draw, then
 * lets the children draw on top. Changes to mirrored take effect on the next draw.
 */
package com.melvibex.match.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import app.res.ResourceIds;

public class SubstitutionItem extends LinearLayout {
    LayoutInflater inflater;
    public int strokeColor;
    public String logTag = "substitutionItem";
    public boolean mirrored = false;
    public int fillColor;
    private Paint fillPaint;
    private Paint strokePaint;
    private Paint linePaint;
    public int shapeWidth = 0;
    /**
     * inset moves the shape's top and bottom edges inward; it starts at 0, so unless it is set the
     * shape touches the top and bottom of the view.
     */
    public int inset;
    public int defaultPadding = 16;
    public int defaultGap = 8;
    public MatchShapeItem.MatchResult shape = MatchShapeItem.MatchResult.UNDEFINED;

    public SubstitutionItem(Context context, AttributeSet attrs) {
        super(context,attrs);
        inflater = LayoutInflater.from(context);

        // Indexes 0, 1 and 2 of attrIds190 supply the fill colour, the stroke colour and the shape
        // width; fill and stroke default to #eeeeee and the width to 130 pixels.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.attrIds190, 0, 0);

        try {
            //get the colors and the shape width specified in attrs.xml
            fillColor = a.getColor(0, Color.parseColor("#eeeeee"));
            strokeColor = a.getColor(1, Color.parseColor("#eeeeee"));
            shapeWidth = a.getDimensionPixelSize(2, 130);

        } catch (Exception e) {
            Log.e(logTag, "error type array " + e.getMessage());
        }finally {
            // Recycling in finally releases the TypedArray even when reading fails; fields not yet
            // read then keep their Java default of 0.
            a.recycle();
        }

        initPaints(context);
    }

    private void initPaints(Context context){
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(false);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1);
        linePaint.setColor(Color.parseColor("#999999"));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Colours are applied on every draw, so changes to the public fillColor and strokeColor
        // fields show up the next time the view draws.
        fillPaint.setColor(fillColor);
        strokePaint.setColor(strokeColor);

        // Width and heigh of the layout.
        int fullWidth = this.getWidth();
        int fullHeight = this.getHeight();

        // Calculate the center and shape coordinates.
        int fullCenterTop = fullWidth / 2;
        int innerCenterTop = shapeWidth / 2;
        int fullHeightCenter = fullHeight / 2;
        int innerHeightCenter = fullHeight / 2;
        int outerHeightCenterDifference = (fullHeight - innerHeightCenter) / 2;

        // Vertical center line.
        Path vertical = new Path();
        // The line runs the full height at the middle. The shape drawn afterwards covers it where
        // they overlap, so the line shows only above and below the shape's middle band, which is y
        // 25 to 75 in the example.
        vertical.moveTo(fullCenterTop, 0);
        vertical.lineTo(fullCenterTop, fullHeight);
        vertical.close();
        canvas.drawPath(vertical, linePaint);

        Path path = new Path();
        // With the example sizes the mirrored path goes from (0,0) to (110,0), curves to (135,25),
        // runs right to (265,25), drops to (265,75), returns to (135,75), curves to (110,100) and
        // closes along the left edge. This gives a full-height block on the left with a band
        // reaching past the middle.
        if (mirrored) {
            // Outer points.
            float outerLeftTop = 0;
            float outerLeft = fullCenterTop - innerCenterTop - outerHeightCenterDifference;
            float outerLeftBottom = fullHeight - inset;
            float outerRight = fullCenterTop + innerCenterTop;

            // Inner points.
            float innerLeftTop = outerLeftTop + inset;
            float innerRightTopHeightCenter = fullHeightCenter - fullHeightCenter / 2;
            float innerRightBottomHeightCenter = fullHeightCenter + fullHeightCenter / 2;

            // Set points and draw the path for the mirrored shape.
            path.moveTo(outerLeftTop, innerLeftTop);
            path.lineTo(outerLeft, innerLeftTop);
            path.quadTo(outerLeft + outerHeightCenterDifference, innerLeftTop, outerLeft + outerHeightCenterDifference, innerRightTopHeightCenter);
            path.lineTo(outerRight, innerRightTopHeightCenter);
            path.lineTo(outerRight, innerRightBottomHeightCenter);
            path.lineTo(outerLeft + outerHeightCenterDifference, innerRightBottomHeightCenter);
            path.quadTo(outerLeft + outerHeightCenterDifference, outerLeftBottom, outerLeft, outerLeftBottom);
            path.lineTo(outerLeftTop, outerLeftBottom);
            path.lineTo(outerLeftTop, innerLeftTop);
        } else {
            // Outer points.
            float outerLeft = fullCenterTop - innerCenterTop;
            float outerRightTopCurve = inset;
            float outerRightTopCurveX = fullCenterTop + innerCenterTop;
            float outerTopRight = outerRightTopCurveX + outerHeightCenterDifference;
            float outerRight = fullWidth;
            float outerRightBottomCurve = fullHeight - inset;

            // Inner points.
            float innerRightTopHeightCenter = fullHeightCenter - fullHeightCenter / 2;
            float innerRightBottomHeightCenter = fullHeightCenter + fullHeightCenter / 2;

            // Set points and draw the path for none mirrored shape.
            path.moveTo(outerLeft, innerRightTopHeightCenter);
            path.lineTo(outerRightTopCurveX, innerRightTopHeightCenter);
            path.quadTo(outerRightTopCurveX, outerRightTopCurve, outerTopRight, outerRightTopCurve);
            path.lineTo(outerRight, outerRightTopCurve);
            path.lineTo(outerRight, outerRightBottomCurve);
            path.lineTo(outerTopRight, outerRightBottomCurve);
            path.quadTo(outerRightTopCurveX, outerRightBottomCurve, outerRightTopCurveX, innerRightBottomHeightCenter);
            path.lineTo(outerLeft, innerRightBottomHeightCenter);
        }
        // The path is filled and then stroked, so the border is drawn over the fill.
        path.close();
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);

        // Call super to draw child objects.
        super.dispatchDraw(canvas);
    }
}
