// Stand-in for the IGAWorks SDK's IAdPOPcornEventListener: told when the offerwall closes.
package com.igaworks.adpopcorn.interfaces;

public interface IAdPOPcornEventListener {
	void OnClosedOfferWallPage();
}
