/*
 * Shows a month grid (a CaldroidFragment placed into the view_month_calendar container) above a
 * list of the events on the selected day, for one region and area. Tapping a day fills the list,
 * reports the date to the hosting activity, and may page the grid by one month. Paging the grid,
 * or changing area or region, asks DataManager for that month's events, and its reply on
 * dataHandler redraws the dots and the list. The fields year and month hold the shown month
 * counted from 1, so each DataManager request passes month - 1. onAttach must run before onCreate,
 * since onCreate reads the activity field for the date format and the fragment transaction.
 */
package com.bradetro.nucalendar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bradetro.nucalendar.BrowserActivity;
import com.bradetro.nucalendar.EventDetailActivity;
import com.bradetro.nucalendar.R;
import com.bradetro.nucalendar.controller.MonthCalendarEventAdapter;
import com.bradetro.nucalendar.mgr.DataManager;
import com.bradetro.nucalendar.storage.AppConfig;
import com.bradetro.nucalendar.storage.Area;
import com.bradetro.nucalendar.storage.Event;
import com.bradetro.nucalendar.storage.Region;
import com.bradetro.nucalendar.ui.BasePopover;
import com.bradetro.nucalendar.ui.PopoverListener;
import com.bradetro.nucalendar.ui.SelectMonthPopover;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import util.Util;

public class MonthCalendarFragment extends BaseFragment {

    /**
     * Bundle keys shared by the creation arguments and the saved state, so onCreate reads both
     * sources the same way; the last key holds Caldroid's own saved state.
     */
    private static final String ARG_AREA_ID = "area_id";
    private static final String ARG_REGION_ID = "region_id";
    private static final String ARG_YEAR = "year";
    private static final String ARG_MONTH = "month";
    private static final String ARG_SELECTED_DATE = "selected_date";
    private static final String ARG_CALDROID_SAVED_STATE = "caldroid_saved_state";
    private FragmentActivity activity;
    /**
     * Scratch Calendar used by showEvent and passed to DataManager.getEvent; showEvent overwrites
     * its time on each call.
     */
    private Calendar calender;
    private DataManager dataMgr;
    private CaldroidFragment caldroidFragment;
    private int year;
    /**
     * Shown month counted from 1 (January is 1), the numbering used by Caldroid's MONTH argument
     * and by date4j.
     */
    private int month;
    private Area area;
    private Region region;
    /**
     * Day whose events fill the list; refreshCalendar reloads the list only when this is set.
     */
    private Date selectedDate;
    private View calendarView;
    private ListView eventListView;
    /**
     * Non-null only while a month popover is open; onMonthHeaderClicked opens one only when this
     * is null, and onPopoverClosed clears it.
     */
    private SelectMonthPopover monthPopover;
    private OnMonthCalendarUpdatedListener updateListener;
    private MonthCalendarEventAdapter eventListAdapter;

    /**
     * Implemented by the hosting activity, which onAttach enforces, to learn which day the user
     * tapped.
     */
    public interface OnMonthCalendarUpdatedListener {
        public void onMonthCalendarDateSelected(Date date);
    }

    /**
     * Receives Caldroid's callbacks for taps, month paging, header clicks and the dot count drawn
     * under each day.
     */
    final CaldroidListener listener = new CaldroidListener() {

        @Override
        public void onSelectDate(Date date, View view) {
            showEvent(date);

            if (updateListener != null)
            {
                updateListener.onMonthCalendarDateSelected(date);
            }
        }

        @Override
        public void onChangeMonth(int month, int year) {
            MonthCalendarFragment.this.month = month;
            MonthCalendarFragment.this.year = year;

            // DataManager takes a zero-based month, so March (3) is requested as 2; the reply
            // arrives on dataHandler.
            dataMgr.getCalendarEvent(year, month - 1, area, dataHandler);
        }

        @Override
        public void onLongClickDate(Date date, View view) {
            showEvent(date);
        }

        @Override
        public void onCaldroidViewCreated() {
        }

        @Override
        public void onMonthHeaderClicked(int year, int month){
            // Repeated header taps open only one popover at a time.
            if (monthPopover == null)
            {
                monthPopover = new SelectMonthPopover(year, month, activity, popoverListener);
                monthPopover.showPopover(activity.findViewById(R.id.content_view));
            }
        }

        @Override
        public int numOfDots(Date date){
            // The dot count is the number of events DataManager reports for that day in the
            // current area and region; a null list counts as no dots.
            ArrayList<Event> eventList = dataMgr.getEvent(calender, date, area, region);

            return (eventList != null) ? eventList.size() : 0;
        }
    };

    private Handler dataHandler = new Handler(){

        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);

            // Replies can arrive after onDetach; with no activity there is no context for a toast,
            // so they are dropped.
            if (activity != null)
            {
                switch (msg.what) {
                    case DataManager.RETURN_CODE_FAIL:
                        Toast.makeText(activity, R.string.error_failed_to_load, Toast.LENGTH_SHORT).show();
                        break;

                    case DataManager.RETURN_CODE_SUCCESS_FROM_SERVER:
                    case DataManager.RETURN_CODE_SUCCESS_FROM_LOCAL:
                        // Both success sources redraw the same way: dots and the selected day's
                        // list are read again from DataManager.
                        refreshCalendar();
                        break;

                    default:
                        Log.d("MonthCalendarFragment", "Failed to get calendar event");
                        break;
                }
            }
        }
    };

    /**
     * Packs the first month (counted from 1), area id, region id and optional selected date into
     * the arguments that onCreate reads on first creation.
     */
    public static MonthCalendarFragment newInstance(int year, int month, String areaId, int regionId, Date selectedDate) {
        MonthCalendarFragment fragment = new MonthCalendarFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_YEAR, year);
        args.putInt(ARG_MONTH, month);
        args.putString(ARG_AREA_ID, areaId);
        args.putInt(ARG_REGION_ID, regionId);
        args.putSerializable(ARG_SELECTED_DATE, selectedDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        calender = Util.createCalendar();
        dataMgr = DataManager.getInstance();

        caldroidFragment = new CaldroidFragment();

        // Runs on both paths below, so the month header follows the current language on fresh and
        // restored creations alike.
        updateCaldroidDateFormat();

        // After recreation the saved bundle wins over the original arguments; region and area are
        // looked up again because only their ids are saved.
        if (savedInstanceState != null)
        {
            year = savedInstanceState.getInt(ARG_YEAR);
            month = savedInstanceState.getInt(ARG_MONTH);

            String areaId = savedInstanceState.getString(ARG_AREA_ID);
            int regionId = savedInstanceState.getInt(ARG_REGION_ID);
            region = dataMgr.getRegion(regionId);
            area = region.getArea(areaId);
            selectedDate = (Date)savedInstanceState.getSerializable(ARG_SELECTED_DATE);

            // Caldroid restores its own state from the key written in onSaveInstanceState, instead
            // of the arguments built in the branch below.
            caldroidFragment.restoreStatesFromKey(savedInstanceState, ARG_CALDROID_SAVED_STATE);
        }
        else if (getArguments() != null)
        {
            year = getArguments().getInt(ARG_YEAR);
            month = getArguments().getInt(ARG_MONTH);

            String areaId = getArguments().getString(ARG_AREA_ID);
            int regionId = getArguments().getInt(ARG_REGION_ID);
            region = DataManager.getInstance().getRegion(regionId);
            area = region.getArea(areaId);

            selectedDate = (Date) getArguments().getSerializable(ARG_SELECTED_DATE);

            Bundle args = new Bundle();
            args.putInt(CaldroidFragment.MONTH, month);
            args.putInt(CaldroidFragment.YEAR, year);
            args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
            // False so the grid is not fixed at six week rows.
            args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, false);
            // Bounds run from 1 January of the configured minimum year to 31 December of the
            // maximum year, as zero-padded yyyy-MM-dd; Locale.US keeps the digits ASCII whatever
            // the device locale.
            args.putString(CaldroidFragment.MAX_DATE, String.format(Locale.US, "%04d-12-31", AppConfig.getMaxYear()));
            args.putString(CaldroidFragment.MIN_DATE, String.format(Locale.US, "%04d-01-01", AppConfig.getMinYear()));

            // Pre-highlights the starting day; Caldroid takes selections as a list of date
            // strings, hence the DateTime conversion.
            if (selectedDate != null) {
                ArrayList<DateTime> selectedDateList = new ArrayList<DateTime>();
                selectedDateList.add(CalendarHelper.convertDateToDateTime(selectedDate));

                args.putStringArrayList(CaldroidFragment.SELECTED_DATES, CalendarHelper.convertToStringList(selectedDateList));
            }

            caldroidFragment.setArguments(args);
        }

        // The grid goes into view_month_calendar through the activity's fragment manager; commit
        // only queues the transaction, so the container inflated by onCreateView exists when it
        // runs.
        FragmentTransaction t = activity.getSupportFragmentManager().beginTransaction();
        t.replace(R.id.view_month_calendar, caldroidFragment);
        t.commit();

        caldroidFragment.setCaldroidListener(listener);

        eventListAdapter = new MonthCalendarEventAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_month_calendar, container, false);
        calendarView = view.findViewById(R.id.view_month_calendar);
        eventListView = (ListView)view.findViewById(R.id.listview_month_calendar_event);
        eventListView.setAdapter(eventListAdapter);
        eventListView.setOnItemClickListener(new ListListener());

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (caldroidFragment != null) {
            caldroidFragment.saveStatesToKey(outState, ARG_CALDROID_SAVED_STATE);
        }

        outState.putInt(ARG_YEAR, year);
        outState.putInt(ARG_MONTH, month);
        // area and region must be set here; they are saved as ids and resolved again in onCreate.
        outState.putString(ARG_AREA_ID, area.getAreaId());
        outState.putInt(ARG_REGION_ID, region.getRegionId());
        outState.putSerializable(ARG_SELECTED_DATE, selectedDate);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for popovers, toasts and the fragment manager; cleared in onDetach so late data
        // replies are ignored.
        this.activity = (FragmentActivity)activity;

        try {
            updateListener = (OnMonthCalendarUpdatedListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnMonthCalendarUpdatedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        activity = null;

        updateListener = null;
    }

    /**
     * Shows the tapped day's events, then keeps the grid on that day's month. Months are compared
     * as year * 12 + month so year boundaries work: a shown December of year Y gives 12Y + 12, a
     * tapped January of Y + 1 gives 12Y + 13, which is larger, so the grid calls nextMonth. The
     * grid moves by one month per call.
     */
    private void showEvent(Date date) {
        selectedDate = date;

        ArrayList<Event> eventList = dataMgr.getEvent(calender, date, area, region);

        eventListAdapter.updateEventList(eventList);

        calender.setTime(date);

        // Calendar.MONTH is zero-based; adding 1 matches the numbering of the month field.
        int selectedMonth = calender.get(Calendar.MONTH) + 1;
        int selectedYear = calender.get(Calendar.YEAR);

        int selectedTotal = selectedYear * 12 + selectedMonth;
        int currentTotal = year * 12 + month;

        if (selectedTotal < currentTotal)
        {
            caldroidFragment.prevMonth();
        }
        else if (selectedTotal > currentTotal)
        {
            caldroidFragment.nextMonth();
        }
    }

    /**
     * Redraws the grid and reloads the list for the selected day, if one is set.
     */
    void refreshCalendar() {
        if (caldroidFragment != null) {
            caldroidFragment.refreshView();
        }

        if (selectedDate != null) {
            ArrayList<Event> eventList = dataMgr.getEvent(calender, selectedDate, area, region);

            eventListAdapter.updateEventList(eventList);
        }
    }

    /**
     * Switching area keeps the shown month and requests its events again; the list and dots update
     * when dataHandler gets the reply.
     */
    @Override
    public void updateArea(Area area) {
        this.area = area;

        dataMgr.getCalendarEvent(year, month - 1, area, dataHandler);
    }

    @Override
    public void updateRegion(Region region, Area area) {
        // Same as updateArea, with the region replaced as well.
        this.region = region;
        this.area = area;

        dataMgr.getCalendarEvent(year, month - 1, area, dataHandler);
    }

    @Override
    public void updateLocale(Locale locale) {
        if(caldroidFragment != null){
            // The formatter is replaced first, so the header that refreshForLang redraws uses the
            // new pattern.
            updateCaldroidDateFormat();
            caldroidFragment.refreshForLang(locale);
        }

        refreshCalendar();
    }

    private void updateCaldroidDateFormat() {
        String dateFormat;
        // Chinese users get a numeric pattern with the year and month characters taken from string
        // resources; others get the full month name and year.
        if (AppConfig.isUserLangChinese()) {
            dateFormat = String.format("yyyy%sM%s", Util.getStringResourceByName(activity, R.string.calendar_year)
                    , Util.getStringResourceByName(activity, R.string.calendar_month));
        } else {
            dateFormat = "MMMMM yyyy";
        }

        caldroidFragment.setMonthYearFormatter(Util.createDateFormat(dateFormat));
    }

    /**
     * A picked year and month move the grid there; closing clears monthPopover so the header can
     * open another popover.
     */
    private PopoverListener popoverListener = new PopoverListener() {
        @Override
        public void onItemSelected(BasePopover sender, Object data) {
            if (sender == monthPopover) {
                @SuppressWarnings("unchecked")
                HashMap<String, Integer> map = (HashMap<String, Integer>)data;
                year = map.get("year");
                // The popover's month is zero-based, while this field and date4j count from 1: 0
                // becomes January.
                month = map.get("month") + 1;

                // Caldroid moves to the first day of the picked month; year and month are already
                // updated above.
                DateTime dt = DateTime.forDateOnly(year, month, 1);
                caldroidFragment.moveToDateTime(dt);

                monthPopover.dismiss();
            }
        }

        @Override
        public void onPopoverClosed(BasePopover sender) {
            if (sender == monthPopover) {
                monthPopover = null;
            }
        }
    };

    public class ListListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position indexes the adapter's current list, the one last passed to updateEventList.
            ArrayList<Event> eventList = eventListAdapter.getEventList();

            final Event event = eventList.get(position);

            // Events without a page URL open the in-app detail screen carrying the Event itself;
            // others open their page in BrowserActivity with a fixed title string.
            if (event.getPageUrl().isEmpty())
            {
                Intent i = new Intent(getActivity()
                        , EventDetailActivity.class);
                i.putExtra("event", event);
                startActivity(i);
            }
            else
            {
                String url = event.getPageUrl();
                Intent i = new Intent(getActivity()
                        , BrowserActivity.class);
                i.putExtra("eventUrl", url);
                i.putExtra("titleStrId",R.string.event_detail_event_content);
                startActivity(i);
            }
        }
    }
}
