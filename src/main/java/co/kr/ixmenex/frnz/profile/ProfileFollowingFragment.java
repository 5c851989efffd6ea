/*
 * Shows a paged, pull-to-refresh list of the accounts a profile follows, as one tab of
 * ProfileViewActivity. onCreateView registers this fragment's tag with the activity under its
 * "position" argument, builds the list in makeList and starts the first load in loadPage. One
 * FollowingListTask, created lazily and kept in loadTask, fills the shared list and adapter.
 * LoadNextPager advances the scroller's page counter when more rows are needed, while reload sets
 * it back to 1. Scroll offsets from getScrollY are reported to the activity under this fragment's
 * tag, and the activity can push an offset back through setScrollY.
 */
package co.kr.ixmenex.frnz.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.AddingScrollAddListener;
import co.kr.ixmenex.frnz.custom.AddingScrollListener;
import co.kr.ixmenex.frnz.custom.ScrollRepeatListener;
import co.kr.ixmenex.frnz.data.FriendProfile;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.page.me.FollowingListAdapter;
import co.kr.ixmenex.frnz.tasks.FollowingListTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;

import java.util.ArrayList;

public class ProfileFollowingFragment extends Fragment {
	private static final String KEY_CONTENT = "MeFollowingFragment:Content";
	private static final String FILTER_TYPE = "friends";
	
	/* 팔로윙 어탭바 추가 */
	private FollowingListAdapter boardAdapter;
	FollowingListTask loadTask;
	ListView boardLayout;
	
	private SwipeRefreshLayout mRefreshLayout;
	private AddingScrollListener scroller;
	RelativeLayout layout;
	private View mEmptyView;
	PreferencesManager preference;	
	int mProfileHeight;
	private View mFakeHeader;
	private String tabTitle;
	private TextView emptyMsg;
	
	ArrayList<FriendProfile> list = new ArrayList<FriendProfile>();
	
	private String mContent = "???";
	
	public static ProfileFollowingFragment newInstance(String content) {
		ProfileFollowingFragment fragment = new ProfileFollowingFragment();

		return fragment;
	}
	
	/**
	 * Builds a new fragment rather than configuring this one, storing tabTitle and position as
	 * arguments; onCreateView reads "position" from them, so a fragment needs these arguments
	 * before its view is built.
	 */
	public ProfileFollowingFragment create(String tabTitle, int position){
		ProfileFollowingFragment pf = new ProfileFollowingFragment();
		Bundle args = new Bundle();
		args.putString("tabTitle", tabTitle);
		args.putInt("position", position);
		pf.setArguments(args);
		
		return pf;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = (RelativeLayout) inflater.inflate(R.layout.follow_view_fragment, null);
				
		((ProfileViewActivity)getActivity()).setTagList(this.getArguments().getInt("position"), this.getTag());
		
		preference = new PreferencesManager(getActivity());	
		
		mEmptyView = layout.findViewById(R.id.newsfeed_empty_view);
		emptyMsg = (TextView)layout.findViewById(R.id.simple_empty_text);
		
		emptyMsg.setText(R.string.none_following);
		// Tapping the empty view retries through reload, which also resets paging to page 1.
		mEmptyView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				reload();
			}
		});
		
		// makeList must run first: loadPage hands boardAdapter, mEmptyView and boardLayout to the
		// task and calls mRefreshLayout.isRefreshing(), and all but mEmptyView are created in
		// makeList.
		makeList();
		loadPage();
		
		return layout;
	}
	
	@SuppressLint("NewApi")
	private void makeList(){
		boardLayout = ((ListView)layout.findViewById(R.id.listview));
				
		// The list is passed as parent only for layout params; the view is attached by
		// addHeaderView, so rows shift down one position and the header takes position 0.
		mFakeHeader =  getActivity().getLayoutInflater().inflate(R.layout.fake_list_header,boardLayout, false);
		boardLayout.addHeaderView(mFakeHeader);

		mRefreshLayout = ((SwipeRefreshLayout)layout.findViewById(R.id.refresh_layout));
		
		mRefreshLayout.setColorSchemeResources(R.color.loading_color);
		// The spinner comes to rest profile_header_height pixels from the top, below the profile
		// header.
		mRefreshLayout.setProgressViewOffset(false, 0, 
				getActivity().getResources().getDimensionPixelSize(R.dimen.profile_header_height));
			
		//스크롤 끝났을때 호출되는 메소드 등록
		scroller = new AddingScrollListener(getActivity(),
				new LoadNextPager());
		
		// On each scroll step the negated offset is sent to the activity under this fragment's
		// tag.
		scroller.setScrollRepeatListener(new ScrollRepeatListener(){
			@Override
			public void onScroll() {
				((ProfileViewActivity)getActivity()).setScrollY(getTag(), -getScrollY());
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
		
		scroller.setCurrentPage(1);
		scroller.setHasHeader();
		
		//리스트 어댑터 설정
		boardAdapter = new FollowingListAdapter(getActivity(), list);
		
		boardLayout.setAdapter(boardAdapter);
		boardLayout.setOnScrollListener(scroller);
		
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				reload();
			}	
		});
		
		boardLayout.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// parent.getAdapter() is the header-aware adapter, so position maps straight to an
				// item; addHeaderView(View) stores null data for the header, which is why a null
				// item is skipped.
				FriendProfile f = (FriendProfile)((Adapter)parent.getAdapter()).getItem(position);
				if ( f != null){
					// Tapping your own entry does nothing; any other entry opens a new
					// ProfileViewActivity for that user id.
					if ( !f.id.equals(preference.getMyUserId()) ){
						Intent intent = new Intent(getActivity(), ProfileViewActivity.class);
						intent.putExtra("userid_profile", f.id);
						intent.putExtra("from_ranking", "ranking");
						startActivity(intent);	
					}
				}
				
			}
		});
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		
		super.setUserVisibleHint(isVisibleToUser);
		// Tells the activity which tab's tag is now on screen.
		if ( isVisibleToUser ){
			((ProfileViewActivity)getActivity()).setVisiblePageTag(this.getTag());
		}
	}

	public void setScrollY(int y){
		// Places position 0, the fake header, y pixels from the list top; the null check covers
		// calls made before onCreateView has run.
		if ( boardLayout != null ) boardLayout.setSelectionFromTop(0, y);
	}
	
	private int getScrollY(){ //현재 스크롤 위치 체크
		   View c = boardLayout.getChildAt(0); //this is the first visible row

		   if ( c == null ) return 0;
		
		   // The height of the first child seen is cached once and then used as the header height.
		   if ( mProfileHeight == 0 ) mProfileHeight = c.getHeight();
		    
		   // Assumes every row is as tall as the current first visible child, e.g. first visible
		   // position 3, row height 100, child top -20 and cached height 300 give 20 + 300 + 300 =
		   // 620.
		   int scrollY = -c.getTop() + boardLayout.getFirstVisiblePosition() * c.getHeight() +
				   									(boardLayout.getFirstVisiblePosition() >= 1 ? mProfileHeight : 0);
		   return scrollY;
		}
	
	public void loadPage() { //처음 로딩할 때 호출되어지는 메소드
		// The task is built once and reused by later loads and by LoadNextPager.
		if (loadTask == null) {
			loadTask = new FollowingListTask(
					getActivity(), new WrittenArticleListListener(), list, boardAdapter, mEmptyView, boardLayout, ProfileViewActivity.userId, FILTER_TYPE);
		}
		// The task's own progress is shown only when the swipe spinner is not already running.
		loadTask.showProgress(!mRefreshLayout.isRefreshing()).execute();

	}
	
	public void setScrollerReset(){
		boardAdapter.notifyDataSetChanged();
		((ProfileViewActivity)getActivity()).setScrollY(getTag(), -getScrollY());
	}
	@Override
	public void onResume() {
		super.onResume();
	}


	public void reload(){ //리스트를 새로고침 하기위해 호출되어지는 메소드 (리스트 세팅 초기화하고 loadPage 호출)
		scroller.setCurrentPage(1);
		// On the first call loadTask is still null, so loadPage creates it; later calls reset the
		// task to page 1 with the scroller's page limit.
		if (loadTask != null) loadTask.setPageLimit(1, scroller.getPageLimit());
		loadPage();
	}
	
	// 다음 페이지를 로딩하기 위해 호출되어지는 메소드 (현재 페이지 수에 1을 더하고 다음 페이지용 loadPage호출)
	class LoadNextPager implements AddingScrollAddListener{
		public void add() {	
			// Moves the page counter forward, e.g. from 1 to 2, and loads that page with no
			// progress display.
			int current_page = scroller.getCurrentPage() + 1;
			scroller.setCurrentPage(current_page);
			int page_limit = scroller.getPageLimit();
			
			if (loadTask == null) {
				loadTask = new FollowingListTask(
						getActivity(), new WrittenArticleListListener(), list, boardAdapter, mEmptyView, boardLayout, ProfileViewActivity.userId, FILTER_TYPE	);
			}
			loadTask.setPageLimit(current_page, page_limit);
			loadTask.showProgress(false).execute();
		}
	}
	
	// 글을 다 불러온 후에 호출되는 메소드
	class WrittenArticleListListener extends PostTaskListener {
		@Override
		public void onSuccess( Object result) {
			// Both outcomes stop the swipe spinner so the refresh gesture is available again.
			mRefreshLayout.setRefreshing(false);
		}
		
		@Override
		public void onException( Object result){
			mRefreshLayout.setRefreshing(false);
		}
	}
	

}
