// Stand-in for the IGAWorks SDK's IgawCommon: sessions are not tracked; the client reward listener
// goes to the RewardManager, which gives rewards only when a test asks it to.
package com.igaworks;

import android.app.Activity;

import com.igaworks.adpopcorn.cores.RewardManager;
import com.igaworks.interfaces.IgawRewardItemEventListener;

public class IgawCommon {
	private static String userId;

	public static void startSession(Activity activity) {
	}

	public static void endSession() {
	}

	public static void setUserId(String id) {
		userId = id;
	}

	public static void setClientRewardEventListener(IgawRewardItemEventListener listener) {
		RewardManager.setClientRewardEventListener(listener);
	}
}
