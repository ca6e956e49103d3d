package com.bradetro.nucalendar;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context that Core reads on start.
 */
public class CalendarApp extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}
}
