// Stand-in for the month-grid library's CalendarHelper, as this app calls it; own code.
package com.roomorama.caldroid;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalendarHelper {

    private static final String FORMAT = "YYYY-MM-DD"; // date4j's pattern for "yyyy-MM-dd"

    /** The local calendar day of date, without a time part. */
    public static DateTime convertDateToDateTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return DateTime.forDateOnly(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
    }

    /** The day as a java.util.Date at local midnight. */
    public static Date convertDateTimeToDate(DateTime dateTime) {
        return new Date(dateTime.getMilliseconds(TimeZone.getDefault()));
    }

    public static ArrayList<String> convertToStringList(ArrayList<DateTime> dateTimes) {
        ArrayList<String> list = new ArrayList<String>();
        for (DateTime dt : dateTimes) {
            list.add(dt.format(FORMAT));
        }
        return list;
    }

    /** Parses "yyyy-MM-dd" into a date-only DateTime; null or empty gives null. */
    public static DateTime getDateTimeFromString(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        DateTime dt = new DateTime(s.trim());
        return DateTime.forDateOnly(dt.getYear(), dt.getMonth(), dt.getDay());
    }
}
