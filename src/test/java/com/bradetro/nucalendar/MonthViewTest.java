/*
 * Checks the month grid's event dots, the list of events for a tapped day, paging to the next
 * month, and the header's year and month picker. The feed has two timed talks on day 10, an
 * all-day fair on day 12, and one talk on the 5th of next month. These fixed days let each screen
 * state be told apart by its dots.
 */
package com.bradetro.nucalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bradetro.nucalendar.storage.AppConfig;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The month view's dots, day event list, month paging and month picker. */
public class MonthViewTest extends CalendarTestCase {
    /**
     * The 5th of next month; a fixed day that exists in every month keeps the date valid whatever
     * today is.
     */
    private final LocalDate next = today.plusMonths(1).withDayOfMonth(5);

    @Override
    protected String events() {
        // The afternoon talk is listed before the morning one, so the expected order shows whether
        // the list follows feed order.
        return "{" + cal("webCalendar", TW, "-1", event("Afternoon talk", day(10), day(10), "14:30", "16:00", "1"),
                event("Morning talk", day(10), day(10), "09:30", "11:00", "2"), event("Fair", day(12), day(12), "", "", "3"),
                event("Next talk", next.toString(), next.toString(), "10:00", "11:00", "1")) + "}";
    }

    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.addAll(texts(adapter.getView(i, null, list)));
        }
        return texts;
    }

    /**
     * Builds the expected header text, for example "March 2016".
     */
    private static String title(LocalDate date) {
        return date.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + date.getYear();
    }

    @Test
    public void dotsAndTappedDayEvents() throws Exception {
        CalendarActivity activity = start(1).get();
        assertEquals(Arrays.asList(10, 12), dots(activity));
        ListView list = (ListView) activity.findViewById(R.id.listview_month_calendar_event);
        // Cells are indexed from zero, so cell 9 is day 10 and cell 11 is day 12.
        cells(activity).get(9).performClick();
        // Rows keep the feed order, and each time is split into a 12-hour time and AM or PM.
        assertEquals(Arrays.asList("2:30", "PM", "Afternoon talk", "9:30", "AM", "Morning talk"), rows(list));
        cells(activity).get(11).performClick();
        assertEquals(Arrays.asList("All Day", "Fair"), rows(list));
    }

    @Test
    public void nextMonthLoadsAndHeaderPicksMonth() throws Exception {
        CalendarActivity activity = start(1).get();
        caldroid(activity).nextMonth();
        settle();
        assertEquals(title(next), header(activity));
        assertEquals(Arrays.asList(5), dots(activity));

        // The first grid child is the header; clicking it opens the picker popup.
        grid(activity).getChildAt(0).performClick();
        View content = popup().getContentView();
        // Position getMaxYear() minus this year selects this year, and month position is the month
        // number minus one.
        clickItem((ListView) content.findViewById(R.id.listview_year), AppConfig.getMaxYear() - today.getYear());
        clickItem((ListView) content.findViewById(R.id.listview_week), today.getMonthValue() - 1);
        settle();
        assertFalse(popup().isShowing());
        assertEquals(title(today), header(activity));
        assertEquals(Arrays.asList(10, 12), dots(activity));

        // Picking only the month and then tapping day 12 must leave the header on this month.
        grid(activity).getChildAt(0).performClick();
        clickItem((ListView) popup().getContentView().findViewById(R.id.listview_week), today.getMonthValue() - 1);
        cells(activity).get(11).performClick();
        settle();
        assertEquals(title(today), header(activity));
    }
}
