/*
 * Dim-backed dialog that shows the coupon box in a WebView as tall as the screen, with a
 * JavaScript bridge and a custom client attached. onCreate builds the layout and attaches the
 * WebView. If the SDK parameters are ready, it posts the show task at once; otherwise it starts a
 * background thread to initialize them. On detach the WebView is blanked and destroyed. The back
 * key steps back through page history before it dismisses the popup.
 */
package com.igaworks.adpopcorn.activity.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.igaworks.adpopcorn.cores.AdParameter;
import com.igaworks.adpopcorn.cores.RewardManager;
import com.igaworks.adpopcorn.cores.SdkCore;
import com.igaworks.adpopcorn.cores.common.LogHelper;

public class APDialogCreator$CouponBoxDialog extends Dialog {

	private LinearLayout container;
	private APDialogCreator$CouponBoxDialog$AndroidBridgeEventHandler bridge;
	private WebViewClient webViewClient;
	private final String logTag;
	WebView webView;
	private int screenHeight;
	Context context;
	LogHelper logger;
	int dialogMode;
	AdParameter settings;
	/**
	 * Static handler on the main looper, shared by every instance, so work posted from any thread
	 * runs on the UI thread.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	public APDialogCreator$CouponBoxDialog(Context ctx, int themeResId) {
		super(ctx, themeResId);
		logTag = "CouponBoxDialog";
		logger = new LogHelper();

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.4f;
		lpWindow.y = -80;
		this.getWindow().setAttributes(lpWindow);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// The display height is read once here, and the container and the WebView both use it as
		// their fixed height.
		screenHeight = ((WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getHeight();

		this.context = ctx;

		this.settings = SdkCore.getInstance(ctx).getParameter();
	}

	/**
	 * Requires webView, webViewClient, bridge and container to be built already, which onCreate
	 * does before calling this. JavaScript must be enabled for the "inApp" bridge to be reachable
	 * from the page.
	 */
	private void setupWebView() {
		webView.setWebViewClient(webViewClient);

		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.addJavascriptInterface(bridge, "inApp");
		container.addView(webView);
		setContentView(container);
	}

	/**
	 * Safe to call from any thread because ShowDialogRunnable is queued on the shared main-thread
	 * handler.
	 */
	final void notifyReady() {
		handler.post(new ShowDialogRunnable(APDialogCreator$CouponBoxDialog.this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams timpLayout = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, screenHeight);
		container.setLayoutParams(timpLayout);

		bridge = new APDialogCreator$CouponBoxDialog$AndroidBridgeEventHandler(this, context);

		// 웹뷰 기본 설정
		webView = new WebView(context);
		android.widget.LinearLayout.LayoutParams lpWebView = new android.widget.LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, screenHeight);
		webView.setLayoutParams(lpWebView);
		webViewClient = new CouponWebViewClient(APDialogCreator$CouponBoxDialog.this);

		// 파라미터가 준비되지 않았으면 별도 스레드에서 생성
		if(settings.isInitialized()) {
			logger.log(logTag, "AdPOPcornParameter already initialized", 2);
			setupWebView();
			notifyReady();
		} else {
			logger.log(logTag, "AdPOPcornParameter creating...", 2);
			setupWebView();
			new Thread(new ParamInitRunnable(APDialogCreator$CouponBoxDialog.this)).start();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Loading about:blank before destroy halts the current page. Nulling the field makes a
		// second detach do nothing.
		if (webView != null) {
			webView.loadUrl("about:blank");
			webView.destroy();
			webView = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed (returns true) after going back or dismissing. Any exception,
		// such as a null webView after detach, falls through to the default key handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					RewardManager.dismissPopup();
				}
				return result;
			} catch (Exception e) {
				// 실패하면 기본 키 처리로 넘어감
			}
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}
}
