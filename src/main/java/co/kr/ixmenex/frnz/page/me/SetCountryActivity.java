/*
 * Shows a dimmed, dialog-like screen listing each ISO country except ZZ, lets the user pick one,
 * and saves the choice to the server and to local preferences. onCreate runs makeList, then
 * setPreviousValue to mark the stored country, then setSearchField; all three share list and
 * mAdapter, so makeList must run first. The Done action finds the selected entry and starts
 * SetMyCountryTask with its lowercase code. SetMyCountryListener stores that code and finishes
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
import co.kr.ixmenex.frnz.data.CountryListData;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.page.find.CountryListAdapter;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.SetMyCountryTask;

import java.util.ArrayList;
import java.util.Locale;

public class SetCountryActivity extends BaseActivity implements OnFocusChangeListener, OnClickListener{
	public final static int SET_COUNTRY_ACTIVITY_REQUEST_CODE = 2010;
	public final static String SET_COUNTRY_CODE_DATA = "set_country_code_data";

	ArrayList<CountryListData> defautList = new ArrayList<CountryListData>();
	/**
	 * Backing list shared by the adapter, the row click handler, setPreviousValue and both Done
	 * paths; the selected flag is the only record of the user's choice, and after any click at
	 * most one entry has it set.
	 */
	ArrayList<CountryListData> list = new ArrayList<CountryListData>();
	
	private ListView mCountryList;
	private CountryListAdapter mAdapter;
	
	View editorCover;
	EditText searchEdit;
	View clearBtn;
	Dialog mDialog;
	
	private String[] isoCodes;

	{
		// Filled in an instance initializer, so the codes exist before onCreate calls makeList.
		isoCodes = Locale.getISOCountries();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		v.getId();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window features requested after
		// content is set; with the 0.5 dim below, the screen looks like a dialog over the previous
		// one.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_filter_country);
		getWindow().getAttributes().dimAmount = 0.5f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		ActionTitle titleBar = new ActionTitle(this, findViewById(R.id.filter_title), ActionTitle.TITLE_THEME_GREEN);
		titleBar.setTitleText(getString(R.string.country).toUpperCase());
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

		// Each code becomes an entry named in the device's default locale; ZZ is skipped and never
		// reaches the list.
		for (String countryCode : isoCodes) {
			Locale locale = new Locale("", countryCode);
			CountryListData data = new CountryListData();
			data.code = countryCode;
			if (!"ZZ".equals(data.code)) {
				data.name = locale.getDisplayCountry();
				data.selected = false;
				
				// Frequently chosen countries go to the top of the list
				String country = data.code.toLowerCase();
				if ("us".equals(country) || "kr".equals(country) || "jp".equals(country) || "cn".equals(country) ||
					"es".equals(country) || "fr".equals(country) || "de".equals(country) ||
					"it".equals(country) || "gb".equals(country) || "au".equals(country) ||
					"br".equals(country) || "mx".equals(country) || "ar".equals(country) ||
					"in".equals(country) || "vn".equals(country) || "th".equals(country) ||
					"ph".equals(country) || "id".equals(country) || "ru".equals(country) ||
					"sa".equals(country) || "ae".equals(country) || "tr".equals(country) ||
					"nl".equals(country) || "pl".equals(country) || "ca".equals(country) ||
					"tw".equals(country) || "za".equals(country) || "sg".equals(country) ||
					"be".equals(country) || "hk".equals(country))
				{
					// Inserting at index 0 puts these codes above the rest, but in the reverse of
					// the order isoCodes yields them: if KR is met before US, US ends up above KR.
					list.add(0, data);
				} else {
					list.add(data);
				}
			}
		}

		// A shallow copy of the final order, holding the same objects as list, so selected flags
		// are shared between the two.
		defautList.addAll(list);

		mCountryList = (ListView) findViewById(R.id.country_list);
		mAdapter = new CountryListAdapter(this, list);

		mCountryList.setAdapter(mAdapter);
		mCountryList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View clickedView, int position, long id) {
				// Single choice: tapping an unselected row clears every flag and sets only that
				// one, while tapping the row already selected leaves it selected instead of
				// toggling it off.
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
		// Compared with the lowercase code, the form SetMyCountryListener saves; if nothing
		// matches, no row is preselected and Done does nothing until one is tapped.
		String country = preference.getMyCountry();
		for (CountryListData data : list) {
			if (data.code.toLowerCase().equals(country)) {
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
		// opens the soft keyboard, and it returns only when focus leaves a blank editor.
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
				// Emptying the text fires onTextChanged below, so the adapter is filtered again
				// with an empty string.
				searchEdit.setText("");
			}
		});
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}
			
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every change, filtering with the whole text lowercased in the default
				// locale.
				mAdapter.filter(searchEdit.getText().toString().toLowerCase(Locale.getDefault()));
			}
		});
	}
	
	
	public void applyClicked(View view) {
		
		// i stops at the first selected entry; with none selected the loop runs to the end and i
		// equals list.size().
		int i = 0;
		for (CountryListData data : list) {
			if (data.selected) break;
			i ++;
		}
		
		// Nothing selected
		if (i >= list.size()) return;
		
		new SetMyCountryTask(this, list.get(i).code.toLowerCase(), new SetMyCountryListener())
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
	
	class SetMyCountryListener extends PostTaskListener {
		@Override
		public void onSuccess(Object object) {
			// The selection is looked up again here, so it must still be set when the task reports
			// back; applyClicked starts the task only when one is selected.
			int i = 0;
			for (CountryListData data : list) {
				if (data.selected) break;
				i ++;
			}
			
			preference.setMyCountry(list.get(i).code.toLowerCase());
			
			Intent intent = new Intent();
			SetCountryActivity.this.setResult(RESULT_OK, intent);
			SetCountryActivity.this.finish();
		}
		
		@Override
		public void onException(Object object) {
			// Closes without calling setResult, so the caller gets Android's default
			// RESULT_CANCELED and the stored country is left unchanged.
			SetCountryActivity.this.finish();
		}
	}
	

}
