package com.bradetro.nucalendar.ui;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradetro.nucalendar.R;
import com.bradetro.nucalendar.storage.AppConfig;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import util.Util;

/**
 * Two-pane month picker: years from AppConfig's max year down to its min year on the left, the
 * chosen year's months on the right, the given year and month highlighted. A tapped month is
 * reported as a HashMap with "year" and a zero-based "month".
 */
public class SelectMonthPopover extends BasePopover {
	protected int shownYear;
	protected PopoverListAdapter adapterItem;
	private ArrayList<Integer> yearList = new ArrayList<Integer>();
	private PopoverListAdapter adapterYear;
	private int presetYear;
	private int presetMonth;

	/**
	 * month is 1-based, as the month grid holds it.
	 */
	public SelectMonthPopover(int year, int month, Activity activity, PopoverListener listener) {
		super(activity, listener);
		presetYear = year;
		presetMonth = month - 1;

		ArrayList<String> labels = new ArrayList<String>();
		int selection = 0;
		for (int y = AppConfig.getMaxYear(); y >= AppConfig.getMinYear(); y--) {
			if (y == year)
				selection = yearList.size();
			yearList.add(y);
			labels.add(AppConfig.isUserLangChinese() ? y + Util.getStringResourceByName(activity, R.string.calendar_year) : String.valueOf(y));
		}
		adapterYear = new PopoverListAdapter(activity);
		adapterYear.setLabels(labels, selection);
		adapterItem = new PopoverListAdapter(activity);
	}

	/**
	 * Fills the right pane for the year, highlighting the preset month when it is in that year.
	 */
	protected void showYear(int year) {
		shownYear = year;
		String[] months = Arrays.copyOf(new DateFormatSymbols(Locale.getDefault()).getMonths(), 12);
		adapterItem.setLabels(Arrays.asList(months), year == presetYear ? presetMonth : -1);
	}

	protected Object getSelectedItem(int position) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("year", shownYear);
		map.put("month", position);
		return map;
	}

	@Override
	protected View getView() {
		View view = layoutInflater.inflate(R.layout.popover_select_week, null, false);
		showYear(presetYear);

		final ListView listviewYear = (ListView) view.findViewById(R.id.listview_year);
		listviewYear.setAdapter(adapterYear);
		listviewYear.setSelection(adapterYear.getSelection());
		listviewYear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				adapterYear.setSelection(position);
				showYear(yearList.get(position));
			}
		});

		ListView listviewItem = (ListView) view.findViewById(R.id.listview_week);
		listviewItem.setAdapter(adapterItem);
		listviewItem.setSelection(Math.max(adapterItem.getSelection(), 0));
		listviewItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (listener != null)
					listener.onItemSelected(SelectMonthPopover.this, getSelectedItem(position));
			}
		});
		return view;
	}

	@Override
	protected int getHeight() {
		return Util.getPixels(activity, CELL_HEIGHT_DP) * 5 + 4;
	}
}
