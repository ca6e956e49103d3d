/*
 * Builds CustomerServiceActivity directly with English chosen and reads the label_msg text's
 * URLSpans. It taps the second link at its laid-out screen position and checks that a dial intent
 * was started. It then changes region and language on the live activity and checks that the text
 * follows without a recreate.
 */
package com.bradetro.nucalendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bradetro.nucalendar.mgr.Core;
import com.bradetro.nucalendar.mgr.DataManager;
import com.bradetro.nucalendar.storage.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.*;

/** The customer service screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerServiceTest extends AppTestCase {

    /**
     * With urls true, the spans' URLs are returned; with false, the text they cover. A plain,
     * unspanned text fails the cast.
     */
    private static List<String> links(TextView view, boolean urls) {
        Spanned text = (Spanned) view.getText();
        List<String> links = new ArrayList<>();
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            links.add(urls ? span.getURL() : text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        }
        return links;
    }

    /** The region's numbers as tel: links; a tap dials; region and language changes redraw it. */
    @Test
    public void contactLinksDialAndFollowChanges() throws Exception {
        Config config = Core.getInstance().getConfig();
        config.setUserLocale(Locale.ENGLISH);
        Activity activity = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        TextView msg = (TextView) activity.findViewById(R.id.label_msg);
        assertEquals(Arrays.asList("tel:0255500100,1", "tel:0255500100,2", "tel:0255500100,3"), links(msg, true));
        // The linked texts must be region 1's contact entries, in the same order.
        assertEquals(DataManager.getInstance().getRegion(1).getContactList(), links(msg, false));

        Spanned text = (Spanned) msg.getText();
        // Two characters into the second link's text, so the touch lands inside it rather than on
        // its edge.
        int offset = text.getSpanStart(text.getSpans(0, text.length(), URLSpan.class)[1]) + 2;
        Layout layout = msg.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = layout.getPrimaryHorizontal(offset) + msg.getTotalPaddingLeft();
        // Layout positions become view positions by adding the total padding. The y point is 2 px
        // above the baseline, so it sits within the line's glyphs.
        float y = layout.getLineBaseline(line) + msg.getTotalPaddingTop() - 2;
        msg.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN then UP at one point makes a tap; the link opens on the UP.
        msg.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " tel:0255500100,2", dial.getAction() + " " + dial.getDataString());

        // No recreate follows, so the redraw comes from the setting change alone.
        config.setSelectedRegionId(2);
        assertEquals(Arrays.asList("tel:+85255500101", "tel:+85355500102"), links(msg, true));
        config.setUserLocale(Locale.TRADITIONAL_CHINESE);
        assertEquals("客服中心", ((TextView) activity.findViewById(R.id.label_title)).getText().toString());
        assertTrue(msg.getText().toString().startsWith("客服專線"));
    }
}
