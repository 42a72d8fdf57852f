/*
 * Slides a moderation panel for one chat Request in and out horizontally and forwards its button
 * taps to a ModeratorCallback. showChat makes a request current and, if the panel is idle and
 * closed, animates chat_moderator_container from the right edge to rest (in RTL, from 0 to minus
 * the width); hideChat animates it back out. The shown, hidden, showing and hiding flags let a new
 * slide start only when none is running. When a slide ends, updateLayout zeroes the translation
 * and parks the container with a margin. onLayout re-runs updateLayout while layoutApplied is
 * false and rebinds the four buttons, each of which reports the current request and then hides the
 * panel.
 */
package com.melvibex.match.view;

import app.fixtures.Request;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.feature_match.R;

public class ChatModerator extends RelativeLayout {

    /**
     * The request whose actions are offered; its visible flag is true while it is current and is
     * cleared when it is replaced or hidden.
     */
    Request moderatedItem;

    ValueAnimator animator;
    /**
     * Set by setRatingEnabled; it blocks only the plus and minus taps, not remove or admin.
     */
    private boolean controlsDisabled = false;

    public static String TAG = "Chatmoderator";

    /**
     * Cleared when a slide starts and set by updateLayout; while it is false, every onLayout pass
     * calls updateLayout.
     */
    boolean layoutApplied = false;

    /**
     * The panel starts hidden; showChat moves it from hidden to showing to shown, and hideChat
     * moves it from shown to hiding to hidden.
     */
    boolean shown = false;
    boolean hidden = true;
    boolean hiding = false;
    boolean showing = false;

    public ModeratorCallback callback;

    public ChatModerator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void translateContainer(int x) {
        try {
            StringBuilder s = new StringBuilder();
            s.append("translate to ").append(x);
            View reaction = findViewById(R.id.chat_moderator_container);
            reaction.setTranslationX(x);
        } catch (Exception e) {
            Log.e(TAG, "error animating " + e.getMessage());
        }

    }

    /**
     * Returns true only when a hide slide starts. It returns false when the panel is already
     * hidden or mid-slide, though the request is still marked not visible.
     */
    public boolean hideChat() {

        if (moderatedItem != null) {
            moderatedItem.visible = false;
        }

        if (!showing && !hiding && !hidden) {

            layoutApplied = false;
            hiding = true;

            // Slides from rest to one full width away: 0 to +width in LTR, 0 to -width in RTL.
            int end = getWidth();

            if (FootballApplication.isDefaultLocaleRtl()) {
                end = -getWidth();
            }
            int start = 0;
            int draw = Math.abs(end - start);
            // Works out to draw × 1000 / 700 ms, a speed of 700 px per second, so a 1050 px width
            // gives 1500 ms. A zero width makes 700f/0 infinite and the duration 0.
            int xxx = (int) (1000f / (700f / draw));
            xxx = Math.abs(xxx);

            if (animator != null) {
                animator.cancel();
            }

            ValueAnimator animator = ValueAnimator.ofInt(start, end);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    hiding = true;
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    translateContainer(val);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    ChatModerator.this.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    hidden = true;
                    hiding = false;
                    shown = false;
                    updateLayout();
                    // updateLayout runs first with hidden already true, so the container is parked
                    // off to the side by its margin before the view turns invisible.
                    ChatModerator.this.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.setDuration((int) xxx);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
            return true;
        }
        return false;
    }

    public void setChatModeratorCallback(ModeratorCallback callback) {
        this.callback = callback;
    }

    /**
     * Moves the resting position from translation into margins. The translation goes back to 0,
     * and the leading margin (left, or right in RTL) becomes width + 1 when hidden, e.g. 401 for a
     * 400 px view, or 0 when shown; requestLayout makes the new margin take effect.
     */
    public void updateLayout() {
        try {
            View controler = findViewById(R.id.chat_moderator_container);
            controler.setTranslationX(0);

            if (hidden) {
                if (FootballApplication.isDefaultLocaleRtl()) {
                    ((RelativeLayout.LayoutParams) findViewById(R.id.chat_moderator_container).getLayoutParams()).rightMargin = (getWidth() + 1);
                } else {
                    ((RelativeLayout.LayoutParams) findViewById(R.id.chat_moderator_container).getLayoutParams()).leftMargin = (getWidth() + 1);
                }
            } else {
                if (FootballApplication.isDefaultLocaleRtl()) {
                    ((RelativeLayout.LayoutParams) findViewById(R.id.chat_moderator_container).getLayoutParams()).rightMargin = 0;
                } else {
                    ((RelativeLayout.LayoutParams) findViewById(R.id.chat_moderator_container).getLayoutParams()).leftMargin = 0;
                }
            }
            layoutApplied = true;
            requestLayout();

        } catch (Exception e) {
            Log.e(TAG, "error fixing layout chat moderator " + e.getMessage());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
        // With the callback dropped, taps that arrive after detach reach no listener.
        callback = null;
    }

    /**
     * Requests are matched by their tag field; before anything has been shown, the result is false
     * for any request.
     */
    public boolean isCurrent(Request request) {
        if (moderatedItem == null) {
            return false;
        } else {
            return moderatedItem.tag == request.tag;
        }
    }

    public boolean isOpen() {
        // True while the panel slides in or is fully open; a panel that is hiding counts as
        // closed.
        return shown || showing;
    }

    public void showChat(Request request) {
        // The panel starts invisible, and the update listener reveals it once enough of the
        // container has entered. If a slide is running or the panel is already open, only the
        // current request changes and no slide starts.
        this.setVisibility(View.INVISIBLE);
        if (moderatedItem != null) {
            moderatedItem.visible = false;
        }
        moderatedItem = request;
        moderatedItem.visible = true;

        if (!hiding && !showing && !shown) {

            showing = true;
            layoutApplied = false;

            int start = getWidth();
            int end = 0;

            if (FootballApplication.isDefaultLocaleRtl()) {
                start = 0;
                end = -getWidth();
            }

            int draw = Math.abs(end - start);
            int xxx = (int) (1000f / (700f / draw));
            xxx = Math.abs(xxx);

            if (animator != null) {
                animator.cancel();
            }

            StringBuilder s = new StringBuilder();
            s.append("from ").append(start).append(" to ").append(end);
            ValueAnimator animator = ValueAnimator.ofInt(start, end);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    translateContainer(val);
                    // The panel becomes visible once more than 100 px has come in: for a 500 px
                    // view, when val drops below 400. In RTL, val runs from 0 down to -width, so
                    // the test passes from the first frame on views wider than 100 px.
                    if (getWidth() - val > 100) {
                        ChatModerator.this.setVisibility(VISIBLE);
                    }
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    hidden = false;
                    showing = false;
                    shown = true;
                    updateLayout();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.setDuration((int) xxx);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        }
    }

    public void setAdminVisible(boolean visible) {
        findViewById(R.id.chat_moderator_admin).setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRemoveVisible(boolean visible) {
        findViewById(R.id.chat_moderator_remove).setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRatingEnabled(boolean ischatuser) {
        // The plus and minus icons swap to the disabled drawables, and their taps are ignored.
        controlsDisabled = !ischatuser;
        if (ischatuser) {
            ((ImageView) findViewById(R.id.chat_moderator_plus_image)).setImageResource(R.drawable.rate_up);
            ((ImageView) findViewById(R.id.chat_moderator_minus_image)).setImageResource(R.drawable.rate_down);
        } else {
            ((ImageView) findViewById(R.id.chat_moderator_plus_image)).setImageResource(R.drawable.rate_up_disabled);
            ((ImageView) findViewById(R.id.chat_moderator_minus_image)).setImageResource(R.drawable.rate_down_disabled);
        }
    }

    public void setVoteButtonsVisible(boolean visible) {
        findViewById(R.id.chat_moderator_plus).setVisibility(visible ? VISIBLE : GONE);
        findViewById(R.id.chat_moderator_minus).setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!layoutApplied) {
            updateLayout();
        }

        // The listeners are set again on every layout pass, each one replacing the previous
        // listener; each tap reads moderatedItem at the moment of the tap.
        findViewById(R.id.chat_moderator_plus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlsDisabled) {
                    return;
                }
                if (callback != null) {
                    callback.onPlus(moderatedItem);
                }
                hideChat();
            }
        });

        findViewById(R.id.chat_moderator_minus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlsDisabled) {
                    return;
                }
                if (callback != null) {
                    callback.onMinus(moderatedItem);
                }
                hideChat();
            }
        });

        findViewById(R.id.chat_moderator_remove).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onRemove(moderatedItem);
                }
                hideChat();
            }
        });

        findViewById(R.id.chat_moderator_admin).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onAdmin(moderatedItem);
                }
                hideChat();
            }
        });
    }

    /**
     * Every method has an empty body, so a subclass overrides only the actions it handles.
     */
    public abstract static class ModeratorCallback {

        public void onAdmin(Request request) {
        }

        public void onPlus(Request request) {
        }

        public void onMinus(Request request) {
        }

        public void onRemove(Request request) {
        }
    }
}
