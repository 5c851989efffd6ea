/*
 * Lists the followers of the profile's user in a paged ListView inside a ProfileViewActivity tab,
 * with pull-to-refresh, more rows loaded on scroll, and a tap on a row opening that person's
 * profile. onCreateView registers the fragment's tag with the activity, then makeList wires the
 * header, scroll listener, adapter and click handler before the first loadPage. One
 * FollowerListTask, always built with the "friends" filter, fills the shared list and adapter.
 * reload resets the page to 1, and LoadNextPager advances it before running the task again. Scroll
 * offsets are reported to the activity, which can set them back through setScrollY.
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
import co.kr.ixmenex.frnz.page.me.FollowerListAdapter;
import co.kr.ixmenex.frnz.tasks.FollowerListTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.util.AsyncImageLoader.util.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ProfileFollowerFragment extends Fragment {
    private static final String KEY_CONTENT = "ProfileFollowerFragment:Content";

    RelativeLayout layout;
    
    PreferencesManager preference;
    
    private View mEmptyView;
    private TextView emptyMsg;
    
    private FollowerListAdapter boardAdapter;
    
    FollowerListTask loadTask = null;

    ListView boardLayout;
    private View mFakeHeader;
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * Filled by FollowerListTask and read by FollowerListAdapter; both hold this same list.
     */
    ArrayList<FriendProfile> list = new ArrayList<FriendProfile>();
    
    private AddingScrollListener scroller;

    /**
     * Only set from saved state in onCreate.
     */
    private String mContent = "???";
    
    /**
     * Cached on the first getScrollY call that finds a child, then reused as the header height.
     */
    int mProfileHeight;
    
    private String tabTitle;

    /**
     * The content parameter is ignored, and no arguments bundle is set, while onCreateView reads
     * "position" from the arguments.
     */
    public static ProfileFollowerFragment newInstance(String content) {
        ProfileFollowerFragment fragment = new ProfileFollowerFragment();
        return fragment;
    }
    
    /**
     * Although called on an instance, it returns a new fragment whose "position" argument decides
     * the slot registered with the activity.
     */
    public ProfileFollowerFragment create(String title, int pos) {
        ProfileFollowerFragment fragment = new ProfileFollowerFragment();
        Bundle args = new Bundle();
        args.putString("tabTitle", title);
        args.putInt("position", pos);
        fragment.setArguments(args);
        
        return fragment;
    }
    
    /**
     * Passed to every FollowerListTask this fragment builds, in loadPage and in LoadNextPager.
     */
    private static final String FILTER_TYPE = "friends";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without saved state holding KEY_CONTENT, mContent stays "???".
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = (RelativeLayout) inflater.inflate(R.layout.follow_view_fragment, null);
        
        ((ProfileViewActivity)getActivity()).setTagList(getArguments().getInt("position"), getTag()); // 자신의 태그 id를 저장 시킨다.

        preference = new PreferencesManager(getActivity());
        
        mEmptyView = layout.findViewById(R.id.newsfeed_empty_view);
        emptyMsg = (TextView) layout.findViewById(R.id.simple_empty_text);
        emptyMsg.setText(R.string.none_follower);

        // A tap on the empty view starts over from page 1.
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
        
        // The list is passed only for layout params (attach is false); addHeaderView makes this
        // view row 0, so follower rows start at position 1.
        mFakeHeader = getActivity().getLayoutInflater().inflate(R.layout.fake_list_header, boardLayout, false);
        boardLayout.addHeaderView(mFakeHeader);

        mRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.loading_color);
        // The spinner's end position is moved down by profile_header_height pixels.
        mRefreshLayout.setProgressViewOffset(false, 0, getActivity().getResources().getDimensionPixelSize(R.dimen.profile_header_height));
        
        // scrollListener 설정, 스크롤 끝까지 내려가면 리스트 추가 되도록 한다.
        scroller = new AddingScrollListener(getActivity(), new LoadNextPager());
        scroller.setScrollRepeatListener(new ScrollRepeatListener(){

            @Override
            public void onScroll() {
                ((ProfileViewActivity)getActivity()).setScrollY(getTag(), -getScrollY());
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading pauses only for a fling on pre-Honeycomb devices; idle and touch
                // scrolling resume it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    if (!Utils.hasHoneycomb()) {
                        ImageLoader.getInstance().pause();
                    }
                } else {
                    ImageLoader.getInstance().resume();
                }
            }
        });
        
        scroller.setCurrentPage(1);
        // Tells the scroller that the list carries a header row.
        scroller.setHasHeader();

        boardAdapter = new FollowerListAdapter(getActivity(), list);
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
                //리스트에 사용자 프로필 클릭시.

                FriendProfile itemValue =  (FriendProfile) parent.getAdapter().getItem(position);
                // With a header added, the list's adapter returns null for the header row, so
                // tapping it does nothing; tapping the signed-in user's own entry is ignored too.
                if(itemValue == null || itemValue.id.equals(preference.getMyUserId()))
                    return;
                // Opens a new profile screen for the tapped follower, identified by the
                // "userid_profile" extra.
                Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                i.putExtra("userid_profile", itemValue.id);
                i.putExtra("from_ranking", "ranking");
                startActivity(i);
            }
            
        });
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        
        // Stores this tab's tag as the visible page in the activity.
        if (isVisibleToUser) {
            ((ProfileViewActivity)getActivity()).setVisiblePageTag(getTag());
        }
    }
    
    public void setScrollY(int y) {
        // Skipped until makeList has assigned boardLayout. y is the header row's distance from the
        // top, so -100 hides 100 pixels of it.
        if (boardLayout != null)
            boardLayout.setSelectionFromTop(0, y);
    }

    /**
     * Approximates the scroll distance from the first child's top and height. Example: header
     * height 300 cached, first visible position 3, row height 90, top -40 gives 40 + 270 + 300 =
     * 610; with position 0 and top -50 the result is just 50.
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
        if (loadTask == null) {
            loadTask = new FollowerListTask(getActivity(), 
                    new WrittenArticleListListener(), list, boardAdapter, mEmptyView, boardLayout, ProfileViewActivity.userId, FILTER_TYPE);
        }
        // The progress dialog is suppressed during a pull refresh, since the spinner already
        // shows.
        loadTask.showProgress(!mRefreshLayout.isRefreshing()).execute();
    }
    
    public void setScrollerReset(){
        // Redraws the rows, then sends the current offset to the activity.
        boardAdapter.notifyDataSetChanged();
        ((ProfileViewActivity) getActivity()).setScrollY(getTag(), -getScrollY());
    }
    
    public void reload(){
        // Page 1 is pushed into an existing task before loading; the first load creates the task
        // without setPageLimit.
        scroller.setCurrentPage(1);
        if (loadTask != null)
            loadTask.setPageLimit(scroller.getCurrentPage(), scroller.getPageLimit());
        loadPage();
    }

    @Override
    public void onResume() {
        // Resuming never reloads here; the list refreshes only by pull, an empty-view tap or
        // paging.
        super.onResume();
    }

    class LoadNextPager implements AddingScrollAddListener {
        @Override
        public void add() {
            // Moves the scroller to the next page: if 2 pages are loaded, page 3 is requested with
            // the scroller's limit, without a progress dialog.
            int page = scroller.getCurrentPage() + 1; // 다음 페이지 요청
            scroller.setCurrentPage(page);
            if (loadTask == null) {
                loadTask = new FollowerListTask(getActivity(), new WrittenArticleListListener(), list, boardAdapter, 
                        mEmptyView, boardLayout, ProfileViewActivity.userId, FILTER_TYPE);
            }
            loadTask.setPageLimit(scroller.getCurrentPage(), scroller.getPageLimit());
            loadTask.showProgress(false).execute();
        }
    }

    /**
     * Stops the refresh spinner on both success and error; the list rows and empty view are
     * handled by the task, which received them.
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
