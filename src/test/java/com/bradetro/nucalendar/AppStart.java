package com.bradetro.nucalendar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app as its users start it (README): the event server's stand-in runs on this machine with
 * the events file given as -Devents (default stubs/events.json), the launcher starts
 * CalendarActivity, the loads finish, and the screen's texts and a screenshot are printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    @Override
    protected String events() {
        try {
            return new String(Files.readAllBytes(Paths.get(System.getProperty("events", "stubs/events.json"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Test
    public void start() throws Exception {
        CalendarActivity activity = launch().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        System.out.println("Screen: " + texts(screen));

        PopupWindow popup = popup();
        if (popup != null && popup.isShowing()) {
            View content = popup.getContentView().getRootView();
            System.out.println("Popover: " + texts(content));
            canvas.translate((screen.getWidth() - content.getWidth()) / 2f, (screen.getHeight() - content.getHeight()) / 2f);
            content.draw(canvas);
        }
        File png = new File("target/screen.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }
}
