/*
 * Shows the signed-in user's followers, filtered with the type "friends", as a paged list in a
 * MeViewActivity tab, with pull-to-refresh and loading more on scroll. onCreateView registers the
 * tab's tag with the activity, and makeList builds the list, spacer header, refresh layout,
 * scroller and item clicks. loadPage then starts the first fetch. A single lazily built
 * FollowerListTask fills the shared list and adapter for both full reloads and next-page loads.
 * WrittenArticleListListener stops the swipe spinner on success or failure. Tapping someone other
 * than the user opens that person's profile.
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
import co.kr.ixmenex.frnz.tasks.FollowerListTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.util.AsyncImageLoader.util.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MeFollowerFragment extends Fragment {

    RelativeLayout layout;
    private static final String KEY_CONTENT = "MeFollowerFragment:Content";

    int mProfileHeight;
    private View mFakeHeader;
    private String tabTitle;
    private SwipeRefreshLayout mRefreshLayout;

    private TextView emptyMsg;

    private View mEmptyView;
    /**
     * Rows per page; a full reload asks for currentPage times this many rows from page 1.
     */
    private final int PAGE_LIMIT = 20;

    ListView boardLayout;
    /**
     * Shared with the adapter and the load task, which fill it; this class only reads it through
     * the adapter.
     */
    ArrayList<FriendProfile> list = new ArrayList<FriendProfile>();
    private FollowerListAdapter boardAdapter;

    private AddingScrollListener scroller;
    FollowerListTask loadTask;
    PreferencesManager preference;

    private String mContent = "???";

    /**
     * Filter value passed to every FollowerListTask this fragment builds.
     */
    private static final String FILTER_TYPE = "friends";


    public static MeFollowerFragment newInstance(String content) {
        MeFollowerFragment fragment = new MeFollowerFragment();
        return fragment;
    }

    public MeFollowerFragment(){

    }

    /**
     * Returns a new fragment with the tab title and pager position in its arguments; onCreateView
     * reads "position", so a tab fragment must be created this way.
     */
    public MeFollowerFragment create(String title, int position) {
        MeFollowerFragment f = new MeFollowerFragment();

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

        // Inflated without a parent. Next, the pager position and this fragment's tag are
        // registered with MeViewActivity, which later routes scroll offsets and visibility by that
        // tag.
        layout = (RelativeLayout) inflater.inflate(R.layout.follow_view_fragment, null);

        ((MeViewActivity)getActivity()).setTagList(this.getArguments().getInt("position"), getTag());

        // set preference manager
        preference = new PreferencesManager(getActivity());

        mEmptyView = layout.findViewById(R.id.newsfeed_empty_view);
        emptyMsg = (TextView)layout.findViewById(R.id.simple_empty_text);
        emptyMsg.setText(R.string.none_follower);

        // Tapping the empty view retries from page one.
        mEmptyView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });

        // Order matters: loadPage relies on the scroller, adapter and refresh layout that makeList
        // creates.
        makeList();

        loadPage();

        return layout;
    }

    @SuppressLint("NewApi")
    private void makeList(){

        boardLayout = (ListView)layout.findViewById(R.id.listview);
        // Spacer header at list position 0, which getScrollY counts as the first row.
        mFakeHeader = getActivity().getLayoutInflater().inflate(R.layout.fake_list_header, boardLayout, false);
        boardLayout.addHeaderView(mFakeHeader);

        mRefreshLayout = (SwipeRefreshLayout)layout.findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.loading_color);
        // Sets the spinner's resting position to the profile header height so it appears below the
        // header.
        mRefreshLayout.setProgressViewOffset(false, 0, getActivity().getResources().getDimensionPixelSize(R.dimen.profile_header_height));

        // LoadNextPager fetches further pages when the scroller asks; each scroll is reported to
        // the activity as a negative offset.
        scroller = new AddingScrollListener(getActivity(), new LoadNextPager());
        scroller.setScrollRepeatListener(new ScrollRepeatListener() {
            @Override
            public void onScroll() {
                ((MeViewActivity)getActivity()).setScrollY(getTag(), -getScrollY());
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pauses image loading during a fling only on pre-Honeycomb devices; every other
                // scroll state resumes it.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
                    if(!Utils.hasHoneycomb()){
                        ImageLoader.getInstance().pause();
                    }
                }else{
                    ImageLoader.getInstance().resume();
                }
            }
        });
        scroller.setCurrentPage(1);
        scroller.setHasHeader();

        boardAdapter = new FollowerListAdapter(getActivity(), list);
        boardLayout.setAdapter(boardAdapter);
        boardLayout.setOnScrollListener(scroller);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        // Positions here include the spacer header. For a header added without data, the list's
        // wrapping adapter returns null, so the null check turns a header tap into a no-op. The
        // user's own row is skipped as well. Any other row opens ProfileViewActivity with that
        // person's id.
        boardLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                FriendProfile data = (FriendProfile) parent.getAdapter().getItem(position);
                if(data != null && !data.id.equals(preference.getMyUserId())){
                    Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                    i.putExtra("userid_profile", data.id);
                    i.putExtra("from_ranking", "ranking");
                    startActivity(i);
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Records this tab as the visible page in the activity.
        if(isVisibleToUser){
            ((MeViewActivity)getActivity()).setVisiblePageTag(getTag());
        }
    }

    /**
     * Puts the spacer header scrollY pixels from the top edge; negative values scroll the list up.
     * Does nothing until the list exists.
     */
    public void setScrollY(int scrollY) {
        if(boardLayout != null)
            boardLayout.setSelectionFromTop(0, scrollY);
    }

    /**
     * Estimates the scroll distance from the first visible child, counting every earlier row at
     * that child's height. Past position 0 it also adds mProfileHeight, cached the first time a
     * child is measured. Example: position 2, rows 80 tall, top -10 and a cached 250 give 10 + 160
     * + 250 = 420. Returns 0 if no child is laid out.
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
     * Requests rows 1 through currentPage * PAGE_LIMIT in one go, e.g. 2 * 20 = 40 after two
     * pages. It shows its own progress only when the swipe spinner isn't already visible.
     */
    public void loadPage(){
        if(loadTask==null){
            loadTask = new FollowerListTask(getActivity(), new WrittenArticleListListener(), list, boardAdapter, mEmptyView, boardLayout, preference.getMyUserId(), FILTER_TYPE);
        }
        scroller.resetBeforeLastIndex();
        loadTask.setPageLimit(1, scroller.getCurrentPage()*PAGE_LIMIT);
        loadTask.showProgress(!mRefreshLayout.isRefreshing()).execute();
    }

    /**
     * Redraws the adapter and re-sends the offset to the activity.
     */
    public void setScrollerReset(){
        boardAdapter.notifyDataSetChanged();
        ((MeViewActivity)getActivity()).setScrollY(getTag(), -getScrollY());
    }

    /**
     * Resets to page 1 before loading, so the limit becomes exactly PAGE_LIMIT.
     */
    public void reload(){
        scroller.setCurrentPage(1);
        loadPage();
    }

    @Override
    public void onResume() {
        super.onResume();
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
            // Increments the page first, so the request is for the page after the last one loaded,
            // with the scroller's page size and no progress indicator.
            int nextPage = scroller.getCurrentPage() + 1;
            scroller.setCurrentPage(nextPage);

            if(loadTask==null){
                loadTask = new FollowerListTask(getActivity(), new WrittenArticleListListener(), list, boardAdapter, mEmptyView, boardLayout, preference.getMyUserId(), FILTER_TYPE);
            }
            loadTask.setPageLimit(scroller.getCurrentPage(), scroller.getPageLimit());
            loadTask.showProgress(false).execute();
        }

    }

}
