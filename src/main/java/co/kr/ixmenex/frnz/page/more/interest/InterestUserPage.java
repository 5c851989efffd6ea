/*
 * Child activity of the interest tab page that lists users with this interest. A header toggles
 * two lists: all users, loaded one page at a time, and the user's friends, loaded once. It takes
 * the interest name and id from the parent InterestPage at creation. Async ListApi calls fill
 * allList and friendList, which two InterestUserListAdapter instances display. An
 * AddingScrollListener holds the page number and calls loadNextPage when the all list is scrolled
 * further. The parent calls moveToTop and interestRegisterAction after its own title actions.
 */
package co.kr.ixmenex.frnz.page.more.interest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.AddingScrollAddListener;
import co.kr.ixmenex.frnz.custom.AddingScrollListener;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.data.UserProfileList;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.page.more.myprofile.MyProfileTabActivity;
import co.kr.ixmenex.frnz.profile.ProfileActivity;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

public class InterestUserPage extends BaseActivity implements View.OnClickListener {

	ListView allListView;
	ListView friendListView;

	TextView allText;
	TextView allNum;
	TextView friendText;
	TextView friendNum;
	ImageView tab;

	private InterestUserListAdapter allAdapter;
	private InterestUserListAdapter friendAdapter;
	private final String TAB_TEXT_ACTIVE = "#71d398";
	private final String TAB_TEXT_DEACTIVE = "#c7c7c7";

	/**
	 * Page size sent with each all-list request and given to the scroller.
	 */
	private final int PAGE_LIMIT = 100;
	private AddingScrollListener scroller;
	/**
	 * Shared with the adapters: the tasks change these lists in onSuccess and then notify the
	 * matching adapter.
	 */
	ArrayList<UserProfile> allList = new ArrayList<UserProfile>();
	ArrayList<UserProfile> friendList = new ArrayList<UserProfile>();
	String id, interest;
	int currentPage = 0;// 0==ALL list, 1==FRIEND list

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interest_user_page);

		findViewById(R.id.interest_user_all).setOnClickListener(this);
		findViewById(R.id.interest_user_friend).setOnClickListener(this);
		tab = (ImageView) findViewById(R.id.interest_user_tab);

		allText = (TextView) findViewById(R.id.interest_user_all_text);
		allNum = (TextView) findViewById(R.id.interest_user_all_num);

		friendText = (TextView) findViewById(R.id.interest_user_friend_text);
		friendNum = (TextView) findViewById(R.id.interest_user_friend_num);

		allListView = (ListView) findViewById(R.id.interest_list_all);
		allListView.setVisibility(View.VISIBLE);

		friendListView = (ListView) findViewById(R.id.interest_list_friend);
		friendListView.setVisibility(View.INVISIBLE);

		// getParent must be an InterestPage, so this page only works inside that tab host; the id
		// is copied once here.
		InterestPage parent = (InterestPage) getParent();
		interest = parent.getInterestName();
		id = parent.getInterestId();

		// makeList must run first, because the tasks read scroller and write through the adapters.
		makeList();
		loadPage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		trackScreen(R.string.screen_interests_group);
	}
	

	private void makeList() {
		scroller = new AddingScrollListener(this, new LoadNextPager());
		scroller.setPageLimit(PAGE_LIMIT);
		// Pages count from 1; the all-list task clears its list only on page 1.
		scroller.setCurrentPage(1);
		allAdapter = new InterestUserListAdapter(this, allList);
		allListView.setAdapter(allAdapter);
		allListView.setOnScrollListener(scroller);
		allListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UserProfile profile = (UserProfile) parent.getAdapter()
						.getItem(position);
				// Tapping your own row opens your profile tab screen with the back stack cleared
				// above it, not the public profile screen.
				if (profile.getUserId().equals(preference.getMyUserId())) {
					trackScreenEvent(R.string.screen_interests_group, R.string.interests_user,
							R.string.interests_user_myprofile, 0);
					Intent intent = new Intent(InterestUserPage.this,
							MyProfileTabActivity.class);
					intent.putExtra("userid_profile", preference.getMyUserId());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					trackScreenEvent(R.string.screen_interests_group, R.string.interests_user,
							R.string.interests_user_profile, 0);
					Intent intent = new Intent(InterestUserPage.this,
							ProfileActivity.class);
					intent.putExtra("userid_profile", profile.getUserId());
					startActivity(intent);
				}
			}
		});

		friendAdapter = new InterestUserListAdapter(this, friendList);
		friendListView.setAdapter(friendAdapter);
		friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				trackScreenEvent(R.string.screen_interests_group, R.string.interests_friend,
						R.string.interests_friend_profile, 0);
				UserProfile profile = (UserProfile) parent.getAdapter()
						.getItem(position);
				// In the friend list, tapping your own row does nothing.
				if (!profile.getUserId().equals(preference.getMyUserId())) {
					Intent intent = new Intent(InterestUserPage.this,
							ProfileActivity.class);
					intent.putExtra("userid_profile", profile.getUserId());
					startActivity(intent);
				}
			}
		});
	}

	private void loadPage() {
		// Both lists load at the same time; only the friend task shows a progress indicator.
		new LoadInterestAllListTask(this).showProgress(false).execute();
		new LoadInterestFriendListTask(this).showProgress(true).execute();
	}

	private void loadNextPage() {
		// The page is advanced before the request because the task reads it from scroller when it
		// runs. For example, after page 1 the next call asks for page 2 with limit 100.
		int page = scroller.getCurrentPage();
		page++;
		scroller.setCurrentPage(page);
		new LoadInterestAllListTask(this).showProgress(false).execute();
	}

	class LoadNextPager implements AddingScrollAddListener {
		@Override
		public void add() {
			loadNextPage();
		}
	}

	public void moveToTop() {
		if (currentPage == 0) { // 현재 0이다. 즉 전체리스트가 노출되고 있는 중.
			allListView.setSelection(0);
		}else{
			friendListView.setSelection(0);
		}
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.interest_user_all:
			trackScreenEvent(R.string.screen_interests_group, R.string.screen_interests_group,
					R.string.interests_user, 0);
			currentPage = 0; // 리스트 구분을 위해 지정, 페이지 탑 버튼 누르는 경우 필요
			allText.setTextColor(Color.parseColor(TAB_TEXT_ACTIVE));
			allNum.setTextColor(Color.parseColor(TAB_TEXT_ACTIVE));
			friendText.setTextColor(Color.parseColor(TAB_TEXT_DEACTIVE));
			friendNum.setTextColor(Color.parseColor(TAB_TEXT_DEACTIVE));

			allListView.setVisibility(View.VISIBLE);
			friendListView.setVisibility(View.INVISIBLE);
			break;
		case R.id.interest_user_friend:
			trackScreenEvent(R.string.screen_interests_group, R.string.screen_interests_group,
					R.string.interests_friend, 0);
			currentPage = 1; // 리스트 구분을 위해 지정, 페이지 탑 버튼 누르는 경우 필요
			allText.setTextColor(Color.parseColor(TAB_TEXT_DEACTIVE));
			allNum.setTextColor(Color.parseColor(TAB_TEXT_DEACTIVE));
			friendText.setTextColor(Color.parseColor(TAB_TEXT_ACTIVE));
			friendNum.setTextColor(Color.parseColor(TAB_TEXT_ACTIVE));

			allListView.setVisibility(View.INVISIBLE);
			friendListView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 관심사페이지 상단의 관심사 등록/해지 버튼 누를시 콜
	 */
	public void interestRegisterAction() {
		// Going back to page 1 makes the reload replace allList instead of appending to it.
		scroller.setCurrentPage(1);
		allListView.setSelection(0);
		new LoadInterestAllListTask(this).showProgress(true).execute();
	}

	private class LoadInterestAllListTask extends
			BaseAsyncTask<UserProfileList> {

		public LoadInterestAllListTask(Context context) {
			super(context);
		}

		@Override
		public UserProfileList call() throws Exception {
			ListApi api = new ListApi(context);
			UserProfileList result = api.getInterestAllList(id,
					scroller.getCurrentPage(), scroller.getPageLimit());
			// Any result code other than SUCCESS is thrown as a BaseException with the server's
			// message, so onSuccess does not run.
			if (!result.resultCode.equals(RequestResult.SUCCESS)) {
				throw new BaseException(result.message);
			}
			return result;
		}

		@Override
		protected void onSuccess(UserProfileList t) throws Exception {
			super.onSuccess(t);

			if (scroller.getCurrentPage() == 1) {// 초기이거나, 새로고침일때.
				allList.clear();
			}

			// On later pages the new profiles are appended after the existing ones, in order.
			for (int i = 0; i < t.profiles.size(); i++) {
				allList.add(t.profiles.get(i));
			}
			allAdapter.notifyDataSetChanged();
			// The total comes from the server's count string, not the list size. It is formatted
			// with locale grouping, so in a locale that groups thousands, 1234 shows as 1,234.
			allNum.setText(NumberFormat.getInstance().format(
					Integer.parseInt(t.allInteresterNum)));
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
		}
	}

	private class LoadInterestFriendListTask extends
			BaseAsyncTask<UserProfileList> {

		public LoadInterestFriendListTask(Context context) {
			super(context);
		}

		@Override
		public UserProfileList call() throws Exception {
			ListApi api = new ListApi(context);
			UserProfileList result = api.getInterestFriendList(id);
			if (!result.resultCode.equals(RequestResult.SUCCESS)) {
				throw new BaseException(result.message);
			}
			return result;
		}

		@Override
		protected void onSuccess(UserProfileList t) throws Exception {
			super.onSuccess(t);

			// The friend list is replaced whole on each load and sorted with UserProfile's default
			// comparator. Its count is the size of the list after loading.
			friendList.clear();

			for (int i = 0; i < t.profiles.size(); i++) {
				friendList.add(t.profiles.get(i));
			}

			Collections.sort(friendList, UserProfile.getDefaultComparator());

			friendAdapter.notifyDataSetChanged();
			friendNum.setText(NumberFormat.getInstance().format(
					friendList.size()));
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
		}
	}

}
