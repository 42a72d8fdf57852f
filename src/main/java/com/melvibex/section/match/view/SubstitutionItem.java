/*
 * Draws a custom background behind a horizontal row of child views: a grey vertical line at the
 * horizontal center, and a filled, outlined panel that covers one half of the row and joins a box
 * around the center. The two-argument constructor takes the colors and the center box width from
 * XML attributes. The other constructors leave them at 0, which gives transparent colors and a
 * zero-width box. dispatchDraw rebuilds the path on every draw from the current size and the
 * public fields.
 */
package com.melvibex.section.match.view;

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

import com.melvibex.common.widget.R;

public class SubstitutionItem extends LinearLayout {

    LayoutInflater inflater;
    private Paint borderPaint;
    private Paint linePaint;
    private Paint fillPaint;
    public int backgroundColor;
    public int borderColor;
    public String logTag = "substitutionItem";
    /**
     * false puts the panel on the right half, true on the left half.
     */
    public boolean flipped = false;
    public int centerItemWidth = 0;
    public int defaultSpacing = 16;
    public int defaultInset = 8;
    /**
     * Vertical gap in pixels between the panel's outer edge and the view's top and bottom. It
     * stays 0 unless set from outside, and it affects the curved panel but not the center box.
     */
    public int inset;
    public MatchShapeItem.ShapeType shape = MatchShapeItem.ShapeType.UNDEFINED;

    public SubstitutionItem(final Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        initPaints(context);
    }

    public SubstitutionItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SubstitutionItem, 0, 0);
        try {
            backgroundColor = ta.getColor(R.styleable.SubstitutionItem_substitutionItemBackgroundColor, Color.parseColor("#eeeeee"));
            borderColor = ta.getColor(R.styleable.SubstitutionItem_substitutionItemBorderColor, Color.parseColor("#eeeeee"));
            // Falls back to 130 pixels when the attribute is absent. dispatchDraw uses half of
            // this on each side of the center.
            centerItemWidth = ta.getDimensionPixelSize(R.styleable.SubstitutionItem_substitutionItemCenterItemWidth, 130);
        } catch (Exception e) {
            Log.e(logTag, "error type array " + e.getMessage());
        } finally {
            ta.recycle();
        }

        initPaints(context);
    }

    public SubstitutionItem(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(context);
        initPaints(context);
    }

    private void initPaints(final Context context) {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(false);
        fillPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1);
        linePaint.setColor(Color.parseColor("#999999"));
    }

    @Override
    protected void dispatchDraw(android.graphics.Canvas canvas) {
        fillPaint.setColor(backgroundColor);
        borderPaint.setColor(borderColor);

        int width = this.getWidth();
        int height = this.getHeight();
        int leftWidth = width / 2;
        // Shadows the field with its half width. For width 400, height 100, field 130 and inset 0,
        // this gives leftWidth 200, half 65, curveInset 25 and curveInsetMargin 25, so the center
        // box spans x 135 to 265 and y 25 to 75.
        int centerItemWidth = this.centerItemWidth / 2;
        int curveInset = (height - (height / 2)) / 2;
        int curveInsetMargin = (height) / 4;

        // vertical center line
        Path p = new Path();
        p.moveTo(leftWidth, 0);
        p.lineTo(leftWidth, height);
        p.close();

        canvas.drawPath(p, linePaint);


        p = new Path();
        // With the numbers above, the path runs from (0,0) right to (110,0), curves through
        // control point (135,0) down to (135,25), goes around the box to (135,75), curves through
        // (135,100) to (110,100), then returns along the left edge.
        if (flipped) {
            p.moveTo(0, 0 + inset);
            p.lineTo(leftWidth - centerItemWidth - curveInset, 0 + inset);
            p.quadTo(leftWidth - centerItemWidth, 0 + inset, leftWidth - centerItemWidth, 0 + (height / 2) - curveInsetMargin);
            p.lineTo(leftWidth + centerItemWidth, 0 + (height / 2) - curveInsetMargin);
            p.lineTo(leftWidth + centerItemWidth, (height / 2) + curveInsetMargin);
            p.lineTo(leftWidth - centerItemWidth, (height / 2) + curveInsetMargin);
            p.quadTo(leftWidth - centerItemWidth, height - inset, leftWidth - centerItemWidth - curveInset, height - inset);
            p.lineTo(0, height - inset);
            p.lineTo(0, 0 + inset);
        } else {
            // Mirror of the flipped path: it starts at the box's top-left corner, runs along the
            // box top to (265,25), curves out to (290,0), covers x 290 to 400, and returns under
            // the box.
            p.moveTo(leftWidth - centerItemWidth, (height / 2) - (height / 2 / 2));
            p.lineTo(leftWidth + centerItemWidth, (height / 2) - (height / 2 / 2));
            p.quadTo(leftWidth + centerItemWidth, 0 + inset, leftWidth + centerItemWidth + curveInset, 0 + inset);
            p.lineTo(width, 0 + inset);
            p.lineTo(width, height - inset);
            p.lineTo(leftWidth + centerItemWidth + curveInset, height - inset);
            p.quadTo(leftWidth + centerItemWidth, height - inset, leftWidth + centerItemWidth, (height / 2) + (height / 2 / 2));
            p.lineTo(leftWidth - centerItemWidth, (height / 2) + (height / 2 / 2));
        }

        p.close();
        // The fill is drawn first and the outline second over the same path, so the fill does not
        // cover the border.
        canvas.drawPath(p, fillPaint);
        canvas.drawPath(p, borderPaint);

        // draw content children on top
        super.dispatchDraw(canvas);
    }


}
