/*
 * Lists the events set through updateEventList, each row showing the event's name and its start
 * time converted from 24-hour text to a 12-hour time with an AM or PM label. A null list shows as
 * empty. Rows are recycled through a holder stored as the view's tag.
 */
package com.bradetro.nucalendar.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bradetro.nucalendar.R;
import com.bradetro.nucalendar.storage.Event;
import com.bradetro.nucalendar.ui.StyleTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import util.Util;

public class MonthCalendarEventAdapter extends BaseAdapter {
	ArrayList<Event> eventList;
	private static Calendar calendar = Util.createCalendar();
	
	Context context;
	LayoutInflater inflater;

	public MonthCalendarEventAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void updateEventList(ArrayList<Event> eventList) {
		this.eventList = eventList;
		notifyDataSetChanged();
	}
	
	public ArrayList<Event> getEventList() {
		return eventList;
	}
	
	@Override
	public int getCount() {
		return (eventList != null)? eventList.size() : 0;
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
		// getView is only asked for positions under getCount, so a null list never reaches this
		// line.
		Event event = eventList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_month_calendar_event, null);
			holder.nameL = (StyleTextView)convertView.findViewById(R.id.label_name);
			holder.timeL = (StyleTextView)convertView.findViewById(R.id.label_time);
			holder.ampmL = (StyleTextView)convertView.findViewById(R.id.label_ampm);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		holder.nameL.setText(event.getName());
		String startTime = event.getStartTime();
		// With no start time, full-day events show the whole-day string and others show nothing;
		// both branches clear the AM/PM label a recycled row may still hold.
		if (startTime == null || startTime.isEmpty()) {
			if (event.isFullDay()) {
				holder.timeL.setText(Util.getStringResourceByName(context, R.string.whole_day));
				holder.ampmL.setText("");
			} else {
				holder.timeL.setText("");
				holder.ampmL.setText("");
			}
		} else {
			holder.timeL.setText(event.getStartTime());
			
			// The time is split at the first colon; a colon at index 0, or no colon, leaves the
			// text as given with no AM/PM label.
			int idx = startTime.indexOf(':');
			if (idx > 0) {
				String hour = startTime.substring(0, idx);
				String minute = startTime.substring(idx+1, startTime.length());

				int nHour = Integer.parseInt(hour);
				// Hours 12 to 23 are PM, and 13 to 23 lose 12: "14:30" becomes "2:30" PM, "12:05"
				// stays "12:05" PM, and "00:15" shows "0:15" AM because 0 is not raised to 12. A
				// non-numeric hour makes parseInt throw NumberFormatException.
				if (nHour >= 12) {
					if (nHour > 12) {
						nHour -= 12;
					}
					holder.ampmL.setText("PM");
				} else {
					holder.ampmL.setText("AM");
				}

				holder.timeL.setText(String.format(Locale.US, "%d:%s", nHour, minute));
			} else {
				holder.timeL.setText(event.getStartTime());
				holder.ampmL.setText("");
			}
		}

		// The tag is set for both new and reused views, so the holder is attached before the view
		// can be recycled.
		convertView.setTag(holder);
		return convertView;
	}

	public class ViewHolder {
		public StyleTextView nameL;
		public StyleTextView timeL;
		public StyleTextView ampmL;
	}

}
