// Stand-in for Google Analytics v3's Tracker: keeps the fields set on it; sent hits go nowhere.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	private final Map<String, String> fields = new HashMap<String, String>();

	/** A null value removes the field. */
	public void set(String key, String value) {
		if (value == null)
			fields.remove(key);
		else
			fields.put(key, value);
	}

	public void send(Map<String, String> params) {
	}
}
