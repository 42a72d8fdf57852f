/*
 * A sliding moderation panel for one chat user: open() slides the inner container into view and
 * close() slides it back out. Each slide is a linear ValueAnimator whose values are written to the
 * container's translationX. When an animation ends, the opened, hidden, opening and closing flags
 * are updated and updateLayout() clears the translation and swaps it for a layout margin, so the
 * resting position comes from margins, not translation. Buttons wired in onLayout pass the current
 * user to a ChatModeratorCallback and then call close(). Directions and margins flip when
 * ApplicationHolder.isRtl() is true.
 */
package com.melvibex.section.match.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melvibex.football.base.application.ApplicationHolder;
import com.melvibex.football.base.model.ChatUser;
import com.melvibex.match.R;

public class ChatModerator extends RelativeLayout {

	public static String TAG = "Chatmoderator";
	public ChatModeratorCallback callback;
	ChatUser currentUser;
	ValueAnimator s_animie;
	/**
	 * True while rating is disabled; the plus and minus click handlers return early without
	 * calling back or closing.
	 */
	private boolean d_neg = false;
	boolean opened = false;
	boolean opening = false;
	boolean closing = false;
	boolean hidden = false;
	/**
	 * Set once updateLayout has applied the margins; open() and close() clear it so the next
	 * layout pass reapplies them.
	 */
	boolean d_layout = false;

	public ChatModerator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.opened = false;
		// The panel starts hidden, so close() refuses to run until open() has finished.
		this.hidden = true;
		this.closing = false;
		this.opening = false;
	}

	public void setChatModeratorCallback(ChatModeratorCallback callback) {
		this.callback = callback;
	}

	public boolean isSameUser(ChatUser u) {
		if (this.currentUser == null) {
			return false;
		}
		// Users are matched by id only; u must not be null.
		return this.currentUser.id == u.id;
	}

	public void setRatingEnabled(boolean enabled) {
		// Disabling only swaps the icons and sets d_neg; the buttons stay visible and clickable.
		d_neg = !enabled;

		if (enabled) {
			((ImageView) findViewById(R.id.chat_moderator_plus_image)).setImageResource(R.drawable.rate_up);
			((ImageView) findViewById(R.id.chat_moderator_minus_image)).setImageResource(R.drawable.rate_down);
		} else {
			((ImageView) findViewById(R.id.chat_moderator_plus_image)).setImageResource(R.drawable.rate_up_disabled);
			((ImageView) findViewById(R.id.chat_moderator_minus_image)).setImageResource(R.drawable.rate_down_disabled);
		}

	}

	public void setRemoveHidden(boolean remove) {
		View view = findViewById(R.id.chat_moderator_remove);
		view.setVisibility(remove ? View.GONE : View.VISIBLE);
	}

	public void setRatingVisible(boolean visible) {
		View view = findViewById(R.id.chat_moderator_plus);
		view.setVisibility(!visible ? View.GONE : View.VISIBLE);
		view = findViewById(R.id.chat_moderator_minus);
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setAdminVisible(boolean visible) {
		View view = findViewById(R.id.chat_moderator_admin);
		view.setVisibility(!visible ? View.GONE : View.VISIBLE);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// updateLayout calls requestLayout, and setting d_layout first keeps that second pass from
		// calling it again.
		if (!d_layout) {
			updateLayout();
		}
		// Listeners are set again on every layout pass, each replacing the one before.
		findViewById(R.id.chat_moderator_plus).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (d_neg)
					return;
				if (callback != null) {
					callback.onRateUp(currentUser);
				}
				close();
			}
		});

		findViewById(R.id.chat_moderator_minus).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (d_neg)
					return;
				if (callback != null) {
					callback.onRateDown(currentUser);
				}
				close();
			}
		});
		findViewById(R.id.chat_moderator_remove).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onRemove(currentUser);
				}
				close();
			}
		});
		findViewById(R.id.chat_moderator_admin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onMakeAdmin(currentUser);
				}
				close();
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (this.s_animie != null) {
			this.s_animie.cancel();
		}
		// A view that is attached again needs setChatModeratorCallback before its buttons report
		// anything.
		this.callback = null;
	}

	public boolean isShowing() {
		return opened == true || opening == true;
	}

	public void open(ChatUser user) {
		Log.d(TAG, "open");

		// The selection moves to the new user even when the method then returns without animating,
		// so an already open panel acts on that user.
		if (this.currentUser != null) {
			this.currentUser.selected = false;
		}
		this.currentUser = user;
		user.selected = true;

		if (closing || opening || opened) {
			return;
		}
		opening = true;
		d_layout = false;
		float speed = 700.0F;
		int x = -getWidth();
		if (ApplicationHolder.isRtl()) {
			Log.d(TAG, "open as RTL");
			x = getWidth();
		} else {
			Log.d(TAG, "we are ot RTL");
		}
		// duration in ms for moving the distance at the given speed per second
		int distance = Math.abs(0 - x);
		// Duration is distance / 700 seconds; a width of 350 gives 1000 / (700 / 350) = 500 ms. A
		// width of 0 gives 700 / 0 = Infinity and a duration of 0.
		int duration = Math.abs((int) (1000.0F / (speed / Math.abs(distance))));

		// The cancel listeners are empty, so cancelling does not reset any flags.
		if (s_animie != null) {
			s_animie.cancel();
		}

		// In left-to-right layouts the container rests at a left margin of width + 1, so moving it
		// by -width brings it to the visible edge.
		s_animie = ValueAnimator.ofInt(0, x);
		s_animie.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int diff = ((Integer) animation.getAnimatedValue()).intValue();

				setContainerOffset(diff);

			}
		});
		s_animie.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				hidden = false;
				opening = false;
				opened = true;
				updateLayout();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		s_animie.setDuration(duration);
		s_animie.setInterpolator(new LinearInterpolator());
		s_animie.start();

	}

	public boolean close() {
		if (currentUser != null) {
			currentUser.selected = false;
		}

		Log.d(TAG, "close");
		// Returns false while opening, while already closing, or when already hidden, and starts
		// no animation.
		if (opening || closing || hidden) {
			return false;
		}
		d_layout = false;
		closing = true;
		// Left-to-right slides the container to the right, the mirror of open().
		int x = getWidth();
		if (ApplicationHolder.isRtl()) {
			x = -getWidth();
		}
		float speed = 700.0F;
		int distance = Math.abs(0 - x);
		int duration = Math.abs((int) (1000.0F / (speed / Math.abs(distance))));

		if (s_animie != null) {
			s_animie.cancel();
		}

		s_animie = ValueAnimator.ofInt(0, x);
		s_animie.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				closing = true;
				int diff = (int) ((Integer) animation.getAnimatedValue()).intValue();
				setContainerOffset(diff);
			}
		});

		s_animie.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				hidden = true;
				closing = false;
				opened = false;
				updateLayout();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		s_animie.setDuration(duration);
		s_animie.setInterpolator(new LinearInterpolator());
		s_animie.start();
		return true;

	}

	/**
	 * Any failure finding or moving the container is only logged, so the animation keeps running.
	 */
	private void setContainerOffset(int offset) {
		try {
			View v = findViewById(R.id.chat_moderator_container);

			v.setTranslationX(offset);
		} catch (Exception e) {
			Log.e(TAG, "error animating " + e.getMessage());
		}
	}

	private void updateLayout() {
		try {
			View view = findViewById(R.id.chat_moderator_container);
			// Translation is reset first because the margins set below take over the offset the
			// animation had built up.
			view.setTranslationX(0);

			if (this.hidden == true) {

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				if (ApplicationHolder.isRtl()) {
					// Hidden means one pixel more than the view's width from the leading edge,
					// which keeps the container fully outside the view.
					layoutParams.rightMargin = (getWidth() + 1);
				} else {
					layoutParams.leftMargin = (getWidth() + 1);
				}
			} else {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				if (ApplicationHolder.isRtl()) {
					layoutParams.rightMargin = 0;

				} else
				{
					layoutParams.leftMargin = 0;

				}
			}
			d_layout = true;
			requestLayout();
		} catch (Exception e) {
			Log.e(TAG, "error fixing layout chat moderator " + e.getMessage());
		}
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
	}

	/**
	 * Every method is an empty default, so a subclass overrides only the actions it handles.
	 */
	public static class ChatModeratorCallback {

		public void onRateUp(ChatUser user) {
		}

		public void onRateDown(ChatUser user) {
		}

		public void onRemove(ChatUser user) {
		}

		public void onMakeAdmin(ChatUser user) {
		}
	}
}
