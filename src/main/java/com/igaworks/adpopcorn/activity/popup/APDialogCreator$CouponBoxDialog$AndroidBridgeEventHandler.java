/*
 * Object handed to the coupon box WebView's JavaScript, which the dialog registers as "inApp".
 * Page script can close the popup through it.
 */
package com.igaworks.adpopcorn.activity.popup;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.igaworks.adpopcorn.cores.RewardManager;

class APDialogCreator$CouponBoxDialog$AndroidBridgeEventHandler {
	final APDialogCreator$CouponBoxDialog dialog;

	private Context context = null;

	public APDialogCreator$CouponBoxDialog$AndroidBridgeEventHandler(
			APDialogCreator$CouponBoxDialog couponBoxDialog, Context context) {
		dialog = couponBoxDialog;
		this.context = context;
	}

	/**
	 * The annotation makes this method callable from page script. It closes the popup through
	 * RewardManager rather than through the stored dialog.
	 */
	@JavascriptInterface
	public void closePopup() {
		RewardManager.dismissPopup();
	}
}
