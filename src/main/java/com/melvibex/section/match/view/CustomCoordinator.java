/*
 * Lets a vertical drag collapse or expand the match header above a ViewPager of fragments, moving
 * the app bar, team images, titles and center item in step with the finger. initViews finds the
 * current page's scrollable child (a ScrollView, a sticky-header list or a plain ListView) and
 * caches the header views. dispatchTouchEvent then tracks each gesture and calls translateViews on
 * every move. On release it animates to an end state with animateOpen or animateClose, or snaps
 * with fixViews. The flags are shared: collapsed picks the end layout, fixedFromOpen and
 * fixedFromClosed pick the translation range, and interacting holds back layout passes and
 * re-initialisation during a drag. Touches pass straight through until enable has been called and
 * initViews has cached the views.
 */
package com.melvibex.section.match.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvibex.app.AppIds;
import com.melvibex.core.res.AppResources;
import com.melvibex.football.base.adapter.FragmentAdapter;
import com.melvibex.football.base.application.FootballApplication;
import com.melvibex.football.base.view.MelvibexCoordinator;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Of the page-change callbacks, only the scroll-state one does work. Each time the pager settles
 * it re-runs initViews, so drags act on the newly shown page's scrollable child.
 */
public class CustomCoordinator extends MelvibexCoordinator implements ViewPager.OnPageChangeListener {

    /**
     * Every callback has an empty body, so a subclass overrides only what it needs. onViewsReady
     * fires at the end of initViews. onCollapsed and onExpanded fire from fixViews. The two
     * translated callbacks fire from translateViews with the bar offset and the pager index
     * recorded in findActiveScrollView.
     */
    public abstract static class HeaderStateListener {
        public void onViewsReady() {
        }

        /**
         * Called from translateViews while the collapsed layout is active (fixedFromClosed), so
         * positionY runs from 0 up to headerHeight.
         */
        public void onTranslatedOpen(int positionY, int activeIndex) {
        }

        public void onCollapsed() {
        }

        /**
         * Called from translateViews whenever fixedFromClosed is false, so in open mode positionY
         * runs from maxTopTranslation up to 0.
         */
        public void onTranslatedClosed(int positionY, int activeIndex) {
        }

        public void onExpanded() {
        }
    }

    /**
     * Obtained lazily on the first ACTION_DOWN and cleared on later downs; clearViewReferences
     * drops it, so the next down obtains a fresh one.
     */
    private VelocityTracker velocityTracker = null;

    /**
     * Gates dispatchTouchEvent, fixViews and translateViews. While false, touches go straight to
     * the superclass and the header views are not moved.
     */
    private boolean enabled = false;
    /**
     * fixedFromClosed and fixedFromOpen choose the range the app bar moves in: open mode is
     * maxTopTranslation..0, closed mode is 0..headerHeight. setCollapsed sets exactly one of them.
     * fixViews clears both, sets fixedFromClosed when collapsed, and sets fixedFromOpen only when
     * expanded with a scrollable child, so both can be false.
     */
    private boolean fixedFromClosed = false;
    private boolean fixedFromOpen = false;

    /**
     * Public and may be null; every call site checks it first, and reset clears it.
     */
    public HeaderStateListener listener;

    /**
     * The target end state. A move that lands exactly on an end updates it, animateOpen and
     * animateClose set it before animating, and fixViews reads it to choose the layout.
     */
    private boolean collapsed = false;

    /**
     * True while the bar sits between its ends during a drag. While it is set, layout passes are
     * skipped and initViews refuses to run. fixViews, ACTION_CANCEL, a passed-through ACTION_UP,
     * reset and resetHeader clear it.
     */
    private boolean interacting = false;
    /**
     * Set when onLayout was skipped mid-drag. The next fixViews then requests layout on this whole
     * container instead of only on the app bar.
     */
    private boolean layoutPending = false;

    /**
     * Mirror the last requestDisallowInterceptTouchEvent value sent to the child and to the pager,
     * so repeated enable or disable calls become no-ops.
     */
    private boolean childrenTouchEnabled = true;
    private boolean viewPagerEnabled = true;

    /**
     * When true, move and up events go straight to the superclass; every ACTION_DOWN resets it to
     * false.
     */
    private boolean passToChildren = false;
    /**
     * When true, ACTION_UP returns true after handling, so the child never receives the release.
     * This keeps a drag that only moved the header from registering as a tap or scroll in the
     * list.
     */
    private boolean childrenDisabledAfterUp = false;
    /**
     * Set when a move lands in the between range. If the bar ends fully collapsed with the child
     * at its top, ACTION_UP hands the stored fling velocity to the child.
     */
    private boolean movingTopBar = false;

    /**
     * viewPagerScrolling: once a horizontal drag is detected, the remaining moves of the gesture
     * go to the superclass untouched. listScrolling: vertical slop was exceeded in this gesture,
     * which blocks horizontal detection.
     */
    private boolean viewPagerScrolling = false;
    private boolean listScrolling = false;

    /**
     * On the first move past the slop, thresholdOffset stores that move's ydiff, and later moves
     * subtract it so the bar does not jump by the slop distance. Example: slop 16, first exceeded
     * at ydiff 20 gives offset 20; a later ydiff of 35 moves the bar by 15.
     */
    private boolean thresholdReached = false;

    /**
     * Animation durations in milliseconds; animateOpen and animateClose clamp their
     * velocity-derived time into 10..270.
     */
    private int maxAnimDuration = 270;
    private int minAnimDuration = 10;

    private int touchSlop = 0;
    private int savedPointerId = -1;
    private int toolbarHeight = 0;
    private int headerHeight = 0;
    /**
     * Replaced in initViews by toolbarHeight / 8. It sets the top and bottom margin of the
     * collapsed team images and shrinks them to toolbarHeight - 2 * verticalPadding.
     */
    private int verticalPadding = 10;
    private int activePointerId = -1;
    /**
     * Drag origin. It is reset whenever the bar hits an end or the child takes over, so ydiff then
     * measures from that point.
     */
    private int downY = 0;
    private int downX = 0;
    /**
     * posY and negY are only zeroed here; lastY is the Y of the last move that moved the bar and
     * is the base for yRelative.
     */
    private int posY = 0;
    private int negY = 0;
    private int lastY = 0;
    private int thresholdOffset=0;
    /**
     * Last ViewPager scroll state; any non-idle state counts as horizontal scrolling in
     * ACTION_MOVE.
     */
    private int scrollState = 0;
    /**
     * Recomputed on every ACTION_DOWN. maxTopTranslation is minus the extra-content height, and
     * maxBottomTranslation is 0, the fully open offset in open mode.
     */
    private int maxTopTranslation = 0;
    private int maxBottomTranslation = 0;
    /**
     * Bar offset that ydiff is added to. It is taken at ACTION_DOWN, so a drag that catches a
     * paused animation continues from there, and refreshed when the bar hits an end.
     */
    private int startTranslation = 0;
    /**
     * Pager index recorded in findActiveScrollView and passed to the translation callbacks.
     */
    private int currentPosition = -1;
    /**
     * Read from a dimension resource in initViews; translateViews divides by it to scale the team
     * images.
     */
    private int imageContainerHeight = 0;

    /**
     * View references below are filled by initViews and nulled by clearViewReferences; methods
     * using them catch the resulting exceptions.
     */
    private RelativeLayout appBar;
    private ScrollView scrollView;
    private ListView listView;

    /**
     * Only findActiveScrollView clears this reference; clearViewReferences leaves it.
     */
    private StickyListHeadersListView stickyListView;

    private RelativeLayout fragmentTarget;
    private RelativeLayout offlineIndicator;
    private LinearLayout mainContainer;
    private RelativeLayout extraContent;
    private RelativeLayout textHolderRight;
    private TextView visitorTitle;
    private RelativeLayout textHolderLeft;
    private TextView homeTitle;
    private View imageLeft;
    private View imageRight;
    private View imageHome;
    private View imageVisitor;
    private View centerItem;
    private View dateView;
    private View scoreTimeView;
    private View statusView;
    private Toolbar toolbar;
    private ViewPager viewPager;

    /**
     * Latest header animation. ACTION_DOWN pauses or cancels it, reset cancels it, and
     * clearViewReferences drops it.
     */
    private ValueAnimator animator;

    /**
     * Passes 0 as the default style attribute.
     */
    public CustomCoordinator(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public CustomCoordinator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomCoordinator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, 0);
    }

    /**
     * Delegates with null attributes.
     */
    public CustomCoordinator(Context context) {
        this(context, null);
    }

    public static String TAG = "customcoord";

    /**
     * Touch handling and header translation stay inert until this is called; initViews calls
     * disable when its lookups throw.
     */
    @Override
    public void enable() {
        enabled = true;
    }

    @Override
    public void disable() {
        enabled = false;
    }

    /**
     * Null-checked because detachViews and clearViewReferences clear extraContent.
     */
    @Override
    public void hideContentToolbar() {
        if (extraContent != null) {
            Log.d(TAG, "hide content toolbar");
            this.extraContent.setVisibility(RelativeLayout.GONE);
        }
    }

    @Override
    public void showContentToolbar() {
        if (extraContent != null) {
            Log.d(TAG, "show content toolbar");
            this.extraContent.setVisibility(RelativeLayout.VISIBLE);
        }
    }

    /**
     * Skipped mid-drag so no layout pass runs while views are translated. fixViews clears
     * interacting before it requests layout again.
     */
    @Override
    public void requestLayout() {
        if (interacting) {
            Log.d(TAG, "#9 on requestlayout cancel");
            return;
        }
        super.requestLayout();
        Log.d(TAG, "#9 request layout");
    }

    /**
     * When a pass arrives mid-drag, it is dropped and recorded in layoutPending so fixViews can
     * re-request it.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (interacting) {
            layoutPending = true;
            Log.d(TAG, "#9 on layout cancel");
            return;
        }
        super.onLayout(changed, left, top, right, bottom);
        Log.d(TAG, "#9 on layout");
    }

    /**
     * Clears extraContent and the cached views; initViews must run again before touch handling can
     * work.
     */
    @Override
    public void detachViews() {
        extraContent = null;
        clearViewReferences();
    }

    /**
     * Returns every header view to zero offset and restores full icon alpha. It then disables
     * touch handling, stops the animator, unregisters from the pager and drops all references and
     * the listener. The whole body sits in one try with an empty catch, so an exception from a
     * missing view ends the reset at that step without a log entry.
     */
    @Override
    public void reset() {
        interacting = false;
        try {

            toolbar.setTranslationY(0);
            appBar.setTranslationY(0);
            fragmentTarget.setTranslationY(0);
            extraContent.setTranslationY(0);
            mainContainer.setTranslationY(0);
            textHolderRight.setTranslationY(0);
            textHolderLeft.setTranslationY(0);
            imageRight.setTranslationY(0);
            imageLeft.setTranslationY(0);
            offlineIndicator.setTranslationY(0);

            enableViewPager();
            activateChildren();

            // Each item has its own try, so an item without an icon (getIcon returning null) is
            // logged and the loop continues.
            for (int i = 0; i < toolbar.getMenu().size(); i++) {
                try {
                    toolbar.getMenu().getItem(i).getIcon().setAlpha(255);
                } catch (Exception ex) {
                    Log.e(TAG, "error toolbar set " + ex.getMessage());
                }
            }

            // The child and pager calls below repeat the ones above; both are no-ops once their
            // flags are back to true.
            disable();

            enableViewPager();
            activateChildren();

            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            // Runs before clearViewReferences, which nulls viewPager.
            viewPager.removeOnPageChangeListener(this);
            clearViewReferences();

            // lastY, negY and the pointer are zeroed; the other gesture fields are reset on the
            // next ACTION_DOWN.
            lastY = 0;
            negY = 0;
            savedPointerId = -1;
            listener = null;

        } catch (Exception ex) {
        }

    }

    /**
     * Also drops the animator and the velocity tracker, so the next ACTION_DOWN obtains a new
     * tracker.
     */
    private void clearViewReferences() {
        toolbar = null;
        appBar = null;
        scrollView = null;
        listView = null;
        fragmentTarget = null;
        offlineIndicator = null;
        mainContainer = null;
        extraContent = null;
        textHolderRight = null;
        visitorTitle = null;
        textHolderLeft = null;
        homeTitle = null;
        imageLeft = null;
        imageRight = null;
        imageHome = null;
        imageVisitor = null;
        centerItem = null;
        dateView = null;
        scoreTimeView = null;
        statusView = null;
        viewPager = null;
        animator = null;
        velocityTracker = null;
    }

    /**
     * Forces the expanded state and empties the extra-content container. It resizes that container
     * to the header dimension and anchors it below the toolbar, then drops the cached views.
     */
    @Override
    public void resetHeader() {
        interacting = false;
        // Runs fixViews, since interacting was just cleared, while the references are still
        // cached.
        this.setCollapsed(false);
        RelativeLayout toolbarExtraMatainfo = ((RelativeLayout) findViewById(AppIds.ViewIds.toolbar_extra_content));
        toolbarExtraMatainfo.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) toolbarExtraMatainfo.getLayoutParams());
        int actualMatchinfoContainerHeight = (int) getResources().getDimension(AppResources.dimen.match_info_header_height);
        layoutParams.height = actualMatchinfoContainerHeight;
        layoutParams.addRule(RelativeLayout.BELOW, AppIds.ViewIds.app_toolbar);
        this.clearViewReferences();
    }

    /**
     * Sets the mode flags directly as well as collapsed, so the next drag uses the matching range
     * even before fixViews runs.
     */
    @Override
    public void setCollapsed(boolean collapsed_) {
        collapsed = collapsed_;
        fixedFromOpen = !collapsed;
        fixedFromClosed = collapsed;

        // Mid-drag the layout is left alone; the next fixViews, from ACTION_UP or an animation
        // end, applies the new state.
        if(!interacting) {
            fixViews();
        }
    }

    /**
     * Idle means the pager has settled on a page, so initViews re-finds that page's scrollable
     * child. initViews returns false mid-drag.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;

        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {

            Log.d(TAG, "com.melvibex.base.view pager on pge scroll state changed to idle. current active: " + viewPager.getCurrentItem());
            initViews();

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * findActiveScrollView sets at most one of these, so callers check the three in a fixed order.
     */
    private boolean hasScrollableChild() {
        return scrollView != null || stickyListView != null || listView != null;

    }

    /**
     * For a ScrollView the result is its scroll offset in pixels. For a list showing row 0 it is
     * that row's top, which is 0 at the very top and negative once scrolled within the row; past
     * row 0 it is the first visible position. Example: list scrolled 30 px into row 0 gives -30.
     */
    private int getScrollViewScrollY() {
        if (scrollView != null) {
            return scrollView.getScrollY();
        } else if (stickyListView != null) {
            try {
                Log.d(TAG, "------" + stickyListView.getFirstVisiblePosition() + "--" + stickyListView.getChildAt(0).getTop());
                // If the list has no children, getChildAt(0) is null; the exception is swallowed
                // and the method returns 0.
                return stickyListView.getFirstVisiblePosition() == 0 ? stickyListView.getChildAt(0).getTop() : stickyListView.getFirstVisiblePosition();
            } catch (Exception ex) {

            }

        } else if (listView != null) {
            try {
                return listView.getFirstVisiblePosition() == 0 ? listView.getChildAt(0).getTop() : listView.getFirstVisiblePosition();
            } catch (Exception ex) {

            }
            return 0;
        }
        return 0;
    }

    /**
     * Velocity is in pixels per second. For the sticky-header list the fling goes to its wrapped
     * ListView.
     */
    private void flingChild(int deltayv) {
        if (scrollView != null) {
            scrollView.fling(deltayv);
            Log.d(TAG, "#4 1 fling to " + deltayv);
        } else if (stickyListView != null) {
            Log.d(TAG, "#4 2 fling to " + deltayv);
            stickyListView.getWrappedList().fling(deltayv);
        } else if (listView != null) {
            Log.d(TAG, "#4 3 fling to " + deltayv);
            listView.fling(deltayv);
        }
    }

    /**
     * Only the ScrollView scrolls smoothly; the list branches call View.scrollTo.
     */
    private void scrollChildTo(int x, int y) {
        if (scrollView != null) {
            Log.d(TAG, "#4 1 smooth scroll to " + x);
            scrollView.smoothScrollTo(x, y);
        } else if (stickyListView != null) {
            Log.d(TAG, "#4 2 smooth scroll to " + x);
            stickyListView.scrollTo(x, y);
        } else if (listView != null) {
            Log.d(TAG, "#4 2 smooth scroll to " + x);
            listView.scrollTo(x, y);

        }
    }

    /**
     * requestDisallowInterceptTouchEvent on the child also reaches its ancestors, such as the
     * pager and this container, for the current gesture.
     */
    private void disableChildTouch() {
        if (scrollView != null) {
            Log.d(TAG, "disable mscrollview");
            scrollView.requestDisallowInterceptTouchEvent(true);
        } else if (stickyListView != null) {
            Log.d(TAG, "disable stickylist");
            stickyListView.requestDisallowInterceptTouchEvent(true);
        } else if (listView != null) {
            Log.d(TAG, "disable normal listiew");
            listView.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void enableChildTouch() {
        if (scrollView != null) {
            Log.d(TAG, "enable scrollview");
            scrollView.requestDisallowInterceptTouchEvent(false);
        } else if (stickyListView != null) {
            Log.d(TAG, "enable sticky listiew");
            stickyListView.requestDisallowInterceptTouchEvent(false);
        } else if (listView != null) {
            Log.d(TAG, "enable normal listiew");
            listView.requestDisallowInterceptTouchEvent(false);
        }
    }

    /**
     * Guarded by viewPagerEnabled so the request is sent only on a state change.
     */
    private void disableViewPager() {
        if (viewPagerEnabled == false) {
            return;
        }
        Log.d(TAG, "#4 viewpager disable");
        viewPager.requestDisallowInterceptTouchEvent(true);
        viewPagerEnabled = false;
    }

    private void enableViewPager() {
        if (viewPagerEnabled) {
            return;
        }
        Log.d(TAG, "#4 viewpager enable");
        viewPager.requestDisallowInterceptTouchEvent(false);
        viewPagerEnabled = true;
    }

    /**
     * Flips touch state only when it changes; exceptions are logged, not rethrown.
     */
    private void activateChildren() {
        try {
            if (childrenTouchEnabled == false) {
                Log.d(TAG, "activate child");
                enableChildTouch();
                childrenTouchEnabled = true;
            }
        } catch (Exception ex) {
            Log.e(TAG, "error activating child touch " + ex.getMessage());

        }
    }

    private void deactivateChildren() {
        try {
            if (childrenTouchEnabled) {
                Log.d(TAG, "deactivate child");
                disableChildTouch();
                childrenTouchEnabled = false;
            }
        } catch (Exception ex) {
            Log.e(TAG, "error deactivating child touch " + ex.getMessage());
        }
    }

    /**
     * Set from the velocity given to animateClose and multiplied by 0.9 on each animation frame.
     * Example: -2000 after five frames is about -1181, so flingChild receives +1181.
     */
    float flingVelocity = 0;

    /**
     * Drives the whole gesture. ACTION_DOWN records the origin and bounds. ACTION_MOVE decides
     * between horizontal pager paging, child scrolling and moving the bar, then calls
     * translateViews. ACTION_UP animates or snaps the bar and chooses whether the child receives
     * the release. Returning true withholds an event from the children.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (enabled == false) {
            return super.dispatchTouchEvent(ev);
        }

        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Pages without a scrollable child get no header handling.
                    if (this.hasScrollableChild() == false) {
                        return super.dispatchTouchEvent(ev);
                    }
                    // While a finger is down, the main container gets a bottom margin of
                    // -headerHeight; shrinkScrollView removes it on ACTION_UP.
                    expandScrollView();

                    // Per-gesture flags start fresh on every down.
                    downY = 0;
                    posY = 0;
                    negY = 0;
                    passToChildren = false;
                    childrenDisabledAfterUp = false;
                    movingTopBar = false;
                    listScrolling = false;
                    viewPagerScrolling = false;

                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(ev);

                    Log.d(TAG, "#4 action down " + (int) appBar.getTranslationY() + " - vel " + (int) VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId));


                    // On API 19 and later the running animation is paused, so its end listener
                    // does not run and the bar stays where the finger caught it. Below 19 only
                    // cancel exists, and a cancel also runs the end listener, which snaps the
                    // views with fixViews.
                    if (animator != null) {

                        if (Build.VERSION.SDK_INT < 19) {
                            animator.cancel();
                        } else {
                            animator.pause();
                        }

                    }

                    // Records the first pointer and the start coordinates that later moves are
                    // measured against.
                    activePointerId = ev.getPointerId(0);
                    downY = (int) ev.getY(activePointerId);
                    downX = (int) ev.getX(activePointerId);
                    posY = 0;
                    negY = 0;
                    lastY = (int) ev.getY(activePointerId);

                    // Toolbar height is re-measured each gesture; the extra-content height sets
                    // how far the bar can move up.
                    final Rect toolbarBounds = new Rect();
                    toolbar.getDrawingRect(toolbarBounds);
                    toolbarHeight = toolbarBounds.height();

                    final Rect contentToolbarBounds = new Rect();
                    extraContent.getDrawingRect(contentToolbarBounds);

                    final Rect fragmentBounds = new Rect();
                    fragmentTarget.getDrawingRect(fragmentBounds);

                    final Rect appbarBounds = new Rect();
                    appBar.getDrawingRect(appbarBounds);

                    // Example: extra content 180 px tall gives maxTopTranslation -180, so in open
                    // mode the bar moves between 0 and -180.
                    maxTopTranslation = -contentToolbarBounds.height();
                    maxBottomTranslation = 0;
                    startTranslation = (int) appBar.getTranslationY();

                    break;
                }

                // Whatever branch is taken, the gesture's slop and direction state is cleared
                // first.
                case MotionEvent.ACTION_UP: {
                    if(this.hasScrollableChild()==false) {
                        return super.dispatchTouchEvent(ev);
                    }
                    shrinkScrollView();
                    thresholdReached = false;
                    viewPagerScrolling = false;
                    listScrolling=false;
                    thresholdOffset=0;

                    // Units of 1000 give velocities in pixels per second; positive means the
                    // finger moved down.
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000);

                    // passToChildren lets the release go to the children and clears interacting
                    // without snapping the views.
                    if (passToChildren) {
                        passToChildren = false;
                        Log.d(TAG, "#4 let do the children their work");
                        interacting = false;
                        return super.dispatchTouchEvent(ev);
                    }

                    // The drag carried the bar fully up while the child was at its top. The stored
                    // fling velocity goes to the child, the views snap, and the release is
                    // consumed.
                    if ((movingTopBar) && (getScrollViewScrollY() == 0 && appBar.getTranslationY() == maxTopTranslation)) {
                        Log.d(TAG, "#4 was moving top bar. disable all children " + appBar.getTranslationY() + " - " + maxBottomTranslation);

                        flingChild((int) (-flingVelocity * 1.0f));
                        movingTopBar = false;
                        fixViews();
                        return true;
                    }

                    Log.d(TAG, "#4 action up " + (int) appBar.getTranslationY() + " - vel " + (int) VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId));

                    // Open mode with the bar stopped between 0 and maxTopTranslation: a downward
                    // velocity opens, anything else closes. Example: bar at -90, velocity -1200
                    // animates to -180.
                    if ((fixedFromOpen) && ((int) appBar.getTranslationY() != maxBottomTranslation) && (int) appBar.getTranslationY() != maxTopTranslation) {
                        Log.d(TAG, "animate");
                        if (VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId) > 0) {
                            Log.d(TAG, "#4 animate from open mode -> open");
                            animateOpen(VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId));
                            // Lists also receive the release through the superclass; a ScrollView
                            // does not.
                            if (this.stickyListView != null || this.listView!=null) {
                                return super.dispatchTouchEvent(ev);
                            }
                            return true;
                        } else {
                            Log.d(TAG, "#4 animate from open mode -> close");
                            animateClose(VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId));
                            if (this.stickyListView != null || this.listView!=null) {
                                return super.dispatchTouchEvent(ev);
                            }
                            return true;
                        }
                    } else if ((fixedFromClosed) && appBar.getTranslationY() > 0 && appBar.getTranslationY() < headerHeight) {
                        if (VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId) > 0) {
                            Log.d(TAG, "#4 animate from close mode ->  open");
                            animateOpen(VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId));
                            if (this.stickyListView != null || this.listView!=null) {
                                return super.dispatchTouchEvent(ev);
                            }
                            return true;
                        } else {
                            Log.d(TAG, "#4 animate from close mode -> close");
                            animateClose(VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId));
                            if (this.stickyListView != null || this.listView!=null) {
                                return super.dispatchTouchEvent(ev);
                            }
                            return true;
                        }
                    } else {
                        // The bar is already at an end, or neither mode is set, so the layout is
                        // simply re-applied.
                        Log.d(TAG, "#4 fixed translated views");
                        fixViews();
                    }

                    Log.d(TAG, "event up  Y velocity: " + VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId));

                    // Consumes the release when the drag only moved the header.
                    if (childrenDisabledAfterUp) {
                        Log.d(TAG, "disable child after up");
                        return true;
                    }

                    break;
                }

                // Only clears interacting; the views keep their current offset until the next
                // fixViews.
                case MotionEvent.ACTION_CANCEL: {
                    interacting = false;
                    break;
                }

                // Decides in turn: pass-through for horizontal or handed-off gestures, the slop
                // check, child priority when it is scrolled, and finally clamping and moving the
                // bar.
                case MotionEvent.ACTION_MOVE: {
                    if(this.hasScrollableChild()==false) {
                        return super.dispatchTouchEvent(ev);
                    }
                    Log.d(TAG, "action move "+passToChildren);

                    // No pointer has been recorded, so there is nothing to measure.
                    if (activePointerId == -1) break;

                    // Once horizontal paging is detected, the pager gets the rest of the gesture.
                    if(viewPagerScrolling==true){
                        Log.d(TAG, "#4 disable all further actions becasue viewpager is scrolling viewPagerEnabled = "+ viewPagerEnabled);
                        childrenDisabledAfterUp = false;
                        return super.dispatchTouchEvent(ev);
                    }

                    if (passToChildren) {
                        Log.d(TAG, "#4 disable till next down");
                        return super.dispatchTouchEvent(ev);
                    }

                    velocityTracker.addMovement(ev);

                    // -1 means the tracked pointer is no longer in this event.
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    if (pointerIndex == -1)
                        break;

                    final int y = (int) ev.getY(pointerIndex);
                    int positionX = (int) ev.getX(pointerIndex);
                    // yRelative is the step since the last bar move; ydiff is the distance from
                    // the current origin.
                    int yRelative = y - lastY;
                    int ydiff = y - downY;
                    int xDiff = positionX - downX;

                    Log.d(TAG, "check ydiff = " + ydiff + " treshhold = " + touchSlop);

                    // Crossing the slop marks the gesture vertical. The first crossing disables
                    // pager interception and records the offset.
                    if (Math.abs(ydiff) > touchSlop || Math.abs(yRelative) > touchSlop) {
                        listScrolling=true;
                        if (thresholdReached == false) {
                            disableViewPager();
                            Log.d(TAG, "#4 treshhold reached");
                            thresholdReached = true;
                            thresholdOffset=ydiff;
                            ydiff = y - downY;
                            Log.d(TAG, "y treshghold reached -> set start motion " + ydiff);
                        }
                        Log.d(TAG, "Dedected scrollview scrolling");
                    }else{
                        // Below the slop with no crossing yet, the bar is not moved, so small
                        // jitter does not creep it.
                        if(thresholdReached==false) {
                            Log.d(TAG, "#5 treshhold not reached");
                            ydiff = 0;
                        }
                    }

                    //HORIZONTAL SCROLLING
                    if(!listScrolling && (Math.abs(xDiff) >= touchSlop || scrollState!=ViewPager.SCROLL_STATE_IDLE)) {
                        // Reached only when no vertical scroll was seen and either the horizontal
                        // drag reached the slop or the pager is already moving.
                        viewPagerScrolling=true;
                        Log.d(TAG, "#4 Dedected viewpager scrolling");
                    }

                    // Example: ydiff 35 with offset 20 gives 15.
                    ydiff = ydiff-thresholdOffset;

                    Log.d(TAG, "#4 = " + collapsed + ", fixedFromOpen = " + fixedFromOpen + ", fixedFromClosed = " + fixedFromClosed + ", isInteractive = " + interacting +
                            ", viewPagerScrolling = "+viewPagerScrolling+", listscrolling = "+ listScrolling + "  viewPagerEnabled ="+viewPagerEnabled+
                            ", ydiff " + ydiff + " , scrollPostition = " + getScrollViewScrollY() + ", start motion Y = " + downY + " , target appbartranslation = " + (startTranslation + ydiff) + " ydiff = " + ydiff + " relativeYDiff = " + yRelative + " posY = " + posY + " negY = " + negY + " vel =" + VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId));

                    // Stays false when the bar moved mid-range; the move is then consumed.
                    boolean childPassed = false;

                    // Open mode, bar fully up, child scrolled and finger moving down: the child
                    // scrolls back first. downY is moved so the bar's motion starts fresh later.
                    if ((fixedFromOpen) && getScrollViewScrollY() > 0 && yRelative > 0 && appBar.getTranslationY() == maxTopTranslation) {
                        Log.d(TAG, "#4 #2 keep top bar collapsed activate childs");
                        activateChildren();
                        downY = (int) ev.getY(activePointerId);
                        childPassed = true;
                    } else if ((fixedFromClosed) && getScrollViewScrollY() > 0 && appBar.getTranslationY() == 0) {
                        Log.d(TAG, "#4 #1 keep top bar collapsed activate childs ");
                        activateChildren();
                        downY = (int) ev.getY(activePointerId);
                        childPassed = true;
                    } else {

                        // Example: startTranslation -150 and ydiff -50 give -200. In open mode
                        // with maxTopTranslation -180 that is a top overflow and is clamped to
                        // -180.
                        int targetPosY = startTranslation + ydiff;

                        // At the collapsed end the child takes over the scroll. The pager is
                        // re-enabled only if this gesture never went vertical.
                        if (isTopOverflow(targetPosY)) {
                            Log.d(TAG, "#4 toolbar has top overflow.");
                            targetPosY = getMaxTopTranslation();
                            childrenDisabledAfterUp = false;
                            activateChildren();

                            if (listScrolling == false) {
                                enableViewPager();
                            } else {

                                disableViewPager();
                            }

                            // With downY at y - thresholdOffset, the next ydiff after the offset
                            // is subtracted equals y' - y, so motion is measured from here.
                            // startTranslation is read before translateViews below runs, so it is
                            // the previous frame's offset.
                            downY = y- thresholdOffset;
                            startTranslation = (int) appBar.getTranslationY();
                            childPassed = true;

                        } else if (isBottomOverflow(targetPosY)) {
                            Log.d(TAG, "#4 toolbar has bottom overflow "+y+" relativeY "+yRelative);
                            targetPosY = getMaxBottomTranslation();
                            deactivateChildren();
                            childrenDisabledAfterUp = true;

                            if (getScrollViewScrollY() == 0) {
                                Log.d(TAG, "reanable childs after up");
                                childrenDisabledAfterUp = true;
                            }

                            if (listScrolling == false) {
                                enableViewPager();
                            }

                            downY = y-thresholdOffset;
                            startTranslation = (int) appBar.getTranslationY();
                            childPassed = true;
                        } else if (isBetweenOverflow(targetPosY)) {
                            Log.d(TAG, "#4 toolbar is in between");
                            interacting = true;
                            movingTopBar = true;
                            viewPagerScrolling=false;
                            deactivateChildren();
                            disableViewPager();

                            if (getScrollViewScrollY() == 0) {
                                Log.d(TAG, "disable childs after up #2");
                                childrenDisabledAfterUp = true;
                            }
                        } else {
                            Log.d(TAG, "#4 toolbar is somewhere else "+targetPosY +" , max="+maxTopTranslation);
                            if ((interacting == false)&&(listScrolling==false)) {
                                Log.d(TAG, "#4 viewpager, not scrolling, so enable viewpager"+listScrolling+" --> "+targetPosY);
                                enableViewPager();
                            }
                            childPassed = true;
                        }

                        // When the child is scrolled, the release is allowed through to it,
                        // whatever an earlier branch set.
                        if (getScrollViewScrollY() != 0) {
                            Log.d(TAG, "diable childs after up");
                            childrenDisabledAfterUp = false;
                        }

                        // collapsed changes only when the target hits an end exactly. Example: in
                        // closed mode a target of headerHeight means expanded and 0 means
                        // collapsed.
                        if (fixedFromOpen) {
                            if (targetPosY == maxBottomTranslation) {
                                collapsed = false;
                            } else if (targetPosY == maxTopTranslation) {
                                collapsed = true;
                            }
                        } else if (fixedFromClosed) {
                            if (targetPosY == headerHeight) {
                                collapsed = false;
                            } else if (targetPosY == 0) {
                                collapsed = true;
                            }
                        }
                        // Runs for clamped targets too, so the bar settles exactly on its end.
                        translateViews(targetPosY);

                        // Updated only when the bar was handled, so yRelative spans all
                        // child-handled moves since then.
                        lastY = y;
                    }

                    // Consumed, so children do not see moves that only dragged the bar.
                    if (childPassed == false) {
                        Log.d(TAG, "do not allow child touch");
                        return true;
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            // After a logged error the event falls through to the superclass.
            Log.e(TAG, "error touch event " + ex.getMessage());
            ex.printStackTrace();
        }

        Log.d(TAG,"normal ending touch");
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Open mode overflows above 0; closed mode overflows above headerHeight.
     */
    private boolean isBottomOverflow(int targetPosY) {
        return fixedFromOpen ? targetPosY > maxBottomTranslation : targetPosY > headerHeight;
    }

    /**
     * Open mode overflows below maxTopTranslation; closed mode overflows below 0.
     */
    private boolean isTopOverflow(int targetPosY) {
        return fixedFromOpen ? targetPosY < maxTopTranslation : targetPosY < 0;
    }

    /**
     * Open mode uses the open interval between the ends; closed mode treats any nonzero target as
     * between, relying on the overflow checks that run first.
     */
    private boolean isBetweenOverflow(int targetPosY) {
        return fixedFromOpen ? targetPosY < maxBottomTranslation && targetPosY > maxTopTranslation : targetPosY != 0;
    }

    /**
     * Clamp values matching the current mode's range.
     */
    private int getMaxTopTranslation() {
        return fixedFromOpen ? maxTopTranslation : 0;
    }

    private int getMaxBottomTranslation() {
        return fixedFromOpen ? maxBottomTranslation : headerHeight;
    }

    /**
     * Icons are hidden when collapsed and fully shown otherwise. Icon drawables take an int alpha
     * of 0..255, while action views take a float of 0..1. Also caches the toolbar.
     */
    @Override
    public void initToolbarVisibility() {
        boolean collapsedExternal = this.collapsed;

        try {

            int scale = 255;
            int scale2 = 1;

            // Both alphas drop to zero when collapsed.
            if (collapsedExternal) {
                scale = 0;
                scale2 = 0;
            }

            Log.d(TAG, "#99 init toolbar visibility " + scale2);

            toolbar = ((Toolbar) findViewById(AppIds.ViewIds.app_toolbar));
            for (int i = 0; i < toolbar.getMenu().size(); i++) {
                try {
                    if ((toolbar.getMenu().getItem(i).getIcon() != null)) {
                        toolbar.getMenu().getItem(i).getIcon().setAlpha(scale);
                    }else if(toolbar.getMenu().getItem(i).getActionView()!=null){
                        // Items without an icon fall back to their action view.
                        toolbar.getMenu().getItem(i).getActionView().setAlpha(scale2);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "#60 error toolbar set " + ex.getMessage());
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "#60 error " + ex.getMessage());
        }
    }


    /**
     * Caches the extra-content container; always reports success.
     */
    @Override
    public boolean initExtraContent() {
        extraContent = (RelativeLayout) findViewById(AppIds.ViewIds.toolbar_extra_content);
        return true;
    }

    /**
     * Refuses to run mid-drag and returns false. Otherwise it re-finds the scrollable child,
     * applies toolbar alpha, sizes the header and snaps it when a child exists, then caches every
     * header view and registers for page changes. It returns true even when the lookups threw,
     * after calling disable.
     */
    @Override
    public boolean initViews() {
        if (interacting) {
            Log.d(TAG, "do not init views while interacting");
            return false;
        }

        // Must run first: hasScrollableChild below reads what it found.
        findActiveScrollView();
        initToolbarVisibility();

        // Without a child, only the drag margin on the main container is cleared.
        if (hasScrollableChild() == false) {
            Log.e(TAG, "#4 scrollview cannot be found. reset bottom margin");
            try {
                Log.e(TAG, "#4 scrollview found. reset bottom margin " + mainContainer.getHeight());
                shrinkScrollView();
            } catch (Exception ex) {
                Log.e(TAG, "error setting margin " + ex.getMessage());
            }
        } else {
            try {
                mainContainer = ((LinearLayout) findViewById(AppResources.id.mainContainer));
                Log.d(TAG, "#4 scrollview found. reset bottom margin " + mainContainer.getHeight());

                // Header height comes from a dimension resource. verticalPadding follows the
                // toolbar: a 56 px toolbar gives 7, so collapsed images become 42 px.
                headerHeight = (int) getResources().getDimension(AppResources.dimen.match_info_header_height);

                Rect toolbarBounds = new Rect();
                toolbar.getDrawingRect(toolbarBounds);
                toolbarHeight = toolbarBounds.height();

                verticalPadding = toolbarHeight / 8;

                // Uses the view references already cached; the lookups below refresh them after
                // this call.
                fixViews();
            } catch (Exception ex) {
                Log.e(TAG, "error setting margin #2 " + ex.getMessage());
            }
        }


        try {
            toolbar = (Toolbar) findViewById(AppIds.ViewIds.app_toolbar);
            viewPager = (ViewPager) findViewById(AppResources.id.pager);
            appBar = (RelativeLayout) findViewById(AppIds.ViewIds.appbar);
            fragmentTarget = (RelativeLayout) findViewById(AppIds.ViewIds.fragmenttarget);
            offlineIndicator = (RelativeLayout) findViewById(AppIds.ViewIds.offlineIndicator);
            extraContent = (RelativeLayout) findViewById(AppIds.ViewIds.toolbar_extra_content);
            showContentToolbar();
            imageLeft = findViewById(AppIds.ViewIds.image_holder_left);
            imageRight = findViewById(AppIds.ViewIds.image_holder_right);
            imageHome = findViewById(AppIds.ViewIds.matchinfo_imagehome);
            imageVisitor = findViewById(AppIds.ViewIds.matchinfo_imagevisitor);
            textHolderLeft = (RelativeLayout) findViewById(AppIds.ViewIds.text_holder_left);
            visitorTitle = (TextView) findViewById(AppIds.ViewIds.matchinfo_titlevisitor);
            textHolderRight = (RelativeLayout) findViewById(AppIds.ViewIds.text_holder_right);
            homeTitle = (TextView) findViewById(AppIds.ViewIds.matchinfo_titlehome);
            centerItem = findViewById(AppIds.ViewIds.center_item);
            dateView = findViewById(AppIds.ViewIds.matchinfo_date);
            scoreTimeView = findViewById(AppIds.ViewIds.matchinfo_scoretime);
            statusView = findViewById(AppIds.ViewIds.matchinfo_status);


            // Without the extra-content container, the listener is not notified and false is
            // returned.
            if (extraContent == null) {
                Log.d(TAG, "warning init views == null");
                return false;
            }

            // Scaled touch slop in pixels, the threshold for telling vertical from horizontal
            // drags.
            final ViewConfiguration configuration = ViewConfiguration.get(getContext());
            // touchslop == pixels
            touchSlop = configuration.getScaledTouchSlop();

            ((FragmentAdapter) viewPager.getAdapter()).getFragment(viewPager.getCurrentItem());

            // Removing first keeps repeated initViews calls from registering this listener more
            // than once.
            viewPager.removeOnPageChangeListener(this);
            viewPager.addOnPageChangeListener(this);

            // Read again on every call, matching the current resources.
            imageContainerHeight = (int) getResources().getDimension(AppResources.dimen.match_info_header_image_container_height);


        } catch (Exception ex) {
            // Any failing lookup or cast disables touch handling; the listener is still notified
            // below.
            Log.e(TAG, "error init views " + ex.getMessage());
            ex.printStackTrace();
            disable();
        }
        if (listener != null) listener.onViewsReady();

        return true;
    }

    /**
     * Looks up the pager's current fragment through its FragmentAdapter.
     */
    @Override
    public Fragment getCurrentViewPagerActiveFragment() {
        return ((FragmentAdapter) viewPager.getAdapter()).getFragment(viewPager.getCurrentItem());
    }

    /**
     * Searches the current page's fragment view in a fixed order: a ScrollView by its id, then a
     * sticky-header list at the list id, then a plain list at android.R.id.list. The list checks
     * apply on API 17 and later. If the fragment or its view is absent, the exception leaves all
     * three null and false is returned.
     */
    private boolean findActiveScrollView() {

        try {

            Log.d(TAG, "#66 determine activescrollview");
            // Cleared first, so a page without a match leaves no stale child from the previous
            // page.
            scrollView = null;
            listView = null;
            stickyListView = null;

            // Re-read here because this can run before the other lookups in initViews.
            viewPager = (ViewPager) findViewById(AppResources.id.pager);

            Log.d(TAG, "find new active scrollview");
            Fragment activeFragment = ((FragmentAdapter) viewPager.getAdapter()).getFragment(viewPager.getCurrentItem());
            currentPosition = viewPager.getCurrentItem();
            if (activeFragment != null) {
                Log.d(TAG, " found fragment at position " + viewPager.getCurrentItem() + " now try to find scrollview");
            }

            if ( activeFragment.getView().findViewById(AppIds.ViewIds.scroller_baba)!=null) {
                Log.d(TAG, "#66 found scrollview");
                scrollView = ((ScrollView) activeFragment.getView().findViewById(AppIds.ViewIds.scroller_baba));
            } else if ((Build.VERSION.SDK_INT >= 17) && (activeFragment.getView().findViewById(AppResources.id.list) != null) && (activeFragment.getView().findViewById(AppResources.id.list) instanceof StickyListHeadersListView)) {
                Log.d(TAG, "#66 found  sticky listview");
                stickyListView = ( (StickyListHeadersListView)  activeFragment.getView().findViewById(AppResources.id.list));
            }
            else if ((Build.VERSION.SDK_INT >= 17) && (activeFragment.getView().findViewById( android.R.id.list) != null)) {
                // The plain list branch.
                Log.d(TAG, "#66 found listview");
                listView = ((ListView) activeFragment.getView().findViewById(android.R.id.list));
            }

        } catch (Exception ex) {
            Log.e(TAG, "#66 cannot find scroll com.melvibex.base.view. maybe not exist yet?");
            ex.printStackTrace();
            return false;
        }
        return true;

    }

    /**
     * Runs on ACTION_DOWN. It is skipped for a plain ListView or when collapsed. Returning early
     * when the margin is already set avoids a redundant layout request. Errors are swallowed.
     */
    private void expandScrollView() {
        Log.d(TAG, "#66 expand scrollview " + collapsed);
        try {

            if (this.listView!=null) return;

            if (collapsed == false) {
                mainContainer = ((LinearLayout) findViewById(AppResources.id.mainContainer));
                RelativeLayout.LayoutParams layoutParamss = ((RelativeLayout.LayoutParams) mainContainer.getLayoutParams());
                if (layoutParamss.bottomMargin == -headerHeight) {
                    return;
                }
                // The margin only takes effect on the layout pass requested next.
                layoutParamss.bottomMargin = -headerHeight;
                requestLayout();
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Runs on ACTION_UP and from initViews. It restores a zero bottom margin, skipping the layout
     * request when it is already zero, and does nothing for a plain ListView.
     */
    private void shrinkScrollView() {
        try {

            if (this.listView!=null) return;


            Log.d(TAG, "#66 shrink scrollview " + collapsed);
            mainContainer = ((LinearLayout) findViewById(AppResources.id.mainContainer));
            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) mainContainer.getLayoutParams());
            if (layoutParams.bottomMargin == 0) {
                return;
            }
            layoutParams.bottomMargin = 0;
            requestLayout();
        } catch (Exception ex) {

        }
    }


    /**
     * Settles the header on the layout for collapsed. It zeroes every translation and scale and
     * re-sizes the images and text holders. Then it sets exactly one mode flag, or none when
     * expanded without a scrollable child, notifies the listener and requests layout. Exceptions
     * from missing views are logged and stop the remaining steps.
     */
    private void fixViews() {
        try {

            // Cleared before the enabled check, so even a disabled coordinator stops holding back
            // layout.
            interacting = false;

            if (!enabled) {
                return;
            }

            // Undoes every offset translateViews applied, so the layout below starts from rest.
            appBar.setTranslationY(0);
            fragmentTarget.setTranslationY(0);
            offlineIndicator.setTranslationY(0);

            extraContent.setTranslationY(0);
            mainContainer.setTranslationY(0);
            textHolderRight.setTranslationY(0);
            textHolderLeft.setTranslationY(0);
            imageRight.setTranslationY(0);
            imageLeft.setTranslationY(0);

            final Rect toolbarBounds = new Rect();
            toolbar.getDrawingRect(toolbarBounds);

            // A fresh parameter object each call, so earlier rules on the extra content are
            // replaced rather than merged.
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            RelativeLayout.LayoutParams imageRightParams = (RelativeLayout.LayoutParams) imageRight.getLayoutParams();
            RelativeLayout.LayoutParams imageVisitorParams = (RelativeLayout.LayoutParams) imageVisitor.getLayoutParams();
            RelativeLayout.LayoutParams imageLeftParams = (RelativeLayout.LayoutParams) imageLeft.getLayoutParams();
            RelativeLayout.LayoutParams imageHomeParams = (RelativeLayout.LayoutParams) imageHome.getLayoutParams();
            RelativeLayout.LayoutParams greenParams = (RelativeLayout.LayoutParams) (((RelativeLayout) findViewById(AppIds.ViewIds.text_holder_right)).getLayoutParams());
            RelativeLayout.LayoutParams blackParams = (RelativeLayout.LayoutParams) (((RelativeLayout) findViewById(AppIds.ViewIds.text_holder_left)).getLayoutParams());

            // Scale, pivot and horizontal offset from the animated drag go back to identity.
            imageRight.setPivotY(0);
            imageRight.setScaleX(1);
            imageRight.setScaleY(1);
            imageRight.setTranslationX(0);
            imageVisitor.setTranslationX(0);

            textHolderRight.setScaleY(1);
            visitorTitle.setScaleY(1);

            imageLeft.setPivotY(0);
            imageLeft.setScaleX(1);
            imageLeft.setScaleY(1);
            imageLeft.setTranslationX(0);
            imageHome.setTranslationX(0);

            textHolderLeft.setScaleY(1);
            homeTitle.setScaleY(1);

            centerItem.setTranslationY(0);
            centerItem.setScaleY(1);

            dateView.setScaleY(1);
            statusView.setScaleY(1);
            scoreTimeView.setScaleY(1);

            // Both are cleared, then one is set by the branch below.
            fixedFromOpen = false;
            fixedFromClosed = false;

            // Full-size team image height from resources, also used as the collapsed images' side
            // margin.
            int image2size = (int) getResources().getDimension(AppResources.dimen.match_info_header_image_container_height);
            if (collapsed) {
                //scrollview
                fixedFromClosed = true;
                // Collapsed layout: the container loses its drag margin.
                mainContainer = (LinearLayout) findViewById(AppResources.id.mainContainer);
                RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) mainContainer.getLayoutParams());
                layoutParams.bottomMargin = 0;
                // An anchor of 0 leaves the extra content with no BELOW anchor.
                contentParams.addRule(RelativeLayout.BELOW, 0);

                //appbar / extracontent
                contentParams.height = toolbarHeight;
                // The extra content shrinks to toolbar height.
                extraContent.setLayoutParams(contentParams);

                // images
                imageRightParams.height = toolbarHeight - verticalPadding * 2;
                // The image margin goes on the side facing the center, mirrored for right-to-left
                // locales. Example: toolbar 56, padding 7 gives 42 px images with 7 px top and
                // bottom margins.
                if (FootballApplication.isDefaultLocaleRtl()) {
                    imageRightParams.setMargins(image2size, verticalPadding, 0, verticalPadding);
                } else {
                    imageRightParams.setMargins(0, verticalPadding, image2size, verticalPadding);
                }

                // Collapsed images are square at toolbarHeight - 2 * verticalPadding.
                imageVisitorParams.height = toolbarHeight - verticalPadding * 2;
                imageVisitorParams.width = toolbarHeight - verticalPadding * 2;

                imageLeftParams.height = toolbarHeight - verticalPadding * 2;
                if (FootballApplication.isDefaultLocaleRtl()) {
                    imageLeftParams.setMargins(0, verticalPadding, image2size, verticalPadding);
                } else {
                    imageLeftParams.setMargins(image2size, verticalPadding, 0, verticalPadding);
                }

                imageHomeParams.height = toolbarHeight - verticalPadding * 2;
                imageHomeParams.width = toolbarHeight - verticalPadding * 2;

                // text
                greenParams.addRule(RelativeLayout.BELOW, 0);
                // Text holders are hidden and pushed down out of the collapsed bar.
                greenParams.height = toolbarHeight;
                textHolderRight.setAlpha(0);
                textHolderRight.setTranslationY(toolbarHeight);
                blackParams.addRule(RelativeLayout.BELOW, 0);
                // The left holder takes headerHeight - image2size while the right takes
                // toolbarHeight.
                blackParams.height = headerHeight - image2size;
                textHolderLeft.setAlpha(0);
                textHolderLeft.setTranslationY(headerHeight);

                // The date is removed from the collapsed layout.
                dateView.setVisibility(View.GONE);

                if(listener!=null) {
                    listener.onCollapsed();
                }

            } else {

                // The expanded layout is applied only when a scrollable child exists; otherwise
                // both mode flags stay false.
                if (this.hasScrollableChild()) {

                    //scrollview
                    fixedFromOpen = true;
                    // Expanded: the extra content sits below the toolbar at full header height.
                    mainContainer = ((LinearLayout) findViewById(AppResources.id.mainContainer));
                    RelativeLayout.LayoutParams layoutParamss = ((RelativeLayout.LayoutParams) mainContainer.getLayoutParams());
                    contentParams.addRule(RelativeLayout.BELOW, AppIds.ViewIds.app_toolbar);

                    //appbar / extracontent
                    contentParams.height = headerHeight;
                    extraContent.setLayoutParams(contentParams);

                    // images
                    imageRightParams.height = image2size;
                    // Images go back to full size with no margins, and the text holders return
                    // below them fully visible.
                    imageRightParams.setMargins(0, 0, 0, 0);

                    imageVisitorParams.height = imageRightParams.height;
                    imageVisitorParams.width = imageRightParams.height;

                    imageLeftParams.height = image2size;
                    imageLeftParams.setMargins(0, 0, 0, 0);

                    imageHomeParams.height = imageLeftParams.height;
                    imageHomeParams.width = imageLeftParams.height;

                    // text
                    greenParams.addRule(RelativeLayout.BELOW, AppIds.ViewIds.image_holder_right);
                    textHolderRight.setAlpha(1);
                    blackParams.addRule(RelativeLayout.BELOW, AppIds.ViewIds.image_holder_left);
                    textHolderLeft.setAlpha(1);

                    dateView.setVisibility(View.VISIBLE);

                    if(listener!=null) {
                        listener.onExpanded();
                    }

                }else{
                    Log.d(TAG, "#4 unsupported page. no action");
                }

            }
            // A layout pass dropped during the drag is re-requested on the whole container;
            // otherwise only the app bar is laid out again.
            if (layoutPending) {
                requestLayout();
                layoutPending = false;
            } else {
                appBar.requestLayout();
            }


        } catch (Exception ex) {
           Log.e(TAG,"error fixing views "+ex.getMessage());
        }

    }

    /**
     * Moves the app bar to ypos and interpolates every header element by transOpen. transOpen is
     * the fraction of the way toward collapsed: 0 fully open, 1 collapsed. The closed-mode branch
     * scales up from the collapsed layout, and the other branch scales down from the expanded one.
     * Offline indicator and content follow the bar.
     */
    private void translateViews(int ypos) {
        if (!enabled) {
            return;
        }
        Log.d(TAG, "#4 translate com.melvibex.base.view with " + ypos);
        try {
            // Open mode: |ypos| over the range, so ypos -90 of -180 gives 0.5. Closed mode:
            // |headerHeight - ypos| / headerHeight, so headerHeight 200 with ypos 50 gives 0.75.
            float transOpen = 0;
            if (fixedFromOpen) {
                transOpen = (Math.abs(ypos) / Math.abs((float) (maxTopTranslation - maxBottomTranslation)));
            } else {
                transOpen = (Math.abs(headerHeight - ypos) / Math.abs((float) (headerHeight)));
            }


            // Icon alpha follows 1 - transOpen: 255 at open, 0 when collapsed, about 127 halfway.
            for (int i = 0; i < toolbar.getMenu().size(); i++) {
                try {
                    if ((toolbar.getMenu().getItem(i).getIcon()) != null) {
                        toolbar.getMenu().getItem(i).getIcon().setAlpha((int) (255 * (1 - transOpen)));
                    } else if (toolbar.getMenu().getItem(i).getActionView() != null) {
                        toolbar.getMenu().getItem(i).getActionView().setAlpha(1f * (1 - transOpen));
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "#6 error toolbar set " + ex.getMessage());
                }
            }

            // Height of a collapsed team image.
            int image_imagevisitorheight = toolbarHeight - verticalPadding * 2;

            appBar.setTranslationY(ypos);

            // Starting from the collapsed layout, the images are small and scale up as the bar
            // opens.
            if(fixedFromClosed){
                // Example: toolbar 56, padding 7, image container 80 gives 2 - 28/80 = 1.65.
                // scalebase then runs from 1.65 when open to 1 when collapsed.
                float scalefactor = 1 - (float) (image_imagevisitorheight - verticalPadding * 2) / imageContainerHeight + 1;
                float scalebase = scalefactor - (scalefactor - 1) * transOpen;

                // Example with header 200, container 80, toolbar 56: (120 / 56) - 1 is about 1.14,
                // so the text holders stretch up to about 2.14 when open. Their titles are
                // counter-scaled by the reciprocal so the text keeps its shape.
                float startScale2ndLowFactor = ((headerHeight-imageContainerHeight)/(float)toolbarHeight) - 1;
                float startScale2ndLow = 1 + startScale2ndLowFactor*(1-transOpen);

                // Example: 2 * (200 / 3) / 56 - 1 is about 1.38, giving a center-item scale of
                // about 2.38 when open. Its inner views are counter-scaled.
                float startScale2ndHigh2 = (2*(headerHeight/3.0f)/(float)(toolbarHeight))-1;
                float startScale2ndHigh = 1+startScale2ndHigh2*(1-transOpen);

                float textMidPos = ((headerHeight/3.0f)*(1-transOpen));

                // content offset of the extra toolbar content and the resulting image offset
                float p = toolbarHeight * (1 - transOpen);
                // Simplifies to -verticalPadding * (1 - transOpen), lifting the images by up to
                // the padding as the bar opens.
                float imageY = -p + toolbarHeight * (1 - transOpen) - verticalPadding * (1 - transOpen);

                // setTop and setBottom move the view edges directly, without a layout pass; the
                // next layout pass reassigns them.
                appBar.setTop(-ypos);

                // The extra content slides down by up to one toolbar height as the bar opens.
                extraContent.setTranslationY(p);

                extraContent.setBottom((int)(toolbarHeight + ypos - p));


                // The top pivot keeps the images' upper edge fixed while scaling.
                imageRight.setTranslationY(imageY);
                imageRight.setPivotY(0);
                imageRight.setPivotX(imageRight.getWidth()/2);
                imageRight.setScaleX(scalebase);
                imageRight.setScaleY(scalebase);

                // Images drift outward by half the container height as the bar opens, mirrored for
                // right-to-left locales.
                if (FootballApplication.isDefaultLocaleRtl()) {
                    imageRight.setTranslationX(-(imageContainerHeight / 2) * (1 - transOpen));
                } else {
                    imageRight.setTranslationX((imageContainerHeight / 2) * (1 - transOpen));
                }


                imageLeft.setTranslationY(imageY);
                imageLeft.setPivotY(0);
                imageLeft.setPivotX(imageLeft.getWidth()/2);
                imageLeft.setScaleX(scalebase);
                imageLeft.setScaleY(scalebase);
                if (FootballApplication.isDefaultLocaleRtl()) {
                    imageLeft.setTranslationX(((imageContainerHeight / 2) * (1 - transOpen)));
                } else {
                    imageLeft.setTranslationX(-(imageContainerHeight / 2) * (1 - transOpen));
                }

                // Text holders sit one image-container height lower and fade in as the bar opens.
                textHolderRight.setPivotY(0);
                textHolderRight.setTranslationY(imageContainerHeight);
                textHolderRight.setAlpha(1 * (1 - transOpen));
                textHolderRight.setScaleY(startScale2ndLow);
                visitorTitle.setScaleY(1/startScale2ndLow);

                textHolderLeft.setPivotY(0);
                textHolderLeft.setTranslationY(imageContainerHeight);
                textHolderLeft.setAlpha(1 * (1 - transOpen));
                textHolderLeft.setScaleY(startScale2ndLow);
                homeTitle.setScaleY(1/startScale2ndLow);

                // The center item moves down to a third of the header height when fully open.
                centerItem.setTranslationY(textMidPos);
                centerItem.setPivotY(0);
                centerItem.setScaleY(startScale2ndHigh);

                dateView.setScaleY(1/startScale2ndHigh);
                dateView.setAlpha(1 * (1 - transOpen));
                statusView.setScaleY(1/startScale2ndHigh);
                scoreTimeView.setScaleY(1/startScale2ndHigh);

                if(listener!=null) {
                    listener.onTranslatedOpen(ypos,currentPosition);
                }

            } else {

                // Starting from the expanded layout, the images shrink. Example: 42 / 80 gives
                // 0.525, so scalebase runs from 1 when open to 0.525 when collapsed.
                float scalefactor = ((float)(toolbarHeight - verticalPadding * 2)) / imageContainerHeight;
                float scalebase = 1 - ((1 - scalefactor) * transOpen);

                // headerHeight / 3 * 2 uses integer division. Example: header 200 gives 132, and
                // 56 / 132 is about 0.42, the center item's collapsed scale.
                float scalefactor2 = ((float)toolbarHeight / (float)(headerHeight/3*2));
                float scalebase2 = 1 - ((1 - scalefactor2) * transOpen);

                android.util.Log.d(TAG, "#15 minscale "+scalebase2+" , minmidscale "+scalefactor2+" imageminscale "+scalefactor+" --- "+((headerHeight/3.0f)*2)+"  --- "+toolbarHeight);

                // Example: header 200, toolbar 56, ypos -180 gives 0.72 * -180 = -129.6, truncated
                // to -129.
                float contentShift = (int) ((1 - ((float)toolbarHeight / (float)headerHeight)) * ypos);
                float p = -contentShift;

                // p2 simplifies to p - headerHeight * transOpen. For p3 the bracket is 56 - (56 -
                // 80) / 2 = 68, so at transOpen 1 with p 129, p3 is 61.
                float p2 = p - (toolbarHeight - ((float)toolbarHeight - headerHeight)) * transOpen;
                float p3 = p - (toolbarHeight - ((float)toolbarHeight - imageContainerHeight) / 2f) * transOpen;

                // The extra content's bottom is set so it follows the bar and its shift.
                appBar.setTop(-ypos);

                extraContent.setTranslationY(contentShift);

                extraContent.setBottom(toolbarHeight + headerHeight + ypos - (int) contentShift);

                imageRight.setTranslationY(p3);
                // Centered pivots make the images shrink toward their middle.
                imageRight.setPivotY(imageContainerHeight / 2);
                imageRight.setPivotX(imageRight.getWidth()/2);
                imageRight.setScaleX(scalebase);
                imageRight.setScaleY(scalebase);

                // Images drift inward by half the container height as the bar closes, mirrored for
                // right-to-left locales.
                if (FootballApplication.isDefaultLocaleRtl()) {
                    imageRight.setTranslationX((imageContainerHeight / 2) * transOpen);
                } else {
                    imageRight.setTranslationX(-(imageContainerHeight / 2) * transOpen);
                }

                imageLeft.setTranslationY(p3);
                imageLeft.setPivotY(imageContainerHeight / 2);
                imageLeft.setPivotX(imageLeft.getWidth()/2);
                imageLeft.setScaleX(scalebase);
                imageLeft.setScaleY(scalebase);

                if (FootballApplication.isDefaultLocaleRtl()) {
                    imageLeft.setTranslationX(-((imageContainerHeight / 2) * transOpen));
                } else {
                    imageLeft.setTranslationX((imageContainerHeight / 2) * transOpen);
                }

                // The team titles fade out as the bar closes.
                textHolderRight.setAlpha(1 * (1 - transOpen));
                textHolderLeft.setAlpha(1 * (1 - transOpen));

                centerItem.setTranslationY(p2);
                // Pivoting at the header height anchors the center item's bottom while it shrinks.
                centerItem.setPivotY(headerHeight);
                centerItem.setScaleY(scalebase2);

                dateView.setScaleY(1/scalebase2);
                dateView.setAlpha(1 * (1 - transOpen));
                statusView.setScaleY(1/scalebase2);
                scoreTimeView.setScaleY(1/scalebase2);


                if(listener!=null) {
                    listener.onTranslatedClosed(ypos,currentPosition);
                }

            }

            // The offline indicator and the page content move with the bar, keeping them joined to
            // it.
            offlineIndicator.setTranslationY(ypos);
            mainContainer.setTranslationY(ypos);

        } catch (Exception ex) {
            Log.e(TAG, "error translating views " + ex.getMessage());
        }

    }

    /**
     * Animates the bar from its current offset to the open end of the active mode, then scrolls
     * the child to the top and snaps to the expanded layout. collapsed is set first so that final
     * fixViews picks the expanded branch.
     */
    private void animateOpen(float velocity) {
        collapsed = false;
        Log.d(TAG, "#4 animate open");

        int y = 0;
        int y2 = 0;

        // With neither mode flag set, both ends stay 0 and the animation only runs the end step.
        if (fixedFromOpen) {
            y = (int) appBar.getTranslationY();
            y2 = this.maxBottomTranslation;
        }

        if (fixedFromClosed) {
            y = (int) appBar.getTranslationY();
            y2 = this.headerHeight;
        }

        // Duration is 1000 * distance / velocity in milliseconds. Example: 90 px at 1500 px/s
        // gives 60 ms, and 90 px at 200 px/s gives 450, clamped to 270.
        int distance = Math.abs(y - y2);

        int time = 1000;
        // Zero distance gives 0, clamped up to 10. Zero velocity with a nonzero distance gives
        // infinity, which casts to the largest int and is clamped to 270.
        int targetTime = (int) (time / (velocity / (float) distance));
        targetTime = Math.abs(targetTime);

        Log.d(TAG, "target time " + targetTime + " - velocity " + velocity);

        if (targetTime > maxAnimDuration) {
            targetTime = maxAnimDuration;
        } else if (targetTime < minAnimDuration) {
            targetTime = minAnimDuration;
        }

        // Set up an animator
        animator = ValueAnimator.ofInt(y, y2);
        // Each frame's integer offset goes through translateViews, so the animated path matches a
        // drag.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                translateViews(value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Child returns to its top before the expanded layout is applied.
                scrollChildTo(0, 0);
                fixViews();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.setDuration(targetTime);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        // The linear interpolator keeps the animated speed constant, matching the fling velocity.
        animator.setInterpolator(linearInterpolator);
        animator.start();

    }


    /**
     * Animates the bar to the collapsed end of the active mode, then snaps the layout. A fast
     * upward flick also passes the remaining velocity on to the child. collapsed is set first so
     * fixViews picks the collapsed branch.
     */
    private void animateClose(float velocity) {
        Log.d(TAG, "#4 animate close "+velocity);
        collapsed = true;

        int y = 0;
        int y2 = 0;

        if (fixedFromOpen) {
            y = (int) appBar.getTranslationY();
            y2 = maxTopTranslation;
        }

        if (fixedFromClosed) {
            y = (int) appBar.getTranslationY();
            y2 = 0;
        }

        int distance = Math.abs(y - y2);

        int time = 1000;
        int targetTime = (int) (time / (velocity / (float) distance));
        targetTime = Math.abs(targetTime);

        Log.d(TAG, "target time " + targetTime + " - velocity " + velocity);

        if (targetTime > maxAnimDuration) {
            targetTime = maxAnimDuration;
        } else if (targetTime < minAnimDuration) {
            targetTime = minAnimDuration;
        }

        // Stored so the per-frame decay and ACTION_UP can use it; duration follows the same rule
        // as animateOpen.
        flingVelocity = velocity;

        // Set up an animator
        animator = ValueAnimator.ofInt(y, y2);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                translateViews(value);
                // A 10 % decay per frame, so the hand-off is gentler the longer the animation ran.
                flingVelocity *= 0.9f;
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // Below -800 px/s, a fast upward flick, the decayed velocity is negated, making it
                // positive, so the child scrolls on in the flick's direction.
                if (velocity < -800) {
                    Log.d(TAG, "go fling with " + flingVelocity);
                    flingChild((int) (-flingVelocity * 1.0f));
                    fixViews();
                } else {
                    fixViews();
                }

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // No interpolator is set, so ValueAnimator's default accelerate-decelerate curve applies.
        animator.setDuration(targetTime);
        animator.start();
    }
}
