// Stand-in for the IGAWorks SDK's ShowDialogRunnable: shows the coupon box dialog.
package com.igaworks.adpopcorn.activity.popup;

class ShowDialogRunnable implements Runnable {
	final APDialogCreator$CouponBoxDialog dialog;

	ShowDialogRunnable(APDialogCreator$CouponBoxDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.show();
	}
}
