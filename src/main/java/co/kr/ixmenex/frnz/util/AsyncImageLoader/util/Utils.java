/*
 * Static checks that compare the running SDK_INT with Build.VERSION_CODES constants, so callers
 * can branch on the OS version.
 */
package co.kr.ixmenex.frnz.util.AsyncImageLoader.util;

import android.os.Build;

/**
 * Platform version checks.
 */
public class Utils {

	/**
	 * This uses >=, so Honeycomb and every later level return true.
	 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	// Ice Cream Sandwich (4.0.x) only, not later versions.
	public static boolean hasOnlyIcecream() {
		return Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH
				|| Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
	}
}
