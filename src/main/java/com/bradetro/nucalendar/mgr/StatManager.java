package com.bradetro.nucalendar.mgr;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

/**
 * Usage statistics. The code names no analytics service, so this plain stand-in reports each
 * screen, fragment and tap to the log and nowhere else.
 */
public class StatManager {
	private static final String TAG = "StatManager";

	public static void init(Context context, boolean debug) {
		Log.d(TAG, "init " + context.getClass().getSimpleName() + " debug=" + debug);
	}

	public static void onActivityResume(Activity activity) {
		Log.d(TAG, "resume " + activity.getClass().getSimpleName());
	}

	public static void onActivityPause(Activity activity) {
		Log.d(TAG, "pause " + activity.getClass().getSimpleName());
	}

	public static void onFragmentResume(Fragment fragment) {
		Log.d(TAG, "resume " + fragment.getClass().getSimpleName());
	}

	public static void onFragmentPause(Fragment fragment) {
		Log.d(TAG, "pause " + fragment.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "event " + eventId + " " + label + " from " + context.getClass().getSimpleName());
	}
}
