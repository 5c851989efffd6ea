/*
 * Click handler that switches its share dialog to mode 1 through CouponShareDialog.selectMode.
 */
package com.igaworks.adpopcorn.activity.popup;

import android.view.View;

class SecondModeClickListener implements View.OnClickListener {
	final CouponShareDialog dialog;

	SecondModeClickListener(CouponShareDialog shareDialog) {
		dialog = shareDialog;
	}

	@Override
	public void onClick(View view) {
		CouponShareDialog.selectMode(dialog, 1);
	}
}
