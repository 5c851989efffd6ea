/*
 * Hosts three child activities as pages of one TabHost: followed posts, popular posts and admin
 * posts. The tab indicators are empty, so three layouts in the page act as the tab buttons. Their
 * clicks switch the current tab, recolour the buttons and show the title bar's left action only on
 * the feed tab. Tapping the title's centre scrolls the visible page to the top. Report results
 * start a BoardAccuseTask, and both report and write results refresh the feed page.
 */
package co.kr.ixmenex.frnz.page.interest;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TabHost;
import android.widget.TextView;

import co.kr.ixmenex.frnz.page.more.interest.BoardListAdapter;
import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.tasks.BoardAccuseTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;

/**
 * 관심사 탭 페이지
 * 
 */
public class InterestActivity extends TabActivity implements OnClickListener {

	/**
	 * Built in onCreate. Its left action is shown only for the feed tab, and changeLeftSortImage
	 * swaps its image.
	 */
	ActionTitle titleBar;
	PreferencesManager preference;

	private TabHost tabHost;
	private Intent tabIntent;

	/**
	 * These indices match the order in which setTabPages adds the tabs, because setCurrentTab and
	 * getCurrentTab work by index.
	 */
	final int TAB_FEED = 0; // 팔로우한 게시글 탭
	final int TAB_POPULAR = 1; // 인기게시글 탭
	final int TAB_MY = 2; // 관리자 멘트

	/**
	 * Each colour string is parsed again with Color.parseColor on every setTabColors call: a green
	 * background with white text for the active tab, grey for the others.
	 */
	final String TABCOLOR_BG_ACTIVE = "#71d398";
	final String TABCOLOR_BG_DEACTIVE = "#eeeeee";
	final String TABCOLOR_TITLE_ACTIVE = "#ffffff";
	final String TABCOLOR_TITLE_DEACTIVE = "#767676";

	/**
	 * Because every indicator is an empty string, these layouts are the only visible tab buttons.
	 */
	private View layoutFeed;
	private View layoutPopular;
	private View layoutMy;
	private TextView titleFeed;
	private TextView titlePopular;
	private TextView titleMy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interest);

		titleBar = new ActionTitle(this, findViewById(R.id.interest_page_title), ActionTitle.TITLE_THEME_WHITE);
		titleBar.setTitleText(getString(R.string.not_yet));

		titleBar.setCenterAction(new CenterTitleListener());

		preference = new PreferencesManager(this);

		layoutFeed = findViewById(R.id.interest_tab_feed);
		layoutFeed.setOnClickListener(this);
		titleFeed = (TextView) findViewById(R.id.interest_feed_text);

		layoutPopular = findViewById(R.id.interest_tab_popular);
		layoutPopular.setOnClickListener(this);
		titlePopular = (TextView) findViewById(R.id.interest_popular_text);

		layoutMy = findViewById(R.id.interest_tab_my);
		layoutMy.setOnClickListener(this);
		titleMy = (TextView) findViewById(R.id.interest_my_text);

		// The tabs are added after the buttons are bound. The first tab added becomes the current
		// one, so the feed page opens first.
		setTabPages();
	}

	@Override
	public void onBackPressed() {
		// The cast requires this activity to be embedded in a MainTabActivity. Back then ends the
		// whole app rather than only this page.
		MainTabActivity parent = (MainTabActivity) getParent();
		parent.finishApp();
	}

	/**
	 * 인기 탭으로 이동
	 */
	public void moveToPopularPage() {
		// This goes through onClick so that the tab, the colours and the left action change
		// together.
		onClick(layoutPopular);
	}

	/**
	 * 정렬 하는 아이콘을 전환
	 * 
	 * @param img 표시할 이미지 리소스
	 */
	public void changeLeftSortImage(int img) {
		titleBar.setLeftImg(img);
	}

	/**
	 * 하위 3개 Tab 페이지 초기화 및 설정.
	 */
	private void setTabPages() {
		// getTabHost needs the tab host from the layout set in onCreate, so this must run after
		// setContentView.
		tabHost = getTabHost();

		// 관심사
		tabIntent = new Intent(this, InterestBoardActivity.class);
		// The tags "feed", "popular" and "my" are later used to fetch the child activities from
		// getLocalActivityManager. The order of adding gives them indices 0, 1 and 2.
		tabHost.addTab(tabHost.newTabSpec("feed").setIndicator("").setContent(tabIntent));

		// 인기게시글
		tabIntent = new Intent(this, InterestPopularActivity.class);
		tabHost.addTab(tabHost.newTabSpec("popular").setIndicator("").setContent(tabIntent));

		// 관리자
		tabIntent = new Intent(this, InterestOfficialActivity.class);
		tabHost.addTab(tabHost.newTabSpec("my").setIndicator("").setContent(tabIntent));

		// Passing 0 and 0 turns off the transition animation.
		overridePendingTransition(0, 0);
	}

	/**
	 * 3개의 Tab 배경 및 글자색을 초기화하고 선택된 Tab을 활성 색상으로 바꾼다.
	 * 
	 * @param tab 선택된 Tab
	 */
	private void setTabColors(int tab) {
		// 배경 변경
		layoutFeed.setBackgroundColor(Color.parseColor(TABCOLOR_BG_DEACTIVE));
		titleFeed.setTextColor(Color.parseColor(TABCOLOR_TITLE_DEACTIVE));

		layoutPopular.setBackgroundColor(Color.parseColor(TABCOLOR_BG_DEACTIVE));
		titlePopular.setTextColor(Color.parseColor(TABCOLOR_TITLE_DEACTIVE));

		layoutMy.setBackgroundColor(Color.parseColor(TABCOLOR_BG_DEACTIVE));
		titleMy.setTextColor(Color.parseColor(TABCOLOR_TITLE_DEACTIVE));

		// All three buttons were reset first, so tab 0, 1 or 2 leaves exactly one active, and any
		// other value leaves all three grey.
		switch (tab)
		{
			case TAB_FEED:
				layoutFeed.setBackgroundColor(Color.parseColor(TABCOLOR_BG_ACTIVE));
				titleFeed.setTextColor(Color.parseColor(TABCOLOR_TITLE_ACTIVE));
				break;
			case TAB_POPULAR:
				layoutPopular.setBackgroundColor(Color.parseColor(TABCOLOR_BG_ACTIVE));
				titlePopular.setTextColor(Color.parseColor(TABCOLOR_TITLE_ACTIVE));
				break;
			case TAB_MY:
				layoutMy.setBackgroundColor(Color.parseColor(TABCOLOR_BG_ACTIVE));
				titleMy.setTextColor(Color.parseColor(TABCOLOR_TITLE_ACTIVE));
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Ids other than the three tab layouts reach the default case and change nothing.
		int id = v.getId();
		switch (id)
		{
			case R.id.interest_tab_feed: // 팔로우한 피드
				tabHost.setCurrentTab(TAB_FEED);
				setTabColors(TAB_FEED);
				// The left action appears only on the feed tab.
				titleBar.setLeftVisibility(View.VISIBLE);
				break;
			case R.id.interest_tab_popular: // 인기 피드
				tabHost.setCurrentTab(TAB_POPULAR);
				setTabColors(TAB_POPULAR);
				titleBar.setLeftVisibility(View.GONE);
				break;
			case R.id.interest_tab_my: // 관리자가 작성한 피드
				tabHost.setCurrentTab(TAB_MY);
				setTabColors(TAB_MY);
				titleBar.setLeftVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A report result must carry "id", "contents" and "type" extras. A missing "type" is
		// sent to BoardAccuseTask as 0.
		if (requestCode == BoardListAdapter.PROFILE_BOARD_ACCUSE_CODE) {
			if (resultCode == RESULT_OK) {
				String contents = data.getStringExtra("contents");
				String id = data.getStringExtra("id");
				int type = data.getIntExtra("type", 0);

				// showProgress returns the task, so it can be chained to execute. On success,
				// BoardAccuseListener refreshes the feed page.
				new BoardAccuseTask(this, id, contents, type, new BoardAccuseListener()).showProgress(true).execute();
			}
		} else if (requestCode == InterestBoardActivity.NEWSFEED_WRITE) {
			// This cast requires the "feed" tab to hold an InterestBoardActivity. This result
			// reloads the feed tab even when another tab is showing.
			InterestBoardActivity activity = (InterestBoardActivity) getLocalActivityManager()
					.getActivity("feed");
			activity.reload();
		}
	}

	class BoardAccuseListener extends PostTaskListener {

		@Override
		public void onSuccess(Object obj) {

			// This always acts on the feed tab, whichever tab is showing when the report finishes.
			InterestBoardActivity activity = (InterestBoardActivity) getLocalActivityManager()
					.getActivity("feed");
			// Records the report as an event on the feed page, then loadPage reloads its list.
			activity.trackExternalEvent(R.string.interest_all_article,
					R.string.interest_all_article, R.string.interest_all_article_accuse);
			activity.loadPage();
		}
	}

	/**
	 * 타이틀 센터 클릭 시 현재 Tab 페이지를 맨 위로 이동.
	 * */
	private class CenterTitleListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag finds the child activity, and the index decides which class it is cast to.
			// An index outside 0 to 2 does nothing.
			String tabTag = getTabHost().getCurrentTabTag();
			if (tabHost.getCurrentTab() == TAB_FEED) {
				InterestBoardActivity activity = (InterestBoardActivity) getLocalActivityManager()
						.getActivity(tabTag);
				activity.moveToTop();
			} else if (tabHost.getCurrentTab() == TAB_POPULAR) {
				InterestPopularActivity activity = (InterestPopularActivity) getLocalActivityManager()
						.getActivity(tabTag);

				activity.moveToTop();
			} else if (tabHost.getCurrentTab() == TAB_MY) {
				InterestOfficialActivity activity = (InterestOfficialActivity) getLocalActivityManager()
						.getActivity(tabTag);
				activity.moveToTop();
			}
		}

	}
}
