package com.bradetro.nucalendar.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Helper class used to hide a given View using a fade-out animation that lasts the specified duration
 *
 */
public class GoneAnimation extends AlphaAnimation {

    private final View view;

    /**
     * Convenience constructor to be used with the default duration
     * @param view
     */
    public GoneAnimation(View view) {
        // Default duration is 306 ms.
        this(view, 306);
    }

    /**
     * @param view
     * @param duration
     */
    public GoneAnimation(View view, int duration) {
        // Same fade as FadeOutAnimation, but it ends in GONE, so the view's layout space is
        // released.
        super(1f, 0f);
        this.view = view;

        // set animation duration
        setDuration(duration);

        // An animation holds a single listener, so replacing it later removes the switch to GONE.
        setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // do nothing
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // do nothing
            }
        });
    }

}
