/*
 * Backs the list views of the popovers. The owner sets the labels and the highlighted index, and
 * getView draws each label in a row_popover row, painting the selected row pale grey.
 */
package com.bradetro.nucalendar.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradetro.nucalendar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A popover's list of labels in row_popover rows, with one row highlighted (none for -1).
 */
class PopoverListAdapter extends BaseAdapter {
	private final Activity activity;
	private List<String> labels = new ArrayList<String>();
	private int selection = -1;

	PopoverListAdapter(Activity activity) {
		this.activity = activity;
	}

	void setLabels(List<String> labels, int selection) {
		// Keeps the caller's list as it is, without copying it, so the caller should not change
		// that list afterwards.
		this.labels = labels;
		setSelection(selection);
	}

	void setSelection(int selection) {
		this.selection = selection;
		// Redraws the rows so that the highlight moves at once.
		notifyDataSetChanged();
	}

	int getSelection() {
		return selection;
	}

	@Override
	public int getCount() {
		return labels.size();
	}

	@Override
	public Object getItem(int position) {
		return labels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, because the labels carry no ids of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused as they scroll, so a new one is inflated only when there is none to
		// recycle.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.row_popover, parent, false);
		}
		TextView label = (TextView) convertView.findViewById(R.id.label_text);
		label.setText(labels.get(position));
		// Both colours are set every time, because a recycled row still has the background of the
		// row it last showed.
		convertView.setBackgroundColor(position == selection
				? activity.getResources().getColor(R.color.pale_grey) : Color.TRANSPARENT);
		return convertView;
	}
}
