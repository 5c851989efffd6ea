/*
 * Mutable record of one reward item's status: a given flag plus its quantity, cv, campaign key,
 * item key, title and rtid, all set through setters. given starts as false, quantity as 0 and the
 * strings as null until they are set.
 */
package com.igaworks.adpopcorn.cores.reward.pending;

public class RewardItemState {
	/**
	 * Stays false until setGiven(true) is called.
	 */
	private boolean given;
	private int quantity;
	private String cv;
	private String campaignKey;
	private String itemKey;
	private String title;
	private String rtid;

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setCampaignKey(String campaignKey) {
		this.campaignKey = campaignKey;
	}

	public void setGiven(boolean given) {
		this.given = given;
	}

	public boolean isGiven() {
		return given;
	}

	public String getCampaignKey() {
		return this.campaignKey;
	}

	public void setItemKey(String itemKey) {
		this.itemKey = itemKey;
	}

	public String getItemKey() {
		return itemKey;
	}

	public void setRtid(String rtid) {
		this.rtid = rtid;
	}

	public String getCv() {
		return cv;
	}

	public void setCv(String cv) {
		this.cv = cv;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
