/*
 * Shows one year as a grid of months for a chosen region and area. The user moves between years
 * with the arrow buttons, swipes or a year popover, and a tapped month is sent to the host
 * activity as a date. onCreate reads year, area id and region id from saved state or arguments,
 * resolves region and area through DataManager, and builds the grid adapter; onCreateView then
 * wires the controls. Each change of year or location calls reloadCalendar, which asks DataManager
 * for that year's events and redraws the grid when dataHandler gets the result. The adapter calls
 * back into numOfEvent for per-day counts and into onCalendarClicked for taps.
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.bradetro.nucalendar.R;
import com.bradetro.nucalendar.controller.YearGridAdapter;
import com.bradetro.nucalendar.mgr.DataManager;
import com.bradetro.nucalendar.storage.AppConfig;
import com.bradetro.nucalendar.storage.Area;
import com.bradetro.nucalendar.storage.Event;
import com.bradetro.nucalendar.storage.Region;
import com.bradetro.nucalendar.ui.BasePopover;
import com.bradetro.nucalendar.ui.CalendarView;
import com.bradetro.nucalendar.ui.OnSwipeTouchListener;
import com.bradetro.nucalendar.ui.PopoverListener;
import com.bradetro.nucalendar.ui.SelectYearPopover;
import com.bradetro.nucalendar.ui.SwipeLeftAnimation;
import com.bradetro.nucalendar.ui.SwipeRightAnimation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import util.Util;

public class YearCalendarFragment extends BaseFragment implements CalendarView.CalendarEventListener {
	/**
	 * Keys used both for the creation arguments and for saved instance state, so onCreate can read
	 * either source the same way.
	 */
	private static final String ARG_YEAR = "year";
	private static final String ARG_AREA_ID = "area_id";
	private static final String ARG_REGION_ID = "region_id";

	private int year;
	private Area area;
	private Region region;
	
	private FragmentActivity activity;
	private OnYearCalendarUpdatedListener updateListener;
	private DataManager dataMgr;
	private Button btnYear;
	/**
	 * Scratch calendar shared by numOfEvent and both click handlers; each click handler resets it
	 * from the current time before using it.
	 */
	private Calendar calendar;
    private Date selectedDate;
	private ImageButton btnPrev;
	private ImageButton btnNext;
	private GridView gridviewYear;
	private YearGridAdapter yearGridAdapter;
	
	/**
	 * Non-null only while the year popover is open, which keeps the year button from opening a
	 * second one; onPopoverClosed clears it.
	 */
	private SelectYearPopover yearPopover;
	
	public interface OnYearCalendarUpdatedListener {
	    void onYearCalendarDateSelected(Date selectedDate);
	}
	
	/**
	 * Receives load results from DataManager.getCalendarEvent. A failure shows an error, and
	 * either success redraws the grid. After onDetach the activity is null, so late results are dropped.
	 */
	private Handler dataHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage( msg );
	            
		    if (activity != null) {
			    switch ( msg.what ) {
			        case DataManager.RETURN_CODE_FAIL:
			        	Toast.makeText(activity, R.string.error_failed_to_load, Toast.LENGTH_SHORT).show();
			        	break;
        			case DataManager.RETURN_CODE_SUCCESS_FROM_SERVER:
			        case DataManager.RETURN_CODE_SUCCESS_FROM_LOCAL:
			        	yearGridAdapter.notifyDataSetChanged();
					    break;
			        default:
			        	Log.d("MonthCalendarFragment", "Failed to get calendar event");
			    }
		    }
	    }
	};	
	
    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @param year The year this calendar is referred to.
     * @return A new instance of YearCalendarFragment.
     */
    public static YearCalendarFragment newInstance( int year, String areaId, int regionId ) {
        YearCalendarFragment fragment = new YearCalendarFragment();
        Bundle args = new Bundle();
        args.putInt( ARG_YEAR, year );
        // The area id is stored as a string and the region id as an int, matching the reads in
        // onCreate and the writes in onSaveInstanceState.
        args.putString( ARG_AREA_ID, areaId );
        args.putInt( ARG_REGION_ID, regionId );
        fragment.setArguments( args );
        
        return fragment;
    }
    
    public YearCalendarFragment() {
        // Required empty public constructor
    }
    
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    
        calendar = Util.createCalendar();
        dataMgr = DataManager.getInstance();

    	// Saved state wins over arguments because it holds the year the user navigated to, while
    	// the arguments keep the starting year; with neither, year stays 0 and region and area
    	// stay null.
    	if (savedInstanceState != null) {
    		this.year = savedInstanceState.getInt(ARG_YEAR);
    		String areaId = savedInstanceState.getString(ARG_AREA_ID);
    		int regionId = savedInstanceState.getInt(ARG_REGION_ID);
    		region = dataMgr.getRegion(regionId);
    		// The area is looked up inside the region, so the region must resolve first.
    		area = region.getArea(areaId);
    	} else if( getArguments() != null ) {
            this.year = getArguments().getInt( ARG_YEAR );
            String areaId = getArguments().getString( ARG_AREA_ID );
            int regionId = getArguments().getInt( ARG_REGION_ID );
            region = DataManager.getInstance().getRegion( regionId );
            area = region.getArea( areaId );
        }
    	
    	
        // activity is already set here because onAttach runs before onCreate.
        yearGridAdapter = new YearGridAdapter( activity, year );
        yearGridAdapter.setListener( this );
    }
    
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View rootView = inflater.inflate( R.layout.fragment_year_calendar, container, false );
        btnYear = (Button) rootView.findViewById( R.id.year_title_label_btn );
        btnYear.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while a popover is already showing.
                if (yearPopover == null) {
                    yearPopover = new SelectYearPopover( year, activity, popoverListener);
                    yearPopover.showPopover( activity.findViewById( R.id.content_view ) );
                }
            }
        } );
        btnPrev = (ImageButton) rootView.findViewById( R.id.prev_btn );
        btnPrev.setOnClickListener( new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            moveToPreviousYear();
	        }
        } );
        
        btnNext = (ImageButton) rootView.findViewById( R.id.next_btn );
        btnNext.setOnClickListener( new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {        
	            moveToNextYear();
	        }
        } );
        
        gridviewYear = (GridView) rootView.findViewById( R.id.year_gridview );
        gridviewYear.setAdapter( yearGridAdapter );
        gridviewYear.setOnItemClickListener( onItemClickListener );
        // The grid and the adapter share one listener instance.
        MySwipeTouchListener swipeListener = new MySwipeTouchListener( activity );
        gridviewYear.setOnTouchListener( swipeListener );
        yearGridAdapter.setOnTouchListener( swipeListener );

        
        // Each arrow is hidden only when the year equals the configured bound, so at the minimum
        // year the previous arrow is invisible and the next arrow stays visible.
        btnPrev.setVisibility( year == AppConfig.getMinYear() ? View.INVISIBLE : View.VISIBLE );
        btnNext.setVisibility( year == AppConfig.getMaxYear() ? View.INVISIBLE : View.VISIBLE );
        updateYearTitle( year );
				
        yearGridAdapter.setYear( year );
        
        return rootView;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

        // The handler is bound to the main thread's looper, so the reload runs there 100 ms after
        // the activity is created.
        Handler handlerTimer = new Handler();
        handlerTimer.postDelayed( 
            new Runnable() {
                @Override
                public void run() {
                    reloadCalendar();
                }
             }, 100);
    }
    
    @Override
    public void onSaveInstanceState( Bundle outState ) {
    	super.onSaveInstanceState(outState);
    	outState.putInt( ARG_YEAR, year );
        // Needs area and region to be set, which onCreate does only when it had saved state or
        // arguments.
        outState.putString( ARG_AREA_ID, area.getAreaId() );
        outState.putInt( ARG_REGION_ID, region.getRegionId() );
    }

    @Override
    public void onAttach( Activity activity ) {
        super.onAttach( activity );

        // The host must be a FragmentActivity for this cast to succeed.
        this.activity = (FragmentActivity) activity;
        
        try {
            updateListener = (OnYearCalendarUpdatedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException( activity.toString() + " must implement OnYearCalendarUpdatedListener" );
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // With activity and updateListener null, dataHandler and the click handlers ignore
        // callbacks that arrive after detaching.
        activity = null;
        updateListener = null;
    }
    
    /**
     * Go to the previous Calendar Year
     */
    void moveToPreviousYear() {
        moveToYear( year - 1 );
    }
    
    /**
     * Go to the next Calendar Year
     */
    void moveToNextYear() {
    	moveToYear( year + 1 );
    }
    
    /**
     * Performs no range check of its own: the arrows are hidden at the bounds and the swipe
     * handlers test them before calling. The visibility checks use the parameter, so moving to the
     * maximum year hides the next arrow at once.
     */
    void moveToYear( int year ) {
        btnPrev.setVisibility( year == AppConfig.getMinYear() ? View.INVISIBLE : View.VISIBLE );
        btnNext.setVisibility( year == AppConfig.getMaxYear() ? View.INVISIBLE : View.VISIBLE );
        this.year = year;
        
        updateYearTitle( this.year );
        yearGridAdapter.setYear( this.year );
        
        reloadCalendar();
    }
    
    /**
     * Update the calendar when an Area is selected
     * @param area Area
     */
    @Override
    public void updateArea( Area area ) {
        // Only the area changes; the current region is kept for numOfEvent.
        this.area = area;
        
        reloadCalendar();
    }
    
    /**
     * Update the calendar when a Region is selected
     * @param region Region
     * @param area Area
     */
    @Override
    public void updateRegion( Region region, Area area ) {
        this.region = region;
        this.area = area;
        
        reloadCalendar();
    }
    
    @Override
    public void updateLocale( Locale locale ) {
        // Rebuilt because the year suffix depends on the user language.
        updateYearTitle( year);
        yearGridAdapter.notifyDataSetChanged();
    }
    
    void updateYearTitle( int year ) {
        String yearStr = String.valueOf( year );
        if (AppConfig.isUserLangChinese()) {
            // For Chinese the year string gets a localized suffix appended, so the title is the
            // number followed by that resource text.
            yearStr += Util.getStringResourceByName( activity, R.string.calendar_year );
        }
            
        btnYear.setText( yearStr );
    }

    void reloadCalendar() {       
        // Asynchronous: the result comes back through dataHandler. Only year and area are passed
        // here, while numOfEvent also filters by region.
        dataMgr.getCalendarEvent( year, area, dataHandler );
    }

    @Override
    public int numOfEvent( Date date ) {
        // Counts from whatever DataManager currently holds for that date, area and region; a null
        // list counts as 0.
        ArrayList<Event> events = dataMgr.getEvent( calendar, date, area, region );
		return events != null ? events.size() : 0;
    }
    
    @Override
    public void onCalendarClicked( int year, int month ) {
        if (updateListener != null) {
        	// Starts from the current date, so the day of month and the time of day come from
        	// today. Only the year and month are replaced, and a day past the month's end becomes
        	// its last day instead of rolling into the next month.
        	calendar.setTime(new Date());
        	int day = calendar.get( Calendar.DAY_OF_MONTH );
        	// Worked example: today is the 31st and month index 1 is picked in a non-leap year.
        	// The day stays 1 while year and month change, then min(31, 28) gives the 28th.
        	calendar.set( Calendar.DAY_OF_MONTH, 1 );
        	calendar.set( Calendar.YEAR, year );
            // month is zero-based, as Calendar.MONTH expects.
            calendar.set( Calendar.MONTH, month );
            calendar.set( Calendar.DAY_OF_MONTH, Math.min( day, calendar.getActualMaximum( Calendar.DAY_OF_MONTH ) ) );
            updateListener.onYearCalendarDateSelected( calendar.getTime() );
        }
	}
    
    /**
     * Same date building as onCalendarClicked, but taps on whole grid cells supply the month
     * through the item position.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
            if (updateListener != null) {
            	calendar.setTime(new Date());
            	int day = calendar.get( Calendar.DAY_OF_MONTH );
            	calendar.set( Calendar.DAY_OF_MONTH, 1 );
            	calendar.set( Calendar.YEAR, year );
                // The grid position is used directly as the zero-based Calendar.MONTH. For
                // example, position 3 gives April. Today's day is kept, or the month's last day.
                calendar.set( Calendar.MONTH, position );
                calendar.set( Calendar.DAY_OF_MONTH, Math.min( day, calendar.getActualMaximum( Calendar.DAY_OF_MONTH ) ) );
                updateListener.onYearCalendarDateSelected( calendar.getTime() );
            }
        }
    };
    
    private PopoverListener popoverListener = new PopoverListener() {
        @Override
        public void onItemSelected( BasePopover sender, Object item ) {
            if (sender == yearPopover) {
                // The popover delivers the chosen year as a boxed Integer.
                moveToYear( (Integer) item );
                yearPopover.dismiss();
            }
        }
        
        @Override
        public void onPopoverClosed( BasePopover sender ) {
            if (sender == yearPopover) {
                // Clearing the field lets the year button open a fresh popover.
                yearPopover = null;
            }
        }
    };
    
    /**
     * Swipes move one year at a time, and each direction stops at its configured bound.
     */
    class MySwipeTouchListener extends OnSwipeTouchListener {
        public MySwipeTouchListener( Context ctx ) {
            super( ctx );
        }
        
        @Override
        public void onSwipeRight() {
            // The strict comparison keeps the year from ever going below the minimum.
            if (year > AppConfig.getMinYear()) {
            	gridviewYear.startAnimation( new SwipeRightAnimation( gridviewYear, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The year changes when the animation starts, so the grid shows the new
                        // year while it animates.
                        moveToPreviousYear();
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {}
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                } ) );
            }
        }
        
        @Override
        public void onSwipeLeft() {
            if (year < AppConfig.getMaxYear()) {
            	gridviewYear.startAnimation( new SwipeLeftAnimation( gridviewYear, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart( Animation animation ) {
                            moveToNextYear();
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {}
                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    } )
                );
            }
        }
    }
}
