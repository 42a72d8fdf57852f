/*
 * Draws a card that fills one half of its width and joins a narrow central tab straddling the
 * midline, then positions four children over it. dispatchDraw first strokes a gray vertical line
 * at the centre. It then builds one closed path from width, height, gap and verticalPadding, fills
 * it and outlines it, and only then lets the children draw on top. onMeasure and onLayout expect
 * exactly this child order: a centre column view, an icon, an ImageView and a text view. Their
 * bounds are computed from the same gap, mirrored and padding fields, so changing any of these
 * moves both the drawing and the children.
 */
package com.melvibex.match.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class MatchShapeView extends ViewGroup {

    private Paint outlinePaint;
    private Paint centerLinePaint;
    private Paint fillPaint;
    /**
     * Both colours are copied into the paints at the start of every dispatchDraw, so a new value
     * shows on the next draw.
     */
    public int strokeColor;
    public int fillColor;


    /**
     * Inset of the card body from the top and bottom edges; the central tab ignores it and always
     * spans the middle half of the height.
     */
    public int verticalPadding;
    public String label;
    public String itemType = "eventitem";

    /**
     * When true, the card body sits in the left half and the tab reaches right across the midline;
     * when false, the body is in the right half.
     */
    public boolean mirrored = false;
    /**
     * Width in pixels of the central tab and of child 0, centred on width / 2.
     */
    public int gap = 0;
    /**
     * Added to verticalPadding to place the image's top edge; it also enters the image size
     * formula in onLayout.
     */
    public int iconTopOffset = 16;
    public int sideMargin = 8;
    public MatchShapeItem.MatchResult shapeType = MatchShapeItem.MatchResult.UNDEFINED;

    LayoutInflater inflater;

    public MatchShapeView(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        initPaints(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The paints are created once here so that each draw only changes colours. The fill paint has
     * no stroke width, and the centre-line colour is fixed.
     */
    private void initPaints(Context context) {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(false);
        fillPaint.setStyle(Paint.Style.FILL);

        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setDither(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(1);

        centerLinePaint = new Paint();
        centerLinePaint.setAntiAlias(true);
        centerLinePaint.setDither(true);
        centerLinePaint.setStyle(Paint.Style.STROKE);
        centerLinePaint.setStrokeWidth(1);
        centerLinePaint.setColor(Color.parseColor("#999999"));
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        fillPaint.setColor(fillColor);
        outlinePaint.setColor(strokeColor);

        int width = getWidth();
        int height = getHeight();
        // With height 100 and gap 20: half = 10, qheight = 50 and offset = 25. The tab then covers
        // y 25..75, and offset is how far the curved corner reaches from the tab edge into the
        // body.
        int half = gap / 2;
        int qheight = height / 2;
        int offset = (height - qheight) / 2;

        Path centerLine = new Path();
        centerLine.moveTo(width / 2, 0);
        centerLine.lineTo(width / 2, height);
        centerLine.close();
        canvas.drawPath(centerLine, centerLinePaint);

        Path path = new Path();
        // Left body: from the top-left, the path runs right to 25 px short of the tab, curves down
        // into the tab's top, crosses the midline and back, curves out to the bottom edge, and
        // returns along x = 0.
        if (mirrored) {
            path.moveTo(0, verticalPadding); //1
            path.lineTo(width / 2 - half - offset, verticalPadding); //2
            path.quadTo(
                    width / 2 - half, verticalPadding,
                    width / 2 - half, qheight - qheight / 2); //3
            path.lineTo(width / 2 + half, qheight - qheight / 2); //4
            path.lineTo(width / 2 + half, qheight + qheight / 2); //5
            path.lineTo(width / 2 - half, qheight + qheight / 2); //6
            path.quadTo(
                    width / 2 - half, height - verticalPadding,
                    width / 2 - half - offset, height - verticalPadding); //7
            path.lineTo(0, height - verticalPadding); //8
            path.lineTo(0, verticalPadding); //9
        } else {
            // Right body, starting at the tab's top-left corner. With width 400 and the numbers
            // above, the tab spans x 190..210 and the curve ends at (235, verticalPadding) before
            // the body runs to x = 400.
            path.moveTo(width / 2 - half, qheight - qheight / 2); //1
            path.lineTo(width / 2 + half, qheight - qheight / 2); //2
            path.quadTo(
                    width / 2 + half, verticalPadding,
                    width / 2 + half + offset, verticalPadding); //3
            path.lineTo(width, verticalPadding); //4
            path.lineTo(width, height - verticalPadding); //5
            path.lineTo(width / 2 + half + offset, height - verticalPadding); //6
            path.quadTo(
                    width / 2 + half, height - verticalPadding,
                    width / 2 + half, qheight + qheight / 2); //7
            path.lineTo(width / 2 - half, qheight + qheight / 2); //8
        }
        path.close();
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, outlinePaint);
        // Children are drawn after the shape so that they sit on top of it.
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = getWidth();
        int h = getHeight();
        // s and e are the left and right edges of the central gap column, the same span the tab
        // uses.
        int s = w / 2 - gap / 2;
        int e = w / 2 + gap / 2;

        View middleEvent = getChildAt(0);
        View icon = getChildAt(1);
        ImageView image = ((ImageView) getChildAt(2));
        View eventText = getChildAt(3);

        middleEvent.layout(s, 0, e, getHeight());

        // Reduces to h - 3 * verticalPadding - iconTopOffset. With h 100, padding 10 and offset
        // 16, size is 54.
        int size = h - (verticalPadding + iconTopOffset) * 2 - verticalPadding + iconTopOffset;
        if (mirrored) {
            icon.layout(s - 48, 0, s, getHeight());
            // The image is size pixels wide at the outer edge. Its bottom is padding + padding / 2
            // + sideMargin + size, so with the numbers above it spans y 26..77. The text fills the
            // room between the image and the 48 px icon, with a 4 px margin on each side.
            image.layout(sideMargin, verticalPadding + iconTopOffset, sideMargin + size, verticalPadding + verticalPadding / 2 + sideMargin + size);
            eventText.layout(sideMargin + size + 4, verticalPadding, s - 52, h - verticalPadding);
        } else {
            icon.layout(e, 0, e + 48, getHeight());
            image.layout(w - sideMargin - size, verticalPadding + iconTopOffset, w - sideMargin, verticalPadding + verticalPadding / 2 + sideMargin + size);
            eventText.layout(e + 52, verticalPadding, w - sideMargin - size - 4, h - verticalPadding);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View middleEvent = getChildAt(0);
        View middleIcon = getChildAt(1);
        View middleImage = getChildAt(2);
        View eventText = getChildAt(3);
        // Child 0 is measured exactly gap wide and full height, children 1 and 2 at 50 x 50. Child
        // 3 gets half the width minus the height, 50 and half the gap. onLayout later places each
        // child at its own coordinates regardless.
        middleEvent.measure(MeasureSpec.makeMeasureSpec(gap, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
        middleIcon.measure(MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY));
        middleImage.measure(MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY));
        eventText.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) / 2 - MeasureSpec.getSize(heightMeasureSpec) - 50 - gap / 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - verticalPadding - verticalPadding, MeasureSpec.EXACTLY));
        // The inherited measurement sets this view's own size from the incoming specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
