/*
 * Shows the users marked as interesting in a searchable list inside the friend tab host. onCreate
 * wires the search box and the list, then loadPage runs LoadInterestingFriendListTask. That task's
 * onSuccess refills the shared list, toggles the empty views, reports the count to FriendActivity
 * and installs a fresh adapter. Each text change runs MyFilter over that list by nickname, and its
 * publishResults swaps in a new adapter over the matches. Tapping a row opens that user's profile.
 * The static UpdateFlags.interestUserList, when set elsewhere, makes onResume reload the list.
 */
package co.kr.ixmenex.frnz.page.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.data.UserProfileList;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.profile.ProfileActivity;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import java.util.ArrayList;

public class InterestingFriendActivity extends BaseActivity {
	/**
	 * Holds the full result of the last load. MyFilter reads it, and onSuccess clears and refills
	 * it in place.
	 */
	ArrayList<UserProfile> list = new ArrayList<UserProfile>();

	private FilterableUserArrayAdapter mAdapter;

	EditText searchEdit;
	View clearBtn;
	View editorCover;

	private ListView mInterestingFriendList;

	private View editLayout;

	private View mEmptyView;
	private View mEmptyResultView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interesting_friend);

		// A cover layer sits over the empty search field. Tapping it hides the cover, focuses the
		// editor and opens the keyboard.
		editorCover = findViewById(R.id.interesting_friend_search_cover);
		editorCover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				trackScreenEvent(R.string.screen_people, R.string.screen_people, R.string.people_interest_nickname, 0);
				editorCover.setVisibility(View.GONE);
				searchEdit.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEdit, 0);
			}
		});
		

		searchEdit = (EditText) findViewById(R.id.interesting_friend_search_editor);
		searchEdit.setOnFocusChangeListener (new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					// Because of the trim, whitespace-only text also counts as empty and brings
					// the cover back.
					String word = searchEdit.getText().toString().trim();
					if (word.equals ("")) {
						// When there is no text in search field, show a cover layer on the field.
						editorCover.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		searchEdit.addTextChangedListener(filterTextWatcher);

		clearBtn = findViewById(R.id.interesting_friend_edit_clear);
		clearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires filterTextWatcher, which shows the full list again.
				searchEdit.setText("");
			}
		});
		
		// The flag is cleared before the load below, which already fetches the current list. If
		// other code sets it later, onResume reloads.
		UpdateFlags.interestUserList = false;
		editLayout = findViewById(R.id.interest_edit_layout);
		mEmptyView = findViewById(R.id.intusersimple_empty_view);
		((TextView) findViewById(R.id.simple_empty_text)).setText(R.string.not_yet);
		mEmptyResultView = (View) findViewById(R.id.intuser_empty_view);
		makeList();
		// makeList must run first, because onSuccess sets the adapter on the list view that
		// makeList looks up.
		loadPage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		trackScreenEvent(R.string.screen_people, R.string.screen_people, R.string.people_interest, 0);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden every time this tab resumes.
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);	
        if (UpdateFlags.interestUserList == true) {
        	// When you come back here, update the list.
        	UpdateFlags.interestUserList = false;
    		loadPage();        	
        }
	}
	
	@Override
	public void onBackPressed() {
		// Let the hosting tab activity handle back.
        FriendActivity parent = (FriendActivity)getParent();
        parent.onBackPressed();
	}
	
	private void makeList() {
		mInterestingFriendList = (ListView) findViewById(R.id.interesting_friend_list);
		mInterestingFriendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				trackScreenEvent(R.string.screen_people, R.string.screen_people, R.string.people_interest_profile, 0);
				// The item is read from whichever adapter is current. When a search is active, the
				// position therefore refers to the filtered rows.
				UserProfile interestUser = (UserProfile) ((Adapter) parent.getAdapter()).getItem(position);
				Intent i = new Intent(InterestingFriendActivity.this, ProfileActivity.class);

				i.putExtra("userid_profile", interestUser.getUserId());
				// CLEAR_TOP reuses a ProfileActivity already in the task, clearing the activities
				// above it instead of stacking another.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
	}
	
	private void loadPage() {
		// The task's context is the activity hosting FriendActivity, reached through two getParent
		// calls, and a progress indicator is requested while it runs.
		new LoadInterestingFriendListTask(getParent().getParent()).showProgress(true).execute();
	}

	private class MyFilter extends Filter {
		FilterSortList sort;
		Context mContext;

		public MyFilter(Context context) {
			this.mContext = context;
			this.sort = new FilterSortList();
		}

		@Override
		protected FilterResults performFiltering(CharSequence sequence) {
			// The argument is replaced by the editor's current text. The result therefore follows
			// what the box holds when filtering runs, not the string passed to filter().
			sequence = searchEdit.getText().toString();


			FilterResults result = new FilterResults();

			// An empty query returns the shared list itself, not a copy. publishResults then
			// builds its adapter over the same list that onSuccess refills.
			if ((sequence == null) || (sequence.toString().length() <= 0)) {
				synchronized (this) {
					result.count = list.size();
					result.values = list;
				}
			} else {

				ArrayList<UserProfile> Items;
				final ArrayList<UserProfile> filt = new ArrayList<UserProfile>();
				final ArrayList<UserProfile> lItems = new ArrayList<UserProfile>();

				synchronized (this) {
					Items = list;
				}
				
				for (int i = 0; i < Items.size(); i++) {
					UserProfile item =  Items.get(i);
					// Check whether it matches with the search word or not.
					if ((sort.matchString(item.getUserName().toLowerCase(), sequence.toString().toLowerCase()))) {
						filt.add(item);
					}
				}
				result.count = filt.size();
				result.values = filt;
			}
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			@SuppressWarnings("unchecked")
			ArrayList<UserProfile> filtered = (ArrayList<UserProfile>) results.values;
			// Each result replaces the adapter, and its filter, with new ones. For example, a
			// query that matches no nickname gives an empty result, which hides the list and shows
			// mEmptyResultView.
			mAdapter = new FilterableUserArrayAdapter(InterestingFriendActivity.this, 0, filtered, new MyFilter(mContext));
			mInterestingFriendList.setAdapter(mAdapter);
			
			if (filtered.size() > 0) {
				mEmptyResultView.setVisibility(View.GONE);
				mInterestingFriendList.setVisibility(View.VISIBLE);
			}
			else {
				mEmptyResultView.setVisibility(View.VISIBLE);
				mInterestingFriendList.setVisibility(View.GONE);
			}
		}
	}

	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
			// This adapter only serves to reach a new MyFilter and is never attached to the list.
			// The filter's publishResults attaches its own adapter.
			FilterableUserArrayAdapter adapter = new FilterableUserArrayAdapter(InterestingFriendActivity.this, 0, list, new MyFilter(InterestingFriendActivity.this));
			adapter.getFilter().filter(s.toString());
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

	};

	private class LoadInterestingFriendListTask extends BaseAsyncTask<UserProfileList> {

		public LoadInterestingFriendListTask(Context context) {
			super(context);
		}

		@Override
		public UserProfileList call() throws Exception {
			ListApi api = new ListApi(context);
			UserProfileList result = api.getInterestUserList();
			// Any result code other than SUCCESS becomes a BaseException carrying the server
			// message, so onSuccess only receives successful lists.
			if (!result.resultCode.equals(RequestResult.SUCCESS))
				throw new BaseException(result.message);
			return result;
		}

		@Override
		protected void onSuccess(UserProfileList t) throws Exception {
			super.onSuccess(t);
			// The list is refilled in place, so adapters and filters already holding it see the
			// new contents.
			list.clear();
			for (int i = 0; i < t.profiles.size(); i++) {
				list.add(t.profiles.get(i));
			}

			// A non-empty result shows the search box and the list; an empty one hides both and
			// shows the no-data view. The no-match view is hidden in both cases.
			if (list.size() > 0) {
				editLayout.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.GONE);
				mEmptyResultView.setVisibility(View.GONE);
				mInterestingFriendList.setVisibility(View.VISIBLE);
			} else {
				editLayout.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);
				mEmptyResultView.setVisibility(View.GONE);
				mInterestingFriendList.setVisibility(View.GONE);
			}
			// The tab count comes from the full list, not from any filtered result.
			FriendActivity parent = (FriendActivity) InterestingFriendActivity.this.getParent();
			parent.setInterestUserNum(list.size());

			// A fresh, unfiltered adapter is installed even if search text remains in the editor,
			// and the list scrolls back to its first row.
			mAdapter = new FilterableUserArrayAdapter(context, 0, list, new MyFilter(context));
			mInterestingFriendList.setAdapter(mAdapter);			
			mInterestingFriendList.setSelection(0);
			
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
		}
	}
	
	/**
	 * FriendActivity calls this when the title centre is tapped while this tab is shown.
	 */
	public void moveToTop() {
		mInterestingFriendList.setSelection(0);
	}
}
