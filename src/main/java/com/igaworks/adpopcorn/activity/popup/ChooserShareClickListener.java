/*
 * Share button handler that sends the current share text through the system app chooser and passes
 * the same text to the dialog's handleShareText. It then logs a "click_share_btn" event tagged
 * "ETC". Any failure shows the dialog's error message in a long toast.
 */
package com.igaworks.adpopcorn.activity.popup;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.igaworks.adpopcorn.cores.SdkCore;

class ChooserShareClickListener implements View.OnClickListener {
	final CouponShareDialog dialog;

	ChooserShareClickListener(CouponShareDialog shareDialog) {
		dialog = shareDialog;
	}

	@Override
	public void onClick(View view) {
		try {
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setType("text/plain");
			intent.putExtra("android.intent.extra.TEXT", dialog.shareText.getText().toString());
			dialog.context.startActivity(Intent.createChooser(intent, dialog.labels.chooserTitle));
			dialog.handleShareText(dialog.shareText.getText().toString());

			SdkCore.getInstance(dialog.context).trackEvent("click_share_btn", "ETC");
		} catch (Exception e) {
			Toast.makeText(dialog.context, dialog.labels.shareErrorMessage, Toast.LENGTH_LONG).show();
		}
	}
}
