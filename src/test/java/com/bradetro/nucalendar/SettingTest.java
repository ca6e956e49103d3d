/*
 * Checks the settings screen: a chosen region/language button previews its language at once, and
 * saving stores the region, locale and push flag, closes the screen and relabels the calendar that
 * is already open. The Hong Kong feed has one event today. A second test shows that region 2 alone
 * checks the Traditional Chinese Hong Kong button.
 */
package com.bradetro.nucalendar;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.*;

import com.bradetro.nucalendar.mgr.Core;
import com.bradetro.nucalendar.storage.Config;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.*;

/** The settings screen. */
public class SettingTest extends AppTestCase {

    @Override
    protected String events() {
        String t = today.toString();
        // The Hong Kong feed uses a date format with a literal 'T' and "0" as its all-areas id.
        return "{\"calendarHK\": {\"dateFormat\": \"yyyy-MM-dd'T'HH:mm:ss\", \"allAreaId\": \"0\", \"events\": ["
                + event("Harbour walk", t, t, "10:00", "12:00", "5") + "]}}";
    }

    /**
     * Reads the text of each view id, in the order given.
     */
    private static List<String> labels(Activity activity, int... ids) {
        List<String> labels = new ArrayList<>();
        for (int id : ids) {
            labels.add(((TextView) activity.findViewById(id)).getText().toString());
        }
        return labels;
    }

    private static void check(Activity activity, int id, boolean checked) {
        ((CompoundButton) activity.findViewById(id)).setChecked(checked);
    }

    /** A choice previews its language; saving stores it and the open calendar follows. */
    @Test
    public void savedChoiceRelabelsAndReloadsCalendar() throws Exception {
        Config config = Core.getInstance().getConfig();
        config.setIsRegionSelected(true);
        Activity calendar = launch().get();
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With no choice made yet, the Taiwan Traditional Chinese button starts checked.
        assertTrue(((CompoundButton) settings.findViewById(R.id.tw_tc_btn)).isChecked());
        // Checking a button relabels the screen in that language before anything is saved.
        check(settings, R.id.ch_sc_btn, true);
        assertEquals(Arrays.asList("设置", "保存", "中国 - 简体中文"), labels(settings, R.id.label_title, R.id.save_btn, R.id.ch_sc_btn));
        check(settings, R.id.hk_en_btn, true);
        assertEquals(Arrays.asList("Settings", "Region and Language", "Hong Kong - English", "Push Notifications"),
                labels(settings, R.id.label_title, R.id.select_lang_label, R.id.hk_en_btn, R.id.push_notifi_label));
        check(settings, R.id.push_notifi_switch, false);
        settings.findViewById(R.id.save_btn).performClick();
        settle();

        assertTrue(settings.isFinishing());
        // Hong Kong English saves region 2 with Locale.ENGLISH, and push is off.
        assertEquals(Arrays.asList(2, Locale.ENGLISH, false),
                Arrays.asList(config.selectedRegionId(), config.getUserLocale(), config.isPushNotificationEnabled()));
        // The open calendar has switched to English labels and shows the Hong Kong event list.
        assertEquals(Arrays.asList("All Areas", "Day", "Week", "Month", "Year"), labels(calendar, R.id.btn_area,
                R.id.btn_calendar_day, R.id.btn_calendar_week, R.id.btn_calendar_month, R.id.btn_calendar_year));
        ListView list = (ListView) calendar.findViewById(R.id.listview_month_calendar_event);
        assertEquals(Arrays.asList("10:00", "AM", "Harbour walk"), texts(list.getAdapter().getView(0, null, list)));
    }

    /** The two Hong Kong choices are told apart by the saved language. */
    @Test
    public void hongKongChoicesDifferByLanguage() throws Exception {
        // Only the region is set, so the checked button follows the stored language, which is
        // Traditional Chinese unless set otherwise.
        Core.getInstance().getConfig().setSelectedRegionId(2);
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(R.id.hk_tc_btn, ((RadioGroup) settings.findViewById(R.id.rgroup)).getCheckedRadioButtonId());
    }
}
