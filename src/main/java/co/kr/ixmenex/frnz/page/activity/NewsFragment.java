/*
 * Shows the news tab of the notification center: a swipe-to-refresh list of NewsData items,
 * fetched in one request by NewsListTask and drawn by NewsListAdapter. onCreateView registers this
 * fragment's tag with NotiCenterActivity and clears the new-notification flag. It then wires the
 * list in makeList and starts the first load, and onResume reloads whenever that flag has been set
 * again since. newsList is shared by reference with the adapter, so each successful load refills
 * it in place. A tapped item is marked read through ReadNewsTask and then opens a tab or
 * BoardDetailActivity according to its content type.
 */
package co.kr.ixmenex.frnz.page.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.ixmenex.frnz.page.me.MeViewActivity;
import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.AddingScrollAddListener;
import co.kr.ixmenex.frnz.custom.AddingScrollListener;
import co.kr.ixmenex.frnz.custom.ScrollRepeatListener;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.NewsData;
import co.kr.ixmenex.frnz.data.NewsListData;
import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.page.more.interest.BoardDetailActivity;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.ReadNewsTask;
import co.kr.ixmenex.frnz.util.AsyncImageLoader.util.Utils;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NewsFragment extends Fragment {
	
	/**
	 * Bundle key that onCreate checks, after a state restore, to read mContent back.
	 */
	private static final String KEY_CONTENT = "NewsFragment:Content";  
	private String mContent = "???";
	
	public static Context context;
	RelativeLayout layout;			// 레이아웃
	PreferencesManager preference;

	//####카드리스트 변수####
	ArrayList<NewsData> newsList = new ArrayList<NewsData>();
	
	private ListView boardLayout;
	private TextView emptyMsg;
	private View mEmptyView;
	private SwipeRefreshLayout mRefreshLayout;
	private NewsListAdapter boardAdapter;
	
	//dialog
	Dialog mDialog;
	
	private AddingScrollListener scroller;

	/**
	 * These codes are compared against NewsData.contentType in the click handler, and
	 * NewsListAdapter.getView uses the same literals to pick each row's text.
	 */
	public static final String NEWS_TYPE_NEW_ARTICLE 	= "0"; 
	public static final String NEWS_TYPE_LIKE		 	= "1";
	public static final String NEWS_TYPE_COMMENT		= "2";
	public static final String NEWS_TYPE_COMMENT_OF_COMMENT	= "3";
	public static final String NEWS_TYPE_REQUEST		= "4";
	public static final String NEWS_TYPE_VISIT			= "5";

	public static NewsFragment newInstance(String content) {
		NewsFragment fragment = new NewsFragment();
		
		return fragment;
	}
	
	public NewsFragment() {
		
	}
 
	/**
	 * Instance method that builds a separate fragment instead of configuring this one.
	 * onCreateView reads the "position" argument it stores, so pages must be made through it or
	 * getArguments() returns null there. NotiCenterActivity passes 0 for this page.
	 */
	public NewsFragment create(int position){
		NewsFragment f = new NewsFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
        return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout =  (RelativeLayout) inflater.inflate(R.layout.news_fragment,
			      null); // inflate the layout

		((NotiCenterActivity) (NotiCenterActivity.context)).setTagList(getArguments().getInt("position"), getTag());
		
		
		// Clearing the flag here means onResume reloads only if something sets it again after this
		// view was built.
		preference = new PreferencesManager(getActivity());
		preference.setExistNewNoti(false);

		mEmptyView = layout.findViewById(R.id.newsfeed_empty_view);
		emptyMsg = (TextView) layout.findViewById(R.id.simple_empty_text);
		emptyMsg.setText(R.string.empty_noticenter);

		// Tapping the empty placeholder retries the load from page 1.
		mEmptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reload();
			}
		});
		
		
		// makeList must run before loadPage, because loadPage reads mRefreshLayout and the task's
		// callbacks use the adapter and list view that makeList creates.
		makeList();
	    
		loadPage();

		return layout;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// preference is created in onCreateView, which runs before onResume.
		if(preference.getExistNewNoti()){
			reload();
		}
	}
	
	private void makeList(){
		boardLayout = (ListView)layout.findViewById(R.id.listview);
		mRefreshLayout = (SwipeRefreshLayout)layout.findViewById(R.id.refresh_layout);

		mRefreshLayout.setColorSchemeResources(R.color.loading_color);
		
		// The repeat listener set below only controls image loading during scrolls.
		scroller = new AddingScrollListener(
				getActivity(), new LoadNextPager());
		scroller.setScrollRepeatListener(new ScrollRepeatListener(){
			
			@Override
			public void onScroll() {
			}
			
			@Override
			public void onScrollStateChanged(
					AbsListView view, int scrollState) {
				// A fling pauses image loading only on devices older than Honeycomb. Any other
				// scroll state resumes it, so a paused loader restarts as soon as the fling ends.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					if (!Utils.hasHoneycomb()) {
						ImageLoader.getInstance().pause();
					}
				} else {
					ImageLoader.getInstance().resume();
				}
			}
		});
		
		// The page counter starts at 1, and reload resets it to the same value.
		scroller.setCurrentPage(1);
        scroller.setHasHeader();
		// The adapter keeps a reference to newsList itself, which is why NewsListTask refills the
		// list instead of replacing it.
		boardAdapter = new NewsListAdapter(getActivity(), newsList, preference);

		boardLayout.setAdapter(boardAdapter);  
		boardLayout.setOnScrollListener(scroller);

		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

			@Override
			public void onRefresh() {
				reload();
			} 
		});
		
		boardLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View clickedView,
					int position, long id) {
				((NotiCenterActivity)getActivity()).trackExternalEvent(R.string.screen_interests,R.string.screen_interests,R.string.track_interests_my_move);
				
				// The item is taken by list position, and that same index is passed back to
				// ReadActivityListener. The read task runs in the background while the screen
				// change below starts at once. An item of any other content type is only marked
				// read.
				NewsData aItem = (NewsData)parentView.getAdapter().getItem(position);
				
				// 읽음 상태로 표시한다.
				new ReadNewsTask(getActivity(), aItem.index, position, new ReadActivityListener())
					.showProgress(true).execute();
				
				// 방문 알림은 MainTabActivity의 탭으로 이동 
				if(aItem.contentType.equals(NEWS_TYPE_VISIT)){
					((MainTabActivity)getActivity().getParent()).setCurrentTab(MainTabActivity.TAB_ME, MeViewActivity.INDICATOR_VISITOR);
				}
				// 요청 알림은 MainTabActivity의 탭으로 이동 
				else if(aItem.contentType.equals(NEWS_TYPE_REQUEST)){
					((MainTabActivity)getActivity().getParent()).setCurrentTab(MainTabActivity.TAB_ME, MeViewActivity.INDICATOR_FOLLOWER);
				}			
				// 내글 돋움은 BoardDetailActivity로 이동
				else if(aItem.contentType.equals(NEWS_TYPE_LIKE)){
					Intent intent = new Intent(getActivity(), BoardDetailActivity.class);
					intent.putExtra("article_id", aItem.articleId);
					intent.putExtra("my_article", true);
					intent.putExtra("user_id", aItem.userId);
					startActivity(intent);
				}
				// 팔로우 글쓰기 / 최신글 알림은 BoardDetailActivity로 이동
				else if(aItem.contentType.equals(NEWS_TYPE_NEW_ARTICLE)){
					Intent intent = new Intent(getActivity(), BoardDetailActivity.class);
					intent.putExtra("article_id", aItem.articleId);
					// my_article is true here only when the article's user id equals the stored
					// own id. The like, comment and reply branches pass true outright.
					intent.putExtra("my_article", preference.getMyUserId().equals(aItem.userId));
					intent.putExtra("user_id", aItem.userId);
					startActivity(intent);
				}
				// 새 댓글/대댓글 알림은 BoardDetailActivity로 이동
				else if(aItem.contentType.equals(NEWS_TYPE_COMMENT) ||
						aItem.contentType.equals(NEWS_TYPE_COMMENT_OF_COMMENT)){
					Intent intent = new Intent(getActivity(), BoardDetailActivity.class);
					intent.putExtra("article_id", aItem.articleId);
					intent.putExtra("my_article", true);
					intent.putExtra("user_id", aItem.userId);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * 리스트 리로딩
	 */
	public void reload(){
		// Resetting the page before loading keeps the scroller's counter in step with a list that
		// restarts from its first page.
		scroller.setCurrentPage(1);
		loadPage();
	}
	
	/**
	 * 페이지 로딩
	 */
	public void loadPage(){
		// The progress indicator is shown only when the swipe spinner is not already visible, so a
		// pull-to-refresh shows one indicator, not two.
		new NewsListTask(getActivity()).showProgress(!mRefreshLayout.isRefreshing()).execute();
	}
	
	/**
     * 더 읽기 인터페이스
     */
    class LoadNextPager implements AddingScrollAddListener{
    	@Override
    	public void add() { 	
    	}
    }
    
	/******************************New 친구소식 리스트 *********************************/
	private class NewsListTask extends BaseAsyncTask<NewsListData> {

		public NewsListTask(Context context) {
			super(context);
		}
		@Override
		public NewsListData call() throws Exception {
			// Runs off the main thread. A result whose resultCode is not SUCCESS becomes a
			// BaseException carrying the server message, which onException then shows as is.
			ListApi api = new ListApi(context);
			NewsListData result = api.getNewsList();
			if(!result.resultCode.equals(RequestResult.SUCCESS)){ //요청 중 에러 발생.
				throw new BaseException(result.message);
			}
			return result;
		}

		@Override
		protected void onSuccess(NewsListData 	t) throws Exception {
			super.onSuccess(t);

			// The list is cleared and refilled instead of replaced with a new one, because the
			// adapter reads this same ArrayList object.
			newsList.clear();
			for(int i = 0 ; i < t.data.size() ; i++)
			{
				newsList.add(t.data.get(i));
			}
			
			// An empty result swaps the list for the placeholder, whose click retries. Otherwise
			// the adapter re-reads its stored read list before redrawing.
			if(newsList.size() == 0) { // 아무것도 없음
				mEmptyView.setVisibility(View.VISIBLE);
				boardLayout.setVisibility(View.GONE);
			}
			else {
				boardAdapter.refreshReadList();
				mEmptyView.setVisibility(View.GONE);
				boardLayout.setVisibility(View.VISIBLE);
				boardAdapter.notifyDataSetChanged();
			}

			// Stops the swipe spinner after either branch; onException does the same on failure.
			mRefreshLayout.setRefreshing(false);
		}
		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			String message = "";
			// Only BaseException messages, which call() builds from the server response, are shown
			// unchanged. Any other failure, such as a network error, gets the generic connection
			// text.
			if (e instanceof BaseException){
				message = e.getMessage();
			}else{
				message = context.getString(R.string.temp_connection_err);
			}

			// mDialog is kept in a field so the button's listener can close the very dialog it
			// belongs to.
			mDialog = DialogView.oneButtonDialogShow(context, message, context.getString(R.string.confirm), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogView.closeDialog(mDialog);
				}
			});
			mDialog.show();

			mRefreshLayout.setRefreshing(false);
		}
	}
	
	/**
	 * Receives the position that was given to ReadNewsTask as an Integer, and that index must
	 * still be inside the list when the task finishes. Setting readFlag to "y" makes
	 * NewsListAdapter show the read cover on that row.
	 */
	class ReadActivityListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			int index = (Integer) obj;

			NewsData p = (NewsData)boardAdapter.getItem(index);
			p.readFlag = "y";
			
			boardAdapter.notifyDataSetChanged();
		}
	}
}
