/*
 * Shows a paged, pull-to-refresh list of posts the profile user liked, as one tab of
 * ProfileViewActivity, with the same setup, paging and scroll reporting as the following tab. It
 * uses a LikeListTask feeding a FeedBoardListAdapter over BoardListData. It also reads the
 * newsfeed sort preference and picks the empty message from the user's registered interests on
 * each load. During flings it pauses the image loader on versions before Honeycomb. When
 * UpdateFlags.allArticleList is set and this tab is visible, it reloads in onResume. After each
 * successful load the task is set back to page 1, with a limit equal to the rows now held.
 */
package co.kr.ixmenex.frnz.profile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.adapter.FeedBoardListAdapter;
import co.kr.ixmenex.frnz.custom.AddingScrollAddListener;
import co.kr.ixmenex.frnz.custom.AddingScrollListener;
import co.kr.ixmenex.frnz.custom.ScrollRepeatListener;
import co.kr.ixmenex.frnz.data.BoardListData;
import co.kr.ixmenex.frnz.data.Interests;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.tasks.LikeListTask;
import co.kr.ixmenex.frnz.tasks.NewsfeedListTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.util.AsyncImageLoader.util.Utils;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ProfileLikesFragment extends Fragment {
	private static final String KEY_CONTENT = "MeLikesFragment:Content";
	
	/**
	 * Only SORT_INTEREST is compared against; any other stored value is treated like SORT_LIKE.
	 */
	public static final int SORT_INTEREST = 0;
	public static final int SORT_LIKE = 1;
	public static final int SORT_FRIEND = 2;
	
	/* 라이크 어탭바 세팅 */	
	private FeedBoardListAdapter boardAdapter;
	LikeListTask loadTask;
	ListView boardLayout;
	
	private int currentSortType;
	private SwipeRefreshLayout mRefreshLayout;
	private AddingScrollListener scroller;
	RelativeLayout layout;
	private View mEmptyView;
	PreferencesManager preference; 
	int mProfileHeight;
	private View mFakeHeader;
	private String tabTitle;
	private TextView emptyMsg;

	private ArrayList<BoardListData> list = new ArrayList<BoardListData>();
	private String mContent = "???";
	
	public static ProfileLikesFragment newInstance(String content) {
		ProfileLikesFragment fragment = new ProfileLikesFragment();

		return fragment;
	}
	
	public ProfileLikesFragment create(String tabTitle, int position){
		ProfileLikesFragment pf = new ProfileLikesFragment();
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
		layout = (RelativeLayout) inflater.inflate(R.layout.me_view_fragment, null);
		
		((ProfileViewActivity)getActivity()).setTagList(this.getArguments().getInt("position"), this.getTag());
		
		// Clearing the flag here means only changes flagged after the view is built cause the
		// reload in onResume.
		UpdateFlags.allArticleList = false;
		preference = new PreferencesManager(getActivity());	
		// The sort preference is read once per view creation; changes made later are not seen
		// until the view is rebuilt.
		currentSortType = preference.getNewsfeedSort();
		
		mEmptyView = layout.findViewById(R.id.newsfeed_empty_view);
		emptyMsg = (TextView)layout.findViewById(R.id.simple_empty_text);
		emptyMsg.setText(R.string.none_like);
		
		mEmptyView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				reload();
			}
		});
		
		// makeList must run first, since loadPage passes the adapter and list view it creates to
		// the task and queries mRefreshLayout.
		makeList();	
		loadPage();
		
		return layout;
	}
	
	@SuppressLint("NewApi")
	private void makeList(){
			
		boardLayout = ((ListView)layout.findViewById(R.id.listview));
				
		// The list is given as parent only for layout params; addHeaderView attaches the view at
		// position 0.
		mFakeHeader =  getActivity().getLayoutInflater().inflate(R.layout.fake_list_header,boardLayout, false);	
		boardLayout.addHeaderView(mFakeHeader);
				
		mRefreshLayout = ((SwipeRefreshLayout)layout.findViewById(R.id.refresh_layout));
		
		mRefreshLayout.setColorSchemeResources(R.color.loading_color);
		// The spinner comes to rest profile_header_height pixels from the top, below the profile
		// header.
		mRefreshLayout.setProgressViewOffset(false, 0, 
				getActivity().getResources().getDimensionPixelSize(R.dimen.profile_header_height));
			
		//스크롤 끝났을때 호출되는 메소드 등록
		scroller = new AddingScrollListener(getActivity(), new LoadNextPager());
		
		scroller.setScrollRepeatListener(new ScrollRepeatListener(){
			@Override
			public void onScroll() {
				((ProfileViewActivity)getActivity()).setScrollY(getTag(), -getScrollY());
			}
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// A fling pauses image loading only when Utils.hasHoneycomb() is false; any other
				// state resumes it, on every version.
				if ( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING ){
					if (!Utils.hasHoneycomb()) {
						ImageLoader.getInstance().pause();
			        }
				} else {
					ImageLoader.getInstance().resume();
				}
			}
		});
		
		// Paging starts at page 1, and reload returns the counter to this value.
		scroller.setCurrentPage(1);
		scroller.setHasHeader();
		
		//리스트 어댑터 설정
		boardAdapter = new FeedBoardListAdapter(getActivity(), list, getActivity());
		
		boardLayout.setAdapter(boardAdapter);
		
		boardLayout.setOnScrollListener(scroller);
		
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				reload();
			}	
		});
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		if ( isVisibleToUser ){
			((ProfileViewActivity)getActivity()).setVisiblePageTag(this.getTag());
		}
	}

	public void setScrollY(int y){
		// Places the fake header at position 0 y pixels from the list top; the null check covers
		// calls made before onCreateView.
		if ( boardLayout != null ){
			boardLayout.setSelectionFromTop(0, y);
		}
	}
	
	private int getScrollY(){ //현재 스크롤 위치 체크
	       View c = boardLayout.getChildAt(0); //this is the first visible row

	       if ( c == null ) return 0;
	    
	       // The height of the first child seen is cached once and then used as the header height.
	       if ( mProfileHeight == 0 ) mProfileHeight = c.getHeight();
	    
		   // Assumes every row is as tall as the current first child, e.g. first visible position
		   // 2, row height 150, child top -10 and cached height 300 give 10 + 300 + 300 = 610.
		   int scrollY = -c.getTop() + boardLayout.getFirstVisiblePosition() * c.getHeight() +
				   		(boardLayout.getFirstVisiblePosition() >= 1 ? mProfileHeight : 0);
		   
		   return scrollY;
		}
	
	public void loadPage() { //처음 로딩할 때 호출되어지는 메소드
		
		Interests inte = preference.getMyInterests();
		// The empty message is chosen on every load, replacing the none_like text set in
		// onCreateView: none_registered_interest when the user has zero interests, otherwise
		// none_written_article.
		if ( inte.interestId.size() == 0){
			emptyMsg.setText(R.string.none_registered_interest);
		} else {
			emptyMsg.setText(R.string.none_written_article);
		}
		
		String sortDy = (currentSortType == SORT_INTEREST) ? NewsfeedListTask.FEED_SORT_DATE : NewsfeedListTask.FEED_SORT_LIKE ;
		
		// The task is created once and reused by later loads and by LoadNextPager.
		if (loadTask == null) {
			loadTask = new LikeListTask(
					getActivity(), new LikeListListener(), list, boardAdapter, mEmptyView, boardLayout, ProfileViewActivity.userId);
		}
		// The task shows its own progress only when the swipe spinner is not already running.
		loadTask.showProgress(!mRefreshLayout.isRefreshing()).execute();
		
	}
	
	public void setScrollerReset(){
		boardAdapter.notifyDataSetChanged();
		((ProfileViewActivity)getActivity()).setScrollY(getTag(), -getScrollY());
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when the flag is set and the activity's visible tag is this fragment's tag;
		// clearing the flag first means one update causes one reload.
		if ( UpdateFlags.allArticleList && ((ProfileViewActivity)getActivity()).getVisiblePageTag() == this.getTag() ){
			UpdateFlags.allArticleList = false;
			loadPage();
		}
	}


	public void reload(){ //리스트를 새로고침 하기위해 호출되어지는 메소드 (리스트 세팅 초기화하고 loadPage 호출)
		// Only the scroller's counter is reset here; the task's page was last set by onSuccess or
		// LoadNextPager.
		scroller.setCurrentPage(1);
		loadPage();
	}
	
	// 다음 페이지를 로딩하기 위해 호출되어지는 메소드 (현재 페이지 수에 1을 더하고 다음 페이지용 loadPage호출)
	class LoadNextPager implements AddingScrollAddListener{
		public void add() {	
			// Moves the page counter forward, e.g. from 2 to 3, and loads that page with no
			// progress display.
			int current_page = scroller.getCurrentPage() + 1;
			scroller.setCurrentPage(current_page);
			int page_limit = scroller.getPageLimit();
			String sortDy = (currentSortType == SORT_INTEREST) ? NewsfeedListTask.FEED_SORT_DATE : NewsfeedListTask.FEED_SORT_LIKE ;
			
			if (loadTask == null) {
				loadTask = new LikeListTask(
						getActivity(), new LikeListListener(), list, boardAdapter, mEmptyView, boardLayout, ProfileViewActivity.userId	);
			}
			loadTask.setPageLimit(current_page, page_limit);
			loadTask.showProgress(false).execute();
		}
	}
	
	// 글을 다 불러온 후에 호출되는 메소드
	class LikeListListener extends PostTaskListener {
		@Override
		public void onSuccess( Object result) {
			// After each successful load the task is set to page 1 with a limit of list.size(), so
			// 40 loaded rows give page 1, limit 40 for the next loadPage.
			if ( loadTask != null )
				loadTask.setPageLimit(1, list.size());
			mRefreshLayout.setRefreshing(false);
		}
		
		@Override
		public void onException( Object result){
			// A failure only stops the spinner; the task keeps whatever page was last set on it.
			mRefreshLayout.setRefreshing(false);
		}
	}


}
