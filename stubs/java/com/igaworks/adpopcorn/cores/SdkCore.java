// Stand-in for the IGAWorks SDK's SdkCore: holds the offerwall parameters; tracked events go
// nowhere.
package com.igaworks.adpopcorn.cores;

import android.content.Context;

public class SdkCore {
	private static final SdkCore instance = new SdkCore();

	private final AdParameter parameter = new AdParameter();

	public static SdkCore getInstance(Context context) {
		return instance;
	}

	public AdParameter getParameter() {
		return parameter;
	}

	public void trackEvent(String activityName, String value) {
	}
}
