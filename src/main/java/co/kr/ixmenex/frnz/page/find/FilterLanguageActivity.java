/*
 * Shows a dimmed, dialog-like screen where the user picks up to three languages, or the All entry,
 * from a searchable list, and returns the picks to the caller. onCreate builds one row per
 * distinct language of the installed locales in makeList, marks the entries passed by the
 * launching intent in setPreviousValue, then wires the search box. Selection state and filtering
 * live in LanguageListAdapter over the shared list, while the row-tap handler here enforces the
 * minimum and maximum counts. Done sends the selection back under the same extra key read on
 * start.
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
import co.kr.ixmenex.frnz.data.LanguageListData;
import co.kr.ixmenex.frnz.main.BaseActivity;

import java.util.ArrayList;
import java.util.Locale;

public class FilterLanguageActivity extends BaseActivity implements
		OnFocusChangeListener, OnClickListener {

	/**
	 * Cap on selected real languages, compared with the adapter's selection count; the All row is
	 * exempt.
	 */
	private static int MAX_LANGUAGE_SELECT = 3;
	
	/**
	 * Code of the All row; taps recognise that row by reference comparison, which matches because
	 * makeList assigns this instance to it.
	 */
	public static String DEFAULT_ALL_CODE = "";

	View editorCover;
	EditText searchEdit;
	View clearBtn;
	Dialog mDialog;

	private String[] isoCodes;
	ArrayList<LanguageListData> defautList = new ArrayList<LanguageListData>();
	ArrayList<LanguageListData> list = new ArrayList<LanguageListData>();

	private LanguageListAdapter mAdapter;
	private ListView mLanguageList;

	public FilterLanguageActivity() {
		isoCodes = Locale.getISOCountries();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to precede setContentView, or Android rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_filter_language);

		// Half-strength dim of the window behind, giving the overlay look.
		getWindow().getAttributes().dimAmount = 0.5f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// Back and Done buttons
		ActionTitle actionBar = new ActionTitle(this, findViewById(R.id.filter_title), ActionTitle.TITLE_THEME_GREEN);
		actionBar.setTitleText(getString(R.string.language).toUpperCase());
		actionBar.setLeftAction(R.drawable.actionbar_left_back, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishes without setResult, so nothing is handed back.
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
		// makeList creates mAdapter, which the next two calls depend on.
		makeList();
		setPreviousValue();
		setSearchField();
	}

	private void makeList() {
		// add All item
		LanguageListData item= new LanguageListData();
	   	item.code = DEFAULT_ALL_CODE;
	   	item.name = getResources().getString(R.string.all);
	   	item.selected = false;
	   	list.add(item);
		
		StringBuffer strBuf = new StringBuffer();
		strBuf.setLength(0);
		// Many installed locales share one language code, for example several regional variants of
		// one language, so the loop below keeps only the first locale met for each code.
		Locale[] iso = Locale.getAvailableLocales();
		boolean same;
		for (Locale locale : iso) {
			// skip languages already in the list
			same = false;
			// Linear scan of the rows built so far, so building the list costs time proportional
			// to locales times languages.
			for(LanguageListData data : list){
				if(locale.getLanguage().equals(data.code)){
					same = true;
					break;
				}
			}
			if(same)
				continue;
			
		   	item = new LanguageListData();
		   	
		   	item.code = locale.getLanguage();
		   	// Display name follows the device's default locale.
		   	item.name = locale.getDisplayLanguage();
		   	item.selected = false;
		   	
		   	// popular languages go to the top, right after the All item
		   	String currentLanguage = item.code.toLowerCase();
			if("en".equals(currentLanguage)||"ko".equals(currentLanguage)||"ja".equals(currentLanguage)
			  ||"zh".equals(currentLanguage)||"es".equals(currentLanguage)||"fr".equals(currentLanguage)
			  ||"de".equals(currentLanguage)||"it".equals(currentLanguage)||"pt".equals(currentLanguage)
			  ||"hi".equals(currentLanguage)||"vi".equals(currentLanguage)||"ar".equals(currentLanguage)
			  ||"th".equals(currentLanguage)||"id".equals(currentLanguage)||"ru".equals(currentLanguage)
			  ||"tr".equals(currentLanguage)||"nl".equals(currentLanguage)||"pl".equals(currentLanguage)
			 ) {
				// Each common language is inserted at 1, pushing earlier ones down: if ko is met
				// before en, en ends at index 1 and ko at 2, both below All.
				list.add(1, item);
			} else {
				list.add(item);
			}
		}

		defautList.addAll(list);
		
		mLanguageList = (ListView) findViewById(R.id.language_list);
		mAdapter = new LanguageListAdapter(FilterLanguageActivity.this, list);
		mLanguageList.setAdapter(mAdapter);
		mLanguageList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (!list.get(position).selected) {
					// A new real language is refused once three are selected; with three chosen, a
					// fourth tap only shows the warning.
					if ((list.get(position).code != DEFAULT_ALL_CODE) && (mAdapter.getSelectionCount() >= MAX_LANGUAGE_SELECT)){
						Toast.makeText(
								FilterLanguageActivity.this,
								R.string.max_select_warning,
								Toast.LENGTH_SHORT)
								.show();
						return;
					}
					mAdapter.setSelection(position);
				} else {
					// A selected All row ignores taps, so it cannot be switched off directly.
					if (list.get(position).code == DEFAULT_ALL_CODE)
						return;
					
					// Refuses to deselect when the count is 1 or less, so at least one entry
					// always stays selected.
					if ((list.get(position).code != DEFAULT_ALL_CODE) && (mAdapter.getSelectionCount() <= 1)){
						Toast.makeText(
								FilterLanguageActivity.this,
								R.string.min_select_warning,
								Toast.LENGTH_SHORT)
								.show();
						return;
					}
					mAdapter.setUnselection(position);
				}
				// Redraws the rows so the adapter's new selection state shows.
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	private void setPreviousValue() {
		// The intent must carry this extra. Rows whose code equals any passed code are marked; an
		// empty list selects All.
		ArrayList<LanguageListData> languageValues = getIntent()
				.getParcelableArrayListExtra("filter_language_code_data");
		if (languageValues.size() == 0) {
			list.get(0).selected = true;
		} else {
			for (LanguageListData data : list) {
				for (LanguageListData values : languageValues) {
					if (data.code.equals(values.code))
						data.selected = true;
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private void setSearchField() {

		editorCover = findViewById(R.id.find_search_cover);
		searchEdit = (EditText) findViewById(R.id.find_search_editor);
		clearBtn = findViewById(R.id.find_edit_clear);

		editorCover.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removing the cover reveals the editor, focuses it and raises the keyboard.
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
				// Restores the cover only when focus leaves with blank trimmed text.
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
				// False keeps the editor's default action handling.
				return false;
			}
		});

		clearBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Triggers the watcher, which re-filters with an empty query.
				searchEdit.setText("");
			}
		});
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Re-filters on each change with a query lowercased in the default locale.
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
	
	public void applyClicked(View v) {
		// Returns the selection under the key setPreviousValue reads, so reopening restores it.
		ArrayList<LanguageListData> languageValues = mAdapter.getSelectionList();
		Intent data = new Intent();
		data.putParcelableArrayListExtra("filter_language_code_data", languageValues);
		
		setResult(RESULT_OK, data);
		finish();
	}
	@Override
	protected void onResume() {
		// Suppresses the transition animation.
		overridePendingTransition(0, 0);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.dialog_finish_btn:
				// Closes without a result.
				finish();
				break;	
		}
	
	}
	
	
}
