// Stand-in for the IGAWorks SDK's IgawRewardItemEventListener: told of owed rewards and of each
// reward marked given.
package com.igaworks.interfaces;

public interface IgawRewardItemEventListener {
	void onGetRewardInfo(boolean isSuccess, String resultMessage, IgawRewardItem[] rewardItems);

	void onDidGiveRewardItemResult(boolean isSuccess, String resultMessage, int resultCode, String completeRewardKey);
}
