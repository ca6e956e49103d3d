/*
 * Runs the first start: the region picker lists three regions and the Taiwan month view shows
 * behind it. Picking a region closes the picker, shows the tutorial popup and reloads the month
 * view for that region. The tests read a fresh Config to prove the region was saved, and they
 * check the stored locale for Hong Kong and China. pick() sets the activity field, which the tests
 * then use.
 */
package com.bradetro.nucalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradetro.nucalendar.storage.Config;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** First start, region picker, language rule, tutorial and the region's month view. */
public class StartTest extends CalendarTestCase {
    private CalendarActivity activity;

    @Override
    protected String events() {
        // Three feeds, one per region, each with one event on a different day (10, 15, 20) so the
        // dots show which feed is loaded.
        return "{" + cal("webCalendar", TW, "-1", event("TW talk", day(10), day(10), "09:30", "11:00", "1"))
                + "," + cal("calendarHK", HK, "0", event("HK talk", day(15), day(15), "10:00", "11:00", "5"))
                + "," + cal("calendar", TW, "", event("BJ talk", day(20), day(20), "10:00", "11:00", "BJ")) + "}";
    }

    /**
     * Launches the app, checks the picker's three names and Taiwan's day-10 dot, picks the region
     * at position, then checks the tutorial popup and the Chinese year-month header. It returns a
     * Config read back from storage.
     */
    private Config pick(int position) throws Exception {
        activity = launch().get();
        PopupWindow picker = popup();
        ListView list = (ListView) picker.getContentView().findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        List<Object> names = new ArrayList<Object>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i));
        }
        assertEquals(Arrays.asList("台灣", "香港", "中國"), names);
        assertEquals(Arrays.asList(10), dots(activity));

        clickItem(list, position);
        settle();
        assertFalse(picker.isShowing());
        assertTrue(popup().isShowing());
        assertNotNull(popup().getContentView().findViewById(R.id.imageview));
        assertEquals(today.getYear() + "年" + today.getMonthValue() + "月", header(activity));
        // A new Config initialised from the application reads the saved values rather than the
        // in-memory ones.
        Config saved = new Config();
        saved.init(RuntimeEnvironment.getApplication());
        assertTrue(saved.isRegionSelected());
        return saved;
    }

    @Test
    public void hongKongKeepsTraditionalChinese() throws Exception {
        // Position 1 is Hong Kong: region id 2, with Traditional Chinese kept.
        Config saved = pick(1);
        assertEquals(2, saved.selectedRegionId());
        assertEquals(Locale.TRADITIONAL_CHINESE, saved.getUserLocale());
        assertEquals(Arrays.asList(15), dots(activity));
    }

    @Test
    public void chinaSwitchesToSimplifiedChinese() throws Exception {
        // Position 2 is China: region id 3, and the locale switches to Simplified Chinese, so the
        // area button reads in Simplified Chinese.
        Config saved = pick(2);
        assertEquals(3, saved.selectedRegionId());
        assertEquals(Locale.SIMPLIFIED_CHINESE, saved.getUserLocale());
        assertEquals("全国", ((TextView) activity.findViewById(R.id.btn_area)).getText().toString());
        assertEquals(Arrays.asList(20), dots(activity));
    }
}
