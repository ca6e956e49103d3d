/*
 * Fills a twelve-cell grid with one CalendarView per month of the held year. getView reapplies the
 * year, month, event listener and touch listener each time, so recycled cells pick up changes.
 * setYear redraws the grid, while listeners set later reach only cells bound after that.
 */
package com.bradetro.nucalendar.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bradetro.nucalendar.R;
import com.bradetro.nucalendar.ui.CalendarView;

public class YearGridAdapter extends BaseAdapter {

	private Context context;
	private int year;
	private CalendarView.CalendarEventListener listener;
	private View.OnTouchListener touchListener;
	
	public YearGridAdapter(Context context, int year) {
		this.context = context;
		this.year = year;
	}
	
	@Override
	public int getCount() {
		return 12;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, giving each month a stable id from 0 to 11.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CalendarView v = (CalendarView)convertView;
		
		if (v == null) {
			v = new CalendarView(context);
		}
		v.setListener(listener);
		// The grid position is passed straight as the month index, so cells run 0 to 11 in grid
		// order.
		v.setYearAndMonth(this.year, position);
		// The month's button takes the touches that land on the month, so it gets the grid's
		// touch listener too.
		v.findViewById(R.id.button).setOnTouchListener(touchListener);
		
		return v;
	}

	public void setYear(int year) {
		this.year = year;
		notifyDataSetChanged();
	}
	
	public void setListener(CalendarView.CalendarEventListener listener) {
		this.listener = listener;
	}

	public void setOnTouchListener(View.OnTouchListener touchListener) {
		this.touchListener = touchListener;
	}
	
}
