/*
 * Feeds every touch to a GestureDetector and maps its callbacks to the empty hooks at the end,
 * which subclasses override. A fling becomes a swipe along its longer axis, but only when it is
 * long and fast enough.
 */
package com.drarito.test.utility;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** Turns touches into swipes, taps and double taps. */
public class OnSwipeTouchListener implements View.OnTouchListener {
	/**
	 * Pixels for the distance and pixels per second for the speed.
	 */
	private static final int SWIPE_DISTANCE = 100, SWIPE_VELOCITY = 100;
	protected final GestureDetector gestureDetector;

	public OnSwipeTouchListener(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event is what makes the detector, and the view, receive the
				// rest of the gesture.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// A confirmed single tap fires only once a double tap has been ruled out, so a
				// double tap never also fires onClick.
				onClick();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				onDblTap();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float dx = e2.getX() - e1.getX(), dy = e2.getY() - e1.getY();
				// With dx 150 and dy 40 the swipe is horizontal: 150 is at least 100 and, if the
				// speed is at least 100, onSwipeRight runs.
				if (Math.abs(dx) > Math.abs(dy)) {
					if (Math.abs(dx) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY)
						return false;
					if (dx > 0) onSwipeRight(); else onSwipeLeft();
				} else {
					if (Math.abs(dy) < SWIPE_DISTANCE || Math.abs(velocityY) < SWIPE_VELOCITY)
						return false;
					if (dy > 0) onSwipeBottom(); else onSwipeTop();
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public void onSwipeRight() {}
	public void onSwipeLeft() {}
	public void onSwipeTop() {}
	public void onSwipeBottom() {}
	public void onClick() {}
	public void onDblTap() {}
}
