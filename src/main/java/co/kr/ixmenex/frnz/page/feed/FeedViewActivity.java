/*
 * Runs the tabbed board feed screen: a ViewPager holds one FeedViewFragment per entry of the
 * feed_string_array resource, and a TabPageIndicator shows the selected tab's full label while the
 * other tabs show only an icon. A search bar and a rotating trending-hashtag ticker sit above the
 * pages. LoadIssueTagsTask fills four parallel tag lists, builds a ten-entry tag list and starts
 * slideTagHandler, which shows the next tag every 2500 ms. Choosing a tag, searching, clearing the
 * search or returning from the filter screen sets the static interestId and interestSubject and
 * calls reloadAll. reloadAll reloads each page found by the fragment tags registered through
 * setTagList.
 */
package co.kr.ixmenex.frnz.page.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import co.kr.ixmenex.frnz.page.people.UserView;
import co.kr.ixmenex.frnz.page.more.interest.BoardListAdapter;
import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ExtendedEditText;
import co.kr.ixmenex.frnz.custom.IconPagerAdapter;
import co.kr.ixmenex.frnz.custom.TabPageIndicator;
import co.kr.ixmenex.frnz.data.BoardListData;
import co.kr.ixmenex.frnz.data.BoardListDataList;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.page.find.FilterActivity;
import co.kr.ixmenex.frnz.tasks.BoardAccuseTask;
import co.kr.ixmenex.frnz.tasks.GetInterestIdbyHashTagTask;
import co.kr.ixmenex.frnz.tasks.LoadIssueTagsTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import java.util.ArrayList;

/**
 * 프렌즈 게시판 기본 Activity layout
 * 
 * @ClassName: FeedViewActivity
 * 
 */
public class FeedViewActivity extends BaseActivity implements OnClickListener  {
	/**
	 * After a report succeeds, reloads only the fragment whose tag was last passed to
	 * setVisiblePageTag; if no fragment has that tag, nothing is reloaded.
	 */
	class BoardAccuseListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			FeedViewFragment feedView = (FeedViewFragment) getSupportFragmentManager().findFragmentByTag(visiblePageTag);
			if (feedView != null) {
				feedView.loadPage();
			}
		}
	}

	/**
	 * Supplies one FeedViewFragment per CONTENT label, and takes its titles and icons from the
	 * TITLE and TAB_ICON arrays that setIndicatorUI rewrites on every page change.
	 */
	class FeedViewAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		public FeedViewAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each fragment gets its tab label and its zero-based position; the modulo never wraps
			// because getCount returns CONTENT.length.
			FeedViewFragment fragment = new FeedViewFragment().create(CONTENT[position % CONTENT.length], position);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// setIndicatorUI leaves every title empty except tab 0 and the selected tab, so an
			// empty title makes the indicator show just that tab's icon.
			if ("".equals(TITLE[position % CONTENT.length])) {
				return "";
			} else {
				String text;
				// Tab 0 keeps its text as it is; any other tab gets a space, the lowercased
				// distance_unit string and a trailing space appended.
				if (position == 0) {
					text = TITLE[position % CONTENT.length];
				} else {
					text = TITLE[position % CONTENT.length] + " "
							+ getString(R.string.distance_unit).toLowerCase() + " ";
				}

				SpannableString string = new SpannableString(text);
				// The span covers the whole text, so the label is drawn on a white background.
				string.setSpan(new BackgroundColorSpan(Color.WHITE), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				return string;
			}
		}

		@Override
		public int getIconResId(int index) {
			// Returns 0 for the selected tab, because setIndicatorUI clears that slot.
			return TAB_ICON[index];
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		/**
		 * Left empty, so fragments the pager lets go of are not removed here; the lookups by tag
		 * in reloadAll and reload depend on them staying in the fragment manager.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
		}
	}

	/**
	 * Receives the interest id looked up for a typed hashtag and reloads every page; this is the
	 * only place a typed search takes effect.
	 */
	@SuppressLint("NewApi") class LoadInterestIdListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			interestId = (String) obj;
			reloadAll();
		}

		@Override
		public void onException(Object obj) {
			super.onException(obj);
		}
	}

	@SuppressLint("NewApi") class LoadIssueTagsListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			BoardListDataList result = (BoardListDataList) obj;
			ArrayList<BoardListData> dataList = result.data;

			// Appends each entry to four parallel lists, so the same index in each refers to the
			// same tag; the lists are not cleared first.
			for (int i = 0; i < dataList.size(); ++i) {
				hashtagInterestId.add(dataList.get(i).interestId);
				hashtagInterestName.add(dataList.get(i).interest);
				hashtagIsCommercial.add(dataList.get(i).isCommercial);
				hashtagCommercialType.add(dataList.get(i).commType);
			}

			// Resets the ticker to the first tag; the rank shown is the index plus one.
			issueHeadIndex = 0;
			issueHeadRank.setText("" + (issueHeadIndex+1));
			issueHeadItem.setText("#" + hashtagInterestName.get(issueHeadIndex));
			
			// Tapping the ticker opens the search bar and tag list, puts the cursor at the end,
			// shows the keyboard and stops the rotation.
			issueHeadItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					searchField.setVisibility(View.VISIBLE);
					issueList.setVisibility(View.VISIBLE);
					
					searchEdit.setSelection(searchEdit.getText().length());
					searchEdit.requestFocus();
					imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
					
					slideTagHandler.removeMessages(0);
				}
			});
			// buildIssueTagList and the ticker read indexes 0 to 9, so this path expects at least
			// ten tags.
			buildIssueTagList();
			// Rotation starts automatically only on the first successful load and only while no
			// keyword is active; every later restart also checks issueTagsLoaded.
			if (!issueTagsLoaded && "".equals(keyword)) {
				issueTagsLoaded = true;
				slideTagHandler.sendEmptyMessageDelayed(0, TAG_SLIDE_TIMER);
			}
		}

		@Override
		public void onException(Object obj) {
			super.onException(obj);
			// On failure the ticker header is hidden and issueTagsLoaded stays false, so rotation
			// never starts.
			issueHead.setVisibility(View.GONE);
		}
	}

	public static final int INDICATOR_FRNZ = 0;
	public static Context context;

	/**
	 * CONTENT holds the tab labels, and TITLE the per-tab titles that setIndicatorUI rewrites;
	 * both are static and filled in onCreate.
	 */
	private static String[] CONTENT = new String[] {};
	private static String[] TITLE = new String[] {};

	/**
	 * Tab 0 has no icon (0), and tabs 1 to 4 use the distance icon; TAB_ICON is the working copy
	 * that setIndicatorUI edits.
	 */
	private static final int[] ICONS = new int[] { 0, R.drawable.feed_icon_distance, R.drawable.feed_icon_distance,
			R.drawable.feed_icon_distance, R.drawable.feed_icon_distance, };

	private static int[] TAB_ICON = new int[ICONS.length];
	public static final int MAX_INDICATOR = ICONS.length;

	private TabPageIndicator indicator;
	FragmentPagerAdapter adapter;
	private ViewPager pager;
	/**
	 * Fragment tags by page position, registered by the fragments through setTagList and read by
	 * reloadAll.
	 */
	private static String[] tagList;
	private static String visiblePageTag = null;
	private LinearLayout searchField;
	private ExtendedEditText searchEdit;
	private TextView filterView;
	private View issueList;
	/**
	 * The active hashtag filter; an empty string means no filter. Being static, it is shared by
	 * every instance, so setSearchField clears it on creation.
	 */
	public static String interestId = "";
	public static String interestSubject = "";
	private InputMethodManager imm;
	private final int TAG_SLIDE_TIMER = 2500;
	private View issueHead;
	private TextSwitcher issueHeadRank;
	private TextSwitcher issueHeadItem;
	/**
	 * Ticker position, kept in the range 0 to 9 by slideTagHandler.
	 */
	private int issueHeadIndex = 0;
	ArrayList<String> hashtagInterestId = new ArrayList<String>();
	ArrayList<String> hashtagInterestName = new ArrayList<String>();
	ArrayList<String> hashtagIsCommercial = new ArrayList<String>();
	ArrayList<String> hashtagCommercialType = new ArrayList<String>();
	/**
	 * Set once the ticker has first started; every handler that restarts rotation requires it.
	 */
	boolean issueTagsLoaded = false;
	/**
	 * The committed search text; an empty value means no search is active, which decides whether
	 * back hides the search bar and whether rotation may resume.
	 */
	private String keyword = "";
	/**
	 * Tab to jump to on the next onResume, with -1 meaning none; onCreate loads it from the stored
	 * tab.
	 */
	private int indicatorIndex = 0;

	public void trackExternalEvent(int screen, int category, int action) {
		// Forwards to trackScreenEvent with 0 as the fourth argument.
		trackScreenEvent(screen, category, action, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feed_tab_layout);
		context = this;
		// The labels must be loaded before the adapter is created, because getCount and getItem
		// read CONTENT.
		CONTENT = getResources().getStringArray(R.array.feed_string_array);
		TITLE = getResources().getStringArray(R.array.feed_string_array);
		tagList = new String[CONTENT.length];
		for (int i = 0; i < ICONS.length; ++i) {
			TAB_ICON[i] = ICONS[i];
		}

		adapter = new FeedViewAdapter(getSupportFragmentManager());

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.setPageMargin(10);
		pager.setPageMarginDrawable(R.color.pager_divider);
		// Keeps every page created off screen, so that reloadAll can find each page's fragment by
		// its tag.
		pager.setOffscreenPageLimit(CONTENT.length);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				setIndicatorUI(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		findViewById(R.id.filter).setOnClickListener(this);

		// Matches the indicator to the pager's starting page 0.
		setIndicatorUI(0);
		setSearchField();
		setRankField();
		// Only stored here; onResume, which runs after onCreate, performs the jump.
		indicatorIndex = preference.getFeedTabStore();
	}

	// 탭 ui 설정
	private void setIndicatorUI(int position) {
		// Example with five tabs and position 2: TITLE becomes [selected_distance_follow, "",
		// CONTENT[2], "", ""] and TAB_ICON becomes [0, icon, 0, icon, icon]. For position 0,
		// CONTENT[0] replaces the follow text.
		for (int i = 0; i < TITLE.length; i++) {
			String title = "";
			if (i == 0) {
				title = getString(R.string.selected_distance_follow);
			}
			TITLE[i] = title;
			TAB_ICON[i] = ICONS[i];
		}
		TITLE[position] = CONTENT[position];
		TAB_ICON[position] = 0;
		indicator.notifyDataSetChanged();
	}

	// 검색 UI 초기화
	private void setSearchField() {
		searchField = (LinearLayout) findViewById(R.id.find_search);
		searchEdit = (ExtendedEditText) findViewById(R.id.find_search_editor);
		searchEdit.setOnBackPressListener(onBackPressListener);
		searchEdit.setOnSearchKeyListener(onSearchKeyListener);
		searchEdit.addTextChangedListener(textWatcher);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		interestId = "";
		interestSubject = "";
		findViewById(R.id.find_delete_icon).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the search empties the keyword and the field, hides the list, the bar
				// and the keyboard, resumes rotation if tags were loaded, drops the filter and
				// reloads all pages.
				keyword = "";
				searchEdit.setText(keyword);
				issueList.setVisibility(View.GONE);
				searchField.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				if (issueTagsLoaded) {
					slideTagHandler.sendEmptyMessageDelayed(0, TAG_SLIDE_TIMER);
				}
				interestId = "";
				interestSubject = "";
				reloadAll(); // 전체 페이지 갱신
			}
		});
	}

	// 검색 registTagMark 초기화(실시간 인기태그)
	private void setRankField() {
		// Both switchers share these two animation objects, so the rank and the tag slide
		// together.
		Animation in = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
		Animation out = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_top);

		issueHead = findViewById(R.id.time_issue_head);
		issueHeadRank = (TextSwitcher) findViewById(R.id.time_issue_rank);
		issueHeadRank.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView v = new TextView(FeedViewActivity.this);
				v.setLayoutParams(new TextSwitcher.LayoutParams(TextSwitcher.LayoutParams.MATCH_PARENT, TextSwitcher.LayoutParams.MATCH_PARENT));
				v.setGravity(Gravity.CENTER);
				v.setTextColor(Color.parseColor("#ffffff"));
				v.setBackgroundColor(Color.parseColor("#71d398"));
				v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				return v;
			}
		});
		issueHeadRank.setInAnimation(in);
		issueHeadRank.setOutAnimation(out);

		issueHeadItem = (TextSwitcher) findViewById(R.id.time_issue_item);
		issueHeadItem.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView v = new TextView(FeedViewActivity.this);
				v.setLayoutParams(new TextSwitcher.LayoutParams(TextSwitcher.LayoutParams.MATCH_PARENT, TextSwitcher.LayoutParams.MATCH_PARENT));
				v.setGravity(Gravity.CENTER_VERTICAL);
				v.setTextColor(Color.parseColor("#71d398"));
				v.setSingleLine();
				v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				return v;
			}
		});
		issueHeadItem.setInAnimation(in);
		issueHeadItem.setOutAnimation(out);

		issueList = findViewById(R.id.time_issue_list);
		findViewById(R.id.time_issue_listspan).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				issueList.setVisibility(View.VISIBLE);
			}
		});

		findViewById(R.id.time_issue_listclose).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				issueList.setVisibility(View.GONE);
			}
		});

		// 인기태그
		issueTagsLoaded = false;
		// issueTagsLoaded is reset before the asynchronous load; only LoadIssueTagsListener sets
		// it back to true.
		new LoadIssueTagsTask(this, new LoadIssueTagsListener()).showProgress(false).execute();

	}

	// 검색 registTagMark 리스트 초기화
	private void buildIssueTagList() {
		((TextView) findViewById(R.id.time_issue_listitem1)).setText(hashtagInterestName.get(0));
		((TextView) findViewById(R.id.time_issue_listitem1)).setOnClickListener(this);
		((TextView) findViewById(R.id.time_issue_listitem2)).setText(hashtagInterestName.get(1));
		((TextView) findViewById(R.id.time_issue_listitem2)).setOnClickListener(this);
		((TextView) findViewById(R.id.time_issue_listitem3)).setText(hashtagInterestName.get(2));
		((TextView) findViewById(R.id.time_issue_listitem3)).setOnClickListener(this);
		((TextView) findViewById(R.id.time_issue_listitem4)).setText(hashtagInterestName.get(3));
		((TextView) findViewById(R.id.time_issue_listitem4)).setOnClickListener(this);
		((TextView) findViewById(R.id.time_issue_listitem5)).setText(hashtagInterestName.get(4));
		((TextView) findViewById(R.id.time_issue_listitem5)).setOnClickListener(this);
		((TextView) findViewById(R.id.time_issue_listitem6)).setText(hashtagInterestName.get(5));
		((TextView) findViewById(R.id.time_issue_listitem6)).setOnClickListener(this);
		((TextView) findViewById(R.id.time_issue_listitem7)).setText(hashtagInterestName.get(6));
		((TextView) findViewById(R.id.time_issue_listitem7)).setOnClickListener(this);
		((TextView) findViewById(R.id.time_issue_listitem8)).setText(hashtagInterestName.get(7));
		((TextView) findViewById(R.id.time_issue_listitem8)).setOnClickListener(this);
		((TextView) findViewById(R.id.time_issue_listitem9)).setText(hashtagInterestName.get(8));
		((TextView) findViewById(R.id.time_issue_listitem9)).setOnClickListener(this);
		((TextView) findViewById(R.id.time_issue_listitem10)).setText(hashtagInterestName.get(9));
		((TextView) findViewById(R.id.time_issue_listitem10)).setOnClickListener(this);
	}

	/**
	 * Message code 0, the same value that LoadIssueTagsListener sends as a literal.
	 */
	private final int TAG_SLIDE = 0;
	/**
	 * Each message advances the index by one, wrapping from 9 back to 0 (rank "10" becomes "1"),
	 * and schedules the next message. The loop therefore runs until removeMessages is called.
	 */
	Handler slideTagHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (issueHeadIndex == 9) {
				issueHeadIndex = 0;
			} else {
				++issueHeadIndex;
			}
			issueHeadRank.setText("" + (issueHeadIndex+1));
			issueHeadItem.setText("#" + hashtagInterestName.get(issueHeadIndex));
			slideTagHandler.sendEmptyMessageDelayed(TAG_SLIDE, TAG_SLIDE_TIMER);
		}
	};

	// 필터 및 registTagMark 리스트 클릭 이벤트
	@Override
	public void onClick(View v) {
		// The filter button opens FilterActivity; each of the ten list entries maps to its
		// zero-based index in the tag lists.
		switch (v.getId()) {
		case R.id.filter:
			trackScreenEvent(R.string.screen_find, R.string.screen_find, R.string.find_filter, 0);
			Intent i = new Intent(this, FilterActivity.class);
			i.putExtra("filter_key", "filter_country_feed");
			// The filter's result is handled in onActivityResult by reloading every page.
			startActivityForResult(i, UserView.FILTER_ACTIVIY_REQUEST_CODE);
			break;
		case R.id.time_issue_listitem1:
			moveToIssueInterest(0);
			break;
		case R.id.time_issue_listitem2:
			moveToIssueInterest(1);
			break;
		case R.id.time_issue_listitem3:
			moveToIssueInterest(2);
			break;
		case R.id.time_issue_listitem4:
			moveToIssueInterest(3);
			break;
		case R.id.time_issue_listitem5:
			moveToIssueInterest(4);
			break;
		case R.id.time_issue_listitem6:
			moveToIssueInterest(5);
			break;
		case R.id.time_issue_listitem7:
			moveToIssueInterest(6);
			break;
		case R.id.time_issue_listitem8:
			moveToIssueInterest(7);
			break;
		case R.id.time_issue_listitem9:
			moveToIssueInterest(8);
			break;
		case R.id.time_issue_listitem10:
			moveToIssueInterest(9);
			break;
		default:
			break;
		}
	}

	// registTagMark 클릭 시 해당 태그 이동
	private void moveToIssueInterest(int index) {
		// An empty name leaves the keyword and text unchanged. Otherwise setText triggers
		// textWatcher, which hides the list and stops the rotation.
		String searchString = hashtagInterestName.get(index);
		if (searchString.length() != 0) {
			keyword = searchString;

			searchEdit.setText(searchString);
			searchEdit.clearFocus();
		}

		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// Rotation resumes only when the keyword is still empty, which requires an empty tag name
		// and no earlier keyword.
		if (issueTagsLoaded && "".equals(keyword)) {
			slideTagHandler.sendEmptyMessageDelayed(TAG_SLIDE, TAG_SLIDE_TIMER);
		}

		issueList.setVisibility(View.GONE);
		searchField.setVisibility(View.VISIBLE);
		// The id comes straight from the loaded list, so no lookup task is needed, unlike a typed
		// search.
		interestId = hashtagInterestId.get(index);
		interestSubject = hashtagInterestName.get(index);
		reloadAll();
	}

	/**
	 * Runs on every text change, including setText calls from the other handlers, so each of them
	 * also stops the rotation.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String edit = searchEdit.getText().toString();
			// Strips every space character and moves the cursor to the end; for example, "a b"
			// becomes "ab". The nested setText calls afterTextChanged once more, with no space
			// left, so the recursion stops.
			if (edit.matches(".* .*")) {
				String filtered = edit.replaceAll(" ", "");
				searchEdit.setText(filtered);
				searchEdit.setSelection(filtered.length());
			}
			issueList.setVisibility(View.GONE);
			slideTagHandler.removeMessages(TAG_SLIDE);
		}
	};
	/**
	 * On back from the keyboard, restores the field to the committed keyword, dropping uncommitted
	 * typing, and hides the bar only when no keyword is active.
	 */
	private ExtendedEditText.OnBackPressListener onBackPressListener = new ExtendedEditText.OnBackPressListener() {
		@Override
		public void onBackPress() {
			if ("".equals(keyword)) {
				searchField.setVisibility(View.GONE);
			} else {
				searchEdit.clearFocus();
			}
			issueList.setVisibility(View.GONE);
			searchEdit.setText(keyword);
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			if (issueTagsLoaded && "".equals(keyword)) {
				slideTagHandler.sendEmptyMessageDelayed(TAG_SLIDE, TAG_SLIDE_TIMER);
			}
		}
	};

	private ExtendedEditText.OnSearchKeyListener onSearchKeyListener = new ExtendedEditText.OnSearchKeyListener() {
		@Override
		public void onSearchKeyPress() { // 검색
			// Three cases: non-empty text is committed and looked up by
			// GetInterestIdbyHashTagTask, whose listener reloads the pages; empty text with no
			// keyword closes the bar; empty text with a keyword restores that keyword.
			String searchString = searchEdit.getText().toString().trim();
			if (searchString.length() != 0) {
				keyword = searchString;

				searchEdit.setText(searchString);
				searchEdit.clearFocus();

				new GetInterestIdbyHashTagTask(FeedViewActivity.this, keyword, new LoadInterestIdListener()).showProgress(false).execute();
			} else if ("".equals(keyword)) {
				searchField.setVisibility(View.GONE);
			} else {
				searchEdit.setText(keyword);
				searchEdit.clearFocus();
			}

			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			if (issueTagsLoaded && "".equals(keyword)) {
				slideTagHandler.sendEmptyMessageDelayed(TAG_SLIDE, TAG_SLIDE_TIMER);
			}
			issueList.setVisibility(View.GONE);
		}
	};

	/**
	 * A non-negative index jumps to that tab without animation and clears the pending value, so
	 * onResume does not jump again; a negative value is stored and has no effect.
	 */
	public void setIndicatorIndex(int indicatorIndex) {
		this.indicatorIndex = indicatorIndex;
		if (indicatorIndex >= 0) {
			pager.setCurrentItem(indicatorIndex, false);
			this.indicatorIndex = -1;
		}
	}

	/**
	 * Applies an interest chosen elsewhere: it sets the keyword to the subject, shows the search
	 * bar and reloads every page. Rotation resumes only if the subject is empty.
	 */
	public void setInterestId(String interestId, String interestSubject) {
		FeedViewActivity.interestId = interestId;
		FeedViewActivity.interestSubject = interestSubject;
		keyword = interestSubject;

		searchEdit.setText(interestSubject);
		searchEdit.clearFocus();
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		if (issueTagsLoaded && "".equals(keyword)) {
			slideTagHandler.sendEmptyMessageDelayed(TAG_SLIDE, TAG_SLIDE_TIMER);
		}

		issueList.setVisibility(View.GONE);
		searchField.setVisibility(View.VISIBLE);
		reloadAll(); // 태그 검색시 전체 리스트 새로고침
	}

	public String getInterestId() {
		return interestId;
	}

	public String getInterestSubject() {
		return interestSubject;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applies a pending tab jump once. Rotation resumes only when tags are loaded, the search
		// bar is hidden and no keyword is active.
		if (indicatorIndex >= 0) {
			pager.setCurrentItem(indicatorIndex, false);
			indicatorIndex = -1;
		}
		if (issueTagsLoaded && searchField.getVisibility() != View.VISIBLE && "".equals(keyword)) {
			slideTagHandler.sendEmptyMessageDelayed(TAG_SLIDE, TAG_SLIDE_TIMER);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the ticker loop while the screen is in the background; onResume restarts it when
		// its conditions hold.
		slideTagHandler.removeMessages(TAG_SLIDE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		slideTagHandler.removeMessages(TAG_SLIDE);
	}
	
	@Override
	public void onBackPressed() {
		// The cast requires this activity to be hosted inside MainTabActivity; back calls
		// finishApp there instead of finishing this screen.
		MainTabActivity parent = (MainTabActivity) getParent(); // 상위 액티비티 호출
		parent.finishApp();
	}
	
	public void setTagList(int position, String tag) {
		// The position must be less than CONTENT.length, the size that onCreate gives tagList.
		tagList[position] = tag;
	}

	public void setVisiblePageTag(String tag) {
		visiblePageTag = tag;
		if (preference != null) {
			// Uses the pager's current page, not the caller's page: page 1 maps to 5, page 2 to
			// 50, page 3 to 500, and pages 0 and 4 to 20038. Any other page leaves the stored
			// distance unchanged.
			int distanceIndex = pager.getCurrentItem();
			preference.setFeedTabStore(pager.getCurrentItem());
			if (distanceIndex == 1) {
				preference.setFilterDistance(5);
			} else if (distanceIndex == 2) {
				preference.setFilterDistance(50);
			} else if (distanceIndex == 3) {
				preference.setFilterDistance(500);
			} else if (distanceIndex == 0 || distanceIndex == 4) {
				preference.setFilterDistance(20038);
			}
		}
	}

	public String getVisiblePageTag() {
		return visiblePageTag;
	}

	public void reloadAll() {
		// With five tabs this reloads pages 0 to 3; the last page is always skipped, and pages
		// without a registered or found fragment are skipped too.
		for (int i = 0; i < CONTENT.length; ++i) {
			if (i != CONTENT.length - 1) {
				FeedViewFragment feedView = (FeedViewFragment) getSupportFragmentManager().findFragmentByTag(tagList[i]);
				if (feedView != null) {
					feedView.reload();
				}
			}
		}
	}

	public void reload() {
		// Acts only off the last page and only while UpdateFlags.boardList is set. The flag is
		// cleared before the reload, so repeated calls do nothing until it is set again.
		if (pager.getCurrentItem() != CONTENT.length - 1) {
			FeedViewFragment feedView = (FeedViewFragment) getSupportFragmentManager().findFragmentByTag(visiblePageTag);
			if (feedView != null) {
				if (UpdateFlags.boardList) {
					UpdateFlags.boardList = false;
					feedView.reload();
				}
			}
		}
	}

	public void loadPage() {
		// Uses the same checks as reload, but calls the fragment's loadPage instead of reload.
		if (pager.getCurrentItem() != CONTENT.length - 1) {
			FeedViewFragment feedView = (FeedViewFragment) getSupportFragmentManager().findFragmentByTag(visiblePageTag);
			if (feedView != null) {
				if (UpdateFlags.boardList) {
					UpdateFlags.boardList = false;
					feedView.loadPage();
				}
			}
		}
	}

	public void reloadPage() {
		// Uses the same checks and the same fragment call as reload.
		if (pager.getCurrentItem() != CONTENT.length - 1) {
			FeedViewFragment feedView = (FeedViewFragment) getSupportFragmentManager().findFragmentByTag(visiblePageTag);
			if (feedView != null) {
				if (UpdateFlags.boardList) {
					UpdateFlags.boardList = false;
					feedView.reload();
				}
			}
		}
	}

	public void searchPage() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A report result submits a report with the returned id, contents and type;
		// BoardAccuseListener then reloads the visible page.
		if (requestCode == BoardListAdapter.PROFILE_BOARD_ACCUSE_CODE) {
			if (resultCode == RESULT_OK) {
				// The report screen returns "id", "contents" and "type"; type defaults to 0 if it
				// is absent.
				String contents = data.getStringExtra("contents");
				String id = data.getStringExtra("id");
				int type = data.getIntExtra("type", 0);
				new BoardAccuseTask(FeedViewActivity.this, id, contents, type, new BoardAccuseListener()).showProgress(true).execute();
			}
		}else if (requestCode == UserView.FILTER_ACTIVIY_REQUEST_CODE) {
			// A cancelled filter screen leaves the pages as they are.
			if (resultCode == RESULT_OK) {
				// 탭 정보 업데이트
				reloadAll();
			}
		}
	}
}
