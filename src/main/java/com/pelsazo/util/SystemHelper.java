/*
 * Stateless static helpers that read device and system state: a device key and descriptive strings
 * from Build fields, vibration through the system Vibrator, connectivity from ConnectivityManager,
 * and text copying through whichever clipboard API the running SDK provides. Methods needing
 * system services take a Context or Activity and fetch the service on each call.
 */
package com.pelsazo.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.text.ClipboardManager;

public class SystemHelper
{
	/**
	 * Maps the manufacturer and exact model to a fixed device key; manufacturers outside the three
	 * branches return null, and unlisted models in the first two branches fall back to a default
	 * key for that branch.
	 */
	@SuppressLint("DefaultLocale")
	public final static String getCurrentDeviceId()
	{
		String id = null;
		// The manufacturer is lowercased so its comparisons ignore case, while model comparisons
		// below are case-sensitive except the first prefix test; toLowerCase without a locale is
		// why lint is suppressed.
		String manufacturer = Build.MANUFACTURER.toLowerCase();
		String model = Build.MODEL;
		if (manufacturer.equals("samsung"))
		{
			// Only this test matches a lowercased prefix, so any model whose name starts with it,
			// including suffixed variants, maps to the first key.
			if (model.toLowerCase().startsWith("sm-n900"))
				id = "samsung-galaxy-note3";
			else if (model.equals("SAMSUNG-SGH-I317")
					|| model.equals("SAMSUNG-SGH-I997")
					|| model.equals("GT-N7100") || model.equals("GT-N7105")
					|| model.equals("SGH-I317M")
					|| model.equals("GT-N7105T")
					|| model.equals("SHV-E250S1")
					|| model.equals("SHV-E250K")
					|| model.equals("SCH-I605"))
				id = "samsung-galaxy-note2";
			else if (model.equals("SAMSUNG-SGH-I717")
					|| model.equals("GT-N7000")
					|| model.equals("SGH-I717D")
					|| model.equals("SGH-I717R")
					|| model.equals("SHV-E160S")
					|| model.equals("GT-N8000")
					|| model.equals("SHV-E160K"))
				id = "samsung-galaxy-note";
			else if (model.equals("SGH-T959V")
					|| model.equals("GT-I9500") || model.equals("GT-I9505"))
				id = "samsung-galaxy-s4";
			else if (model.equals("GT-I9300") || model.equals("SCH-I535")
					|| model.equals("SAMSUNG-SGH-I747")
					|| model.equals("SGH-T999") || model.equals("SPH-L710")
					|| model.equals("GT-I9300T") || model.equals("GT-I9305")
					|| model.equals("SGH-I747") || model.equals("GT-I9305")
					|| model.equals("SGH-I747") || model.equals("GT-I9305T")
					|| model.equals("SGH-T999V") || model.equals("SHV-E210S")
					|| model.equals("SHV-E210K"))
				id = "samsung-galaxy-s3";
			else if (model.equals("SGH-T989") || model.equals("SPH-D710")
					|| model.equals("SAMSUNG-SGH-I727")
					|| model.equals("GT-I9100") || model.equals("SPH-D700")
					|| model.equals("SAMSUNG-SGH-I777")
					|| model.equals("GT-I9100") || model.equals("GT-I9100P")
					|| model.equals("GT-I9100T") || model.equals("GT-I9210T")
					|| model.equals("GT-I9210"))
				id = "samsung-galaxy-s2";
			else
				id = "samsung-galaxy-s4";
		}
		else if (manufacturer.equals("lg"))
		{
			if (model.equals("Nexus 4"))
				id = "nexus4";
			else if (model.equals("LG-LS970") || model.equals("LG-E970")
					|| model.equals("LG-E971"))
				id = "optimus-g";
			else if (model.equals("LG-E980"))
				id = "optimus-g-pro";
			else
				id = "nexus5";
		}
		else if (manufacturer.equals("htc"))
		{
			if (model.equals("HTC One"))
				id = "htc-one";
			else
				id = "htc-one";
		}

		return id;
	}

	public final static boolean isEmulator()
	{
		// The check is a substring heuristic on the model name, so any device whose model contains
		// "sdk" is treated as an emulator.
		return Build.MODEL.contains("sdk");
	}

	public final static String getOSVersion()
	{
		// Returns the numeric API level as text, such as "19", not the release name.
		return String.valueOf(android.os.Build.VERSION.SDK_INT);
	}

	public final static String getDeviceModel()
	{
		// Joins the two fields with an underscore, giving "<manufacturer>_<model>".
		return android.os.Build.MANUFACTURER + "_" + android.os.Build.MODEL;
	}

	public final static boolean isVibratable(Context context)
	{
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		return vibrator.hasVibrator();
	}

	public final static void vibrate(Activity activity)
	{
		Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		if (v.hasVibrator())
		{
			// The timings are in milliseconds: no delay, buzz 400, pause 50, buzz 200; a repeat
			// index of -1 plays the pattern once.
			long[] pattern =
			{ 0, 400, 50, 200 };
			v.vibrate(pattern, -1);
		}
	}

	public final static boolean isConnectingToInternet(Context context)
	{
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null)
		{
			// Returns true as soon as any network of any type reports CONNECTED, and false when
			// the service or the array is missing.
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
						return true;
		}
		return false;
	}
	
	public final static void copyTextToClipboard(Context context, String text)
	{
		// Below API 11 only the older text clipboard exists; from API 11 the text is wrapped in a
		// ClipData whose label is a description, not the copied content.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
			clipboard.setText(text);
		}
		else
		{
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
			ClipData clip = ClipData.newPlainText("Copied Text", text);
			clipboard.setPrimaryClip(clip);
		}
	}
}
