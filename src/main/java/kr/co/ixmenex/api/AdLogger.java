/*
 * Gates all SDK logging on one flag that checkDebugMode sets by asking a separate debug package's
 * content provider, which also supplies the tag prefix. Each log method joins that prefix to the
 * caller's tag, as in "Ixmenex: Net". Until checkDebugMode succeeds, every call is a no-op.
 */
package kr.co.ixmenex.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.util.Map;
import java.util.Set;

/**
 * All output goes through android.util.Log and is dropped unless checkDebugMode has set
 * debugEnabled; the prefix tag defaults to "Ixmenex".
 */
final class AdLogger {
	private static String tag = "Ixmenex";
	/**
	 * Static, so one checkDebugMode call switches logging for every caller in the process.
	 */
	private static boolean debugEnabled = false;

	// level: 0 = debug, 1 = info, 2 = warn, 3 = error
	static void logMap(int level, String tag, Map<?, ?> maps) {
		if(maps == null) {
			return;
		}
		Set<?> keys = maps.keySet();
		for (Object object : keys) {
			String key = object.toString();
			String value = maps.get(key).toString();
			// Levels outside 0 to 3 match no case, so those entries are skipped.
			switch (level) {
			case 0:
				logDebug(tag, "Key: " + key + ", Value: " + value);
				break;
			case 1:
				logInfo(tag, "Key: " + key + ", Value: " + value);
				break;
			case 2:
				if(debugEnabled) {
					Log.w(AdLogger.tag + ": " + tag,
						"Key: " + key + ", Value: " + value);
				}
				break;
			case 3:
				logError(tag, "Key: " + key + ", Value: " + value);
				break;
			}
		}
	}
	
	
	// Logging is switched on by the debug companion app's content provider,
	// which also supplies the tag prefix.
	static void checkDebugMode(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo("kr.co.ixmenex.debug", 0);
			Uri result = context.getContentResolver().insert(Uri.parse("content://kr.co.ixmenex.debug/" + context.getPackageName()), new ContentValues());
			
			// The first path segment "true" enables logging and the second becomes the prefix, so
			// a path /true/MyTag yields tags like "MyTag: Net".
			if (result.getPathSegments().get(0).equalsIgnoreCase("true")) {
				AdLogger.tag = result.getPathSegments().get(1); 
				debugEnabled = true;
			} else {
				debugEnabled = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			debugEnabled = false;
		} catch (Exception e) {
			// Any other failure, such as a null Uri or a missing path segment, also leaves logging
			// off instead of propagating.
			debugEnabled = false;
		}
	}

	static void logDebug(String tag, String msg) {
		if (debugEnabled) {
			Log.d(AdLogger.tag + ": " +tag, msg);
		}
	}

	static void logInfo(String tag, String msg, Throwable tr) {
		if (debugEnabled) {
			Log.i(AdLogger.tag + ": " + tag, msg, tr);
		}
	}

	static void logInfo(String tag, String msg) {
		if (debugEnabled) {
			Log.i(AdLogger.tag + ": " + tag, msg);
		}
	}

	static void logError(String tag, String msg, Throwable tr) {
		if (debugEnabled) {
			Log.e(AdLogger.tag + ": " + tag, msg, tr);
		}
	}

	static void logError(String tag, String msg) {
		if (debugEnabled) {
			Log.e(AdLogger.tag + ": " + tag, msg);
		}
	}
}
