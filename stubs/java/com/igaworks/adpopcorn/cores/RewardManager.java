// Stand-in for the IGAWorks SDK's RewardManager: keeps the rewards owed to the user and tells the
// client reward listener. No ad server is behind it: a reward is owed only when a test calls
// deliverTestReward.
package com.igaworks.adpopcorn.cores;

import com.igaworks.adpopcorn.cores.reward.pending.PendingRewardItem;
import com.igaworks.interfaces.IgawRewardItem;
import com.igaworks.interfaces.IgawRewardItemEventListener;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class RewardManager {
	private static final RewardManager instance = new RewardManager();

	private IgawRewardItemEventListener listener;
	private final Set<String> owed = new HashSet<String>();

	public static void setClientRewardEventListener(IgawRewardItemEventListener listener) {
		instance.listener = listener;
	}

	/**
	 * For tests only: owes the user one reward of the given quantity and hands it to the
	 * registered listener (onGetRewardInfo). Returns its reward key (RTID).
	 */
	public static synchronized String deliverTestReward(String itemName, int quantity) {
		String rtid = UUID.randomUUID().toString();
		instance.owed.add(rtid);
		IgawRewardItem item = new PendingRewardItem(instance, "test", "test", "test", itemName, rtid,
				Long.toString(System.currentTimeMillis()), quantity);
		if (instance.listener != null)
			instance.listener.onGetRewardInfo(true, "", new IgawRewardItem[] { item });
		return rtid;
	}

	/** No popup is ever shown by the stand-in. */
	public static void dismissPopup() {
	}

	public synchronized void onRewardItemGiven(String rtid) {
		boolean given = owed.remove(rtid);
		if (listener != null)
			listener.onDidGiveRewardItemResult(given, given ? "" : "no such reward owed", given ? 1 : 0, rtid);
	}
}
