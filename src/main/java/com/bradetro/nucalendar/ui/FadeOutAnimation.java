package com.bradetro.nucalendar.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades a View out and sets it to <code>View.INVISIBLE</code> when the animation ends.
 */
public class FadeOutAnimation extends AlphaAnimation {

    private final View view;

    /**
     * Default duration is 306 ms.
     */
    public FadeOutAnimation(View view) {
        this(view, 306);
    }

    /**
     * @param view
     * @param duration
     */
    public FadeOutAnimation(View view, int duration) {
        // INVISIBLE keeps the view's layout space, unlike GoneAnimation.
        super(1f, 0f);
        this.view = view;

        // set animation duration
        setDuration(duration);

        // An animation holds a single listener, so setting another one later removes the switch to
        // INVISIBLE.
        setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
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
