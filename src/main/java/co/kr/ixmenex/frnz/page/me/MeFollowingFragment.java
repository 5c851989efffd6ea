/*
 * Shows, in one tab of MeViewActivity, the users the current user follows, loaded page by page
 * through FollowingListTask into a list shown by FollowingListAdapter. onCreateView builds the
 * views, calls makeList to wire the list and then calls loadPage. LoadNextPager fetches further
 * pages when AddingScrollListener calls it. A pull to refresh or a tap on the empty view calls
 * reload. Every scroll reports this list's offset to the activity under this fragment's tag, and
 * the activity can set an offset back through setScrollY. The host activity must be a
 * MeViewActivity, because several methods cast to it.
 */
package co.kr.ixmenex.frnz.page.me;

import android.annotation.SuppressLint;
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

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.AddingScrollAddListener;
import co.kr.ixmenex.frnz.custom.AddingScrollListener;
import co.kr.ixmenex.frnz.custom.ScrollRepeatListener;
import co.kr.ixmenex.frnz.data.FriendProfile;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.profile.ProfileViewActivity;
import co.kr.ixmenex.frnz.tasks.FollowingListTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.util.AsyncImageLoader.util.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MeFollowingFragment extends Fragment {
    private static final String KEY_CONTENT = "MeFollowingFragment:Content";

    private String tabTitle;

    RelativeLayout layout;
    ListView boardLayout;

    /**
     * Rows per page. loadPage multiplies it by the current page count, so a reload on page 1 asks
     * for 20 rows.
     */
    private final int PAGE_LIMIT = 20;

    /**
     * The same instance goes to both the adapter and FollowingListTask, so replacing it would
     * break the link between them.
     */
    ArrayList<FriendProfile> list = new ArrayList<FriendProfile>();
    private FollowingListAdapter boardAdapter;

    private AddingScrollListener scroller;
    FollowingListTask loadTask;
    PreferencesManager preference;

    private View mEmptyView;
    private TextView emptyMsg;
    private View mFakeHeader;

    /**
     * Height that getScrollY caches from the first row it measures; 0 means no row has been
     * measured yet.
     */
    int mProfileHeight;

    private SwipeRefreshLayout mRefreshLayout;
    private String mContent = "???";

    /**
     * Filter value passed to every FollowingListTask this fragment creates.
     */
    private static final String FILTER_TYPE = "friends";

    public MeFollowingFragment() {

    }

    public static MeFollowingFragment newInstance(String content) {
        MeFollowingFragment fragment = new MeFollowingFragment();
        return  fragment;
    }


    /**
     * This is an instance method, but it ignores the current fragment and returns a new one whose
     * arguments carry the tab title and position. onCreateView reads "position", so fragments need
     * their arguments built this way.
     */
    public MeFollowingFragment create(String tabTitle, int position) {
        MeFollowingFragment fragment = new MeFollowingFragment();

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
        // which later addresses this fragment by that tag.
        layout = (RelativeLayout) inflater.inflate(
                R.layout.follow_view_fragment, null);

        ((MeViewActivity)getActivity()).setTagList(getArguments().getInt("position"), getTag());

        preference = new PreferencesManager(getActivity());

        mEmptyView = layout.findViewById(R.id.newsfeed_empty_view);
        emptyMsg = (TextView) layout.findViewById(R.id.simple_empty_text);
        emptyMsg.setText(R.string.none_following);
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
        // A blank header is added as list row 0, so the first profile sits at position 1 and
        // setScrollY can move the header itself.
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

        boardAdapter = new FollowingListAdapter(getActivity(), list);
        boardLayout.setAdapter(boardAdapter);
        boardLayout.setOnScrollListener(scroller);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        boardLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parentView, final View clickedView, final int position, long id) {
                // Because a header view is added, positions include the header, and its item is
                // null, so the null check ignores taps on the header. Taps on the user's own
                // profile are ignored too.
                FriendProfile profile = (FriendProfile) parentView.getAdapter().getItem(position);

                if (profile != null && !profile.id.equals(preference.getMyUserId())) {
                    Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                    i.putExtra("userid_profile", profile.id);
                    i.putExtra("from_ranking", "ranking");
                    startActivity(i);
                }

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
     * result is -top, so a top of -120 gives 120. Further down, every row above is counted at the
     * current row's height, plus the cached height: rows 200 high, first visible position 3, top
     * -50 and a cached 600 give 200*3 + 50 + 600 = 1250.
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
     * Fetches from page 1 with a limit that covers every page counted so far, so on page 3 it asks
     * for 60 rows in one request.
     */
    public void loadPage() {

        // The task is created once and then shared by loadPage and LoadNextPager.
        if (loadTask == null) {
            loadTask = new FollowingListTask(getActivity(),
                    new WrittenArticleListListener(), list, boardAdapter, mEmptyView,
                    boardLayout, preference.getMyUserId(), FILTER_TYPE);
        }
        scroller.resetBeforeLastIndex();

        loadTask.setPageLimit(1, scroller.getCurrentPage() * PAGE_LIMIT);
        // Hides the task's own progress indicator while the swipe spinner is already showing, so
        // only one indicator appears.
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
    }

    /**
     * Called by AddingScrollListener for the next page. It increments the page count and loads
     * that page with the scroller's own limit, without a progress indicator.
     */
    class LoadNextPager implements AddingScrollAddListener {

        @Override
        public void add() {
            int newPage = scroller.getCurrentPage() + 1;
            scroller.setCurrentPage(newPage);

            if(loadTask == null){
                loadTask = new FollowingListTask(getActivity(), new WrittenArticleListListener(), list, boardAdapter, mEmptyView, boardLayout, preference.getMyUserId(), FILTER_TYPE);
            }

            loadTask.setPageLimit(scroller.getCurrentPage(),
                    scroller.getPageLimit());
            loadTask.showProgress(false).execute();
        }
    }

    /**
     * Stops the swipe spinner whether the load succeeds or fails, so a pull always ends.
     */
    class WrittenArticleListListener extends PostTaskListener {

        @Override
        public void onSuccess(Object obj) {
            mRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onException(Object obj) {
            mRefreshLayout.setRefreshing(false);
        }
    }


}
