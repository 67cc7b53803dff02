package com.telrilio.video_to_gif.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for preferences, text formatting and file names.
 */
public class MyUtils {

	/**
	 * Name of the preferences file; a different name would no longer find the stored values.
	 */
	private static final String PREF_NAME = "MyUtils";

	private MyUtils() {
	}

	/***************************************
	 * Preferences: "Pref" is this helper's own file, "GlobalPref" the app's default preferences.
	 ***************************************/
	private static SharedPreferences getPref(Context ctx) {
		return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static int getPrefInt(Context ctx, String key, int defValue) {
		return getPref(ctx).getInt(key, defValue);
	}

	public static void putPrefInt(Context ctx, String key, int value) {
		// commit writes to disk before returning, on the calling thread.
		getPref(ctx).edit().putInt(key, value).commit();
	}

	public static void putPrefString(Context ctx, String key, String value) {
		getPref(ctx).edit().putString(key, value).commit();
	}

	public static int getGlobalPrefInt(Context ctx, String key, int defValue) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(key, defValue);
	}

	public static void putGlobalPrefInt(Context ctx, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt(key, value).commit();
	}

	/***************************************
	 * Text
	 ***************************************/
	/**
	 * Wraps the label in bold tags for Html.fromHtml, adding no colon after it.
	 */
	public static String getBoldStringNoSmicolumn(String text) {
		// The text is not escaped, so markup in it stays markup.
		return "<b>" + text + "</b>";
	}

	/**
	 * MediaStore's DATE_ADDED is in seconds, so it is turned into milliseconds before formatting.
	 */
	public static String getDateString(long seconds, String pattern) {
		// Example: 60 seconds is one minute after the epoch, formatted in the device's time zone.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000L));
	}

	/**
	 * Example: 1536 gives "1.5 KB", 5242880 gives "5.0 MB".
	 */
	public static String getFileSizeString(long size) {
		// Negative sizes also land here and print as bytes.
		if (size < 1024) {
			return size + " B";
		}
		String[] units = { "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = -1;
		do {
			value /= 1024;
			unit++;
		} while (value >= 1024 && unit < units.length - 1);
		// Locale.US keeps the dot as the decimal sign on every device.
		return String.format(Locale.US, "%.1f %s", value, units[unit]);
	}

	/**
	 * Whole percent of part in total; 0 when total is 0.
	 */
	public static int getPercentage(int part, int total) {
		// Rounds down in int arithmetic: 1 of 3 gives 33. part times 100 must fit in an int.
		return total == 0 ? 0 : part * 100 / total;
	}

	/**
	 * Example: 75 gives "1:15" and 3725 gives "1:02:05".
	 */
	public static String secondsToString(int seconds) {
		return secondsToStringVideo(seconds);
	}

	public static String secondsToStringVideo(long seconds) {
		long h = seconds / 3600;
		// Example: 3725 gives h 1, m 125 / 60 = 2 and s 5.
		long m = seconds % 3600 / 60;
		long s = seconds % 60;
		if (h > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.US, "%d:%02d", m, s);
	}

	/***************************************
	 * Intents
	 ***************************************/
	public static boolean isCanLaunchIntent(Context ctx, Intent intent) {
		// False when no installed activity matches the intent.
		return !ctx.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * Starts the launcher screen again in a new task, dropping every open screen of the app.
	 */
	public static void restartApplication(Activity activity) {
		// Null when the package declares no launcher activity.
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		// CLEAR_TASK only takes effect together with NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
	}

	/***************************************
	 * Files
	 ***************************************/
	public static String getFileDir(String path) {
		// Null for a bare name with no folder, such as "a.gif".
		return new File(path).getParent();
	}

	/**
	 * Extension without the dot, e.g. "mp4" for "/a/b.mp4"; empty when there is none.
	 */
	public static String getFileFormat(String path) {
		// The name is taken first, so a dot in a folder does not count: "/a.b/c" gives "".
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/**
	 * Drops the characters that a file name cannot hold.
	 */
	public static String cleanFilename(String name) {
		// Example: " a:b?.gif " gives "ab.gif". The result can be empty when nothing else is left.
		return name.replaceAll("[\\\\/:*?\"<>|]", "").trim();
	}
}
