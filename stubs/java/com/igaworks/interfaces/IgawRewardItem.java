// Stand-in for the IGAWorks SDK's IgawRewardItem: one reward the offerwall owes the user.
package com.igaworks.interfaces;

public interface IgawRewardItem {
	void didGiveRewardItem();

	String getCV();

	String getCampaignKey();

	String getCampaignTitle();

	String getItemKey();

	String getItemName();

	String getRTID();

	int getRewardQuantity();
}
