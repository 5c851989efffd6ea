/*
 * Shows the signed-in user's written articles as a paged list in a MeViewActivity tab, with
 * pull-to-refresh and loading more as the user scrolls. onCreateView registers the fragment's tag
 * with the activity. makeList then wires the list, a spacer header, the refresh layout and an
 * AddingScrollListener, and loadPage starts the first fetch. A single WrittenArticleListTask,
 * built lazily by loadPage or LoadNextPager, fills the shared list and adapter and controls the
 * empty view. WrittenArticleListListener stops the swipe spinner when the task ends. Scroll
 * offsets go to the activity keyed by tag, and the activity can push an offset back through
 * setScrollY.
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
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.WrittenArticleListTask;
import co.kr.ixmenex.frnz.util.AsyncImageLoader.util.Utils;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MeBoardFragment extends Fragment {

    RelativeLayout layout;
    private static final String KEY_CONTENT = "MeBoardFragment:Content";

    int mProfileHeight;
    private View mFakeHeader;
    private SwipeRefreshLayout mRefreshLayout;

    private TextView emptyMsg;

    private View mEmptyView;
    /**
     * Rows per page; loadPage multiplies it by the current page so that a full reload fetches
     * every page loaded so far in one request.
     */
    private final int PAGE_LIMIT = 20;

    ListView boardLayout;
    /**
     * Passed by reference to both the adapter and the load task, which fill it; this class never
     * adds rows itself.
     */
    private ArrayList<BoardListData> list = new ArrayList<BoardListData>();
    private FeedBoardListAdapter boardAdapter;

    private AddingScrollListener scroller;
    WrittenArticleListTask loadTask;
    PreferencesManager preference;

    private String mContent = "???";

    public static MeBoardFragment newInstance(String content) {
        MeBoardFragment fragment = new MeBoardFragment();
        return fragment;
    }

    public MeBoardFragment(){

    }

    /**
     * Returns a new fragment whose arguments carry the tab title and pager position; onCreateView
     * reads "position" from these arguments, so a tab fragment needs them set this way.
     */
    public MeBoardFragment create(String title, int position) {
        MeBoardFragment f = new MeBoardFragment();

        Bundle args = new Bundle();
        args.putString("tabTitle", title);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent. The pager position and this fragment's tag are then handed to
        // MeViewActivity so it can address the tab by tag, and the article-list flag is cleared
        // because the load below starts fresh anyway.
        layout = (RelativeLayout) inflater.inflate(R.layout.me_view_fragment, null);

        ((MeViewActivity)getActivity()).setTagList(this.getArguments().getInt("position"), getTag());

        // clear the pending article list reload flag
        UpdateFlags.allArticleList = false;

        preference = new PreferencesManager(getActivity());

        mEmptyView = layout.findViewById(R.id.newsfeed_empty_view);
        emptyMsg = (TextView)layout.findViewById(R.id.simple_empty_text);
        emptyMsg.setText(R.string.none_written_article);

        // Tapping the empty view retries from page one.
        mEmptyView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });

        // makeList must run before loadPage, which uses the scroller, adapter and refresh layout
        // that makeList creates.
        makeList();
        loadPage();

        return layout;
    }

    @SuppressLint("NewApi")
    private void makeList(){

        boardLayout = (ListView)layout.findViewById(R.id.listview);
        // Spacer header at list position 0; getScrollY measures it as the first row and setScrollY
        // positions it.
        mFakeHeader = getActivity().getLayoutInflater().inflate(R.layout.fake_list_header, boardLayout, false);
        boardLayout.addHeaderView(mFakeHeader);

        mRefreshLayout = (SwipeRefreshLayout)layout.findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.loading_color);
        // Sets the spinner's resting position to the profile header height, so it shows below the
        // header rather than behind it.
        mRefreshLayout.setProgressViewOffset(false, 0, getActivity().getResources().getDimensionPixelSize(R.dimen.profile_header_height));

        // The scroller calls LoadNextPager to fetch the next page, and the repeat listener reports
        // every scroll to the activity as a negative offset.
        scroller = new AddingScrollListener(getActivity(), new LoadNextPager());
        scroller.setScrollRepeatListener(new ScrollRepeatListener() {
            @Override
            public void onScroll() {
                ((MeViewActivity)getActivity()).setScrollY(getTag(), -getScrollY());
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused during a fling only before Honeycomb; any other scroll
                // state resumes it.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
                    if(!Utils.hasHoneycomb()){
                        ImageLoader.getInstance().pause();
                    }
                }else{
                    ImageLoader.getInstance().resume();
                }
            }
        });
        // Paging starts at page 1, and the scroller is told the list carries the spacer header.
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

    /**
     * Stores this tab's tag in the activity as the visible page; onResume compares against it
     * before reloading.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser){
            ((MeViewActivity)getActivity()).setVisiblePageTag(getTag());
        }
    }

    /**
     * Places item 0, the spacer header, scrollY pixels from the list's top edge. A negative value,
     * such as the -getScrollY() sent to the activity, scrolls the list up by that many pixels.
     * Does nothing before makeList has run.
     */
    public void setScrollY(int scrollY) {
        if(boardLayout != null)
            boardLayout.setSelectionFromTop(0, scrollY);
    }

    /**
     * Estimates the scrolled distance in pixels from the first visible child. Every earlier row
     * counts as that child's height, and once past position 0 the height cached in mProfileHeight
     * is added. Example: position 0 with its top at -50 gives 50; position 3 with 100-pixel rows,
     * top -20 and a cached 300 gives 20 + 300 + 300 = 620. Returns 0 when there is no child.
     */
    private int getScrollY() {
        View c = boardLayout.getChildAt(0);
        if (c == null) {
            return 0;
        }
        if(mProfileHeight == 0){
            mProfileHeight = c.getHeight();
        }

        int firstVisiblePosition = boardLayout.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = mProfileHeight;
        }

        return -top + (c.getHeight() * firstVisiblePosition) + headerHeight;
    }

    /**
     * Reloads from page 1 with a limit of currentPage * PAGE_LIMIT rows; after three pages that is
     * 3 * 20 = 60, so a refresh keeps what was already shown. The task shows its own progress only
     * when the swipe spinner is not already running.
     */
    public void loadPage(){
        if(loadTask==null){
            loadTask = new WrittenArticleListTask(getActivity(), new WrittenArticleListListener(), list, boardAdapter, mEmptyView, boardLayout, preference.getMyUserId());
        }
        scroller.resetBeforeLastIndex();
        loadTask.setPageLimit(1, scroller.getCurrentPage()*PAGE_LIMIT);
        loadTask.showProgress(!mRefreshLayout.isRefreshing()).execute();
    }

    /**
     * Redraws the adapter, then re-sends the current offset so the activity stays in step with the
     * list.
     */
    public void setScrollerReset(){
        boardAdapter.notifyDataSetChanged();
        ((MeViewActivity)getActivity()).setScrollY(getTag(), -getScrollY());
    }

    public void reload(){
        scroller.setCurrentPage(1);
        loadPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on resume only when the article-list flag is set and this tab is the visible
        // page. The flag is cleared first so the reload happens once.
        if(UpdateFlags.allArticleList && ((MeViewActivity)getActivity()).getVisiblePageTag()==getTag()){
            UpdateFlags.allArticleList = false;
            loadPage();
        }
    }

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

    class LoadNextPager implements AddingScrollAddListener {

        @Override
        public void add() {
            // Advances the page number before the request, so the task fetches that new page using
            // the scroller's page size, without the progress indicator.
            int nextPage = scroller.getCurrentPage() + 1;
            scroller.setCurrentPage(nextPage);

            if(loadTask==null){
                loadTask = new WrittenArticleListTask(getActivity(), new WrittenArticleListListener(), list, boardAdapter, mEmptyView, boardLayout, preference.getMyUserId());
            }
            loadTask.setPageLimit(scroller.getCurrentPage(), scroller.getPageLimit());
            loadTask.showProgress(false).execute();
        }

    }

}
