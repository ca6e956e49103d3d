/*
 * Slides a view right by its own width in 120 ms with acceleration, then brings it back in from
 * the left in 80 ms with deceleration. The caller's listener is attached only to the second step,
 * so its end callback fires once the view is back in place. Fill-after keeps each step at its end
 * position until the next one starts.
 */
package com.bradetro.nucalendar.ui;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class SwipeRightAnimation extends TranslateAnimation {
	public SwipeRightAnimation(final View view, final AnimationListener listener) {
        super(0, view.getWidth(), 0, 0);
        setDuration(120);
        setFillAfter(true);
        setInterpolator(new AccelerateInterpolator());
        setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {          
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The width is read again here, when the first step ends, and the view starts one
                // width to the left.
                TranslateAnimation animatorIn = new TranslateAnimation(-view.getWidth(), 0, 0, 0);
                animatorIn.setDuration(80);
                animatorIn.setFillAfter(true);
                animatorIn.setInterpolator(new DecelerateInterpolator());
                animatorIn.setAnimationListener(listener);
                view.startAnimation(animatorIn);
            }
        });

    }
}
