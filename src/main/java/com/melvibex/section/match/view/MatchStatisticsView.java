/*
 * Draws a two-sided bar chart of nine match statistics, one row per statistic, with home values
 * growing left from the center and away values growing right. onMeasure records the width and
 * fixes the height from the row geometry. onLayout rebuilds the text children (a centered caption
 * plus a left and a right number per row) and places each one by hand. onDraw then paints the bars
 * under each text strip. setStats stores the data and triggers both passes, and while no
 * statistics are set the view shows no labels or bars; rowTop, rowBottom and rowOffset give the
 * row positions shared by labels and bars.
 */
package com.melvibex.section.match.view;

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

import com.melvibex.common.resources.AppResources;
import com.melvibex.football.base.application.FootballApplication;
import com.melvibex.football.base.model.MatchStatistics;

/**
 * Extends LinearLayout only to host hand-placed children; onLayout does not call super and
 * positions every child itself with layout.
 */
public class MatchStatisticsView extends LinearLayout {

    private String logTag = "matchstatisticsview";

    /**
     * Sizes are in pixels; the constructor replaces barHeight, textSize and textHolderSize with
     * styled values, and onLayout recomputes valueWidth and sideMargin from the measured width
     * before any label reads them.
     */
    private int barHeight = 50;
    private int textSize = 20;
    private int textHolderSize = 50;
    /**
     * Number of statistic rows; onMeasure sizes the view from it, and it has to match the nine
     * indices (0 to 8) that onLayout and onDraw fill.
     */
    private int rowCount = 9;
    /**
     * Vertical gap added above every row and once more at the bottom of the view.
     */
    private int padding = 20;
    /**
     * Half the width of each centered caption, so a caption spans 400 px around the horizontal
     * center.
     */
    private int labelHalfWidth = 200;
    private int valueWidth = 100;
    private int sideMargin = 50;
    private int barStrokeWidth = 8;
    /**
     * Distance from a bar's outer end at which the rounded corner begins; the two quadratic curves
     * in drawBars bend across it.
     */
    private int barCornerInset = 8;
    /**
     * Set in onMeasure and read by layout and drawing; the width stays 0 until the first measure
     * pass.
     */
    private int measuredHeight = 0;
    private int measuredWidth = 0;

    private int textColor;
    private int homeColor;
    private int awayColor;
    private int inactiveColor;
    /**
     * Height of one row: a text strip of textHolderSize above a bar of barHeight, with padding
     * kept outside it.
     */
    private int rowHeight;

    Paint paint = new Paint();
    Resources resources = getResources();
    private Path path = new Path();
    /**
     * Null until setStats is called; onLayout and onDraw both return early while it is null.
     */
    private MatchStatistics stats;

    /**
     * Holds the most recently created value label; each addLeftLabel or addRightLabel call
     * replaces it.
     */
    TextView labelView;

    public MatchStatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default, so without this the bars would never be painted.
        setWillNotDraw(false);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(FootballApplication.dpToPx(1.0f));

        // Reads the MatchStats attributes from XML; every lookup below supplies a default that is
        // used when the attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.MatchStatsStyleable.MatchStats, 0, 0);

        try {
            textColor = a.getColor(AppResources.MatchStatsStyleable.MatchStats_MatchStatsTextColor, Color.parseColor("#333333"));
            textSize = a.getDimensionPixelSize(AppResources.MatchStatsStyleable.MatchStats_MatchStatsTextSize, 20);
            textHolderSize = a.getDimensionPixelSize(AppResources.MatchStatsStyleable.MatchStats_MatchStatsTextHolderSize, 50);
            barHeight = a.getDimensionPixelSize(AppResources.MatchStatsStyleable.MatchStats_MatchStatsBarHeight, 50);
            homeColor = a.getColor(AppResources.MatchStatsStyleable.MatchStats_MatchStatsHomeColor, Color.parseColor("#666666"));
            awayColor = a.getColor(AppResources.MatchStatsStyleable.MatchStats_MatchStatsAwayColor, Color.parseColor("#666666"));
            inactiveColor = a.getColor(AppResources.MatchStatsStyleable.MatchStats_MatchStatsInactiveColor, Color.parseColor("#222222"));
            Log.d(logTag, "barheight = " + barHeight);
            Log.d(logTag, "textSize = " + textSize);
            Log.d(logTag, "homecolor = " + homeColor);
            Log.d(logTag, "awaycolor = " + awayColor);

        }catch ( Exception e ){
            // A failed lookup is only logged, and fields after it keep the values they already
            // had; the finally block still recycles the array.
            Log.e(logTag, "error type array " + e.getMessage());
        }finally{
            a.recycle();
        }
        // Computed after the attributes are read so it uses the styled sizes; with the defaults it
        // is 50 + 50 = 100.
        rowHeight = (barHeight + textHolderSize);
    }

    /**
     * Y coordinate inside row index, heightReminder pixels below the row's top edge. drawBars
     * passes rowHeight - barHeight for the bar top and rowHeight for the bar bottom; with defaults
     * and index 2 that gives 200 + 40 + 50 + 20 = 310 and 200 + 40 + 100 + 20 = 360.
     */
    private int rowOffset( int heightReminder , int index ){
        return (rowHeight * index) + (padding * index) + heightReminder + padding;
    }

    /**
     * Top of row index's text strip: each earlier row adds rowHeight plus padding, plus one
     * leading padding. With defaults this is 120 * index + 20, so row 2 starts at 260.
     */
    private int rowTop( int index ){
        return (rowHeight * index) + (index * padding) + padding;
    }

    /**
     * Bottom of the text strip, which is also the top of that row's bar because rowHeight -
     * barHeight equals textHolderSize; row 2 gives 310 with defaults.
     */
    private int rowBottom( int index ){
        return (rowTop(index) + textHolderSize);
    }

    /**
     * requestLayout makes onLayout rebuild the text children for the new values, and invalidate
     * makes onDraw repaint the bars.
     */
    public void setStats(MatchStatistics stats) {
        this.stats = stats;
        requestLayout();
        invalidate();
    }

    /**
     * Paints row index as two filled shapes that meet at the horizontal center. The home bar runs
     * left by HomeScorePercentage pixels and the away bar runs right by AwayScorePercentage
     * pixels, each with a rounded outer end. The raw scores only decide whether both sides are
     * zero. The path argument is reset for each shape and still holds the last shape when the
     * method returns.
     */
    private void drawBars( Path path , int index , Canvas canvas , float HomeScore , float HomeScorePercentage , float AwayScore , float AwayScorePercentage , boolean animate ){

        // When both scores are zero, a 60 px block centered on the middle (center - 30 to center +
        // 30) is filled with inactiveColor so the row is not blank.
        if ( HomeScore == 0 && AwayScore == 0 ) {
            path.reset();
            path.moveTo(measuredWidth / 2 - 30, rowOffset(rowHeight - barHeight, index));
            path.lineTo(measuredWidth / 2 + 30, rowOffset(rowHeight - barHeight, index));
            path.lineTo(measuredWidth / 2 + 30, rowOffset(rowHeight, index));
            path.lineTo(measuredWidth / 2 - 30, rowOffset(rowHeight, index));
            path.lineTo(measuredWidth / 2 - 30, rowOffset(rowHeight - barHeight, index));
            // A gradient whose two colors are equal gives a solid fill; the shader stays set on
            // paint after the call.
            paint.setShader(new LinearGradient(0, rowOffset(rowHeight - barHeight, index), 0, rowOffset(rowHeight, index), inactiveColor, inactiveColor, Shader.TileMode.REPEAT));
            canvas.drawPath(path, paint);
        }else {
            // HOME
            path.reset();
            // Starts barCornerInset in from the home bar's left end. For example, width 1080 and a
            // bar width of 200 start at x = 540 - 200 + 8 = 348, run right to the center at 540,
            // go down to the bar bottom and come back to 348.
            path.moveTo(measuredWidth / 2 - HomeScorePercentage + barCornerInset, rowOffset(rowHeight - barHeight, index));
            path.lineTo(measuredWidth / 2, rowOffset(rowHeight - barHeight, index));
            path.lineTo(measuredWidth / 2, rowOffset(rowHeight, index));
            path.lineTo(measuredWidth / 2 - HomeScorePercentage + barCornerInset, rowOffset(rowHeight, index));
            // Each curve uses the bar's outer corner as control point, going from the bottom edge
            // to the bar's vertical middle at x = center - width and then up to the top edge; with
            // defaults and row 2 the middle is 360 - 25 = 335.
            path.quadTo(measuredWidth / 2 - HomeScorePercentage, rowOffset(rowHeight, index), measuredWidth / 2 - HomeScorePercentage, rowOffset(rowHeight, index) - barHeight / 2);
            path.quadTo(measuredWidth / 2 - HomeScorePercentage, rowOffset(rowHeight - barHeight, index), measuredWidth / 2 - HomeScorePercentage + barCornerInset, rowOffset(rowHeight - barHeight, index));
            paint.setShader(new LinearGradient(0, rowOffset(rowHeight - barHeight, index), 0, rowOffset(rowHeight, index), homeColor, homeColor, Shader.TileMode.REPEAT));
            canvas.drawPath(path, paint);

            //AWAY
            path.reset();
            // Mirror of the home shape: from the center along the top edge to barCornerInset short
            // of center + width, curved around the right end, then back along the bottom edge to
            // the center.
            path.moveTo(measuredWidth / 2, rowOffset(rowHeight - barHeight, index));
            path.lineTo(measuredWidth / 2 + AwayScorePercentage - barCornerInset, rowOffset(rowHeight - barHeight, index));
            path.quadTo(measuredWidth / 2 + AwayScorePercentage, rowOffset(rowHeight - barHeight, index), measuredWidth / 2 + AwayScorePercentage, rowOffset(rowHeight, index) - barHeight / 2);
            path.quadTo(measuredWidth / 2 + AwayScorePercentage, rowOffset(rowHeight, index), measuredWidth / 2 + AwayScorePercentage - barCornerInset, rowOffset(rowHeight, index));
            path.lineTo(measuredWidth / 2, rowOffset(rowHeight, index));
            path.lineTo(measuredWidth / 2, rowOffset(rowHeight - barHeight, index));
            paint.setShader(new LinearGradient(0, rowOffset(rowHeight - barHeight, index), 0, rowOffset(rowHeight, index), awayColor, awayColor, Shader.TileMode.REPEAT));
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Creates the home value text for row index and places it directly with layout, spanning
     * sideMargin to sideMargin + valueWidth horizontally and the row's text strip vertically.
     */
    private void addLeftLabel( String text  , int index ){

        labelView = new TextView(getContext());
        labelView.setText(text);
        labelView.setTextColor(textColor);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX ,textSize);
        labelView.setGravity(Gravity.CENTER);
        labelView.layout(sideMargin , rowTop(index) , sideMargin+ valueWidth , rowBottom(index));
        ViewGroup.LayoutParams params5 = new ViewGroup.LayoutParams(valueWidth,rowBottom(index));
        // addViewInLayout with preventRequestLayout true attaches the child without requesting a
        // new layout pass, so adding children from within onLayout does not schedule another one.
        addViewInLayout(labelView , -1 , params5 , true);
    }

    /**
     * Same as addLeftLabel for the away value, mirrored to end sideMargin pixels before the right
     * edge; for width 1080 it spans 743 to 1013.
     */
    private void addRightLabel(String text  , int index ){

        labelView = new TextView( getContext() );
        labelView.setText( text);
        labelView.setTextColor( textColor);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX ,textSize);
        labelView.setGravity(Gravity.CENTER);
        labelView.layout(measuredWidth - valueWidth - sideMargin , rowTop(index) , measuredWidth - sideMargin , rowBottom(index));
        ViewGroup.LayoutParams params6 = new ViewGroup.LayoutParams(valueWidth,rowBottom(index));
        addViewInLayout(labelView , -1 , params6 , true);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Children are rebuilt on every layout pass, so they are cleared first to keep labels from
        // piling up.
        this.removeAllViews();

        // Without statistics the view stays empty after the clear.
        if ( stats == null ) return;

        // Each value column takes a quarter of the width, and its outer margin a quarter of that,
        // using integer division; width 1080 gives 270 and 67, so the left value spans 67 to 337.
        valueWidth = measuredWidth/4;
        sideMargin = valueWidth/4;

        // Caption for row 0, centered between measuredWidth/2 - labelHalfWidth and measuredWidth/2
        // + labelHalfWidth. Each following block repeats the caption plus left and right values
        // for the next row index, in the same order as the bars in onDraw.
        TextView tv = new TextView(getContext());
        tv.setText( resources.getString( AppResources.StringIds.shotstotals ));
        tv.setTextColor( textColor);
        tv.setTextSize( TypedValue.COMPLEX_UNIT_PX ,textSize);
        tv.setGravity( Gravity.CENTER);
        tv.layout(measuredWidth/2-labelHalfWidth , rowTop(0) , measuredWidth/2 + labelHalfWidth , rowBottom(0));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(200,rowBottom(0));
        addViewInLayout(tv , -1 , params , true);
        addLeftLabel(stats.homeShotsTotal + "" , 0 );
        addRightLabel(stats.awayShotsTotal + "" , 0 );

        tv = new TextView(getContext());
        tv.setText( resources.getString( AppResources.StringIds.shotsgoal ));
        tv.setTextColor( textColor);
        tv.setTextSize( TypedValue.COMPLEX_UNIT_PX ,textSize);
        tv.setGravity( Gravity.CENTER);
        tv.layout(measuredWidth/2-labelHalfWidth , rowTop(1) , measuredWidth/2 + labelHalfWidth , rowBottom(1));
        ViewGroup.LayoutParams params3 = new ViewGroup.LayoutParams(200,50);
        addViewInLayout(tv , -1 , params3 , true);
        addLeftLabel(stats.homeShotsOnGoal + "" , 1 );
        addRightLabel(stats.awayShotsOnGoal + "" , 1 );

        tv = new TextView(getContext());
        tv.setText( resources.getString( AppResources.StringIds.fouls ));
        tv.setTextColor( textColor);
        tv.setTextSize( TypedValue.COMPLEX_UNIT_PX ,textSize);
        tv.setGravity( Gravity.CENTER);
        tv.layout(measuredWidth/2-labelHalfWidth , rowTop(2) , measuredWidth/2 + labelHalfWidth , rowBottom(2));
        ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(200,50);
        addViewInLayout(tv , -1 , params2 , true);
        addLeftLabel(stats.homeFouls + "" , 2 );
        addRightLabel(stats.awayFouls + "" , 2 );

        tv = new TextView(getContext());
        tv.setText( resources.getString( AppResources.StringIds.corners ));
        tv.setTextColor( textColor);
        tv.setTextSize( TypedValue.COMPLEX_UNIT_PX ,textSize);
        tv.setGravity( Gravity.CENTER);
        tv.layout(measuredWidth/2-labelHalfWidth , rowTop(3) , measuredWidth/2 + labelHalfWidth , rowBottom(3));
        ViewGroup.LayoutParams params3a = new ViewGroup.LayoutParams(200,50);
        addViewInLayout(tv , -1 , params3a , true);
        addLeftLabel(stats.homeCorners + "" , 3 );
        addRightLabel(stats.awayCorners + "" , 3 );

        tv = new TextView(getContext());
        tv.setText( resources.getString( AppResources.StringIds.offsides ));
        tv.setTextColor( textColor);
        tv.setTextSize( TypedValue.COMPLEX_UNIT_PX ,textSize);
        tv.setGravity( Gravity.CENTER);
        tv.layout(measuredWidth/2-labelHalfWidth , rowTop(4) , measuredWidth/2 + labelHalfWidth , rowBottom(4));
        ViewGroup.LayoutParams params3b = new ViewGroup.LayoutParams(200,50);
        addViewInLayout(tv , -1 , params3b , true);
        addLeftLabel(stats.homeOffsides + "" , 4 );
        addRightLabel(stats.awayOffsides + "" , 4 );

        tv = new TextView(getContext());
        tv.setText( resources.getString( AppResources.StringIds.possessiontime ));
        tv.setTextColor( textColor);
        tv.setTextSize( TypedValue.COMPLEX_UNIT_PX ,textSize);
        tv.setGravity( Gravity.CENTER);
        tv.layout(measuredWidth/2-labelHalfWidth , rowTop(5) , measuredWidth/2 + labelHalfWidth , rowBottom(5));
        ViewGroup.LayoutParams params4 = new ViewGroup.LayoutParams(200,50);
        addViewInLayout(tv , -1 , params4 , true);
        // Possession values get a percent sign; every other row shows the bare number.
        addLeftLabel(stats.homePossession + "%" , 5 );
        addRightLabel(stats.awayPossession + "%" , 5 );

        tv = new TextView(getContext());
        tv.setText( resources.getString( AppResources.StringIds.yellowcards ));
        tv.setTextColor( textColor);
        tv.setTextSize( TypedValue.COMPLEX_UNIT_PX ,textSize);
        tv.setGravity( Gravity.CENTER);
        tv.layout(measuredWidth/2-labelHalfWidth , rowTop(6) , measuredWidth/2 + labelHalfWidth , rowBottom(6));
        ViewGroup.LayoutParams params5a = new ViewGroup.LayoutParams(200,50);
        addViewInLayout(tv , -1 , params5a , true);
        addLeftLabel(stats.homeYellowCards + "" , 6 );
        addRightLabel(stats.awayYellowCards + "" , 6 );

        tv = new TextView(getContext());
        tv.setText( resources.getString( AppResources.StringIds.redcards ));
        tv.setTextColor( textColor);
        tv.setTextSize( TypedValue.COMPLEX_UNIT_PX ,textSize);
        tv.setGravity( Gravity.CENTER);
        tv.layout(measuredWidth/2-labelHalfWidth , rowTop(7) , measuredWidth/2 + labelHalfWidth , rowBottom(7));
        ViewGroup.LayoutParams params6a = new ViewGroup.LayoutParams(200,50);
        addViewInLayout(tv , -1 , params6a , true);
        addLeftLabel(stats.homeRedCards + "" , 7 );
        addRightLabel(stats.awayRedCards + "" , 7 );

        tv = new TextView(getContext());
        tv.setText( resources.getString( AppResources.StringIds.saves ));
        tv.setTextColor( textColor);
        tv.setTextSize( TypedValue.COMPLEX_UNIT_PX ,textSize);
        tv.setGravity( Gravity.CENTER);
        tv.layout(measuredWidth/2-labelHalfWidth , rowTop(8) , measuredWidth/2 + labelHalfWidth , rowBottom(8));
        ViewGroup.LayoutParams params7a = new ViewGroup.LayoutParams(200,50);
        addViewInLayout(tv , -1 , params7a , true);
        addLeftLabel(stats.homeSaves + "" , 8 );
        addRightLabel(stats.awaySaves + "" , 8 );

    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawColor(Color.TRANSPARENT);

        if ( stats == null ) return;

        path.reset();
        // Called with the current width before any bar is drawn, and the Width fields passed to
        // drawBars below are read only after it.
        stats.calculateBarWidths(measuredWidth);
        paint.setStrokeWidth(1);
        paint.setColor(Color.parseColor("#5fdbbc"));
        // Fill style makes the shapes built in drawBars solid rather than outlined.
        paint.setStyle(Paint.Style.FILL);

        // Row indices 0 to 8 here match the rows laid out in onLayout, so each bar sits directly
        // below its caption and values.
        drawBars( path , 0 , canvas , stats.homeShotsTotal , stats.homeShotsTotalWidth , stats.awayShotsTotal , stats.awayShotsTotalWidth , true );
        canvas.drawPath(path, paint);

        drawBars( path , 1 , canvas , stats.homeShotsOnGoal , stats.homeShotsOnGoalWidth , stats.awayShotsOnGoal , stats.awayShotsOnGoalWidth , true );
        canvas.drawPath(path, paint);

        drawBars( path , 2 , canvas , stats.homeFouls , stats.homeFoulsWidth , stats.awayFouls , stats.awayFoulsWidth , true );
        canvas.drawPath(path, paint);

        drawBars( path , 3 , canvas , stats.homeCorners , stats.homeCornersWidth , stats.awayCorners , stats.awayCornersWidth , true );
        canvas.drawPath(path, paint);

        drawBars( path , 4 , canvas , stats.homeOffsides , stats.homeOffsidesWidth , stats.awayOffsides , stats.awayOffsidesWidth , true );
        canvas.drawPath(path, paint);

        drawBars( path , 5 , canvas , stats.homePossession , stats.homePossessionWidth , stats.awayPossession , stats.awayPossessionWidth , true );
        canvas.drawPath(path, paint);

        drawBars( path , 6 , canvas , stats.homeYellowCards , stats.homeYellowCardsWidth , stats.awayYellowCards , stats.awayYellowCardsWidth , true );
        canvas.drawPath(path, paint);

        drawBars( path , 7 , canvas , stats.homeRedCards , stats.homeRedCardsWidth , stats.awayRedCards , stats.awayRedCardsWidth , true );
        canvas.drawPath(path, paint);

        drawBars( path , 8 , canvas , stats.homeSaves , stats.homeSavesWidth , stats.awaySaves , stats.awaySavesWidth , true );

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the parent's width whatever the mode. The height ignores heightMeasureSpec and
        // comes from the rows alone; with defaults it is 100 * 9 + 9 * 20 + 20 = 1100 px.
        measuredWidth = MeasureSpec.getSize( widthMeasureSpec );
        measuredHeight = rowHeight * rowCount + (rowCount * padding) + padding;
        // super.onMeasure runs first and setMeasuredDimension after it, so the size computed here
        // is the one that stays.
        super.onMeasure( widthMeasureSpec , heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
