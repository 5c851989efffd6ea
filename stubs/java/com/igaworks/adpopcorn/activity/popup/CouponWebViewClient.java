// Stand-in for the IGAWorks SDK's CouponWebViewClient: the coupon box page loads as a plain page.
package com.igaworks.adpopcorn.activity.popup;

import android.webkit.WebViewClient;

class CouponWebViewClient extends WebViewClient {
	final APDialogCreator$CouponBoxDialog dialog;

	CouponWebViewClient(APDialogCreator$CouponBoxDialog dialog) {
		this.dialog = dialog;
	}
}
