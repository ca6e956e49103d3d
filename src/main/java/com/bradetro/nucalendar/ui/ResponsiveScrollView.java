package com.bradetro.nucalendar.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll change, and the end of scrolling once the position has
 * stayed still for a moment.
 */
public class ResponsiveScrollView extends ScrollView {
	private static final int END_SCROLL_DELAY_MS = 100;

	public interface OnScrollListener {
		void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY);
		void onEndScroll();
	}

	private OnScrollListener onScrollListener;

	private Runnable endScrollCheck = new Runnable() {
		@Override
		public void run() {
			if (onScrollListener != null) {
				onScrollListener.onEndScroll();
			}
		}
	};

	public ResponsiveScrollView(Context context) {
		super(context);
	}

	public ResponsiveScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		if (onScrollListener != null) {
			onScrollListener.onScrollChanged(this, x, y, oldX, oldY);
		}
		// Each change restarts the wait, so the end is reported once the scrolling stops.
		removeCallbacks(endScrollCheck);
		postDelayed(endScrollCheck, END_SCROLL_DELAY_MS);
	}
}
