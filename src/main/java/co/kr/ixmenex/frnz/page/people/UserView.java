/*
 * Builds and runs a people-list page. The layout is inflated on the first get() call, which also
 * wires the search box, sort cycling, pull-to-refresh, row clicks and a location opt-in panel
 * before the first load. Every load shares the page number held by the AddingScrollListener:
 * reload() resets it to 1, loadNextPage() raises it, and LoadFindListTask reads it to decide
 * whether to clear or append the shared list. When the search box holds text, loads go through
 * SearchUserListTask instead of the sorted list. The location opt-in path runs from GPS settings
 * to onActivityResult, then a LocationFactory lookup, preference updates and a server task whose
 * listener asks the host activity to reloadAll.
 */
package co.kr.ixmenex.frnz.page.people;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.AddingScrollAddListener;
import co.kr.ixmenex.frnz.custom.AddingScrollListener;
import co.kr.ixmenex.frnz.custom.ScrollRepeatListener;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.GeoUserInfo;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.data.UserProfileList;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.page.find.FindListAdapter;
import co.kr.ixmenex.frnz.profile.ProfileViewActivity;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.SearchUserListTask;
import co.kr.ixmenex.frnz.tasks.UpdateUseLocationInfoTask;
import co.kr.ixmenex.frnz.util.AsyncImageLoader.util.Utils;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;
import co.kr.ixmenex.frnz.util.LocationFactory;
import co.kr.ixmenex.frnz.util.LocationResult;
import co.kr.ixmenex.frnz.util.TerminateException;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Map;

/**
 * mContext must be a PeopleViewActivity, since several handlers cast it to call sendGATrackEvent,
 * reloadAll and startActivityForResult. get() must run before loadPage, reload, changeSortPage,
 * moveToTop or onActivityResult, because those use views and the scroller that get() creates.
 */
public class UserView implements PeoplePage{

	/**
	 * onActivityResult reloads the current page for this request code, but only when the result is
	 * RESULT_OK.
	 */
	public static final int FILTER_ACTIVIY_REQUEST_CODE = 1020;
	/**
	 * This code is used when opening the system location settings. onActivityResult checks GPS
	 * again when a result comes back with it.
	 */
	private static final int SETTING_GPS_REQUEST_CODE = 1010;
	/**
	 * changeSortPage cycles these values in the order 0, 2, 1, 0, which differs from their numeric
	 * order. They are saved through setUserPageSort, so changing a value changes the meaning of a
	 * sort that is already stored.
	 */
	public static final int SORT_DISTANCE = 0;
	public static final int SORT_RECENT = 2;
	public static final int SORT_NEW = 1;
	View view = null;
	private final int PAGE_LIMIT = 100;
	Context mContext;
	Dialog dialog;
	PreferencesManager preference;
	private AddingScrollListener scroller;
	private FindListAdapter boardAdapter;
	/**
	 * This is the adapter's backing list and is always changed in place. The adapter only shows
	 * changes after notifyDataSetChanged, and giving this field a new list would cut it off from
	 * the adapter.
	 */
	ArrayList<UserProfile> list = new ArrayList<UserProfile>();

	EditText searchEdit;
	Button retry;
	View clearBtn;
	private SwipeRefreshLayout mRefreshLayout;

	private ListView boardLayout;
	/**
	 * When distance equals MainTabActivity.DISTANCE_MAX, LoadFindListTask does not require
	 * location to be turned on.
	 */
	private String distance;
	private int currentSortType;
	private View prohibitLocationView;
	View editorCover;

	LocationManager mLocationMgr;

	
	/**
	 * The constructor creates no views; they are inflated later, in get().
	 */
	public UserView(Context context, PreferencesManager pref, String dist) {
		mContext = context;
		preference = pref;
		distance = dist;

		mLocationMgr = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		
		view = null;
	}

	@Override
	public View get() {

		// Inflation happens only once, so later calls return the same view and the listeners are
		// not registered twice.
		if (view == null) {

			view = LayoutInflater.from(mContext).inflate(R.layout.find, null);
			// The flag is cleared so that onResume does not start a second load right after the
			// initial loadPage below.
			UpdateFlags.findList = false;
			editorCover = view.findViewById(R.id.find_search_cover);
			searchEdit = (EditText)view.findViewById(R.id.find_search_editor);
			clearBtn = view.findViewById(R.id.find_edit_clear);
			// The cover sits over the editor. Tapping it hides the cover, focuses the editor and
			// opens the soft keyboard.
			editorCover.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					editorCover.setVisibility(View.GONE);
					searchEdit.requestFocus();
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(searchEdit, 0);
				}			
			});
			searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The cover comes back only when focus is lost and the trimmed text is empty,
					// so a box holding only "  " gets its cover again.
					if(!hasFocus && searchEdit.getText().toString().trim().equals("")){
						editorCover.setVisibility(View.VISIBLE);
					}
				}
			});
			
			searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if(actionId == EditorInfo.IME_ACTION_SEARCH){
						((PeopleViewActivity)mContext).sendGATrackEvent(R.string.screen_people, R.string.screen_people, R.string.find_searchcode, 0);
						// Unlike loadPage, this text is not trimmed, so a query made only of
						// spaces still starts a search.
						if(v.getText().toString().length()>0){
							new SearchUserListTask(mContext,v.getText().toString(),new SearchUsercodeListener()).showProgress(true).execute();
						}
					}
					// Returning false leaves the action unconsumed, so the editor's default
					// handling still runs.
					return false;
				}
			});
			clearBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clearing the text first makes reload take the sorted-list path instead of
					// the search path.
					searchEdit.setText("");
					editorCover.setVisibility(View.VISIBLE);
					reload();
				}
			});

			// The saved sort is restored before the first load, so LoadFindListTask picks the
			// matching API.
			currentSortType = preference.getUserPageSort();
			mEmptyView = view.findViewById(R.id.newsfeed_empty_view);
			emptyMsg = (TextView) view.findViewById(R.id.empty_text);
			emptyMsg.setText(R.string.empty_desc);
			((TextView)view.findViewById(R.id.empty_retry)).setVisibility(View.GONE);
			((TextView)view.findViewById(R.id.empty_retry)).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((PeopleViewActivity)mContext).reloadAll();
				}
			});

			mEmptyView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((PeopleViewActivity)mContext).reloadAll();
				}
			});

			prohibitLocationView = view.findViewById(R.id.find_prohibit_location_view);

			((ImageView) view.findViewById(R.id.find_prohibit_location_on)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// When GPS is off, the user is sent to settings and the outcome arrives
					// through onActivityResult. When GPS is on, the location is fetched right
					// away.
					if (!mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						enableLocationSettings();
					} else {
						setUseLocationInfo();
					}
				}
			});

			// makeList must run before loadPage, because the load reads the scroller's page and
			// fills boardAdapter.
			makeList();
			loadPage();
		}
		return view;

	}

	
	/**
	 * The search is cleared so that reload uses the sorted list. For example, starting from
	 * SORT_DISTANCE, calls move through SORT_RECENT, then SORT_NEW, then back to SORT_DISTANCE,
	 * and each step is saved and reloaded from page 1.
	 */
	public void changeSortPage() {
		
		searchEdit.setText("");
		
		if (currentSortType == SORT_DISTANCE) {
			currentSortType = SORT_RECENT;
		} else if (currentSortType == SORT_RECENT) {
			currentSortType = SORT_NEW;
		} else {
			currentSortType = SORT_DISTANCE;
		}

		preference.setUserPageSort(currentSortType);
		reload();

	}

	/**
	 * This dialog appears after returning from settings with GPS still off. Confirm retries the
	 * settings or lookup path, and cancel opts out of location.
	 */
	private void makeGpsDialog() {
		dialog = DialogView.twoLineTwoButtonDialog(mContext,
				mContext.getResources().getString(R.string.use_gps_text_new), mContext.getResources().getString(R.string.use_gps_text2),
				mContext.getResources().getString(R.string.confirm), mContext.getString(R.string.cancel),
				new UseGPSEnableClickListener(), new NotUseGPSEnableClickListener());
		dialog.show();
	}


	@Override
	public void onResume() {
		// loadPage keeps the scroller's current page number here rather than resetting it to 1.
		if (UpdateFlags.findList) {
			loadPage();
			UpdateFlags.findList = false;
		}
	}

	@Override
	public void moveToTop() {
		boardLayout.setSelection(1);
	}

	private void makeList() {
		boardLayout = (ListView) view.findViewById(R.id.listview);
		mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
		mRefreshLayout.setColorSchemeResources(R.color.loading_color);
		boardLayout.setSelection(1);

		// LoadNextPager is handed to the scroller, and its add() fetches the next page through
		// loadNextPage.
		scroller = new AddingScrollListener(mContext, new LoadNextPager());
		scroller.setScrollRepeatListener(new ScrollRepeatListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Pause fetcher to ensure smoother scrolling when flinging
				if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
					// Before Honeycomb pause image loading on scroll to help
					// with performance
					if (!Utils.hasHoneycomb()) {
						ImageLoader.getInstance().pause();
					}
				} else {

					// Any state other than a fling resumes the loader, which undoes the pause
					// above once the fling ends.
					ImageLoader.getInstance().resume();
				}
			}

			@Override
			public void onScroll() {
			}
		});
		// Starting at page 1 makes the first successful load clear the list before adding rows.
		scroller.setCurrentPage(1);
		scroller.setHasHeader();
		boardAdapter = new FindListAdapter(mContext, list);
		boardLayout.setAdapter(boardAdapter);
		boardLayout.setOnScrollListener(scroller);
		mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// On refresh, loadPage sees isRefreshing() as true, so no progress dialog opens on
				// top of the swipe spinner.
				searchEdit.setText("");
				reload();
			}
		});
		boardLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View clickedView, int position, long id) {
				((PeopleViewActivity)mContext).sendGATrackEvent(R.string.screen_people, R.string.screen_people, R.string.find_profile, 0);
				UserProfile profile = (UserProfile) parentView.getAdapter().getItem(position);
				// Tapping your own row does nothing; only other users' profiles are opened.
				if (!profile.getUserId().equals(preference.getMyUserId())) {
					Intent i = new Intent(mContext, ProfileViewActivity.class);
					i.putExtra("userid_profile", profile.getUserId());
					i.putExtra("from_ranking", "ranking");
					mContext.startActivity(i);
				}

			}
		});

	}

	// 위치정보 수정하러 보내기~
	private void enableLocationSettings() {
		// The result goes to PeopleViewActivity, and this class handles it only when that activity
		// passes it to onActivityResult here.
		Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		((PeopleViewActivity) mContext).startActivityForResult(settingsIntent, SETTING_GPS_REQUEST_CODE);
	}

	private void setUseLocationInfo() { // 나의 위치정보 갖고와서 세팅해주기.
		DialogView.progressDialogShow(mContext);
		((PeopleViewActivity)mContext).sendGATrackEvent(R.string.screen_people, R.string.screen_people, R.string.find_location_on, 0);
		LocationFactory locationFact = new LocationFactory(mContext);
		// A false return means no lookup started, so the progress dialog is closed here. When the
		// lookup starts and fails, onFail closes it through mHandler and shows an error.
		boolean result = locationFact.getLocation(new LocationResult() {

			@Override
			public void onSuccess(double latitude, double longitude) {
				// On success, the progress dialog is closed, the coordinates and the "y" flag are
				// saved, and then the server is told. Its listener then calls reloadAll.
				DialogView.progressDialogClose();
				preference.setMYLatitude(String.valueOf(latitude));
				preference.setMYLongitude(String.valueOf(longitude));
				preference.setUseLocationInfo("y");
				new UpdateUseLocationInfoTask(mContext, "y", new UpdateUseLocationInfoListener()).execute();

			}

			@Override
			public void onFail() {
				// Failure goes through mHandler, so the error dialog is built in handleMessage on
				// the thread whose Looper the Handler was created with.
				mHandler.sendEmptyMessage(0);
			}
		});
		if (!result) {
			DialogView.progressDialogClose();
			dialog= DialogView.oneButtonDialogShow(mContext, mContext.getString(R.string.cannot_use_location), mContext.getString(R.string.confirm), new OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogView.closeDialog(dialog);
				}
			});
			dialog.show();
				
		}
	}
	/**
	 * This works like setUseLocationInfo but leaves the opt-in flag as it is. It sends the
	 * coordinates through UpdateMyLocationTask, which reloads the page whether the upload succeeds
	 * or fails.
	 */
	private void updateLocation(){
		DialogView.progressDialogShow(mContext);
		LocationFactory locationFact = new LocationFactory(mContext);
		boolean result = locationFact.getLocation(new LocationResult() {

			@Override
			public void onSuccess(double latitude, double longitude) {
				DialogView.progressDialogClose();
				preference.setMYLatitude(String.valueOf(latitude));
				preference.setMYLongitude(String.valueOf(longitude));
				new UpdateMyLocationTask(mContext).showProgress(true).execute();

			}

			@Override
			public void onFail() {
				mHandler.sendEmptyMessage(0);
			}
		});
		if (!result) {
			DialogView.progressDialogClose();
			dialog= DialogView.oneButtonDialogShow(mContext, mContext.getString(R.string.cannot_use_location), mContext.getString(R.string.confirm), new OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogView.closeDialog(dialog);
				}
			});
			dialog.show();
		}
	}

	/**
	 * This resets the filter preferences to their widest values: any gender, ages 1 to 99,
	 * distance 200 and no interest.
	 */
	private void initFilter() {
		preference.setFilterGender("");
		preference.setFilterFromAge(1);
		preference.setFilterToAge(99);
		preference.setFilterDistance(200);
		preference.setFilterInterest("");
	}
	
	/**
	 * This task loads one page of users for the given sort. It needs location unless distance is
	 * DISTANCE_MAX, and it writes the outcome into the shared list and the visible panel.
	 */
	private class LoadFindListTask extends BaseAsyncTask<UserProfileList> {
		int sortType;

		public LoadFindListTask(Context context, int sort) {
			super(context);
			sortType = sort;
		}

		@Override
		public UserProfileList call() throws Exception {

			ListApi api = new ListApi(context);

			GeoUserInfo geo = new GeoUserInfo();
			geo.distance = String.valueOf(distance);
			geo.age = String.valueOf(preference.getFilterPeopleAge());
			geo.fromAge = String.valueOf(preference.getFilterFromAge());
			geo.toAge = String.valueOf(preference.getFilterToAge());
			geo.gender = preference.getFilterPeopleGender();
			geo.interest = preference.getFilterInterest();

			// The page and limit are read from the scroller when the task runs, so the page number
			// must already be set before execute().
			geo.limit = String.valueOf(scroller.getPageLimit());
			geo.page = String.valueOf(scroller.getCurrentPage());
			geo.userId = String.valueOf(preference.getMyUserId());
			geo.country = String.valueOf(preference.getFilterPeopleCountry());
			geo.language = String.valueOf(preference.getFilterPeopleLanguage());
			geo.latitude = String.valueOf(preference.getMYLatitude());
			geo.longitude = String.valueOf(preference.getMYLongitude());
			// Unless distance is DISTANCE_MAX, a list load is refused with
			// TerminateException when the stored location flag is "n" or GPS is off; onException
			// turns that into the location-prohibit view instead of the empty view.
			if ((preference.getUseLocationInfo().equals("n") || !mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER) )&& !MainTabActivity.DISTANCE_MAX.equals(distance) ) {
				throw new TerminateException();
			}
			// Location is reported as off if either stored coordinate is the string "0" or the
			// flag is "n". For example, latitude "37.5" with longitude "0" gives userLocation "n".
			if ("0".equals(geo.latitude) || "0".equals(geo.longitude) || "n".equals(preference.getUseLocationInfo())) {
				geo.userLocation = "n";
			} else {
				geo.userLocation = "y";
			}
			// SORT_DISTANCE and SORT_NEW each pick their own API, and every other value, including
			// SORT_RECENT, uses the recent-user list.
			UserProfileList result = sortType == SORT_DISTANCE ? api.getGeoUserList(geo)
					: sortType == SORT_NEW ? api.getNewUserList(geo) : api.getRecentUserList(geo);
			// A result code other than success becomes a BaseException carrying the server
			// message, so it is handled in onException.
			if (!result.resultCode.equals(RequestResult.SUCCESS)) {
				throw new BaseException(result.message);
			}
			return result;
		}

		@Override
		protected void onSuccess(UserProfileList t) throws Exception {
			super.onSuccess(t);
	
			if (t.profiles.size() > 0) {
				// Page 1 replaces the list and later pages add to it.
				if (scroller.getCurrentPage() == 1) {
					list.clear();
				}
				for (int i = 0; i < t.profiles.size(); i++) {
					list.add(t.profiles.get(i));
				}
				boardAdapter.notifyDataSetChanged();
				displayList();
			} else {
				emptyMsg.setText(R.string.empty_desc);
				((TextView)view.findViewById(R.id.empty_retry)).setVisibility(View.GONE);
				
				// An empty later page leaves the rows already shown in place; only an empty first
				// page switches to the empty view.
				if (scroller.getCurrentPage() == 1) {
					displayEmpty();
				}
			}
			// The swipe spinner is stopped whether or not any rows came back.
			mRefreshLayout.setRefreshing(false);
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			if (e instanceof TerminateException) {
				displayLocation();
			} else {
				// A BaseException shows the generic empty text with retry hidden, and a socket
				// timeout shows the connection error with retry visible. Any other exception keeps
				// whatever message was last set.
				if(e instanceof BaseException){
					emptyMsg.setText(R.string.empty_desc);
					((TextView)view.findViewById(R.id.empty_retry)).setVisibility(View.GONE);
				}else if(e instanceof SocketTimeoutException){
					emptyMsg.setText(R.string.temp_connection_err);
					((TextView)view.findViewById(R.id.empty_retry)).setVisibility(View.VISIBLE);
				}
				displayEmpty();
				mRefreshLayout.setRefreshing(false);
			}
		}
	}

	/**
	 * The scroller calls add() to fetch the next page.
	 */
	class LoadNextPager implements AddingScrollAddListener {

		@Override
		public void add() {
			loadNextPage();
		}
	}

	/**
	 * The trimmed search text chooses between searching and the sorted list. A progress dialog is
	 * shown only when the swipe spinner is not already running.
	 */
	public void loadPage() {
		
		String searchCode = searchEdit.getText().toString().trim();
		if(!"".equals(searchCode)){
			new SearchUserListTask(mContext, searchCode, new SearchUsercodeListener()).showProgress(!mRefreshLayout.isRefreshing()).execute();
		}else{
			new LoadFindListTask(mContext, currentSortType).showProgress(!mRefreshLayout.isRefreshing()).execute();
			
		}
	}

	/**
	 * Resetting to page 1 makes the next result replace the list instead of adding to it.
	 */
	public void reload() {
		scroller.setCurrentPage(1);
		loadPage();
	}

	private void loadNextPage() {

		// The page is raised before the task starts, because the task reads it when it runs. With
		// search text present, SearchUsercodeListener sets the page back to 1 and replaces the
		// list, so scrolling during a search runs the same search again.
		int nextPage = scroller.getCurrentPage() + 1;
		scroller.setCurrentPage(nextPage);
		String searchCode = searchEdit.getText().toString().trim();
		if(!"".equals(searchCode)){
			new SearchUserListTask(mContext, searchCode, new SearchUsercodeListener()).showProgress(false).execute();
		}else{
			new LoadFindListTask(mContext, currentSortType).showProgress(false).execute();
			
		}

	}

	private View mEmptyView;
	private TextView emptyMsg;

	/**
	 * The three display methods keep exactly one of the list, empty view and location-prohibit
	 * view visible. They use INVISIBLE, so the layout space is kept.
	 */
	private void displayList() {
		boardLayout.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.INVISIBLE);
		prohibitLocationView.setVisibility(View.INVISIBLE);
	}

	private void displayEmpty() {
		boardLayout.setVisibility(View.INVISIBLE);
		mEmptyView.setVisibility(View.VISIBLE);
		prohibitLocationView.setVisibility(View.INVISIBLE);
	}

	private void displayLocation() {
		boardLayout.setVisibility(View.INVISIBLE);
		mEmptyView.setVisibility(View.INVISIBLE);
		prohibitLocationView.setVisibility(View.VISIBLE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FILTER_ACTIVIY_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				loadPage();
			}
		} else if (requestCode == SETTING_GPS_REQUEST_CODE) {
			// GPS is checked again after coming back from settings. If it is on, the location
			// lookup runs; if it is still off, the confirm dialog is shown.
			if (mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				setUseLocationInfo();
			} else {
				makeGpsDialog();
			}
		}
	}

	/**
	 * This is the confirm button of the GPS dialog; it closes the dialog and then follows the same
	 * check as the prohibit panel's button.
	 */
	class UseGPSEnableClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			DialogView.closeDialog(dialog);
			if (!mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				enableLocationSettings();
			} else {
				setUseLocationInfo();
			}
		}
	}

	class NotUseGPSEnableClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			DialogView.closeDialog(dialog);
			((PeopleViewActivity)mContext).sendGATrackEvent(R.string.screen_people, R.string.screen_people, R.string.find_location_off, 0);
			// Opting out still reloads right away; without GPS and with distance not DISTANCE_MAX, that
			// load ends in the location-prohibit view.
			preference.setUseLocationInfo("n");
			new UpdateUseLocationInfoTask(mContext, "n", new UpdateUseLocationInfoListener()).execute();
			loadPage();
		}
	}

	/**
	 * Every message, whatever its contents, closes the progress dialog and shows the
	 * cannot-get-location dialog. Both location lookups send it when they fail.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			DialogView.progressDialogClose();
			dialog= DialogView.oneButtonDialogShow(mContext, mContext.getString(R.string.cannot_get_location), mContext.getString(R.string.confirm), new OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogView.closeDialog(dialog);
				}
			});
			dialog.show();
		}
	};
	/**
	 * Once the server has stored the opt-in change, the host activity reloads all of its pages.
	 */
	class UpdateUseLocationInfoListener extends PostTaskListener{

		@Override
		public void onSuccess(Object obj) {
			((PeopleViewActivity)mContext).reloadAll();
		}
		
	}
	
	
	
	/**
	 * This task uploads the user's location, then reloads the current page whether the upload
	 * succeeds or fails.
	 */
	private class UpdateMyLocationTask extends BaseAsyncTask<Map<String, String>> {

		public UpdateMyLocationTask(Context context) {
			super(context);
		}

		@Override
		public Map<String, String> call() throws Exception {
			GeneralApi http = new GeneralApi(context);
			Map<String, String> result = http.updateUserLocation();
			// A failed result code becomes a BaseException carrying the server's "message" value,
			// so onException still reloads.
			if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
				throw new BaseException(result.get("message"));
			}
			return result;
		}

		@Override
		protected void onSuccess(Map<String, String> t) throws Exception {
			super.onSuccess(t);
			loadPage();
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			loadPage();
		}

	}
	/**
	 * This listener replaces the list with search results and sets the page back to 1. It shows
	 * the list or the empty view depending on whether any rows came back.
	 */
	class SearchUsercodeListener extends PostTaskListener{
		@Override
		public void onSuccess(Object obj) {
			scroller.setCurrentPage(1);
			list.clear();
			UserProfileList result = (UserProfileList)obj;
			for (int i = 0; i < result.profiles.size(); i++) {
				list.add(result.profiles.get(i));
			}
			if (list.size() > 0) {
				displayList();
			} else {
				displayEmpty();
			}
			boardAdapter.notifyDataSetChanged();
			mRefreshLayout.setRefreshing(false);
		}
		@Override
		public void onException(Object obj) {
			// On failure, the list is cleared and the page is reset, but the visible panel is left
			// as it was.
			scroller.setCurrentPage(1);
			list.clear();
			boardLayout.setSelection(1);
			boardAdapter.notifyDataSetChanged();
			mRefreshLayout.setRefreshing(false);
		}
	}
}
