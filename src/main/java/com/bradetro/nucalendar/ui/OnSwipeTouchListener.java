package com.bradetro.nucalendar.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calls onSwipeLeft or onSwipeRight on a horizontal fling. Every touch still reaches the view, so
 * taps and scrolling work as before, except that a fling ends for the view in a cancel: a swipe is
 * no tap on a list's row.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
	private static final int SWIPE_DISTANCE_DP = 60;
	private static final int SWIPE_VELOCITY_DP = 100;

	private final GestureDetector gestureDetector;
	private final float density;

	public OnSwipeTouchListener(Context context) {
		density = context.getResources().getDisplayMetrics().density;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > SWIPE_DISTANCE_DP * density
						&& Math.abs(velocityX) > SWIPE_VELOCITY_DP * density) {
					if (dx < 0) {
						onSwipeLeft();
					} else {
						onSwipeRight();
					}
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!gestureDetector.onTouchEvent(event)) {
			return false;
		}
		MotionEvent cancel = MotionEvent.obtain(event);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		v.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}

	public void onSwipeLeft() {
	}

	public void onSwipeRight() {
	}
}
