/*
 * Base for the app's fragments, reporting each resume and pause to StatManager after the
 * framework's own handling.
 */
package com.bradetro.nucalendar.fragment;

import android.support.v4.app.Fragment;

import com.bradetro.nucalendar.mgr.StatManager;
import com.bradetro.nucalendar.storage.Area;
import com.bradetro.nucalendar.storage.Region;

import java.util.Locale;

public class BaseFragment extends Fragment {

	@Override
	public void onResume() {
		super.onResume();
		
		StatManager.onFragmentResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		StatManager.onFragmentPause(this);
	}
	
	/**
	 * The three update hooks do nothing here; subclasses override them to react to a new area,
	 * region or locale.
	 */
	public void updateArea(Area area) {
		
	}

	public void updateRegion(Region region, Area area) {
		
	}

	public void updateLocale(Locale locale) {
		
	}
}
