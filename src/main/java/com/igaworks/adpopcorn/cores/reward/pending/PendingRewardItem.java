/*
 * Reward item returned through the IgawRewardItem interface. Its campaign, item, cv, rtid and
 * quantity values are fixed at construction and exposed only through getters. didGiveRewardItem is
 * its only action: it passes the item's RTID to the RewardManager given to the constructor,
 * through onRewardItemGiven.
 */
package com.igaworks.adpopcorn.cores.reward.pending;

import com.igaworks.adpopcorn.cores.RewardManager;
import com.igaworks.interfaces.IgawRewardItem;

public class PendingRewardItem implements IgawRewardItem {
	private String campaignKey;
	private String campaignTitle;
	private String itemKey;
	private String itemName;
	private String rtid;
	private String cv;
	private int rewardQuantity;

	/**
	 * The manager notified by didGiveRewardItem; if it is null, that call throws
	 * NullPointerException.
	 */
	private RewardManager handler;

	public PendingRewardItem(RewardManager handler, String campaignKey,
			String campaignTitle, String itemKey, String itemName, String rtid,
			String cv, int rewardQuantity) {
		this.campaignKey = campaignKey;
		this.campaignTitle = campaignTitle;
		this.itemKey = itemKey;
		this.itemName = itemName;
		this.rtid = rtid;
		this.cv = cv;
		this.rewardQuantity = rewardQuantity;

		this.handler = handler;
	}

	@Override
	public void didGiveRewardItem() {
		// Only the RTID is passed, so the manager must find the item from that value alone.
		this.handler.onRewardItemGiven(this.getRTID());
	}

	@Override
	public String getCV() {
		return this.cv;
	}

	@Override
	public String getCampaignKey() {
		return this.campaignKey;
	}

	@Override
	public String getCampaignTitle() {
		return this.campaignTitle;
	}

	@Override
	public String getItemKey() {
		return this.itemKey;
	}

	@Override
	public String getItemName() {
		return this.itemName;
	}

	@Override
	public String getRTID() {
		return this.rtid;
	}

	@Override
	public int getRewardQuantity() {
		return this.rewardQuantity;
	}
}
