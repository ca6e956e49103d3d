/*
 * Shows one page of a day's events, up to MAX_EVENT_PAGE_COUNT of them, starting at page times
 * that count, in three DayEventView slots inside a scroll view. DayCalendarFragment assigns the
 * date, page, area and region through setData and then calls refresh, which loads the day's list
 * from DataManager and fills the slots. When the view is first built, onActivityCreated draws
 * either a list restored from saved state or a freshly loaded one. Tapping an event opens either a
 * detail screen or a browser screen.
 */
package com.bradetro.nucalendar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradetro.nucalendar.BrowserActivity;
import com.bradetro.nucalendar.EventDetailActivity;
import com.bradetro.nucalendar.R;
import com.bradetro.nucalendar.mgr.DataManager;
import com.bradetro.nucalendar.storage.Area;
import com.bradetro.nucalendar.storage.Event;
import com.bradetro.nucalendar.storage.Region;
import com.bradetro.nucalendar.ui.DayEventView;
import com.bradetro.nucalendar.ui.ResponsiveScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import util.Util;

public class DayEventFragment extends Fragment implements DayEventView.OnDayEventClickedListener {
    private static final String ARG_SELECTED_DATE = "selected_date";
    private static final String ARG_REGION_ID = "region_id";
    private static final String ARG_AREA_ID = "area_id";
    private static final String ARG_EVENT_LIST = "event_list";
    private static final String ARG_PAGE = "page";

    private Date currentDate;
    /**
     * Passed to DataManager.getEvent whenever this page loads its events.
     */
    private Calendar calendar = Util.createCalendar();
    private int page;
    private ArrayList<Event> eventList;
    private Region region;
    private Area area;

    private ResponsiveScrollView scrollView;
    private DayEventView dayEventView1;
    private DayEventView dayEventView2;
    private DayEventView dayEventView3;

    /**
     * Has effect only if set before onCreateView, which is the only place it is given to the
     * scroll view.
     */
    private ResponsiveScrollView.OnScrollListener onScrollListener;

    public ResponsiveScrollView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setOnScrollListener(ResponsiveScrollView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public ResponsiveScrollView getScrollView() {
        return scrollView;
    }

    /**
     * Only stores values; nothing on screen changes until refresh runs.
     */
    public void setData(Date date, int page, Area area, Region region) {
        currentDate = date;
        this.page = page;
        this.area = area;
        this.region = region;
        // A list drawn for earlier values no longer matches, so onActivityCreated fetches again.
        eventList = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved event list lets onActivityCreated draw without asking DataManager again.
        if (savedInstanceState != null) {
            currentDate = (Date)savedInstanceState.getSerializable(ARG_SELECTED_DATE);
            page = savedInstanceState.getInt(ARG_PAGE);
            String areaId = savedInstanceState.getString(ARG_AREA_ID);
            int regionId = savedInstanceState.getInt(ARG_REGION_ID);
            region = DataManager.getInstance().getRegion(regionId);
            // A page saved before setData has no region.
            area = region != null ? region.getArea(areaId) : null;
            eventList = savedInstanceState.getParcelableArrayList(ARG_EVENT_LIST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout's root is the scroll view itself, which is returned as the
        // fragment's view.
        scrollView = (ResponsiveScrollView)inflater.inflate(R.layout.fragment_day_event_list, container, false);

        // find event views
        dayEventView1 = (DayEventView)scrollView.findViewById(R.id.day_event_view_1);
        dayEventView2 = (DayEventView)scrollView.findViewById(R.id.day_event_view_2);
        dayEventView3 = (DayEventView)scrollView.findViewById(R.id.day_event_view_3);

        // set listeners
        dayEventView1.setListener(this);
        dayEventView2.setListener(this);
        dayEventView3.setListener(this);
        scrollView.setOnScrollListener(onScrollListener);

        return scrollView;
    }

    /**
     * Area and region are null on a page that setData never reached, so they are saved only when
     * present; the list is saved only once it has been loaded.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (area != null) {
            outState.putString(ARG_AREA_ID, area.getAreaId());
        }
        if (region != null) {
            outState.putInt(ARG_REGION_ID, region.getRegionId());
        }
        outState.putSerializable(ARG_SELECTED_DATE, currentDate);
        outState.putInt(ARG_PAGE, page);
        if (eventList != null) {
            outState.putParcelableArrayList(ARG_EVENT_LIST, eventList);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a date the page was never assigned or restored, so it stays as inflated.
        if (currentDate != null) {
            if (eventList != null) {
                refresh(eventList);
            } else {
                refresh();
            }
        }
    }

    public void refresh() {
        // Before onCreateView the views are null, so nothing is loaded; onActivityCreated loads
        // later.
        if (dayEventView1 != null) {
            // Kept in the field so onSaveInstanceState can save the list that was drawn.
            eventList = DataManager.getInstance().getEvent(calendar, currentDate, area, region);
            refresh(eventList);
        }
    }

    public void refresh(ArrayList<Event> eventList) {
        // All slots are hidden first, so slots not filled for this page do not show events from
        // the previous day or page.
        dayEventView1.setVisibility(View.INVISIBLE);
        dayEventView2.setVisibility(View.INVISIBLE);
        dayEventView3.setVisibility(View.INVISIBLE);

        if (eventList != null) {
            int listSize = eventList.size();
            // Example: page 1 with 5 events starts at index 3, shows events 3 and 4, and leaves
            // the third slot hidden.
            int eventIndex = page * DayCalendarFragment.MAX_EVENT_PAGE_COUNT;

            if (listSize > eventIndex) {
                dayEventView1.setVisibility(View.VISIBLE);
                dayEventView1.setEvent(getActivity(), eventList.get(eventIndex), currentDate);
            }
            if (listSize > ++eventIndex) {
                dayEventView2.setVisibility(View.VISIBLE);
                dayEventView2.setEvent(getActivity(), eventList.get(eventIndex), currentDate);
            }
            if (listSize > ++eventIndex) {
                dayEventView3.setVisibility(View.VISIBLE);
                dayEventView3.setEvent(getActivity(), eventList.get(eventIndex), currentDate);
            }
        }
    }

    @Override
    public void onDayEventClicked(DayEventView sender, Event event) {
        // An event without a page URL opens the in-app detail screen with the event itself as an
        // extra; otherwise the URL opens in the browser screen.
        if (event.getPageUrl().isEmpty()) {
            // launch local page with just event detail
            Intent i = new Intent(getActivity(), EventDetailActivity.class);
            i.putExtra("event", event);
            startActivity(i);
        } else {
            // launch web view with external url
            String url = event.getPageUrl();
            Intent i = new Intent(getActivity(), BrowserActivity.class);
            i.putExtra("eventUrl", url);
            i.putExtra("titleStrId", R.string.event_detail_event_content);
            startActivity(i);
        }
    }
}
