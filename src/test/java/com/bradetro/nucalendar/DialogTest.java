/*
 * Checks the dialog helpers of an activity built from SettingActivity. It covers a progress dialog
 * that is reused while showing, a loading dialog, and two alert dialogs whose texts are read back
 * and whose positive button is clicked. Each alert must be shown just before its shown() call,
 * because shown() reads the latest alert and clicks it; every click is recorded in ran and checked
 * at the end.
 */
package com.bradetro.nucalendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.bradetro.nucalendar.ui.MyProgressDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

/** BaseActivity's dialogs. */
public class DialogTest extends AppTestCase {
    /**
     * Gets one entry per listener call, "ran " plus the button code; the positive button's code is
     * -1, so two clicks give two "ran -1" entries.
     */
    private final List<String> ran = new ArrayList<>();

    /**
     * Returns the title, message, negative and positive texts of the latest alert, clicks the
     * positive button, then adds "true" or "false" for whether it still shows; a one-button dialog
     * gives "" as its negative text.
     */
    private List<String> shown() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        List<String> texts = new ArrayList<>(Arrays.asList(shadowOf(alert).getTitle().toString(), shadowOf(alert).getMessage().toString()));
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            texts.add(alert.getButton(button).getText().toString());
        }
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued click handling on the main looper before isShowing is read, so the
        // dismissal has taken effect.
        shadowOf(Looper.getMainLooper()).idle();
        texts.add(String.valueOf(alert.isShowing()));
        return texts;
    }

    /** Progress (percentage, first message kept), loading, message and ask dialogs. */
    @Test
    public void dialogs() {
        BaseActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.showProgressDialog(true, "Downloading");
        activity.setProgressDialogProgress(40);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList(true, 40, 100, "Downloading"), Arrays.asList(progress.isShowing(),
                progress.getProgress(), progress.getMax(), shadowOf(progress).getMessage()));
        activity.showProgressDialog(true, "Again");
        // Showing again while open returns the same dialog instance rather than building a new
        // one.
        assertSame(progress, ShadowDialog.getLatestDialog());
        activity.showProgressDialog(false, null);
        assertFalse(progress.isShowing());
        activity.showLoadingDialog(true);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof MyProgressDialog && loading.isShowing());
        activity.showLoadingDialog(false);
        assertFalse(loading.isShowing());

        DialogInterface.OnClickListener listener = (dialog, which) -> ran.add("ran " + which);
        activity.showDialog("Notice", "Saved", listener);
        // The message dialog can't be cancelled, so it closes only through its button.
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
        assertEquals(Arrays.asList("Notice", "Saved", "", "OK", "false"), shown());
        activity.showAskDialog("Delete", "Sure?", "No", "Yes", listener);
        assertEquals(Arrays.asList("Delete", "Sure?", "No", "Yes", "false"), shown());
        assertEquals(Arrays.asList("ran -1", "ran -1"), ran);
    }
}
