/*
 * Dialog-styled screen for adding one interest to the user's profile. The text comes either from
 * typing, which passes through filter, or from tapping a recommended tag built from the stored hot
 * interests, which copies the tag text into the input. The confirm button sends the trimmed text
 * through AddInterestTask. On success, AddInterestListener returns the server's interest value
 * under post_addinterest with RESULT_OK and closes the screen. afterTextChanged keeps the clear
 * button visible only while the input holds text.
 */
package co.kr.ixmenex.frnz.page.more.myprofile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.TagsViewEventListener;
import co.kr.ixmenex.frnz.custom.TagsViewGroup;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.tasks.AddInterestTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;

import java.util.Map;

public class AddInterestDialogActivity extends BaseActivity implements OnClickListener, TextWatcher {

	EditText interestInput;
	View clearBtn;
	private TagsViewGroup recommends;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_add_interest);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels;

		// The dialog is four fifths of the screen width, for example 864 px on a 1080 px screen,
		// and the activity behind it is dimmed.
		getWindow().setLayout(width * 4 / 5, LayoutParams.WRAP_CONTENT);
		getWindow().getAttributes().dimAmount = 0.7f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		clearBtn = findViewById(R.id.add_interest_input_clear);
		clearBtn.setVisibility(View.GONE);
		clearBtn.setOnClickListener(this);

		((ImageView)findViewById(R.id.dialog_finish_btn)).setOnClickListener(this);
		((TextView)findViewById(R.id.add_interest_btn)).setOnClickListener(this);

		interestInput = (EditText)findViewById(R.id.add_interest_input);
		interestInput.addTextChangedListener(this);
		// filter is a field initializer, so it is assigned during construction, before onCreate
		// runs.
		interestInput.setFilters(new InputFilter[] {filter});

		recommends = (TagsViewGroup)findViewById(R.id.add_interest_tag);
		recommends.setCustomLeftPadding(0);

		// Each hot interest subject becomes one tag view, laid out with the tag_text_dialog item
		// layout.
		ArrayAdapter<String> saa = new ArrayAdapter<String>(this, R.layout.tag_text_dialog, preference.getHotInterests().subject);
		recommends.setAdapter(saa);
		recommends.setOnTagsViewEventListener(new TagsViewEventListener() {

			@Override
			public void onTagsViewEvent(View v) {
				trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_addinterest_recom, 0);
				// The tag text is read from the view's tag. Setting it fires afterTextChanged,
				// which shows the clear button.
				interestInput.setText((String)v.getTag());
			}
		});
	}

	// 문자, 숫자, 공백만 허용하고 20자를 넘으면 입력을 막는다.
	InputFilter filter = new InputFilter() {
		// Returning "" drops the whole inserted chunk, and returning null keeps it as typed.
		// Deletions have an empty source, so the loop does not run and they always pass. Pasting
		// "ab-c" is rejected as a whole because of the '-'.
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			for (int i = start; i < end; i++) {
				// Because && binds tighter than ||, this reads as (not a letter or digit and not a
				// space) or the field already holding 20 or more characters.
				if (!Character.isLetterOrDigit(source.charAt(i)) && !(source.charAt(i) == ' ') || dest.length() >= 20) {
					return "";
				}
			}
			return null;
		}
	};

	class AddInterestListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			@SuppressWarnings("unchecked")
			Map<String, String> result = (Map<String, String>)obj;
			Intent intent = new Intent();
			intent.putExtra("post_addinterest", result.get("interest"));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.add_interest_btn:
			// Blank input does nothing. The text is trimmed both for this check and before it is
			// sent.
			if (!interestInput.getText().toString().trim().equals("")) {
				trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_addinterest_add, 0);
				new AddInterestTask(this, interestInput.getText().toString().trim(), new AddInterestListener()).showProgress(true).execute();
			}
			break;
		case R.id.add_interest_input_clear:
			interestInput.setText("");
			break;
		case R.id.dialog_finish_btn:
			finish();
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The clear button is visible only while the field holds text, which covers both typed and
		// tag-filled input.
		if (TextUtils.isEmpty(s))
			clearBtn.setVisibility(View.GONE);
		else
			clearBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
