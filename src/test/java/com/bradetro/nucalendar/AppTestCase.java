/*
 * Base for the Robolectric tests: before each test it writes the subclass's events() JSON to a
 * temporary file, starts an EventServer on it, then restart() clears the app's static singletons
 * by reflection, rebuilds Core and rewrites each region's server address to point at that server.
 * After each test stopServer stops it. Subclasses call launch() to start CalendarActivity and
 * settle() after any action that posts work to the main looper or to DataManager's threadPool.
 * texts, popup and clickItem then read and drive the views. The server must exist before restart
 * runs, because pointRegionsAt reads it.
 */
package com.bradetro.nucalendar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradetro.nucalendar.mgr.Core;
import com.bradetro.nucalendar.mgr.DataManager;
import com.bradetro.nucalendar.mgr.StyleManager;
import com.bradetro.nucalendar.storage.Region;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import de.greenrobot.event.EventBus;
import eventserver.EventServer;

/**
 * Starts each test as a fresh install: the app's singletons anew, the event server's stand-in on
 * this machine with the test's events, and every region pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Created anew in each startApp; a test may stop it early so that loads fail.
     */
    protected EventServer server;
    /**
     * Taken once per test instance, so every day() string and each date assertion in one test fall
     * in the same month.
     */
    protected final LocalDate today = LocalDate.now();

    @Before
    public void startApp() throws Exception {
        File eventsFile = File.createTempFile("events", ".json");
        eventsFile.deleteOnExit();
        Files.write(eventsFile.toPath(), events().getBytes(StandardCharsets.UTF_8));
        // The server answers from this file, so a subclass's events() decides every event the app
        // can load.
        server = new EventServer(eventsFile);
        // Must follow the server's creation, since restart hands server to pointRegionsAt.
        restart();
    }

    /** Starts the app's singletons anew, as a new process does, in the device's locale. */
    protected void restart() throws Exception {
        for (Class<?> type : new Class<?>[] {Core.class, DataManager.class, StyleManager.class}) {
            // With these fields null, the next getInstance call builds a new object; a missing
            // field of that name throws NoSuchFieldException.
            setStatic(type, "instance", null);
        }
        // EventBus.getDefault() then builds a new bus, so no subscriber left from an earlier run
        // is still registered.
        setStatic(EventBus.class, "defaultInstance", null);
        // Core.getInstance may replace this with the stored user locale, as ConfigTest checks
        // after a restart.
        Locale.setDefault(Locale.US);
        Core.getInstance();
        pointRegionsAt(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The setting that sends each region's requests to the stand-in instead of its own host. */
    static void pointRegionsAt(EventServer server) {
        for (Region region : DataManager.getInstance().getRegionList()) {
            String address = region.getServerAddress();
            region.setServerAddress(server.address(address.substring(address.indexOf('/') + 1)));
        }
    }

    /** The stand-in's events file; the default has a Taiwan event on the 10th of this month. */
    protected String events() {
        // One event in area "1" from 09:30 to 11:00, so it is not full-day.
        return "{\"webCalendar\": {\"dateFormat\": \"yyyy-MM-dd HH:mm:ss.S\", \"allAreaId\": \"-1\", \"events\": ["
                + event("Morning talk", day(10), day(10), "09:30", "11:00", "1") + "]}}";
    }

    protected String day(int dayOfMonth) {
        // Gives yyyy-MM-dd; a day past the month's end, such as 31 in a 30-day month, throws
        // DateTimeException.
        return today.withDayOfMonth(dayOfMonth).toString();
    }

    protected static String event(String name, String start, String end, String startTime, String endTime, String area) {
        // isFullDay is true exactly when startTime is empty, as with DayViewTest's "Gala". Values
        // are not JSON-escaped, so they must not contain quotes or backslashes.
        return String.format("{\"name\": \"%s\", \"startDate\": \"%s\", \"endDate\": \"%s\", \"startTime\": \"%s\","
                + " \"endTime\": \"%s\", \"areaId\": \"%s\", \"isFullDay\": %b, \"content\": \"About %s\","
                + " \"location\": \"Hall of %s\"}", name, start, end, startTime, endTime, area, startTime.isEmpty(), name, name);
    }

    /** Starts the app from its launcher intent and gives its window focus, as a device does. */
    protected ActivityController<CalendarActivity> launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() carries the activity through create, start, resume and visible before focus is
        // given.
        ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        // Lets the activity's first loads finish, so callers see a filled screen.
        settle();
        return controller;
    }

    /** Runs the main looper and waits for DataManager's worker until neither has work left. */
    protected static void settle() throws Exception {
        // Read by reflection; the cast fails if the field is not an ExecutorService.
        ExecutorService pool = (ExecutorService) getField(DataManager.getInstance(), "threadPool");
        // Each round runs 400 ms of main-looper work, then waits on an empty task in the worker
        // pool. If the pool runs one task at a time, that task finishes only after the tasks
        // queued before it. Four rounds cover chains of main-to-worker handoffs up to four deep.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            pool.submit(new Runnable() {
                public void run() {
                }
            }).get();
        }
        // Runs whatever the last worker task posted, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static PopupWindow popup() {
        // This may be a popup already dismissed, so callers check isShowing where that matters.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    protected static void clickItem(AdapterView<?> list, int position) {
        // A fresh row is built from the adapter, so the click works even if the list has not laid
        // out any children.
        View row = list.getAdapter().getView(position, null, (ViewGroup) list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** The texts of the shown TextViews under root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden or gone view drops its whole subtree, including texts under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView subclasses such as Button also count; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Parents come before their children and siblings in child order, so the result follows a
        // depth-first walk.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    protected static Object getField(Object target, String name) throws Exception {
        // Looks only at the runtime class itself, not its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The null target selects the static field.
        field.set(null, value);
    }
}
