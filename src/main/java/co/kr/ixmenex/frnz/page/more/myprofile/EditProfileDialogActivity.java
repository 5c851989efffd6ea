/*
 * Dialog-styled screen for editing the user's nickname and profile message, with both fields
 * filled in from stored preferences. The leng counter shows the message length against MAX_NUM,
 * and it is refreshed after every edit because only the message field has this TextWatcher. On
 * confirm, blank fields are replaced before UpdateProfileTask runs. Only when the task succeeds
 * does UpdateProfileListener save both values to preferences, return RESULT_OK and close.
 */
package co.kr.ixmenex.frnz.page.more.myprofile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.UpdateProfileTask;

public class EditProfileDialogActivity extends BaseActivity implements OnClickListener, TextWatcher {
	/**
	 * Used only as the text after the slash in the counter.
	 */
	private String MAX_NUM = "30";
	TextView leng;
	EditText nickname;
	EditText message;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_edit_profile_layout);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		getWindow().setLayout(width * 4 / 5, LayoutParams.WRAP_CONTENT);
		getWindow().getAttributes().dimAmount = 0.7f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		ActionTitle titleBar = new ActionTitle(this, findViewById(R.id.alert_title), ActionTitle.TITLE_THEME_GREEN);
		titleBar.setTitleText(getString(R.string.edit_profile));
		
		((ImageView)findViewById(R.id.dialog_finish_btn)).setOnClickListener(this);
		((TextView)findViewById(R.id.edit_complete_btn)).setOnClickListener(this);
	
		nickname = (EditText)findViewById(R.id.edit_profile_nickname);
		nickname.setText(preference.getMyNickname());
		message = (EditText)findViewById(R.id.edit_profile_message);
		message.setText(preference.getMyProfileMsg());
		message.addTextChangedListener(this);
		leng = (TextView)findViewById(R.id.edit_profile_length);
		// A stored message of 12 characters, for example, shows "12/30".
		leng.setText(message.getText().length()+"/"+MAX_NUM);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.dialog_finish_btn:
			finish();
			break;
		case R.id.edit_complete_btn:
			// A blank nickname is reset to the stored one, so the current nickname is sent
			// unchanged.
			if(TextUtils.isEmpty(nickname.getText().toString().trim())){
				nickname.setText(preference.getMyNickname());
			}
			// A blank message becomes a single space, so the task always gets a non-empty message.
			// This setText also fires afterTextChanged, so the counter then reads "1/30".
			if(TextUtils.isEmpty(message.getText().toString().trim())){
				message.setText(" ");
			}
			new UpdateProfileTask(this,nickname.getText().toString(),message.getText().toString(),new UpdateProfileListener()).showProgress(true).execute();
			break;
		}
	
	}
	class UpdateProfileListener extends PostTaskListener{
		@Override
		public void onSuccess(Object obj) {
			// Preferences are written only here, on success, and the values are read back from the
			// fields, including any replacement made in onClick.
			preference.setMyNickname(nickname.getText().toString());
			preference.setMyProfileMsg(message.getText().toString());
			Intent result = new Intent(); 
			setResult(RESULT_OK, result); 
		     finish();
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
		// The Editable argument is not used; the length is read from the message field, which is
		// the only field watched.
		leng.setText(message.getText().length()+"/"+MAX_NUM);
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {	
	}
	
}
