/*
 * Shows one notice from the title, date and content extras of the launching intent, with a back
 * arrow in the title bar that finishes the activity.
 */
package co.kr.ixmenex.frnz.page.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.main.BaseActivity;

public class NoticeDetailActivity extends BaseActivity{			

	TextView dateText;
	TextView contentText;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_detail_layout);
		 
		ActionTitle titleBar = new ActionTitle(this, findViewById(R.id.notice_detail_title), ActionTitle.TITLE_THEME_GREEN);
		titleBar.setTitleText(getIntent().getStringExtra("title"));
		titleBar.setLeftAction(R.drawable.actionbar_left_back, new View.OnClickListener() {
			@Override 
			public void onClick(View view) { 
				NoticeDetailActivity.this.finish();
			} 
		});
		
		dateText = (TextView) findViewById(R.id.notice_date);
		contentText = (TextView) findViewById(R.id.notice_content);
		dateText.setText(getIntent().getStringExtra("date"));
		
		contentText.setText(getIntent().getStringExtra("content"));
		
		WebView wv = (WebView) findViewById(R.id.webview);
		
		// The same content string is also rendered here as HTML, with no base URL and UTF-8
		// encoding, so it appears as plain text in the TextView and formatted in the WebView.
		wv.loadDataWithBaseURL(null, getIntent().getStringExtra("content"), "text/html", "utf-8", null);
	}
}
