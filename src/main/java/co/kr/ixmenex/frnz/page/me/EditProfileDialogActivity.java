/*
 * Lets the user edit their nickname and profile message in a dimmed, dialog-styled window,
 * prefilled from the values stored in preferences. A counter shows the message's current length
 * against a fixed 30 and is refreshed on every message change. The complete button normalizes both
 * fields and sends them through UpdateProfileTask. Only when that task reports success are the
 * field values written back to preferences, after which the window closes with RESULT_OK and no
 * extras.
 */
package co.kr.ixmenex.frnz.page.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.UpdateProfileTask;

public class EditProfileDialogActivity extends BaseActivity  implements View.OnClickListener, TextWatcher{
	TextView leng;
	EditText nickname;
	EditText message;
	/**
	 * Used only as the right-hand side of the counter text, for example 12/30.
	 */
	private String MAX_NUM = "30";
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_edit_profile_layout);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		// Four fifths of the screen width in pixels, so a 720-pixel-wide display gives 576.
		getWindow().setLayout( width * 4 / 5, LayoutParams.WRAP_CONTENT);
		getWindow().getAttributes().dimAmount=0.7f;
		getWindow().addFlags(LayoutParams.FLAG_DIM_BEHIND);

		ActionTitle title = new ActionTitle(this, findViewById(R.id.alert_title), ActionTitle.TITLE_THEME_GREEN);
		title.setTitleText(getString(R.string.edit_profile));

		((ImageView) findViewById(R.id.dialog_finish_btn)).setOnClickListener(this);
		((TextView) findViewById(R.id.edit_complete_btn)).setOnClickListener(this);

		nickname = (EditText) findViewById(R.id.edit_profile_nickname);
		nickname.setText(preference.getMyNickname());

		message = (EditText) findViewById(R.id.edit_profile_message);
		message.setText(preference.getMyProfileMsg());
		message.addTextChangedListener(this);
		
		leng = (TextView) findViewById(R.id.edit_profile_length);
		// Set here by hand because the message was filled before the watcher was added, so
		// afterTextChanged did not run for the prefilled text.
		leng.setText(message.getText().length()+"/"+MAX_NUM);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_finish_btn:
			finish();
			break;
		case R.id.edit_complete_btn:
			// An empty or whitespace-only nickname falls back to the stored one. Otherwise the
			// trimmed text is written back into the field, so the success handler saves the
			// trimmed value.
			if (TextUtils.isEmpty(nickname.getText().toString().trim()))
				nickname.setText(preference.getMyNickname());
			else
				nickname.setText(nickname.getText().toString().trim());
			
			// A blank message is replaced by a single space rather than sent empty, and this
			// setText also refreshes the counter to 1/30.
			if (TextUtils.isEmpty(message.getText().toString().trim()))
				message.setText(" ");
			new UpdateProfileTask(this, nickname.getText().toString(), message.getText().toString(), new UpdateProfileListener()).showProgress(true).execute();
			break;
		default:
			break;
		}
	}

	class UpdateProfileListener extends PostTaskListener {
		@Override public void onSuccess(Object result) {
			// Stores what the fields hold when the task succeeds, which after onClick's
			// normalization is the text that was sent.
			preference.setMyNickname(nickname.getText().toString());
			preference.setMyProfileMsg(message.getText().toString());
			
			Intent it = new Intent();
			setResult(Activity.RESULT_OK, it);
			finish();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		leng.setText(message.getText().length()+"/"+MAX_NUM);
	}
}
