/*
 * Shows a ranking screen with four stacked lists: all users, male, female and friends. Tab clicks
 * make one list visible at a time. onCreate wires the tabs, then makeList gives every list its
 * adapter, click handler and the shared "my ranking" header, and loadPage starts one background
 * task per list. Each task calls ListApi.getRankingList with a type string. Its onSuccess appends
 * the returned profiles to that list's ArrayList and notifies the adapter. The all, male and
 * female lists page through AddingScrollListener, whose add callback raises the page number before
 * the next task starts; the friends list is fetched once.
 */
package co.kr.ixmenex.frnz.page.more;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.AddingScrollAddListener;
import co.kr.ixmenex.frnz.custom.AddingScrollListener;
import co.kr.ixmenex.frnz.data.Photo;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.data.UserProfileList;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.main.BaseApplication;
import co.kr.ixmenex.frnz.manager.FileManager;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.page.more.myprofile.MyProfileTabActivity;
import co.kr.ixmenex.frnz.profile.ProfileActivity;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;
import co.kr.ixmenex.frnz.util.CommonUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Implements View.OnClickListener so the four tab layouts can all route their taps to the single
 * onClick switch below.
 */
public class RankActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Each adapter is built over one of the ArrayLists below and keeps that reference, so the
     * tasks only need to append to the list and call notifyDataSetChanged.
     */
    private RankListAdapter mAdapter;
    private RankListAdapter mMaleAdapter;
    private RankListAdapter mFemaleAdapter;
    private RankListAdapter mFriendAdapter;
    private View layoutUser;
    private TextView titleUser;
    private View layoutMale;
    private TextView titleMale;
    private View layoutFemale;
    private TextView titleFemale;
    private View layoutFriend;
    private TextView titleFriend;
	/**
	 * Each scroller holds the page number and page size for one list. The load tasks read both in
	 * call(), so these must exist before any task runs. Friends have no scroller.
	 */
	private AddingScrollListener scrollerUser;
	private AddingScrollListener scrollerMale;
	private AddingScrollListener scrollerFemale;
	/**
	 * Views inside the shared header, assigned in getMyRankingHeader and later written by onResume
	 * and LoadRankListTask.onSuccess.
	 */
	ImageView myProfileThumb;
	ImageView myProfileBack;
	TextView myRank;
	TextView myRankUnit;
    View myRankingLayout;
    private ListView mRankList;
    private ListView mRankMaleList;
    private ListView mRankFemaleList;
    private ListView mRankFriendList;

    /**
     * Tab indexes stored in currentPage, matched in setTabColors and passed to RankListAdapter to
     * tell the adapters apart.
     */
    public static final int TAB_USER = 0; 
    public static final int TAB_MALE = 1;
    public static final int TAB_FEMALE = 2;
    public static final int TAB_FRIEND = 3;

    /**
     * Hex colour strings, parsed by Color.parseColor on every setTabColors call; the active tab
     * gets a white background and green title.
     */
    final String TABCOLOR_BG_ACTIVE = "#ffffff";
    final String TABCOLOR_BG_DEACTIVE = "#eeeeee";
    final String TABCOLOR_TITLE_ACTIVE = "#71d398";
    final String TABCOLOR_TITLE_DEACTIVE = "#a6a6a6";
    /**
     * Index of the visible tab, not a result page. It starts at TAB_USER to match the list made
     * visible in onCreate.
     */
    private int currentPage = 0;
	
	/**
	 * Backing data for the four adapters. loadPage clears them, and each task's onSuccess appends
	 * a page in server order.
	 */
	ArrayList<UserProfile> allList = new ArrayList<UserProfile>();
	ArrayList<UserProfile> maleList = new ArrayList<UserProfile>();
	ArrayList<UserProfile> femaleList = new ArrayList<UserProfile>();
	ArrayList<UserProfile> friendList = new ArrayList<UserProfile>();
	
    /**
     * Rows requested per page for the three paged lists. The scrollers hand it back to the tasks
     * through getPageLimit.
     */
    private final int PAGE_LIMIT = 100;

	@Override
	public void onStart() {
	    super.onStart();
		// Sends a screen-view event each time the activity becomes visible, not only on first
		// creation.
		trackScreen(R.string.screen_rank);
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.rank);
        
        ActionTitle title = new ActionTitle(this, findViewById(R.id.rank_title), ActionTitle.TITLE_THEME_GREEN);
        title.setTitleText(getString(R.string.not_yet));
        // Tapping the title scrolls whichever tab is showing back to the top; any other value
        // falls through to the friend list.
        title.setCenterAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentPage == TAB_USER) mRankList.setSelection(0);
                else if(currentPage == TAB_MALE) mRankMaleList.setSelection(0);
                else if(currentPage == TAB_FEMALE) mRankFemaleList.setSelection(0);
                else mRankFriendList.setSelection(0);
                
            }
        });
        
        layoutUser = findViewById(R.id.rank_tab_user);
        layoutUser.setOnClickListener(this);
        titleUser = (TextView)findViewById(R.id.rank_tab_user_text);
        layoutMale = findViewById(R.id.rank_tab_male);
        layoutMale.setOnClickListener(this);
        titleMale = (TextView)findViewById(R.id.rank_tab_male_text);
        layoutFemale = findViewById(R.id.rank_tab_female);
        layoutFemale.setOnClickListener(this);
        titleFemale = (TextView)findViewById(R.id.rank_tab_female_text);
        layoutFriend = findViewById(R.id.rank_tab_friend);
        layoutFriend.setOnClickListener(this);
        titleFriend = (TextView)findViewById(R.id.rank_tab_friend_text);
        
        // The four lists share the screen. INVISIBLE keeps the hidden ones laid out, so switching
        // tabs only flips visibility and each list keeps its scroll position and loaded rows.
        mRankList = (ListView)findViewById(R.id.rank_list);
        mRankList.setVisibility(View.VISIBLE);
        mRankMaleList = (ListView)findViewById(R.id.rank_male_list);
        mRankMaleList.setVisibility(View.INVISIBLE);
        mRankFemaleList = (ListView)findViewById(R.id.rank_female_list);
        mRankFemaleList.setVisibility(View.INVISIBLE);
        mRankFriendList = (ListView)findViewById(R.id.rank_friend_list);
        mRankFriendList.setVisibility(View.INVISIBLE);
        
        // The order matters. makeList builds the adapters, scrollers and header views (myRank,
        // myRankUnit) that the tasks started by loadPage read and write.
        makeList();
        loadPage();
        
    }

    
    /**
     * Inflates the header once and caches it in myRankingLayout, so the later calls from makeList
     * get the same view back. It sets a blurred background from the first of my photos (blur
     * radius 10): from the file cache if present, otherwise downloaded, cached and blurred in the
     * loader callback. It also sets the circular profile thumbnail and looks up the rank text
     * views.
     */
    private View getMyRankingHeader() {
        if(myRankingLayout != null) return myRankingLayout;
        
        final LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        myRankingLayout = inflater.inflate(R.layout.rank_list_header, null);
        
        myProfileBack = (ImageView)myRankingLayout.findViewById(R.id.rank_myprofile_bg);
        myProfileThumb = (ImageView)myRankingLayout.findViewById(R.id.rank_myprofile_thumbnail);
        myProfileThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackScreenEvent(R.string.screen_rank, R.string.screen_rank, R.string.rank_myprofile, 0);
                Intent i = new Intent(RankActivity.this, MyProfileTabActivity.class);
                i.putExtra("userid_profile", preference.getMyUserId());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        try {
            Photo photos = preference.getMyPhotos();
            String bgImgUrl = photos.thumbUrl.get(0);
            Bitmap cache = FileManager.getCacheBitmapFile(this, bgImgUrl, FileManager.POS_MY);
            if (cache != null) {
                // Stored in the field rather than a local so the download callback below can
                // assign the same bitmap.
                bitmap = CommonUtils.fastblur(cache, 10);
            } else {
                // The download runs off the main thread; the header is shown meanwhile.
                ImageLoader.getInstance().loadImage(bgImgUrl, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        try {
                            FileManager.saveCacheBitmapFile(RankActivity.this, imageUri, loadedImage, FileManager.POS_MY);
                            bitmap = CommonUtils.fastblur(loadedImage, 10);
                            myProfileBack.setImageBitmap(bitmap);
                        } catch(Exception e) {
                        }
                    }
                });
            }
            // On a cache miss this sets whatever bitmap currently holds, which may be null; the
            // callback replaces it once the download finishes.
            myProfileBack.setImageBitmap(bitmap);
        } catch(Exception e) {
        	
        }
        // An empty picture URL falls back to a bundled placeholder instead of asking ImageLoader
        // to load nothing.
        if(!TextUtils.isEmpty(preference.getMyProfilePictureUrl())) {
            ImageLoader.getInstance().displayImage(preference.getMyProfilePictureUrl(), myProfileThumb, ((BaseApplication)getApplicationContext()).gSmallCircleOption);
        } else {
            myProfileThumb.setImageResource(R.drawable.myprofile_ranking_btn_noimages);
        }
        
        // Looked up here so LoadRankListTask.onSuccess can fill in the rank once the first page
        // arrives.
        myRank = (TextView)myRankingLayout.findViewById(R.id.rank_myranking);
        myRankUnit = (TextView)myRankingLayout.findViewById(R.id.rank_myranking_unit);
        
        return myRankingLayout;
    }
    
    /**
     * Blurred header background, shared between getMyRankingHeader and its asynchronous load
     * callback.
     */
    Bitmap bitmap;
    
    @Override
    protected void onResume() {
        super.onResume(); 
        // Repeats the thumbnail logic from getMyRankingHeader, so a profile picture changed in
        // another screen shows when the user returns. myProfileThumb exists by now because
        // onCreate built the header first.
        if(!TextUtils.isEmpty(preference.getMyProfilePictureUrl())) {
            ImageLoader.getInstance().displayImage(preference.getMyProfilePictureUrl(), myProfileThumb, ((BaseApplication)getApplicationContext()).gSmallCircleOption);
        } else {
            myProfileThumb.setImageResource(R.drawable.myprofile_ranking_btn_noimages);
        }
    }
    @Override
    public void onClick(View v) {
        // Each tab case records an analytics event, saves currentPage for the title tap, recolours
        // the tabs and shows exactly one list. Ids other than the four tabs do nothing.
        switch(v.getId()) {
        case R.id.rank_tab_user:
            trackScreenEvent(R.string.screen_rank, R.string.screen_rank, R.string.rank_all, 0);
            currentPage = TAB_USER;
            setTabColors(TAB_USER);
            
            mRankList.setVisibility(View.VISIBLE);
            mRankMaleList.setVisibility(View.INVISIBLE);
            mRankFemaleList.setVisibility(View.INVISIBLE);
            mRankFriendList.setVisibility(View.INVISIBLE);
            break;
        case R.id.rank_tab_male:
            trackScreenEvent(R.string.screen_rank, R.string.screen_rank, R.string.rank_male_track, 0);
            currentPage = TAB_MALE;
            setTabColors(TAB_MALE);
            
            mRankList.setVisibility(View.INVISIBLE);
            mRankMaleList.setVisibility(View.VISIBLE);
            mRankFemaleList.setVisibility(View.INVISIBLE);
            mRankFriendList.setVisibility(View.INVISIBLE);
            break;
        case R.id.rank_tab_female:
            trackScreenEvent(R.string.screen_rank, R.string.screen_rank, R.string.rank_female_track, 0);
            currentPage = TAB_FEMALE;
            setTabColors(TAB_FEMALE);
            
            mRankList.setVisibility(View.INVISIBLE);
            mRankMaleList.setVisibility(View.INVISIBLE);
            mRankFemaleList.setVisibility(View.VISIBLE);
            mRankFriendList.setVisibility(View.INVISIBLE);
            break;
        case R.id.rank_tab_friend:
            trackScreenEvent(R.string.screen_rank, R.string.screen_rank, R.string.rank_friend, 0);
            currentPage = TAB_FRIEND;
            setTabColors(TAB_FRIEND);
            
            mRankList.setVisibility(View.INVISIBLE);
            mRankMaleList.setVisibility(View.INVISIBLE);
            mRankFemaleList.setVisibility(View.INVISIBLE);
            mRankFriendList.setVisibility(View.VISIBLE);
            break;
            default: break;
        }
        
    }

    /**
     * First resets all four tabs to the inactive colours, then highlights the one for position. A
     * value outside the four constants leaves every tab inactive.
     */
    private void setTabColors(int position) {
        layoutUser.setBackgroundColor(Color.parseColor(TABCOLOR_BG_DEACTIVE));
        titleUser.setTextColor(Color.parseColor(TABCOLOR_TITLE_DEACTIVE));
        layoutMale.setBackgroundColor(Color.parseColor(TABCOLOR_BG_DEACTIVE));
        titleMale.setTextColor(Color.parseColor(TABCOLOR_TITLE_DEACTIVE));
        layoutFemale.setBackgroundColor(Color.parseColor(TABCOLOR_BG_DEACTIVE));
        titleFemale.setTextColor(Color.parseColor(TABCOLOR_TITLE_DEACTIVE));
        layoutFriend.setBackgroundColor(Color.parseColor(TABCOLOR_BG_DEACTIVE));
        titleFriend.setTextColor(Color.parseColor(TABCOLOR_TITLE_DEACTIVE));
        
        switch(position) {
        case TAB_USER:
            layoutUser.setBackgroundColor(Color.parseColor(TABCOLOR_BG_ACTIVE));
            titleUser.setTextColor(Color.parseColor(TABCOLOR_TITLE_ACTIVE));
            break;
        case TAB_MALE:
            layoutMale.setBackgroundColor(Color.parseColor(TABCOLOR_BG_ACTIVE));
            titleMale.setTextColor(Color.parseColor(TABCOLOR_TITLE_ACTIVE));
            break;
        case TAB_FEMALE:
            layoutFemale.setBackgroundColor(Color.parseColor(TABCOLOR_BG_ACTIVE));
            titleFemale.setTextColor(Color.parseColor(TABCOLOR_TITLE_ACTIVE));
            break;
        case TAB_FRIEND:
            layoutFriend.setBackgroundColor(Color.parseColor(TABCOLOR_BG_ACTIVE));
            titleFriend.setTextColor(Color.parseColor(TABCOLOR_TITLE_ACTIVE));
            break;
        }
    }

	/**
	 * Sets up all four lists the same way: scroller if paged, header, adapter and item click. The
	 * user list is wired first.
	 */
	private void makeList() {
        
        scrollerUser = new AddingScrollListener(this, new LoadNextPager());
        // Each paged list asks for 100 rows at a time and starts at page 1, which the first task
        // requests. setHasHeader marks that the list gets the header view added just below.
        scrollerUser.setPageLimit(PAGE_LIMIT);
        scrollerUser.setCurrentPage(1);
        scrollerUser.setHasHeader();
        
        // The header is added before setAdapter and with isSelectable false, so it is not offered
        // as a clickable item. With a header present, parentView.getAdapter() in the click handler
        // returns ListView's header-wrapping adapter, whose getItem maps the clicked position past
        // the header to the right profile.
        mRankList.addHeaderView(getMyRankingHeader(), null, false);
        mAdapter = new RankListAdapter(this, allList, TAB_USER);
        mRankList.setAdapter(mAdapter);
        mRankList.setOnScrollListener(scrollerUser);
        mRankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentView, View convertView, int position, long id) {
                UserProfile profile = (UserProfile)parentView.getAdapter().getItem(position);
                // Tapping my own row opens my profile tabs, exactly as the header thumbnail does.
                // Any other row opens ProfileActivity with the tapped user's id and a from_ranking
                // marker. FLAG_ACTIVITY_CLEAR_TOP is used on both paths.
                if(profile.getUserId().equals(preference.getMyUserId())) {
                	trackScreenEvent(R.string.screen_rank, R.string.screen_rank, R.string.rank_myprofile, 0);
                    Intent i = new Intent(RankActivity.this, MyProfileTabActivity.class);
                    i.putExtra("userid_profile", preference.getMyUserId());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else {
                	trackScreenEvent(R.string.screen_rank, R.string.screen_rank, R.string.rank_userprofile, 0);
                    Intent i = new Intent(RankActivity.this, ProfileActivity.class);
                    i.putExtra("userid_profile", profile.getUserId());
                    i.putExtra("from_ranking", "ranking");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                
            }});
        
        // The male list repeats the user-list setup with its own scroller and adapter; only the
        // list type and the analytics label for other users differ.
        scrollerMale = new AddingScrollListener(this, new LoadMaleNextPager());
        scrollerMale.setPageLimit(PAGE_LIMIT);
        scrollerMale.setCurrentPage(1);
        scrollerMale.setHasHeader();
        
        mRankMaleList.addHeaderView(getMyRankingHeader(), null, false);
        mMaleAdapter = new RankListAdapter(this, maleList, TAB_MALE);
        mRankMaleList.setAdapter(mMaleAdapter);
        mRankMaleList.setOnScrollListener(scrollerMale);
        mRankMaleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentView, View convertView, int position, long id) {
                UserProfile profile = (UserProfile)parentView.getAdapter().getItem(position);
                if(profile.getUserId().equals(preference.getMyUserId())) {
                	trackScreenEvent(R.string.screen_rank, R.string.screen_rank, R.string.rank_myprofile, 0);
                    Intent i = new Intent(RankActivity.this, MyProfileTabActivity.class);
                    i.putExtra("userid_profile", preference.getMyUserId());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else {
                	trackScreenEvent(R.string.screen_rank, R.string.screen_rank, R.string.rank_maleprofile, 0);
                    Intent i = new Intent(RankActivity.this, ProfileActivity.class);
                    i.putExtra("userid_profile", profile.getUserId());
                    i.putExtra("from_ranking", "ranking");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                
            }});
        
        // The female list repeats the same setup with its own scroller, adapter and analytics
        // label.
        scrollerFemale = new AddingScrollListener(this, new LoadFemaleNextPager());
        scrollerFemale.setPageLimit(PAGE_LIMIT);
        scrollerFemale.setCurrentPage(1);
        scrollerFemale.setHasHeader();
        
        mRankFemaleList.addHeaderView(getMyRankingHeader(), null, false);
        mFemaleAdapter = new RankListAdapter(this, femaleList, TAB_FEMALE);
        mRankFemaleList.setAdapter(mFemaleAdapter);
        mRankFemaleList.setOnScrollListener(scrollerFemale);
        mRankFemaleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentView, View convertView, int position, long id) {
                UserProfile profile = (UserProfile)parentView.getAdapter().getItem(position);
                if(profile.getUserId().equals(preference.getMyUserId())) {
                	trackScreenEvent(R.string.screen_rank, R.string.screen_rank, R.string.rank_myprofile, 0);
                    Intent i = new Intent(RankActivity.this, MyProfileTabActivity.class);
                    i.putExtra("userid_profile", preference.getMyUserId());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else {
                	trackScreenEvent(R.string.screen_rank, R.string.screen_rank, R.string.rank_femaleprofile, 0);
                    Intent i = new Intent(RankActivity.this, ProfileActivity.class);
                    i.putExtra("userid_profile", profile.getUserId());
                    i.putExtra("from_ranking", "ranking");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                
            }});
       
        // The friends list gets the shared header but no scroll listener, so it never pages. Its
        // single task asks for every row at once.
        mRankFriendList.addHeaderView(getMyRankingHeader(), null, false);
        mFriendAdapter = new RankListAdapter(this, friendList, TAB_FRIEND);
        mRankFriendList.setAdapter(mFriendAdapter);
        
        mRankFriendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentView, View convertView, int position, long id) {
                UserProfile profile = (UserProfile)parentView.getAdapter().getItem(position);
                if(profile.getUserId().equals(preference.getMyUserId())) {
                	trackScreenEvent(R.string.screen_rank, R.string.screen_rank, R.string.rank_myprofile, 0);
                    Intent i = new Intent(RankActivity.this, MyProfileTabActivity.class);
                    i.putExtra("userid_profile", preference.getMyUserId());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else {
                	trackScreenEvent(R.string.screen_rank, R.string.screen_rank, R.string.rank_friendprofile, 0);
                    Intent i = new Intent(RankActivity.this, ProfileActivity.class);
                    i.putExtra("userid_profile", profile.getUserId());
                    i.putExtra("from_ranking", "ranking");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                
            }});
        
    }

    /**
     * @category LOAD PAGES
     */
    private void loadPage() {
    	// For each list it clears old rows, scrolls to the top and starts a load task. Only the
    	// first task shows a progress indicator. The four requests run independently, and each
    	// fills its own list whenever it finishes.
    	allList.clear();
    	mRankList.setSelection(0);
        new LoadRankListTask(this).showProgress(true).execute();
        
        maleList.clear();
        mRankMaleList.setSelection(0);
        new LoadRankMaleListTask(this).showProgress(false).execute();
        
        femaleList.clear();
        mRankFemaleList.setSelection(0);
        new LoadRankFemaleListTask(this).showProgress(false).execute();
        
        friendList.clear();
        mRankFriendList.setSelection(0);
        new LoadRankFriendListTask(this).showProgress(false).execute();
    }

    /**
     * Load Next Page
     */
    private void loadNextPage() {
       // The page number is raised on the scroller before the task starts, because the task reads
       // it back in call(). For example, after the first load page is 1; the first
       // scroll-triggered add sets 2 and requests page 2 with limit 100. The local currentPage
       // here hides the tab-index field.
       int currentPage = scrollerUser.getCurrentPage() + 1;
       scrollerUser.setCurrentPage(currentPage);
       new LoadRankListTask(RankActivity.this).showProgress(false).execute();
    }
    
    /**
     * Bridges the user-list scroller's add callback to loadNextPage; the male and female pagers
     * below do the same for their lists.
     */
    class LoadNextPager implements AddingScrollAddListener {
        @Override
        public void add() {
            loadNextPage();
        }
    }
    
    private void loadMaleNextPage() {
        int currentPage = scrollerMale.getCurrentPage() + 1;
        scrollerMale.setCurrentPage(currentPage);
        new LoadRankMaleListTask(RankActivity.this).showProgress(false).execute();
    }

    class LoadMaleNextPager implements AddingScrollAddListener {
        @Override
        public void add() {
            loadMaleNextPage();
        }
    }
    
    private void loadFemaleNextPage() {
        int currentPage = scrollerFemale.getCurrentPage() + 1;
        scrollerFemale.setCurrentPage(currentPage);
        new LoadRankFemaleListTask(RankActivity.this).showProgress(false).execute();
    }

    class LoadFemaleNextPager implements AddingScrollAddListener {
        @Override
        public void add() {
            loadFemaleNextPage();
        }
    }

    /** 
     * @category TASK
     */
    private class LoadRankListTask extends BaseAsyncTask<UserProfileList> {
        
        public LoadRankListTask(Context context) {
            super(context);
        }

        @Override
        public UserProfileList call () throws Exception {
            ListApi api = new ListApi(context);
            // Requests the "all" ranking at the page and size kept in scrollerUser. This runs
            // inside BaseAsyncTask's call.
            UserProfileList res = api.getRankingList("all", scrollerUser.getCurrentPage(), scrollerUser.getPageLimit());
            // A non-success result code becomes a BaseException carrying the server's message, so
            // that result is never returned.
            if(!res.resultCode.equals(RequestResult.SUCCESS)) {
                throw new BaseException(res.message);
            }
            return res;
        }

        @Override
        protected void onSuccess(UserProfileList t) throws Exception {
            super.onSuccess(t);
            
            // Every page of the all list overwrites the stored rank. An empty rank or "0" hides
            // the number and puts the no-ranking text in the unit view; otherwise the number shown
            // is the one just stored.
            preference.setMyRanking(t.myRanking);
            if(!TextUtils.isEmpty(t.myRanking) && !t.myRanking.equals("0")) {
                myRank.setText(preference.getMyRanking());
            } else {
                myRank.setVisibility(View.GONE);
                myRankUnit.setText(getString(R.string.no_ranking));
            }
            
            // Rows are appended, not replaced, so later pages extend the list below earlier ones
            // until loadPage clears it.
            for(int i=0; i<t.profiles.size(); i++) {
            	allList.add(t.profiles.get(i));
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
        }
    }
    
    private class LoadRankMaleListTask extends BaseAsyncTask<UserProfileList> {
        
        public LoadRankMaleListTask(Context context) {
            super(context);
        }

        @Override
        public UserProfileList call () throws Exception {
            ListApi api = new ListApi(context);
            // Same request as the all list, with type "male" and the male scroller's page and
            // size.
            UserProfileList res = api.getRankingList("male", scrollerMale.getCurrentPage(), scrollerMale.getPageLimit());
            if(!res.resultCode.equals(RequestResult.SUCCESS)) {
                throw new BaseException(res.message);
            }
            return res;
        }

        @Override
        protected void onSuccess(UserProfileList t) throws Exception {
            super.onSuccess(t);
            // Appends the male page in server order and refreshes only the male adapter.
            for(int i=0; i<t.profiles.size(); i++) {
                maleList.add(t.profiles.get(i));
            }
            mMaleAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
        }
    }
    
    private class LoadRankFemaleListTask extends BaseAsyncTask<UserProfileList> {
        
        public LoadRankFemaleListTask(Context context) {
            super(context);
        }

        @Override
        public UserProfileList call () throws Exception {
            ListApi api = new ListApi(context);
            // Same request with type "female" and the female scroller's page and size.
            UserProfileList res = api.getRankingList("female", scrollerFemale.getCurrentPage(), scrollerFemale.getPageLimit());
            if(!res.resultCode.equals(RequestResult.SUCCESS)) {
                throw new BaseException(res.message);
            }
            return res;
        }

        @Override
        protected void onSuccess(UserProfileList t) throws Exception {
            super.onSuccess(t);
            // Appends the female page and refreshes only the female adapter.
            for(int i=0; i<t.profiles.size(); i++) {
                femaleList.add(t.profiles.get(i));
            }
            mFemaleAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
        }
    }
    
    private class LoadRankFriendListTask extends BaseAsyncTask<UserProfileList> {
        
        public LoadRankFriendListTask(Context context) {
            super(context);
        }

        @Override
        public UserProfileList call () throws Exception {
            ListApi api = new ListApi(context);
            // Friends are fetched as page 1 with a limit of 1000000, so one request returns the
            // whole list and no later pages are asked for.
            UserProfileList res = api.getRankingList("friends", 1, 1000000);
            if(!res.resultCode.equals(RequestResult.SUCCESS)) {
                throw new BaseException(res.message);
            }
            return res;
        }

        @Override
        protected void onSuccess(UserProfileList t) throws Exception {
            super.onSuccess(t);
            // The friends list is filled only by loadPage, which clears it first, so these rows
            // are added exactly once per load.
            for(int i=0; i<t.profiles.size(); i++) {
                friendList.add(t.profiles.get(i));
            } 
            mFriendAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
        }
    }
    
    /**
     * 
     * @category IMAGE FILTERING
     */
    public void setGrayScale(ImageView v) {
        // Setting saturation to 0 removes all colour, so the filtered ImageView draws in
        // grayscale; this changes only how the view draws, not its bitmap.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0); 
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
        v.setColorFilter(cf);
    }
}
