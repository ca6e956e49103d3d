/*
 * Builds a list of hour rows for a day view, with a header row at each end and sixteen hour cells
 * between them. Views are recycled through a holder kept in the view's tag. Each branch of getView
 * sets the visibilities it depends on, so a reused row keeps no state from its last position.
 */
package com.bradetro.nucalendar.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bradetro.nucalendar.R;
import com.bradetro.nucalendar.ui.StyleTextView;

import java.util.Locale;

public class HourListAdapter extends BaseAdapter {

	public static final int START_HOUR = 9;
	public static final int HOUR_CELL_COUNT = 16;
	Context context;
	LayoutInflater inflater;

	public HourListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row, headers included, is disabled, so none reacts to clicks or selection.
		return false;
	}

	@Override
	public int getCount() {
		// The two extra rows are the top and bottom headers, so positions 0 and 17 are headers and
		// 1 to 16 are hours.
		return HOUR_CELL_COUNT + 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_hour_list, null);
			holder.viewHeader = convertView.findViewById(R.id.header_view);
			holder.contentHeader = convertView.findViewById(R.id.content_view);
			holder.lHour = (StyleTextView) convertView.findViewById(R.id.hour_label);
			holder.viewUpperLine = convertView.findViewById(R.id.view_upper_line);
			holder.viewLowerLine = convertView.findViewById(R.id.view_lower_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position == 0 || position == (HOUR_CELL_COUNT + 1)) {
			holder.viewHeader.setVisibility(View.VISIBLE);
			holder.contentHeader.setVisibility(View.GONE);
		} else {
			holder.viewHeader.setVisibility(View.GONE);
			holder.contentHeader.setVisibility(View.VISIBLE);

			// Position 1 maps to START_HOUR: position 1 gives 9, shown as "09:00", and position 16
			// gives 24, shown as "24:00".
			int hour = (position + START_HOUR) - 1;
			String hourText = String.format(Locale.US, "%02d:00", hour);
			holder.lHour.setText(hourText);
			// The connecting line is hidden above the first hour cell and below the last, so it
			// stops at the ends of the hour range.
			holder.viewUpperLine.setVisibility((position == 1)? View.INVISIBLE : View.VISIBLE);
			holder.viewLowerLine.setVisibility((position == HOUR_CELL_COUNT)? View.INVISIBLE : View.VISIBLE);
		}

		return convertView;
	}

	class ViewHolder {
		View viewHeader;
		View contentHeader;
		StyleTextView lHour;
		View viewUpperLine, viewLowerLine;
	}
}
