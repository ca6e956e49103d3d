/*
 * Taps events in the month view's list and checks what EventDetailActivity shows for them: its
 * rows, which rows can be tapped, the pages they open, and its labels after a language change.
 * events() gives three events: Talk, which has full information and a detail page URL; Fair, which
 * has only a page URL; and Retreat, which spans several days with empty times and empty content.
 * tap() clicks a list row and returns the intent it started. detail() passes that intent through a
 * Parcel before starting the activity, so the Event extra must survive parceling.
 */
package com.bradetro.nucalendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;

import com.bradetro.nucalendar.mgr.Core;
import com.bradetro.nucalendar.storage.Event;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.format.DateTimeFormatter;
import java.util.*;

/** Event detail from the month view's list. */
public class EventDetailTest extends CalendarTestCase {
    /**
     * Formats a day the way the detail rows show it; for example, 5 March 2016 gives "Mar 5,
     * 2016".
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.ENGLISH);

    @Override
    protected String events() {
        // Talk and Fair fall on today; Retreat's dates are given as "-1" and "1", which the detail
        // shows as the range from yesterday to tomorrow.
        String t = today.toString();
        return "{\"webCalendar\": {\"dateFormat\": \"yyyy-MM-dd HH:mm:ss.S\", \"allAreaId\": \"-1\", \"events\": ["
                + event("Talk", t, t, "09:30", "11:00", "1").replace("}", ", \"speaker\": \"Lin\", \"address\": \"Rd 1\","
                + " \"phone\": \"5550\", \"fee\": \"Free\", \"regDoc\": \"Members\", \"detailPageUrl\": \"https://x/talk\"}")
                + "," + event("Fair", t, t, "13:00", "", "1").replace("}", ", \"pageUrl\": \"https://x/fair\"}") + ","
                + event("Retreat", "-1", "1", "", "", "9").replace("\"About Retreat\"", "\"\"") + "]}}";
    }

    /**
     * Clicks the row at position in the given list and returns the intent that the click started,
     * or null if none.
     */
    private static Intent tap(Activity activity, int list, int position) {
        clickItem((ListView) activity.findViewById(list), position);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Writes the intent to a Parcel and reads it back, as happens across processes. The extras
     * class loader must be Event's, or the parcelable Event extra can't be unpacked.
     */
    private static Activity detail(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        copy.setExtrasClassLoader(Event.class.getClassLoader());
        assertEquals(EventDetailActivity.class.getName(), copy.getComponent().getClassName());
        return Robolectric.buildActivity(EventDetailActivity.class, copy).setup().get();
    }

    /**
     * Joins the texts of every row view, in row order, into one flat list.
     */
    private static List<String> rows(Activity detail) {
        ListView list = (ListView) detail.findViewById(R.id.listview_event_detail);
        List<String> all = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            all.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return all;
    }

    /**
     * A page intent must target BrowserActivity, carry the URL as "eventUrl" and carry the content
     * title as "titleStrId".
     */
    private static void assertPage(String url, Intent page) {
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("eventUrl"));
        assertEquals(R.string.event_detail_event_content, page.getIntExtra("titleStrId", 0));
    }

    /** A tapped event shows its rows and only its linked content opens a page; a page URL opens the browser. */
    @Test
    public void tappedEventShowsDetailOrPage() throws Exception {
        Activity calendar = start(1).get();
        Activity detail = detail(tap(calendar, R.id.listview_month_calendar_event, 0));
        assertEquals(Arrays.asList("Event Date", "Date", today.format(DAY), "Time", "09:30-11:00", "Area", "Northern Taiwan",
                "Event Content", "About Talk", "Event Information", "Speaker", "Lin", "Venue", "Hall of Talk", "Address",
                "Rd 1", "Phone", "5550", "Fee", "Free", "Eligibility", "Members"), rows(detail));
        // Of the first four rows only index 1 is enabled, and tapping it opens Talk's detail page
        // URL.
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 1, ((ListView) detail.findViewById(R.id.listview_event_detail)).getAdapter().isEnabled(i));
        }
        assertPage("https://x/talk", tap(detail, R.id.listview_event_detail, 1));
        // Fair has a page URL, so tapping it in the month list opens the browser directly,
        // skipping the detail screen.
        assertPage("https://x/fair", tap(calendar, R.id.listview_month_calendar_event, 1));
    }

    /** A multi-day whole-day event without area or content; a language change relabels it and its list row. */
    @Test
    public void multiDayEventWithoutAreaOrContent() throws Exception {
        Activity calendar = start(1).get();
        Activity detail = detail(tap(calendar, R.id.listview_month_calendar_event, 2));
        assertEquals(Arrays.asList("Event Date", "Date", today.minusDays(1).format(DAY) + "-" + today.plusDays(1).format(DAY),
                "Time", "All Day", "Event Information"), rows(detail).subList(0, 6));
        // The locale is switched on the shared config while both screens stay open; the detail's
        // title, its rows and the month list's row must relabel without being restarted.
        Core.getInstance().getConfig().setUserLocale(Locale.TRADITIONAL_CHINESE);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("活動詳情"));
        assertEquals(Arrays.asList("活動日期", "日期"), rows(detail).subList(0, 2));
        assertEquals(Arrays.asList("時間", "全天", "活動資訊"), rows(detail).subList(3, 6));
        ListView month = (ListView) calendar.findViewById(R.id.listview_month_calendar_event);
        // Row 2 is Retreat, and its first text is the all-day label.
        assertEquals("全天", texts(month.getAdapter().getView(2, null, month)).get(0));
    }
}
