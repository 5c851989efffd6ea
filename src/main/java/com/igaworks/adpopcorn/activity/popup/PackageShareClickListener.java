/*
 * Click handler that sends the dialog's text directly to the app whose package name is stored in
 * the clicked view's tag. It then logs the click under that package name. Any failure, including a
 * missing tag, ends in the error toast.
 */
package com.igaworks.adpopcorn.activity.popup;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.igaworks.adpopcorn.cores.SdkCore;

class PackageShareClickListener implements View.OnClickListener {
	final CouponShareDialog dialog;

	PackageShareClickListener(CouponShareDialog shareDialog) {
		dialog = shareDialog;
	}

	@Override
	public void onClick(View view) {
		try {
			// 태그에 공유할 앱의 패키지 이름이 들어 있음
			String packageName = view.getTag().toString();
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// For the view with id 3, the real text goes only to handleShareText and the intent
			// carries just two spaces.
			if (view.getId() == 3) {
				dialog.handleShareText(dialog.shareText.getText().toString());
				intent.putExtra(Intent.EXTRA_TEXT, "  ");
			} else {
				intent.putExtra(Intent.EXTRA_TEXT, dialog.shareText.getText().toString());
			}

			intent.setPackage(packageName);
			dialog.context.startActivity(intent);
			SdkCore.getInstance(dialog.context).trackEvent("click_share_btn", view.getTag().toString());
		} catch (Exception e) {
			Toast.makeText(dialog.context, dialog.labels.shareErrorMessage, Toast.LENGTH_LONG).show();
		}
	}
}
