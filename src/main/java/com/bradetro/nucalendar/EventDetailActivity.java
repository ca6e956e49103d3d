/*
 * Shows one event passed in as a parcelable: the event name in a label, plus a list of sections
 * that showEvent builds from the event's fields as maps of keys and values. An inner adapter draws
 * each map with an EventDetailTableViewRow, and a click listener opens BrowserActivity only for
 * the content section that carries a link. The activity registers on the default EventBus, so a
 * language change rebuilds the sections and re-labels the title in the new locale. onCreate must
 * find the views and create the calendar before the first showEvent call, because showEvent uses
 * both.
 */
package com.bradetro.nucalendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetro.nucalendar.mgr.DataManager;
import com.bradetro.nucalendar.storage.AppConfig;
import com.bradetro.nucalendar.storage.Area;
import com.bradetro.nucalendar.storage.Event;
import com.bradetro.nucalendar.storage.Region;
import com.bradetro.nucalendar.ui.EventDetailTableViewRow;
import com.bradetro.nucalendar.util.LangChangedEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import util.Util;

public class EventDetailActivity extends BaseActivity {
	/**
	 * Key under which the event is read from the intent and the saved state, and written back on
	 * save.
	 */
	public static final String ARG_EVENT = "event";

	private TextView titleL;
	private TextView eventNameL;
	private Event event;
	private ListView listView;
	/**
	 * One map per section, in display order; showEvent replaces the whole list and the adapter
	 * reads it directly.
	 */
	private ArrayList<HashMap<String, Object>> dataList;

	private Calendar calendar;

	private BaseAdapter eventInfoAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return (dataList != null)? dataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		// Because areAllItemsEnabled returns false, the ListView asks this method for each row.
		// Only a section map whose "showMore" entry is true can be clicked, so the click listener
		// sees only rows that have an "eventUrl".
		@Override
		public boolean isEnabled(int position) {
			boolean showMore = false;
			if (dataList != null) {
				HashMap<String, Object> data = dataList.get(position);
				if (data.containsKey("showMore")) {
					showMore = (Boolean)data.get("showMore");
				}
			}

			return showMore;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused and refilled by showData; a new row is built only when the
			// ListView supplies none.
			EventDetailTableViewRow v = (EventDetailTableViewRow)convertView;
			HashMap<String, Object> data = dataList.get(position);
			if (v == null) {
				v = new EventDetailTableViewRow(EventDetailActivity.this);
			}

			v.showData(data);

			// Hides the separator above the first section so that only lines between sections
			// show.
			View line = v.getUpperLineView();
			line.setVisibility((position == 0)? View.INVISIBLE : View.VISIBLE);

			return v;
		}
	};


	/**
	 * Reached only for enabled rows (see isEnabled), so the section map always has an "eventUrl"
	 * here; the browser title is passed as a resource id.
	 */
	private AdapterView.OnItemClickListener eventListViewClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HashMap<String, Object> data = dataList.get(position);

			Intent i = new Intent(EventDetailActivity.this, BrowserActivity.class);
			i.putExtra("eventUrl", (String) data.get("eventUrl"));
			i.putExtra("titleStrId", R.string.event_detail_event_content);
			startActivity(i);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_detail);

		// Saved state wins over the intent, so a recreated activity shows the event it saved
		// rather than the one it was started with.
		if (savedInstanceState != null) {
			event = savedInstanceState.getParcelable(ARG_EVENT);
		}else if (getIntent() != null) {
			event = getIntent().getParcelableExtra(ARG_EVENT);
		}

		// Finishes before findViews when no event arrives, so nothing touches views or a null
		// event.
		if (event == null) {
			finish();
			return;
		}

		findViews();

		calendar = Util.createCalendar();

		// Show default data
		showEvent(event);

		// Registered only after the first render, and only when onCreate did not finish early.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}


	/**
	 * Stores the event so that recreation can restore it in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putParcelable(ARG_EVENT, event);

		super.onSaveInstanceState(savedInstanceState);
	}


	void findViews() {
		titleL = (TextView)findViewById(R.id.label_title);
		eventNameL = (TextView)findViewById(R.id.label_name);
		listView = (ListView)findViewById(R.id.listview_event_detail);
		listView.setAdapter(eventInfoAdapter);
		listView.setOnItemClickListener(eventListViewClickListener);
	}

	/**
	 * Rebuilds dataList from scratch: a date, time and area table; content text if any; a five-row
	 * info table; and registration text if any. Titles are stored as resource name strings, not
	 * resolved here.
	 */
	void showEvent(Event event) {

		eventNameL.setText(event.getName());

		dataList = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("title", "event_detail_event_date");
		// The row title width depends on the user's language: Chinese gets getPixels of 40, others
		// 50.
		data.put("rowTitleWidth", Util.getPixels(this, AppConfig.isUserLangChinese()? 40 : 50));
		data.put("isTable", true);

		ArrayList<HashMap<String, String>> rowList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> rowData = new HashMap<String, String>();

		// Missing dates stay empty strings, so the checks below can choose a single date or a
		// range.
		String startDate = "", endDate = "";
		if (event.getStartDate() != null) {
			startDate = Util.getDateText(this, calendar, event.getStartDate(), true);
		}
		if (event.getEndDate() != null) {
			endDate = Util.getDateText(this, calendar, event.getEndDate(), true);
		}

		String eventDate = "";
		// A range is shown only when both dates exist and differ: start "A" and end "B" give
		// "A-B"; equal dates give just "A"; a missing start gives just the end.
		if (!startDate.isEmpty() && !endDate.isEmpty() && !startDate.equals(endDate)) {
			eventDate = startDate+"-"+endDate;
		}else if (!startDate.isEmpty()) {
			eventDate = startDate;
		}else if (!endDate.isEmpty()) {
			eventDate = endDate;
		}

		rowData.put("title", "event_detail_date");
		rowData.put("text", eventDate);
		rowList.add(rowData);

		rowData = new HashMap<String, String>();
		String eventTime = "";
		String startTime = event.getStartTime();
		String endTime = event.getEndTime();
		// Times follow the same range rule as dates; the whole-day text appears only when both
		// times are empty and the event is full-day.
		if (!startTime.isEmpty() && !endTime.isEmpty()  && !startTime.equals(endTime)) {
			eventTime = startTime + "-"+endTime;
		}else if (!startTime.isEmpty()) {
			eventTime = startTime;
		}else if (!endTime.isEmpty()) {
			eventTime = endTime;
		}else if (event.isFullDay()) {
			eventTime = Util.getStringResourceByName(this, R.string.whole_day);
		}

		rowData.put("title", "event_detail_time");
		rowData.put("text", eventTime);
		rowList.add(rowData);


		String area = "";
		Region region = DataManager.getInstance().getCurrentRegion();
		// The loop has no break, so if more than one area matches, the last one's name is used.
		for (Area areaName : region.getAreaList()) {
			if (areaName.getAreaId().equals(event.getAreaId())) {
				area = Util.getStringResourceByName(this, areaName.getName());
			}
		}

		// rowCount tracks how many rows rowList holds: two without an area row, three with it.
		if (area.isEmpty()) {
			data.put("rowCount", 2);
		}else {
			data.put("rowCount", 3);
			rowData = new HashMap<String, String>();
			rowData.put("title", "event_detail_area");
			rowData.put("text", area);
			rowList.add(rowData);
		}

		data.put("rowInfo", rowList);

		dataList.add(data);

		// Content becomes a clickable section when a detail page URL exists, or else a page URL;
		// with neither, it is shown but disabled.
		if (!event.getContent().isEmpty()) {
			data = new HashMap<String, Object>();
			data.put("title", "event_detail_event_content");
			data.put("isTable", false);
			data.put("text", event.getContent());

			if (!event.getDetailPageUrl().isEmpty()) {
				data.put("showMore", true);
				data.put("eventUrl", event.getDetailPageUrl());
			}else if (!event.getPageUrl().isEmpty()) {
				data.put("showMore", true);
				data.put("eventUrl", event.getPageUrl());
			}

			dataList.add(data);
		}


		// The info table always lists speaker, venue, address, phone and fee, even when their text
		// is empty, matching rowCount 5.
		data = new HashMap<String, Object>();
		data.put("title", "event_detail_event_info");
		data.put("rowTitleWidth", Util.getPixels(this, 52));
		data.put("isTable", true);
		data.put("rowCount", 5);

		rowList = new ArrayList<HashMap<String, String>>();

		rowData = new HashMap<String, String>();
		rowData.put("title", "event_detail_speaker");
		rowData.put("text", event.getSpeaker());
		rowList.add(rowData);

		rowData = new HashMap<String, String>();
		rowData.put("title", "event_detail_venue");
		rowData.put("text", event.getLocation());
		rowList.add(rowData);

		rowData = new HashMap<String, String>();
		rowData.put("title", "event_detail_address");
		rowData.put("text", event.getAddress());
		rowList.add(rowData);

		rowData = new HashMap<String, String>();
		rowData.put("title", "event_detail_tel");
		rowData.put("text", event.getPhone());
		rowList.add(rowData);

		rowData = new HashMap<String, String>();
		rowData.put("title", "event_detail_fee");
		rowData.put("text", event.getFee());
		rowList.add(rowData);

		data.put("rowInfo", rowList);

		dataList.add(data);

		if (!event.getRegDoc().isEmpty()) {
			data = new HashMap<String, Object>();
			data.put("title", "event_detail_qualification");
			data.put("isTable", false);
			data.put("text", event.getRegDoc());

			dataList.add(data);
		}

		// The adapter reads dataList on each call, so this refresh is all that is needed after the
		// list is replaced.
		eventInfoAdapter.notifyDataSetChanged();
	}

	/**
	 * EventBus subscriber for language changes; the parameter shadows the field, so the displayed
	 * event is read through this.event.
	 */
	public void onEvent(LangChangedEvent event) {
		titleL.setText(Util.getStringResourceByName(this, R.string.event_detail_title, event.getLocale()));

		showEvent(this.event);

		invalidateOptionsMenu();
	}
}
