/*
 * Tests the week screen against events that the test itself supplies. The first test checks the
 * current week: its title range, its seven day rows and today's events. It then swipes a week at a
 * time and opens a day from a row. The second test uses the title's week picker to jump to a
 * chosen week of the last year, and checks that a forward swipe from the last week keeps that
 * week.
 */
package com.bradetro.nucalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetro.nucalendar.fragment.DayCalendarFragment;
import com.bradetro.nucalendar.fragment.WeekCalendarFragment;
import com.bradetro.nucalendar.storage.AppConfig;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The week view. */
public class WeekViewTest extends CalendarTestCase {
    /**
     * Titles and row labels are both built with this US pattern, so the expected strings match the
     * screen whatever the machine's language.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MMM d", Locale.US);
    /**
     * The first day of the week that holds today, since rows start on Sunday.
     */
    private final LocalDate sunday = sundayOf(today);
    /**
     * The Sunday of the week that holds the last day of the max year. chooseWeek counts its week
     * index back from this week.
     */
    private final LocalDate lastSunday = sundayOf(LocalDate.of(AppConfig.getMaxYear(), 12, 31));
    /**
     * A Sunday in mid-June of the max year, so the "Before" and "After" events below fall on the
     * first and last rows of a week the picker can reach.
     */
    private final LocalDate picked = sundayOf(LocalDate.of(AppConfig.getMaxYear(), 6, 15));

    private static LocalDate sundayOf(LocalDate day) {
        // getValue runs from Monday = 1 to Sunday = 7, so % 7 maps Sunday to 0 and a day stays put
        // when it is already Sunday. For a Wednesday (3) the result is three days back.
        return day.minusDays(day.getDayOfWeek().getValue() % 7);
    }

    @Override
    protected String events() {
        // The two "0" events fall on today. "Gala" has no times and shows as "All Day". "Before"
        // has only a start time and "After" only an end time, so their rows show a single time.
        return "{\"webCalendar\": {\"dateFormat\": \"yyyy-MM-dd HH:mm:ss.S\", \"allAreaId\": \"-1\", \"events\": ["
                + event("Morning talk", "0", "0", "09:30", "11:00", "1") + "," + event("Gala", "0", "0", "", "", "2") + ","
                + event("Before", picked.toString(), picked.toString(), "10:00", "", "1") + ","
                + event("After", picked.plusDays(6).toString(), picked.plusDays(6).toString(), "", "18:00", "1") + "]}}";
    }

    private String title(LocalDate sunday) {
        // Each end carries its own year, so a week from Dec 29 reads "Dec 29, Y - Jan 4, Y+1".
        return sunday.format(DAY) + ", " + sunday.getYear() + " - " + sunday.plusDays(6).format(DAY) + ", " + sunday.plusDays(6).getYear();
    }

    private List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // It asks the adapter for a fresh view of every position, with no view to reuse, so
            // rows scrolled off screen are read too; a row's texts are joined with "|".
            rows.add(String.join("|", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    private void chooseWeek(LocalDate sunday) throws Exception {
        // The week picker opens from a click on the title.
        view(R.id.week_title_label_btn).performClick();
        View content = popup().getContentView();
        clickItem((AdapterView<?>) content.findViewById(R.id.listview_year), 0);
        // The week list's index is the number of weeks back from lastSunday: lastSunday is item 0,
        // and a week three weeks earlier is item 3.
        clickItem((AdapterView<?>) content.findViewById(R.id.listview_week), (int) ChronoUnit.WEEKS.between(sunday, lastSunday));
        settle();
    }

    @Test
    public void listsTheWeekSwipesAndOpensADay() throws Exception {
        open(R.id.btn_calendar_week);
        ListView list = view(R.id.week_event_listview);
        TextView title = view(R.id.week_title_label_btn);
        assertEquals(title(sunday), title.getText().toString());
        List<String> rows = rows(list);
        assertEquals(7, rows.size());
        for (int i = 0; i < 7; i++) {
            LocalDate day = sunday.plusDays(i);
            String text = day.format(DAY) + "|( " + day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US) + " )";
            // Only today's row lists events: the timed talk first, then the all-day gala. Every
            // other row holds just the date and the weekday.
            assertEquals(day.equals(today) ? text + "|Morning talk|( 09:30-11:00 )|Gala|All Day" : text, rows.get(i));
        }

        // The finger moves left (x 280 to 40), which shows the next week.
        swipe(list, 280, 40);
        assertTrue(fragment() instanceof WeekCalendarFragment);
        assertEquals(title(sunday.plusWeeks(1)), title.getText().toString());
        assertTrue(rows(list).get(0).startsWith(sunday.plusWeeks(1).format(DAY) + "|"));
        // Two right swipes from the next week end one week before the current one.
        swipe(list, 40, 280);
        swipe(list, 40, 280);
        assertEquals(title(sunday.minusWeeks(1)), title.getText().toString());

        // Row 4 is the Thursday of the week shown, so the day screen's title is that Thursday's
        // date and year.
        clickItem(list, 4);
        settle();
        assertTrue(fragment() instanceof DayCalendarFragment);
        assertEquals(sunday.minusWeeks(1).plusDays(4).format(DAY) + ", " + sunday.minusWeeks(1).plusDays(4).getYear(),
                ((TextView) view(R.id.title_label_btn)).getText().toString());
    }

    @Test
    public void weekPickerLoadsTheWeekAndTheLastWeekStays() throws Exception {
        open(R.id.btn_calendar_week);
        ListView list = view(R.id.week_event_listview);
        TextView title = view(R.id.week_title_label_btn);
        chooseWeek(picked);
        assertEquals(title(picked), title.getText().toString());
        List<String> rows = rows(list);
        assertTrue(rows.get(0), rows.get(0).endsWith("|Before|( 10:00 )"));
        assertTrue(rows.get(6), rows.get(6).endsWith("|After|( 18:00 )"));

        // From the last week a forward swipe must not move the title on.
        chooseWeek(lastSunday);
        swipe(list, 280, 40);
        assertEquals(title(lastSunday), title.getText().toString());
    }
}
