/*
 * A vertical LinearLayout that tracks one collapsed flag and pushes every header change to a
 * single TransitionListener. initViews must run after layout, because it reads the measured
 * heights of the toolbar and of toolbar_extra_content to derive viewportHeight, the distance a
 * collapse covers. A collapse happens only once enable() has been called; reset and
 * resetExtraContent return the header to the expanded state. Each helper looks up the
 * extra-content group again, so a group swapped into the layout is always the one acted on.
 */
package com.melvibex.football.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import melvibex.soccer_gen.R;

/**
 * Holds the toolbar and the screen's extra header content (toolbar_extra_content). The header
 * can be collapsed down to the toolbar and expanded again; a TransitionListener follows the
 * header views through each change.
 */
public class MelvibexCoordinator extends LinearLayout {

    public boolean expandedFlag = false;
    public int viewportHeight = 0;
    public int expandedOffset = 0;
    public int toolbarHeight = 0;

    private ViewGroup extraContent;
    private TransitionListener listener;
    /**
     * Gates collapseToolbar and the onExpanded call in reset. It is set only by enable() and is
     * never cleared.
     */
    private boolean enabled = false;
    /**
     * True from collapseToolbar until the next reset or resetExtraContent, which makes a second
     * collapse a no-op.
     */
    private boolean collapsed = false;

    public MelvibexCoordinator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void enable() {
        enabled = true;
    }

    public void initViews() {
        findExtraContent();
        View toolbar = findViewById(R.id.app_toolbar);
        // Zero when the layout has no app_toolbar or the toolbar has not been laid out yet.
        toolbarHeight = toolbar != null ? toolbar.getHeight() : 0;
        // A fixed positive layout height takes precedence over the measured one; WRAP_CONTENT and
        // MATCH_PARENT are negative constants, so they fall back to getHeight(). The layout must
        // contain toolbar_extra_content.
        expandedOffset = extraContent.getLayoutParams().height > 0 ? extraContent.getLayoutParams().height : extraContent.getHeight();
        // For example, a 300 px header with a 112 px toolbar gives a viewportHeight of 188, which
        // is the amount collapseToolbar reports.
        viewportHeight = expandedOffset - toolbarHeight;
        if (listener != null) {
            // The listener hears onAttached first and then onExpanded, because the header starts
            // open.
            listener.onAttached(this);
            listener.onExpanded();
        }
    }

    public void setBehaviourChangeListener(TransitionListener transitionListener) {
        // The previous listener is told it is detached before it is replaced; passing null only
        // detaches it.
        if (listener != null) {
            listener.onDetached();
        }
        listener = transitionListener;
        // A new listener is attached only when the header group has already been found and has
        // children; otherwise initViews attaches it later.
        if (listener != null && extraContent != null && extraContent.getChildCount() > 0) {
            listener.onAttached(this);
        }
    }

    public void findExtraContent() {
        extraContent = (ViewGroup) findViewById(R.id.toolbar_extra_content);
    }

    public void resetExtraContent() {
        findExtraContent();
        extraContent.removeAllViews();
        // Unlike detachExtraContent, this also clears the collapsed state and tells the listener
        // that the content was reset.
        collapsed = false;
        if (listener != null) {
            listener.onContentReset();
        }
    }

    public void detachExtraContent() {
        findExtraContent();
        // Removes the header views but leaves collapsed as it is and sends no callback.
        extraContent.removeAllViews();
    }

    public void hideExtraContent() {
        findExtraContent();
        extraContent.setVisibility(GONE);
    }

    public void showExtraContent() {
        findExtraContent();
        extraContent.setVisibility(VISIBLE);
    }

    public void reset() {
        collapsed = false;
        // collapsed is cleared even when the coordinator is disabled, but the listener hears
        // onExpanded only when enabled.
        if (enabled && listener != null) {
            listener.onExpanded();
        }
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void collapseToolbar() {
        if (!enabled || collapsed) {
            return;
        }
        collapsed = true;
        if (listener != null) {
            // The listener hears, in order, the scroll start, the collapse over the full
            // viewportHeight, and then a translation with both distances at viewportHeight and
            // offset 1f, meaning fully collapsed.
            listener.onScrollStarted();
            listener.onCollapseScroll(this, viewportHeight);
            // With viewportHeight 188, this call passes fraction 188, diff 188 and offset 1f.
            listener.onTranslated(viewportHeight, viewportHeight, 1f);
        }
    }

    /**
     * Follows the header: fraction is the collapsed distance in px, offset the collapsed part
     * from 0 (expanded) to 1 (collapsed).
     */
    public static abstract class TransitionListener {
        public void onExpanded() {
        }

        public void onTranslated(int fraction, int diff, float offset) {
        }

        public void onTranslatedFixed(int fraction, int diff, float offset) {
        }

        public void onFixedFromOpen() {
        }

        public void onContentReset() {
        }

        public void onAttached(MelvibexCoordinator coordinator) {
        }

        public void onDetached() {
        }

        public void onScrollStarted() {
        }

        public void onExpandScroll(MelvibexCoordinator scrollBar, int currScroll) {
        }

        public void onCollapseScroll(MelvibexCoordinator scrollBar, int currScroll) {
        }
    }
}
