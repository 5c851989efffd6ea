package co.kr.ixmenex.frnz.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.main.SplashActivity;

/**
 * App-wide actions: finishing or restarting the app, version checks, sharing, the icon badge.
 */
public class AppManager {

	private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

	/**
	 * Closes every screen of the task. A tab's child activity closes through its tab host.
	 */
	public static void appFinish(Activity activity) {
		(activity.getParent() != null ? activity.getParent() : activity).finishAffinity();
	}

	/**
	 * Clears the task and starts again at the splash screen.
	 */
	public static void appRestart(Activity activity) {
		Intent i = new Intent(activity, SplashActivity.class);
		// CLEAR_TASK only works together with NEW_TASK. It drops every screen of the old task, so
		// Back cannot return to them.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(i);
	}

	public static String getVersionName(Activity activity) {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// A failed lookup gives "", which isNewVersionExist reads as version 0.
			return "";
		}
	}

	public static boolean isNetworkCoonnection(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when the newest version the server told (getAppVersion) is above the installed one,
	 * compared number by number ("1.10" > "1.9").
	 */
	public static boolean isNewVersionExist(Activity activity, PreferencesManager preference) {
		// String.valueOf turns a null into "null", which reads as 0. An unset version "" also
		// splits to a single part that reads as 0.
		String[] latest = String.valueOf(preference.getAppVersion()).split("\\.");
		String[] current = String.valueOf(getVersionName(activity)).split("\\.");
		for (int i = 0; i < latest.length; i++) {
			// Parts the installed version lacks count as 0, and parts that are not plain numbers
			// also become 0. Only the server's parts are compared: server "2.0.1" against
			// installed "2.0" is newer, but "1.2" against "1.2.5" is not.
			int l = toInt(latest[i]), c = i < current.length ? toInt(current[i]) : 0;
			if (l != c)
				return l > c;
		}
		return false;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static void shareWithFriend(Activity activity) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		i.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + "\n" + STORE_URL + activity.getPackageName());
		activity.startActivity(Intent.createChooser(i, activity.getString(R.string.more_share)));
	}

	/**
	 * Sets the number on the launcher icon (launchers that take the BADGE_COUNT_UPDATE broadcast).
	 */
	public static void updateIconNumberBadget(Context context, int count) {
		Intent i = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		i.putExtra("badge_count", count);
		i.putExtra("badge_count_package_name", context.getPackageName());
		i.putExtra("badge_count_class_name", SplashActivity.class.getName());
		context.sendBroadcast(i);
	}

	/**
	 * Opens the app's store page, in the store app if there is one.
	 */
	public static void updateIntent(Activity activity) {
		try {
			// The market scheme opens the store app. If no app handles it, the same page opens on
			// the web instead.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + activity.getPackageName())));
		}
	}
}
