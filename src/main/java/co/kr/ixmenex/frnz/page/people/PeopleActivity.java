/*
 * Hosts the people screen: three pages (users, friends, contacts) stacked in one FrameLayout, with
 * a tab strip that switches between them. The pages are added in the order of the TAB constants,
 * so each constant is also that page's child index, and tab clicks show one child by index,
 * recolor the tabs and set the title-bar buttons. currentPage then decides which screen is tracked
 * on resume, which page gets activity results and which page scrolls up when the title is tapped.
 * Pages call back into this activity to log events and update the tab counts.
 */
package co.kr.ixmenex.frnz.page.people;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.main.MainTabActivity;

public class PeopleActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * These values are also child indexes in peoplePages and must keep the order in which onCreate
	 * adds the pages.
	 */
	public final static int TAB_USER = 0;
	public final static int TAB_FRIEND = 1;
	public final static int TAB_CONTACT = 2;
	
	/**
	 * Active and inactive colour strings for tab backgrounds, titles and counts, parsed with
	 * Color.parseColor each time the tabs are repainted.
	 */
	final String TABCOLOR_BG_ACTIVE = "#71d398";
	final String TABCOLOR_BG_DEACTIVE = "#eeeeee";
	final String TABCOLOR_TITLE_ACTIVE = "#ffffff";
	final String TABCOLOR_TITLE_DEACTIVE = "#767676";
	final String TABCOLOR_NUM_ACTIVE = "#bbe8cd";
	final String TABCOLOR_NUM_DEACTIVE = "#bdbdbd";
	
	
	ActionTitle titleBar;

	PeoplePage userPage;
	PeoplePage friendPage;
	PeoplePage contactPage;
	
	FrameLayout peoplePages;
	
	View userTab;
	TextView userTitle;
	View friendTab;
	TextView friendTitle;
	TextView friendNum;
	View contactTab;
	TextView contactTitle;
	TextView contactNum;
	
	/**
	 * Shown by activeSortingGuide and hidden again by the next touch anywhere on the screen.
	 */
	View sortGuide;
	/**
	 * Holds TAB_USER, TAB_FRIEND or TAB_CONTACT; it starts at TAB_USER because the user page is the
	 * first tab shown.
	 */
	private int currentPage = TAB_USER;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people);
        

        titleBar =
            new ActionTitle(this, findViewById(R.id.people_title), ActionTitle.TITLE_THEME_WHITE);

        titleBar.setTitleText(getString(R.string.not_yet));
        titleBar.setCenterAction(new CenterTitleListener());

        peoplePages = (FrameLayout)findViewById(R.id.people_pages_layout);
        // Each page's get() builds its view here; for the friend page this also starts its first
        // list load.
        userPage = new UserPageView(this, preference);
        peoplePages.addView(userPage.get());
        friendPage = new FriendPageView(this, preference);
        peoplePages.addView(friendPage.get());
        // The friend and contact pages are hidden right after being added, so only the user page
        // is visible at first.
        peoplePages.getChildAt(1).setVisibility(View.GONE);
        contactPage = new ContactPageView(this, preference);
        peoplePages.addView(contactPage.get());
        peoplePages.getChildAt(2).setVisibility(View.GONE);
        
        userTab = findViewById(R.id.people_tab_user);
        userTab.setOnClickListener(this);
        userTitle = (TextView)findViewById(R.id.people_user_text);
        friendTab = findViewById(R.id.people_tab_friend);
        friendTab.setOnClickListener(this);
        friendTitle = (TextView)findViewById(R.id.people_friend_text);
        friendNum = (TextView)findViewById(R.id.people_friend_num);
        contactTab = findViewById(R.id.people_tab_contact);
        contactTab.setOnClickListener(this);
        contactTitle = (TextView)findViewById(R.id.people_contact_text);
        contactNum = (TextView)findViewById(R.id.people_contact_num);
        
        sortGuide = findViewById(R.id.sorting_guide_layout);
        
        // The "moveto_friend" extra goes through the same onClick path as a tap, so tracking,
        // colours, visibility and title buttons match a manual switch. It has to come after the
        // tab views are looked up, because onClick uses them.
        if(getIntent().getBooleanExtra("moveto_friend", false)){
        	onClick(friendTab);
        }
    }
    
    /**
     * Any touch hides the sorting guide before normal dispatch, and the result of the normal
     * dispatch is returned, so the touch still reaches its target.
     */
    public boolean dispatchTouchEvent(MotionEvent e){
    	sortGuide.setVisibility(View.GONE);
    	return super.dispatchTouchEvent(e);
    }
    
    public void activeSortingGuide(){
    	sortGuide.setVisibility(View.VISIBLE);
    }
    
    public void changeLeftSortImage(int img){
    	titleBar.setLeftImg(img);
    }

    /**
     * Both title-bar buttons are hidden, then shown only for the user tab. The current tab's
     * screen is tracked, and onResume is passed to all three pages whether visible or not, so a
     * hidden friend page can still reload.
     */
    @Override
	public void onResume() {
		super.onResume();
        titleBar.setLeftVisibility(View.GONE);
        titleBar.setRightVisibility(View.GONE);
		if(currentPage == TAB_USER){
			trackScreenEvent(R.string.screen_people, 
				R.string.screen_people,
                R.string.screen_people_user, 
                0);
	        titleBar.setLeftVisibility(View.VISIBLE);
	        titleBar.setRightVisibility(View.VISIBLE);
		}
		else if(currentPage == TAB_FRIEND){
			trackScreenEvent(R.string.screen_people, 
					R.string.screen_people,
	                R.string.screen_people_friend, 
	                0);
		}
		else if(currentPage == TAB_CONTACT){
			trackScreenEvent(R.string.screen_people, 
				R.string.screen_people,
	            R.string.screen_people_contact, 
	            0);			
		}
		
		userPage.onResume();
		friendPage.onResume();
		contactPage.onResume();
	}
    
    
    @Override
	public void onBackPressed() {
		// Back does not leave this tab; it asks the hosting MainTabActivity to finish the app,
		// which requires that parent to exist and be of that type.
		MainTabActivity parent = (MainTabActivity)getParent();
		parent.finishApp();
	}
    
	/**
	 * Lets the page classes, which cast their context to this activity, log tracking events.
	 */
	public void sendGATrackEvent(int screen, int category, int action, int label) {
		trackScreenEvent(screen,category,action,label);
	}
	
	/**
	 * Called by FriendPageView after each successful load with the friend count as text.
	 */
	public void setFriendNum(String num){
		friendNum.setText(num);
	}
	
	public void setContactNum(String num){
		contactNum.setText(num);
	}

	@Override
	public void onClick(View v) {
		// Each tab case tracks the screen, sets currentPage, repaints the tabs and shows the
		// matching child by index. Only the user tab shows the title-bar buttons; any other view
		// id changes nothing.
		int id = v.getId();
		switch (id) {
		case R.id.people_tab_user:
			trackScreenEvent(R.string.screen_people, 
					R.string.screen_people,
	                R.string.screen_people_user, 
	                0);

			currentPage = TAB_USER;
			setTabColors(TAB_USER);
			peoplePages.getChildAt(TAB_USER).setVisibility(View.VISIBLE);
			peoplePages.getChildAt(TAB_FRIEND).setVisibility(View.GONE);
			peoplePages.getChildAt(TAB_CONTACT).setVisibility(View.GONE);
			
			// Menu & Friends search button 나타나게끔
			titleBar.setLeftVisibility(View.VISIBLE);
	        titleBar.setRightVisibility(View.VISIBLE);
			break;
		case R.id.people_tab_friend:
			trackScreenEvent(R.string.screen_people, 
					R.string.screen_people,
	                R.string.screen_people_friend, 
	                0);

			currentPage = TAB_FRIEND;
			setTabColors(TAB_FRIEND);
			peoplePages.getChildAt(TAB_USER).setVisibility(View.GONE);
			peoplePages.getChildAt(TAB_FRIEND).setVisibility(View.VISIBLE);
			peoplePages.getChildAt(TAB_CONTACT).setVisibility(View.GONE);
			
			// Menu & Friends search button 숨기게끔
			titleBar.setLeftVisibility(View.GONE);
	        titleBar.setRightVisibility(View.GONE);
			break;
		case R.id.people_tab_contact:
			trackScreenEvent(R.string.screen_people, 
					R.string.screen_people,
	                R.string.screen_people_contact, 
	                0);

			currentPage = TAB_CONTACT;
			setTabColors(TAB_CONTACT);
			peoplePages.getChildAt(TAB_USER).setVisibility(View.GONE);
			peoplePages.getChildAt(TAB_FRIEND).setVisibility(View.GONE);
			peoplePages.getChildAt(TAB_CONTACT).setVisibility(View.VISIBLE);

			// Menu & Friends search button 숨기게끔
			titleBar.setLeftVisibility(View.GONE);
	        titleBar.setRightVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Every tab is reset to inactive colors first, then only the chosen tab is painted active.
	 */
	private void setTabColors(int tab){
		userTab.setBackgroundColor(Color.parseColor(TABCOLOR_BG_DEACTIVE));
		userTitle.setTextColor(Color.parseColor(TABCOLOR_TITLE_DEACTIVE));
		friendTab.setBackgroundColor(Color.parseColor(TABCOLOR_BG_DEACTIVE));
		friendTitle.setTextColor(Color.parseColor(TABCOLOR_TITLE_DEACTIVE));
		friendNum.setTextColor(Color.parseColor(TABCOLOR_NUM_DEACTIVE));
		contactTab.setBackgroundColor(Color.parseColor(TABCOLOR_BG_DEACTIVE));
		contactTitle.setTextColor(Color.parseColor(TABCOLOR_TITLE_DEACTIVE));
		contactNum.setTextColor(Color.parseColor(TABCOLOR_NUM_DEACTIVE));

		// Only the chosen tab is repainted active; the user tab has no count label, so only two of
		// its views change.
		switch(tab){
		case TAB_USER:
			userTab.setBackgroundColor(Color.parseColor(TABCOLOR_BG_ACTIVE));
			userTitle.setTextColor(Color.parseColor(TABCOLOR_TITLE_ACTIVE));
			break;
		case TAB_FRIEND:
			friendTab.setBackgroundColor(Color.parseColor(TABCOLOR_BG_ACTIVE));
			friendTitle.setTextColor(Color.parseColor(TABCOLOR_TITLE_ACTIVE));
			friendNum.setTextColor(Color.parseColor(TABCOLOR_NUM_ACTIVE));
			
			break;
		case TAB_CONTACT:
			contactTab.setBackgroundColor(Color.parseColor(TABCOLOR_BG_ACTIVE));
			contactTitle.setTextColor(Color.parseColor(TABCOLOR_TITLE_ACTIVE));
			contactNum.setTextColor(Color.parseColor(TABCOLOR_NUM_ACTIVE));
			break;
		}
	}
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(currentPage == TAB_USER)
			((UserPageView)userPage).onActivityResult(requestCode, resultCode, data);
	}
	
	
	// center title bar click listener
	private class CenterTitleListener implements View.OnClickListener {
	    @Override
	    public void onClick(View v) {
	    	if(currentPage == TAB_USER)
		       	 userPage.moveToTop();
	    	else if(currentPage == TAB_FRIEND)
		       	 friendPage.moveToTop();
	    	else if(currentPage == TAB_CONTACT)
		       	 contactPage.moveToTop();
	    }
	}
	
}
