package co.kr.ixmenex.frnz.main;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.manager.api.ApiHelper;

import java.util.Locale;

/**
 * Shows the notice or help page of the API server in a WebView; the "type" extra ("Notice" or
 * "Help", from MoreActivity) picks the page, in the device language like the API requests.
 */
public class WebViewPage extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_page);

		String type = getIntent().getStringExtra("type");
		WebView wv = (WebView) findViewById(R.id.webview);
		// links stay in this view instead of opening the browser
		wv.setWebViewClient(new WebViewClient());
		// Lowercased with Locale.US so "Help" becomes "help" under any device locale. A missing
		// extra opens the notice page. For example, language "en" and "Help" append
		// "en/application/help".
		wv.loadUrl(ApiHelper.API_URL + Locale.getDefault().getLanguage() + "/application/"
				+ (type == null ? "notice" : type.toLowerCase(Locale.US)));
	}
}
