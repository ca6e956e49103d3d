/*
 * Tests the year screen with one event on Jan 10 of this year and one on Jan 20 of next year. The
 * first test checks the January day markers, steps between the two years with the buttons and
 * swipes, and checks when the buttons hide. It then jumps to the min year through the title's
 * popover and opens March. The second test shows a year popover on its own and checks that
 * dismissing it gives exactly one close callback.
 */
package com.bradetro.nucalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.bradetro.nucalendar.fragment.MonthCalendarFragment;
import com.bradetro.nucalendar.storage.AppConfig;
import com.bradetro.nucalendar.ui.BasePopover;
import com.bradetro.nucalendar.ui.PopoverListener;
import com.bradetro.nucalendar.ui.SelectYearPopover;
import com.bradetro.nucalendar.ui.SquareCalendarCell;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The year view. */
public class YearViewTest extends CalendarTestCase {
    /**
     * Taken from today, so the events and the expected titles follow the year the test runs in.
     */
    private final int year = today.getYear();

    @Override
    protected String events() {
        return "{\"webCalendar\": {\"dateFormat\": \"yyyy-MM-dd HH:mm:ss.S\", \"allAreaId\": \"-1\", \"events\": ["
                + event("Talk", year + "-01-10", year + "-01-10", "09:30", "11:00", "1") + ","
                + event("Fair", (year + 1) + "-01-20", (year + 1) + "-01-20", "", "", "2") + "]}}";
    }

    private List<String> dotsInJanuary(GridView grid) {
        List<String> days = new ArrayList<String>();
        // Grid child 0 is the January tile. Its inner grid holds one SquareCalendarCell per day
        // shown.
        ViewGroup month = grid.getChildAt(0).findViewById(R.id.month_gridview);
        for (int i = 0; i < month.getChildCount(); i++) {
            SquareCalendarCell cell = (SquareCalendarCell) month.getChildAt(i);
            // The cell's second child is the event marker; a visible marker means that day has an
            // event, and its day number is collected.
            if (cell.getChildAt(1).getVisibility() == View.VISIBLE) {
                days.add(cell.getTextView().getText().toString());
            }
        }
        return days;
    }

    @Test
    public void showsDotsChangesYearsAndOpensAMonth() throws Exception {
        open(R.id.btn_calendar_year);
        GridView grid = view(R.id.year_gridview);
        TextView title = view(R.id.year_title_label_btn);
        assertEquals(12, grid.getCount());
        assertEquals(String.valueOf(year), title.getText().toString());
        // Only "Talk" falls in this year's January, so only day 10 is marked.
        assertEquals(Arrays.asList("10"), dotsInJanuary(grid));

        view(R.id.next_btn).performClick();
        settle();
        assertEquals(String.valueOf(year + 1), title.getText().toString());
        assertEquals(Arrays.asList("20"), dotsInJanuary(grid));
        // The test expects year + 1 to be the last year offered, so the next button is hidden
        // there.
        assertEquals(View.INVISIBLE, view(R.id.next_btn).getVisibility());
        // A right swipe (x 40 to 280) goes back a year, and the marker moves back to day 10.
        swipe(grid, 40, 280);
        assertEquals(String.valueOf(year), title.getText().toString());
        assertEquals(Arrays.asList("10"), dotsInJanuary(grid));
        swipe(grid, 280, 40);
        assertEquals(String.valueOf(year + 1), title.getText().toString());
        // No settle follows, so the title must already show the earlier year right after the
        // click.
        view(R.id.prev_btn).performClick();
        assertEquals(String.valueOf(year), title.getText().toString());
        assertEquals(View.VISIBLE, view(R.id.prev_btn).getVisibility());

        title.performClick();
        AdapterView<?> years = popup().getContentView().findViewById(R.id.listview_year);
        // The last entry of the year list is the min year, as the assertion after it checks, and
        // the prev button hides there.
        clickItem(years, years.getCount() - 1);
        settle();
        assertEquals(String.valueOf(AppConfig.getMinYear()), title.getText().toString());
        assertEquals(View.INVISIBLE, view(R.id.prev_btn).getVisibility());

        // Grid positions are 0-based, so item 2 is March.
        clickItem(grid, 2);
        settle();
        assertTrue(fragment() instanceof MonthCalendarFragment);
        assertTrue(texts(activity.getWindow().getDecorView()).contains("March " + AppConfig.getMinYear()));
    }

    @Test
    public void aDismissedPopoverReportsOneClose() throws Exception {
        open(R.id.btn_calendar_year);
        final List<BasePopover> closed = new ArrayList<BasePopover>();
        // This popover is built directly, not from the title, so this listener is the only thing
        // that records closing.
        SelectYearPopover popover = new SelectYearPopover(year, activity, new PopoverListener() {
            public void onItemSelected(BasePopover sender, Object item) {
            }

            public void onPopoverClosed(BasePopover sender) {
                closed.add(sender);
            }
        });
        popover.showPopover(view(R.id.content_view));
        popover.dismiss();
        // The popover must appear exactly once: a second close callback would make the list two
        // long.
        assertEquals(Arrays.asList(popover), closed);
    }
}
