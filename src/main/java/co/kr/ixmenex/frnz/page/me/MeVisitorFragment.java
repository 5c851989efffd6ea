/*
 * Shows a paged list of profile visitors inside a pull-to-refresh container, below a blank header,
 * and shares scroll offsets with MeViewActivity in the same way as the profile page. onCreateView
 * sets up an empty-state view that reloads when tapped, builds the list in makeList and calls
 * loadPage. loadPage runs a VisitorListTask that receives the shared list, adapter, empty view and
 * ListView. The scroller calls LoadNextPager.add to fetch one more page with the same task, while
 * a refresh asks for every page seen so far in one request. Tapping a visitor either opens that
 * profile or, after a confirmation dialog, runs IdentifyVisitorTask, whose listener reloads the
 * list or shows a not-enough-beans dialog.
 */
package co.kr.ixmenex.frnz.page.me;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.profile.ProfileViewActivity;
import co.kr.ixmenex.frnz.tasks.IdentifyVisitorTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.VisitorListTask;
import co.kr.ixmenex.frnz.util.AsyncImageLoader.util.Utils;
import co.kr.ixmenex.frnz.util.CommonUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MeVisitorFragment extends Fragment {
	
	private static final String KEY_CONTENT = "MeVisitorFragment:Content";
	/**
	 * Rows per page for the combined request in loadPage: page 3 asks for 60 rows starting at page
	 * 1.
	 */
	private final int PAGE_LIMIT = 20;
	private View mFakeHeader;
	private SwipeRefreshLayout mRefreshLayout;
	RelativeLayout layout;
	PreferencesManager preference;
	private String tabTitle;
	ListView boardLayout;
	private VisitorListAdapter boardAdapter;
	/**
	 * Handed to both VisitorListAdapter and VisitorListTask, so both work on this one list.
	 */
	ArrayList<UserProfile> list = new ArrayList<UserProfile>();
	/* helper params */
	Dialog mDialog;
	private String mContent = "???";
	private AddingScrollListener scroller;
	/**
	 * Created on first use by loadPage or LoadNextPager and then reused; each run sets its page
	 * range again before execute.
	 */
	VisitorListTask loadTask;
	int mProfileHeight;
	private View mEmptyView;
	private TextView emptyMsg;
	
	public static MeVisitorFragment newInstance(String content) {
		MeVisitorFragment fragment = new MeVisitorFragment();
		
		return fragment;
	}
	
	public MeVisitorFragment create(String tabTitle, int index){
		MeVisitorFragment f = new MeVisitorFragment();
		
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
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = (RelativeLayout) inflater.inflate(
				R.layout.follow_view_fragment, null);
		((MeViewActivity) getActivity()).setTagList(getArguments()
				.getInt("position"), getTag());
		
		preference = new PreferencesManager(getActivity());
		// The empty view shows the none_visitor text and also works as a retry control that
		// reloads from page 1.
		mEmptyView = layout.findViewById(R.id.newsfeed_empty_view);
		emptyMsg = (TextView) layout.findViewById(R.id.simple_empty_text);
		emptyMsg.setText(R.string.none_visitor);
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
	
	@SuppressLint("NewApi")
	private void makeList() {
		boardLayout = (ListView) layout.findViewById(R.id.listview);
		
		mFakeHeader = (getActivity().getLayoutInflater().inflate(R.layout.fake_list_header,
				boardLayout, false));
		// Added before setAdapter, so the header sits at position 0 and pushes every visitor row
		// down by one.
		boardLayout.addHeaderView(mFakeHeader);
		
		mRefreshLayout=(SwipeRefreshLayout) layout.findViewById(R.id.refresh_layout);
		mRefreshLayout.setColorSchemeResources( R.color.loading_color);
		// The spinner settles at the profile_header_height offset, below the header area.
		mRefreshLayout.setProgressViewOffset(false, 0, getActivity().getResources().getDimensionPixelSize(R.dimen.profile_header_height));
		scroller = new AddingScrollListener(getActivity(), new LoadNextPager());
		scroller.setScrollRepeatListener(new ScrollRepeatListener() {
			// Each scroll sends the negated offset and this fragment's tag to the activity.
			@Override
			public void onScroll() {
				((MeViewActivity)getActivity()).setScrollY(getTag(), -getScrollY());
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Images pause during a fling only when Utils.hasHoneycomb() is false; any other
				// state resumes loading.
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
		boardAdapter = new VisitorListAdapter(getActivity(), list);
		boardLayout.setAdapter(boardAdapter);
		boardLayout.setOnScrollListener(scroller);
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
		
		// The item comes from parent's adapter, which counts the header. Tapping the header gives
		// null, and the null check below ignores it.
		boardLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final UserProfile profile = (UserProfile) parent.getAdapter()
						.getItem(position);
				if (profile != null) {
					// a new visitor seen outside the free time window costs beans to identify
					if (profile.getNewVisitor().equals("n") || CommonUtils.getVisitInTime(getActivity(), profile.getStatus())) {
						// Opens the visitor's profile, passing the user id and a from_ranking
						// extra.
						Intent i = new Intent(getActivity(),
								ProfileViewActivity.class);
						i.putExtra("userid_profile", profile.getUserId());
						i.putExtra("from_ranking", "ranking");
						startActivity(i);
					}else{
						// Confirming closes the dialog and runs IdentifyVisitorTask with its
						// progress indicator shown; cancelling only closes the dialog.
						mDialog = DialogView.deductBeansDialog(getActivity(),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogView.closeDialog(mDialog);
										new IdentifyVisitorTask(
												getActivity(), profile
														.getUserId(),
												new IdentifyVisitorListener())
												.showProgress(true).execute();
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogView.closeDialog(mDialog);
									}
								});
						mDialog.show();
					}
				}
			}

		});
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
        	// Fragment가 보여지고 난 후 
        	((MeViewActivity)getActivity()).setVisiblePageTag(getTag());
        } 
    }
	
	/**
	 * Called by the scroller to append one more page with the scroller's own page limit.
	 */
	class LoadNextPager implements AddingScrollAddListener {
		@Override
		public void add() {
			// The page is advanced before the request is built, so the first call after a reset
			// asks for page 2.
			int nextPage = scroller.getCurrentPage() + 1;
			scroller.setCurrentPage(nextPage);
			if (loadTask == null)
				loadTask = new VisitorListTask(getActivity(),
						new WrittenArticleListListener(), list, boardAdapter,
						mEmptyView, boardLayout);
			loadTask.setPageLimit(scroller.getCurrentPage(),
					scroller.getPageLimit());
			loadTask.showProgress(false).execute();
		}
	}
	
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
	 * Reloads everything seen so far as one request: page 1 with a limit of currentPage *
	 * PAGE_LIMIT. After three pages that is 60 rows; after reload it is 20.
	 */
	public void loadPage() {
		
		if (loadTask == null)
			loadTask = new VisitorListTask(getActivity(),
					new WrittenArticleListListener(), list, boardAdapter,
					mEmptyView, boardLayout);
		scroller.resetBeforeLastIndex();
		loadTask.setPageLimit(1, scroller.getCurrentPage() * PAGE_LIMIT);
		// The task's progress indicator is shown only when the swipe spinner is not already
		// running, so only one indicator appears.
		loadTask.showProgress(!mRefreshLayout.isRefreshing()).execute();
	}
	
	/**
	 * Redraws the rows, then sends the recomputed offset to the activity.
	 */
	public void setScrollerReset() {
		boardAdapter.notifyDataSetChanged();
		((MeViewActivity) getActivity()).setScrollY(getTag(), -getScrollY());
	}
	
	/**
	 * Dropping back to page 1 first means loadPage asks for only the first PAGE_LIMIT rows.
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
	 * Success and failure both stop the swipe spinner, so a failed load does not leave it running.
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
	
	/**
	 * After a visitor is identified, the list reload starts first. The result, cast to a String,
	 * is then saved as the remaining bean balance.
	 */
	class IdentifyVisitorListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			loadPage();
			
			String remainBeans = (String) obj;
			preference.setBeans(remainBeans);
			
		}

		/**
		 * Any failure shows the not-enough-beans dialog with the stored balance. One button closes
		 * it; the other closes it and opens PurchaseMintActivity.
		 */
		@Override
		public void onException(Object obj) {
			
			mDialog = DialogView.notEnoughBeansDialog(getActivity(),
					getString(R.string.not_enough_beans),
					getString(R.string.check_after_recharge), preference.getBeans(),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogView.closeDialog(mDialog);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogView.closeDialog(mDialog);
							Intent intent = new Intent(getActivity(),
									PurchaseMintActivity.class);
							startActivity(intent);
						}
					});
			mDialog.show();
		}

	}
	
}
