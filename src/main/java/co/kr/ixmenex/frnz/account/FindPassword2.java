/*
 * Verifies the user's phone with an SMS code as the second step of password recovery. The email
 * and phone arrive as intent extras and are shown as text only. Pressing send runs
 * RequestSMSSendTask, whose listener stores the returned code in preference. Confirm compares the
 * typed code with that stored value. An SMS broadcast receiver, listening only between onResume
 * and onPause, fills the code field from an incoming message. A match opens FindPassword3 with the
 * email and closes this screen.
 */
package co.kr.ixmenex.frnz.account;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.account.task.RequestSMSSendTask;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;

public class FindPassword2 extends BaseActivity implements View.OnClickListener {
	
	TextView email, phone, send, confirm, cancel;
	EditText authNum;
	/**
	 * Created once in onCreate and reused for every register and unregister pair, so onPause
	 * always unregisters the same instance that onResume registered.
	 */
	SMSReceiver receiver;
	
	/**
	 * Shared by both one-button dialogs; each dismiss listener closes whatever mDialog holds at
	 * the moment it is clicked.
	 */
	Dialog mDialog;
	
	@Override
	public void onStart() {
		super.onStart();
		trackScreen(R.string.track_sso_findpwd_auth);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password_2);
		
		ActionTitle titleBar = new ActionTitle(this, findViewById(R.id.find_pwd_title), ActionTitle.TITLE_THEME_GREEN);
		titleBar.setTitleText(getString(R.string.find_pwd));
		
		email = (TextView) findViewById(R.id.find_pwd2_email);
		email.setText(getIntent().getStringExtra("email"));
		
		phone = (TextView) findViewById(R.id.find_pwd2_phone);
		phone.setText(getIntent().getStringExtra("phone"));
		
		send = (TextView) findViewById(R.id.find_pwd2_send);
		send.setOnClickListener(this);
		confirm = (TextView) findViewById(R.id.find_pwd2_confirm);
		confirm.setOnClickListener(this);
		cancel = (TextView) findViewById(R.id.find_pwd2_cancel);
		cancel.setOnClickListener(this);
		authNum = (EditText) findViewById(R.id.find_pwd2_auth_num);
		receiver = new SMSReceiver();
	}

	public void onClick(View v) {
		if(v.getId() == R.id.find_pwd2_cancel) finish();
		else if(v.getId() == R.id.find_pwd2_send) {
			new RequestSMSSendTask(this, phone.getText().toString(), new RequestSMSSendListener()).showProgress(true).execute();
		} else if(v.getId() == R.id.find_pwd2_confirm) {
			// An empty code returns silently, with no dialog.
			if(TextUtils.isEmpty(authNum.getText())) return;
			
			// Passes only when the text equals the code saved by RequestSMSSendListener, so a send
			// must have succeeded before confirm can match.
			if(authNum.getText().toString().equals(preference.getSMSAuthNum())) {
				Intent i = new Intent(this, FindPassword3.class);
				i.putExtra("email", email.getText().toString());
				startActivity(i);
				finish();
			} else {
				mDialog = DialogView.oneButtonDialogShow(FindPassword2.this,
						getString(R.string.not_yet),
					    getString(R.string.confirm),
					    new View.OnClickListener() {
							public void onClick(View v) {
								DialogView.closeDialog(mDialog);
							}
						});
				mDialog.show();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors the registerReceiver call in onResume, so SMS messages are only read while this
		// screen is in the foreground.
		unregisterReceiver(receiver);
	}

	class RequestSMSSendListener extends PostTaskListener {

		@Override
		public void onSuccess(Object obj) {
			String num = (String) obj;
			// Saved here so the confirm branch of onClick can compare the typed code against it.
			preference.setSMSAuthNum(num);
			
			mDialog = DialogView.oneButtonDialogShow(FindPassword2.this,
					getString(R.string.not_yet),
				    getString(R.string.confirm),
				    new View.OnClickListener() {
						public void onClick(View v) {
							DialogView.closeDialog(mDialog);
						}
					});
			mDialog.show();
		}
	}
	
	private class SMSReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			Object[] pdus = (Object[])intent.getExtras().get("pdus");
			SmsMessage smsMessage[] = new SmsMessage[pdus.length];
			
			for(int i=0; i<pdus.length; i++) {
	            smsMessage[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
	        }
			
			// Only the body of the first PDU is read, even when the broadcast carries several.
			String message = smsMessage[0].getMessageBody().toString();
			if(message.contains(context.getString(R.string.not_yet))) {
				int start, end;
				// The code is the text between the last "[" and the last "]"; for example, "code
				// [482913]" yields "482913", which is then written into the input field.
				start = message.lastIndexOf("[");
				end = message.lastIndexOf("]");
				
				authNum.setText(message.substring(start + 1, end));
			}
		}
	}
}
