/*
 * Shows one event in a search result list: a date line in the header label, then three label-value
 * rows built in code for name, venue and time. Every constructor runs init, which inflates the row
 * layout and finds its views, so showEvent can be called as soon as the view exists and can be
 * called again to refill it. When event fields are empty, each value falls back step by step to
 * other fields.
 */
package com.bradetro.nucalendar.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetro.nucalendar.R;
import com.bradetro.nucalendar.storage.Area;
import com.bradetro.nucalendar.storage.Event;
import com.bradetro.nucalendar.storage.Region;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import util.Util;

public class SearchEventTableViewRow extends LinearLayout
{
	/**
	 * One formatter is shared by every row.
	 */
	private static SimpleDateFormat sdf = Util.getSimpleDateFormat("yyyy/MM/dd");

	private TextView titleL;
	private LinearLayout rowListView;
	/**
	 * Width of each row's title column; init always replaces the 100 with Util.getPixels for 75.
	 */
	private int rowTitleWidth = 100;

	public SearchEventTableViewRow( Context context )
	{
		super(context);
		init(null, 0);
	}

	public SearchEventTableViewRow( Context context, AttributeSet attrs )
	{
		super(context, attrs);
		init(attrs, 0);
	}

	public SearchEventTableViewRow( Context context, AttributeSet attrs, int defStyle )
	{
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init( AttributeSet attrs, int defStyle )
	{
		findViews();

		rowTitleWidth = Util.getPixels(getContext(), 75);
	}

	public void findViews()
	{
		inflate(getContext(), R.layout.row_search_event, this);
		titleL = (TextView)findViewById(R.id.label_title);
		rowListView = (LinearLayout)findViewById(R.id.listview_label_list);
	}

	public void showEvent(Event event, Region region)
	{
		// Clears the rows from an earlier call so a reused view does not pile them up.
		rowListView.removeAllViews();

		String t = "";
		Date startDate = event.getStartDate();
		if (startDate != null)
		{
			t = sdf.format(startDate);
			Date endDate = event.getEndDate();
			if (endDate != null)
			{
				String es = sdf.format(endDate);
				// The end date is appended only when it formats to a different day. An event that
				// starts and ends on the same day shows one date, and a missing start date leaves
				// the header empty even when an end date exists.
				if (!es.equals(t))
					t += " - " + es;
			}
		}
		titleL.setText(t);

		String text = event.getName();
		addRow(rowTitleWidth, "search_view_controller_event_name", text);

		String venue = "";
		// getAreaId, getLocation, getAddress, getStartTime and getEndTime must not return null,
		// because isEmpty is called on each; the region is only read when an area id is set.
		if (!event.getAreaId().isEmpty())
		{
			List<Area> areaList = region.getAreaList();
			for (Area area : areaList)
			{
				if (area.getAreaId().equals(event.getAreaId()))
				{
					venue = Util.getStringResourceByName(getContext(), area.getName());
					break;
				}
			}
		}

		// The venue is chosen in this order: the first area in the region with the same id, then
		// the location, then the address, otherwise an empty value.
		if (venue.isEmpty() && !event.getLocation().isEmpty())
			venue = event.getLocation();
		if (venue.isEmpty() && !event.getAddress().isEmpty())
			venue = event.getAddress();
		addRow(rowTitleWidth, "search_view_controller_event_venue", venue);

		String time = "";
		String startTime = event.getStartTime();
		String endTime = event.getEndTime();
		// For example, a start of 10:00 and an end of 12:00 give "10:00-12:00". With neither time
		// set, the whole_day string is used only for full-day events, and otherwise the time row
		// stays empty.
		if (!startTime.isEmpty() && !endTime.isEmpty())
			time = startTime + "-" + endTime;
		else if (!startTime.isEmpty())
			time = startTime;
		else if (!endTime.isEmpty())
			time = endTime;
		else if (event.isFullDay())
		{
			time = Util.getStringResourceByName(getContext(), R.string.whole_day);
		}

		addRow(rowTitleWidth, "search_view_controller_event_time", time);
	}

	/**
	 * The title is a string resource name resolved through Util. The title column keeps a fixed
	 * width, while the value gets zero width and weight 1, so it fills the rest of the row.
	 */
	private void addRow( int titleWidth, String title, String text )
	{
		Context ctx = getContext();

		LinearLayout rowLayout = new LinearLayout(ctx);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, Util.getPixels(ctx, 4));
		rowLayout.setLayoutParams(params);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowListView.addView(rowLayout);

		StyleTextView titleL = new StyleTextView(ctx);
		params = new LinearLayout.LayoutParams(titleWidth, LinearLayout.LayoutParams.FILL_PARENT);
		params.setMargins(0,0, Util.getPixels(ctx, 4), 0);
		titleL.setLayoutParams(params);
		titleL.setGravity(Gravity.CENTER_VERTICAL| Gravity.LEFT);
		titleL.setLayoutParams(params);
		titleL.setFontClass(IStyle.FontClass.Text2);
		titleL.setTextColor(getResources().getColor(R.color.grey));
		titleL.setText(Util.getStringResourceByName(getContext(), title));
		rowLayout.addView(titleL);

		StyleTextView textL = new StyleTextView(ctx);
		params = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.FILL_PARENT, 1f);
		textL.setLayoutParams(params);
		textL.setGravity(Gravity.CENTER_VERTICAL| Gravity.LEFT);
		textL.setLayoutParams(params);
		textL.setFontClass(IStyle.FontClass.Text2);
		textL.setTextColor(getResources().getColor(R.color.grey));
		textL.setText(text);
		rowLayout.addView(textL);
	}

	@Override
	protected void onDraw( Canvas canvas )
	{
		super.onDraw(canvas);
	}

}
