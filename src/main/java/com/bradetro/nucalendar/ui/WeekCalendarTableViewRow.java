/*
 * One day's row in a week calendar: a date label, a weekday label in parentheses and a list of
 * event lines. The constructors inflate the row layout into this view and look up its children.
 * showEvent then fills them for a date, region and area: it asks DataManager for the events and
 * adds one horizontal line per event through addRow. One static Calendar is shared by all
 * instances and is reset from the date at the start of each showEvent.
 */
package com.bradetro.nucalendar.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetro.nucalendar.R;
import com.bradetro.nucalendar.mgr.DataManager;
import com.bradetro.nucalendar.storage.Area;
import com.bradetro.nucalendar.storage.Event;
import com.bradetro.nucalendar.storage.Region;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import util.Util;

public class WeekCalendarTableViewRow extends LinearLayout {

	/**
	 * Indexed by DAY_OF_WEEK - 1. Calendar.SUNDAY is 1, so Sunday maps to index 0 and Saturday (7)
	 * to index 6.
	 */
	private static int[] weekNameList = new int[] 
      {
        R.string.sunday,
        R.string.monday,
        R.string.tuesday,
        R.string.wednesday,
        R.string.thursday,
        R.string.friday,
        R.string.saturday,
      };
    
	private TextView  lDate;
	private TextView  lWeekday;
	private LinearLayout  listviewEvent;
	private View upperLineView;
	/**
	 * Shared by all rows, so each use sets its time first; it is also passed to getDateText and to
	 * getEvent.
	 */
	private static Calendar calendar = Util.createCalendar();

	public WeekCalendarTableViewRow(Context context) {
		super(context);
		init(null, 0);
	}

	public WeekCalendarTableViewRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public WeekCalendarTableViewRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		findViews();
	}

	/**
	 * Inflates with this view as root, so the layout's views become children of this LinearLayout
	 * before they are looked up.
	 */
	public void findViews() {
		inflate(getContext(), R.layout.row_week_calendar_table_view, this);
		upperLineView = this.findViewById(R.id.view_upper_line);
		listviewEvent = (LinearLayout) findViewById(R.id.event_listview);
		lDate = (TextView) findViewById(R.id.date_label);
		lWeekday = (TextView) findViewById(R.id.weekday_label);
	}

	public View getUpperLineView() {
		return upperLineView;
	}

	public void showEvent(Region region, Area area, Date date) {
		// Clears the lines of an earlier date, so a reused row shows only this date's events.
		listviewEvent.removeAllViews();
		
		calendar.setTime(date);
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		lWeekday.setText("( " + Util.getStringResourceByName(this.getContext(), weekNameList[day - 1]) + " )");

		String dateStr = Util.getDateText(this.getContext(), calendar, date, false);
		lDate.setText(dateStr);

		//events
		ArrayList<Event> eventList = DataManager.getInstance().getEvent(calendar, date, area, region);

		// A null or empty event list leaves the event area empty.
		if (eventList != null && eventList.size() != 0) {
			for (Event event: eventList) {
				String eventName = event.getName();
				String startTime = event.getStartTime();
				String endTime = event.getEndTime();
				String timeStr = "";

				// Both times give "( start-end )", one time alone gives "( time )", and no time
				// gives the whole-day string for a full-day event, otherwise an empty string. For
				// example, start 09:00 with no end gives "( 09:00 )".
				if (startTime != null && !startTime.isEmpty() && endTime != null && !endTime.isEmpty()) {
					timeStr = String.format("( %s-%s )", startTime, endTime);
				} else if (startTime != null && !startTime.isEmpty()) {
					timeStr = String.format("( %s )", startTime);
				} else if (endTime != null && !endTime.isEmpty()) {
					timeStr = String.format("( %s )", endTime);
				} else if (event.isFullDay()) {
					timeStr = Util.getStringResourceByName(getContext(), R.string.whole_day);
				}

				addRow(eventName, timeStr);
			}
		}
	}

	/**
	 * Adds one event line: the title fills the width on the left, and the time, sized to its text,
	 * sits on the right; both use font class Text2 in black.
	 */
	private void addRow(String eventName, String timeStr) {
		final Context context = getContext();
		LinearLayout.LayoutParams rowParams;
		
		LinearLayout ll = new LinearLayout(context);
		rowParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT);
		// A bottom margin of 4, converted by Util.getPixels, spaces out the event lines.
		rowParams.setMargins(0, 0, 0, Util.getPixels(context, 4));

		ll.setLayoutParams(rowParams);  
		ll.setOrientation(LinearLayout.HORIZONTAL);
		listviewEvent.addView(ll);

		// Title
		StyleTextView titleL = new StyleTextView(context); 
		// Zero width with weight 1 lets the title take all the width the time label leaves.
		rowParams = new LinearLayout.LayoutParams(
                          0, 
                          LayoutParams.WRAP_CONTENT,
                          1f);
		rowParams.setMargins(0, 0, Util.getPixels(context, 4), 0);
		titleL.setLayoutParams(rowParams);
		titleL.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		titleL.setLayoutParams(rowParams);
		
		// setFontClass applies the style through StyleManager at once.
		titleL.setFontClass(IStyle.FontClass.Text2); 
		titleL.setTextColor(this.getResources().getColor(R.color.black));

		titleL.setText(eventName);
		ll.addView(titleL);

		//Time
		StyleTextView textL = new StyleTextView(context); 
		rowParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		textL.setLayoutParams(rowParams);
		textL.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);		
		textL.setLayoutParams(rowParams);
		
		textL.setFontClass(IStyle.FontClass.Text2); 
		textL.setTextColor(this.getResources().getColor(R.color.black));
		
		// Set with setText, so no text transform applies.
		textL.setText(timeStr);
		ll.addView(textL);
	}


}
