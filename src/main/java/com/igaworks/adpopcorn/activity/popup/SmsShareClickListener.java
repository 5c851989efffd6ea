/*
 * Click handler that opens the messaging app with the dialog's share text as the SMS body, then
 * logs "click_share_btn" tagged "SMS". Failures show the error toast.
 */
package com.igaworks.adpopcorn.activity.popup;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.igaworks.adpopcorn.cores.SdkCore;

class SmsShareClickListener implements View.OnClickListener {
	final CouponShareDialog dialog;

	SmsShareClickListener(CouponShareDialog shareDialog) {
		dialog = shareDialog;
	}

	@Override
	public void onClick(View view) {
		try {
			// The SMS app is reached through an untargeted ACTION_VIEW intent with the mms-sms
			// type, not through a package name.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("sms_body", dialog.shareText.getText().toString());
			intent.setType("vnd.android-dir/mms-sms");
			dialog.context.startActivity(intent);

			SdkCore.getInstance(dialog.context).trackEvent("click_share_btn", "SMS");
		} catch (Exception e) {
			Toast.makeText(dialog.context, dialog.labels.shareErrorMessage, Toast.LENGTH_LONG).show();
		}
	}
}
