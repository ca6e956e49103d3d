/*
 * Shows one week of days in a list for a region and area, with a title button naming the first and
 * last day. The week comes from Util.getWeekList around selectedDate and is kept in dayList.
 * Swiping the list, or picking from the week popover, rebuilds dayList through
 * reloadCalendar(Date), which refreshes the title and adapter and asks DataManager for the events
 * of the month holding the week's last day. The reply on dataHandler hands the same dayList to the
 * adapter again so its rows are rebuilt. Tapping a row reports that day to the hosting activity,
 * which must implement OnWeekCalendarUpdatedListener.
 */
package com.bradetro.nucalendar.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.bradetro.nucalendar.R;
import com.bradetro.nucalendar.controller.WeekCalendarEventAdapter;
import com.bradetro.nucalendar.mgr.DataManager;
import com.bradetro.nucalendar.storage.AppConfig;
import com.bradetro.nucalendar.storage.Area;
import com.bradetro.nucalendar.storage.Region;
import com.bradetro.nucalendar.ui.BasePopover;
import com.bradetro.nucalendar.ui.OnSwipeTouchListener;
import com.bradetro.nucalendar.ui.PopoverListener;
import com.bradetro.nucalendar.ui.SelectWeekPopover;
import com.bradetro.nucalendar.ui.SwipeLeftAnimation;
import com.bradetro.nucalendar.ui.SwipeRightAnimation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import util.Util;

public class WeekCalendarFragment extends BaseFragment
{
    private static final String ARG_AREA_ID = "area_id";
    private static final String ARG_REGION_ID = "region_id";
    private static final String ARG_SELECTED_DATE = "selected_date";
    private FragmentActivity activity;
    /**
     * Scratch Calendar shared by the title, fetch and swipe code; each use sets its time first, so
     * no value carries between calls.
     */
    private Calendar calender;
    private DataManager dataMgr;
	private Button btnWeekTitle;
    private ListView eventListView;
    /**
     * Days of the shown week in order; its first and last entries bound the title, the swipes and
     * the month fetched, and row positions index into it.
     */
    private ArrayList<Date> dayList;
    private Area area;
    private Region region;
    private Date selectedDate;
    /**
     * Non-null only while the week popover is open; showSelectWeekPopover opens one only when this
     * is null.
     */
    private SelectWeekPopover selectWeekPopover;
    private OnWeekCalendarUpdatedListener updateListener;
    private MySwipeTouchListener swipeTouchListener;
    private WeekCalendarEventAdapter eventListAdapter;

    public interface OnWeekCalendarUpdatedListener {
        public void onWeekCalendarDateSelected(Date date);
    }

    /**
     * Arguments carry the starting date and the area and region ids; onCreate resolves the ids
     * through DataManager.
     */
    public static WeekCalendarFragment newInstance(Date date, String areaId, int regionId) {
        WeekCalendarFragment fragment = new WeekCalendarFragment();
        Bundle args = new Bundle();
        args.putString(ARG_AREA_ID, areaId);
        args.putInt(ARG_REGION_ID, regionId);
        args.putSerializable(ARG_SELECTED_DATE, date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        calender = Util.createCalendar();
        dataMgr = DataManager.getInstance();

        // Saved state wins over the arguments; only ids are stored, so region and area are looked
        // up again.
        if (savedInstanceState != null)
        {
            selectedDate = (Date)savedInstanceState.getSerializable(ARG_SELECTED_DATE);

            String areaId = savedInstanceState.getString(ARG_AREA_ID);
            int regionId = savedInstanceState.getInt(ARG_REGION_ID);
            region = dataMgr.getRegion(regionId);
            area = region.getArea(areaId);
        }
        else if (getArguments() != null)
        {
            selectedDate = (Date) getArguments().getSerializable(ARG_SELECTED_DATE);

            String areaId = getArguments().getString(ARG_AREA_ID);
            int regionId = getArguments().getInt(ARG_REGION_ID);
            region = DataManager.getInstance().getRegion(regionId);
            area = region.getArea(areaId);
        }
        else
        {
            // With neither source the week around today is shown, and region and area stay null.
            selectedDate = new Date();
        }

        // Built here so onCreateView can read the week's ends for the title.
        dayList = Util.getWeekList(calender, selectedDate);

        eventListAdapter = new WeekCalendarEventAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_week_calendar, container, false);

        btnWeekTitle = (Button)view.findViewById(R.id.week_title_label_btn);
        btnWeekTitle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                WeekCalendarFragment.this.onWeekTitleClicked();
            }
        });

	    // The image button beside the title opens the same popover.
	    ImageButton btnWeek = (ImageButton)view.findViewById( R.id.week_title_btn );
	    btnWeek.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				WeekCalendarFragment.this.onWeekTitleClicked();
			}
		});

        eventListView = (ListView)view.findViewById(R.id.week_event_listview);
        eventListView.setAdapter(eventListAdapter);
        eventListView.setOnItemClickListener(itemClickListener);
        // A left or right swipe on the list pages the week; see MySwipeTouchListener.
        eventListView.setOnTouchListener(new MySwipeTouchListener(getActivity()));

        updateWeekTitle(dayList.get(0), dayList.get(dayList.size() - 1));

        // The adapter shows the days at once; reloadCalendar then requests the month, and
        // dataHandler repeats updateDayList when the reply comes.
        eventListAdapter.updateDayList(region, area, dayList);
        reloadCalendar();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only ids are saved and onCreate resolves them again, so area and region must be set
        // here.
        outState.putString(ARG_AREA_ID, area.getAreaId());
        outState.putInt(ARG_REGION_ID, region.getRegionId());
        outState.putSerializable(ARG_SELECTED_DATE, selectedDate);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the popover, toasts and date text; cleared in onDetach so late replies are
        // ignored.
        this.activity = (FragmentActivity)activity;

        swipeTouchListener = new MySwipeTouchListener(activity);

        try {
            updateListener = (OnWeekCalendarUpdatedListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnWeekCalendarUpdatedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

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

    @Override
    public void updateLocale(Locale locale) {
        // Only the text is redrawn for the new locale; the week itself stays.
        updateWeekTitle(dayList.get(0), dayList.get(dayList.size() - 1));

        eventListAdapter.notifyDataSetChanged();
    }

    /**
     * Both dates pass through calender in turn, so the start year is read before calender moves to
     * the end date. The final flag is always true for the start date; for the end date it is false
     * only for Chinese users when both dates fall in the same year.
     */
    void updateWeekTitle(Date startDate, Date endDate){
        calender.setTime(startDate);
        int startDateYear = calender.get(Calendar.YEAR);

        calender.setTime(endDate);
        int endDateYear = calender.get(Calendar.YEAR);

        String text = String.format("%s - %s"
                , Util.getDateText(activity, calender, startDate, true)
                , Util.getDateText(activity, calender, endDate, !AppConfig.isUserLangChinese() || startDateYear != endDateYear));

        btnWeekTitle.setText(text);
    }

    /**
     * Rebuilds the week around the given date, then refreshes the title, gives the adapter the new
     * days and fetches the month's events.
     */
    void reloadCalendar(Date date){
        selectedDate = date;
        dayList = Util.getWeekList(calender, date);

        updateWeekTitle(dayList.get(0), dayList.get(dayList.size() - 1));

        eventListAdapter.updateDayList(region, area, dayList);

        reloadCalendar();
    }

    /**
     * Fetches only the month of the week's last day; Calendar.MONTH is already zero-based, the
     * numbering the month fragment gets by subtracting 1. Example: a week ending on a March day
     * asks for month 2 of that year.
     */
    void reloadCalendar() {
        Date lastDay = dayList.get(dayList.size() - 1);
        calender.setTime(lastDay);
        int year = calender.get(Calendar.YEAR);
        int month = calender.get(Calendar.MONTH);

        dataMgr.getCalendarEvent(year, month, area, dataHandler);
    }

	public void onWeekTitleClicked()
	{
		showSelectWeekPopover();
	}

    void showSelectWeekPopover() {
		// Repeated title taps open only one popover; onPopoverClosed resets the field.
		if (selectWeekPopover == null)
		{
			selectWeekPopover = new SelectWeekPopover(selectedDate, activity, popoverListener);
			selectWeekPopover.showPopover( activity.findViewById(R.id.content_view) );
		}
    }

    private Handler dataHandler = new Handler(){

        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);

            // Replies after onDetach find no activity and are dropped.
            if (activity != null)
            {
                switch (msg.what) {
                    case DataManager.RETURN_CODE_FAIL:
                        Toast.makeText(activity, R.string.error_failed_to_load, Toast.LENGTH_SHORT).show();
                        break;

                    case DataManager.RETURN_CODE_SUCCESS_FROM_SERVER:
                    case DataManager.RETURN_CODE_SUCCESS_FROM_LOCAL:
                        // Reapplies the unchanged dayList so the adapter rebuilds its rows after
                        // the fetch succeeded.
                        eventListAdapter.updateDayList(region, area, dayList);
                        break;

                    default:
                        Log.d("WeekCalendarFragment", "Failed to get calendar event");
                        break;
                }
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener  = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id)
        {
            if (updateListener != null) {
                // Row position is an index into dayList, so the adapter's rows must line up
                // one-to-one with the week's days.
                updateListener.onWeekCalendarDateSelected(dayList.get(position));
            }
        }

    };

    class MySwipeTouchListener extends OnSwipeTouchListener
    {
        public MySwipeTouchListener(Context ctx)
        {
            super(ctx);
        }

        /**
         * A right swipe goes back to the week holding the day before the first shown day; it is
         * skipped when that day's year is below AppConfig.getMinYear(), the same lower bound the
         * month grid uses.
         */
        @Override
        public void onSwipeRight()
        {
            calender.setTime(dayList.get(0));
            calender.add(Calendar.DATE, -1);
            if (calender.get(Calendar.YEAR) >= AppConfig.getMinYear()) {
                final Date previousDate = calender.getTime();
                eventListView.startAnimation(new SwipeRightAnimation(eventListView, new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart( Animation animation )
                    {
                        // The week is rebuilt when the animation starts, not when it ends.
                        reloadCalendar(previousDate);
                    }

                    @Override
                    public void onAnimationEnd( Animation animation )
                    {

                    }

                    @Override
                    public void onAnimationRepeat( Animation animation )
                    {

                    }
                }));
            }
        }

        /**
         * A left swipe goes forward to the week holding the day after the last shown day, unless
         * that day's year is past AppConfig.getMaxYear().
         */
        @Override
        public void onSwipeLeft()
        {
            calender.setTime(dayList.get(dayList.size() - 1));
            calender.add(Calendar.DATE, 1);
            if (calender.get(Calendar.YEAR) <= AppConfig.getMaxYear()) {
                final Date nextDate = calender.getTime();
                eventListView.startAnimation(new SwipeLeftAnimation(eventListView,new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart( Animation animation )
                    {
                        reloadCalendar(nextDate);
                    }

                    @Override
                    public void onAnimationEnd( Animation animation )
                    {

                    }

                    @Override
                    public void onAnimationRepeat( Animation animation )
                    {

                    }
                }));
            }
        }
    }

    /**
     * The week popover returns a Date; the week around it is loaded before the popover is
     * dismissed.
     */
    private PopoverListener popoverListener = new PopoverListener()
    {
        @Override
        public void onItemSelected( BasePopover sender, Object data )
        {
            if (sender == selectWeekPopover) {
                reloadCalendar((Date)data);
                selectWeekPopover.dismiss();
            }
        }

        @Override
        public void onPopoverClosed( BasePopover sender )
        {
            // Clears the reference when the popover closes, so the next title tap can open a new
            // one.
            if (sender == selectWeekPopover) {
                selectWeekPopover = null;
            }
        }
    };
}
