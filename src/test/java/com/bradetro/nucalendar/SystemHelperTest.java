/*
 * Checks SystemHelper's device facts through ShadowBuild, and its connectivity, clipboard and
 * vibration calls through the shadowed system services. In the first test the maker and model are
 * set per device before each id is read; the Build values from the last device stay in place for
 * the emulator, model and version checks.
 */
package com.bradetro.nucalendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;

import com.pelsazo.util.SystemHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.*;

/** com.pelsazo.util.SystemHelper. */
public class SystemHelperTest extends AppTestCase {

    /** Device ids from maker and model, emulator check, OS version and model name. */
    @Test
    public void deviceFacts() {
        List<String> ids = new ArrayList<>();
        // Each entry is maker/model; an underscore stands for a space in the model, since the list
        // is split on spaces.
        for (String device : "samsung/SM-N9005 Samsung/GT-I9300 samsung/SM-X1 lg/Nexus_4 lg/LG-X HTC/One Google/sdk".split(" ")) {
            ShadowBuild.setManufacturer(device.split("/")[0]);
            ShadowBuild.setModel(device.split("/")[1].replace('_', ' '));
            ids.add(SystemHelper.getCurrentDeviceId());
        }
        // The maker may be "samsung" or "Samsung" and still match; an unknown device gives null.
        assertEquals(Arrays.asList("samsung-galaxy-note3", "samsung-galaxy-s3", "samsung-galaxy-s4", "nexus4", "nexus5",
                "htc-one", null), ids);
        // Build still holds Google/sdk here, so it counts as an emulator and the model comes back
        // as maker and model joined by "_".
        assertEquals(Arrays.asList(true, "Google_sdk", "35"),
                Arrays.asList(SystemHelper.isEmulator(), SystemHelper.getDeviceModel(), SystemHelper.getOSVersion()));
    }

    /** Connectivity (connected only), clipboard and vibration through the system services. */
    @Test
    public void services() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setDefaultNetworkActive(true);
        // Only CONNECTED counts as connected; CONNECTING gives false even with the default network
        // active.
        for (NetworkInfo.State state : new NetworkInfo.State[] {NetworkInfo.State.CONNECTING, NetworkInfo.State.CONNECTED}) {
            network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(null,
                    ConnectivityManager.TYPE_MOBILE, 0, true, state));
            assertEquals(state == NetworkInfo.State.CONNECTED, SystemHelper.isConnectingToInternet(activity));
        }
        SystemHelper.copyTextToClipboard(activity, "5550 0101");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("5550 0101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(SystemHelper.isVibratable(activity));
        SystemHelper.vibrate(activity);
        // Vibration uses a fixed pattern of delays and durations in milliseconds.
        assertArrayEquals(new long[] {0, 400, 50, 200}, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }
}
