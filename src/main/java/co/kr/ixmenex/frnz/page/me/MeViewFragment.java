/*
 * Shows the user's own profile as a one-row list inside a pull-to-refresh container, below a blank
 * header, and passes its scroll offset and tag to the hosting MeViewActivity. onCreateView gives
 * the activity the fragment's tag for its page position, builds the list in makeList and fills it
 * in loadPage. makeList must run first, because loadPage uses the adapter and refresh layout that
 * makeList creates. Each load reads the saved interests into a new ArrayAdapter and resets the
 * list to a single placeholder UserProfile. Scroll callbacks send a computed offset up to the
 * activity, and setScrollY lets the activity push an offset back down.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.AddingScrollAddListener;
import co.kr.ixmenex.frnz.custom.AddingScrollListener;
import co.kr.ixmenex.frnz.custom.ScrollRepeatListener;
import co.kr.ixmenex.frnz.data.Interests;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.util.AsyncImageLoader.util.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MeViewFragment extends Fragment{
	
	private static final String KEY_CONTENT = "MeViewFragment:Content";
	RelativeLayout layout;
	PreferencesManager preference;
	
	ListView boardLayout;
	private MyProfileListAdapter boardAdapter;
	/**
	 * This is the same object handed to boardAdapter, so loadPage clears and refills it in place
	 * rather than replacing it.
	 */
	private ArrayList<UserProfile> list = new ArrayList<UserProfile>();
	private SwipeRefreshLayout mRefreshLayout;
	private View mFakeHeader;
	private String mContent = "???";
	Interests interest;
	ArrayAdapter<String> interestsAdapter;
	private AddingScrollListener scroller;
	/**
	 * Stays 0 until getScrollY first sees a laid-out child; after that it keeps that child's
	 * height.
	 */
	int mProfileHeight;
	
	public static MeViewFragment newInstance(String content) {
		MeViewFragment fragment = new MeViewFragment();
		return fragment;
	}
	
	/**
	 * Returns a new instance whose arguments carry the tab title and page position; onCreateView
	 * reads "position" from these arguments.
	 */
	public MeViewFragment create(String tabTitle, int index){
		MeViewFragment f = new MeViewFragment();
		
		Bundle bundle = new Bundle();
		bundle.putString("tabTitle", tabTitle);
		bundle.putInt("position", index);
		f.setArguments(bundle);
		
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}
	
	@SuppressLint("InflateParams")
	@SuppressWarnings("static-access")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent, then the position argument and this fragment's
		// tag go to MeViewActivity.setTagList.
		layout = (RelativeLayout) inflater.inflate(R.layout.me_view_fragment,
				null);
		((MeViewActivity) getActivity()).setTagList(getArguments()
				.getInt("position"), getTag());
		preference = new PreferencesManager(getActivity());
		makeList();
		loadPage();
		return layout;
	}
	
	@SuppressLint("NewApi")
	private void makeList() {
		// Seeds one placeholder profile before the adapter exists; loadPage later swaps it for
		// another.
		list.add(new UserProfile());
		boardLayout = (ListView) layout.findViewById(R.id.listview);
		
		mFakeHeader = (getActivity().getLayoutInflater().inflate(R.layout.fake_list_header,
				boardLayout, false));
		// The header is added before setAdapter, so it takes list position 0 ahead of the profile
		// row.
		boardLayout.addHeaderView(mFakeHeader);
		
		mRefreshLayout=(SwipeRefreshLayout) layout.findViewById(R.id.refresh_layout);
		mRefreshLayout.setColorSchemeResources( R.color.loading_color);
		// The spinner's end offset is the profile_header_height dimension, so it comes to rest
		// that far down instead of at the list's top edge.
		mRefreshLayout.setProgressViewOffset(false, 0, getActivity().getResources().getDimensionPixelSize(R.dimen.profile_header_height));
		scroller = new AddingScrollListener(getActivity(), new LoadNextPager());
		scroller.setScrollRepeatListener(new ScrollRepeatListener() {
			// On each scroll callback, the negated getScrollY value and this fragment's tag go to
			// the activity.
			@Override
			public void onScroll() {
				((MeViewActivity)getActivity()).setScrollY(getTag(), -getScrollY());
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// During a fling, images are paused only when Utils.hasHoneycomb() is false; every
				// other scroll state resumes the loader.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					if (!Utils.hasHoneycomb())
						ImageLoader.getInstance().pause();
				} else {
					ImageLoader.getInstance().resume();
				}
			}
		});
		scroller.setCurrentPage(1);
		scroller.setHasHeader();
		boardAdapter = new MyProfileListAdapter(getActivity(), list);
		boardLayout.setAdapter(boardAdapter);
		boardLayout.setOnScrollListener(scroller);
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
		
		// The profile row takes no item clicks or long clicks.
		boardLayout.setOnItemClickListener(null);
		boardLayout.setLongClickable(false);
		boardLayout.setClickable(false);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
        	// Fragment가 보여지고 난 후 
        	((MeViewActivity)getActivity()).setVisiblePageTag(getTag());
        } 
    }
	
	class LoadNextPager implements AddingScrollAddListener {
		@Override
		public void add() {
			// the profile page has a single item, so there is nothing more to load
		}
	}
	
	/**
	 * Places position 0 at the given pixel offset from the top, so -120 puts the header 120 px
	 * above the visible edge. Does nothing until makeList has set boardLayout.
	 */
	public void setScrollY(int scroll) {
		if (boardLayout != null) {
			boardLayout.setSelectionFromTop(0, scroll);
		}
	}
	
	@SuppressWarnings("NewApi")
	private int getScrollY() {
		int scrollY = 0;
		View c = boardLayout.getChildAt(0);

		if (c == null) {
			return 0;
		}

		if (mProfileHeight == 0)
			mProfileHeight = c.getHeight();
		

		int firstVisiblePosition = boardLayout.getFirstVisiblePosition();
		int top = c.getTop();

		scrollY = -top + firstVisiblePosition * c.getHeight()
				+ (firstVisiblePosition >= 1 ? mProfileHeight : 0);

		return scrollY;
	}
	
	/**
	 * Runs synchronously, so the refresh spinner is switched off as soon as the list has been
	 * rebuilt and redrawn.
	 */
	public void loadPage() {
		list.clear();
		setMyProfileDetails();
		list.add(new UserProfile());
		boardAdapter.notifyDataSetChanged();
		mRefreshLayout.setRefreshing(false);
	}
	
	/**
	 * Redraws the rows, then sends the current offset to the activity again so it matches the new
	 * layout.
	 */
	public void setScrollerReset() {
		boardAdapter.notifyDataSetChanged();
		((MeViewActivity) getActivity()).setScrollY(getTag(), -getScrollY());
	}
	
	/**
	 * With an empty interestId list, the adapter holds a single none_registered_interest string;
	 * otherwise it is built from interest.subject.
	 */
	private void setMyProfileDetails() {
		interest = preference.getMyInterests();
		if (interest.interestId.size() == 0) {
			ArrayList<String> tagStr = new ArrayList<String>();
			tagStr.add(getString(R.string.none_registered_interest));
			interestsAdapter = new ArrayAdapter<String>(getActivity(),
					R.layout.tag_text, tagStr);
		} else {
			interestsAdapter = new ArrayAdapter<String>(getActivity(),
					R.layout.tag_text, interest.subject);
		}
	}
	
	/**
	 * Resets the scroller to page 1 before rebuilding the list.
	 */
	public void reload() {
        scroller.setCurrentPage(1);
        loadPage();
    }
	
	public void addTags(String addedInterest) {
		boardAdapter.setTags(addedInterest);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
}
