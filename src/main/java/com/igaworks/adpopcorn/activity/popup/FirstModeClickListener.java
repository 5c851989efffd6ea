/*
 * Click handler that switches its share dialog to mode 0 through CouponShareDialog.selectMode.
 */
package com.igaworks.adpopcorn.activity.popup;

import android.view.View;

class FirstModeClickListener implements View.OnClickListener {
	final CouponShareDialog dialog;

	FirstModeClickListener(CouponShareDialog shareDialog) {
		dialog = shareDialog;
	}

	@Override
	public void onClick(View view) {
		CouponShareDialog.selectMode(dialog, 0);
	}
}
