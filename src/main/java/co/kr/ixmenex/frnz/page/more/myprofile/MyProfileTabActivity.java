/*
 * Hosts five profile sub-pages as TabHost tabs and drives them from custom header views rather
 * than the TabHost's own indicators. onCreate wires each header view to onClick, shows or hides
 * the "new" marks from stored preference flags, builds the tabs in setTabPages, then may jump to a
 * tab named by the INIT_TAB extra. onClick switches the TabHost page, recolours the headers
 * through setTabColors and, for three tabs, clears the new mark and stores "n". setHeaderHeight
 * and setScrollY let callers move the tab bar vertically by setting its translation.
 */
package co.kr.ixmenex.frnz.page.more.myprofile;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.manager.PreferencesManager;

@SuppressLint("NewApi")
public class MyProfileTabActivity extends TabActivity implements View.OnClickListener {
	
	/**
	 * Static handle to the running instance, assigned in onCreate.
	 */
	public static Context mContext;	
	private View fakeHeader;
	private View layoutTab;
	private View layoutInfo, layoutBoard, layoutRequest, layoutInterest, layoutViewer;
	private TextView titleInfo, titleBoard, titleRequest, titleInterest, titleViewer;	
	private LayoutInflater mInflater;
	/**
	 * These hex strings are parsed on every setTabColors call: the ACTIVE pair goes to the
	 * selected header and the DEACTIVE pair to all the others.
	 */
	final String TABCOLOR_BG_ACTIVE = "#71d398";	
	final String TABCOLOR_BG_DEACTIVE = "#eeeeee";
	final String TABCOLOR_TITLE_ACTIVE = "#ffffff";
	final String TABCOLOR_TITLE_DEACTIVE = "#767676";
	/**
	 * These values serve both as TabHost indices for setCurrentTab and as the keys that
	 * setTabColors switches on.
	 */
	public static final int TAB_INFO = 0;
	public static final int TAB_BOARD = 1;
	public static final int TAB_REQUEST = 2;
	public static final int TAB_VIEWER = 3;
	/**
	 * Tabs are added in setTabPages in the order info, board, request, visitor, interest, so a value
	 * passed to setCurrentTab is only meaningful if it matches that insertion order.
	 */
	public static final int TAB_INTEREST = 4;
	/**
	 * Intent extra key for the starting tab; onCreate acts only on TAB_VIEWER and TAB_REQUEST.
	 */
	public static final String INIT_TAB = "init_tab";

	private TabHost tabHost;
	private Intent tabIntent;
	
	/**
	 * Offset that setScrollY adds after negating the scroll position.
	 */
	public static final int PROFILE_HEADER_HEIGHT = 470;
	
	PreferencesManager preference;
	TextView requestNew, visitorNew, interestNew;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_profile_tab);
		
		// Must be set before anything reads the static field for this instance.
		mContext = this;
		preference = new PreferencesManager(this);
		
		ActionTitle title = new ActionTitle(this, findViewById(R.id.myprofile_title), ActionTitle.TITLE_THEME_WHITE);
		title.setTitleText(getString(R.string.not_yet));
		layoutTab = findViewById(R.id.myprofile_tab_layout);
		
		layoutInfo = findViewById(R.id.myprofile_tab_info);
		layoutInfo.setOnClickListener(this);
		titleInfo = (TextView) findViewById(R.id.myprofile_info_text);

		
		layoutBoard = findViewById(R.id.myprofile_tab_board);
		layoutBoard.setOnClickListener(this);
		titleBoard = (TextView) findViewById(R.id.myprofile_board_text);		
		
		layoutRequest = findViewById(R.id.myprofile_tab_request);
		layoutRequest.setOnClickListener(this);
		titleRequest = (TextView) findViewById(R.id.myprofile_request_text);		
		
		layoutInterest = findViewById(R.id.myprofile_tab_interest);
		layoutInterest.setOnClickListener(this);
		titleInterest = (TextView) findViewById(R.id.myprofile_interest_text);		
		
		layoutViewer = findViewById(R.id.myprofile_tab_viewer);
		layoutViewer.setOnClickListener(this);
		titleViewer = (TextView) findViewById(R.id.myprofile_viewer_text);
		
		requestNew = (TextView) findViewById(R.id.request_new_mark);
		// Only the exact string "y" shows the mark; any other stored value hides it.
		if(preference.getNewFriendRequest().equals("y")) {
			requestNew.setVisibility(View.VISIBLE);
		} else {
			requestNew.setVisibility(View.GONE);
		}
		interestNew = (TextView) findViewById(R.id.interest_new_mark);
		if(preference.getNewInterestUser().equals("y")) {
			interestNew.setVisibility(View.VISIBLE);
		} else {
			interestNew.setVisibility(View.GONE);
		}
		visitorNew = (TextView) findViewById(R.id.visitor_new_mark);
		if(preference.getNewVisitor().equals("y")) {
			visitorNew.setVisibility(View.VISIBLE);
		} else {
			visitorNew.setVisibility(View.GONE);
		}
		
		// The tabs must exist before onClick runs, because onClick calls tabHost.setCurrentTab.
		// Info is highlighted first because a newly filled TabHost shows its first tab.
		setTabPages();
		setTabColors(TAB_INFO);
		
		// 탭 인텐트로 들어온 경우, 탭 초기 설정
		int firstTab = getIntent().getIntExtra(INIT_TAB, -999);
		
		// A missing extra yields -999, which matches no tab constant, so the info tab stays
		// selected; TAB_BOARD or TAB_INTEREST also fall through to info.
		if( firstTab == TAB_VIEWER ) {
			// Going through onClick rather than setCurrentTab alone also hides the new mark and
			// stores "n" for that tab.
			onClick(layoutViewer);
		}
		else if( firstTab == TAB_REQUEST ) {
			onClick(layoutRequest);
		}
	}
	
	/**
	 * Adds the tabs in a fixed order, and that order sets their indices. Each tab gets a fresh
	 * Intent, so the tabIntent field holds only the last one.
	 */
	private void setTabPages() {
		
		// 공용 인텐트
		tabHost = getTabHost();

		tabIntent = new Intent(this, MyProfileInfoActivity.class);
		// The indicator is empty because switching happens through the header views in onClick,
		// not through the TabHost's indicator row.
		tabHost.addTab(tabHost.newTabSpec("info").setIndicator("").setContent(tabIntent));
		
		tabIntent = new Intent(this, MyProfileBoardActivity.class);
		tabHost.addTab(tabHost.newTabSpec("board").setIndicator("").setContent(tabIntent));
		
		tabIntent = new Intent(this, MyProfileRequestActivity.class);
		tabHost.addTab(tabHost.newTabSpec("request").setIndicator("").setContent(tabIntent));
		
		tabIntent = new Intent(this, MyProfileVisitorActivity.class);
		// The visitor page uses the tag "interest" but sits at index 3, which is TAB_VIEWER; this
		// class selects tabs by index and never by tag.
		tabHost.addTab(tabHost.newTabSpec("interest").setIndicator("").setContent(tabIntent));
		
		tabIntent = new Intent(this, MyProfileInterestUserActivity.class);
		tabHost.addTab(tabHost.newTabSpec("interest_user").setIndicator("").setContent(tabIntent));
		
        // Passing zero for both animations shows the change with no transition animation.
        overridePendingTransition(0, 0);
	}
	
	/**
	 * First paints every header inactive, then paints the one at position active, so exactly one
	 * header is highlighted for a known position. An unknown position leaves all five inactive.
	 */
	private void setTabColors(int position) {
		
		// 전부 비활성화
		layoutInfo.setBackgroundColor(Color.parseColor(TABCOLOR_BG_DEACTIVE));
		titleInfo.setTextColor(Color.parseColor(TABCOLOR_TITLE_DEACTIVE));		
		layoutBoard.setBackgroundColor(Color.parseColor(TABCOLOR_BG_DEACTIVE));
		titleBoard.setTextColor(Color.parseColor(TABCOLOR_TITLE_DEACTIVE));	
		layoutRequest.setBackgroundColor(Color.parseColor(TABCOLOR_BG_DEACTIVE));
		titleRequest.setTextColor(Color.parseColor(TABCOLOR_TITLE_DEACTIVE));	
		layoutInterest.setBackgroundColor(Color.parseColor(TABCOLOR_BG_DEACTIVE));
		titleInterest.setTextColor(Color.parseColor(TABCOLOR_TITLE_DEACTIVE));	
		layoutViewer.setBackgroundColor(Color.parseColor(TABCOLOR_BG_DEACTIVE));
		titleViewer.setTextColor(Color.parseColor(TABCOLOR_TITLE_DEACTIVE));
		
		switch( position ) {
			case TAB_INFO:
				layoutInfo.setBackgroundColor(Color.parseColor(TABCOLOR_BG_ACTIVE));
				titleInfo.setTextColor(Color.parseColor(TABCOLOR_TITLE_ACTIVE));
				break;
			case TAB_BOARD:
				// Every case except TAB_INFO resets the tab bar's translation to 0; choosing info
				// keeps any offset set earlier by setHeaderHeight or setScrollY.
				layoutTab.setTranslationY(0);
				layoutBoard.setBackgroundColor(Color.parseColor(TABCOLOR_BG_ACTIVE));
				titleBoard.setTextColor(Color.parseColor(TABCOLOR_TITLE_ACTIVE));
				break;
			case TAB_REQUEST:
				layoutTab.setTranslationY(0);
				layoutRequest.setBackgroundColor(Color.parseColor(TABCOLOR_BG_ACTIVE));
				titleRequest.setTextColor(Color.parseColor(TABCOLOR_TITLE_ACTIVE));
				break;
			case TAB_INTEREST:
				layoutTab.setTranslationY(0);
				layoutInterest.setBackgroundColor(Color.parseColor(TABCOLOR_BG_ACTIVE));
				titleInterest.setTextColor(Color.parseColor(TABCOLOR_TITLE_ACTIVE));
				break;
			case TAB_VIEWER:
				layoutTab.setTranslationY(0);
				layoutViewer.setBackgroundColor(Color.parseColor(TABCOLOR_BG_ACTIVE));
				titleViewer.setTextColor(Color.parseColor(TABCOLOR_TITLE_ACTIVE));
				break;
		}
	}

	@Override
	public void onClick(View v) {
		
		// The view id identifies which header was tapped; ids not listed here do nothing.
		int id = v.getId();
		
		switch( id ) {
			case R.id.myprofile_tab_info:
				tabHost.setCurrentTab(TAB_INFO);
				setTabColors(TAB_INFO);
				break;
			case R.id.myprofile_tab_board:
				tabHost.setCurrentTab(TAB_BOARD);
				setTabColors(TAB_BOARD);
				break;
			case R.id.myprofile_tab_request:
				tabHost.setCurrentTab(TAB_REQUEST);
				setTabColors(TAB_REQUEST);
				requestNew.setVisibility(View.GONE);
				// Storing "n" means the next onCreate hides this mark until something stores "y"
				// again.
				preference.setNewFriendRequest("n");
				break;
			case R.id.myprofile_tab_interest:
				tabHost.setCurrentTab(TAB_INTEREST);
				setTabColors(TAB_INTEREST);
				interestNew.setVisibility(View.GONE);
				preference.setNewInterestUser("n");
				break;
			case R.id.myprofile_tab_viewer:
				tabHost.setCurrentTab(TAB_VIEWER);
				setTabColors(TAB_VIEWER);
				visitorNew.setVisibility(View.GONE);
				preference.setNewVisitor("n");
				break;
		}
	}
	
	/**
	 * Sets the tab bar's vertical translation to the given absolute value, replacing any earlier
	 * offset.
	 */
	public void setHeaderHeight(float height) {
		layoutTab.setTranslationY(height);

	}

	public void setScrollY(float axisY) {
		// Tab bar offset = PROFILE_HEADER_HEIGHT − axisY: axisY 0 gives 470, axisY 470 gives 0,
		// and axisY 600 gives −130, moving the bar above its layout position.
		float res = -axisY+PROFILE_HEADER_HEIGHT;
		layoutTab.setTranslationY(res);
	}
}
