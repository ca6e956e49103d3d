package com.bradetro.nucalendar.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bradetro.nucalendar.R;

import util.Util;

/**
 * A square day cell of the year view's small months: the day number, and a dot below it that marks
 * a day with events.
 */
public class SquareCalendarCell extends FrameLayout {
	private TextView textView;
	private View dotView;

	public SquareCalendarCell(Context context) {
		super(context);

		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(getResources().getColor(R.color.green));
		dotView = new View(context);
		dotView.setBackground(dot);
		int size = Util.getPixels(context, 3);
		addView(dotView, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		dotView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height follows the width.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	public TextView getTextView() {
		return textView;
	}

	public void showDotView(boolean show) {
		dotView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}
}
