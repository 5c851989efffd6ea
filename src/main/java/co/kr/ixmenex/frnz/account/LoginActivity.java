/*
 * Email and password login screen that also starts ID and password recovery. Login runs LoginTask
 * either from the send button or automatically when the post_signup extra is true. LoginListener
 * then stores the returned user id, email, XMPP password and access token in preference, with
 * token type "frnz", before closing. Find ID opens FindIdDialogActivity for a result that fills
 * the id field. Find password validates the typed id as an email and runs FindPasswordTask.
 */
package co.kr.ixmenex.frnz.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.account.task.LoginTask;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.tasks.FindPasswordTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;

import java.util.Map;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	
	EditText id, pwd;
	TextView send, findId, findPwd;

	@Override
	public void onStart() {
		super.onStart();
		trackScreen(R.string.track_sso_login);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		ActionTitle titleBar = new ActionTitle(this, findViewById(R.id.login_title), ActionTitle.TITLE_THEME_GREEN);
		titleBar.setTitleText(getString(R.string.login).toUpperCase());
		
		id = (EditText) findViewById(R.id.login_id_edit);
		pwd = (EditText) findViewById(R.id.login_pwd_edit);
		
		findId = (TextView) findViewById(R.id.find_id_btn);
		findId.setPaintFlags(findId.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		findId.setOnClickListener(this);
		
		findPwd = (TextView) findViewById(R.id.find_pwd_btn);
		findPwd.setPaintFlags(findId.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		findPwd.setOnClickListener(this);
		
		send = (TextView) findViewById(R.id.login_send);
		send.setOnClickListener(this);
		
		// When post_signup is true, the passed email and password are filled into the fields and
		// LoginTask runs at once, without a button press.
		if(getIntent().getBooleanExtra("post_signup", false)) {
			id.setText(getIntent().getStringExtra("email"));
			pwd.setText(getIntent().getStringExtra("password"));
			new LoginTask(this, id.getText().toString(), pwd.getText().toString(), new LoginListener()).showProgress(true).execute();
		}
	}

	public void onClick(View v) {
		if(v.getId() == R.id.find_id_btn) {
			trackScreenEvent(R.string.track_sso_login, R.string.track_sso_login, R.string.track_sso_login_findid, 0);
			// Request code 1010 must match the check in onActivityResult, or the returned email is
			// ignored.
			startActivityForResult(new Intent(this, FindIdDialogActivity.class), 1010);
		} else if(v.getId() == R.id.find_pwd_btn) {
			// The id is trimmed both for this check and for the task, so leading or trailing
			// spaces do not cause a rejection.
			if(!isValidEmailPattern(id.getText().toString().trim())) {
    			Toast.makeText(this, R.string.find_pwd1_desc1, Toast.LENGTH_SHORT).show();
    		} else {
    			new FindPasswordTask(this, id.getText().toString().trim(), new FindPasswordListener()).showProgress(true).execute();
    		}
		} else if(v.getId() == R.id.login_send) {
			trackScreenEvent(R.string.track_sso_login, R.string.track_sso_login, R.string.track_sso_login_send, 0);
			new LoginTask(LoginActivity.this, id.getText().toString(), pwd.getText().toString(), new LoginListener()).showProgress(true).execute();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful result for request 1010 is used; any other result leaves the id field
		// as it was.
		if(resultCode == Activity.RESULT_OK && requestCode == 1010) {
			String email = data.getStringExtra("email");
			id.setText(email);
		}
	}
	
	class LoginListener extends PostTaskListener {
		
		@Override
		public void onSuccess(Object obj) {
			Map<String, String> result = (Map<String, String>) obj;
			
			preference.setMyUserId(result.get("user_id"));
			preference.setMyEmail(result.get("email"));
			preference.setXmppPassword(result.get("password"));
			preference.setSSOAccessToken(result.get("access_token"));
			preference.setTokenType("frnz");
        	
			LoginActivity.this.finish();
		}
	}
	
	private boolean isValidEmailPattern(String str) {
		Pattern EMAIL_ADDRESS_PATTERN =  Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
					"\\@" +
					"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
					"(" +
						"\\." +
						"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
					")+"
			);
				
		return EMAIL_ADDRESS_PATTERN.matcher(str).matches();
	}
	
	class FindPasswordListener extends PostTaskListener {

		@Override
		public void onSuccess(Object obj) {
			Map<String, String> r = (Map<String, String>) obj;
			// Only shows a toast; the returned map is not read.
			Toast.makeText(LoginActivity.this, R.string.sent_temporary_password_message, Toast.LENGTH_SHORT).show();
		}
	}
}
