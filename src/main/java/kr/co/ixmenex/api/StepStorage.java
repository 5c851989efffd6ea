/*
 * Persists a single integer "step" in the private "adlatteData" preferences file, defaulting to 0
 * when it is unset or unreadable.
 */
package kr.co.ixmenex.api;

import android.content.Context;
import android.content.SharedPreferences;

final class StepStorage {
	static int getStep(Context context) {
		try {
			SharedPreferences pref =
					context.getSharedPreferences("adlatteData", Context.MODE_PRIVATE);
			return pref.getInt("step", 0);
		} catch (Exception e) {
			;
		}
		return 0;
	}

	static void saveStep(Context context, int step) {
		SharedPreferences.Editor editor =
				context.getSharedPreferences("adlatteData", Context.MODE_PRIVATE).edit();
		editor.putInt("step", step);
		// commit writes synchronously, so a following getStep sees the new value.
		editor.commit();
	}	
}
