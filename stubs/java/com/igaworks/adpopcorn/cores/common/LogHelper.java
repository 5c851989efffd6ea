// Stand-in for the IGAWorks SDK's LogHelper: writes to the Android log at the given level.
package com.igaworks.adpopcorn.cores.common;

import android.util.Log;

public class LogHelper {
	public void log(String tag, String message, int level) {
		Log.println(level, tag, message);
	}
}
