/*
 * Replaces LinkMovementMethod's own handling of a tap on a link. On a finger lift, it maps the
 * touch point to a character offset in the text and looks for a URLSpan there. If it finds one, it
 * starts an ACTION_VIEW intent with that span's URL; otherwise, or for any other touch action, it
 * leaves the event to the base class.
 */
package com.bradetro.nucalendar.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Opens the link under a tap (a tel: link dials, a web link browses) through the context it was
 * made with; other touches move as in LinkMovementMethod.
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {
	private Context context;

	private CustomLinkMovementMethod(Context context) {
		this.context = context;
	}

	/**
	 * Returns a new object on every call, unlike the base class's shared instance, because each
	 * one holds its own context.
	 */
	public static CustomLinkMovementMethod getInstance(Context context) {
		return new CustomLinkMovementMethod(context);
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Turns the touch point into text coordinates by taking off the padding and adding the
			// scroll offset, so that the point still matches after the text has scrolled.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
			// Only the first span found at that offset is opened.
			if (links.length > 0) {
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links[0].getURL())));
				} catch (ActivityNotFoundException e) {
					// With no app able to open the link, the error is only logged; the tap still
					// counts as handled.
					e.printStackTrace();
				}
				return true;
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
