/*
 * Checks the defaults of a first start, changes four settings, then calls restart(), which only
 * rebuilds the singletons. After that the settings read back unchanged, the install is no longer
 * new, the installed version is recorded, and the stored locale has replaced the US default that
 * restart set.
 */
package com.bradetro.nucalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradetro.nucalendar.mgr.Core;
import com.bradetro.nucalendar.storage.Config;

import org.junit.Test;

import java.util.Locale;

/** A first start is a new install; the settings survive a restart. */
public class ConfigTest extends CalendarTestCase {

    @Test
    public void settingsSurviveRestart() throws Exception {
        Config config = Core.getInstance().getConfig();
        assertTrue(config.isNewInstall());
        assertFalse(config.isRegionSelected());
        assertTrue(config.isPushNotificationEnabled());
        // Traditional Chinese is the language before any choice.
        assertEquals(Locale.TRADITIONAL_CHINESE, config.getUserLocale());
        config.setSelectedRegionId(3);
        config.setUserLocale(Locale.SIMPLIFIED_CHINESE);
        config.setIsPushNotificationEnabled(false);
        config.setIsRegionSelected(true);

        // The storage behind Config is kept across this call; only the in-memory singletons are
        // rebuilt.
        restart();
        config = Core.getInstance().getConfig();
        assertFalse(config.isNewInstall());
        assertEquals("1.0", config.getInstalledAppVersion());
        assertEquals(3, config.selectedRegionId());
        assertEquals(Locale.SIMPLIFIED_CHINESE, config.getUserLocale());
        assertEquals(Locale.SIMPLIFIED_CHINESE, Locale.getDefault());
        assertFalse(config.isPushNotificationEnabled());
        assertTrue(config.isRegionSelected());
    }
}
