/*
 * Keeps the user's saved preferences in memory: region, push flag, region-chosen flag, language
 * and installed version. They are backed by Util key-value storage. init must run first, because
 * it stores the Context that every setter later uses to write, and it loads each value with its
 * default. Setters write to storage before updating the field. The region and locale setters post
 * EventBus events so other code can react to a change.
 */
package com.bradetro.nucalendar.storage;

import android.content.Context;

import com.bradetro.nucalendar.mgr.DataManager;
import com.bradetro.nucalendar.util.LangChangedEvent;
import com.bradetro.nucalendar.util.RegionChangedEvent;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import util.Util;

public class Config {
	public static final String IS_PUSH_NOTIFICATION_ENABLED = "IsPushNotificationEnabled";
	public static final String SELECTED_REGION_ID = "SelectedRegionId";
	public static final String IS_REGION_SELECTED = "IsRegionSelected";
	public static final String USER_LANG = "UserLang";
	public static final String USER_LANG_COUNTRY = "UserLangCountry";
	public static final String APP_VERSION = "AppVersion";
	
	private String installedAppVersion = null;
	
	private int selectedRegionId;
	private boolean isPushNotificationEnabled;
	private boolean isRegionSelected;
	private Locale userLocale;
	private Context context;
	/**
	 * Held in memory only; no setter writes it to storage.
	 */
	private boolean isNewInstall = false;
	
	public void init(Context context) {
		
		this.context = context;
		
		this.installedAppVersion = Util.getKeyValuePair(context, APP_VERSION);
		
		String regionId = Util.getKeyValuePair(context, SELECTED_REGION_ID);
		// An empty stored value means none was saved, so region 1 is the default. A non-numeric
		// value would make Integer.valueOf throw.
		if (!regionId.isEmpty()) {
			selectedRegionId = Integer.valueOf(regionId);
		} else {
			selectedRegionId = 1;
		}
		
		String isPushNotificationEnabled = Util.getKeyValuePair(context, IS_PUSH_NOTIFICATION_ENABLED);
		// Anything but the exact string "false", including a missing value, leaves notifications
		// on.
		if (isPushNotificationEnabled != null && isPushNotificationEnabled.equals("false")) {
			this.isPushNotificationEnabled = false;
		} else {
			this.isPushNotificationEnabled = true;
		}
		
		String isRegionSelected = Util.getKeyValuePair(context, IS_REGION_SELECTED);
		// The opposite default: only the exact string "true" marks the region as chosen.
		if (isRegionSelected != null && isRegionSelected.equals("true")) {
			this.isRegionSelected = true;
		} else {
			this.isRegionSelected = false;
		}
		
		String userLang = Util.getKeyValuePair(context, USER_LANG);
		String userLangCountry = Util.getKeyValuePair(context, USER_LANG_COUNTRY);
		if (!userLang.isEmpty()) {
			// A stored "en" is replaced by traditional Chinese and written back. userLocale is set
			// first, so setUserLocale sees the same instance and posts no LangChangedEvent.
			if (userLang.equals("en")) {
				userLocale = Locale.TRADITIONAL_CHINESE;
				setUserLocale(userLocale);
			} else {
				userLocale = new Locale(userLang, userLangCountry);
			}
		} else {
			// With nothing stored, the AppConfig fallback is saved. userLocale is still null at
			// this point, so no event is posted.
			setUserLocale(AppConfig.getDefaultLocale());
		}
		// Needed for the branch that builds the locale from the stored language and country,
		// because that branch does not go through setUserLocale.
		Locale.setDefault(userLocale);
	}
	
	public void resetForNewAppVersion(String newAppVersion) {
		setInstalledAppVersion(newAppVersion);
	}
	
	public boolean isNewInstall() {
		return isNewInstall;
	}
	
	public void setIsNewInstall(boolean value) {
		isNewInstall = value;
	}
	
	public String getInstalledAppVersion() {
		return installedAppVersion;
	}
	
	public void setInstalledAppVersion(String value) {
		Util.saveKeyValuePair(context, APP_VERSION, value);
		this.installedAppVersion = value;
	}
	
	public int selectedRegionId() {
		return selectedRegionId;
	}
	
	public void setSelectedRegionId(int id) {
		int oldId = selectedRegionId;
		Util.saveKeyValuePair(context, SELECTED_REGION_ID, String.valueOf(id));
		this.selectedRegionId = id;
		
		// An old id of 0 (the field's default) posts nothing. For example, changing 1 to 2 posts a
		// RegionChangedEvent carrying region 2 from DataManager, while setting 2 again posts
		// nothing.
		if (oldId != 0 && oldId != id) {
			EventBus.getDefault().post(new RegionChangedEvent(DataManager.getInstance().getRegion(id)));
		}
	}
	
	public boolean isPushNotificationEnabled() {
		return isPushNotificationEnabled;
	}
	
	public void setIsPushNotificationEnabled(boolean value) {
		Util.saveKeyValuePair(context, IS_PUSH_NOTIFICATION_ENABLED, String.valueOf(value));
		this.isPushNotificationEnabled = value;
	}
	
	public boolean isRegionSelected() {
		return isRegionSelected;
	}
	
	public void setIsRegionSelected(boolean value) {
		Util.saveKeyValuePair(context, IS_REGION_SELECTED, String.valueOf(value));
		this.isRegionSelected = value;
	}
	
	public void setUserLocale(Locale value) {
		Locale oldLocale = userLocale;
		
		Util.saveKeyValuePair(context, USER_LANG, value.getLanguage());
		Util.saveKeyValuePair(context, USER_LANG_COUNTRY, value.getCountry());
		userLocale = value;
		Locale.setDefault(userLocale);
		
		// Compares by identity, so a new Locale equal to the old one still posts a
		// LangChangedEvent.
		if (oldLocale != null && oldLocale != value) {
			EventBus.getDefault().post(new LangChangedEvent(value));
		}
	}
	
	public Locale getUserLocale() {
		return userLocale;
	}
	
}
