/*
 * Shows one scrolling list of years, newest first, from AppConfig's max year down to its min, with
 * the given year highlighted and scrolled into view. The labels are built once in the constructor,
 * and the word from the calendar_year resource is appended when the UI language is Chinese. A tap
 * reports the year to the listener as an int worked out from the row position, not parsed from the
 * label text.
 */
package com.bradetro.nucalendar.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetro.nucalendar.R;
import com.bradetro.nucalendar.storage.AppConfig;

import java.util.ArrayList;

import util.Util;

public class SelectYearPopover extends BasePopover 
{
    private ListView listviewYear;
    private ArrayList<String> yearList;
    /**
     * Row index of the year passed in, or 0 if that year is outside the configured range.
     */
    private int selectionYear;
    private int year;
    
    /**
     * Turns a row position back into a year: with max year M, position 0 gives M and position 3
     * gives M - 3. This matches the labels only while AppConfig returns the same max year as when
     * the list was built.
     */
    private AdapterView.OnItemClickListener yearClickListener = new AdapterView.OnItemClickListener() 
    {
    	@Override
    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    	{
            if (listener != null) 
        		listener.onItemSelected(SelectYearPopover.this, AppConfig.getMaxYear() - position);
    	}
    };

    /**
     * getCount allows a null list because field initializers run before the constructor creates
     * yearList.
     */
    private BaseAdapter adapterYear = new BaseAdapter() {
        @Override 
        public int getCount() {
            return yearList != null ? yearList.size() : 0;
        }

        @Override 
        public Object getItem(int position) {
            return yearList.get(position);
        }

        @Override 
        public long getItemId(int position) {
            return 0;
        }

        @Override 
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;

            if (convertView == null) {
        		holder = new ViewHolder();
            	convertView = layoutInflater.inflate(R.layout.row_popover, parent, false);
            	holder.label = (TextView) convertView.findViewById(R.id.label_text);
            	convertView.setTag(holder);
            }
            else
            {
            	holder = (ViewHolder) convertView.getTag();
            } 

            holder.label.setText(yearList.get(position));
            
    		highlightItem(position, convertView);
            
            return convertView;
        }
        
        // Runs for every bound row, so a recycled view loses the grey of the row it showed last.
        private void highlightItem(int position, View result)
        {
            if (position == selectionYear) 
                result.setBackgroundColor(activity.getResources().getColor(R.color.pale_grey));	
            else 
                result.setBackgroundColor(android.graphics.Color.TRANSPARENT);   // clear old highlight
        }
        
    };
	
	public SelectYearPopover(int year, Activity activity, PopoverListener listener) 
	{
		super(activity, listener);
		
		this.year = year;
		
        int maxYear = AppConfig.getMaxYear();
        int minYear = AppConfig.getMinYear();
        
        yearList = new ArrayList<String>();
        
        // i tracks the row position of r, so selectionYear ends as the max year minus the given
        // year.
        for (int r = maxYear, i = 0; r >= minYear; r--, i++) 
        {
    		String text = String.valueOf(r);
    		if (AppConfig.isUserLangChinese())
    			text = text + Util.getStringResourceByName(activity, "calendar_year");
    		
            yearList.add(text);
            if (r == year)
                selectionYear = i;
        }
	}

	@Override
	protected View getView() 
	{
		View inflatedView = layoutInflater.inflate(R.layout.popover_select_year, null, false);

		listviewYear = (ListView) inflatedView.findViewById(R.id.listview_year);
	    listviewYear.setAdapter(adapterYear);
	    listviewYear.setOnItemClickListener(yearClickListener);
	    // Scrolls the list so the highlighted year is visible when the popover opens.
	    listviewYear.setSelection(selectionYear);
	    
		return inflatedView;
	}

	@Override
	protected int getHeight() 
	{
		// Five rows of CELL_HEIGHT_DP, converted to pixels, plus 4 pixels.
		return Util.getPixels(activity, CELL_HEIGHT_DP) * 5 + 4;
	}
}
