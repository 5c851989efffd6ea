/*
 * Offers one-tap login for the account whose email arrives as an intent extra. The quick login
 * button runs QuickLoginTask with that email alone. Its listener writes the returned user id,
 * email, XMPP password and access token to preference, then closes. The other button switches to
 * the full LoginActivity, and close simply finishes.
 */
package co.kr.ixmenex.frnz.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.account.task.QuickLoginTask;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;

import java.util.Map;

public class QuickLoginActivity extends BaseActivity implements View.OnClickListener {
	
	TextView account, login, another;
	ImageView close;

	@Override
	public void onStart() {
		super.onStart();
		trackScreen(R.string.track_sso_quicklogin);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_login);
		
		account = (TextView) findViewById(R.id.quick_login_account);
		account.setText(getIntent().getStringExtra("email"));
		
		close = (ImageView) findViewById(R.id.close_quick_login);
		close.setOnClickListener(this);
		
		login = (TextView) findViewById(R.id.quick_login_btn);
		login.setOnClickListener(this);
		another = (TextView) findViewById(R.id.another_login_btn);
		another.setOnClickListener(this);
	}

	public void onClick(View v) {
		if(v.getId() == R.id.close_quick_login) finish();
		else if(v.getId() == R.id.quick_login_btn) {
			trackScreenEvent(R.string.track_sso_quicklogin, R.string.track_sso_quicklogin, R.string.track_sso_quicklogin_send, 0);
			// The email is read back from the displayed TextView, so the task receives exactly
			// what the extra put there.
			new QuickLoginTask(this, account.getText().toString(), new QuickLoginListener()).showProgress(true).execute();
		} else if(v.getId() == R.id.another_login_btn) {
			trackScreenEvent(R.string.track_sso_quicklogin, R.string.track_sso_quicklogin, R.string.track_sso_quicklogin_reset, 0);
			// Finishing after starting LoginActivity keeps back navigation from returning to this
			// screen.
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}
	
	class QuickLoginListener extends PostTaskListener {
		
		@Override
		public void onSuccess(Object obj) {
			Map<String, String> result = (Map<String, String>) obj;
			
			// Unlike the other login listeners, this one leaves the stored token type unchanged.
			preference.setMyUserId(result.get("user_id"));
			preference.setMyEmail(result.get("email"));
			preference.setXmppPassword(result.get("password"));
			preference.setSSOAccessToken(result.get("access_token"));
        	QuickLoginActivity.this.finish();
		}
	}
}
