/*
 * Shows a dimmed, dialog-styled window where the user types an interest or picks one from a row of
 * recommended tags, then sends it to the server. Tapping a recommended tag only copies its text
 * into the input. The add button trims the text and, if anything remains, runs AddInterestTask
 * with a progress indicator. On success, AddInterestListener hands the server's interest value
 * back to the caller as the post_addinterest extra with RESULT_OK and closes the window. The input
 * filter limits what can be typed, and the text watcher shows the clear button only while the
 * input has text.
 */
package co.kr.ixmenex.frnz.page.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.TagsViewEventListener;
import co.kr.ixmenex.frnz.custom.TagsViewGroup;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.tasks.AddInterestTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;

import java.util.Map;

public class AddInterestDialogActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
	View clearBtn;
	EditText interestInput;

	private TagsViewGroup recommends;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_add_interest);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		// The width is four fifths of the screen width in pixels, using integer math, so a
		// 1080-pixel-wide display gives 864.
		getWindow().setLayout( width * 4 / 5, LayoutParams.WRAP_CONTENT);
		getWindow().getAttributes().dimAmount=0.7f;
		getWindow().addFlags(LayoutParams.FLAG_DIM_BEHIND);

		ActionTitle title = new ActionTitle(this, findViewById(R.id.alert_title), ActionTitle.TITLE_THEME_GREEN);
		title.setTitleText(getString(R.string.register_interests));
		
		clearBtn = findViewById(R.id.add_interest_input_clear);
		// Hidden at start because the input begins empty, and afterTextChanged toggles it from
		// then on.
		clearBtn.setVisibility(View.GONE);
		clearBtn.setOnClickListener(this);
		((ImageView) findViewById(R.id.dialog_finish_btn)).setOnClickListener(this);
		((TextView) findViewById(R.id.add_interest_btn)).setOnClickListener(this);

		interestInput = (EditText) findViewById(R.id.add_interest_input);
		interestInput.addTextChangedListener(this);
		interestInput.setFilters(new InputFilter[]{filter}); 
		
		// init recommend Interests
		recommends = (TagsViewGroup) findViewById(R.id.add_interest_tag);
		recommends.setCustomLeftPadding(0);
		// The tags are the hot-interest subjects held in preferences, and the listener below
		// expects each tag view's tag to be its String text.
		ArrayAdapter<String> adapter =new ArrayAdapter<String>(this,R.layout.tag_text_dialog, preference.getHotInterests().subject);
		recommends.setAdapter(adapter);
		recommends.setOnTagsViewEventListener(new TagsViewEventListener() {
			@Override
			public void onTagsViewEvent(View viewEvent) {
				trackScreenEvent(R.string.screen_myprofile,R.string.screen_myprofile,R.string.myprofile_addinterest_recom,0);
				// Setting the text runs afterTextChanged, which shows the clear button, and the
				// input filter also applies to text set this way.
				interestInput.setText((String) viewEvent.getTag());
			}
		});
	}
	

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_finish_btn:
			finish();
			break;
		case R.id.add_interest_input_clear:
			interestInput.setText("");
			break;
		case R.id.add_interest_btn:
			// Blank or whitespace-only input does nothing, and the trimmed text is what gets sent.
			if (!interestInput.getText().toString().trim().equals("")){
				trackScreenEvent(R.string.screen_myprofile,R.string.screen_myprofile,R.string.myprofile_addinterest_add,0);
				new AddInterestTask(this, interestInput.getText().toString().trim(), new AddInterestListener()).showProgress(true).execute();
			}
			break;
		default:
			break;
		}
	}

	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
	@Override public void afterTextChanged(Editable s) {
		if (TextUtils.isEmpty(s))
			clearBtn.setVisibility(View.GONE);
		else 
			clearBtn.setVisibility(View.VISIBLE);
	}

	class AddInterestListener extends PostTaskListener {
		@SuppressWarnings("unchecked")
		@Override public void onSuccess(Object result) {
			// Assumes the task result is a map of strings, so a missing interest key puts a null
			// extra.
			Map<String,String> responseMap = (Map<String, String>)result;

			Intent it = new Intent();
			it.putExtra("post_addinterest", responseMap.get("interest"));
			setResult(Activity.RESULT_OK, it);
			finish();
		}
	}

	/**
	 * Accepts an inserted chunk only if every character is a letter, digit or space, and only
	 * while the field holds fewer than 20 characters. Otherwise it returns an empty string, which
	 * drops the whole chunk, while returning null keeps the chunk unchanged.
	 */
	InputFilter filter = new InputFilter() { 

		@Override 
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 

			for(int i = start; i < end; i++) {  // start 와 end 는 입력되려는 글씨의 시작과 끝 위치를 나타냅니다.
				if (!Character.isLetterOrDigit(source.charAt(i)) && source.charAt(i) != ' ') { 
					return ""; 
				}
				// This check is inside the loop, so a deletion, where start equals end, never
				// reaches it and is always allowed, even when the field already holds 20 or more
				// characters.
				if (dest.length() >= 20)
					return "";
			}
			return null; 
		}
	}; 
}
