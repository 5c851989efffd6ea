/*
 * Shows the user's friends in a sectioned list headed by the user's own profile row, inside a
 * parent FriendActivity that itself sits in another parent activity. LoadFriendListTask fetches
 * profiles through ListApi, refills the shared list, sorts it, copies favorites to its front and
 * installs new adapters; onResume repeats that whenever UpdateFlags.existingFriendsList has been
 * set. Each edit of the search box runs MyFilter, which matches nicknames, including by Hangul
 * initial consonants, against a snapshot of that list and installs adapters over the matches. The
 * refill and the filter's snapshot both lock on the activity instance.
 */
package co.kr.ixmenex.frnz.page.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.SectionListView;
import co.kr.ixmenex.frnz.data.FriendProfile;
import co.kr.ixmenex.frnz.data.FriendProfileList;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.main.BaseApplication;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.page.more.myprofile.MyProfileTabActivity;
import co.kr.ixmenex.frnz.profile.ProfileActivity;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

public class ExistingFriendActivity extends BaseActivity {

	private SectionListView mExistingFriendList;
	//Empty list일 경우(친구가 없음)
	private View mEmptyView;
	//Empty list일 경우(filtering하여 결과값이  None)
	private View mEmptyResultView;

	/**
	 * Replaced by each load and by each published filter result.
	 */
	private FilterableFriendArrayAdapter arrayAdapter;
	private CharacterSectionListAdapter sectionAdapter;
	/**
	 * Number of favorite copies at the front of list after the last load; publishResults passes it
	 * to the section adapter only when it shows the unfiltered list.
	 */
	private int favoriteNums;

	/**
	 * The one list instance each load refills in place; adapters wrap it directly, and
	 * publishResults recognizes the unfiltered case by identity with it.
	 */
	ArrayList<FriendProfile> list = new ArrayList<FriendProfile>();

	/**
	 * Part of the header row; hidden while the search box holds non-blank text.
	 */
	LinearLayout myProfileFakeLayoutToHide;
	LinearLayout myProfileLayout;
	ImageView myProfilePic;
	TextView myProfileName;
	TextView myProfileStatus;
	View myProfileUnderline;
	View editorCover;
	EditText searchEdit;
	View clearBtn;
	private View editLayout;

	View emptyMyProfileLayout;
	ImageView emptyMyProfilePic;
	TextView emptyMyProfileName;
	TextView emptyMyProfileStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.existing_friend);

		editorCover = findViewById(R.id.existing_friend_search_cover);
		searchEdit = (EditText) findViewById(R.id.existing_friend_search_editor);
		clearBtn = findViewById(R.id.existing_friend_edit_clear);

		editorCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackScreenEvent(R.string.screen_people, R.string.screen_people, R.string.people_friend_nickname, 0);
				editorCover.setVisibility(View.GONE);
				searchEdit.requestFocus();
				
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEdit, 0);
			}
		});

		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The cover returns only when focus leaves an editor whose text is blank after
				// trimming, so typed search text stays visible.
				if(!hasFocus && searchEdit.getText().toString().trim().equals(""))
					editorCover.setVisibility(View.VISIBLE);
			}
		});

		// filterTextWatcher is a field initializer, so it already exists before onCreate runs.
		searchEdit.addTextChangedListener(filterTextWatcher);

		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
			}
		});

		// Cleared before the initial load below, so the onResume that follows onCreate does not
		// start a second load.
		UpdateFlags.existingFriendsList = false;

		editLayout = findViewById(R.id.friend_edit_layout);

		mEmptyView = findViewById(R.id.friendsimple_empty_view);
		TextView previewText = (TextView)findViewById(R.id.simple_empty_text);
		previewText.setText(R.string.not_yet);
		mEmptyResultView = findViewById(R.id.friend_empty_view);


		mExistingFriendList = (SectionListView) findViewById(R.id.existing_friend_list);

		myProfileLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.my_profile_row, null);
		myProfileLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackScreenEvent(R.string.screen_people, R.string.screen_people, R.string.people_friend_myprofile, 0);
				Intent i = new Intent(ExistingFriendActivity.this, MyProfileTabActivity.class);
				i.putExtra("userid_profile", ((BaseActivity) ExistingFriendActivity.this).preference.getMyUserId());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		myProfileFakeLayoutToHide = (LinearLayout) myProfileLayout.findViewById(R.id.my_profile_fake_layout);
		myProfilePic = (ImageView) myProfileLayout.findViewById(R.id.my_profile_pic);
		myProfileName = (TextView) myProfileLayout.findViewById(R.id.my_profile_nickname);
		myProfileStatus = (TextView) myProfileLayout.findViewById(R.id.my_profile_status);
		myProfileUnderline = myProfileLayout.findViewById(R.id.my_profile_underline);

		myProfileName.setText(((BaseActivity) this).preference.getMyNickname());
		myProfileStatus.setText(((BaseActivity) this).preference.getMyProfileMsg());

		if (!TextUtils.isEmpty(((BaseActivity) this).preference.getMyProfilePictureUrl())) {
			ImageLoader.getInstance().displayImage(((BaseActivity) this).preference.getMyProfilePictureUrl(),
					myProfilePic, ((BaseApplication) getApplicationContext()).gSmallCircleOption);
		}
		// Added as a header, so the profile row is position 0 and friend rows come after it;
		// moveToTop relies on this.
		mExistingFriendList.addHeaderView(myProfileLayout);

		mExistingFriendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View clickedView, int position, long id) {
				// The header row carries no data item, so this check ignores clicks on it and on
				// any other row whose item is not a FriendProfile.
				if( ((Adapter) parentView.getAdapter()).getItem(position) instanceof FriendProfile) {
					trackScreenEvent(R.string.screen_people, R.string.screen_people, R.string.people_friend_profile, 0);
					FriendProfile entry = (FriendProfile) ((Adapter) parentView.getAdapter()).getItem(position);
					Intent i = new Intent(ExistingFriendActivity.this, ProfileActivity.class);

					i.putExtra("userid_profile", entry.id);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			}
		});
		
		emptyMyProfileLayout = findViewById(R.id.friend_empty_myprofile_layout);
		emptyMyProfileLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ExistingFriendActivity.this, MyProfileTabActivity.class);
				i.putExtra("userid_profile", ((BaseActivity) ExistingFriendActivity.this).preference.getMyUserId());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		emptyMyProfilePic = (ImageView) findViewById(R.id.friend_empty_myprofile_pic);
		emptyMyProfileName = (TextView) findViewById(R.id.friend_empty_myprofile_nickname);
		emptyMyProfileStatus = (TextView) findViewById(R.id.friend_empty_myprofile_status);

		emptyMyProfileName.setText(((BaseActivity) this).preference.getMyNickname());
		emptyMyProfileStatus.setText(((BaseActivity) this).preference.getMyProfileMsg());

		if (!TextUtils.isEmpty(((BaseActivity) this).preference.getMyProfilePictureUrl())) {
			ImageLoader.getInstance().displayImage(((BaseActivity) this).preference.getMyProfilePictureUrl(),
					emptyMyProfilePic, ((BaseApplication) getApplicationContext()).gSmallCircleOption);
		}

		// The task's context is the grandparent activity, so this activity must be nested two
		// levels deep; a null getParent() at the first level throws NullPointerException here.
		new LoadFriendListTask(getParent().getParent()).showProgress(true).execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		trackScreenEvent(R.string.screen_people, R.string.screen_people, R.string.people_friend, 0);
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Hides any keyboard left open from the search box when this screen comes back.
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		// The flag is set outside this class and consumed here, so one change triggers one reload
		// of the header texts and the list.
		if (UpdateFlags.existingFriendsList) {
			UpdateFlags.existingFriendsList = false;
			this.refreshInfo();
			loadPage();
		}
	}

	private void refreshInfo() {

		myProfileName.setText(((BaseActivity) this).preference.getMyNickname());
		myProfileStatus.setText(((BaseActivity) this).preference.getMyProfileMsg());

		if (!TextUtils.isEmpty(((BaseActivity) this).preference.getMyProfilePictureUrl())) {
			ImageLoader.getInstance().displayImage(((BaseActivity) this).preference.getMyProfilePictureUrl(),
					myProfilePic, ((BaseApplication) getApplicationContext()).gSmallCircleOption);
		}

		emptyMyProfileName.setText(((BaseActivity) this).preference.getMyNickname());
		emptyMyProfileStatus.setText(((BaseActivity) this).preference.getMyProfileMsg());

		if (!TextUtils.isEmpty(((BaseActivity) this).preference.getMyProfilePictureUrl())) {
			ImageLoader.getInstance().displayImage(((BaseActivity) this).preference.getMyProfilePictureUrl(),
					emptyMyProfilePic, ((BaseApplication) getApplicationContext()).gSmallCircleOption);
		}
	}

	public void moveToTop() {
		// Position 0 is the my-profile header row.
		mExistingFriendList.setSelection(0);
	}

	private void loadPage() {
		new LoadFriendListTask(getParent().getParent()).showProgress(true).execute();
	}

	private class LoadFriendListTask extends BaseAsyncTask<FriendProfileList> {

		LayoutInflater inflater;

		public LoadFriendListTask(Context context) {
			super(context);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public FriendProfileList call() throws Exception {
			// A result code other than RequestResult.SUCCESS is raised as BaseException with the
			// server message instead of a list being returned.
			ListApi api = new ListApi(context);
			FriendProfileList result = api.getFriendList();
			if (!result.resultCode.equals(RequestResult.SUCCESS))
				throw new BaseException(result.message);
			return result;
		}

		@Override
		protected void onSuccess(FriendProfileList result) throws Exception {
			super.onSuccess(result);

			// The list is refilled in place rather than replaced because MyFilter copies it under
			// this same lock and publishResults compares against this exact instance.
			synchronized (ExistingFriendActivity.this) {
				ExistingFriendActivity.this.list.clear();

				for (int i = 0; i < result.profiles.size(); i++) {
					ExistingFriendActivity.this.list.add(result.profiles.get(i));
				}
			}

			mEmptyResultView.setVisibility(View.GONE);
			mExistingFriendList.setVisibility(View.VISIBLE);
			// With at least one friend the header's underline is hidden; with none it shows.
			if (ExistingFriendActivity.this.list.size() > 0) {
				ExistingFriendActivity.this.myProfileUnderline.setVisibility(View.GONE);
			} else {
				ExistingFriendActivity.this.myProfileUnderline.setVisibility(View.VISIBLE);
			}
			
			if (ExistingFriendActivity.this.list.size() > 0) {
				editLayout.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.GONE);
				mEmptyResultView.setVisibility(View.GONE);
				mExistingFriendList.setVisibility(View.VISIBLE);
			} else {
				// With no friends the search bar and list are hidden and the no-friends view
				// shown; mEmptyResultView is kept for empty search results.
				editLayout.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);
				mEmptyResultView.setVisibility(View.GONE);
				mExistingFriendList.setVisibility(View.GONE);
			}

			FriendActivity parent = (FriendActivity) ExistingFriendActivity.this.getParent();
			// The size is taken before favorites are copied below, so the copies are not counted;
			// interestCnt must parse as an int or NumberFormatException is thrown.
			parent.setFriendsNum(ExistingFriendActivity.this.list.size(), Integer.parseInt(result.interestCnt));

			
			FilterSortList sort = new FilterSortList();
			int addNums;
			synchronized (ExistingFriendActivity.this) {
				// Sorting must come first: makeFriendListAddFavorite walks the sorted list from
				// the end and inserts each favorite at index 0, which keeps the copies in sorted
				// order. Example: sorted [A, B*, C, D*] becomes [B*, D*, A, B*, C, D*] and it
				// returns 2.
				Collections.sort(ExistingFriendActivity.this.list, sort.getDefaultComparator());
				
				addNums = sort.makeFriendListAddFavorite(ExistingFriendActivity.this.list);
			}
			favoriteNums = addNums;


			// The array adapter wraps list itself; addNums passes the section adapter the count of
			// leading favorite copies.
			arrayAdapter = new FilterableFriendArrayAdapter(context, 0, ExistingFriendActivity.this.list, new MyFilter(context));
			sectionAdapter = new CharacterSectionListAdapter(inflater, arrayAdapter, addNums);
			mExistingFriendList.setAdapter(sectionAdapter);
			// Scrolls back to the header row after every load.
			mExistingFriendList.setSelection(0);

		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			// On failure the list and view visibility keep what the previous load left, except the
			// underline, which is shown again.
			super.onException(e);
			ExistingFriendActivity.this.myProfileUnderline.setVisibility(View.VISIBLE);
		}
	}

	private TextWatcher filterTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Don't care about this.
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Don't care about this.
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Hides the header's fake layout while non-blank text is being searched.
			if (!s.toString().trim().equals(""))
				myProfileFakeLayoutToHide.setVisibility(View.GONE);
			else
				myProfileFakeLayoutToHide.setVisibility(View.VISIBLE);

			// This adapter only serves to reach a new MyFilter; the result is installed by
			// publishResults, which builds its own adapters. Filter.filter runs performFiltering
			// on a worker thread and publishResults on the UI thread.
			FilterableFriendArrayAdapter adapter = 
					new FilterableFriendArrayAdapter(ExistingFriendActivity.this,
							0, ExistingFriendActivity.this.list, 
							new MyFilter(ExistingFriendActivity.this));
			Filter fl = adapter.getFilter();

			fl.filter(s.toString());

		}
	};

	private class MyFilter extends Filter {

		Context mContext;
		LayoutInflater inflater;
		FilterSortList sort;

		public MyFilter(Context context){

			mContext = context;
			inflater = LayoutInflater.from(context);
			sort = new FilterSortList();

		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			//constraint 대신 검색창의 현재 텍스트로 필터링한다
			CharSequence sequence = searchEdit.getText().toString();

			FilterResults ret = new FilterResults();

			// Only completely empty text shows everything; spaces are matched as ordinary
			// characters.
			if(sequence != null && sequence.toString().length() > 0) {

				ArrayList<FriendProfile> filt = new ArrayList<FriendProfile>();
				ArrayList<FriendProfile> items = new ArrayList<FriendProfile>();

				synchronized(ExistingFriendActivity.this){
					// This copies the activity's list under the lock onSuccess holds while
					// refilling it, so the worker thread reads a stable snapshot.
					items = new ArrayList<FriendProfile>(ExistingFriendActivity.this.list);
				}
				for( int i = 0; i < items.size(); i++ ) {

					// Both sides are lowercased, and matchString compares a Hangul initial
					// consonant in the search with the initial of each Hangul syllable, so "ㄱㅁ"
					// finds "김민수" while "ab" finds "cabin".
					FriendProfile item = items.get(i);

					// 초성만 입력해도 일치하도록 비교
					if (sort.matchString(item.nickName.toLowerCase(), sequence.toString().toLowerCase())) {

						// list holds each favorite twice as the same object, once as a front copy
						// and once in sorted place; this check keeps only the first, so matched
						// favorites still lead the results.
						if( !filt.contains(item) ) {
							filt.add(item);
						}

					}
				}
				ret.count = filt.size();
				ret.values = filt;

			} else {
				synchronized(this) {
					ret.count = ExistingFriendActivity.this.list.size();
					// The live list itself is returned, not a copy, so publishResults can tell the
					// unfiltered case apart by identity.
					ret.values = ExistingFriendActivity.this.list;
				}
			}

			return ret;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			ArrayList<FriendProfile> filtered = (ArrayList<FriendProfile>) results.values;

			arrayAdapter = new FilterableFriendArrayAdapter(ExistingFriendActivity.this, 0, filtered, new MyFilter(mContext));
			// Only the unfiltered list starts with favorite copies, so only it gets favoriteNums;
			// filtered matches get 0.
			sectionAdapter = new CharacterSectionListAdapter(inflater, arrayAdapter,
					filtered == ExistingFriendActivity.this.list ? favoriteNums : 0);
			mExistingFriendList.setAdapter(sectionAdapter);

			// No matches show the no-result view, distinct from the no-friends view used after
			// loads.
			if(filtered.size() >0) {

				mEmptyResultView.setVisibility(View.GONE);
				mExistingFriendList.setVisibility(View.VISIBLE);
			} else {

				mEmptyResultView.setVisibility(View.VISIBLE);
				mExistingFriendList.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back is handled by the parent FriendActivity instead of by this child.
		FriendActivity parent = (FriendActivity) getParent();
		parent.onBackPressed();

	}

}
