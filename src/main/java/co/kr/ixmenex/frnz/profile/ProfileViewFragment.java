/*
 * Hosts the profile as a one-row list beneath a fake header that reserves space for the activity's
 * profile header. UserProfileTask loads the profile on every resume and on pull-to-refresh. Its
 * listener replaces the single map in the shared list and refreshes ProfileListAdapter. Scroll
 * offsets go to ProfileViewActivity keyed by this fragment's tag, and the activity can push
 * offsets back through setScrollY so pages stay aligned.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.AddingScrollAddListener;
import co.kr.ixmenex.frnz.custom.AddingScrollListener;
import co.kr.ixmenex.frnz.custom.ScrollRepeatListener;
import co.kr.ixmenex.frnz.custom.TagsViewGroup;
import co.kr.ixmenex.frnz.data.Interests;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.UserProfileTask;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileViewFragment extends Fragment
{

	/**
	 * Bundle key for mContent; onCreate restores the value when it is present, and otherwise
	 * mContent stays "???".
	 */
	private static final String KEY_CONTENT = "MeViewFragment:Content";
	private TextView mProfileFriends;
	private TextView mProfileRank;
	private TextView mProfileBeans;
	private TagsViewGroup mTagsView;

	ListView boardLayout;
	private ProfileListAdapter boardAdapter;

	RelativeLayout layout;
	private AddingScrollListener scroller;
	private ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private SwipeRefreshLayout mRefreshLayout;
	private View mFakeHeader;

	private String mContent = "???";
	UserProfileTask loadTask;
	/**
	 * Height of the first list child, taken the first time getScrollY sees it as zero and then
	 * used as the profile header height.
	 */
	int mProfileHeight;
	private final int PAGE_LIMIT = 100;
	Interests interest;
    ArrayAdapter<String> interestsAdapter;


	public static ProfileViewFragment newInstance(String content)
	{
		ProfileViewFragment fragment = new ProfileViewFragment();

		return fragment;
	}

	/**
	 * Returns a new fragment; the "position" it stores is read in onCreateView, which registers
	 * this fragment's tag with the activity under that position.
	 */
	public ProfileViewFragment create(String tabTitle, int position) {
        ProfileViewFragment fragment = new ProfileViewFragment();

        Bundle bundle = new Bundle();
        bundle.putString("tabTitle", tabTitle);
        bundle.putInt("position", position);

        fragment.setArguments(bundle);
        return fragment;
    }


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		layout = (RelativeLayout) inflater.inflate(R.layout.me_view_fragment, null);
		((ProfileViewActivity) getActivity()).setTagList(getArguments().getInt("position"), getTag());
		makeList();

		return layout;
	}

	@SuppressLint("NewApi")
	private void makeList() {

		boardLayout = (ListView) layout.findViewById(R.id.listview);
		// The fake header row keeps the real row below the activity's header; setHasHeader tells
		// the scroller about this extra row.
		mFakeHeader = getActivity().getLayoutInflater().inflate(R.layout.fake_list_header, boardLayout, false);
		boardLayout.addHeaderView(mFakeHeader);

        mRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.refresh_layout);
		mRefreshLayout.setColorSchemeResources(R.color.loading_color);
        // The refresh spinner travels from 0 down to the header height, so it appears below the
        // header.
        mRefreshLayout.setProgressViewOffset(false, 0, getActivity().getResources().getDimensionPixelSize(R.dimen.profile_header_height));

		scroller = new AddingScrollListener(getActivity(), new LoadNextPager());

		// On each scroll, reports the negated offset to the activity, keyed by this fragment's
		// tag.
		scroller.setScrollRepeatListener(new ScrollRepeatListener() {
			@Override
			public void onScroll() {
				((ProfileViewActivity) getActivity()).setScrollY(getTag(), - getScrollY());
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
		});

		scroller.setCurrentPage(1);
		scroller.setHasHeader();
		boardAdapter = new ProfileListAdapter(getActivity(), list);
		boardLayout.setAdapter(boardAdapter);
		boardLayout.setOnScrollListener(scroller);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

		// The profile row is display-only, so the list itself takes no item clicks.
		boardLayout.setOnItemClickListener(null);
		boardLayout.setLongClickable(false);
		boardLayout.setClickable(false);
	}

	@SuppressLint("NewApi")
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			((ProfileViewActivity) getActivity()).setVisiblePageTag(getTag());
		}
	}

	@SuppressLint("NewApi")
	public void setScrollY(int scroll) {
		if (boardLayout != null) {
			boardLayout.setSelectionFromTop(0, scroll);
		}
	}
	
	// Approximate scroll offset, counting the profile header height once it has scrolled past
	private int getScrollY() {
		int result = 0;
		View c = boardLayout.getChildAt(0);
		if (c != null) {
			if (mProfileHeight == 0) {
				mProfileHeight = c.getHeight();
			}
			int firstVisiblePosition = boardLayout.getFirstVisiblePosition();
			int top = c.getTop();
			// Example: child height 100, top -20, first visible position 2 and mProfileHeight 300
			// give 20 + 200 + 300 = 520. At position 0 with top -50 the result is 50.
			result = -top + c.getHeight() * firstVisiblePosition + (firstVisiblePosition >= 1 ? mProfileHeight : 0);
		}
		return result;
	}

	public void loadPage() {
		// The task and its listener are created once and reused. Each call executes the task,
		// showing a progress indicator only when the swipe spinner is not already showing.
		if (loadTask == null) {
			loadTask = new UserProfileTask(getActivity(), ProfileViewActivity.userId, ProfileViewActivity.fromRanking, new UserProfileListener());
		}
		loadTask.showProgress(!mRefreshLayout.isRefreshing()).execute();
	}

	public void setScrollerReset() {
		// Rebinds the row, then reports the current offset again so the activity can realign.
		boardAdapter.notifyDataSetChanged();
		((ProfileViewActivity) getActivity()).setScrollY(getTag(), -getScrollY());
	}

    public void reload(){
    	// Resets the scroller to page 1 before loading; this runs on swipe refresh.
    	scroller.setCurrentPage(1);
		loadPage();
	}

	@Override
	public void onResume() {
		super.onResume();
		loadPage();
	}

	class LoadNextPager implements AddingScrollAddListener {
		@Override
		public void add() {
		}
	}

	class UserProfileListener extends PostTaskListener {

		public UserProfileListener() {
			super();
		}
		@Override
		public void onSuccess(Object result) { 
			// The cast throws if the result is not a Map.
			Map<String, String> myProfile = (Map<String, String>)result;
			// Each result replaces the existing map and refreshes the views.
			list.clear();
			list.add(myProfile);
			boardAdapter.notifyDataSetChanged();
            mRefreshLayout.setRefreshing(false);
		}
		@Override
		public void onException(Object result) {
            // On failure the list keeps its previous content and only the spinner stops.
            mRefreshLayout.setRefreshing(false);
		}

        /**
         * Same parsing as ProfileListAdapter.getInterests: parallel lists, "" for each commType,
         * and a partial result on a JSONException.
         */
        public Interests getInterests(String intersts){
            Interests list = new Interests();
            try {
                JSONArray array = new JSONArray(intersts);

                for(int i = 0; i<array.length(); i++) {

                    JSONObject obj = array.getJSONObject(i);
                    list.interestId.add(obj.getString("interest_id"));
                    list.subject.add(obj.getString("item"));
                    list.isCommercial.add(obj.getString("commercial_fl"));
                    list.commType.add("");
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
            return list;
        }

	}
	
	

}
