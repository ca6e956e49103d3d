/*
 * Checks the date and storage rules of util.Util. The week rules are tested under a Monday-first
 * default locale to prove Sunday-first weeks. Same-day checks and steps across month and year ends
 * are tested too, along with date texts in two languages, strings looked up in another language,
 * files and key/value pairs. languageTexts changes the default locale, and its last lookup depends
 * on the locale the loop leaves behind.
 */
package com.bradetro.nucalendar;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.*;

import util.Util;

/** The util.Util rules that every view rests on. */
public class UtilTest extends AppTestCase {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Formats and parses days; Locale.US keeps the digits and pattern independent of the default
     * locale.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private List<String> days(List<Date> dates) {
        List<String> days = new ArrayList<>();
        for (Date date : dates) {
            days.add(format.format(date));
        }
        return days;
    }

    /** Sunday-first weeks whatever the locale; same-day checks and date steps across month and year ends. */
    @Test
    public void calendarRules() throws Exception {
        // Germany's default week starts on Monday. 2016-03-01 is a Tuesday, so Sunday 2016-03-06
        // falls in week 2 only if weeks start on Sunday.
        Locale.setDefault(Locale.GERMANY);
        Calendar calendar = Util.createCalendar();
        calendar.setTime(format.parse("2016-01-02"));
        assertEquals(1, calendar.get(Calendar.WEEK_OF_MONTH));
        calendar.setTime(format.parse("2016-03-06"));
        assertEquals(2, calendar.get(Calendar.WEEK_OF_MONTH));
        // Any day from Sunday the 6th to Saturday the 12th gives the same seven Sunday-to-Saturday
        // dates.
        for (String day : new String[] {"2016-03-06", "2016-03-09", "2016-03-12"}) {
            assertEquals(Arrays.asList("2016-03-06", "2016-03-07", "2016-03-08", "2016-03-09", "2016-03-10", "2016-03-11",
                    "2016-03-12"), days(Util.getWeekList(calendar, format.parse(day))));
        }
        // One millisecond before midnight starting the 6th is still the 5th.
        assertTrue(Util.isSameDate(format.parse("2016-03-05"), new Date(format.parse("2016-03-06").getTime() - 1)));
        assertFalse(Util.isSameDate(format.parse("2015-03-05"), format.parse("2017-03-05")));
        // Adding a day to 2016-12-31 crosses the year end, and stepping -1 from 2016-03-01 gives
        // the leap day.
        assertEquals(Arrays.asList("2017-01-01", "2016-02-29"), days(Arrays.asList(Util.incrementDate(calendar,
                format.parse("2016-12-31")), Util.incrementDate(calendar, format.parse("2016-03-01"), -1))));
    }

    /** Dates in English and Chinese, and strings in a language other than the resources' own. */
    @Test
    public void languageTexts() throws Exception {
        Calendar calendar = Util.createCalendar();
        Date date = format.parse("2016-03-05");
        for (Locale locale : new Locale[] {Locale.ENGLISH, Locale.TRADITIONAL_CHINESE}) {
            Locale.setDefault(locale);
            // true gives the date with its year and false gives it without, for example "Mar 5,
            // 2016" and "Mar 5".
            assertEquals(locale == Locale.ENGLISH ? "Mar 5, 2016 Mar 5" : "2016年3月5日 3月5日",
                    Util.getDateText(context, calendar, date, true) + " " + Util.getDateText(context, calendar, date, false));
        }
        // The first lookup has no locale, so it uses the Traditional Chinese default the loop left
        // behind; context.getString gives the resources' own English text.
        assertEquals(Arrays.asList("週", "周", "Week", "Week"), Arrays.asList(Util.getStringResourceByName(context, "calendar_week"),
                Util.getStringResourceByName(context, R.string.calendar_week, Locale.SIMPLIFIED_CHINESE),
                Util.getStringResourceByName(context, "calendar_week", Locale.ENGLISH), context.getString(R.string.calendar_week)));
    }

    /** Files and key/value pairs: missing ones give null and "", saved ones read back. */
    @Test
    public void storage() {
        // A file in the cache directory, which doesn't exist yet, so the first read gives null.
        String path = new File(context.getCacheDir(), "note.txt").getPath();
        assertNull(Util.readFile(context, path));
        assertTrue(Util.saveStringToFile(context, "活動 ok", path));
        assertEquals("活動 ok", Util.readFile(context, path));
        // The path lies under a regular file, so it can't be written, and the save returns false.
        assertFalse(Util.saveStringToFile(context, "x", path + "/sub"));
        // A key that was never saved reads back as "".
        assertEquals("", Util.getKeyValuePair(context, "Missing"));
        Util.saveKeyValuePair(context, "Saved", "v1");
        assertEquals("v1", Util.getKeyValuePair(context, "Saved"));
    }
}
