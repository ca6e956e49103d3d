/*
 * Feeds a list of days to a week table, one WeekCalendarTableViewRow per day, which shows that
 * day's events for the current region and area. updateDayList replaces all three values together
 * and refreshes the list; until it is called, the list is empty.
 */
package com.bradetro.nucalendar.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bradetro.nucalendar.storage.Area;
import com.bradetro.nucalendar.storage.Region;
import com.bradetro.nucalendar.ui.WeekCalendarTableViewRow;

import java.util.ArrayList;
import java.util.Date;

public class WeekCalendarEventAdapter extends BaseAdapter {

	private Region region;
	private Area area;
	private ArrayList<Date> dayList;
	
	Context context;
	LayoutInflater inflater;

	
	public WeekCalendarEventAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void updateDayList(Region region, Area area, ArrayList<Date> dayList) {
		this.region = region;
		this.area = area;
		this.dayList = dayList;
		notifyDataSetChanged();
	}
	
	public ArrayList<Date> getDayList() {
		return dayList;
	}
	
	@Override
	public int getCount() {
		return (dayList == null) ? 0 : dayList.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this assumes the day list has been set.
		return dayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is cast straight to a row, since this adapter only ever returns that
		// type.
		WeekCalendarTableViewRow row = (WeekCalendarTableViewRow)convertView;
		Date day = dayList.get(position);

		if (row == null) {
			row = new WeekCalendarTableViewRow(context);
		}
		row.showEvent(region, area, day);
		// Only the first row hides its upper line; every row sets it, so a recycled row always
		// gets the right state.
		row.getUpperLineView().setVisibility((position == 0) ? View.INVISIBLE : View.VISIBLE);

		return row;
	}
}
