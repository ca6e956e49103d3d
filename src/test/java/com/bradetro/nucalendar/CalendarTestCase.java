/*
 * Helpers for tests that run the month and day views. cal() builds one named calendar entry of the
 * events JSON. start(region) stores the region choice and English before launch, so the new
 * activity reads them. The month grid is read from the Caldroid fragment's view: child 0 is the
 * header and child 2 holds the week rows. cells() keeps only the shown month's day cells, and
 * dots() turns visible markers into day numbers. swipe() sends a synthetic horizontal drag.
 */
package com.bradetro.nucalendar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradetro.nucalendar.mgr.Core;
import com.bradetro.nucalendar.storage.Config;
import com.roomorama.caldroid.CaldroidFragment;

import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Starts the app in English in a chosen region, reads the month grid of the Caldroid stand-in and swipes. */
public abstract class CalendarTestCase extends AppTestCase {

    /**
     * Date patterns the two kinds of calendar carry in dateFormat; the second uses a literal 'T'
     * between date and time.
     */
    protected static final String TW = "yyyy-MM-dd HH:mm:ss.S";
    protected static final String HK = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Events are joined with commas inside the array; with none, the array is empty.
     */
    protected static String cal(String name, String format, String allAreaId, String... events) {
        return String.format("\"%s\": {\"dateFormat\": \"%s\", \"allAreaId\": \"%s\", \"events\": [%s]}",
                name, format, allAreaId, String.join(",", events));
    }

    /**
     * Set by open() or by a test directly; fragment() and view() need it non-null.
     */
    protected CalendarActivity activity;

    protected ActivityController<CalendarActivity> start(int region) throws Exception {
        Config config = Core.getInstance().getConfig();
        // All three settings are written before launch, so the activity reads them when it is
        // created.
        config.setIsRegionSelected(true);
        config.setSelectedRegionId(region);
        config.setUserLocale(Locale.ENGLISH);
        return launch();
    }

    protected static CaldroidFragment caldroid(CalendarActivity activity) {
        // Returns the first CaldroidFragment found, or null; grid() would then throw
        // NullPointerException.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CaldroidFragment) {
                return (CaldroidFragment) f;
            }
        }
        return null;
    }

    protected static ViewGroup grid(CalendarActivity activity) {
        return (ViewGroup) caldroid(activity).getView();
    }

    protected static String header(CalendarActivity activity) {
        return ((TextView) grid(activity).getChildAt(0)).getText().toString();
    }

    protected static List<ViewGroup> cells(CalendarActivity activity) {
        List<ViewGroup> cells = new ArrayList<ViewGroup>();
        ViewGroup rows = (ViewGroup) grid(activity).getChildAt(2);
        boolean in = false;
        for (int r = 0; r < rows.getChildCount(); r++) {
            for (int d = 0; d < 7; d++) {
                ViewGroup cell = (ViewGroup) ((ViewGroup) rows.getChildAt(r)).getChildAt(d);
                in ^= ((TextView) cell.getChildAt(0)).getText().toString().equals("1");
                if (in) {
                    cells.add(cell);
                }
            }
        }
        return cells;
    }

    protected static List<Integer> dots(CalendarActivity activity) {
        List<Integer> days = new ArrayList<Integer>();
        List<ViewGroup> cells = cells(activity);
        for (int i = 0; i < cells.size(); i++) {
            // Child 1 of a cell is its event marker; since the list starts at the 1st, index i is
            // day i + 1.
            if (cells.get(i).getChildAt(1).getVisibility() == View.VISIBLE) {
                days.add(i + 1);
            }
        }
        return days;
    }

    protected CalendarActivity open(int buttonId) throws Exception {
        // Always uses region 1.
        activity = start(1).get();
        activity.findViewById(buttonId).performClick();
        settle();
        return activity;
    }

    protected Fragment fragment() {
        // The fragment in the view_calendar container, which is the view currently shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.view_calendar);
    }

    protected <T extends View> T view(int id) {
        // The return type follows the caller's variable, so a wrong type fails with
        // ClassCastException at the assignment.
        return activity.findViewById(id);
    }

    protected static void swipe(View view, float fromX, float toX) throws Exception {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // DOWN at fromX, then six steps 10 ms apart along a straight line, the sixth being UP at
        // toX. For 280 to 40 the x values are 240, 200, 160, 120, 80 and 40, all at half the
        // view's height.
        for (int i = 1; i <= 6; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 6, y, 0));
        }
        // 500 ms lets the pager's settle animation run before the remaining work is drained.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
    }
}
