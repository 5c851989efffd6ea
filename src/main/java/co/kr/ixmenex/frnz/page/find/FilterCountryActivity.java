/*
 * Shows a dimmed, dialog-like screen where the user picks up to three countries, or the All entry,
 * from a searchable list, and hands the picks back to the caller. onCreate builds the rows in
 * makeList, marks the entries passed in by the launching intent in setPreviousValue, then wires
 * the search box in setSearchField. The list is shared with CountryListAdapter, which tracks
 * selection and filtering, while the row-tap handler here enforces the minimum and maximum counts.
 * The Done action returns the adapter's selection under the same extra key the screen reads on
 * start, so reopening restores the earlier choice.
 */
package co.kr.ixmenex.frnz.page.find;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.Toast;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.data.CountryListData;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;

import java.util.ArrayList;
import java.util.Locale;

public class FilterCountryActivity extends BaseActivity implements
		OnFocusChangeListener, OnClickListener {

	/**
	 * Cap on selected real countries, checked against the adapter's selection count before a new
	 * row is selected; the All row is exempt from it.
	 */
	public static int MAX_COUNTRY_SELECT = 3;

	/**
	 * Code given to the All row; the tap handler recognises that row by reference comparison with
	 * this field, which matches because makeList assigns this very instance to the row.
	 */
	public static String DEFAULT_ALL_CODE = "";

	View editorCover;
	EditText searchEdit;
	View clearBtn;
	Dialog mDialog;

	private String[] isoCodes;
	ArrayList<CountryListData> defautList = new ArrayList<CountryListData>();
	ArrayList<CountryListData> list = new ArrayList<CountryListData>();

	private CountryListAdapter mAdapter;
	private ListView mCountryList;

	public FilterCountryActivity() {
		// Region codes are read once per instance and drive the rows built in makeList.
		isoCodes = Locale.getISOCountries();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_filter_country);

		// Dims whatever lies behind this window to half strength, so the screen reads as an
		// overlay on the previous one.
		getWindow().getAttributes().dimAmount = 0.5f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// Back and Done buttons
		ActionTitle actionBar = new ActionTitle(this, findViewById(R.id.filter_title), ActionTitle.TITLE_THEME_GREEN);
		actionBar.setTitleText(getString(R.string.country).toUpperCase());
		actionBar.setLeftAction(R.drawable.actionbar_left_back, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back finishes without calling setResult, so no selection is handed back.
				finish();		
			}
		});
		
		actionBar.setRightActionText(R.string.done, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				applyClicked(v);
				
			}
		});
		((ImageView)findViewById(R.id.dialog_finish_btn)).setOnClickListener(this);
		// The adapter only exists after makeList, so it must run before setPreviousValue and
		// setSearchField, which both use mAdapter.
		makeList();
		setPreviousValue();
		setSearchField();
	}

	/**
	 * Builds the All row at index 0, then one row per region code, placing a fixed set of common
	 * countries directly below All and the rest after them.
	 */
	private void makeList() {
		// add All item
		CountryListData item= new CountryListData();
	   	item.code = DEFAULT_ALL_CODE;
	   	item.name = getResources().getString(R.string.all);
	   	item.selected = false;
	   	list.add(item);
	   	
		for (String code : isoCodes) {
			Locale localeIt = new Locale("", code);
			item = new CountryListData();
			item.code = code;

			// This code never becomes a row.
			if("ZZ".equals(item.code))
				continue;
			
		   	// The name comes from the device's default locale, so the same code reads differently
		   	// under different language settings.
		   	item.name = localeIt.getDisplayCountry();
		   	item.selected = false;
		   	
		   	// popular countries go to the top, right after the All item
		   	String currentCountry = item.code.toLowerCase();
			if("us".equals(currentCountry)||"kr".equals(currentCountry)||"jp".equals(currentCountry)
			 ||"cn".equals(currentCountry)||"es".equals(currentCountry)||"fr".equals(currentCountry)
			 ||"de".equals(currentCountry)||"it".equals(currentCountry)||"gb".equals(currentCountry)
			 ||"au".equals(currentCountry)||"br".equals(currentCountry)||"mx".equals(currentCountry)
			 ||"ar".equals(currentCountry)||"in".equals(currentCountry)||"vn".equals(currentCountry)
			 ||"th".equals(currentCountry)||"ph".equals(currentCountry)||"id".equals(currentCountry)
			 ||"ru".equals(currentCountry)||"sa".equals(currentCountry)||"ae".equals(currentCountry)
			 ||"tr".equals(currentCountry)||"nl".equals(currentCountry)||"pl".equals(currentCountry)
			 ||"ca".equals(currentCountry)||"tw".equals(currentCountry)||"za".equals(currentCountry)
			 ||"sg".equals(currentCountry)||"be".equals(currentCountry)||"hk".equals(currentCountry)
			 ) {
				// Inserting at 1 pushes earlier common countries down, so they end up in reverse
				// of the order met: if KR is met before US, US sits at index 1 and KR at 2, both
				// still below All.
				list.add(1, item);
			} else {
				list.add(item);
			}
		}
		
		
		defautList.addAll(list);
		
		mCountryList = (ListView) findViewById(R.id.country_list);
		mAdapter = new CountryListAdapter(FilterCountryActivity.this, list);
		mCountryList.setAdapter(mAdapter);
		mCountryList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (!list.get(position).selected) {
					// A new real country is refused once three are selected. For example, with
					// three chosen, tapping a fourth shows the warning and leaves the selection as
					// it was. Tapping All skips this check.
					if ((list.get(position).code != DEFAULT_ALL_CODE) && (mAdapter.getSelectionCount() >= MAX_COUNTRY_SELECT)){
						Toast.makeText(
								FilterCountryActivity.this,
								R.string.max_select_warning,
								Toast.LENGTH_SHORT)
								.show();
						return;
					}
					mAdapter.setSelection(position);

				} else {
					// Tapping an All row that is already selected does nothing, so All cannot be
					// switched off directly.
					if (list.get(position).code == DEFAULT_ALL_CODE)
						return;
					
					// Keeps at least one selection: when the count is 1 or less, deselecting the
					// tapped country is refused with a warning.
					if ((list.get(position).code != DEFAULT_ALL_CODE) && (mAdapter.getSelectionCount() <= 1)){
						Toast.makeText(
								FilterCountryActivity.this,
								R.string.min_select_warning,
								Toast.LENGTH_SHORT)
								.show();
						return;
					}
					mAdapter.setUnselection(position);
				}
				// Redraws the rows after the adapter changed selection state.
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	private void setPreviousValue() {
		// Marks every row whose code equals any code in the list from the launching intent; an
		// empty list selects All instead. The extra must be present, since its size is read
		// directly.
		ArrayList<CountryListData> countryValues = getIntent()
				.getParcelableArrayListExtra("filter_country_code_data");
		if (countryValues.size() == 0) {
			list.get(0).selected = true;
		} else {
			for (CountryListData data : list) {
				for (CountryListData values : countryValues) {
					if (data.code.equals(values.code))
						data.selected = true;
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * Refreshes the list on both success and failure of the task it is attached to.
	 */
	class SearchUsercodeListener extends PostTaskListener {
		@Override
		public void onSuccess(Object ret) {
			mAdapter.notifyDataSetChanged();
			
		}

		@Override
		public void onException(Object ex) {
			
			mAdapter.notifyDataSetChanged();

			}
	}
	private void setSearchField() {

		editorCover = findViewById(R.id.find_search_cover);
		searchEdit = (EditText) findViewById(R.id.find_search_editor);
		clearBtn = findViewById(R.id.find_edit_clear);

		editorCover.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cover hides the editor until tapped; tapping removes it, focuses the field
				// and raises the soft keyboard.
				editorCover.setVisibility(View.GONE);
				searchEdit.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEdit, 0);
			}
		});

		searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The cover returns only when focus leaves and the trimmed text is blank, so a
				// typed query stays visible.
				if (!hasFocus) {
					String txt = searchEdit.getText().toString().trim();
					if (txt.equals("")) {

						editorCover.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		searchEdit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning false leaves the editor's default action handling in place.
				return false;
			}
		});

		clearBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher below, which re-filters with an empty query.
				searchEdit.setText("");
			}
		});
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Filters on every change with a query lowercased in the default locale; how rows
				// match is up to the adapter.
				mAdapter.filter(searchEdit.getText().toString().toLowerCase(Locale.getDefault()));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
								
			}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {

		default:
			break;
		}
	}
	
	/**
	 * Returns the adapter's current selection under the key setPreviousValue reads, then closes
	 * the screen.
	 */
	public void applyClicked(View v) {
		
		ArrayList<CountryListData> countryValues = mAdapter.getSelectionList();
		

		Intent data = new Intent();
		data.putParcelableArrayListExtra("filter_country_code_data", countryValues);
		
		for(int i=0; i<countryValues.size(); ++i){
		}
	
		
		setResult(RESULT_OK, data);
		finish();
	}
	@Override
	protected void onResume() {
		// Turns off the transition animation when the screen appears.
		overridePendingTransition(0, 0);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			// The close image dismisses the screen without setting a result.
			case R.id.dialog_finish_btn:
				finish();
				break;
		}
		
	}
}
