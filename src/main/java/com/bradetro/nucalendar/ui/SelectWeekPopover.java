/*
 * Shows a two-list picker: years on the left and, on the right, the weeks of the chosen year,
 * newest first, each row a Sunday-to-Saturday span. The constructor builds the year list and the
 * week list for the year of the given date, and getView wires both lists to their adapters and
 * click listeners. Tapping a year moves the highlight and rebuilds the week list. Tapping a week
 * hands that week's Sunday to the listener. The one Calendar c is shared by the constructor, the
 * week adapter and updateWeekListForYear, so each use sets its time before reading it.
 */
package com.bradetro.nucalendar.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetro.nucalendar.R;
import com.bradetro.nucalendar.storage.AppConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import util.Util;

public class SelectWeekPopover extends BasePopover {
	private ListView listviewYear;
	private ListView listviewWeek;

    private ArrayList<Integer> yearList;
    private ArrayList<Date> weekList;
    /**
     * Row index in weekList of the week whose Sunday is the Sunday of selectedDate's week, or -1
     * when the shown year has no such row.
     */
    private int selectionWeek;
    /**
     * Index into yearList. Because years run from newest to oldest, the index is the max year
     * minus the chosen year. It stays 0 if the preset year lies outside the configured range.
     */
    private int selectionYear;
    /**
     * Fixed at construction, so every rebuilt week list looks for the same week to highlight.
     */
    private Date selectedDate;
    private Calendar c = Util.createCalendar();
	/**
	 * Year of the date given to the constructor; it picks the first year highlight and the first
	 * week list.
	 */
	private int presetYear;

    /**
     * Highlights the tapped year, then replaces weekList with that year's weeks and redraws the
     * week list; updateWeekListForYear also resets the week highlight.
     */
    private AdapterView.OnItemClickListener yearClickListener = new AdapterView.OnItemClickListener() 
    {
    	@Override
    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    	{
            selectionYear = position;
            adapterYear.notifyDataSetChanged();
            updateWeekListForYear(yearList.get(position));
            adapterWeek.notifyDataSetChanged();
    	}
    };

    /**
     * Passes the tapped row's Sunday Date to the listener; the week highlight is not moved here
     * and the popover does not close itself.
     */
    private AdapterView.OnItemClickListener weekClickListener = new AdapterView.OnItemClickListener() 
    {
    	@Override
    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    	{
            if (listener != null) 
            {
                Date firstDate = weekList.get(position);
        		listener.onItemSelected(SelectWeekPopover.this, firstDate);                
            }
    	}
    };
    
    /**
     * getCount checks for null because this adapter is created as a field initializer, which runs
     * before the constructor fills yearList.
     */
    private BaseAdapter adapterYear = new BaseAdapter() 
    {
        @Override 
        public int getCount() 
        {
            return yearList != null ? yearList.size() : 0;
        }

        @Override 
        public Object getItem(int position) 
        {
            return yearList.get(position);
        }

        @Override 
        public long getItemId(int position) 
        {
            return 0;
        }

        @Override 
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	ViewHolder holder;

            if (convertView == null) 
            {
        		holder = new ViewHolder();
            	convertView = layoutInflater.inflate(R.layout.row_popover, parent, false);
            	holder.label = (TextView) convertView.findViewById(R.id.label_text);
            	convertView.setTag(holder);
            }
            else
            {
            	holder = (ViewHolder) convertView.getTag();
            } 

            int year = yearList.get(position);
    		String text = String.valueOf(year);
    		// In a Chinese UI the string resource named calendar_year is appended after the
    		// number.
    		if (AppConfig.isUserLangChinese())
    			text = text + Util.getStringResourceByName(activity, "calendar_year");
    		
            holder.label.setText(text);

    		// Every bound row is repainted, because a recycled view keeps the background of the
    		// row it showed before.
    		highlightItem(position, convertView);
            
            return convertView;
        }
        
        private void highlightItem(int position, View result)
        {
            if (position == selectionYear) 
                result.setBackgroundColor(activity.getResources().getColor(R.color.pale_grey));	
            else 
                result.setBackgroundColor(android.graphics.Color.TRANSPARENT);   // clear old highlight
        }
        
    };
    
    private BaseAdapter adapterWeek = new BaseAdapter() 
    {
        @Override 
        public int getCount() 
        {
            return weekList != null ? weekList.size() : 0;
        }

        @Override 
        public Object getItem(int position) 
        {
            return weekList.get(position);
        }

        @Override 
        public long getItemId(int position) 
        {
            return 0;
        }

        @Override 
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	ViewHolder holder;

            if (convertView == null) 
            {
        		holder = new ViewHolder();
            	convertView = layoutInflater.inflate(R.layout.row_popover, parent, false);
            	holder.label = (TextView) convertView.findViewById(R.id.label_text);
            	convertView.setTag(holder);
            }
            else
            {
            	holder = (ViewHolder) convertView.getTag();
            } 

            // Each row spans its Sunday to the date Util.incrementDate gives for 6 days on, and c
            // is reset from each date before its year is read.
            Date firstDate = weekList.get(position);

            c.setTime(firstDate);
            int fromYear = c.get(Calendar.YEAR);
            Date lastDate = Util.incrementDate(c, firstDate, 6); 
            
            c.setTime(lastDate);
            int toYear = c.get(Calendar.YEAR);
            
            // This local hides the field: it is the year now highlighted in the left list. An end
            // date in any other year gets true as getDateText's last argument, for example the
            // last row of a year, whose Sunday falls in December of the year before.
            int presetYear = yearList.get(selectionYear);
            
            String fromString = Util.getDateText(activity, c, firstDate, (fromYear != presetYear));
            String toString = Util.getDateText(activity, c, lastDate, (toYear != presetYear));
            
            String text = String.format("%s-%s", fromString, toString);

            holder.label.setText(text);
            
    		highlightItem(position, convertView);
            
            return convertView;
		}
        
        private void highlightItem(int position, View result)
        {
            if (position == selectionWeek) 
                result.setBackgroundColor(activity.getResources().getColor(R.color.pale_grey));	
            else 
                result.setBackgroundColor(android.graphics.Color.TRANSPARENT);   // clear old highlight
        }
        
    };
    
	/**
	 * Views are not built here, only the data. The years run from AppConfig's max down to its min,
	 * and the week list is built for the given date's year.
	 */
	public SelectWeekPopover(Date date, Activity activity, PopoverListener listener) 
	{
		super(activity, listener);
		
		c.setTime(date);
		presetYear = c.get(Calendar.YEAR);
		selectedDate = date;
		
        int maxYear = AppConfig.getMaxYear();
        int minYear = AppConfig.getMinYear();
        
        yearList = new ArrayList<Integer>();
        
        // i counts positions, so with max year M the preset year P lands at index M - P.
        for (int year = maxYear, i = 0; year >= minYear; year--, i++) 
        {
            yearList.add(year);
            
            if (year == presetYear)
                selectionYear = i;
        }
        
        updateWeekListForYear(presetYear);
	}

	@Override
	protected View getView() 
	{
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View inflatedView = inflater.inflate(R.layout.popover_select_week, null, false);

		listviewYear = (ListView) inflatedView.findViewById(R.id.listview_year);
	    listviewYear.setAdapter(adapterYear);
	    listviewYear.setOnItemClickListener(yearClickListener);
	    listviewYear.setSelection(selectionYear);
	    
	    listviewWeek = (ListView) inflatedView.findViewById(R.id.listview_week);
	    listviewWeek.setAdapter(adapterWeek);
	    listviewWeek.setOnItemClickListener(weekClickListener);
	    listviewWeek.setSelection(selectionWeek);
	    
		return inflatedView;
	}

	@Override
	protected int getHeight() 
	{
		// Height of five rows of CELL_HEIGHT_DP, converted to pixels, plus 4 pixels.
		return Util.getPixels(activity, CELL_HEIGHT_DP) * 5 + 4;
	}

    /**
     * Rebuilds weekList as the Sundays of the weeks of the given year, latest first, and sets
     * selectionWeek to the row whose Sunday is the Sunday on or before selectedDate.
     */
    private void updateWeekListForYear(int year)
    {
		selectionWeek = -1;
		
        c.setTime(selectedDate);
        
        // Calendar.SUNDAY is 1, so adding 1 - day moves to the Sunday on or before the date; for
        // example, a Wednesday (4) moves back 3 days.
        int day = c.get(Calendar.DAY_OF_WEEK);
        if (day != Calendar.SUNDAY)
            c.add(Calendar.DATE, 1 - day);  // go back to the last sunday
    
        // The selected week is matched by the year, month and day of its Sunday, not by comparing
        // Date objects.
        int selectedYear = c.get(Calendar.YEAR);
        int selectedMonth = c.get(Calendar.MONTH);
        int selectedDay = c.get(Calendar.DAY_OF_MONTH);

        ArrayList<Date> list = new ArrayList<Date>();
        boolean isLastRow = false;
        
        // Hour and minute are left as set from selectedDate, so every row's Date carries that time
        // of day.
        c.set(year, Calendar.DECEMBER, 31);  // go to last of the year

        // For example, if December 31 is a Tuesday (3), the first row starts 2 days earlier, on
        // December 29.
        day = c.get(Calendar.DAY_OF_WEEK);
        if (day != Calendar.SUNDAY)
            c.add(Calendar.DATE, 1 - day); // go back one row if date is not sunday
 
        // walk back week by week; the first row starting in another year is still added
        for (int i=0; !isLastRow; i++) 
        {
            if (c.get(Calendar.YEAR) != year) // stop here on next iteration if the day is from the other year
                isLastRow = true;

            // i equals the row's index in list, since rows are added in loop order. A match on the
            // final row, from the previous year, is highlighted too.
            if (selectedYear == c.get(Calendar.YEAR)
                        &&
                selectedMonth == c.get(Calendar.MONTH)
                        &&
                selectedDay == c.get(Calendar.DAY_OF_MONTH) )
            {
                selectionWeek = i;
            }

            list.add(c.getTime());  // sunday
            c.add(Calendar.DATE, -7); // back to sunday of the previous week
        }
        
        // Swapped in only once complete. The caller must then call
        // adapterWeek.notifyDataSetChanged, as the year click listener does.
        weekList = list;
    }
    
}
