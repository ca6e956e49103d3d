/*
 * Opens the day view in region 1 and reads the event blocks on the pager's current page as name,
 * time and vertical extent. turn() moves the pager and then draws frames so its scroll ends as on
 * a device. The tests check the hour labels, the block layout, paging and the title, and that a
 * scrolled page moves the hour list in step. They also check that the day picker can reach the
 * last allowed day and a swipe cannot go past it. The last test checks that a DayEventFragment can
 * be saved before it has a day and redraws the day given to it while detached.
 */
package com.bradetro.nucalendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.antonyt.infiniteviewpager.InfiniteViewPager;
import com.bradetro.nucalendar.fragment.DayCalendarFragment;
import com.bradetro.nucalendar.fragment.DayEventFragment;
import com.bradetro.nucalendar.storage.Area;
import com.bradetro.nucalendar.storage.Region;
import com.bradetro.nucalendar.storage.AppConfig;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The day view. */
public class DayViewTest extends CalendarTestCase {
    /**
     * Month abbreviation, day without padding and four-digit year, as the title shows them.
     */
    private static final DateTimeFormatter TITLE = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US);
    private InfiniteViewPager pager;
    private TextView title;

    @Override
    protected String events() {
        // "Gala" has empty times and so is full-day, in area 2.
        return "{\"webCalendar\": {\"dateFormat\": \"yyyy-MM-dd HH:mm:ss.S\", \"allAreaId\": \"-1\", \"events\": ["
                + event("Early", "0", "0", "08:00", "24:00", "1") + "," + event("Lunch", "0", "0", "09:00", "13:45", "1") + ","
                + event("Talk", "0", "0", "09:30", "11:00", "1") + "," + event("Gala", "0", "0", "", "", "2") + "]}}";
    }

    private void openDay() throws Exception {
        open(R.id.btn_calendar_day);
        pager = view(R.id.days_infinite_pager);
        title = view(R.id.title_label_btn);
    }

    private View page() throws Exception {
        // The shown page comes from the fragment's private datePageChangeListener.
        return ((DayCalendarFragment.DatePageChangeListener) getField(fragment(), "datePageChangeListener")).getCurrentFragment().getView();
    }

    private List<String> blocks() throws Exception {
        List<String> blocks = new ArrayList<String>();
        for (int id : new int[] {R.id.day_event_view_1, R.id.day_event_view_2, R.id.day_event_view_3}) {
            View block = page().findViewById(id);
            if (block.getVisibility() == View.VISIBLE) {
                // One entry per visible block, e.g. "Talk|09:30 - 11:00|60-120".
                blocks.add(String.join("|", texts(block)) + "|" + block.getTop() + "-" + block.getBottom());
            }
        }
        return blocks;
    }

    private void turn(int delta) throws Exception {
        if (delta != 0) {
            pager.setCurrentItem(pager.getCurrentItem() + delta);
            settle();
        }
        // Runs even when delta is 0, to finish a scroll started by the picker or a swipe.
        frames();
    }

    /** Draws the frames Robolectric leaves undrawn, which end the pager's scroll as on a device. */
    private void frames() {
        // Sixty 16 ms frames, about 960 ms of drawing, on a 320×480 canvas.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void showsHoursEventsPagesAndScrolls() throws Exception {
        openDay();
        ListView hours = view(R.id.hour_listview);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < hours.getCount(); i++) {
            labels.addAll(texts(hours.getAdapter().getView(i, null, hours)));
        }
        // Labels from 09:00 through 24:00 make 16.
        assertEquals(16, labels.size());
        assertEquals(Arrays.asList("09:00", "10:00", "24:00"), Arrays.asList(labels.get(0), labels.get(1), labels.get(15)));
        assertEquals(Arrays.asList("Early|08:00 - 24:00|20-660", "Lunch|09:00 - 13:45|40-230", "Talk|09:30 - 11:00|60-120"), blocks());

        turn(1);
        assertEquals(Arrays.asList("Gala|All Day|20-660"), blocks());
        assertEquals(today.format(TITLE), title.getText().toString());
        turn(1);
        assertEquals(today.plusDays(1).format(TITLE), title.getText().toString());
        assertEquals(0, blocks().size());
        turn(-1);
        assertEquals(today.format(TITLE), title.getText().toString());
        assertEquals(Arrays.asList("Gala|All Day|20-660"), blocks());

        // Scrolling the page moves the hour list with it, leaving row 3 first and 10 px above the
        // top.
        page().scrollTo(0, 110);
        settle();
        assertEquals(3, hours.getFirstVisiblePosition());
        assertEquals(-10, hours.getChildAt(0).getTop());
    }

    @Test
    public void dayPickerJumpsAndTheLastDayStays() throws Exception {
        openDay();
        title.performClick();
        View content = popup().getContentView();
        clickItem((AdapterView<?>) content.findViewById(R.id.listview_year), 0);
        AdapterView<?> days = content.findViewById(R.id.listview_week);
        // The last row of the day list, which leads to 31 December of the latest allowed year, as
        // the title checks.
        clickItem(days, days.getCount() - 1);
        settle();
        LocalDate last = LocalDate.of(AppConfig.getMaxYear(), 12, 31);
        assertEquals(last.format(TITLE), title.getText().toString());

        turn(0);
        int item = pager.getCurrentItem();
        swipe(pager, 280, 40);
        // A swipe toward a later day stays on the same item on the last day.
        assertEquals(item, pager.getCurrentItem());
        assertEquals(last.format(TITLE), title.getText().toString());
        swipe(pager, 40, 280);
        turn(0);
        // The swipe back to the earlier day moves one page.
        assertEquals(last.minusDays(1).format(TITLE), title.getText().toString());
        swipe(pager, 280, 40);
        assertEquals(last.format(TITLE), title.getText().toString());
    }

    @Test
    public void aPageSavesBeforeItHasADayAndDrawsTheDayItIsGiven() throws Exception {
        ActivityController<CalendarActivity> controller = start(1);
        // The page is added without setData, so the recreate below saves it before it has a day.
        controller.get().getSupportFragmentManager().beginTransaction().add(new DayEventFragment(), "page").commitNow();
        activity = controller.recreate().get();
        settle();
        FragmentManager fragments = activity.getSupportFragmentManager();
        DayEventFragment page = (DayEventFragment) fragments.findFragmentByTag("page");
        Region region = (Region) getField(activity, "selectedRegion");
        Area area = (Area) getField(activity, "selectedArea");
        page.setData(new Date(), 0, area, region);
        // Once given today's data, refresh draws region 1's three events.
        page.refresh();
        assertEquals(Arrays.asList("Early", "08:00 - 24:00", "Lunch", "09:00 - 13:45", "Talk", "09:30 - 11:00"), texts(page.getView()));

        fragments.beginTransaction().detach(page).commitNow();
        // 86400000 ms is one day; set while detached, the next day is drawn on attach and has no
        // events.
        page.setData(new Date(System.currentTimeMillis() + 86400000L), 0, area, region);
        fragments.beginTransaction().attach(page).commitNow();
        assertEquals(0, texts(page.getView()).size());
    }
}
