/*
 * Hosts the friend screens as three TabHost tabs, each running its own child activity: existing
 * friends, add friends and interesting users. The built-in tab indicators are replaced by three
 * custom header views. Tapping a header switches the tab and recolours the headers. Tapping the
 * title bar centre asks the current child activity to scroll its list to the top, but only on the
 * existing and interesting tabs. Child activities reach back through getParent to update the count
 * labels and to forward Back.
 */
package co.kr.ixmenex.frnz.page.friend;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.manager.AppManager;

public class FriendActivity extends TabActivity implements View.OnClickListener {

	private TabHost tabHost;
	private Intent tabIntent;
	private View layoutExist, layoutAdd, layoutInterest;

	private TextView titleAdd, titleExist, titleInterest;

	private TextView numAdd, numExist, numInterest;

	/**
	 * These are indexes into the TabHost and must equal the order of the addTab calls in
	 * setTabPages: existing 0, add 1, interesting 2.
	 */
	final int TAB_EXISTING = 0;
	final int TAB_ADD = 1;
	final int TAB_INTERESTING = 2;

	/**
	 * Colour strings parsed with Color.parseColor for the selected and unselected header states:
	 * background, title and count.
	 */
	final String TABCOLOR_BG_ACTIVE = "#71d398";
	final String TABCOLOR_BG_DEACTIVE = "#eeeeee";
	final String TABCOLOR_TITLE_ACTIVE = "#ffffff";
	final String TABCOLOR_TITLE_DEACTIVE = "#767676";
	final String TABCOLOR_NUM_ACTIVE = "#bbe8cd";
	final String TABCOLOR_NUM_DEACTIVE = "#bdbdbd";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend);
		
		ActionTitle actionTitle = new ActionTitle(this, findViewById(R.id.friend_title), ActionTitle.TITLE_THEME_WHITE);
		actionTitle.setTitleText(getString(R.string.not_yet));
		actionTitle.setCenterAction(new CenterTitleListener());		
		
		layoutExist = (View) findViewById(R.id.friend_tab_existing);
		layoutExist.setOnClickListener(this);
		titleExist = (TextView) findViewById(R.id.friend_existing_text);
		numExist = (TextView) findViewById(R.id.friend_existing_num);
		layoutAdd = (View) findViewById(R.id.friend_tab_add);
		layoutAdd.setOnClickListener(this);
		titleAdd = (TextView) findViewById(R.id.friend_add_text);
		numAdd = (TextView) findViewById(R.id.friend_add_num);
		layoutInterest = (View) findViewById(R.id.friend_tab_interesting);
		layoutInterest.setOnClickListener(this);
		titleInterest = (TextView) findViewById(R.id.friend_interesting_text);
		numInterest = (TextView) findViewById(R.id.friend_interesting_num);
		setTabPages();
	}

	
	/**
	 * Writes the counts as text into the existing and interesting headers. The add header's count
	 * label is not touched here.
	 */
	public void setFriendsNum (int exist, int interesting) {
		numExist.setText("" + exist);
		numInterest.setText("" + interesting);
	}
	
	public void setInterestUserNum (int interesting) {
		numInterest.setText("" + interesting);
	}
	
	@Override
	public void onBackPressed() {
		// Back leaves through AppManager.appFinish instead of the default finish.
		// InterestingFriendActivity forwards its own Back presses here.
		AppManager.appFinish(this);
	}

	private void setTabPages() {
        tabHost = getTabHost();
        
        // Tab for existing Friends
        tabIntent = new Intent(this, ExistingFriendActivity.class);        
        // Indicators are empty strings because the custom header views stand in for the tab bar.
        // The tag string is what CenterTitleListener uses to find the running child activity.
        tabHost.addTab(tabHost.newTabSpec("existing").setIndicator("").setContent(tabIntent));
        
        // Tab for Add Friends
        tabIntent = new Intent(this, AddFriendActivity.class);
        tabHost.addTab(tabHost.newTabSpec("add").setIndicator("").setContent(tabIntent));

        // Tab for Interesting User
        tabIntent = new Intent(this, InterestingFriendActivity.class);
        tabHost.addTab(tabHost.newTabSpec("interesting").setIndicator("").setContent(tabIntent));

        // Passing 0 for both animations suppresses the transition animation.
        overridePendingTransition(0, 0);
	}

	private void setTabColors(int index) {
		// All three headers are reset to inactive first, and the switch then highlights only the
		// chosen one. An index outside 0..2 leaves all three inactive.
		layoutExist.setBackgroundColor(Color.parseColor(TABCOLOR_BG_DEACTIVE));
		titleExist.setTextColor(Color.parseColor(TABCOLOR_TITLE_DEACTIVE));
		numExist.setTextColor(Color.parseColor(TABCOLOR_NUM_DEACTIVE));
		layoutAdd.setBackgroundColor(Color.parseColor(TABCOLOR_BG_DEACTIVE));
		titleAdd.setTextColor(Color.parseColor(TABCOLOR_TITLE_DEACTIVE));
		numAdd.setTextColor(Color.parseColor(TABCOLOR_NUM_DEACTIVE));
		layoutInterest.setBackgroundColor(Color.parseColor(TABCOLOR_BG_DEACTIVE));
		titleInterest.setTextColor(Color.parseColor(TABCOLOR_TITLE_DEACTIVE));
		numInterest.setTextColor(Color.parseColor(TABCOLOR_NUM_DEACTIVE));

		switch (index) {
		case TAB_EXISTING:
			layoutExist.setBackgroundColor(Color.parseColor(TABCOLOR_BG_ACTIVE));
			titleExist.setTextColor(Color.parseColor(TABCOLOR_TITLE_ACTIVE));
			numExist.setTextColor(Color.parseColor(TABCOLOR_NUM_ACTIVE));
			break;

		case TAB_ADD:
			layoutAdd.setBackgroundColor(Color.parseColor(TABCOLOR_BG_ACTIVE));
			titleAdd.setTextColor(Color.parseColor(TABCOLOR_TITLE_ACTIVE));
			numAdd.setTextColor(Color.parseColor(TABCOLOR_NUM_ACTIVE));
			break;

		case TAB_INTERESTING:
			layoutInterest.setBackgroundColor(Color.parseColor(TABCOLOR_BG_ACTIVE));
			titleInterest.setTextColor(Color.parseColor(TABCOLOR_TITLE_ACTIVE));
			numInterest.setTextColor(Color.parseColor(TABCOLOR_NUM_ACTIVE));
			break;

		default:
			break;
		}
	}

	private class CenterTitleListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag finds the live child activity through the LocalActivityManager, and the tab
			// index decides which class it is cast to. The add tab has no scroll-to-top and is
			// ignored.
			String tag = getTabHost().getCurrentTabTag();
			if (tabHost.getCurrentTab() == TAB_EXISTING) {
				ExistingFriendActivity localActivity = (ExistingFriendActivity) getLocalActivityManager().getActivity(tag);
				localActivity.moveToTop();				
			}
			else if (tabHost.getCurrentTab() == TAB_INTERESTING) {
				InterestingFriendActivity localActivity = (InterestingFriendActivity) getLocalActivityManager().getActivity(tag);
				localActivity.moveToTop();
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Each header view maps to one tab index. The TabHost switch and the colour update are
		// done together, so the highlight follows the shown tab.
		int id = v.getId();

		switch (id) {
		case R.id.friend_tab_existing:
			tabHost.setCurrentTab(TAB_EXISTING);
			setTabColors(TAB_EXISTING);
			break;

		case R.id.friend_tab_add:
			tabHost.setCurrentTab(TAB_ADD);
			setTabColors(TAB_ADD);
			break;
			
		case R.id.friend_tab_interesting:
			tabHost.setCurrentTab(TAB_INTERESTING);
			setTabColors(TAB_INTERESTING);
			break;

		default:
			break;
		}
	}

}
