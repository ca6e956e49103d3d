// Stand-in for the endless-pager library's InfiniteViewPager, as this app calls it; own code.
package com.antonyt.infiniteviewpager;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that starts at page 1000 and can refuse swipes toward the next page ("left",
 * finger moving left) or the previous page ("right", finger moving right).
 */
public class InfiniteViewPager extends ViewPager {
    public static final int START_PAGE = 1000;

    private boolean leftSwipeEnabled = true;
    private boolean rightSwipeEnabled = true;
    private float downX;

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        setCurrentItem(START_PAGE);
    }

    /**
     * A re-created pager starts at START_PAGE too, where its owner's page listener starts; the
     * saved position is dropped.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state instanceof SavedState ? ((SavedState) state).getSuperState() : state);
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        leftSwipeEnabled = enabled;
    }

    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        MotionEvent e = filter(ev);
        try {
            return super.onInterceptTouchEvent(e);
        } finally {
            if (e != ev) {
                e.recycle();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        MotionEvent e = filter(ev);
        try {
            return super.onTouchEvent(e);
        } finally {
            if (e != ev) {
                e.recycle();
            }
        }
    }

    /**
     * Returns ev, or a copy moved back to the x where the touch went down when it has gone in a
     * disabled direction: the pager never sees that movement, so it neither drags nor flings
     * that way.
     */
    private MotionEvent filter(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        float dx = ev.getX() - downX;
        if ((dx < 0 && !leftSwipeEnabled) || (dx > 0 && !rightSwipeEnabled)) {
            MotionEvent copy = MotionEvent.obtain(ev);
            copy.offsetLocation(-dx, 0);
            return copy;
        }
        return ev;
    }
}
