/*
 * Shows the regions from DataManager as a list of names and passes the tapped Region to the
 * listener. Each name is looked up from the region's string resource name, and a tap's position
 * indexes back into the same region list.
 */
package com.bradetro.nucalendar.ui;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradetro.nucalendar.R;
import com.bradetro.nucalendar.mgr.DataManager;
import com.bradetro.nucalendar.storage.Region;

import java.util.ArrayList;

import util.Util;

/**
 * Lists the regions by name and reports the tapped Region. It stays open until one is chosen.
 */
public class SelectRegionPopover extends BasePopover {
	private ArrayList<Region> regionList;

	public SelectRegionPopover(Activity activity, PopoverListener listener) {
		super(activity, listener);
		// The region list is read once, when the popover is built; any later change to
		// DataManager's list does not reach this popover.
		regionList = DataManager.getInstance().getRegionList();
	}

	@Override
	protected View getView() {
		ArrayList<String> names = new ArrayList<String>();
		for (Region region : regionList) {
			// getRegionName holds a string resource name, not display text, so it is resolved here
			// in the current language.
			names.add(Util.getStringResourceByName(activity, region.getRegionName()));
		}
		PopoverListAdapter adapter = new PopoverListAdapter(activity);
		// -1 leaves every row unhighlighted, since no region counts as chosen yet.
		adapter.setLabels(names, -1);

		View view = layoutInflater.inflate(R.layout.popover_listview, null, false);
		ListView listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (listener != null) {
					// The names were built in regionList order, so a row's position is also that
					// region's index.
					listener.onItemSelected(SelectRegionPopover.this, regionList.get(position));
				}
			}
		});
		return view;
	}

	@Override
	protected boolean isCancellable() {
		return false;
	}
}
