package com.bradetro.nucalendar.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades a View in and sets it to <code>View.VISIBLE</code> when the animation ends.
 */
public class FadeInAnimation extends AlphaAnimation {

    private final View view;

    /**
     * Default duration is 306 ms.
     */
    public FadeInAnimation(View view) {
        this(view, 306);
    }

    /**
     * @param view
     * @param duration
     */
    public FadeInAnimation(View view, int duration) {
        // Alpha runs from fully transparent to opaque.
        super(0f, 1f);
        this.view = view;

        // set animation duration
        setDuration(duration);

        // An animation holds a single listener, so setting another one later removes the switch to
        // VISIBLE.
        setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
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
