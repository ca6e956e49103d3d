package com.bradetro.nucalendar.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import util.Util;

/**
 * Two-pane day picker: the years of SelectMonthPopover on the left, the chosen year's days on the
 * right, the given day highlighted. A tapped day is reported as a Date with the given time of day.
 */
public class SelectDayPopover extends SelectMonthPopover {
	private Date presetDate;
	private ArrayList<Date> dayList;

	public SelectDayPopover(Date date, Activity activity, PopoverListener listener) {
		super(yearOf(date), 1, activity, listener);
		presetDate = date;
	}

	private static int yearOf(Date date) {
		Calendar c = Util.createCalendar();
		c.setTime(date);
		return c.get(Calendar.YEAR);
	}

	@Override
	protected void showYear(int year) {
		shownYear = year;
		Calendar c = Util.createCalendar();
		Calendar labelCalendar = Util.createCalendar();
		c.setTime(presetDate);
		c.set(year, Calendar.JANUARY, 1);

		dayList = new ArrayList<Date>();
		ArrayList<String> labels = new ArrayList<String>();
		int selection = -1;
		while (c.get(Calendar.YEAR) == year) {
			Date day = c.getTime();
			if (Util.isSameDate(labelCalendar, day, presetDate))
				selection = dayList.size();
			dayList.add(day);
			labels.add(Util.getDateText(activity, labelCalendar, day, false));
			c.add(Calendar.DATE, 1);
		}
		adapterItem.setLabels(labels, selection);
	}

	@Override
	protected Object getSelectedItem(int position) {
		return dayList.get(position);
	}
}
