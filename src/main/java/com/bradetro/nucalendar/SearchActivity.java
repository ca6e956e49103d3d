/*
 * Searches one year's events in the current region by a text query. The first submit asks
 * DataManager for the year's events across the region's "all" area; dataHandler caches the
 * returned list, and from then on each keystroke filters the cache directly. Matches fill a list
 * drawn by SearchEventTableViewRow, and tapping a row opens the event detail. Region changes from
 * EventBus drop the cache so the next submit reloads, and language changes re-label the screen.
 */
package com.bradetro.nucalendar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradetro.nucalendar.mgr.DataManager;
import com.bradetro.nucalendar.storage.Area;
import com.bradetro.nucalendar.storage.Event;
import com.bradetro.nucalendar.storage.Region;
import com.bradetro.nucalendar.ui.SearchEventTableViewRow;
import com.bradetro.nucalendar.util.LangChangedEvent;
import com.bradetro.nucalendar.util.RegionChangedEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import util.Util;

public class SearchActivity extends BaseActivity {
	public static final String ARG_YEAR = "year";

	/**
	 * Zero means no year was given; onCreate then uses the current year.
	 */
	private int selectedYear = 0;

	private TextView eventL;
	private SearchView searchView;
	private Button cancelBtn;
	private ListView searchListView;
	private LinearLayout noResultView;
	private TextView noResultL;

	private Region region;
	/**
	 * Cached events for selectedYear and region; null until the first load and again after a
	 * region change.
	 */
	private ArrayList<Event> eventList;
	/**
	 * Current matches; null means the list shows no rows, as after the query is cleared.
	 */
	private ArrayList<Event> searchResultList;


	private BaseAdapter resultListAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return (searchResultList != null)? searchResultList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return searchResultList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchEventTableViewRow v = (SearchEventTableViewRow)convertView;
			Event event = searchResultList.get(position);
			if (v == null) {
				v = new SearchEventTableViewRow(SearchActivity.this);
			}
			v.showEvent(event, region);

			return v;
		}
	};


	/**
	 * Positions map straight to searchResultList, the list the adapter is showing.
	 */
	private AdapterView.OnItemClickListener resultListViewClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Event event = searchResultList.get(position);
			showEventDetail(event);
		}
	};

	/**
	 * What both success codes deliver is a list in msg.obj; it is cached in eventList so later queries
	 * avoid reloading.
	 */
	private Handler dataHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DataManager.RETURN_CODE_SUCCESS_FROM_SERVER:
			case DataManager.RETURN_CODE_SUCCESS_FROM_LOCAL:
				eventList = (ArrayList<Event>)msg.obj;
				// Filters by the query currently in the box rather than the one submitted, since
				// typing may have continued during the load. A box cleared meanwhile keeps its reset
				// view.
				String query = searchView.getQuery().toString();
				if (!query.isEmpty()) {
					updateResultList(eventList, query);
				}
				break;
			case DataManager.RETURN_CODE_FAIL:
				Toast.makeText(SearchActivity.this, R.string.error_failed_to_load, Toast.LENGTH_SHORT).show();
				break;
			default:
				Log.d("MonthCalendarFragment", "Failed to get calendar event");
				break;
			}
		}
	};



	/**
	 * Submitting triggers the first load when needed; typing only filters what is already cached.
	 */
	private SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			// An empty submit is ignored, so no load starts without a query.
			if (!query.isEmpty()) {
				searchEventByName(query);
			}
			return true;
		}

		@Override
		public boolean onQueryTextChange(String newText) {

			// Clearing the box resets to an empty list and hides the no-result message. Typing
			// before the first load does nothing until a submit, because no cache exists yet.
			if (newText.isEmpty()) {
				searchListView.setVisibility(View.VISIBLE);
				noResultView.setVisibility(View.GONE);
				searchResultList = null;
				resultListAdapter.notifyDataSetChanged();
			}else if (eventList != null) {
				updateResultList(eventList, newText);
			}

			return true;
		}
	};
	
	/**
	 * Year comes from saved state first, then the intent extra, then the current year.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		if (savedInstanceState != null) {
			selectedYear = savedInstanceState.getInt(ARG_YEAR);
		}else if (getIntent() != null) {
			selectedYear = getIntent().getIntExtra(ARG_YEAR, 0);
		}

		if (selectedYear == 0) {
			Calendar calendar = Util.createCalendar();
			selectedYear = calendar.get(Calendar.YEAR);
		}

		region = DataManager.getInstance().getCurrentRegion();

		findViews();

		// Looks up the platform's inner text field of the SearchView by its resource name, then
		// sets its text to black and size 14.
		int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		TextView searchPlate = (TextView)searchView.findViewById(searchPlateId);
		searchPlate.setTextColor(getResources().getColor(R.color.black));
		searchPlate.setTextSize(14);

		searchView.setOnQueryTextListener(searchListener);

		searchListView.setAdapter(resultListAdapter);
		searchListView.setOnItemClickListener(resultListViewClickListener);
		
		EventBus.getDefault().register(this);
	}


	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt(ARG_YEAR, selectedYear);

		super.onSaveInstanceState(savedInstanceState);
	}


	void findViews() {
		eventL = (TextView)findViewById(R.id.event_label);
		searchView = (SearchView)findViewById(R.id.search_view);
		cancelBtn = (Button)findViewById(R.id.cancel_btn);
		searchListView = (ListView)findViewById(R.id.listview_search);
		noResultView = (LinearLayout)findViewById(R.id.view_no_result);
		noResultL = (TextView)findViewById(R.id.label_no_result);
	}

	/**
	 * With a cache present the query is filtered at once; otherwise a load starts and dataHandler
	 * filters when it returns.
	 */
	void searchEventByName(String name) {
		if (eventList == null) {
			DataManager dataMgr = DataManager.getInstance();

			// Takes the first area flagged isAll; if none is flagged, areaAll stays null and is
			// passed on as is.
			Area areaAll = null;
			for (Area area : region.getAreaList()) {
				if (area.isAll()) {
					areaAll = area;
					break;
				}
			}

			dataMgr.getCalendarEvent(selectedYear, areaAll, dataHandler);
		}else {
			updateResultList(eventList, name);
		}
	}

	/**
	 * Matches case-insensitively on name, content or location, lowering both sides with Locale.US:
	 * query "Tea" matches an event named "Afternoon tea".
	 */
	void updateResultList(ArrayList<Event> eventList, String name) {
		ArrayList<Event> resultList = new ArrayList<Event>();
		String lowerName = name.toLowerCase(Locale.US);
		for (Event event : eventList) {
			if (event.getName().toLowerCase(Locale.US).contains(lowerName) ||
					event.getContent().toLowerCase(Locale.US).contains(lowerName) ||
					event.getLocation().toLowerCase(Locale.US).contains(lowerName)) {

				resultList.add(event);
			}
		}

		// Replaced before the visibility switch so the adapter refresh below sees the new results.
		searchResultList = resultList;

		// With no match the list is hidden and the message is formatted with the query as typed.
		if (resultList.size() == 0) {
			searchListView.setVisibility(View.GONE);

			String noResultFormat = Util.getStringResourceByName(this, "search_view_controller_event_no_result");
			noResultL.setText(String.format(noResultFormat, name));

			noResultView.setVisibility(View.VISIBLE);
		}else {
			searchListView.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
		}

		resultListAdapter.notifyDataSetChanged();
	}

	/**
	 * Only drops the cache; the results on screen stay until the next search, which reloads for
	 * the new region.
	 */
	public void onEvent(RegionChangedEvent event) {
		this.region = event.getRegion();
		this.eventList = null;
	}

	public void onEvent(LangChangedEvent event) {
		eventL.setText(Util.getStringResourceByName(this, R.string.search_view_controller_event, event.getLocale()));
		searchView.setQueryHint(Util.getStringResourceByName(this, R.string.search_view_controller_search_place_holder, event.getLocale()));
		cancelBtn.setText(Util.getStringResourceByName(this, R.string.cancel, event.getLocale()));

		// The no-result text is rebuilt in the new locale from the current query, so the message
		// keeps showing what the user typed.
		String noResultFormat = Util.getStringResourceByName(this, R.string.search_view_controller_event_no_result, event.getLocale());
		noResultL.setText(String.format(noResultFormat, searchView.getQuery().toString()));

		resultListAdapter.notifyDataSetChanged();

		invalidateOptionsMenu();
	}
}
