/*
 * Shows a dimmed, dialog-like screen listing each distinct language among the platform's available
 * locales, lets the user pick one, and saves it to the server and to local preferences. onCreate
 * runs makeList, then setPreviousValue to mark the stored language, then setSearchField; they
 * share list and mAdapter, so makeList must come first. Done finds the selected entry and starts
 * SetMyLanguageTask with its lowercase code. SetMyLanguageListener stores that code and finishes
 * with RESULT_OK on success, or just finishes on failure.
 */
package co.kr.ixmenex.frnz.page.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.data.LanguageListData;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.page.find.LanguageListAdapter;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.SetMyLanguageTask;

import java.util.ArrayList;
import java.util.Locale;

public class SetLanguageActivity extends BaseActivity implements OnFocusChangeListener, OnClickListener{
	public final static int SET_LANGUAGE_ACTIVITY_REQUEST_CODE = 2020;
	public final static String SET_LANGUAGE_CODE_DATA = "set_language_code_data";

	ArrayList<LanguageListData> defautList = new ArrayList<LanguageListData>();
	/**
	 * Backing list shared by the adapter, the row click handler, setPreviousValue and both Done
	 * paths; the selected flag is the only record of the choice, and after any click at most one
	 * entry has it set.
	 */
	ArrayList<LanguageListData> list = new ArrayList<LanguageListData>();

	private ListView mLanguageList;
	private LanguageListAdapter mAdapter;
	
	private static int MAX_LANGUAGE_SELECT = 3;
	
	View editorCover;
	EditText searchEdit;
	View clearBtn;
	Dialog mDialog;

	private String[] isoCodes;

	{
		isoCodes = Locale.getISOCountries();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		v.getId();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must precede setContentView, since Android rejects window features requested after
		// content is set; with the 0.5 dim it makes the screen look like a dialog.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_filter_language);
		getWindow().getAttributes().dimAmount = 0.5f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		ActionTitle titleBar = new ActionTitle(this, findViewById(R.id.filter_title), ActionTitle.TITLE_THEME_GREEN);
		titleBar.setTitleText(getString(R.string.language).toUpperCase());
		titleBar.setRightActionText(R.string.done, new OnClickListener() {
			@Override
			public void onClick(View v) {
				applyClicked(v);
			}
		});
		
		((ImageView) findViewById(R.id.dialog_finish_btn)).setOnClickListener(this);

		makeList();
		setPreviousValue();
		setSearchField();
	}

	private void makeList() {
		
		Locale[] iso = Locale.getAvailableLocales();

		// Several locales can share one language, for example en_US and en_GB. The inner scan
		// keeps only the first locale met for each language code, and that locale's
		// getDisplayLanguage, in the device's default locale, becomes the name.
		for (Locale locale : iso) {
			boolean sameCode = false;
			for (LanguageListData ll : list) {
				if (locale.getLanguage().equals(ll.code)) {
					sameCode = true;
					break;
				}
			}

			if (!sameCode) {
				LanguageListData data = new LanguageListData();
				data.code = locale.getLanguage();
				data.name = locale.getDisplayLanguage();
				data.selected = false;
				
				// Frequently chosen languages go to the top of the list
				String languageCode = data.code.toLowerCase();
				if ("en".equals(languageCode) || "ko".equals(languageCode) || "ja".equals(languageCode) || "zh".equals(languageCode) ||
					"es".equals(languageCode) || "fr".equals(languageCode) || "de".equals(languageCode) || "it".equals(languageCode) ||
					"pt".equals(languageCode) || "hi".equals(languageCode) ||
					"vi".equals(languageCode) || "ar".equals(languageCode) || "th".equals(languageCode) || "id".equals(languageCode) ||
					"ru".equals(languageCode) || "tr".equals(languageCode) || "nl".equals(languageCode) || "pl".equals(languageCode))
				{
					// Front insertion reverses the order of these codes: if ko is met before en,
					// en ends up above ko, and both sit above every other language.
					list.add(0, data);
				} else {
					list.add(data);
				}
			}
		}

		// A shallow copy holding the same objects as list, so selected flags are shared between
		// the two.
		defautList.addAll(list);

		mLanguageList = (ListView) findViewById(R.id.language_list);
		mAdapter = new LanguageListAdapter(this, list);

		mLanguageList.setAdapter(mAdapter);
		mLanguageList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View clickedView, int position, long id) {
				// Single choice: tapping an unselected row clears every flag and sets only that
				// one, while tapping the selected row keeps it selected.
				if (!list.get(position).selected) {
					for (int i = 0; i < list.size(); i++) {
						list.get(i).selected = false;
					}
					list.get(position).selected = true;
			    }
				
				mAdapter.notifyDataSetChanged();
			}
		});
	}


	private void setPreviousValue() {
		
		int i = 0;
		// Compared with the lowercase code that SetMyLanguageListener saves; codes are unique
		// after makeList, so at most one row is preselected, and none if nothing matches.
		String Language = preference.getMyLanguage();
		for (LanguageListData data : list) {
			if (data.code.toLowerCase().equals(Language)) {
				list.get(i).selected = true;
			}
			i ++;
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	private void setSearchField() {
		editorCover = findViewById(R.id.find_search_cover);
		searchEdit = (EditText) findViewById(R.id.find_search_editor);
		clearBtn = (View) findViewById(R.id.find_edit_clear);
		
		// The cover hides the editor until tapped; tapping removes it, focuses the editor and
		// opens the keyboard, and it returns when focus leaves a blank editor.
		editorCover.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				editorCover.setVisibility(View.GONE);
				searchEdit.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
				imm.showSoftInput(searchEdit, 0);
			}
		});
		
		searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (searchEdit.getText().toString().trim().equals(""))
						editorCover.setVisibility(View.VISIBLE);
				}
			}
		});
		
		searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the keyboard action to the default handling.
				return false;
			}
		});
		
		clearBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the text fires onTextChanged, so the adapter is filtered again with an
				// empty string.
				searchEdit.setText("");
			}
		});
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}
			
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters on every change using the whole text lowercased in the default locale.
				mAdapter.filter(searchEdit.getText().toString().toLowerCase(Locale.getDefault()));
			}
		});
	}
	
	
	public void applyClicked(View view) {
		
		// i stops at the first selected entry; with none selected it ends equal to list.size().
		int i = 0;
		for (LanguageListData data : list) {
			if (data.selected) break;
			i ++;
		}
		
		// Nothing selected
		if (i >= list.size()) return;
		
		new SetMyLanguageTask(this, list.get(i).code.toLowerCase(), new SetMyLanguageListener())
			.showProgress(true).execute();
	}
	
	
	@Override
	protected void onResume() {
		// Turns off the transition animation when this screen comes to the front.
		overridePendingTransition(0,0);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		
		switch (id) {
		case R.id.dialog_finish_btn:
			finish();
			break;
		}
	}
	
	class SearchUsercodeListener extends PostTaskListener {
		@Override
		public void onSuccess(Object object) {
			mAdapter.notifyDataSetChanged();
		}
		
		@Override
		public void onException(Object object) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	class SetMyLanguageListener extends PostTaskListener {
		@Override
		public void onSuccess(Object object) {
			// The selection is looked up again, so it must still be set when the task reports
			// back; applyClicked starts the task only when one exists.
			int i = 0;
			for (LanguageListData data : list) {
				if (data.selected) break;
				i ++;
			}
			
			preference.setMyLanguage(list.get(i).code.toLowerCase());
			
			Intent intent = new Intent();
			SetLanguageActivity.this.setResult(RESULT_OK, intent);
			SetLanguageActivity.this.finish();
		}
		
		@Override
		public void onException(Object object) {
			// Closes without setResult, so the caller gets Android's default RESULT_CANCELED and
			// the stored language stays unchanged.
			SetLanguageActivity.this.finish();
		}
	}
	

}
