/*
 * Hosts a calendar screen that swaps day, week, month and year fragments in the view_calendar
 * container, with an area button and a region chooser above them. The selected date, area id and
 * calendar type go into the saved-state bundle and are restored on recreation, together with the
 * restored fragment. onCreate only prepares fields; the first window focus loads region data,
 * builds the initial fragment through setCalendar and applies the language, in that order.
 * Fragment callbacks update selectedDate and sometimes switch type, while popover choices and
 * EventBus region or language events refresh the area, region and labels and pass them on to
 * currentFragment.
 */
package com.bradetro.nucalendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bradetro.nucalendar.fragment.BaseFragment;
import com.bradetro.nucalendar.fragment.DayCalendarFragment;
import com.bradetro.nucalendar.fragment.MonthCalendarFragment;
import com.bradetro.nucalendar.fragment.WeekCalendarFragment;
import com.bradetro.nucalendar.fragment.YearCalendarFragment;
import com.bradetro.nucalendar.mgr.Core;
import com.bradetro.nucalendar.mgr.DataManager;
import com.bradetro.nucalendar.mgr.StatManager;
import com.bradetro.nucalendar.storage.AppConfig;
import com.bradetro.nucalendar.storage.Area;
import com.bradetro.nucalendar.storage.Config;
import com.bradetro.nucalendar.storage.Region;
import com.bradetro.nucalendar.ui.BasePopover;
import com.bradetro.nucalendar.ui.MyButton;
import com.bradetro.nucalendar.ui.PopoverListener;
import com.bradetro.nucalendar.ui.SelectAreaPopover;
import com.bradetro.nucalendar.ui.SelectRegionPopover;
import com.bradetro.nucalendar.ui.TutorialPopover;
import com.bradetro.nucalendar.util.LangChangedEvent;
import com.bradetro.nucalendar.util.RegionChangedEvent;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import util.Util;

public class CalendarActivity extends
		BaseActivity implements
		MonthCalendarFragment.OnMonthCalendarUpdatedListener,
		WeekCalendarFragment.OnWeekCalendarUpdatedListener,
		DayCalendarFragment.OnDayCalendarUpdatedListener,
		YearCalendarFragment.OnYearCalendarUpdatedListener {
	
	/**
	 * The current view mode, saved as a Serializable under ARG_CALENDAR_TYPE.
	 */
	enum CalendarType {
		DAY,
		WEEK,
		MONTH,
		YEAR
	}

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate.
	 */
	public final static String ARG_AREA_ID = "area_id";
	public final static String ARG_CALENDAR_TYPE = "calendar_type";
	public final static String ARG_SELECTED_DATE = "selected_date";
	
	private MyButton btnArea;
	private View viewBtnAreaRightMargin;
	private ImageButton btnAreaDropdown;
	private MyButton btnCalendarDay;
	private MyButton btnCalendarWeek;
	private MyButton btnCalendarMonth;
	private MyButton btnCalendarYear;
	/**
	 * Underline that is moved horizontally to sit under selectedBtn.
	 */
	private View viewSelectedLine;
	
	private DataManager dataMgr;
	private Calendar calendar;
	private String selectedAreaId;
	private Region selectedRegion;
	private Area selectedArea;
	/**
	 * Limits the setup in onWindowFocusChanged to the first time focus is gained.
	 */
	private boolean isFirstShown = true;
	/**
	 * True after a restore, so the next setCalendar call reuses the fragment the fragment manager
	 * restored instead of building a new one.
	 */
	private boolean isLoadedFromSavedState;
	private SelectAreaPopover areaPopover;
	private SelectRegionPopover regionPopover;
	private CalendarType type;
	private Date selectedDate;
	private MyButton selectedBtn;
	private BaseFragment currentFragment;
	private Config config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		isLoadedFromSavedState = false;
		config = Core.getInstance().getConfig();
		dataMgr = DataManager.getInstance();
		
		btnArea = (MyButton) findViewById(R.id.btn_area);
		viewBtnAreaRightMargin = findViewById(R.id.view_area_btn_right_margin);
		btnAreaDropdown = (ImageButton) findViewById(R.id.btn_area_dropdown);
		btnCalendarDay = (MyButton) findViewById(R.id.btn_calendar_day);
		btnCalendarWeek = (MyButton) findViewById(R.id.btn_calendar_week);
		btnCalendarMonth = (MyButton) findViewById(R.id.btn_calendar_month);
		btnCalendarYear = (MyButton) findViewById(R.id.btn_calendar_year);
		viewSelectedLine = findViewById(R.id.view_selected_line);
		// Defaults for a fresh start: month view and no area id, so reloadRegionData falls back to
		// an area flagged as all.
		type = CalendarType.MONTH;
		selectedAreaId = null;
		
		if (savedInstanceState != null) {
			isLoadedFromSavedState = true;

			// restore UI states here...
			selectedAreaId = savedInstanceState.getString(ARG_AREA_ID);
			type = (CalendarType) savedInstanceState.getSerializable(ARG_CALENDAR_TYPE);
			selectedDate = (Date) savedInstanceState.getSerializable(ARG_SELECTED_DATE);
			
			// The first restored fragment becomes currentFragment so region and language updates
			// still reach it; it is cast to BaseFragment.
			List<Fragment> list = getSupportFragmentManager().getFragments();
			if (list != null && list.size() > 0) {
				currentFragment = (BaseFragment) list.get(0);
			}
		} else {
			selectedDate = new Date();
		}
		
		calendar = Util.createCalendar();
		calendar.setTime(selectedDate);
		// Paired with unregister in onDestroy; the onEvent methods receive RegionChangedEvent and
		// LangChangedEvent.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString(ARG_AREA_ID, selectedAreaId);
		savedInstanceState.putSerializable(ARG_CALENDAR_TYPE, type);
		savedInstanceState.putSerializable(ARG_SELECTED_DATE, selectedDate);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if (hasFocus) {
			// Order matters: reloadRegionData sets selectedRegion and selectedArea, which
			// setCalendar needs to build a fragment, and setCalendar sets selectedBtn and
			// currentFragment, which updateForLang uses.
			if (isFirstShown) {
				isFirstShown = false;
				reloadRegionData();
				setCalendar(type, false);
				updateForLang(Locale.getDefault());
				
				// The region chooser appears only while the config says no region has been picked.
				if (!config.isRegionSelected()) {
					regionPopover = new SelectRegionPopover(this, popoverListener);
					regionPopover.showPopover(this.findViewById(R.id.content_view));
				}
			}
			
			// Realigns the underline on every focus gain, using the button position after layout.
			if (viewSelectedLine != null && selectedBtn != null)
				viewSelectedLine.setX(selectedBtn.getX());
		}
	}
	
	/**
	 * Refreshes the area button and selected area for the region from dataMgr, doing nothing when
	 * it is the same Region object already held.
	 */
	public void reloadRegionData() {
		Region region = dataMgr.getCurrentRegion();
		if (selectedRegion != region) {
			
			// The area button is enabled and the dropdown shown only for regions that allow area
			// selection; otherwise a margin view takes the dropdown's place.
			if (region.isAreaSelectable()) {
				btnArea.setEnabled(true);
				btnAreaDropdown.setVisibility(View.VISIBLE);
				viewBtnAreaRightMargin.setVisibility(View.GONE);
			} else {
				btnArea.setEnabled(false);
				btnAreaDropdown.setVisibility(View.GONE);
				viewBtnAreaRightMargin.setVisibility(View.VISIBLE);
			}
			
			selectedRegion = region;
			
			List<Area> list = region.getAreaList();
			// The loop stops at the first area whose id equals selectedAreaId; each area flagged
			// as all that it passes first goes through updateArea, which also rewrites
			// selectedAreaId to that area's id.
			for (Area area: list) {
				if (selectedAreaId != null && !selectedAreaId.isEmpty() && selectedAreaId.equals(area.getAreaId())) {
					selectedArea = area;
					btnArea.setText(Util.getStringResourceByName(this, area.getName()));
					break;
				} else if (area.isAll()) {
					updateArea(area);
				}
			}
		}
	}
	
	/**
	 * Only one area popover at a time; onPopoverClosed clears the field so a later click can open
	 * another.
	 */
	public void onAreaClicked(View v) {
		if (areaPopover == null) {
			areaPopover = new SelectAreaPopover(selectedRegion, selectedArea, this, popoverListener);
			areaPopover.showPopover(this.findViewById(R.id.content_view));
		}
	}
	
	public void onDayClicked(View v) {
		setCalendar(CalendarType.DAY);
		StatManager.onEvent(this, "calendar_change", "day");
	}
	
	public void onWeekClicked(View v) {
		setCalendar(CalendarType.WEEK);
		StatManager.onEvent(this, "calendar_change", "week");
	}
	
	public void onMonthClicked(View v) {
		setCalendar(CalendarType.MONTH);
		StatManager.onEvent(this, "calendar_change", "month");
	}
	
	public void onYearClicked(View v) {
		setCalendar(CalendarType.YEAR);
		StatManager.onEvent(this, "calendar_change", "year");
	}
	
	void setCalendar(CalendarType type) {
		setCalendar(type, true);
	}
	
	/**
	 * Nothing happens when the type's button is already selected, so clicking the current mode
	 * does not rebuild the fragment. Otherwise the underline moves, the button states swap and a
	 * fragment for selectedDate is created and swapped in.
	 */
	void setCalendar(CalendarType type, boolean animated) {
		this.type = type;
		MyButton btn = null;
		
		switch(type) {
		case DAY: btn = btnCalendarDay; break;
		case WEEK: btn = btnCalendarWeek; break;
		case MONTH: btn = btnCalendarMonth; break;
		case YEAR: btn = btnCalendarYear; break;
		}
		
		if (btn != selectedBtn) {
			if (selectedBtn != null) {
				selectedBtn.setSelected(false);
			}
			
			selectedBtn = btn;
			if (animated) {
				// Animated switches slide the underline over 300 ms; the unanimated first call
				// places it at once.
				viewSelectedLine.animate().translationX(selectedBtn.getX()).setDuration(300);
			} else {
				viewSelectedLine.setX(selectedBtn.getX());
			}
			selectedBtn.setSelected(true);
			// Resets the calendar to selectedDate so the year and month passed to the month and
			// year fragments follow the latest chosen date.
			calendar.setTime(selectedDate);

			// Only the first switch after a restore skips fragment creation; clearing the flag
			// makes every later switch build a new fragment.
			if (isLoadedFromSavedState) {
				isLoadedFromSavedState = false;
			} else {
				if (type == CalendarType.MONTH) {
					// Calendar.MONTH counts from zero, so adding 1 gives 1 to 12; a date in March
					// passes 3.
					currentFragment = MonthCalendarFragment.newInstance(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, selectedArea.getAreaId(), selectedRegion.getRegionId(), selectedDate);
				} else if (type == CalendarType.WEEK) {
					currentFragment = WeekCalendarFragment.newInstance(selectedDate, selectedArea.getAreaId(), selectedRegion.getRegionId());
				} else if (type == CalendarType.DAY) {
					currentFragment = DayCalendarFragment.newInstance(selectedDate, selectedArea.getAreaId(), selectedRegion.getRegionId());
				} else if (type == CalendarType.YEAR) {
					currentFragment = YearCalendarFragment.newInstance(calendar.get(Calendar.YEAR), selectedArea.getAreaId(), selectedRegion.getRegionId());
				}
				
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				// replace removes the previous calendar fragment from the container.
				ft.replace(R.id.view_calendar, currentFragment);
				ft.commit();
			}
		}
	}
	
	/**
	 * Keeps selectedArea, selectedAreaId and the button label in step.
	 */
	private void updateArea(Area area) {
		selectedArea = area;
		selectedAreaId = selectedArea.getAreaId();
		btnArea.setText(Util.getStringResourceByName(this, area.getName()));
	}
	
	/**
	 * Shared by both popovers; the sender is told apart by reference comparison with the
	 * areaPopover and regionPopover fields.
	 */
	private PopoverListener popoverListener = new PopoverListener() {

		@Override
		public void onItemSelected(BasePopover sender, Object data) {
			if (sender == areaPopover) {
				Area area = (Area) data;
				updateArea(area);
				if (currentFragment != null)
					currentFragment.updateArea(area);
				areaPopover.dismiss();
			} else if (sender == regionPopover) {
				config.setIsRegionSelected(true);
				
				Region region = (Region) data;
				
				// The user's locale is kept only if the chosen region lists it; otherwise the
				// region's default locale replaces it.
				boolean isLangSupported = false;
				for (Locale locale : region.getLanguageIdList()) {
					if (locale.equals(config.getUserLocale())) {
						isLangSupported = true;
						break;
					}
				}
				
				if (!isLangSupported) {
					config.setUserLocale(region.getDefaultLocale());
				}
				
				config.setSelectedRegionId(region.getRegionId());
				// Logs the region short name, language and country joined with underscores,
				// formatted with Locale.US.
				StatManager.onEvent(CalendarActivity.this, "region_change", String.format(Locale.US, "%s_%s_%s", region.getRegionShortName(), config.getUserLocale().getLanguage(), config.getUserLocale().getCountry()));
				// Refreshes the area button and selected area before the fragment receives them.
				reloadRegionData();
				currentFragment.updateRegion(selectedRegion, selectedArea);
				regionPopover.dismiss();
				
				// A tutorial popover follows the region choice.
				TutorialPopover popover = new TutorialPopover(CalendarActivity.this, null);
				popover.showPopover(CalendarActivity.this.findViewById(R.id.content_view));
				
			}
		}
		
		@Override
		public void onPopoverClosed(BasePopover sender) {
			// Clearing the field lets the matching open action create a new popover.
			if (sender == areaPopover)
				areaPopover = null;
			else if (sender == regionPopover)
				regionPopover = null;
		}
	};
	
	@Override
	public void onMonthCalendarDateSelected(Date date) {
		// Month and day selections only record the date; week selections switch to the day view
		// and year selections to the month view.
		selectedDate = date;
	}

	@Override
	public void onWeekCalendarDateSelected(Date date) {
		selectedDate = date;
		setCalendar(CalendarType.DAY);
	}
	
	@Override
	public void onDayCalendarDateSelected(Date date) {
		selectedDate = date;
	}

	@Override
	public void onYearCalendarDateSelected(Date date) {
		selectedDate = date;
		setCalendar(CalendarType.MONTH);
	}
	
	public void onEvent(RegionChangedEvent event) {
		reloadRegionData();
		currentFragment.updateRegion(selectedRegion, selectedArea);
	}
	
	public void onEvent(LangChangedEvent event) {
		updateForLang(event.getLocale());
	}
	
	/**
	 * Chinese labels get 32 dp wide buttons with a bordered background; others get 58 dp with no
	 * border. The underline gets the same width and 2 dp height. selectedBtn must already be set,
	 * so this runs after setCalendar.
	 */
	private void adjustBottomButtonWidth() {
		boolean isChinese = AppConfig.isUserLangChinese();
		int width = Util.getPixels(this, isChinese ? 32 : 58);
		int height = Util.getPixels(this, 32);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		btnCalendarDay.setLayoutParams(lp);
		btnCalendarWeek.setLayoutParams(lp);
		btnCalendarMonth.setLayoutParams(lp);
		btnCalendarYear.setLayoutParams(lp);
		
		viewSelectedLine.setLayoutParams(new LinearLayout.LayoutParams(width, Util.getPixels(this, 2)));
		viewSelectedLine.setX(selectedBtn.getX());
		
		int resId = isChinese ? R.drawable.btn_calendar_type : R.drawable.btn_calendar_type_no_border;
		btnCalendarDay.setBackgroundResource(resId);
		btnCalendarWeek.setBackgroundResource(resId);
		btnCalendarMonth.setBackgroundResource(resId);
		btnCalendarYear.setBackgroundResource(resId);
	}
	
	/**
	 * Needs selectedArea and currentFragment to be set, so it runs after the first setCalendar.
	 */
	private void updateForLang(Locale locale) {
		btnArea.setText(Util.getStringResourceByName(this, selectedArea.getName(), locale));
		btnCalendarDay.setText(Util.getStringResourceByName(this, R.string.calendar_day, locale));
		btnCalendarWeek.setText(Util.getStringResourceByName(this, R.string.calendar_week, locale));
		btnCalendarMonth.setText(Util.getStringResourceByName(this, R.string.calendar_month, locale));
		btnCalendarYear.setText(Util.getStringResourceByName(this, R.string.calendar_year, locale));
		adjustBottomButtonWidth();
		currentFragment.updateLocale(locale);
		// Rebuilds the options menu so it follows the new locale.
		invalidateOptionsMenu();
	}
}
