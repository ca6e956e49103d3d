/*
 * Opens the calendar for region 2 and fires the settings, customer service and website entries
 * twice. The first pass goes through the activity's options menu and the second through the popup
 * menu behind btn_menu, and both must start the same three activities. The last website intent is
 * then started as BrowserActivity, whose title and loaded URL are checked. StatManager log lines
 * must record the resumes and the taps.
 */
package com.bradetro.nucalendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.*;

/** Jobs 11, 12 and 15: the menus, the official website and the usage log. */
public class MenuTest extends CalendarTestCase {
    /**
     * The region's website URL; the website entry passes it as "eventUrl", and the browser loads
     * it.
     */
    private static final String SITE = "https://www.company.example/content/company/zh_HK/home.html";

    /** Jobs 11, 12, 15: both menus open settings, customer service and the region's website; taps are logged. */
    @Test
    public void menusOpenSettingsServiceAndWebsite() throws Exception {
        Activity calendar = start(2).get();
        calendar.findViewById(R.id.btn_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        Intent website = null;
        // Pass 0 clicks items through the options menu; pass 1 calls the popup's item listener
        // directly.
        for (int pass = 0; pass < 2; pass++) {
            List<String> opened = new ArrayList<>();
            for (int id : new int[] {R.id.action_settings, R.id.action_cs, R.id.action_website}) {
                if (pass == 0) {
                    shadowOf(calendar).clickMenuItem(id);
                } else {
                    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
                }
                // After the loops this holds the last intent, the BrowserActivity one, which is
                // reused below.
                website = shadowOf(calendar).getNextStartedActivity();
                opened.add(website.getComponent().getShortClassName());
            }
            assertEquals(Arrays.asList(".SettingActivity", ".CustomerServiceActivity", ".BrowserActivity"), opened);
            assertEquals(SITE, website.getStringExtra("eventUrl"));
        }

        Activity browser = Robolectric.buildActivity(BrowserActivity.class, website).setup().get();
        assertEquals("Official Website", ((TextView) browser.findViewById(R.id.label_title)).getText().toString());
        assertEquals(SITE, shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());

        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatManager")) {
            log.add(item.msg);
        }
        // containsAll ignores order and any other lines, so extra log messages don't break this
        // check.
        assertTrue(log.containsAll(Arrays.asList("resume CalendarActivity", "resume MonthCalendarFragment",
                "event button_tap setting from CalendarActivity", "event button_tap website from CalendarActivity",
                "resume BrowserActivity")));
    }
}
