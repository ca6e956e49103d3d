package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.TypedValue;

import com.bradetro.nucalendar.R;
import com.bradetro.nucalendar.storage.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: calendars whose weeks start on Sunday, string resources in a chosen language,
 * dates as the app writes them, files and persisted key/value pairs.
 */
public class Util {
	private static final String PREFS_NAME = "config";

	public static Calendar createCalendar() {
		Calendar calendar = Calendar.getInstance();
		// Sunday-first weeks, and a first week that counts however few days it has, so
		// WEEK_OF_MONTH counts every row of a Sunday-first month grid.
		calendar.setFirstDayOfWeek(Calendar.SUNDAY);
		calendar.setMinimalDaysInFirstWeek(1);
		return calendar;
	}

	public static String getStringResourceByName(Context context, String name) {
		return getStringResourceByName(context, name, Locale.getDefault());
	}

	public static String getStringResourceByName(Context context, int resId) {
		return getStringResourceByName(context, resId, Locale.getDefault());
	}

	public static String getStringResourceByName(Context context, String name, Locale locale) {
		int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return getStringResourceByName(context, resId, locale);
	}

	/**
	 * The app's resources keep the device's language, so the string is read through resources
	 * configured for the given locale.
	 */
	public static String getStringResourceByName(Context context, int resId, Locale locale) {
		Configuration conf = new Configuration(context.getResources().getConfiguration());
		conf.setLocale(locale);
		return context.createConfigurationContext(conf).getResources().getString(resId);
	}

	public static int getPixels(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * "2016年3月5日" in Chinese, "Mar 5, 2016" otherwise; without the year, "3月5日" and "Mar 5".
	 */
	public static String getDateText(Context context, Calendar calendar, Date date, boolean withYear) {
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		if (AppConfig.isUserLangChinese()) {
			String text = (month + 1) + getStringResourceByName(context, R.string.calendar_month)
					+ day + getStringResourceByName(context, R.string.calendar_day);
			return withYear ? year + getStringResourceByName(context, R.string.calendar_year) + text : text;
		}
		String text = new DateFormatSymbols(Locale.getDefault()).getShortMonths()[month] + " " + day;
		return withYear ? text + ", " + year : text;
	}

	/**
	 * A pattern whose names follow the current language, such as the month grid's header.
	 */
	public static SimpleDateFormat createDateFormat(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault());
	}

	/**
	 * A fixed numeric pattern such as "yyyy/MM/dd", written the same in every language.
	 */
	public static SimpleDateFormat getSimpleDateFormat(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US);
	}

	/**
	 * The seven days, Sunday to Saturday, of the week that holds date.
	 */
	public static ArrayList<Date> getWeekList(Calendar calendar, Date date) {
		calendar.setTime(date);
		calendar.add(Calendar.DATE, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
		ArrayList<Date> list = new ArrayList<Date>();
		for (int i = 0; i < 7; i++) {
			list.add(calendar.getTime());
			calendar.add(Calendar.DATE, 1);
		}
		return list;
	}

	public static boolean isSameDate(Date date1, Date date2) {
		return isSameDate(createCalendar(), date1, date2);
	}

	public static boolean isSameDate(Calendar calendar, Date date1, Date date2) {
		calendar.setTime(date1);
		int year = calendar.get(Calendar.YEAR);
		int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
		calendar.setTime(date2);
		return year == calendar.get(Calendar.YEAR) && dayOfYear == calendar.get(Calendar.DAY_OF_YEAR);
	}

	public static Date incrementDate(Calendar calendar, Date date) {
		return incrementDate(calendar, date, 1);
	}

	public static Date incrementDate(Calendar calendar, Date date, int days) {
		calendar.setTime(date);
		calendar.add(Calendar.DATE, days);
		return calendar.getTime();
	}

	/**
	 * The file's text as UTF-8, or null when it can't be read.
	 */
	public static String readFile(Context context, String path) {
		File file = new File(path);
		byte[] buffer = new byte[(int) file.length()];
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			int offset = 0;
			int count;
			while (offset < buffer.length && (count = in.read(buffer, offset, buffer.length - offset)) > 0) {
				offset += count;
			}
			return new String(buffer, 0, offset, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	public static boolean saveStringToFile(Context context, String content, String path) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			out.write(content.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The persisted value, "" when none.
	 */
	public static String getKeyValuePair(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static void saveKeyValuePair(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
