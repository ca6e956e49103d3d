/*
 * A popover that lists the areas of a region by their localized names, with the current area
 * highlighted and scrolled into view. The constructor turns the region's area list into display
 * strings and finds the index of the current area. getView builds a ListView on that data, and a
 * tap hands the matching Area to the listener from BasePopover.
 */
package com.bradetro.nucalendar.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetro.nucalendar.R;
import com.bradetro.nucalendar.storage.Area;
import com.bradetro.nucalendar.storage.Region;

import java.util.ArrayList;

import util.Util;

public class SelectAreaPopover extends BasePopover
{
	private Region region;
	private Area curArea;

	private ArrayList<String> stringList;
	/**
	 * Index of the highlighted row; it is 0 when no area matches the current one.
	 */
	private int selection;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener () {
		@Override
		public void onItemClick( AdapterView<?> parent, View view, int position, long id )
		{
			if (listener != null)
			{
				// The position maps straight into the region's area list, which holds only while
				// that list keeps the order used to build stringList.
				Area area = region.getAreaList().get(position);
				listener.onItemSelected(SelectAreaPopover.this, area);
			}
		}

	};

	private BaseAdapter adapter = new BaseAdapter () {

		@Override
		public int getCount()
		{
			return stringList != null ? stringList.size()
					: 0;
		}

		@Override
		public Object getItem( int position )
		{
			return stringList.get(position);
		}

		@Override
		public long getItemId( int position )
		{
			return 0;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{

			ViewHolder holder;
			View result = convertView;

			if (result == null)
			{
				holder = new ViewHolder();
				result = layoutInflater.inflate(R.layout.row_popover, parent, false);
				holder.label = (TextView)result.findViewById(R.id.label_text);
				result.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)result.getTag();
			}

			holder.label.setText(stringList.get(position));
			highlightItem(position, result);
			return result;
		}

		private void highlightItem( int position, View result )
		{
			// Both branches set a colour because recycled rows keep their old background.
			if (position == selection)
			{
				result.setBackgroundColor(activity.getResources().getColor(R.color.pale_grey));
			}
			else
			{
				result.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	};

	public SelectAreaPopover( Region region, Area area, Activity activity, PopoverListener listener )
	{
		super(activity, listener);
		this.region = region;
		curArea = area;

		stringList = new ArrayList<String>();

		int index = 0;
		selection = 0;

		String stringId;
		for (Area a : region.getAreaList())
		{
			stringId = a.getName();
			stringList.add(Util.getStringResourceByName(activity, stringId));
			// curArea must be non-null; when ids repeat, the last match wins.
			if (a.getAreaId().equals(curArea.getAreaId()))
				selection = index;
			++index;
		}
	}

	@Override
	protected View getView()
	{
		View view = layoutInflater.inflate(R.layout.popover_listview, null, false);

		ListView listView = (ListView)view.findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		// Scrolls so the current area is visible when the popover opens.
		listView.setSelection(selection);

		return view;
	}

}
