/*
 * Hosts the tab screen for one interest. It reads the interest's subject, id, type and commercial
 * flag from the launching intent and shows the subject in a green title bar. It builds a TabHost
 * whose tabs are child activities for special, board, group chat and user. A custom strip of
 * layouts switches tabs through onClick and recolors them with setTabColors, because the built-in
 * tab indicators are empty strings. The right title button adds or removes the interest, chosen by
 * regFlag; the success callbacks save the returned interest list, flip regFlag and the icon, and
 * refresh the board and user children.
 */
package co.kr.ixmenex.frnz.page.more.interest;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.data.Interests;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.tasks.AddInterestTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.RemoveInterestTask;

import java.util.Map;

public class InterestPage extends TabActivity implements View.OnClickListener {
	TabHost tabHost;
	Intent tabIntent;
	ActionTitle titleBar;
	/**
	 * Filled from the intent in onCreate. iId can later be replaced by refreshInterestId.
	 * setTabPages calls equals on isCommercial, so the intent is expected to carry
	 * INTEREST_IS_COMMERCIAL.
	 */
	String interest, isCommercial, iId, iType;

	PreferencesManager preference;

	/**
	 * Intent extra keys a caller uses to pass the interest to this page; onCreate reads all four
	 * as strings.
	 */
	public static final String INTEREST_SUBJECT = "interest_subj";
	public static final String INTEREST_ID = "interest_id";
	public static final String INTEREST_TYPE = "interest_type";
	public static final String INTEREST_IS_COMMERCIAL = "interest_commercial";

	/**
	 * Positions for setTabColors; they pick a strip layout and are not TabHost indexes. Without
	 * the special tab, board sits at TabHost index 0 but is still TAB_BOARD 1.
	 */
	final int TAB_SPECIAL = 0;
	final int TAB_BOARD = 1;
	final int TAB_GROUPCHAT = 2;
	final int TAB_USER = 3;
	/**
	 * Used when adding tabs, when switching with setCurrentTabByTag, and as keys to fetch child
	 * activities from the local activity manager.
	 */
	final String TAG_SPECIAL = "special";
	final String TAG_BOARD = "board";
	final String TAG_GROUPCHAT = "groupchat";
	final String TAG_USER = "user";

	private View layoutSpecial;
	private View layoutBoard;
	private View layoutGroupchat;
	private View layoutUser;

	private TextView titleSpecial;
	private TextView titleBoard;
	private TextView titleGroupchat;
	private TextView titleUser;

	/**
	 * Parsed with Color.parseColor on every setTabColors call; active is a white background with
	 * green text, inactive is gray on gray.
	 */
	final String TABCOLOR_BG_ACTIVE = "#ffffff";
	final String TABCOLOR_BG_DEACTIVE = "#eeeeee";
	final String TABCOLOR_TITLE_ACTIVE = "#71d398";
	final String TABCOLOR_TITLE_DEACTIVE = "#a6a6a6";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interest_tabpage);

		// Kept for refreshInterestId and the add and remove callbacks.
		preference = new PreferencesManager(this);
		interest = getIntent().getStringExtra(INTEREST_SUBJECT);
		iId = getIntent().getStringExtra(INTEREST_ID);
		isCommercial = getIntent().getStringExtra(INTEREST_IS_COMMERCIAL);
		iType = getIntent().getStringExtra(INTEREST_TYPE);

		titleBar = new ActionTitle(this, findViewById(R.id.interest_title),
				ActionTitle.TITLE_THEME_GREEN);
		titleBar.setTitleText(interest);
		// Tapping the center of the title scrolls the current child list back to its top.
		titleBar.setCenterAction(new CenterTitleListener());

		layoutSpecial = findViewById(R.id.interest_tab_special);
		// Each strip layout sends its clicks to this activity's onClick; its TextView is kept so
		// setTabColors can recolor it.
		layoutSpecial.setOnClickListener(this);
		titleSpecial = (TextView) findViewById(R.id.interest_tab_special_text);
		layoutBoard = findViewById(R.id.interest_tab_board);
		layoutBoard.setOnClickListener(this);
		titleBoard = (TextView) findViewById(R.id.interest_tab_board_text);
		layoutGroupchat = findViewById(R.id.interest_tab_groupchat);
		layoutGroupchat.setOnClickListener(this);
		titleGroupchat = (TextView) findViewById(R.id.interest_tab_groupchat_text);
		layoutUser = findViewById(R.id.interest_tab_user);
		layoutUser.setOnClickListener(this);
		titleUser = (TextView) findViewById(R.id.interest_tab_user_text);

		// Both calls need titleBar and the strip views assigned above; setRegisterAction also
		// needs interest.
		setRegisterAction();
		setTabPages();
	}

	/**
	 * True when the saved interests contain this subject. It decides whether the title button
	 * removes or adds, and the task callbacks flip it.
	 */
	boolean regFlag = false;

	/**
	 * 관심사 버튼 바인딩
	 */
	private void setRegisterAction() {
		// Membership is checked against the saved subjects; both branches attach the same listener
		// and differ only in the icon.
		Interests iObj = (new PreferencesManager(this)).getMyInterests();
		if (iObj.subject.contains(interest)) {
			// user has interest
			regFlag = true;
			titleBar.setRightAction(R.drawable.navigation_btn_interest,
					new InterestRegisterListener());
		} else {
			// user hasn't interest
			regFlag = false;
			titleBar.setRightAction(
					R.drawable.navigation_btn_notinterest,
					new InterestRegisterListener());
		}
	}

	/**
	 * 관심사 등록 상태에 따라 들어가는 이미지 변화시키기.
	 * 
	 * @param regist
	 */
	public void updateRegisterImg(boolean regist) {
		if (regist) { // 등록 됐으면
			titleBar.setRightImg(R.drawable.navigation_btn_interest);
		} else {
			titleBar.setRightImg(R.drawable.navigation_btn_notinterest);
		}
	}

	/**
	 * 관심사 등록 시, 이 관심사에 해당하는 iId 갱신 위한 콜
	 */
	private void refreshInterestId() {
		Interests mInterest = preference.getMyInterests();
		// subject and interestId are read as parallel, so the id at the subject's position belongs
		// to it. When the subject is absent, pos is -1 and iId keeps its earlier value.
		int pos = mInterest.subject.indexOf(interest);
		if (pos > -1) {
			iId = mInterest.interestId.get(pos);
		}
	}

	private void setTabPages() {
		tabHost = getTabHost();

		// The special tab exists only when the flag equals "y". Otherwise its strip is hidden and
		// board is highlighted as the first visible tab.
		if (isCommercial.equals("y")) {
			// 커머셜한 관심사면 스페셜 탭 보여줌.
			tabIntent = new Intent(this, InterestOfficialPage.class);
			tabHost.addTab(tabHost.newTabSpec(TAG_SPECIAL).setIndicator("")
					.setContent(tabIntent));
		} else {
			// 커머셜한 게시물이 아니면..
			layoutSpecial.setVisibility(View.GONE);
			setTabColors(TAB_BOARD);
		}

		tabIntent = new Intent(this, InterestBoardPage.class);
		tabHost.addTab(tabHost.newTabSpec(TAG_BOARD).setIndicator("")
				.setContent(tabIntent));

		tabIntent = new Intent(this, InterestGroupchatPage.class);
		tabHost.addTab(tabHost.newTabSpec(TAG_GROUPCHAT).setIndicator("")
				.setContent(tabIntent));

		tabIntent = new Intent(this, InterestUserPage.class);
		tabHost.addTab(tabHost.newTabSpec(TAG_USER).setIndicator("")
				.setContent(tabIntent));

		// Arguments 0, 0 turn off the transition animation.
		overridePendingTransition(0, 0);
	}

	/**
	 * 어떤 탭을 활성화 시킬건지...
	 */
	private void setTabColors(int position) {
		// 일단 다 초기화 시키고
		layoutSpecial.setBackgroundColor(Color.parseColor(TABCOLOR_BG_DEACTIVE));
		titleSpecial.setTextColor(Color.parseColor(TABCOLOR_TITLE_DEACTIVE));
		layoutBoard.setBackgroundColor(Color.parseColor(TABCOLOR_BG_DEACTIVE));
		titleBoard.setTextColor(Color.parseColor(TABCOLOR_TITLE_DEACTIVE));
		layoutGroupchat
				.setBackgroundColor(Color.parseColor(TABCOLOR_BG_DEACTIVE));
		titleGroupchat.setTextColor(Color.parseColor(TABCOLOR_TITLE_DEACTIVE));
		layoutUser.setBackgroundColor(Color.parseColor(TABCOLOR_BG_DEACTIVE));
		titleUser.setTextColor(Color.parseColor(TABCOLOR_TITLE_DEACTIVE));

		// 활성화 시켜줄 탭만 active 색상 적용
		switch (position) {
		case TAB_SPECIAL:
			layoutSpecial
					.setBackgroundColor(Color.parseColor(TABCOLOR_BG_ACTIVE));
			titleSpecial
					.setTextColor(Color.parseColor(TABCOLOR_TITLE_ACTIVE));
			break;
		case TAB_BOARD:
			layoutBoard.setBackgroundColor(Color.parseColor(TABCOLOR_BG_ACTIVE));
			titleBoard.setTextColor(Color.parseColor(TABCOLOR_TITLE_ACTIVE));
			break;
		case TAB_GROUPCHAT:
			layoutGroupchat
					.setBackgroundColor(Color.parseColor(TABCOLOR_BG_ACTIVE));
			titleGroupchat
					.setTextColor(Color.parseColor(TABCOLOR_TITLE_ACTIVE));
			break;
		case TAB_USER:
			layoutUser
					.setBackgroundColor(Color.parseColor(TABCOLOR_BG_ACTIVE));
			titleUser.setTextColor(Color.parseColor(TABCOLOR_TITLE_ACTIVE));
			break;
		// Any other position leaves all four strips in the inactive colors.
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Switching goes by tag, so it works whether or not the special tab was added; a GONE
		// special strip cannot be clicked.
		int id = v.getId();
		switch (id) {
		case R.id.interest_tab_special:
			tabHost.setCurrentTabByTag(TAG_SPECIAL);
			setTabColors(TAB_SPECIAL);
			break;
		case R.id.interest_tab_board:
			tabHost.setCurrentTabByTag(TAG_BOARD);
			setTabColors(TAB_BOARD);
			break;
		case R.id.interest_tab_groupchat:
			tabHost.setCurrentTabByTag(TAG_GROUPCHAT);
			setTabColors(TAB_GROUPCHAT);
			break;
		case R.id.interest_tab_user:
			tabHost.setCurrentTabByTag(TAG_USER);
			setTabColors(TAB_USER);
			break;
		default:
			break;
		}

	}

	public String getInterestName() {
		return interest;
	}

	/**
	 * Children copy this when they are created, so a later change made by refreshInterestId does
	 * not reach a copy taken earlier.
	 */
	public String getInterestId() {
		return iId;
	}

	/**
	 * 관심사(상단) 센터 제목 클릭시
	 * 
	 */
	private class CenterTitleListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Fetches the child activity by its tab tag. Only the user and board tabs react; other
			// tabs do nothing.
			String currentTab = getTabHost().getCurrentTabTag();
			if (currentTab == TAG_USER) {
				InterestUserPage child = (InterestUserPage) getLocalActivityManager()
						.getActivity(currentTab);
				child.moveToTop();
			} else if (currentTab == TAG_BOARD) {
				InterestBoardPage child = (InterestBoardPage) getLocalActivityManager()
						.getActivity(currentTab);
				child.moveToTop();
			}
		}
	}

	/**
	 * 관심사 등록 클릭 시
	 * 
	 */
	class InterestRegisterListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Remove needs iId while add sends the subject text, so after an add,
			// refreshInterestId must fill in iId before a remove can use it.
			if (regFlag) { // 해제
				new RemoveInterestTask(InterestPage.this, iId,
						new RemoveInterestListener()).showProgress(true)
						.execute();
			} else { // 등록
				new AddInterestTask(InterestPage.this, interest,
						new AddInterestListener()).showProgress(true).execute();
			}
		}
	}

	/**
	 * 관심사 등록, 서버 결과 후 콜백
	 */
	class AddInterestListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			// Expects the add task to deliver a Map of strings as its result.
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) obj;

			// 여기서 서버에서 받은 현재 유저의 관심사 목록을 저장.
			preference.setMyInterests(map.get("interest"));
			regFlag = true; // 현재 등록버튼이 활성화 되어있기 때문에 여기서 해당변수는
							// true.
			titleBar.setRightImg(R.drawable.navigation_btn_interest);
			// A tab that was never opened has no activity yet, so null children are skipped. The
			// board gets the new state and the user page reloads from page 1.
			InterestBoardPage child = (InterestBoardPage) getLocalActivityManager()
					.getActivity(TAG_BOARD);
			if (child != null) {
				child.registerInterestAction(regFlag);
			}

			InterestUserPage child2 = (InterestUserPage) getLocalActivityManager()
					.getActivity(TAG_USER);
			if (child2 != null) {
				child2.interestRegisterAction();
			}

			// Runs after the preference save above, because it reads the new list to find this
			// subject's id.
			refreshInterestId();
			Toast.makeText(InterestPage.this,
					getString(R.string.add_interest_complete),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 관심사 삭제, 서버 결과 후 콜백
	 */
	class RemoveInterestListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) obj;

			// 여기서 서버에서 받은 현재 유저의 관심사 목록을 저장.
			preference.setMyInterests(map.get("interest"));
			// Mirrors the add callback but does not call refreshInterestId, so iId keeps its old
			// value.
			regFlag = false;
			titleBar.setRightImg(R.drawable.navigation_btn_notinterest);
			InterestBoardPage child = (InterestBoardPage) getLocalActivityManager()
					.getActivity(TAG_BOARD);
			if (child != null) {
				child.registerInterestAction(regFlag);
			}

			InterestUserPage child2 = (InterestUserPage) getLocalActivityManager()
					.getActivity(TAG_USER);
			if (child2 != null) {
				child2.interestRegisterAction();
			}
			Toast.makeText(InterestPage.this, getString(R.string.deleted),
					Toast.LENGTH_SHORT).show();
		}
	}

}
