/*
 * Shows one day of events at a time, with an hour column on the left and an endlessly swipeable
 * pager of DayEventFragment pages on the right, each page holding up to MAX_EVENT_PAGE_COUNT
 * events. DatePageChangeListener turns each pager move into a step through the pages of a day,
 * rolling into the next or previous day at the ends, and assigns the current, previous and next
 * fragments their date and page. setSelectedDate keeps the title and swipe limits current,
 * notifies the host, and starts a month fetch through DataManager when the month changes. That
 * fetch reports to dataHandler, which reassigns and redraws the pages. The same onScrollListener
 * is shared by every event page so the hour column tracks their vertical scroll.
 */
package com.bradetro.nucalendar.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.antonyt.infiniteviewpager.InfinitePagerAdapter;
import com.antonyt.infiniteviewpager.InfiniteViewPager;
import com.bradetro.nucalendar.R;
import com.bradetro.nucalendar.controller.DayEventPagerAdapter;
import com.bradetro.nucalendar.controller.HourListAdapter;
import com.bradetro.nucalendar.mgr.DataManager;
import com.bradetro.nucalendar.storage.AppConfig;
import com.bradetro.nucalendar.storage.Area;
import com.bradetro.nucalendar.storage.Event;
import com.bradetro.nucalendar.storage.Region;
import com.bradetro.nucalendar.ui.BasePopover;
import com.bradetro.nucalendar.ui.PopoverListener;
import com.bradetro.nucalendar.ui.ResponsiveScrollView;
import com.bradetro.nucalendar.ui.SelectDayPopover;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import util.Util;

/**
 * The host activity must implement OnDayCalendarUpdatedListener, otherwise onAttach throws.
 */
public class DayCalendarFragment extends BaseFragment {
    /**
     * These keys serve both the newInstance arguments and the saved instance state, so onCreate
     * can read either bundle the same way.
     */
    private final static String ARG_SELECTED_DATE = "selected_date";
    private final static String ARG_REGION_ID = "region_id";
    private final static String ARG_AREA_ID = "area_id";

    /**
     * Pager positions are reduced modulo this value to pick a fragment from the adapter's list, so
     * previous, current and next always land on different fragments.
     */
    public static final int NUMBER_OF_PAGES = 4;
    /**
     * Number of events on one page, which matches the three DayEventView slots in
     * DayEventFragment; getMaxPageIndex divides a day's event count by it.
     */
    public static final int MAX_EVENT_PAGE_COUNT = 3;

    /**
     * Only the area and region ids go into the arguments; onCreate looks the objects up again
     * through DataManager.
     */
    public static DayCalendarFragment newInstance(Date selectedDate, String areaId, int regionId) {
        DayCalendarFragment fragment = new DayCalendarFragment();
        Bundle args = new Bundle();
        args.putString(ARG_AREA_ID, areaId);
        args.putInt(ARG_REGION_ID, regionId);
        args.putSerializable(ARG_SELECTED_DATE, selectedDate);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from setSelectedDate each time the shown day changes while the fragment is attached.
     */
    public interface OnDayCalendarUpdatedListener {
        void onDayCalendarDateSelected(Date selectedDate);
    }

    private OnDayCalendarUpdatedListener updateListener;

    private DataManager dataMgr;
    private Region region;
    private Area area;

    private Button btnTitle;
    private ListView listviewHour;
    private InfiniteViewPager dateViewPager;

    private FragmentActivity activity;
    private Date selectedDate;
    private Calendar calendar;

    private HourListAdapter hourListAdapter;

    private ArrayList<DayEventFragment> fragments;
    private DatePageChangeListener datePageChangeListener;
    private InfinitePagerAdapter infinitePagerAdapter;

    private SelectDayPopover selectDayPopover;

    /**
     * Set in onCreateView and used only by the scroll math in onScrollListener.
     */
    int hourListHeaderHeight, hourListRowHeight;

    /**
     * Every DayEventFragment reports its vertical scroll here, and the hour list is moved to the
     * same offset.
     */
    private ResponsiveScrollView.OnScrollListener onScrollListener = new ResponsiveScrollView.OnScrollListener() {
        @Override
        public void onEndScroll() {
        }

        @Override
        public void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY) {
            // The math treats the hour list as a header row hourListHeaderHeight tall followed by
            // rows hourListRowHeight tall. It picks the first row whose top is at or below the top
            // edge and that row's distance from it. With header 20 and row 40, y=110 gives
            // eventY=90 and remainder 10, so position 3 becomes 4 and the offset is 30, since row
            // 4 starts at 140 and 140-110=30.
            int position;
            int topOffset;
            if (y <= hourListHeaderHeight) {
                position = 0;
                topOffset = -y;
                // Within the header, y=5 moves to row 1 at offset 15, and y=0 stays on row 0 at
                // offset 0.
                if (topOffset < 0) {
                    position++;
                    topOffset += hourListHeaderHeight;
                }
            } else {
                int eventY = y - hourListHeaderHeight;
                topOffset = -(eventY % hourListRowHeight);
                position = eventY / hourListRowHeight + 1;
                if (topOffset < 0) {
                    position++;
                    topOffset += hourListRowHeight;
                }
            }
            // A duration of 0 places the hour list at once, so it stays in step with the event
            // page while scrolling.
            listviewHour.smoothScrollToPositionFromTop(position, topOffset, 0);
        }
    };

    /**
     * Result of the month fetch started in reloadCalendar. Both success codes redraw, a failure shows an
     * error, and any other code is only logged.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // activity is null after onDetach, so a fetch that finishes after detaching is
            // ignored.
            if (activity != null) {
                switch (msg.what) {
                    case DataManager.RETURN_CODE_SUCCESS_FROM_SERVER:
                    case DataManager.RETURN_CODE_SUCCESS_FROM_LOCAL:
                        // Reassigning with the unchanged page takes the same-position branch,
                        // which recomputes the neighbour pages from the newly loaded event counts;
                        // redrawFragments then reads the events into the views.
                        datePageChangeListener.refreshFragments(datePageChangeListener.getCurrentPage());
                        datePageChangeListener.redrawFragments();
                        break;
                    case DataManager.RETURN_CODE_FAIL:
                        Toast.makeText(activity, R.string.error_failed_to_load, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Log.d("DayCalendarFragment", "Failed to get calendar event");
                        break;
                }
            }
        }
    };

    /**
     * Restored state wins over the arguments. With neither, only the date is set (today), and
     * region and area stay null until updateRegion supplies them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shared scratch calendar for month comparisons, the fetch's year and month, and title
        // text.
        calendar = Util.createCalendar();
        dataMgr = DataManager.getInstance();

        if (savedInstanceState != null) {
            selectedDate = (Date) savedInstanceState.getSerializable(ARG_SELECTED_DATE);
            String areaId = savedInstanceState.getString(ARG_AREA_ID);
            int regionId = savedInstanceState.getInt(ARG_REGION_ID);
            region = dataMgr.getRegion(regionId);
            area = region.getArea(areaId);
        } else if (getArguments() != null) {
            selectedDate = (Date) getArguments().getSerializable(ARG_SELECTED_DATE);
            String areaId = getArguments().getString(ARG_AREA_ID);
            int regionId = getArguments().getInt(ARG_REGION_ID);
            region = DataManager.getInstance().getRegion(regionId);
            area = region.getArea(areaId);
        } else {
            selectedDate = new Date();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_day_calendar, container, false);
        // Must be set before any event page can scroll, because onScrollListener divides by
        // hourListRowHeight.
        hourListHeaderHeight = Util.getPixels(getActivity(), 20);
        hourListRowHeight = Util.getPixels(getActivity(), 40);

        // wire up title buttons.  These will capture the click and trigger the date selection popup
        btnTitle = (Button)view.findViewById(R.id.title_label_btn);
        btnTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleClicked();
            }
        });
        ImageButton btnWeek = (ImageButton)view.findViewById(R.id.title_btn);
        btnWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleClicked();
            }
        });


        // left hour list
        hourListAdapter = new HourListAdapter(getActivity());
        listviewHour = (ListView)view.findViewById(R.id.hour_listview);
        listviewHour.setAdapter(hourListAdapter);

        // remove any child fragments left over from a previous view
        FragmentManager frags = getChildFragmentManager();
        List<Fragment> list = frags.getFragments();
        if (list != null) {
            for (Fragment frag : list) {
                frags.beginTransaction().remove(frag).commit();
            }
        }

        // day event fragments and accompanying datePageChangeListener to handle page changes
        DayEventPagerAdapter adapter = new DayEventPagerAdapter(frags);
        // The pager adapter and the listener share these same fragment instances. The scroll
        // listener is set before their views exist, because DayEventFragment only hands it to its
        // scroll view in onCreateView.
        fragments = adapter.getFragments();
        for (DayEventFragment f : fragments) {
            f.setOnScrollListener(onScrollListener);
        }
        infinitePagerAdapter = new InfinitePagerAdapter(adapter);
        dateViewPager = (InfiniteViewPager)view.findViewById(R.id.days_infinite_pager);
        dateViewPager.setEnabled(true);
        dateViewPager.setAdapter(infinitePagerAdapter);
        // setCurrentDate also writes the title, so btnTitle must already be found above.
        datePageChangeListener = new DatePageChangeListener();
        datePageChangeListener.setCurrentDate(selectedDate);
        datePageChangeListener.setDayEventFragments(fragments);
        dateViewPager.setOnPageChangeListener(datePageChangeListener);
        // The page passed equals currentPage, so the same-position branch fills the current,
        // previous and next fragments for selectedDate.
        datePageChangeListener.refreshFragments(datePageChangeListener.getCurrentPage());
        // On a fresh view the old and new dates are the same month, so no fetch starts here. On
        // restore, true forces reloadCalendar so the restored month's events are fetched.
        setSelectedDate(selectedDate, savedInstanceState != null);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(ARG_AREA_ID, area.getAreaId());
        outState.putInt(ARG_REGION_ID, region.getRegionId());
        outState.putSerializable(ARG_SELECTED_DATE, selectedDate);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept for toasts, title text and the popover anchor; every use of it depends on the
        // fragment being attached.
        this.activity = (FragmentActivity)activity;

        try {
            updateListener = (OnDayCalendarUpdatedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()+" must implement OnDayCalendarUpdatedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing these makes dataHandler drop late results and setSelectedDate skip the host
        // callback.
        activity = null;
        updateListener = null;
    }

    @Override
    public void updateArea(Area area) {
        this.area = area;

        reloadCalendar();
    }

    @Override
    public void updateRegion(Region region, Area area) {
        this.region = region;
        this.area = area;

        reloadCalendar();
    }

    /**
     * Only text changes with the locale, so the title and pages are redrawn from data already
     * loaded, without a fetch.
     */
    @Override
    public void updateLocale(Locale locale) {
        setCalendarDateTitle(selectedDate);
        datePageChangeListener.redrawFragments();
    }

    /**
     * reload calendar.  asks the data manager for the events of the selected date's month;
     * the result is delivered to dataHandler
     */
    void reloadCalendar() {
        calendar.setTime(selectedDate);
        // Calendar.MONTH is zero-based, so January is sent as 0.
        dataMgr.getCalendarEvent(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), area, dataHandler);
    }

    // called when user taps on the title region
    public void onTitleClicked() {
        showSelectDayPopover();
    }

    /**
     * The field stays set while a popover is open, so more taps do nothing until onPopoverClosed
     * clears it.
     */
    public void showSelectDayPopover() {
        if (selectDayPopover == null) {
            selectDayPopover = new SelectDayPopover(selectedDate, activity, popoverListener);
            selectDayPopover.showPopover(activity.findViewById(R.id.content_view));
        }
    }

    void setCalendarDateTitle(Date date) {
        // Reuses the shared calendar, so its time afterwards is whatever getDateText left.
        btnTitle.setText(Util.getDateText(activity, calendar, date, true));
    }

    void setSelectedDate(Date date) {
        setSelectedDate(date, false);
    }

    void setSelectedDate(Date date, boolean isRestoreInstance) {
        // get prev date and set new date used for month comparison to see if we need to reload
        calendar.setTime(selectedDate);
        int prevYear = calendar.get(Calendar.YEAR);
        int prevMonth = calendar.get(Calendar.MONTH);
        calendar.setTime(date);
        int newYear = calendar.get(Calendar.YEAR);
        int newMonth = calendar.get(Calendar.MONTH);
        int newDay = calendar.get(Calendar.DAY_OF_MONTH);
        selectedDate = date;

        // determine if we need to reload the calendar
        if (isRestoreInstance || (prevYear * 12) + prevMonth != (newYear * 12) + newMonth) {
            reloadCalendar();
        }

        // set end of time swipe date limits
        if (newYear == AppConfig.getMaxYear() && newMonth == Calendar.DECEMBER && newDay == 31) {
            dateViewPager.setLeftSwipeEnabled(false);
        } else {
            dateViewPager.setLeftSwipeEnabled(true);
        }
        if (newYear == AppConfig.getMinYear() && newMonth == Calendar.JANUARY && newDay == 1) {
            dateViewPager.setRightSwipeEnabled(false);
        } else {
            dateViewPager.setRightSwipeEnabled(true);
        }
        setCalendarDateTitle(date);

        if (updateListener != null) {
            updateListener.onDayCalendarDateSelected(date);
        }
    }

    /**
     * Tracks the shown date (currentDate), the page within that day (dayPage) and the last pager
     * position (currentPage). It maps pager moves onto these values and onto the fragment list.
     */
    public class DatePageChangeListener implements ViewPager.OnPageChangeListener {
        // date shown on the current page
        private Date currentDate;
        /**
         * Only the direction of a new position relative to this value matters, and the value
         * modulo NUMBER_OF_PAGES picks the fragment.
         */
        private int currentPage = 1000;
        private int dayPage;
        private ArrayList<DayEventFragment> dayEventFragments;
        /**
         * Separate from the fragment's calendar, and used for day arithmetic and getMaxPageIndex
         * lookups.
         */
        private Calendar calendar = Util.createCalendar();

        public int getCurrentPage() {
            return currentPage;
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        public Date getCurrentDate() {
            return currentDate;
        }

        /**
         * A jump to a chosen date always lands on that day's first page, and currentPage is left
         * as it is.
         */
        public void setCurrentDate(Date date) {
            currentDate = date;
            dayPage = 0;
            setCalendarDateTitle(date);
        }

        public ArrayList<DayEventFragment> getDayEventFragments() {
            return dayEventFragments;
        }

        public void setDayEventFragments(ArrayList<DayEventFragment> dayEventFragments) {
            this.dayEventFragments = dayEventFragments;
        }

        private int getNext(int position) {
            // Wraps forward, so with 4 pages position 3 gives 0.
            return (position + 1) % NUMBER_OF_PAGES;
        }

        private int getPrevious(int position) {
            // Adding NUMBER_OF_PAGES first keeps the result non-negative, so position 0 gives 3.
            return (position + NUMBER_OF_PAGES - 1) % NUMBER_OF_PAGES;
        }

        public int getCurrent(int position) {
            return position % NUMBER_OF_PAGES;
        }

        public DayEventFragment getCurrentFragment() {
            return dayEventFragments.get(getCurrent(currentPage));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Only reloads events for the date and page already set on each fragment, so it must
         * follow refreshFragments.
         */
        public void redrawFragments() {
            DayEventFragment fr = dayEventFragments.get(getCurrent(currentPage));
            DayEventFragment prevFr = dayEventFragments.get(getPrevious(currentPage));
            DayEventFragment nextFr = dayEventFragments.get(getNext(currentPage));
            fr.refresh();
            prevFr.refresh();
            nextFr.refresh();
        }

        public void refreshFragments(int position) {
            DayEventFragment fr = dayEventFragments.get(getCurrent(position));
            DayEventFragment prevFr = dayEventFragments.get(getPrevious(position));
            DayEventFragment nextFr = dayEventFragments.get(getNext(position));
            int page;
            Date date;
            // Counted for the day shown before this move. The same-position and forward branches
            // use it to decide whether the day has another page.
            int maxPage = getMaxPageIndex(currentDate);

            // page - event set of a day, advances when swiping to either side
            // date - calendar date of current event set.  if we advance events past max page boundaries the date will increase
            // or decrease depending on which direction we swipe
            // position - the pager's page index, mapped onto the fragments
            if (position == currentPage) {
                // set current fragment for current date / page
                fr.setData(currentDate, dayPage, area, region);

                // prepare previous fragment
                if (dayPage > 0) {
                    // not the first page, set it to the previous page in same day
                    prevFr.setData(currentDate, dayPage - 1, area, region);
                } else {
                    // day's set is page 0, set previous day fragment to current day - 1 with its max page index
                    calendar.setTime(currentDate);
                    // Calendar.add rolls over month and year boundaries, so the first of a month
                    // steps back to the previous month's last day.
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    date = calendar.getTime();
                    page = getMaxPageIndex(date);
                    prevFr.setData(date, page, area, region);
                }

                // prepare next fragment
                if (maxPage > dayPage) {
                    // more pages in day, simply go to next page
                    nextFr.setData(currentDate, dayPage + 1, area, region);
                } else {
                    // day's max page index reached, next fragment should go to next day page 0
                    calendar.setTime(currentDate);
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    date = calendar.getTime();
                    nextFr.setData(date, 0, area, region);
                }
            } else if (position > currentPage) {
                // SET CURRENT
                if (maxPage > dayPage) {
                    // 1 - more pages in same day, advance to next page
                    fr.setData(currentDate, ++dayPage, area, region);
                } else {
                    // 2 - no more pages in day, advance to next day and reset page count
                    calendar.setTime(currentDate);
                    // Example: a day with 5 events has max index ceil(5/3)-1 = 1, so swiping
                    // forward from page 1 moves to the next day's page 0.
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    currentDate = calendar.getTime();
                    fr.setData(currentDate, 0, area, region);
                    dayPage = 0;

                }

                // SET NEXT
                date = currentDate;
                page = dayPage;
                // Recomputed because currentDate may have just moved to the next day.
                maxPage = getMaxPageIndex(date);
                if (maxPage > page) {
                    // 1 - if same day has enough events, advance a page
                    nextFr.setData(currentDate, page + 1, area, region);
                } else {
                    // 2 - no more pages, reset page count and advance to next day
                    calendar.setTime(date);
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    date = calendar.getTime();
                    nextFr.setData(date, 0, area, region);
                }
            } else {
                // SET CURRENT
                if (dayPage > 0) {
                    // 1 - same day, simply go back a page
                    fr.setData(currentDate, --dayPage, area, region);
                } else {
                    // 2 - advance back a day and set page to the last page for that day
                    calendar.setTime(currentDate);
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    currentDate = calendar.getTime();
                    // Example: a previous day with 7 events gives ceil(7/3)-1 = 2, so stepping
                    // back from page 0 lands on that day's page 2.
                    dayPage = getMaxPageIndex(currentDate);
                    fr.setData(currentDate, dayPage, area, region);
                }

                // SET PREV
                date = currentDate;
                page = dayPage;
                if (page > 0) {
                    // 1 - same day, go back a page
                    prevFr.setData(date, page - 1, area, region);
                } else {
                    // 2 - advance back a day set page to last page for that day
                    calendar.setTime(date);
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    date = calendar.getTime();
                    page = getMaxPageIndex(date);
                    prevFr.setData(date, page, area, region);
                }
            }

            // Any jump of more than one position is handled as a single step in its direction.
            currentPage = position;
        }

        @Override
        public void onPageSelected(int position) {
            // Order matters: data is assigned first, then the views are drawn, then
            // setSelectedDate uses the new currentDate for the title, swipe limits, month fetch
            // and host callback.
            refreshFragments(position);
            redrawFragments();
            setSelectedDate(currentDate);
            listviewHour.smoothScrollToPosition(0);
            DayEventFragment fragment = getCurrentFragment();

            // The fragment's view may not be created yet, in which case it has no scroll view to
            // reset.
            if (fragment != null && fragment.getScrollView() != null) {
                fragment.getScrollView().scrollTo(0, 0);
            }
        }

        /**
         * Returns the max possible page index for the given day
         *
         * @return index of maximum page for given date
         */
        int getMaxPageIndex(Date date) {
            int count;
            // DataManager reads the events of the date through this listener's calendar.
            ArrayList<Event> list = dataMgr.getEvent(calendar, date, area, region);
            if (list == null) {
                count = 0;
            } else {
                count = list.size();
            }

            // Zero events still gives page 0, so an empty day has one page. Three events give
            // ceil(3/3)-1 = 0 and four give 1.
            return count == 0 ? 0 : (int)Math.ceil(((double)list.size() / MAX_EVENT_PAGE_COUNT)) - 1;
        }
    }

    private PopoverListener popoverListener = new PopoverListener() {
        @Override
        public void onItemSelected(BasePopover sender, Object data) {
            // Events from any other popover are ignored.
            if (sender == selectDayPopover) {
                setSelectedDate((Date) data);
                // setSelectedDate only updated the fragment's own date. This moves the pager
                // listener to the chosen day at page 0, and the refresh and redraw fill the pages
                // around it.
                datePageChangeListener.setCurrentDate(selectedDate);
                datePageChangeListener.refreshFragments(datePageChangeListener.getCurrentPage());
                datePageChangeListener.redrawFragments();
                listviewHour.smoothScrollToPosition(0);
                DayEventFragment fr = datePageChangeListener.getCurrentFragment();
                fr.getScrollView().scrollTo(0, 0);
                selectDayPopover.dismiss();
            }
        }

        // called when the popover dialog is dismissed
        @Override
        public void onPopoverClosed(BasePopover sender) {
            // Clearing the field lets showSelectDayPopover open a new popover on the next tap.
            if (sender == selectDayPopover) {
                selectDayPopover = null;
            }
        }
    };
}
