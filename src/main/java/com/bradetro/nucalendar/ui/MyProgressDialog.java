/*
 * Builds and shows the loading dialog in one call. show returns the dialog so that the caller can
 * dismiss it later.
 */
package com.bradetro.nucalendar.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The loading dialog: a spinning progress wheel with no frame.
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context) {
		super(context);
	}

	public static MyProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		// Must come before setContentView, because Android rejects window features once content
		// has been added. It also keeps a title bar from showing, so the title is never displayed.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setTitle(title);
		dialog.setCancelable(cancelable);
		// The transparent window background removes the dialog's frame, which leaves only the
		// wheel.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(indeterminate);
		// The message is never drawn; it is only read out by accessibility services.
		progressBar.setContentDescription(message);
		dialog.setContentView(progressBar);
		dialog.show();
		return dialog;
	}
}
