/*
 * Paints 13 rows of home-versus-away bars from a ShapeBarCalculator and lays TextViews over them:
 * a centered caption plus a home value on the left and an away value on the right. setStats stores
 * the calculator and asks for layout and drawing. onMeasure records the width and derives the
 * height from the row geometry. onLayout rebuilds every child from that width, and onDraw asks the
 * calculator to update its bars for the same width before painting. rowTop, rowBottom and barY
 * share one row formula, so each row index places its caption, its values and its bar in the same
 * vertical slot.
 */
package com.melvibex.match.view;

import app.fixtures.ShapeBarCalculator;
import app.res.ResourceIds;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

public class MatchStatisticsView extends LinearLayout {

    private String tag = "matchstatisticsview";
    /**
     * Height of the bar band in each row; read from attributes with a default of 50 px.
     */
    private int barHeight = 50;
    private int textSize = 20;
    private int textColor;
    /**
     * Height of the text band that sits above each bar.
     */
    private int rowHeight = 50;
    /**
     * Drives the measured height and matches the 13 rows, indices 0 to 12, that onDraw and
     * onLayout handle.
     */
    private int rowCount = 13;
    /**
     * One row's text band plus its bar; rows are spaced rowStride + rowPadding apart.
     */
    private int rowStride;
    private int rowPadding = 20;
    /**
     * Half-width of each caption, which spans labelWidth on both sides of the center.
     */
    private int labelWidth = 200;
    /**
     * Both this and sideMargin are recomputed in onLayout from the measured width, so these
     * starting values only hold before the first layout.
     */
    private int valueWidth = 100;
    private int sideMargin = 50;
    private int homeColor;
    private int awayColor;
    private int neutralColor;
    private int innerPadding = 8;
    /**
     * How far in from a bar's outer end the straight edges stop and the quadratic curves take
     * over.
     */
    private int curveWidth = 8;
    /**
     * Set only in onMeasure; onLayout and onDraw read them, so a measure pass has to run before
     * either.
     */
    private int measuredHeight = 0;
    private int measuredWidth = 0;
    /**
     * Shared by every bar; drawBar replaces its shader for each shape.
     */
    Paint paint = new Paint();
    /**
     * Holds whichever TextView was created last; each caption and value creates a new one.
     */
    TextView labelView;
    Resources resources = getResources();
    private ShapeBarCalculator stats;
    private Path path = new Path();

    public MatchStatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, so without this call no bars would be painted.
        setWillNotDraw(false);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(FootballApplication.dpToPx(1.0F));
        // Attributes are read by index from ResourceIds.attrIds113, each with a fallback. If a
        // read throws, the error is logged and the fields not yet read keep their starting values.
        // The finally block recycles the array in both cases.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.attrIds113, 0, 0);
        try {
            textColor = a.getColor(4, Color.parseColor("#333333"));
            textSize = a.getDimensionPixelSize(6, 20);
            rowHeight = a.getDimensionPixelSize(5, 50);
            barHeight = a.getDimensionPixelSize(1, 50);
            homeColor = a.getColor(2, Color.parseColor("#666666"));
            awayColor = a.getColor(0, Color.parseColor("#666666"));
            neutralColor = a.getColor(3, Color.parseColor("#222222"));
        } catch (Exception e) {
            Log.e(tag, "error type array " + e.getMessage());
        } finally {
            a.recycle();
        }
        // Computed after the attributes are read so it reflects the resolved sizes, e.g. the
        // defaults give 50 + 50 = 100.
        rowStride = barHeight + rowHeight;
    }

    /**
     * Each shape fills the vertical band from barY(rowStride - barHeight, row), which equals
     * rowBottom(row), down to barY(rowStride, row). The bar therefore sits directly under its text
     * band; with the defaults, row 2 has text at 260–310 and its bar at 310–360. The path is reset
     * for each shape and stays holding the last shape drawn.
     */
    private void drawBar(Path path, int row, Canvas canvas, float homeValue, float homeBarWidth, float awayValue, float awayBarWidth, boolean roundedEdges) {
        // When both values are zero, a fixed 60 px neutral block is drawn at the center instead,
        // e.g. x 510 to 570 at a width of 1080.
        if (homeValue == 0 && awayValue == 0) {
            // no values: draw a small neutral bar in the middle
            path.reset();
            path.moveTo(measuredWidth / 2 - 30, barY(rowStride - barHeight, row));
            path.lineTo(measuredWidth / 2 + 30, barY(rowStride - barHeight, row));
            path.lineTo(measuredWidth / 2 + 30, barY(rowStride, row));
            path.lineTo(measuredWidth / 2 - 30, barY(rowStride, row));
            path.lineTo(measuredWidth / 2 - 30, barY(rowStride - barHeight, row));
            // Start and end colors are the same, so the gradient gives a solid fill; the shader
            // overrides the paint's color.
            paint.setShader(new LinearGradient(0, barY(rowStride - barHeight, row), 0, barY(rowStride, row), neutralColor, neutralColor, Shader.TileMode.REPEAT));
            canvas.drawPath(path, paint);
        } else {
            path.reset();
            //draw home bar
            path.moveTo(measuredWidth / 2 - homeBarWidth + curveWidth, barY(rowStride - barHeight, row));
            path.lineTo(measuredWidth / 2, barY(rowStride - barHeight, row));
            path.lineTo(measuredWidth / 2, barY(rowStride, row));
            path.lineTo(measuredWidth / 2 - homeBarWidth + curveWidth, barY(rowStride, row));
            // barHeight / 2 is integer division, so the curves meet at mid-height rounded down.
            path.quadTo(measuredWidth / 2 - homeBarWidth, barY(rowStride, row), measuredWidth / 2 - homeBarWidth, barY(rowStride, row) - barHeight / 2);
            path.quadTo(measuredWidth / 2 - homeBarWidth, barY(rowStride - barHeight, row), measuredWidth / 2 - homeBarWidth + curveWidth, barY(rowStride - barHeight, row));
            paint.setShader(new LinearGradient(0, barY(rowStride - barHeight, row), 0, barY(rowStride, row), homeColor, homeColor, Shader.TileMode.REPEAT));
            canvas.drawPath(path, paint);
            path.reset();
            //draw away bar
            path.moveTo(measuredWidth / 2, barY(rowStride - barHeight, row));
            path.lineTo(measuredWidth / 2 + awayBarWidth - curveWidth, barY(rowStride - barHeight, row));
            path.quadTo(measuredWidth / 2 + awayBarWidth, barY(rowStride - barHeight, row), measuredWidth / 2 + awayBarWidth, barY(rowStride, row) - barHeight / 2);
            path.quadTo(measuredWidth / 2 + awayBarWidth, barY(rowStride, row), measuredWidth / 2 + awayBarWidth - curveWidth, barY(rowStride, row));
            path.lineTo(measuredWidth / 2, barY(rowStride, row));
            path.lineTo(measuredWidth / 2, barY(rowStride - barHeight, row));
            paint.setShader(new LinearGradient(0, barY(rowStride - barHeight, row), 0, barY(rowStride, row), awayColor, awayColor, Shader.TileMode.REPEAT));
            canvas.drawPath(path, paint);
        }
    }

    private int rowBottom(int index) {
        return rowTop(index) + rowHeight;
    }

    /**
     * Equals (rowStride + rowPadding) × index + rowPadding, e.g. the defaults give 260 for index
     * 2. barY uses the same offset, so changing one without the other would misalign text and
     * bars.
     */
    private int rowTop(int index) {
        return (rowStride * index) + (index * rowPadding) + rowPadding;
    }

    /**
     * addViewInLayout adds the child without requesting another layout. That matters because this
     * runs inside onLayout, where addView would schedule layout again. The child is placed
     * directly with layout(), in the left column from sideMargin to sideMargin + valueWidth.
     */
    private void addHomeValue(String homeValue, int index) {
        labelView = new TextView(getContext());
        labelView.setText(homeValue);
        labelView.setTextColor(textColor);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        labelView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        labelView.layout(sideMargin, rowTop(index), sideMargin + valueWidth, rowBottom(index));
        addViewInLayout(labelView, -1, new ViewGroup.LayoutParams(valueWidth, rowBottom(index)), true);
    }

    /**
     * Mirror of addHomeValue, right-aligned so the column ends sideMargin before the measured
     * width.
     */
    private void addAwayValue(String awayValue, int index) {
        labelView = new TextView(getContext());
        labelView.setText(awayValue);
        labelView.setTextColor(textColor);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        labelView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        labelView.layout(measuredWidth - valueWidth - sideMargin, rowTop(index), measuredWidth - sideMargin, rowBottom(index));
        addViewInLayout(labelView, -1, new ViewGroup.LayoutParams(valueWidth, rowBottom(index)), true);
    }

    private int barY(int yPos, int index) {
        return yPos + (rowStride * index) + (index * rowPadding) + rowPadding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0);
        // Without a calculator only the clear is done and no bars appear.
        if (stats==null){
            return;
        }
        path.reset();
        // Called with the current width before any bar-width field is read below, so the widths
        // are computed for this frame's size.
        stats.updateBars(measuredWidth);

        paint.setStrokeWidth(1);
        paint.setColor(Color.parseColor("#5fdbbc"));
        // FILL makes each path paint as a solid shape; the shaders set in drawBar override this
        // color.
        paint.setStyle(Paint.Style.FILL);
        // Each row passes a home value with its bar width and an away value with its bar width.
        // The row indices match the ones onLayout uses for the same calculator fields, e.g. row 0
        // uses homeFouls and awayFouls in both.
        drawBar(path, 0, canvas, stats.homeFouls, stats.homeBarF, stats.awayFouls, stats.awayBarF, true);
        // Paints again the shape drawBar left in the path, which is the away or neutral shape,
        // using the current shader.
        canvas.drawPath(path, paint);
        drawBar(path, 1, canvas, stats.homeShotsA, stats.homeBarA, stats.awayShotsA, stats.awayBarA, true);
        canvas.drawPath(path, paint);
        drawBar(path, 2, canvas, stats.homeShotsB, stats.homeBarB, stats.awayShotsB, stats.awayBarB, true);
        canvas.drawPath(path, paint);
        drawBar(path, 3, canvas, stats.homeTackles, stats.homeBarL, stats.awayTackles, stats.awayBarL, true);
        canvas.drawPath(path, paint);
        drawBar(path, 4, canvas, stats.homePasses, stats.homeBarM, stats.awayPasses, stats.awayBarM, true);
        canvas.drawPath(path, paint);
        drawBar(path, 5, canvas, stats.homeGoalsA, stats.homeBarC, stats.awayGoalsA, stats.awayBarC, true);
        canvas.drawPath(path, paint);
        drawBar(path, 6, canvas, stats.homeYellows, stats.homeBarH, stats.awayYellows, stats.awayBarH, true);
        canvas.drawPath(path, paint);
        drawBar(path, 7, canvas, stats.homeCorners, stats.homeBarG, stats.awayCorners, stats.awayBarG, true);
        canvas.drawPath(path, paint);
        drawBar(path, 8, canvas, stats.homeGoalsB, stats.homeBarD, stats.awayGoalsB, stats.awayBarD, true);
        canvas.drawPath(path, paint);
        drawBar(path, 9, canvas, stats.totalScore, stats.homeBarE, stats.totalScoreB, stats.awayBarE, true);
        canvas.drawPath(path, paint);
        drawBar(path, 10, canvas, stats.homePossession, stats.homeBarI, stats.awayPossession, stats.awayBarI, true);
        drawBar(path, 11, canvas, stats.homeSaves, stats.homeBarK, stats.awaySaves, stats.awayBarK, true);
        drawBar(path, 12, canvas, stats.homeOffsides, stats.homeBarJ, stats.awayOffsides, stats.awayBarJ, true);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every pass clears all children first, so captions and values are rebuilt from the
        // current stats rather than added again.
        removeAllViews();
        if (stats==null){
            return;
        }
        // The value column is a quarter of the width and the margin a quarter of that, e.g. 1080
        // gives 270 and 67. The left values then span 67–337 and the right values 743–1013.
        valueWidth = measuredWidth / 4;
        sideMargin = valueWidth / 4;
        labelView = new TextView(getContext());
        labelView.setText(resources.getString(R.string.possessiontime));
        labelView.setTextColor(textColor);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        labelView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        labelView.layout(measuredWidth / 2 - labelWidth, rowTop(0), measuredWidth / 2 + labelWidth, rowBottom(0));
        addViewInLayout(labelView, -1, new ViewGroup.LayoutParams(200, 50), true);
        // Only row 0 gets a "%" suffix; the other rows show the plain number from string
        // concatenation.
        addHomeValue(stats.homeFouls + "%", 0);
        addAwayValue(stats.awayFouls + "%", 0);

        labelView = new TextView(getContext());
        labelView.setText(resources.getString(R.string.shotstotals));
        labelView.setTextColor(textColor);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        labelView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        labelView.layout(measuredWidth / 2 - labelWidth, rowTop(1), measuredWidth / 2 + labelWidth, rowBottom(1));
        addViewInLayout(labelView, -1, new ViewGroup.LayoutParams(200, rowBottom(0)), true);
        addHomeValue(stats.homeShotsA + "", 1);
        addAwayValue(stats.awayShotsA + "", 1);

        labelView = new TextView(getContext());
        labelView.setText(resources.getString(R.string.shotsgoal));
        labelView.setTextColor(textColor);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        labelView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        labelView.layout(measuredWidth / 2 - labelWidth, rowTop(2), measuredWidth / 2 + labelWidth, rowBottom(2));
        addViewInLayout(labelView, -1, new ViewGroup.LayoutParams(200, 50), true);
        addHomeValue(stats.homeShotsB + "", 2);
        addAwayValue(stats.awayShotsB + "", 2);

        labelView = new TextView(getContext());
        labelView.setText(resources.getString(R.string.shotsgoalmissed));
        labelView.setTextColor(textColor);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        labelView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        labelView.layout(measuredWidth / 2 - labelWidth, rowTop(3), measuredWidth / 2 + labelWidth, rowBottom(3));
        addViewInLayout(labelView, -1, new ViewGroup.LayoutParams(200, 50), true);
        addHomeValue(stats.homeTackles + "", 3);
        addAwayValue(stats.awayTackles + "", 3);

        labelView = new TextView(getContext());
        labelView.setText(resources.getString(R.string.shotsgoalblocked));
        labelView.setTextColor(textColor);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        labelView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        labelView.layout(measuredWidth / 2 - labelWidth, rowTop(4), measuredWidth / 2 + labelWidth, rowBottom(4));
        addViewInLayout(labelView, -1, new ViewGroup.LayoutParams(200, 50), true);
        addHomeValue(stats.homePasses + "", 4);
        addAwayValue(stats.awayPasses + "", 4);

        labelView = new TextView(getContext());
        labelView.setText(resources.getString(R.string.fouls));
        labelView.setTextColor(textColor);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        labelView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        labelView.layout(measuredWidth / 2 - labelWidth, rowTop(5), measuredWidth / 2 + labelWidth, rowBottom(5));
        addViewInLayout(labelView, -1, new ViewGroup.LayoutParams(200, 50), true);
        addHomeValue(stats.homeGoalsA + "", 5);
        addAwayValue(stats.awayGoalsA + "", 5);

        labelView = new TextView(getContext());
        labelView.setText(resources.getString(R.string.corners));
        labelView.setTextColor(textColor);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        labelView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        labelView.layout(measuredWidth / 2 - labelWidth, rowTop(6), measuredWidth / 2 + labelWidth, rowBottom(6));
        addViewInLayout(labelView, -1, new ViewGroup.LayoutParams(200, 50), true);
        addHomeValue(stats.homeYellows + "", 6);
        addAwayValue(stats.awayYellows + "", 6);

        labelView = new TextView(getContext());
        labelView.setText(resources.getString(R.string.offsides));
        labelView.setTextColor(textColor);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        labelView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        labelView.layout(measuredWidth / 2 - labelWidth, rowTop(7), measuredWidth / 2 + labelWidth, rowBottom(7));
        addViewInLayout(labelView, -1, new ViewGroup.LayoutParams(200, 50), true);
        addHomeValue(stats.homeCorners + "", 7);
        addAwayValue(stats.awayCorners + "", 7);

        labelView = new TextView(getContext());
        labelView.setText(resources.getString(R.string.yellowcards));
        labelView.setTextColor(textColor);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        labelView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        labelView.layout(measuredWidth / 2 - labelWidth, rowTop(8), measuredWidth / 2 + labelWidth, rowBottom(8));
        addViewInLayout(labelView, -1, new ViewGroup.LayoutParams(200, 50), true);
        addHomeValue(stats.homeGoalsB + "", 8);
        addAwayValue(stats.awayGoalsB + "", 8);

        labelView = new TextView(getContext());
        labelView.setText(resources.getString(R.string.redcards));
        labelView.setTextColor(textColor);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        labelView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        labelView.layout(measuredWidth / 2 - labelWidth, rowTop(9), measuredWidth / 2 + labelWidth, rowBottom(9));
        addViewInLayout(labelView, -1, new ViewGroup.LayoutParams(200, 50), true);
        // Row 9 shows totalScore and totalScoreB, the same pair onDraw passes for row 9.
        addHomeValue(stats.totalScore + "", 9);
        addAwayValue(stats.totalScoreB + "", 9);

        labelView = new TextView(getContext());
        labelView.setText(resources.getString(R.string.saves));
        labelView.setTextColor(textColor);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        labelView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        labelView.layout(measuredWidth / 2 - labelWidth, rowTop(10), measuredWidth / 2 + labelWidth, rowBottom(10));
        addViewInLayout(labelView, -1, new ViewGroup.LayoutParams(200, 50), true);
        addHomeValue(stats.homePossession + "", 10);
        addAwayValue(stats.awayPossession + "", 10);

        labelView = new TextView(getContext());
        labelView.setText(resources.getString(R.string.passestotal));
        labelView.setTextColor(textColor);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        labelView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        labelView.layout(measuredWidth / 2 - labelWidth, rowTop(11), measuredWidth / 2 + labelWidth, rowBottom(11));
        addViewInLayout(labelView, -1, new ViewGroup.LayoutParams(200, 50), true);
        addHomeValue(stats.homeSaves + "", 11);
        addAwayValue(stats.awaySaves + "", 11);

        labelView = new TextView(getContext());
        labelView.setText(resources.getString(R.string.passesaccurate));
        labelView.setTextColor(textColor);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        labelView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        labelView.layout(measuredWidth / 2 - labelWidth, rowTop(12), measuredWidth / 2 + labelWidth, rowBottom(12));
        addViewInLayout(labelView, -1, new ViewGroup.LayoutParams(200, 50), true);
        // The last row, index 12, is the final one covered by rowCount and the measured height.
        addHomeValue(stats.homeOffsides + "", 12);
        addAwayValue(stats.awayOffsides + "", 12);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the spec size whatever the mode. The height comes from the row geometry,
        // e.g. the defaults give 100 × 13 + 13 × 20 + 20 = 1580. That is the bottom of row 12's
        // bar (1560) plus one padding.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = (rowStride * rowCount) + (rowCount * rowPadding) + rowPadding;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Overrides whatever super.onMeasure set, so the LinearLayout's own measurement does not
        // decide the size.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Stores the reference and requests the layout pass that builds the labels and the draw that
     * paints the bars.
     */
    public void setStats(ShapeBarCalculator stats) {
        // A null value makes the next layout remove all children and the next draw only clear the
        // canvas.
        this.stats = stats;
        requestLayout();
        invalidate();
    }
}
