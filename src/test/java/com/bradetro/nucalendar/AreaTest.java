/*
 * Checks the area picker. In region 1 with the all-area choice, days 10 and 11 both show dots.
 * Picking the first popover row closes the popover, relabels the button and leaves only the area-1
 * event. That choice survives an activity recreate. Region 3 gets a disabled area button.
 */
package com.bradetro.nucalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The area button, its popover, the reload by area and regions without areas. */
public class AreaTest extends CalendarTestCase {

    @Override
    protected String events() {
        // The first calendar has one event in area 1 and one in area 2; the second has no events
        // and an empty all-area id.
        return "{" + cal("webCalendar", TW, "-1", event("North talk", day(10), day(10), "09:30", "11:00", "1"),
                event("Central talk", day(11), day(11), "09:30", "11:00", "2")) + "," + cal("calendar", TW, "") + "}";
    }

    private static String area(CalendarActivity activity) {
        // The button's label names the area currently chosen.
        return ((Button) activity.findViewById(R.id.btn_area)).getText().toString();
    }

    @Test
    public void chosenAreaReloadsAndSurvivesRecreate() throws Exception {
        ActivityController<CalendarActivity> controller = start(1);
        CalendarActivity activity = controller.get();
        // The label before any pick; both areas' events show.
        assertEquals("All Taiwan", area(activity));
        assertEquals(Arrays.asList(10, 11), dots(activity));

        activity.findViewById(R.id.btn_area).performClick();
        // Row 0 is the area the next assertions name "Northern Taiwan".
        clickItem((ListView) popup().getContentView().findViewById(R.id.listview), 0);
        // Lets the reload for the new area finish before the dots are read.
        settle();
        assertFalse(popup().isShowing());
        assertEquals("Northern Taiwan", area(activity));
        assertEquals(Arrays.asList(10), dots(activity));

        // The rebuilt activity must restore the chosen area and reload it; settle lets that load
        // finish.
        activity = controller.recreate().get();
        settle();
        assertEquals("Northern Taiwan", area(activity));
        assertEquals(Arrays.asList(10), dots(activity));
    }

    @Test
    public void chinaDisablesAreaButton() throws Exception {
        CalendarActivity activity = start(3).get();
        // For region 3 the button cannot be pressed and its dropdown view is GONE.
        assertFalse(activity.findViewById(R.id.btn_area).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_area_dropdown).getVisibility());
    }
}
