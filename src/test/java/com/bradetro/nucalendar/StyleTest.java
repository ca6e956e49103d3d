/*
 * Checks that a font class set in a layout or attribute gives text views the asset font and a size
 * in sp. It also checks that a button's background gets a colour filter while pressed and loses it
 * on release, unless showPressShadow is false. Sizes are compared in pixels, so they are converted
 * with the display metrics.
 */
package com.bradetro.nucalendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bradetro.nucalendar.ui.MyButton;
import com.bradetro.nucalendar.ui.StyleTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Font classes and pressed buttons. */
public class StyleTest extends AppTestCase {

    /**
     * Converts a size in sp to pixels with the current display metrics, the unit getTextSize()
     * returns.
     */
    private static float sp(Context context, int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics());
    }

    /** A layout's font class gives the asset font and its size; a button darkens while pressed unless told not to. */
    @Test
    public void fontClassesAndPressedButtons() {
        Context context = RuntimeEnvironment.getApplication();
        View row = LayoutInflater.from(context).inflate(R.layout.row_month_calendar_event, null);
        TextView text2 = (TextView) row.findViewById(R.id.label_time);
        TextView text = (TextView) row.findViewById(R.id.label_name);
        TextView title = new StyleTextView(context, Robolectric.buildAttributeSet().addAttribute(R.attr.fontClass, "PageTitle").build());
        TextView button = (TextView) LayoutInflater.from(context).inflate(R.layout.activity_calendar, null).findViewById(R.id.btn_calendar_day);
        // Expected sizes: 12 sp for the time label, 16 sp for the name, 25 sp for PageTitle and 12
        // sp for the day button.
        assertEquals(Arrays.asList(sp(context, 12), sp(context, 16), sp(context, 25), sp(context, 12)),
                Arrays.asList(text2.getTextSize(), text.getTextSize(), title.getTextSize(), button.getTextSize()));
        for (TextView view : new TextView[] {text2, text, title, button}) {
            // All four views use the same asset font file.
            assertEquals("fonts/msyh.ttf", shadowOf(view.getTypeface()).getFontDescription().getFamilyName());
        }

        // ACTION_DOWN puts a colour filter on the current background drawable, and ACTION_UP
        // clears it.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNotNull(button.getBackground().getCurrent().getColorFilter());
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        assertNull(button.getBackground().getCurrent().getColorFilter());

        // With showPressShadow false, pressing leaves the background unfiltered.
        View plain = new MyButton(context, Robolectric.buildAttributeSet().addAttribute(R.attr.showPressShadow, "false").build());
        plain.setBackgroundResource(R.drawable.btn_calendar_type_no_border);
        plain.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNull(plain.getBackground().getCurrent().getColorFilter());
    }
}
