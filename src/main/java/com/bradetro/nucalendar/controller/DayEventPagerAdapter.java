/*
 * Supplies a fixed set of four day-event fragments to a view pager, creating them lazily on first
 * request and returning the same instances for each position afterwards.
 */
package com.bradetro.nucalendar.controller;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bradetro.nucalendar.fragment.DayEventFragment;

import java.util.ArrayList;

public class DayEventPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<DayEventFragment> fragments;

	/**
	 * A null list, whether never set or set to null, is rebuilt with one new fragment per
	 * position; a list given through setFragments must hold at least getCount() entries, or
	 * getItem fails for the missing positions.
	 */
	public ArrayList<DayEventFragment> getFragments() {
		if (fragments == null) {
			fragments = new ArrayList<DayEventFragment>();
			for (int i = 0; i < getCount(); ++i) {
				fragments.add(new DayEventFragment());
			}
		}
		return fragments;
	}

	public void setFragments(ArrayList<DayEventFragment> fragments) {
		this.fragments = fragments;
	}

	public DayEventPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return getFragments().get(position);
	}

	@Override
	public int getCount() {
		return 4;
	}
}
