/*
 * Hosts the notification center as a two-page ViewPager, with news at index 0 and notices at index
 * 1, and two text titles that act as tabs. The page-change callback and the title clicks both set
 * currentTab and call setTabTitle, which colors the active title and shows its underline. Each
 * page fragment stores its FragmentManager tag through setTagList when its view is built, and
 * reloadAll, reload and loadPage find the fragments by those tags. The activity publishes itself
 * in the static context field, which fragments cast to reach setTagList.
 */
package co.kr.ixmenex.frnz.page.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.IconPagerAdapter;
import co.kr.ixmenex.frnz.custom.TabPageIndicator;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.main.MainTabActivity;

public class NotiCenterActivity extends BaseActivity implements View.OnClickListener {

	FragmentPagerAdapter adapter;
	public static Context context;
	private ViewPager pager;
	private TabPageIndicator indicator;
	private TextView mNewsTitle;
	private TextView mNoticeTitle;
	
	private View mNewsUnderline;
	private View mNoticeUnderline;
	
	/**
	 * Mirrors the selected page index. Only PAGE_NEWS gets its own styling; any other value styles
	 * the notice title.
	 */
	private int currentTab = 0;
	/**
	 * Static and never assigned here; reload and loadPage use tagList instead.
	 */
	private static String visiblePageTag = null;
	/**
	 * Indexed by page number and filled by the fragments; an entry stays null until its page has
	 * created its view.
	 */
	private static String[] tagList;
	
	public static final int PAGE_NEWS = 0;
	public static final int PAGE_NOTICE = 1;
	/**
	 * Page count used for both the adapter size and the tag array, so tagList indices must stay
	 * below it.
	 */
	public static final int pageNum = 2;

	@Override
	public void onStart() {
		super.onStart();
		
		trackScreen(R.string.screen_noti_center);
	}
	
	public void trackExternalEvent(int screen, int category, int action)
	{
		// Public so fragments, which cast their activity to this class, can log events through it.
		trackScreenEvent(screen, category, action, 0);
	}
	
    /** Called when the activity is first created. */ 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_layout);
        // Must be set before any page fragment builds its view, because NewsFragment casts this
        // field to call setTagList.
        context = this;

        // Allocated before the adapter is attached, so fragment registration has an array to write
        // into.
        tagList = new String[pageNum];
        
        adapter = new NewsAdapter(getSupportFragmentManager());
        pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(adapter); 
        pager.setPageMargin(10);
		pager.setPageMarginDrawable(R.color.pager_divider);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			  @Override
			  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			  }
			  @Override
			  public void onPageScrollStateChanged(int state) {
			  }
			  @Override
			  public void onPageSelected(int index) {
				  currentTab = index;
				  setTabTitle();
			  }
        });
		
        mNewsTitle = (TextView) findViewById(R.id.news_title);
        mNewsTitle.setText(getResources().getString(R.string.activity_news).toUpperCase());
        mNewsTitle.setOnClickListener(this);
        
        mNoticeTitle = (TextView) findViewById(R.id.notice_title);
        mNoticeTitle.setText(getResources().getString(R.string.activity_notice).toUpperCase());
        mNoticeTitle.setOnClickListener(this);
        
        mNewsUnderline = (View) findViewById(R.id.news_title_underline);
        mNoticeUnderline = (View) findViewById(R.id.notice_title_underline);
        
        setTabTitle();
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    }  
    
    @Override
    public void onBackPressed() {    
    	// Assumes this activity runs inside MainTabActivity. The back key closes the whole app
    	// through the parent instead of finishing only this screen.
    	MainTabActivity parent = (MainTabActivity)NotiCenterActivity.this.getParent();
        parent.finishApp();
    }
    
    @SuppressLint("ResourceAsColor")
	private void setTabTitle(){
        if(currentTab == PAGE_NEWS){
        	mNewsTitle.setTextColor(getResources().getColor(R.color.theme_green));
        	mNoticeTitle.setTextColor(getResources().getColor(R.color.text_lightgrey));
        	
        	mNewsUnderline.setVisibility(View.VISIBLE);
        	mNoticeUnderline.setVisibility(View.GONE);
        }else{
        	mNewsTitle.setTextColor(getResources().getColor(R.color.text_lightgrey));
        	mNoticeTitle.setTextColor(getResources().getColor(R.color.theme_green));
        	
        	mNewsUnderline.setVisibility(View.GONE);
        	mNoticeUnderline.setVisibility(View.VISIBLE);
        }
	}
 
    @Override  
    public void onClick(View v) {   
		int id = v.getId();
		switch (id) {
		case R.id.news_title:
			// Tapping a title moves to that title's page.
			currentTab = PAGE_NEWS;
			setTabTitle();
			// Animated scroll; the resulting onPageSelected sets the same currentTab again.
			pager.setCurrentItem(currentTab, true);
			break;

		case R.id.notice_title:
			currentTab = PAGE_NOTICE;
			setTabTitle();
			pager.setCurrentItem(currentTab, true);
			break;

		default:
			break;
		}
	}
    
	class NewsAdapter extends FragmentPagerAdapter implements IconPagerAdapter{
		public NewsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			 // create is an instance method, so a throwaway fragment is built first and the one it
			 // returns, carrying the position argument, becomes the page. Any position other than
			 // PAGE_NEWS yields the notice page.
			 return (position == PAGE_NEWS) ? new NewsFragment().create(position) : new NoticeFragment().create(position);
		}
 
		@Override
		public int getIconResId(int index) {
			return 0;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		
		@Override
		public int getCount() {
			return pageNum;
		}
	}

	/**
	 * Each page fragment calls this from its view creation. position must be 0 or 1, and onCreate
	 * must already have run so the array exists.
	 */
	public void setTagList(int position, String tag){
		tagList[position] = tag;
	}
	
	/**
	 * Reloads every page whose fragment is found by tag, whether or not it is visible.
	 */
	public void reloadAll(){
		for(int i = 0 ; i < pageNum ; i ++){
			if(i == PAGE_NEWS){
				NewsFragment newsView = (NewsFragment) getSupportFragmentManager().findFragmentByTag(tagList[i]);
				if(newsView!=null)
					newsView.reload();
			}else if(i == PAGE_NOTICE){
				NoticeFragment noticeView = (NoticeFragment) getSupportFragmentManager().findFragmentByTag(tagList[i]);
				if(noticeView!=null)
					noticeView.reload();
			}
		}
	}
	
	/**
	 * Only the page currently shown is reloaded. For the news page, reload also resets the
	 * scroller to page 1 before fetching, which loadPage does not.
	 */
	public void reload(){
		if(pager.getCurrentItem() == PAGE_NEWS){
			NewsFragment newsView = (NewsFragment) getSupportFragmentManager().findFragmentByTag(tagList[PAGE_NEWS]);
			if(newsView!=null)
				newsView.reload();
		}else if(pager.getCurrentItem() == PAGE_NOTICE){
			NoticeFragment noticeView = (NoticeFragment) getSupportFragmentManager().findFragmentByTag(tagList[PAGE_NOTICE]);
			if(noticeView!=null)
				noticeView.reload();
		}
	}
	
	public void loadPage(){
		if(pager.getCurrentItem() == PAGE_NEWS){
			NewsFragment newsView = (NewsFragment) getSupportFragmentManager().findFragmentByTag(tagList[PAGE_NEWS]);
			if(newsView!=null)
				newsView.loadPage();
		}else if(pager.getCurrentItem() == PAGE_NOTICE){
			NoticeFragment noticeView = (NoticeFragment) getSupportFragmentManager().findFragmentByTag(tagList[PAGE_NOTICE]);
			if(noticeView!=null)
				noticeView.loadPage();
		}
	}
}
