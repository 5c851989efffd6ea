// Stand-in for the IGAWorks SDK's CouponShareDialog: what its share buttons' listeners use (the
// text to share, two modes, and a copy of the text to the clipboard).
package com.igaworks.adpopcorn.activity.popup;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

public class CouponShareDialog extends Dialog {
	static class Labels {
		String chooserTitle = "Share";
		String shareErrorMessage = "Could not share";
	}

	Context context;
	EditText shareText;
	Labels labels = new Labels();
	int mode;

	public CouponShareDialog(Context context) {
		super(context);
		this.context = context;
		shareText = new EditText(context);
		setContentView(shareText);
	}

	static void selectMode(CouponShareDialog dialog, int mode) {
		dialog.mode = mode;
	}

	void handleShareText(String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("share", text));
	}
}
