/*
 * Reports a device as rooted when any of four su-related paths exists, three of them built under
 * the external storage directory.
 */
package kr.co.ixmenex.api;

import android.os.Environment;

import java.io.File;

final class RootChecker {
	private final static String externalStorageDir =
		Environment.getExternalStorageDirectory().toString();

	private static final String suBinPath =
		externalStorageDir + "/system/bin/su";
	private static final String suXbinPath = 
		externalStorageDir + "/system/xbin/su";
	private static final String superUserApkPath = 
		externalStorageDir + "/system/app/SuperUser.apk";

	private static final String [] suPaths = {suBinPath, suXbinPath, superUserApkPath, "/data/data/com.noshufou.android.su"};

	static boolean isDeviceRooted() {
		boolean rooted = false;

		for (String path: suPaths) {
			File f = new File(path);
			// The loop stops at the first path that exists; if none exist the result stays false.
			if (f.exists()|| f.isFile()) {
				rooted = true;
				break;
			}
		}
		return rooted;
	}
}
