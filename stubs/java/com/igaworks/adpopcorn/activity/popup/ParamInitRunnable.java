// Stand-in for the IGAWorks SDK's ParamInitRunnable: readies the offerwall parameters off the main
// thread, then lets the coupon box dialog show.
package com.igaworks.adpopcorn.activity.popup;

class ParamInitRunnable implements Runnable {
	final APDialogCreator$CouponBoxDialog dialog;

	ParamInitRunnable(APDialogCreator$CouponBoxDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.settings.initialize();
		dialog.notifyReady();
	}
}
