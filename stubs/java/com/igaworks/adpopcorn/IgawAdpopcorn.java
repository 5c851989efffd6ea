// Stand-in for the IGAWorks SDK's IgawAdpopcorn: the offerwall has no ads, so opening it shows
// nothing and it closes at once; rewards come only from RewardManager.deliverTestReward.
package com.igaworks.adpopcorn;

import android.app.Activity;

import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;

public class IgawAdpopcorn {
	private static IAdPOPcornEventListener eventListener;

	public static void setEventListener(Activity activity, IAdPOPcornEventListener listener) {
		eventListener = listener;
	}

	public static void openOfferWall(Activity activity) {
		if (eventListener != null)
			eventListener.OnClosedOfferWallPage();
	}
}
