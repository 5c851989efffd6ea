/*
 * Shows the interest newsfeed: a pull-to-refresh, paged list of board posts with a header that
 * cycles through ten trending interest tags. onCreate wires the views, starts a tag load and runs
 * makeList before loadPage, because loadPage reads the scroller and adapter that makeList creates.
 * The tag load fills four parallel lists that the header, the expanded tag list and the click
 * handlers all index by the same position. Posts come through one shared NewsfeedListTask, which
 * loadPage, reload and the scroll pager reuse with the current sort type and page range. onResume
 * and onPause start and stop the header's timed rotation.
 */
package co.kr.ixmenex.frnz.page.interest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.adapter.FeedBoardListAdapter;
import co.kr.ixmenex.frnz.custom.AddingScrollAddListener;
import co.kr.ixmenex.frnz.custom.AddingScrollListener;
import co.kr.ixmenex.frnz.custom.PullToRefreshListView;
import co.kr.ixmenex.frnz.custom.ScrollUpDownListener;
import co.kr.ixmenex.frnz.data.BoardListData;
import co.kr.ixmenex.frnz.data.BoardListDataList;
import co.kr.ixmenex.frnz.data.Interests;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.page.more.interest.BoardWriteActivity;
import co.kr.ixmenex.frnz.page.more.interest.InterestPage;
import co.kr.ixmenex.frnz.tasks.LoadIssueTagsTask;
import co.kr.ixmenex.frnz.tasks.NewsfeedListTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import java.util.ArrayList;

public class InterestBoardActivity extends BaseActivity implements View.OnClickListener {
    
	/**
	 * Request code for the write screen; the write activity is started from the parent activity,
	 * so its result is delivered there.
	 */
	public static final int NEWSFEED_WRITE = 10050;
	public static final int SORT_INTEREST = 0;
	public static final int SORT_LIKE = 1;
	public static final int SORT_FRIEND = 2;
	
	/**
	 * Delay in milliseconds between header tag rotations.
	 */
	private final int TAG_SLIDE_TIMER = 2500;
	/**
	 * Posts requested per page; loadPage multiplies it by the current page to refetch everything
	 * loaded so far.
	 */
	private final int PAGE_LIMIT = 100;
	private int currentSortType;
	
	/**
	 * Backing list shared by the adapter and the load task, which is given the same list and
	 * adapter when it is built.
	 */
	private ArrayList<BoardListData> list = new ArrayList<BoardListData>();
	private AddingScrollListener scroller;
	PullToRefreshListView boardLayout;
	private FeedBoardListAdapter boardAdapter;
	NewsfeedListTask loadTask;
	private View mEmptyView;
	private TextView emptyMsg;
	
	// 실시간 이슈태그
	private View issueHead;
	private TextSwitcher issueHeadRank;
	private TextSwitcher issueHeadItem;
	/**
	 * Position of the tag now shown in the header; the rotation keeps it in 0..9.
	 */
	private int issueHeadIndex = 0;
	private View issueList;
	
	ImageView writeBtn;
    
	/**
	 * Four parallel lists: entry i in each belongs to the same trending tag, and the tag listener
	 * appends to all four together so they stay the same length.
	 */
	ArrayList<String> hashtagInterestId = new ArrayList<String>();
	ArrayList<String> hashtagInterestName = new ArrayList<String>();
	ArrayList<String> hashtagIsCommercial = new ArrayList<String>();
	ArrayList<String> hashtagCommercialType = new ArrayList<String>();
	
	/**
	 * Set only after tags have loaded; onResume checks it so rotation restarts only when there are
	 * names to show.
	 */
	boolean issueTagsLoaded = false;
	
	
	/**
	 * Forwards to trackScreenEvent with a fixed fourth argument of 0.
	 */
	public void trackExternalEvent(int screenId, int actionId, int labelId) {
		trackScreenEvent(screenId, actionId, labelId, 0);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsfeed_layout);
        
        // Clears the reload-request flag, since this screen is about to do a full load itself;
        // onResume reloads only if something sets it again.
        UpdateFlags.allArticleList = false;
        
        // The stored sort type decides whether loads ask for date or like ordering.
        currentSortType = preference.getNewsfeedSort();
        
    	// 내용 없을때 보여질 뷰 설정
    	mEmptyView = findViewById(R.id.newsfeed_empty_view);
    	emptyMsg = (TextView) findViewById(R.id.simple_empty_text);
    	emptyMsg.setText(R.string.none_written_article);
    	
    	// 실시간 이슈태그
        Animation slideInBottom = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
    	Animation slideOutTop = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_top);
    	
        issueHead = findViewById(R.id.time_issue_head);
        issueHeadRank = (TextSwitcher) findViewById(R.id.time_issue_rank);
        // A TextSwitcher calls the factory for each of its two views and alternates between them,
        // so both get the same styling.
        issueHeadRank.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView t = new TextView(InterestBoardActivity.this);
				t.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				t.setGravity(Gravity.CENTER);
				t.setTextColor(Color.parseColor("#ffffff"));
				t.setBackgroundColor(Color.parseColor("#71d398"));
				t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				return t;
			}
		});
		issueHeadRank.setInAnimation(slideInBottom);
		issueHeadRank.setOutAnimation(slideOutTop);
        
        issueHeadItem = (TextSwitcher) findViewById(R.id.time_issue_item);
		issueHeadItem.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView t = new TextView(InterestBoardActivity.this);
				t.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				t.setGravity(Gravity.CENTER_VERTICAL);
				t.setTextColor(Color.parseColor("#71d398"));
				t.setSingleLine();
				t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				return t;
			}
		});
		issueHeadItem.setInAnimation(slideInBottom);
		issueHeadItem.setOutAnimation(slideOutTop);
		
		issueList = findViewById(R.id.time_issue_list);
		// Tapping the span opens the full ten-tag list; the close control hides it again.
		findViewById(R.id.time_issue_listspan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				issueList.setVisibility(View.VISIBLE);
			}
		});
		findViewById(R.id.time_issue_listclose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				issueList.setVisibility(View.GONE);
			}
		});
		
		writeBtn = (ImageView) findViewById(R.id.newsfeed_write_btn);
        writeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InterestBoardActivity.this, BoardWriteActivity.class);
				intent.putExtra("from_newsfeed", true);
				// Started through the parent activity, so the result goes to the parent and not to
				// this activity.
				getParent().startActivityForResult(intent, NEWSFEED_WRITE);
			}
		});
		
		issueTagsLoaded = false;
		// Runs without a progress dialog; the listener fills the tag lists or hides the header on
		// failure.
		new LoadIssueTagsTask(getParent(), new LoadIssueTagsListener())
			.showProgress(false).execute();
		
        // Must run before loadPage, which uses the scroller and adapter created here.
        makeList();
        loadPage();
    }
	
	/**
	 * Needs at least ten tag names, since it reads indexes 0 to 9 directly; each row routes its
	 * click to onClick.
	 */
	private void buildIssueTagList() {
		((TextView)findViewById(R.id.time_issue_listitem1)).setText("#" + hashtagInterestName.get(0));
		((TextView)findViewById(R.id.time_issue_listitem1)).setOnClickListener(this);
		((TextView)findViewById(R.id.time_issue_listitem2)).setText("#" + hashtagInterestName.get(1));
		((TextView)findViewById(R.id.time_issue_listitem2)).setOnClickListener(this);
		((TextView)findViewById(R.id.time_issue_listitem3)).setText("#" + hashtagInterestName.get(2));
		((TextView)findViewById(R.id.time_issue_listitem3)).setOnClickListener(this);
		((TextView)findViewById(R.id.time_issue_listitem4)).setText("#" + hashtagInterestName.get(3));
		((TextView)findViewById(R.id.time_issue_listitem4)).setOnClickListener(this);
		((TextView)findViewById(R.id.time_issue_listitem5)).setText("#" + hashtagInterestName.get(4));
		((TextView)findViewById(R.id.time_issue_listitem5)).setOnClickListener(this);
		((TextView)findViewById(R.id.time_issue_listitem6)).setText("#" + hashtagInterestName.get(5));
		((TextView)findViewById(R.id.time_issue_listitem6)).setOnClickListener(this);
		((TextView)findViewById(R.id.time_issue_listitem7)).setText("#" + hashtagInterestName.get(6));
		((TextView)findViewById(R.id.time_issue_listitem7)).setOnClickListener(this);
		((TextView)findViewById(R.id.time_issue_listitem8)).setText("#" + hashtagInterestName.get(7));
		((TextView)findViewById(R.id.time_issue_listitem8)).setOnClickListener(this);
		((TextView)findViewById(R.id.time_issue_listitem9)).setText("#" + hashtagInterestName.get(8));
		((TextView)findViewById(R.id.time_issue_listitem9)).setOnClickListener(this);
		((TextView)findViewById(R.id.time_issue_listitem10)).setText("#" + hashtagInterestName.get(9));
		((TextView)findViewById(R.id.time_issue_listitem10)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Maps the ten list rows to tag indexes 0 to 9 for moveToIssueInterest.
		switch(v.getId()) {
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
		}
	}
	
	/**
	 * Opens the interest page for one tag, taking name, id, commercial flag and type from the same
	 * index of the parallel lists.
	 */
	private void moveToIssueInterest(int index) {
		Intent intent = new Intent(this, InterestPage.class);
		intent.putExtra("interest_subj", hashtagInterestName.get(index) );
		intent.putExtra("interest_id", hashtagInterestId.get(index));
		intent.putExtra("interest_commercial", hashtagIsCommercial.get(index));
		intent.putExtra("interest_type", hashtagCommercialType.get(index));
		startActivity(intent);
	}
	
	class LoadIssueTagsListener extends PostTaskListener {
		public void onSuccess(Object result) {
			// Appends to the existing lists, so a second successful load would add after the first
			// set.
			BoardListDataList lists = (BoardListDataList) result;
			ArrayList<BoardListData> list = lists.data;
			for(int i = 0; i < list.size(); i++) {
				hashtagInterestId.add(list.get(i).interestId);
				hashtagInterestName.add(list.get(i).interest);
				hashtagIsCommercial.add(list.get(i).isCommercial);
				hashtagCommercialType.add(list.get(i).commType);
			}
			
			issueHeadIndex = 0;
			// Rank is shown 1-based: index 0 displays "1".
			issueHeadRank.setText("" + (issueHeadIndex + 1));
			issueHeadItem.setText("#" + hashtagInterestName.get(issueHeadIndex) );
			
			// The index is read at click time, so the tag opened is the one currently shown, not
			// the one shown when the listener was set.
			issueHeadItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(InterestBoardActivity.this, InterestPage.class);
					intent.putExtra("interest_subj", hashtagInterestName.get(issueHeadIndex) );
					intent.putExtra("interest_id", hashtagInterestId.get(issueHeadIndex));
					intent.putExtra("interest_commercial", hashtagIsCommercial.get(issueHeadIndex));
					intent.putExtra("interest_type", hashtagCommercialType.get(issueHeadIndex));
					startActivity(intent);
				}
			});
			
			buildIssueTagList();
			issueTagsLoaded = true;
			// Starts the rotation; every message handled posts the next one, so it keeps running
			// until onPause removes it.
			slideTagHandler.sendEmptyMessageDelayed(0, TAG_SLIDE_TIMER);
		}
		public void onException(Object obj) {
			super.onException(obj);
			// With no tags to show, the header is hidden so nothing indexes the empty lists.
			issueHead.setVisibility(View.GONE);
		}
	}
	
	Handler slideTagHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Wraps after the tenth tag: from index 9 it goes back to 0, and the rank reads "1"
			// again.
			if(issueHeadIndex == 9) issueHeadIndex = 0;
			else issueHeadIndex++;
			
			issueHeadRank.setText(""+ (issueHeadIndex+1));
			issueHeadItem.setText("#"+ hashtagInterestName.get(issueHeadIndex));
			
			slideTagHandler.sendEmptyMessageDelayed(0, TAG_SLIDE_TIMER);
		}
	};
	
	public void onBackPressed() {
		// Back handling is left to the parent, which must be an InterestActivity for this cast to
		// work.
		InterestActivity parent = (InterestActivity)getParent();
		parent.onBackPressed();
	}
	
	/**
	 * 가장 상단으로 이동
	 */
	public void moveToTop() {
		boardLayout.setSelection(0);
	}
	
	/**
	 * 다시 불러오기
	 */
	public void reload() {
		// Resets paging to the first page, so loadPage asks for 1 × 100 posts instead of
		// everything loaded so far.
		scroller.setCurrentPage(1);
		boardLayout.setSelection(0);
		loadPage();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 새로고침용 현재 Y position 변경
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Records the touch-down Y before children see the event, so the pull-to-refresh list
			// can measure the drag from it.
			boardLayout.setLastYPos((int) ev.getY());
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 현재 정렬 순서 바꾸기
	 */
	public void changeSortPage() {
		// Switches the sort type, stores it, then reloads from page 1 under it.
		currentSortType = (currentSortType == SORT_INTEREST) ? SORT_LIKE : SORT_INTEREST;
		// Saved so the chosen order survives later visits; any type other than SORT_INTEREST,
		// SORT_FRIEND included, switches to SORT_INTEREST.
		preference.setNewsfeedSort(currentSortType);
		reload();
	}
	
	/**
	 * 리스트 만들기
	 */
	private void makeList() {
		boardLayout = (PullToRefreshListView) findViewById(R.id.newsfeed_pull_list);
		
		// 파러미터 설정
		scroller = new AddingScrollListener(this, new LoadNextPager());
		scroller.setPageLimit(PAGE_LIMIT);
		// Paging starts at page 1; the pager increments it for each further page.
		scroller.setCurrentPage(1);
		// Tells the scroller the list has a header row, which it takes into account when deciding
		// to load more.
		scroller.setHasHeader();
		
		// 어댑터 설정
		boardAdapter = new FeedBoardListAdapter(this, list, getParent());
		boardLayout.setAdapter(boardAdapter);
		boardLayout.setOnScrollListener(scroller);
		boardLayout.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reload();
			}
		});
		// Shows or hides the write button as the list scrolls up or down.
		boardLayout.setScrollUpDownListener(new ScrollChangeListener());
	}
	
	class LoadNextPager implements AddingScrollAddListener {
		@Override
		public void add() {
			// Advances the page before the request, so the task fetches page n with PAGE_LIMIT
			// posts; for example, after page 2 it asks for page 3 of 100.
			int nextPage = scroller.getCurrentPage()+1;
			scroller.setCurrentPage(nextPage);
			// 정렬 방식 정하기
			String sortType;
			if(currentSortType == SORT_INTEREST) {
				sortType = NewsfeedListTask.FEED_SORT_DATE;
			}
			else {
				sortType = NewsfeedListTask.FEED_SORT_LIKE;
			}
			
			// The task is built once and reused; whichever path builds it first fixes the context
			// it holds, and later calls only change the sort type and range.
			if(loadTask == null) {
				loadTask = new NewsfeedListTask(InterestBoardActivity.this, 
						new WrittenArticleListListener(), list, boardAdapter, mEmptyView, boardLayout, 
						 preference.getMyUserId(), sortType);
			}
			else {
				loadTask.setSortType(sortType);
			}
			loadTask.setPageLimit(scroller.getCurrentPage(), scroller.getPageLimit());
			loadTask.showProgress(false).execute();
		}
	}
	
	public void loadPage() {
		Interests myInterests = preference.getMyInterests();
		// The empty-state text tells users with no registered interests to add some; otherwise it
		// says nothing has been written.
		if(myInterests.interestId.size() == 0) {
			emptyMsg.setText(R.string.none_registered_interest);
		}
		else {
			emptyMsg.setText(R.string.none_written_article);
		}
		
		// 정렬 방식 정하기
		String sortType;
		// SORT_INTEREST maps to date order; any other type maps to like order.
		if(currentSortType == SORT_INTEREST) {
			sortType = NewsfeedListTask.FEED_SORT_DATE;
		}
		else {
			sortType = NewsfeedListTask.FEED_SORT_LIKE;
		}
		
		if(loadTask == null) {
			loadTask = new NewsfeedListTask(getParent(), 
					new WrittenArticleListListener(), list, boardAdapter, mEmptyView, boardLayout, 
					preference.getMyUserId(), sortType);
		}
		else {
			loadTask.setSortType(sortType);
		}
		
		// Reloads all pages seen so far in one request: at page 3 it asks for page 1 with 300
		// posts, keeping the scroll depth after a refresh.
		loadTask.setPageLimit(1, scroller.getCurrentPage()*PAGE_LIMIT);
		loadTask.showProgress(true).execute();
	}

	class WrittenArticleListListener extends PostTaskListener {
		public void onSuccess(Object obj) {
			// 보여지는 글이 없는 경우 인기 관심사 탭으로 이동
			if(list.size() < 1) {
				final InterestActivity parent = (InterestActivity)getParent();
				parent.moveToPopularPage();
			}
		    
			// Ends the pull-to-refresh indicator on both success and failure, so it never stays
			// stuck.
			boardLayout.onRefreshComplete();
		}

		@Override
		public void onException(Object result) {
			boardLayout.onRefreshComplete();
		}
	}

	
	class ScrollChangeListener implements ScrollUpDownListener {
		@Override
		public void onUp() {
			// Fades the write button in over 250 ms as the list scrolls up; onDown hides it with
			// the reverse fade.
			AlphaAnimation startAnimation = new AlphaAnimation(0.0f, 1.0f);
			startAnimation.setDuration(250);
			writeBtn.setVisibility(View.VISIBLE);
			writeBtn.startAnimation(startAnimation);
		}
		@Override
		public void onDown() {
			AlphaAnimation endAnimation = new AlphaAnimation(1.0f, 0.0f);
			endAnimation.setDuration(250);
			writeBtn.setVisibility(View.GONE);
			writeBtn.startAnimation(endAnimation);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		trackScreenEvent(R.string.screen_interests, R.string.screen_interests, R.string.interest_all_article, 0);
		
		// Another screen sets this flag to ask for a reload; it is cleared first so the reload
		// runs once.
		if(UpdateFlags.allArticleList) {
			UpdateFlags.allArticleList = false;
			loadPage();
		}

		// 이슈태그 동적 처리
		if(issueTagsLoaded) {
			// Restarts rotation after a pause, which removed the pending message.
			slideTagHandler.sendEmptyMessageDelayed(0, TAG_SLIDE_TIMER);
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		// 이슈태그 동적 처리 멈추기
		slideTagHandler.removeMessages(0);
	}
}
