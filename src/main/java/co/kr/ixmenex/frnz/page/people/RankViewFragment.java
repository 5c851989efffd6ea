/*
 * Shows a paged ranking list of user profiles under a header that holds the current user's rank, a
 * grayscale background photo and a round thumbnail. onCreateView builds the header and list, then
 * starts the first load. Swipe-to-refresh resets the page number to 1, and scrolling to the end
 * advances it by one. Both routes run LoadRankListTask, which sends the saved people filters and
 * the scroller's page to the ranking API. On success it replaces or extends allList, the list the
 * adapter also holds, and the casts in this file require a PeopleViewActivity host whose parent is
 * a MainTabActivity.
 */
package co.kr.ixmenex.frnz.page.people;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.ixmenex.frnz.page.me.MeViewActivity;
import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.AddingScrollAddListener;
import co.kr.ixmenex.frnz.custom.AddingScrollListener;
import co.kr.ixmenex.frnz.custom.ScrollRepeatListener;
import co.kr.ixmenex.frnz.data.GeoUserInfo;
import co.kr.ixmenex.frnz.data.Photo;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.data.UserProfileList;
import co.kr.ixmenex.frnz.main.BaseApplication;
import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.manager.FileManager;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.profile.ProfileViewActivity;
import co.kr.ixmenex.frnz.util.AsyncImageLoader.util.Utils;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;
import co.kr.ixmenex.frnz.util.CommonUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class RankViewFragment extends Fragment {
	/**
	 * Bundle key under which onCreate looks for a saved value to put in mContent.
	 */
	private static final String KEY_CONTENT = "RankViewFragment:Content";
	public static final int TAB_USER = 0;
	private String mContent = "???";

	private String tabTitle;
	RelativeLayout layout;

	private SwipeRefreshLayout mRefreshLayout;
	private ListView boardLayout;
	private PeopleRankListAdapter boardAdapter;
	private final int PAGE_LIMIT = 100;
	/**
	 * The adapter is given this same instance, so the task changes it in place and calls
	 * notifyDataSetChanged instead of replacing it.
	 */
	ArrayList<UserProfile> allList = new ArrayList<UserProfile>();

	private AddingScrollListener scroller;

	View myRankingLayout;
	TextView myRank;
	ImageView myProfileBack, myProfileThumb;

	Bitmap bitmap;

	PreferencesManager preference;

	/**
	 * Called on an existing instance, but it returns a new fragment; onCreateView reads the
	 * "position" argument back to register this fragment's tag with the activity.
	 */
	public RankViewFragment create(String title, int position) {
		RankViewFragment fragment = new RankViewFragment();
		Bundle args = new Bundle();
		args.putString("tabTitle", title);
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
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
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = (RelativeLayout) inflater.inflate(R.layout.rank_view_fragment,
				null);
		((PeopleViewActivity) getActivity()).setTagList(
				getArguments().getInt("position"), getTag());
		// Must be set before makeList and loadPage, because both the header and the load task read
		// from preference.
		preference = new PreferencesManager(getActivity());
		// makeList has to run first: loadPage checks mRefreshLayout, and the task reads its page
		// from scroller.
		makeList();
		loadPage();

		return layout;
	}

	@SuppressWarnings("deprecation")
	private void makeList() {
		boardLayout = (ListView) layout.findViewById(R.id.listview);

		// Passing false for isSelectable disables the header, so tapping it never reaches the item
		// click listener.
		boardLayout.addHeaderView(getMyRankingHeader(), null, false);

		mRefreshLayout = (SwipeRefreshLayout) layout
				.findViewById(R.id.refresh_layout);
		mRefreshLayout.setColorSchemeResources(R.color.loading_color);
		// Ends the pull-down spinner at the header's height so it shows below the rank header
		// instead of over it.
		mRefreshLayout.setProgressViewOffset(false, 0, getActivity()
				.getResources()
				.getDimensionPixelSize(R.dimen.rank_header_height));

		// Loads the next page when the list is scrolled to its end.
		scroller = new AddingScrollListener(getActivity(),
				new LoadNextPager());
		scroller.setScrollRepeatListener(new ScrollRepeatListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pause fetcher to ensure smoother scrolling when flinging
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					// Image loading is paused during a fling only when Utils.hasHoneycomb() is
					// false; any other scroll state resumes it.
					if (!Utils.hasHoneycomb())
						ImageLoader.getInstance().pause();
				} else {
					ImageLoader.getInstance().resume();
				}

			}

			@Override
			public void onScroll() {
			}
		});
		// Pages count from 1, and the task treats page 1 as a full replacement of the list.
		scroller.setCurrentPage(1);
		scroller.setHasHeader();
		boardAdapter = new PeopleRankListAdapter(getActivity(), allList, 0);
		boardLayout.setAdapter(boardAdapter);
		boardLayout.setOnScrollListener(scroller);

		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				reload();
			}
		});

		boardLayout
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> a, View v, int i,
							long id) {

						// The adapter returned here wraps the header, so i counts the header row
						// and still maps to the right profile.
						final UserProfile profile = (UserProfile) a
								.getAdapter().getItem(i);

						// Tapping your own entry switches the parent tab host to the Me tab
						// instead of opening a profile screen.
						if (profile.getUserId().equals(
								preference.getMyUserId())) {
							((MainTabActivity) getActivity().getParent())
									.setCurrentTab(MainTabActivity.TAB_ME, MeViewActivity.INDICATOR_ABOUT);
						} else {
							Intent i2 = new Intent(getActivity(),
									ProfileViewActivity.class);
							i2.putExtra("userid_profile", profile.getUserId());
							i2.putExtra("from_ranking", "ranking");
							startActivity(i2);
						}
					}
				});
	}

	private View getMyRankingHeader() {
		// The header is built once and cached, so later calls return the same view and its image
		// views.
		if (myRankingLayout != null) {
			return myRankingLayout;
		} else {
			LayoutInflater li = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			myRankingLayout = li.inflate(R.layout.people_rank_header, null);

			myProfileBack = (ImageView) myRankingLayout
					.findViewById(R.id.rank_myprofile_bg);
			myProfileThumb = (ImageView) myRankingLayout
					.findViewById(R.id.rank_myprofile_thumbnail);
			myProfileThumb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((MainTabActivity) getActivity().getParent())
							.setCurrentTab(MainTabActivity.TAB_ME, MeViewActivity.INDICATOR_ABOUT);
				}
			});

			try {

				// If reading the photos or their first thumbnail URL throws, the outer catch shows
				// the placeholder image.
				Photo photos = preference.getMyPhotos();
				String my_thumb = photos.thumbUrl.get(0);
				if (!"".equals(my_thumb)) {

					// A cached copy is shown in grayscale at once; otherwise the image is
					// downloaded, cached under POS_MY, converted and set when loading completes.
					Bitmap bitmap_cache = FileManager.getCacheBitmapFile(
							getActivity(), my_thumb, FileManager.POS_MY);
					if (bitmap_cache != null) {
						bitmap = CommonUtils.toGrayscale(bitmap_cache);
					} else {
						final FragmentActivity activity = getActivity();
						ImageLoader.getInstance().loadImage(my_thumb,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										try {
											FileManager.saveCacheBitmapFile(activity,
													imageUri, loadedImage, FileManager.POS_MY);
											bitmap = CommonUtils.toGrayscale(loadedImage);
											myProfileBack.setImageBitmap(bitmap);
										} catch (Exception e) {
											myProfileBack
													.setImageResource(R.drawable.my_profile_profileimage_unregistered);
										}
									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										myProfileBack
												.setImageResource(R.drawable.my_profile_profileimage_unregistered);
									}
								});
					}

					// On the download path bitmap still holds its previous value (null on the
					// first build), so the real image only appears once onLoadingComplete runs.
					myProfileBack.setImageBitmap(bitmap);
				} else {
					myProfileBack
							.setImageResource(R.drawable.my_profile_profileimage_unregistered);
				}

			} catch (Exception e) {
				myProfileBack
						.setImageResource(R.drawable.my_profile_profileimage_unregistered);
			}

			if (!TextUtils.isEmpty(preference.getMyProfilePictureUrl())) {
				ImageLoader.getInstance().displayImage(
						preference.getMyProfilePictureUrl(), myProfileThumb,
						((BaseApplication) getActivity().getApplicationContext()).gSmallCircleOption);
			} else {
				myProfileThumb
						.setImageResource(R.drawable.userprofile_thumb_non);
			}

			// Kept in a field because the load task sets or hides it after each successful
			// response.
			myRank = (TextView) myRankingLayout
					.findViewById(R.id.rank_myranking);

			return myRankingLayout;
		}
	}

	public void loadPage() {

		// The progress dialog appears only when the swipe spinner is not already running, so the
		// two indicators are never shown together.
		new LoadRankListTask(getActivity()).showProgress(
				!mRefreshLayout.isRefreshing()).execute();
	}

	public void reload() {
		// Going back to page 1 makes onSuccess clear the list before adding the fresh results.
		scroller.setCurrentPage(1);

		loadPage();
	}

	private void loadNextPage() {

		int currentPage = scroller.getCurrentPage();
		// The page number is raised before the task starts, because the task reads it from
		// scroller when it runs; for example, after page 3 it requests page 4.
		scroller.setCurrentPage(currentPage + 1);

		new LoadRankListTask(getActivity()).showProgress(false).execute();
	}

	class LoadNextPager implements AddingScrollAddListener {

		@Override
		public void add() {
			loadNextPage();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	    // Tells the host activity which page is on screen, identified by this fragment's tag.
	    if (isVisibleToUser) {
	    	((PeopleViewActivity)getActivity()).setVisiblePageTag(getTag());
	    }
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Sets the thumbnail again on every resume so that a changed profile picture shows after
		// returning to this screen.
		if (!TextUtils.isEmpty(preference.getMyProfilePictureUrl())) {
			ImageLoader.getInstance().displayImage(
					preference.getMyProfilePictureUrl(), myProfileThumb,
					((BaseApplication) getActivity().getApplicationContext()).gSmallCircleOption);
		} else {
			myProfileThumb.setImageResource(R.drawable.userprofile_thumb_non);
		}
	}
	

	private class LoadRankListTask extends BaseAsyncTask<UserProfileList> {

		public LoadRankListTask(Context context) {
			super(context);
		}

		@Override
		public UserProfileList call() throws Exception {

			// Each filter value is stored as a string; limit and page come from the scroll
			// listener.
			GeoUserInfo mGeoInfo = new GeoUserInfo();

			mGeoInfo.userId = String.valueOf(preference.getMyUserId());

			mGeoInfo.country = String.valueOf(preference
					.getFilterPeopleCountry());
			mGeoInfo.language = String.valueOf(preference
					.getFilterPeopleLanguage());
			mGeoInfo.age = String.valueOf(preference.getFilterPeopleAge());
			mGeoInfo.gender = (preference.getFilterPeopleGender());
			mGeoInfo.limit = String.valueOf(scroller.getPageLimit());
			mGeoInfo.page = String.valueOf(scroller.getCurrentPage());

			ListApi api = new ListApi(context);
			UserProfileList result = api.getRankingList("all", mGeoInfo);

			// Any result code other than success becomes a BaseException carrying the server's
			// message, so the result is not returned.
			if (!result.resultCode.equals(RequestResult.SUCCESS)) {
				throw new BaseException(result.message);
			}
			return result;
		}

		@Override
		protected void onSuccess(UserProfileList t) throws Exception {
			super.onSuccess(t);

			// The rank is stored first and then shown from preference; an empty value or "0" hides
			// the rank view.
			preference.setMyRanking(t.myRanking);

			if (TextUtils.isEmpty(t.myRanking) || t.myRanking.equals("0")) {
				myRank.setVisibility(View.GONE);
			} else {
				myRank.setText(preference.getMyRanking());
			}

			// The first page replaces the list instead of appending to it.
			if (scroller.getCurrentPage() == 1) {
				allList.clear();
			}
			// Profiles are appended in the order the server sends them, so page 2 lands after the
			// rows already shown from page 1.
			for (int i = 0; i < t.profiles.size(); i++) {
				allList.add(t.profiles.get(i));
			}
			boardAdapter.notifyDataSetChanged();
			// Stops the pull-down spinner once the list is updated.
			mRefreshLayout.setRefreshing(false);

		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);

			// On failure only the spinner is stopped, and the list keeps the rows it already had.
			mRefreshLayout.setRefreshing(false);
		}
	}
}
