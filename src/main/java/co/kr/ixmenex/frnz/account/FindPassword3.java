/*
 * Sets a new password as the final recovery step, for the email handed over by FindPassword2. The
 * finish button first checks that both fields hold at least PASSWORD_LEAST_NUM characters, then
 * that they are equal. Either failure shows a one-button dialog. Only then does it run
 * FindChangePasswordTask. On success the listener shows a toast, opens LoginActivity and closes
 * this screen.
 */
package co.kr.ixmenex.frnz.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.account.task.FindChangePasswordTask;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;

public class FindPassword3 extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Minimum length in characters for both fields; "abc12" (5) is refused, while "abc123" (6)
	 * passes this check.
	 */
	private final int PASSWORD_LEAST_NUM = 6;
	
	TextView finish;
	
	EditText pwd1, pwd2;
	Dialog mDialog;
	String email;

	@Override
	public void onStart() {
		super.onStart();
		trackScreen(R.string.track_sso_findpwd_reset);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password_3);
		
		ActionTitle titleBar = new ActionTitle(this, findViewById(R.id.find_pwd_title), ActionTitle.TITLE_THEME_GREEN);
		titleBar.setTitleText(getString(R.string.find_pwd));
		
		email = getIntent().getStringExtra("email");
		pwd1 = (EditText) findViewById(R.id.find_pwd3_newpwd);
		pwd2 = (EditText) findViewById(R.id.find_pwd3_newpwd_again);
		finish = (TextView) findViewById(R.id.find_pwd3_finish);
		finish.setOnClickListener(this);
	}

	public void onClick(View v) {
		if(v.getId() == R.id.find_pwd3_finish) {
			
			// Length is checked before equality, so two identical short entries still get the
			// length dialog rather than the mismatch one.
			if(pwd1.length() < PASSWORD_LEAST_NUM || pwd2.length() < PASSWORD_LEAST_NUM) {
				mDialog = DialogView.oneButtonDialogShow(FindPassword3.this,
						getString(R.string.not_yet),
					    getString(R.string.confirm),
					    new View.OnClickListener() {
							public void onClick(View v) {
								DialogView.closeDialog(mDialog);
							}
						});
				mDialog.show();
			} else {
				if(!(pwd1.getText().toString().equals(pwd2.getText().toString()))) {
					mDialog = DialogView.oneButtonDialogShow(FindPassword3.this,
							getString(R.string.find_pwd3_pwd_notsame),
						    getString(R.string.confirm),
						    new View.OnClickListener() {
								public void onClick(View v) {
									DialogView.closeDialog(mDialog);
								}
							});
					mDialog.show();
				} else {
					// Only pwd1 is sent, since the branch above has already proved it equals pwd2.
					new FindChangePasswordTask(this, email, pwd1.getText().toString(),
							new FindChangePasswordListener()).showProgress(true).execute();
				}
			}
		}
	}
	
	class FindChangePasswordListener extends PostTaskListener {

		@Override
		public void onSuccess(Object obj) {
			Toast.makeText(FindPassword3.this, getString(R.string.find_pwd3_pwd_changed), Toast.LENGTH_SHORT).show();
			startActivity(new Intent(FindPassword3.this, LoginActivity.class));
			// Qualified with the outer class so the Activity is closed from inside the listener.
			FindPassword3.this.finish();
		}
	}
}
