/*
 * Drives DataManager without the UI. load() calls getCalendarEvent with a main-looper Handler that
 * records each msg.what, then settles. on() asks getEvent for one day and names the results, with
 * "*" marking full-day events. Each loaded month is cached in a file whose name holds the year,
 * the one-based month, the area and the region. The tests cover a server load and its cache file,
 * a cached month with the server down, a failed load, the toast on a failed launch, and the
 * parsing rules read from a hand-written cache file.
 */
package com.bradetro.nucalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bradetro.nucalendar.mgr.Core;
import com.bradetro.nucalendar.mgr.DataManager;
import com.bradetro.nucalendar.storage.AppConfig;
import com.bradetro.nucalendar.storage.Event;
import com.bradetro.nucalendar.storage.Region;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.Util;

/** Month loads from the server and the cache, event parsing, and failed loads. */
public class DataTest extends CalendarTestCase {
    private final int year = today.getYear();
    /**
     * Zero-based, as getCalendarEvent takes it; the cache name uses month + 1.
     */
    private final int month = today.getMonthValue() - 1;

    @Override
    protected String events() {
        return "{" + cal("webCalendar", TW, "-1", event("Retreat", day(10), day(12), "09:00", "17:00", "1"))
                + "," + cal("calendarHK", HK, "0", event("HK talk", day(15), day(15), "10:00", "11:00", "5")) + "}";
    }

    private static List<Integer> load(int year, int month, String areaId) throws Exception {
        // Codes are kept in arrival order; settle() must run before they are all delivered.
        final List<Integer> codes = new ArrayList<Integer>();
        DataManager data = DataManager.getInstance();
        data.getCalendarEvent(year, month, data.getCurrentRegion().getArea(areaId), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what);
            }
        });
        settle();
        return codes;
    }

    private static List<String> on(LocalDate date, String areaId) {
        Region region = DataManager.getInstance().getCurrentRegion();
        List<Event> events = DataManager.getInstance().getEvent(Util.createCalendar(), java.sql.Date.valueOf(date),
                region.getArea(areaId), region);
        List<String> names = new ArrayList<String>();
        // A null result is read as no events.
        for (Event event : events == null ? new ArrayList<Event>() : events) {
            names.add(event.getName() + (event.isFullDay() ? "*" : ""));
        }
        return names;
    }

    private File cache(int year, int month, String areaId, int region) {
        // For example, 2020, month 1, area "-1" and region 1 give "cal_2020_1#-1_1".
        return new File(AppConfig.getCacheFolder(), "cal_" + year + "_" + month + "#" + areaId + "_" + region);
    }

    @Test
    public void monthLoadFilesEachDayAndIsCached() throws Exception {
        assertEquals(Arrays.asList(0), load(year, month, "-1"));
        for (int d = 9; d <= 13; d++) {
            // The three-day event is filed under each of days 10, 11 and 12, and not under 9 or
            // 13.
            assertEquals(d >= 10 && d <= 12 ? Arrays.asList("Retreat") : Arrays.asList(), on(today.withDayOfMonth(d), "-1"));
        }
        assertTrue(cache(year, month + 1, "-1", 1).exists());

        Core.getInstance().getConfig().setSelectedRegionId(2);
        // Area "0" is the second calendar's all-area id, so its area-5 event is included.
        assertEquals(Arrays.asList(0), load(year, month, "0"));
        assertEquals(Arrays.asList("HK talk"), on(today.withDayOfMonth(15), "0"));

        restart();
        server.stop();
        // With new singletons and no server, the cached month yields 1, as in eventParsingRules,
        // and the failed request then yields -1. The cached event is still served.
        assertEquals(Arrays.asList(1, -1), load(year, month, "0"));
        assertEquals(Arrays.asList("HK talk"), on(today.withDayOfMonth(15), "0"));
    }

    @Test
    public void failedLoads() throws Exception {
        Core.getInstance().getConfig().setSelectedRegionId(2);
        // A path the server has no calendar for gives -2, no events and no cache file.
        DataManager.getInstance().getRegion(2).setServerAddress(server.address("nowhere"));
        assertEquals(Arrays.asList(-2), load(year, month, "0"));
        assertEquals(Arrays.asList(), on(today.withDayOfMonth(15), "0"));
        assertFalse(cache(year, month + 1, "0", 2).exists());

        server.stop();
        CalendarActivity activity = start(1).get();
        // With the server stopped before launch, the activity's failed load shows this toast.
        assertEquals(activity.getString(R.string.error_failed_to_load), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventParsingRules() throws Exception {
        String day = "'startDate': '2020-01-05 09:00:00.0'";
        // "Bad" uses another date format and is dropped. isFullDay counts as true for 'Y', 1 and
        // true, but not for the string 'true'. B's end date also puts it on the 6th.
        String json = "[{'name': 'Bad', 'startDate': '05/01/2020'}, {'name': 'A', " + day + ", 'isFullDay': 'Y'},"
                + " {'name': 'B', " + day + ", 'endDate': '2020-01-06 10:00:00.0', 'isFullDay': 1},"
                + " {'name': 'C', " + day + ", 'isFullDay': true}, {'name': 'D', " + day + ", 'isFullDay': 'true'}]";
        // The file is named with month 1, which load(2020, 0, …) reads, and it reports only code
        // 1.
        Files.write(cache(2020, 1, "-1", 1).toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        assertEquals(Arrays.asList(1), load(2020, 0, "-1"));
        assertEquals(Arrays.asList("A*", "B*", "C*", "D"), on(LocalDate.of(2020, 1, 5), "-1"));
        assertEquals(Arrays.asList("B*"), on(LocalDate.of(2020, 1, 6), "-1"));
    }
}
