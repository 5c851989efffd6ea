/*
 * Shows, in one tab of MeViewActivity, the posts the current user has liked, loaded page by page
 * through LikeListTask into a list shown by FeedBoardListAdapter. onCreateView reads the stored
 * newsfeed sort, calls makeList to wire the list and then calls loadPage. LoadNextPager fetches
 * later pages when the scroll listener calls it. A pull to refresh, a tap on the empty view, or
 * UpdateFlags.allArticleList found set in onResume loads the list again. Scroll offsets go to the
 * activity under this fragment's tag and come back through setScrollY. The host activity must be a
 * MeViewActivity.
 */
package co.kr.ixmenex.frnz.page.me;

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
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.util.AsyncImageLoader.util.Utils;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MeLikesFragment extends Fragment {
    private static final String KEY_CONTENT = "MeLikesFragment:Content";

    private String tabTitle;

    RelativeLayout layout;
    ListView boardLayout;

    /**
     * Rows per page. loadPage multiplies it by the current page count, so page 1 asks for 20 rows.
     */
    private final int PAGE_LIMIT = 20;

    private ArrayList<BoardListData> list = new ArrayList<BoardListData>();
    private FeedBoardListAdapter boardAdapter;

    private AddingScrollListener scroller;
    LikeListTask loadTask;
    PreferencesManager preference;

    private View mEmptyView;
    private TextView emptyMsg;
    private View mFakeHeader;

    int mProfileHeight;

    /**
     * Sort codes that are compared with currentSortType, which holds the stored newsfeed sort.
     */
    public static final int SORT_INTEREST = 0;
    public static final int SORT_LIKE = 1;
    public static final int SORT_FRIEND = 2;

    private int currentSortType;

    private SwipeRefreshLayout mRefreshLayout;
    private String mContent = "???";

    public MeLikesFragment() {

    }

    public static MeLikesFragment newInstance(String content) {
        MeLikesFragment fragment = new MeLikesFragment();
        return  fragment;
    }


    /**
     * This is an instance method, but it returns a new fragment whose arguments carry the tab
     * title and position. onCreateView reads "position", so fragments need their arguments built
     * this way.
     */
    public MeLikesFragment create(String tabTitle, int position) {
        MeLikesFragment fragment = new MeLikesFragment();

        Bundle bundle = new Bundle();
        bundle.putString("tabTitle", tabTitle);
        bundle.putInt("position",position);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores mContent only when the saved state carries KEY_CONTENT; otherwise it keeps
        // "???".
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // After inflating, registers this fragment's tag under its tab position with the activity,
        // which later finds this fragment by that tag.
        layout = (RelativeLayout) inflater.inflate(
                R.layout.me_view_fragment, null);

        ((MeViewActivity)getActivity()).setTagList(getArguments().getInt("position"), getTag());

        // Clears the reload flag because this view loads fresh data right away; onResume reloads
        // only if the flag is set again later.
        UpdateFlags.allArticleList = false;
        preference = new PreferencesManager(getActivity());
        currentSortType = preference.getNewsfeedSort();

        mEmptyView = layout.findViewById(R.id.newsfeed_empty_view);
        emptyMsg = (TextView) layout.findViewById(R.id.simple_empty_text);
        emptyMsg.setText(R.string.none_like);
        // Tapping the empty view retries from page 1 through reload.
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });

        // makeList must run before loadPage, because loadPage uses the scroller, refresh layout
        // and adapter that makeList creates.
        makeList();
        loadPage();

        return layout;
    }

    @SuppressLint("NewApi")
    private void makeList() {
        boardLayout = (ListView) layout.findViewById(R.id.listview);
        // A blank header becomes list row 0, so setScrollY can move it and the first post sits at
        // position 1.
        mFakeHeader = getActivity().getLayoutInflater().inflate(R.layout.fake_list_header, boardLayout, false);
        boardLayout.addHeaderView(mFakeHeader);


        mRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.loading_color);
        // Ends the swipe spinner's pull at profile_header_height below the top instead of at the
        // list's top edge.
        mRefreshLayout.setProgressViewOffset(false, 0, getActivity().getResources().getDimensionPixelSize(R.dimen.profile_header_height));

        scroller = new AddingScrollListener(getActivity(), new LoadNextPager());

            scroller.setScrollRepeatListener(new ScrollRepeatListener() {
                @Override
                public void onScroll() {
                    ((MeViewActivity)getActivity()).setScrollY(getTag(), -getScrollY());
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // During a fling, image loading pauses only on pre-Honeycomb devices; any
                    // other scroll state resumes it.
                    if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
                        if (!Utils.hasHoneycomb()) {
                            ImageLoader.getInstance().pause();
                        }
                    }else{
                        ImageLoader.getInstance().resume();
                    }
                }

            });

        // Page counting starts at 1; LoadNextPager increments it and reload resets it.
        scroller.setCurrentPage(1);
        scroller.setHasHeader();

        boardAdapter = new FeedBoardListAdapter(getActivity(), list, getActivity());
        boardLayout.setAdapter(boardAdapter);
        boardLayout.setOnScrollListener(scroller);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Whenever this page becomes visible, tells the activity by tag that it is the visible
        // tab.
        if (isVisibleToUser) {
            ((MeViewActivity)getActivity()).setVisiblePageTag(getTag());
        }
    }

    public void setScrollY(int scroll) {
        if (boardLayout != null) {
            // Places row 0, the blank header, at the given offset from the top; a negative value
            // moves it up past the list's edge.
            boardLayout.setSelectionFromTop(0, scroll);// 2번째 param은 top과의 offset
        }
    }

    /**
     * Approximates the scrolled distance in pixels. While the header is the first visible row, the
     * result is -top, so a top of -80 gives 80. Further down, every row above is counted at the
     * current row's height, plus the cached height: rows 150 high, first visible position 2, top
     * -30 and a cached 500 give 300 + 30 + 500 = 830.
     */
    private int getScrollY() {
        View c = boardLayout.getChildAt(0); //this is the first visible row
        if (c == null) {
            return 0;
        }
        // 처음 본 첫 행의 높이를 헤더 높이로 사용
        if (mProfileHeight == 0 )
        {
            mProfileHeight = c.getHeight();
        }
        int firstVisiblePosition = boardLayout.getFirstVisiblePosition();
        int top = c.getTop();
        int scrollY;

        if (firstVisiblePosition >= 1)
            scrollY = c.getHeight() * firstVisiblePosition - top + mProfileHeight;
        else {
            scrollY = -top;
        }
        return scrollY;
    }

    /**
     * Chooses the empty message from the stored interests: none_registered_interest when there are
     * none, otherwise none_written_article. This replaces the none_like text set in onCreateView.
     * It then reloads pages 1 through the current page in one request, so on page 3 it asks for 60
     * rows.
     */
    public void loadPage() {
        Interests interests = preference.getMyInterests();
        if (interests.interestId.size() == 0) {
            emptyMsg.setText(R.string.none_registered_interest);
        } else {
            emptyMsg.setText(R.string.none_written_article);
        }
        String sort = null;
        if (currentSortType == SORT_INTEREST) {
            sort = LikeListTask.FEED_SORT_DATE;
        } else {
            sort = LikeListTask.FEED_SORT_LIKE;
        }

        // The task is created once and then shared by loadPage and LoadNextPager.
        if(loadTask == null) {
            loadTask = new LikeListTask(getActivity(), new LikeListListener(), list, boardAdapter, mEmptyView, boardLayout, preference.getMyUserId());
        }
        scroller.resetBeforeLastIndex();

        loadTask.setPageLimit(1, scroller.getCurrentPage() * PAGE_LIMIT);
        // Hides the task's own progress indicator while the swipe spinner is already showing.
        loadTask.showProgress(!mRefreshLayout.isRefreshing()).execute();
    }

    /**
     * Redraws the rows and reports the current scroll offset to the activity again.
     */
    public void setScrollerReset() {
        boardAdapter.notifyDataSetChanged();
        ((MeViewActivity)getActivity()).setScrollY(getTag(), -getScrollY());
    }

    /**
     * Resets paging so that loadPage asks for a single page of 20 rows.
     */
    public void reload() {
        scroller.setCurrentPage(1);
        loadPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on return only when the flag is set and the activity's visible tag is this
        // fragment's. It clears the flag before loading, so one set flag causes one load.
        if ((UpdateFlags.allArticleList) && (((MeViewActivity)getActivity()).getVisiblePageTag() == getTag())) {
            UpdateFlags.allArticleList = false;
            loadPage();
        }
    }

    /**
     * Called by AddingScrollListener for the next page. It increments the page count and loads
     * that page with the scroller's limit, without a progress indicator.
     */
    class LoadNextPager implements AddingScrollAddListener {

        @Override
        public void add() {
            int newPage = scroller.getCurrentPage() + 1;
            scroller.setCurrentPage(newPage);

            String sort = null;
            if (currentSortType == SORT_INTEREST) {
                sort = LikeListTask.FEED_SORT_DATE;
            } else {
                sort = LikeListTask.FEED_SORT_LIKE;
            }

            if(loadTask == null){
                loadTask = new LikeListTask(getActivity(), new LikeListListener(), list, boardAdapter, mEmptyView, boardLayout, preference.getMyUserId());
            }

            loadTask.setPageLimit(scroller.getCurrentPage(),
                    scroller.getPageLimit());
            loadTask.showProgress(false).execute();
        }
    }

    /**
     * On success, resets the task's range to page 1 and the number of rows now held, so with 45
     * rows it becomes 1 and 45. Both success and failure stop the swipe spinner.
     */
    class LikeListListener extends PostTaskListener {

        @Override
        public void onSuccess(Object obj) {
            if(loadTask != null) {
                loadTask.setPageLimit(1, list.size());
            }
            mRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onException(Object obj) {
            mRefreshLayout.setRefreshing(false);
        }
    }
}
