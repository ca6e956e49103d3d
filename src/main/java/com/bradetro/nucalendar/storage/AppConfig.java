/*
 * Process-wide static settings: a debug flag, proxy host and port, the app version read from the
 * package manager and a user-agent built from it, and a cache folder that must be set before it is
 * read. It also holds the year range the calendar allows and the fallback locale used when no user
 * choice is stored.
 */
package com.bradetro.nucalendar.storage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import util.Util;

public class AppConfig {
	public static final boolean DEBUG = false;
	public static String getProxyHostname() {
		return proxyHostname;
	}
	private final static String proxyHostname = "";
	
	public static int getProxyPort() {
		return proxyPort;
	}
	private final static int proxyPort = 8888;

	private static File cacheFolder;
	/**
	 * -1 marks a bound not yet computed. Each getter fills its bound on the first call and keeps
	 * it for the life of the process.
	 */
	private static int maxYear = -1, minYear = -1;
	
	public static String getAppVersion(Context context) {
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0);
			return pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reached only when the package lookup fails, so both callers and the user agent see "0".
		return "0";
	}
	
	public static String getUserAgent(Context context) {
		return "NUCalendar Android /" + AppConfig.getAppVersion(context);
	}
	
	public static void setCacheFolder(File folder) {
		cacheFolder = folder;
	}
	
	public static File getCacheFolder() {
		return cacheFolder;
	}

	public static int getMaxYear() {
		if (maxYear == -1) {
			maxYear = Util.createCalendar().get(Calendar.YEAR)+1;
		}
		return maxYear;
	}

	public static int getMinYear() {
		if (minYear == -1) {
			// The range runs from eight years before the current year (here) to one year after it
			// (in getMaxYear).
			minYear = Util.createCalendar().get(Calendar.YEAR)-8;
		}
		return minYear;
	}

	public static boolean isUserLangChinese() {
		return Locale.getDefault().getLanguage().equals("zh");
	}

	public static Locale getDefaultLocale() {
		Locale locale = Locale.getDefault();
		// Any country other than CN, including an English locale, falls through to traditional
		// Chinese.
		if (locale.getCountry() != null && locale.getCountry().equals("CN")) {
			locale = Locale.SIMPLIFIED_CHINESE;
		} else { 
			locale = Locale.TRADITIONAL_CHINESE;
		}
		
		return locale;
	}
}
