/*
 * Drives the swipe and fade animations on a real, laid-out view under Robolectric's paused main
 * looper. Time is moved on by hand with idle, and the swipe's X translation is read straight from
 * its transformation matrix at chosen times.
 */
package com.bradetro.nucalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.bradetro.nucalendar.ui.FadeInAnimation;
import com.bradetro.nucalendar.ui.FadeOutAnimation;
import com.bradetro.nucalendar.ui.GoneAnimation;
import com.bradetro.nucalendar.ui.SwipeLeftAnimation;
import com.bradetro.nucalendar.ui.SwipeRightAnimation;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The swipe and fade animations. */
public class AnimationTest extends AppTestCase {

    /**
     * Setting the view as an activity's content, then running the pending layout, gives it a
     * non-zero width to swipe by.
     */
    private static View laidOutView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        idle(0);
        return view;
    }

    /**
     * Runs the main looper's tasks and animation frames due within the given time; idle(0) runs
     * only what is already due.
     */
    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Asks the animation for its transformation at an absolute time and returns the matrix's X
     * translation.
     */
    private static float x(Animation animation, long time) {
        Transformation transformation = new Transformation();
        animation.getTransformation(time, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    @Test
    public void swipesTellTheListenerWhenTheSecondHalfStarts() {
        View view = laidOutView();
        float width = view.getWidth();
        assertTrue(width > 0);
        // -1 checks the left swipe and 1 the right one.
        for (int direction : new int[] {-1, 1}) {
            // The listener records the Animation that it is told has started, then "end", so the
            // list shows exactly which callbacks arrived and in what order.
            final List<Object> calls = new ArrayList<Object>();
            Animation.AnimationListener listener = new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    calls.add(animation);
                }

                public void onAnimationEnd(Animation animation) {
                    calls.add("end");
                }

                public void onAnimationRepeat(Animation animation) {
                }
            };
            Animation swipe = direction < 0 ? new SwipeLeftAnimation(view, listener) : new SwipeRightAnimation(view, listener);
            view.startAnimation(swipe);
            idle(400);
            // The only start the listener hears is that of the second half, so the first entry is
            // that animation; nothing from the first half reaches it.
            Animation secondHalf = (Animation) calls.get(0);
            assertEquals(Arrays.asList(secondHalf, "end"), calls);
            assertEquals(80, secondHalf.getDuration());
            // The second half begins a full width on the opposite side. For a left swipe of width
            // w, it starts at +w.
            assertEquals(-direction * width, x(secondHalf, secondHalf.getStartTime()), 0);
            // 120 ms after the swipe starts, the view stands a full width over in the swipe's
            // direction, which is -w for a left swipe.
            assertEquals(direction * width, x(swipe, swipe.getStartTime() + 120), 0);
        }
    }

    @Test
    public void fadesEndInTheirVisibility() {
        View view = laidOutView();
        view.setVisibility(View.INVISIBLE);
        // Each fade runs to its end within the idle time that follows it, and then the view's
        // visibility must match the fade.
        view.startAnimation(new FadeInAnimation(view));
        idle(400);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.startAnimation(new FadeOutAnimation(view, 100));
        idle(200);
        assertEquals(View.INVISIBLE, view.getVisibility());
        view.startAnimation(new GoneAnimation(view));
        idle(400);
        assertEquals(View.GONE, view.getVisibility());
    }
}
