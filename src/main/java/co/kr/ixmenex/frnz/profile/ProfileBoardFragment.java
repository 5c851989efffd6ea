/*
 * Shows one user's written articles in a paged ListView inside a ProfileViewActivity tab, with
 * pull-to-refresh and more rows loaded on scroll. onCreateView registers the fragment's tag with
 * the activity, builds the list, header and scroll listener in makeList, then starts the first
 * load. makeList must run first, because loadPage reads mRefreshLayout and hands boardAdapter and
 * boardLayout to the task. A single WrittenArticleListTask fills the shared list and adapter.
 * reload resets the page to 1, and LoadNextPager advances it before running the task again. Each
 * scroll reports the list offset to the activity, which can push an offset back through
 * setScrollY.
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
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.WrittenArticleListTask;
import co.kr.ixmenex.frnz.util.AsyncImageLoader.util.Utils;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ProfileBoardFragment extends Fragment {
    private static final String KEY_CONTENT = "MeBoardFragment:Content";

    RelativeLayout layout;
    
    PreferencesManager preference;
    
    private View mEmptyView;
    private TextView emptyMsg;
    
    private FeedBoardListAdapter boardAdapter;
    
    WrittenArticleListTask loadTask = null;

    ListView boardLayout;
    private View mFakeHeader;
    private SwipeRefreshLayout mRefreshLayout;

    private ArrayList<BoardListData> list = new ArrayList<BoardListData>();
    
    private AddingScrollListener scroller;

    private String mContent = "???";

    int mProfileHeight;

    /**
     * The content parameter is unused, and the returned fragment has no arguments bundle, while
     * onCreateView reads the "position" argument.
     */
    public static ProfileBoardFragment newInstance(String content) {
        ProfileBoardFragment fragment = new ProfileBoardFragment();

        return fragment;
    }
    
    /**
     * Called on an existing instance but builds a new fragment; onCreateView passes "position" to
     * the activity together with the fragment's tag.
     */
    public ProfileBoardFragment create(String title, int pos) {
        ProfileBoardFragment fragment = new ProfileBoardFragment();
        
        Bundle args = new Bundle();
        args.putString("tabTitle", title);
        args.putInt("position", pos);
        fragment.setArguments(args);
        
        return fragment;
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContent keeps "???" unless the saved state holds KEY_CONTENT.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = (RelativeLayout) inflater.inflate(R.layout.me_view_fragment, null);

        ((ProfileViewActivity)getActivity()).setTagList(getArguments().getInt("position"), getTag()); // 자신의 태그 id를 저장 시킨다.
        
        // The shared update flag is cleared because this view is about to load fresh data;
        // onResume reloads only if something sets it again.
        UpdateFlags.allArticleList = false;
        preference = new PreferencesManager(getActivity());
        
        mEmptyView = layout.findViewById(R.id.newsfeed_empty_view);
        emptyMsg = (TextView) layout.findViewById(R.id.simple_empty_text);
        emptyMsg.setText(R.string.none_written_article);

        // Tapping the empty view retries from page 1 through reload.
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        
        makeList();
        loadPage();

        return layout;
    }
    
    @SuppressLint("NewApi") private void makeList(){
        boardLayout = (ListView) layout.findViewById(R.id.listview);
        
        // Inflated against the list for its layout params but not attached; addHeaderView then
        // puts it at adapter position 0, ahead of every article row.
        mFakeHeader = getActivity().getLayoutInflater().inflate(R.layout.fake_list_header, boardLayout, false);
        boardLayout.addHeaderView(mFakeHeader);

        mRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.loading_color);
        // Moves the refresh spinner's end position down by profile_header_height pixels.
        mRefreshLayout.setProgressViewOffset(false, 0, getActivity().getResources().getDimensionPixelSize(R.dimen.profile_header_height));
        
        // scrollListener 설정
        scroller = new AddingScrollListener(getActivity(), new LoadNextPager());
        scroller.setScrollRepeatListener(new ScrollRepeatListener(){

            @Override
            public void onScroll() {
                ((ProfileViewActivity)getActivity()).setScrollY(getTag(), -getScrollY());
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading pauses only while flinging on pre-Honeycomb devices; any other
                // scroll state resumes it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    if (!Utils.hasHoneycomb()) {
                        ImageLoader.getInstance().pause();
                    }
                } else {
                    ImageLoader.getInstance().resume();
                }
            }
        });
        scroller.setCurrentPage(1); // default : 1
        // Tells the scroller that a header row was added above the data rows.
        scroller.setHasHeader();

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
        
        // Records this tab as the visible page; onResume compares against it before reloading.
        if (isVisibleToUser) {
            ((ProfileViewActivity)getActivity()).setVisiblePageTag(getTag());
        }
    }
    
    public void setScrollY(int y) {
        // Has no effect until makeList has set boardLayout. setSelectionFromTop(0, y) places the
        // header row y pixels from the top, so a negative y scrolls the list up.
        if (boardLayout != null)
            boardLayout.setSelectionFromTop(0, y);
    }

    /**
     * Estimates how far the list has scrolled, treating every row above the first visible one as
     * the same height as that row. mProfileHeight is taken from the first child measured, normally
     * the header. Example: header 300, first visible 0, top -120 gives 120; later, first visible
     * 2, row height 80, top -30 gives 30 + 160 + 300 = 490.
     */
    private int getScrollY() {
        View c = boardLayout.getChildAt(0);
        if (c == null) {
            return 0;
        }
        
        if (mProfileHeight == 0) 
            mProfileHeight = c.getHeight();

        int firstVisiblePosition = boardLayout.getFirstVisiblePosition();
        int top = c.getTop();

        return -top + c.getHeight() * firstVisiblePosition + ((firstVisiblePosition >= 1) ? mProfileHeight : 0);
    }
    
    public void loadPage() {
        // One task object is reused for both reloads and paging. Its page state comes from
        // setPageLimit in LoadNextPager and reload.
        if (loadTask == null) {
            loadTask = new WrittenArticleListTask(getActivity(), 
                    new WrittenArticleListListener(), list, boardAdapter, mEmptyView, boardLayout, ProfileViewActivity.userId);
        }
        // The progress dialog is shown only when no pull-to-refresh spinner is already running.
        loadTask.showProgress(!mRefreshLayout.isRefreshing()).execute();
    }
    
    public void setScrollerReset(){
        // Redraws the rows, then reports the current offset to the activity, negated as in
        // onScroll.
        boardAdapter.notifyDataSetChanged();
        ((ProfileViewActivity) getActivity()).setScrollY(getTag(), -getScrollY());
    }
    
    public void reload(){
        // Page 1 is pushed into an existing task; if none exists yet, loadPage creates one without
        // calling setPageLimit.
        scroller.setCurrentPage(1);
        if (loadTask != null) {
            loadTask.setPageLimit(scroller.getCurrentPage(), scroller.getPageLimit());
        }
        loadPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(UpdateFlags.allArticleList && ((ProfileViewActivity)getActivity()).getVisiblePageTag() == getTag()){
            // 갱신 플래그가 켜져 있고 현재 보이는 페이지일 때만 다시 불러온다.
            UpdateFlags.allArticleList = false;
            // The flag is cleared before reloading, so a later resume does not reload again.
            reload();
        }
    }

    /**
     * Called by the scroller to load the next page: current page 1 becomes 2, and that page and
     * the scroller's limit go to the task, which runs without a progress dialog.
     */
    class LoadNextPager implements AddingScrollAddListener {
        @Override
        public void add() {
            int page = scroller.getCurrentPage() + 1; // 다음 페이지 요청
            scroller.setCurrentPage(page);
            if (loadTask == null) {
                loadTask = new WrittenArticleListTask(getActivity(), new WrittenArticleListListener(), list, boardAdapter, mEmptyView, boardLayout, ProfileViewActivity.userId);
            }
            loadTask.setPageLimit(scroller.getCurrentPage(), scroller.getPageLimit());
            loadTask.showProgress(false).execute();
        }
    }

    /**
     * Only stops the refresh spinner, on success or error. The task itself updates the list,
     * adapter and empty view it was given.
     */
    class WrittenArticleListListener extends PostTaskListener {
        @Override
        public void onSuccess(Object successData) {
            mRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onException(Object errorData) {
            mRefreshLayout.setRefreshing(false);
        }
    }
    
}
