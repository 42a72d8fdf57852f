/*
 * Draws a football pitch as the background of a RelativeLayout, then lets the layout draw its
 * children on top. Paints and margins are prepared once in the constructor; dispatchDraw copies
 * the public colour fields into those paints on every pass, fills twelve alternating horizontal
 * stripes, and strokes the touchlines, halfway line, centre circle and a mirrored pair of boxes
 * and arcs at the top and bottom ends. Every size is derived from the current width and height.
 */
package com.melvibex.match.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.melvibex.football.base.application.FootballApplication;

public class PitchView extends RelativeLayout {

    /**
     * Stroke-only paint shared by every pitch marking; its colour is refreshed from lineColor at
     * the start of each draw.
     */
    private Paint linePaint;

    private float scale = -1;
    public MatchShapeItem.MatchResult result = MatchShapeItem.MatchResult.UNDEFINED;
    public int darkColor;
    public int borderColor;
    public int lightColor;
    public int lineColor;

    /**
     * Stroke width in pixels; strokeWidth / 2 is integer division (2), used to stretch horizontal
     * lines so they overlap the vertical strokes at the corners.
     */
    int strokeWidth = 5;
    float strokePadding = 20;
    float marginX;
    float marginY;
    private Paint darkPaint;
    private Paint lightPaint;

    LayoutInflater inflater;

    public PitchView(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        setupPaints(context);
    }

    private void setupPaints(Context context) {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth);
        // Each colour is assigned twice; only the second assignments take effect.
        lightColor = Color.parseColor("#87b683");
        darkColor = Color.parseColor("#87b381");
        lightColor = Color.parseColor("#87b683");
        darkColor = Color.parseColor("#31422F");
        lightPaint = new Paint();
        lightPaint.setStyle(Paint.Style.FILL);
        darkPaint = new Paint();
        darkPaint.setStyle(Paint.Style.FILL);
        strokePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        // Insets of the outer outline from the view edges, 10 dp at the sides and 20 dp at the
        // ends.
        marginX = FootballApplication.dpToPx(10);
        marginY = FootballApplication.dpToPx(20);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Copying the public colour fields here means a caller's change shows up on the next
        // redraw.
        lightPaint.setColor(lightColor);
        darkPaint.setColor(darkColor);
        linePaint.setColor(lineColor);

        int w = getWidth();
        int h = getHeight();
        // Proportions scale with the view; for w=700, h=1400: areaD16=200, areaH16=200 (h / 7 is
        // integer division), centreCircleDX=280, centreCircleDY=82, goalDY=100, goalDX≈291.7,
        // circleRadius=87.
        float areaD16 = w / 3.5f;
        float areaH16 = h / 7;
        float centreCircleDX = w / 2.5f;
        float centreCircleDY = h / 17;
        float goalDY = h / 14;
        float goalDX = (float) (w / 2.4);
        float circleRadius = w / 8;
        int fieldHalf = h / 2;
        // Twelve stripes of fieldHalf / 6 cover the height; for h=1000 each is 83 px, so the
        // stripes reach 996 and the last 4 px are left to the background.
        int stripeHeight = fieldHalf / 6;
        for (int i = 0; i < 12; i++) {
            if (i % 2 == 0) {
                canvas.drawRect(0, stripeHeight * i, w, stripeHeight * i + stripeHeight, darkPaint);
            } else {
                canvas.drawRect(0, stripeHeight * i, w, stripeHeight * i + stripeHeight, lightPaint);
            }
        }
        // Top touchline, the two side lines and the bottom touchline form the outline inset by the
        // margins.
        canvas.drawLine(marginX - strokeWidth / 2, marginY, w - marginX + strokeWidth / 2, marginY, linePaint);
        canvas.drawLine(marginX, marginY, marginX, h - marginY, linePaint);
        canvas.drawLine(w - marginX, marginY, w - marginX, h - marginY, linePaint);
        canvas.drawLine(marginX - strokeWidth / 2, h - marginY, w - marginX + strokeWidth / 2, h - marginY, linePaint);
        // Halfway line at exactly h / 2, with the centre circle centred on it.
        canvas.drawLine(marginX - strokeWidth / 2, fieldHalf, w - marginX + strokeWidth / 2, fieldHalf, linePaint);
        canvas.drawCircle(w / 2, fieldHalf, circleRadius, linePaint);

        // Larger box at the top end: two uprights of width-independent height areaH16 joined by a
        // crossbar.
        canvas.drawLine(areaD16, marginY, areaD16, marginY + areaH16, linePaint);
        canvas.drawLine(w - areaD16, marginY, w - areaD16, marginY + areaH16, linePaint);
        canvas.drawLine(areaD16 - strokeWidth / 2, marginY + areaH16, w - areaD16 + strokeWidth / 2, marginY + areaH16, linePaint);

        // Smaller box inside the larger one at the top end.
        canvas.drawLine(centreCircleDX, marginY, centreCircleDX, marginY + centreCircleDY, linePaint);
        canvas.drawLine(w - centreCircleDX, marginY, w - centreCircleDX, marginY + centreCircleDY, linePaint);
        canvas.drawLine(centreCircleDX - strokeWidth / 2, marginY + centreCircleDY, w - centreCircleDX + strokeWidth / 2, marginY + centreCircleDY, linePaint);
        // Semicircle centred on the top box's front edge; sweeping 0° to 180° covers the lower
        // half, so it bulges into the field.
        canvas.drawArc(new RectF(goalDX, marginY + areaH16 - goalDY / 2, w - goalDX, marginY + areaH16 + goalDY / 2), 0f, 180f, true, linePaint);

        // Bottom end mirrors the top, measuring upward from h - marginY.
        canvas.drawLine(areaD16, h - marginY, areaD16, h - marginY - areaH16, linePaint);
        canvas.drawLine(w - areaD16, h - marginY, w - areaD16, h - marginY - areaH16, linePaint);
        canvas.drawLine(areaD16 - strokeWidth / 2, h - marginY - areaH16, w - areaD16 + strokeWidth / 2, h - marginY - areaH16, linePaint);

        canvas.drawLine(centreCircleDX, h - marginY, centreCircleDX, h - marginY - centreCircleDY, linePaint);
        canvas.drawLine(w - centreCircleDX, h - marginY, w - centreCircleDX, h - marginY - centreCircleDY, linePaint);
        canvas.drawLine(centreCircleDX - strokeWidth / 2, h - marginY - centreCircleDY, w - centreCircleDX + strokeWidth / 2, h - marginY - centreCircleDY, linePaint);
        // Starting at -180° with a 180° sweep draws the upper half, so this arc bulges upward into
        // the field.
        canvas.drawArc(new RectF(goalDX, h - marginY - areaH16 - goalDY / 2, w - goalDX, h - marginY - areaH16 + goalDY / 2), -180f, 180f, true, linePaint);

        // Called last so child views are drawn over the pitch.
        super.dispatchDraw(canvas);
    }
}
