/*
 * Shows a list of user profiles inside a PeopleActivity, loaded from the server in one of three
 * sort orders, with paging on scroll, pull-to-refresh, a search box and a flow for turning on
 * location use. get() builds the view once and starts the first load, so it must run before the
 * other public methods, which use the views it creates. Each load runs through LoadFindListTask,
 * which reads the filter settings from preferences and the page number from the scroller. It then
 * fills the shared list behind FindListAdapter and shows one of three panels: the list, the empty
 * view or the location prompt. Location choices and coordinates are stored in PreferencesManager
 * and are also sent to the server before the list is reloaded.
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
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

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
import co.kr.ixmenex.frnz.profile.ProfileActivity;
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

import java.util.ArrayList;
import java.util.Map;

public class UserPageView implements PeoplePage {
	// activity request code
	public static final int FILTER_ACTIVIY_REQUEST_CODE = 1020;
	/**
	 * Matched in onActivityResult when the system location settings screen returns;
	 * FILTER_ACTIVIY_REQUEST_CODE is matched in the same method.
	 */
	private static final int SETTING_GPS_REQUEST_CODE = 1010; 
	
	// 정렬
	public static final String FILTER_KEY = "filter_key";
	public static final String FILTER_FEED_KEY = "filter_country_feed";
	public static final String FILTER_PEOPLE_KEY = "filter_country_people";
	
	/**
	 * The sort values are stored through setUserPageSort and chosen in LoadFindListTask.call; any
	 * value other than 0 or 1 falls through to the recent-access branch there.
	 */
	public static final int SORT_DISTANCE = 0;
	public static final int SORT_NEW = 1;
	public static final int SORT_RECENT = 2;
	private int currentSortType;
	
	// view
	View view = null;
	private AddingScrollListener scroller;
	private SwipeRefreshLayout mRefreshLayout;
	Handler mHandler;
	private View mEmptyView;
	 
	// list 
	private FindListAdapter boardAdapter;
	private ListView boardLayout;
	private final int PAGE_LIMIT = 100;
	/**
	 * Backing list shared with boardAdapter and changed in place, so each change must be followed
	 * by notifyDataSetChanged before the ListView shows it.
	 */
	ArrayList<UserProfile> list = new ArrayList<UserProfile>();
	
	// content view
	private View prohibitLocationView;
	EditText  searchEdit;
	Button retry;
	View editorCover;
	View clearBtn;

	
	/**
	 * One field holds every dialog this class opens; each dialog's button closes whatever mDialog
	 * refers to at click time, so opening a second dialog before the first is closed leaves the
	 * first without a reference.
	 */
	Dialog mDialog;
	Context mContext;
	PreferencesManager preference;
	LocationManager mLocationMgr;

	public UserPageView(Context context, PreferencesManager pref) {
		mContext = context;
		preference = pref;
		view = null;
		// The no-argument Handler binds to the looper of the thread that constructs this object,
		// so location onFail callbacks posted through sendEmptyMessage run their dialog work on
		// that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				DialogView.progressDialogClose();
				
				mDialog = DialogView.oneButtonDialogShow(mContext, mContext.getString(R.string.cannot_get_location), mContext.getString(R.string.confirm), new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogView.closeDialog(mDialog);
					}
				});
				mDialog.show();
			}
		};
	}

	@Override
	public View get() {
		// The layout is inflated and wired only on the first call; later calls return the same
		// view without reloading.
		if(view == null){
			view = LayoutInflater.from(mContext).inflate(R.layout.find, null); 

			// Clears the pending-reload flag so onResume does not repeat the load that this first
			// call starts.
			UpdateFlags.findList = false;

			mLocationMgr = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			
			editorCover = view.findViewById(R.id.find_search_cover);
			
			editorCover.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					editorCover.setVisibility(View.GONE);
					
					searchEdit.requestFocus();
					
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(searchEdit, 0);
				}
			});
			
			searchEdit = (EditText) view.findViewById(R.id.find_search_editor);
			searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View arg0, boolean selected) {
					// The cover comes back only when focus is lost and the text is blank after
					// trimming, so text made only of spaces counts as empty.
					if(!selected && searchEdit.getText().toString().trim().equals("")){
						editorCover.setVisibility(View.VISIBLE);
					}
				}
			});
			searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView view, int actionId, KeyEvent arg2) {
					if(actionId == EditorInfo.IME_ACTION_SEARCH){
						((PeopleActivity)mContext).sendGATrackEvent(R.string.screen_people, R.string.screen_people, R.string.find_searchcode, 0);
						// The search task runs only for the search IME action and a non-empty
						// untrimmed text; returning false leaves further handling of the action to
						// the framework.
						if(view.getText().toString().length() > 0) {
							new SearchUserListTask(mContext,  view.getText().toString(), new SearchUsercodeListener()).showProgress(true).execute();
						}
					}
					return false;
				}
			});
			
			clearBtn = view.findViewById(R.id.find_edit_clear);
			clearBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					searchEdit.setText("");
					// loadPage uses whatever page the scroller currently holds; a completed search
					// has already set it to 1.
					loadPage();
				}
				
			});
			
			
			currentSortType = preference.getUserPageSort();

			mEmptyView = view.findViewById(R.id.newsfeed_empty_view);
			((TextView)view.findViewById(R.id.empty_retry)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Retry from the empty view resets the filter preferences to their defaults
					// before clearing the search and reloading.
					initFilter();
					searchEdit.setText("");
					loadPage();
				}
			});
			
			
			prohibitLocationView = view.findViewById(R.id.find_prohibit_location_view);
			
			ImageView useGpsBtn = (ImageView)view.findViewById(R.id.find_prohibit_location_on);
			useGpsBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// With GPS off the user is sent to the system settings, and the answer arrives
					// in onActivityResult; with GPS on the location is read at once.
					if(!mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)){
						// 셋팅으로 이동 
						enableLocationSettings();
					}else{
						// 위치정보사용에 동의!
						setUseLocationInfo();
					}
				}
			});

			// make list
			makeList();
			
			// Trace: stored flag "y", distance sort, GPS enabled and latitude "0" leads to
			// updateLocation; flag "y" with GPS disabled, or a flag that is neither "y" nor "n",
			// opens the GPS dialog; flag "n" or any other sort loads the page directly.
			if(preference.getUseLocationInfo().equals("n") == false && currentSortType == UserPageView.SORT_DISTANCE){	// gps check
				if(preference.getUseLocationInfo().equals("y")){	 // gps 사용중
					if(mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)){
						// gps enable, 사용중
						if(preference.getMYLatitude().equals("0") || preference.getMYLongitude().equals("0")){	// yes일때 좌표가 0이면 좌표 업데이트로 보냄 
							updateLocation();
						}else{
							loadPage();
						}
					}else{
						// gps 사용중, disable(사용자가 gps 사용이 불가하게 체크 해줄 경우)
						makeGpsDialog();
					}
				}else{
					makeGpsDialog();
				}
			}else{
				loadPage();
			}
		}

		return view;
	}


	/**
	 * Saves currentSortType to preferences and reloads with the page number the scroller holds.
	 */
	public void changeSortPage(){
		searchEdit.setText("");
		preference.setUserPageSort(currentSortType);
		loadPage();
	}
	
	/**
	 * Confirm runs UseGPSEnableClickListener and cancel runs NotUseGPSEnableClickListener; both
	 * close the dialog first.
	 */
	private void makeGpsDialog() {
		mDialog = DialogView.twoLineTwoButtonDialog(mContext, mContext.getResources().getString(R.string.use_gps_text_new), mContext.getResources().getString(R.string.use_gps_text2),
				mContext.getResources().getString(R.string.confirm), mContext.getString(R.string.cancel), new UseGPSEnableClickListener(),
				new NotUseGPSEnableClickListener());
		mDialog.show();
	}
	
	@Override
	public void onResume() {
		// UpdateFlags.findList is a shared static flag; when set, the list reloads once on resume
		// and the flag is cleared.
		if(UpdateFlags.findList){
			loadPage();
			UpdateFlags.findList = false;
		}
	}

	@Override
	public void moveToTop() {
		// Selects list position 1.
		boardLayout.setSelection(1);
	}


	private void makeList() {
		boardLayout = (ListView) view.findViewById(R.id.listview);
		
		// Pull to refresh
		mRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.refresh_layout);
		mRefreshLayout.setColorSchemeResources(R.color.loading_color);
		
        // The scroller keeps the current page and page limit used by each request; when it calls
        // LoadNextPager.add, the next page is fetched.
        scroller = new AddingScrollListener(mContext, new LoadNextPager());
        scroller.setScrollRepeatListener(new ScrollRepeatListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses during a fling only before Honeycomb; any other scroll
				// state resumes it.
				if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
					if ( !Utils.hasHoneycomb() ) {
						ImageLoader.getInstance().pause();
					}
				} else {
					ImageLoader.getInstance().resume();
				}
				
			}
			@Override
			public void onScroll() {
				
			}

		});

		boardAdapter = new FindListAdapter(mContext, list);
		boardLayout.setAdapter(boardAdapter);
		boardLayout.setOnScrollListener(scroller);
		
		/* pull to refresh */
		mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				searchEdit.setText("");
				// Pull-to-refresh clears the search and, through reload, restarts at page 1, so
				// LoadFindListTask replaces the list; the spinner stops in that task's onSuccess
				// or in its error path.
				reload();
			}
		});
		
		boardLayout.setOnItemClickListener( new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((PeopleActivity)mContext).sendGATrackEvent(R.string.screen_people, R.string.screen_people, R.string.find_profile, 0);
				UserProfile model = (UserProfile) parent.getAdapter().getItem(position);
				// Tapping one's own profile does nothing; any other user opens ProfileActivity
				// with that user's id.
				if(!model.getUserId().equals(preference.getMyUserId())){	// 내가 아닌 사람 프로필로 이동 
					Intent i = new Intent(mContext, ProfileActivity.class);
					i.putExtra("userid_profile", model.getUserId()); 
					mContext.startActivity(i);
				}
			}
		});
	}
	

	private void enableLocationSettings() {
	    Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	    ((PeopleActivity)mContext).startActivityForResult(settingsIntent, SETTING_GPS_REQUEST_CODE);
	}


	/**
	 * Reads the location, stores it and the "y" flag, then saves the choice on the server; the
	 * list reloads only after that server call succeeds.
	 */
	private void setUseLocationInfo(){
		DialogView.progressDialogShow(mContext);
		((PeopleActivity)mContext).sendGATrackEvent(R.string.screen_people,R.string.screen_people, R.string.find_location_on, 0);
		// getLocation returns false when no location can be requested; the progress dialog is then
		// closed here, because onSuccess will not run. onFail closes it through mHandler and shows
		// an error.
		boolean valid = new LocationFactory(mContext).getLocation(new LocationResult() {
			@Override
			public void onSuccess(double latitude, double longitude) {
				DialogView.progressDialogClose();
				// Coordinates are stored as strings through String.valueOf, for example 37.5
				// becomes "37.5", and the location branch in get() compares these strings with
				// "0".
				preference.setMYLatitude(String.valueOf(latitude));
				preference.setMYLongitude(String.valueOf(longitude));
				preference.setUseLocationInfo("y");
				
				// 현재 위치정보 사용 여부 서버에 저장
				new UpdateUseLocationInfoTask( mContext, "y" , new UpdateUseLocationInfoListener()).execute();
			}
			
			@Override
			public void onFail() { mHandler.sendEmptyMessage(0); }
			
		});
		if(!valid){
			DialogView.progressDialogClose();
			mDialog = DialogView.oneButtonDialogShow(mContext, mContext.getString(R.string.cannot_use_location), mContext.getString(R.string.confirm), new OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogView.closeDialog(mDialog);
				}
			});
			mDialog.show();
		}
	}
	
	/**
	 * Reloads the list only when the server call succeeds; a failed call leaves the current
	 * display as it is.
	 */
	class UpdateUseLocationInfoListener extends PostTaskListener{
		@Override
		public void onSuccess(Object obj) {
			loadPage();
		} 
	}

	
	class UseGPSEnableClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			DialogView.closeDialog(mDialog);
			// The same check as the location button in get(): GPS off opens the settings screen,
			// GPS on reads the location.
			if(!mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				enableLocationSettings();
			}else{
				setUseLocationInfo();
			}
		}
	}
	class NotUseGPSEnableClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			DialogView.closeDialog(mDialog);
			((PeopleActivity)mContext).sendGATrackEvent(R.string.screen_people,R.string.screen_people, R.string.find_location_off, 0);
			preference.setUseLocationInfo("n");
			
			// 현재 위치정보 사용 여부 서버에 저장
			new UpdateUseLocationInfoTask( mContext, "n" , new UpdateUseLocationInfoListener()).execute();
			
			// The list loads at once without waiting for the server task; with the distance sort,
			// call() then sees "n" and throws TerminateException, so the location prompt is shown
			// instead of the list.
			loadPage();
		}
	}
	
	/**
	 * Used when the stored flag is already "y" but a coordinate is "0"; it refreshes the
	 * coordinates without changing the flag and then sends them to the server.
	 */
	private void updateLocation(){
		DialogView.progressDialogShow(mContext);
		boolean valid = new LocationFactory(mContext).getLocation(new LocationResult() {
			@Override
			public void onSuccess(double latitude, double longitude) {
				DialogView.progressDialogClose();
				preference.setMYLatitude(String.valueOf(latitude));
				preference.setMYLongitude(String.valueOf(longitude));
				
				new UpdateMyLocationTask(mContext).showProgress(true).execute();
				
			}
			
			@Override
			public void onFail() { mHandler.sendEmptyMessage(0); }
			
		});
		if(!valid){
			DialogView.progressDialogClose();
			mDialog = DialogView.oneButtonDialogShow(mContext, mContext.getString(R.string.cannot_use_location), mContext.getString(R.string.confirm), new OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogView.closeDialog(mDialog);
				}
			});
			mDialog.show();
		}
	}
	
	private class UpdateMyLocationTask extends  BaseAsyncTask<Map<String, String>> {

		public UpdateMyLocationTask(Context context) {
			super(context);
		}
		
		@Override
		public Map<String, String> call() throws Exception {
			GeneralApi http = new GeneralApi(context);
			Map<String, String> result;
			result = http.updateUserLocation();
			// A result_code other than RequestResult.SUCCESS becomes a BaseException carrying the
			// server's message.
			if(!result.get("result_code").equals(RequestResult.SUCCESS)){
				throw new BaseException(result.get("message"));
			}
			return result;
		}

		@Override
		protected void onSuccess(Map<String, String> t) throws Exception {
			super.onSuccess(t);
			// onSuccess and onException both reload, so the list appears whether or not the
			// location update reached the server.
			loadPage();
		}
		
		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			loadPage();
		}

	}
	
	private class LoadFindListTask extends BaseAsyncTask<UserProfileList> {
		int sortType;
		
		public LoadFindListTask(Context context, int sort) {
			super(context);
			this.sortType = sort;
		}

		@Override
		public UserProfileList call() throws Exception {
			ListApi api = new ListApi(context);
			GeoUserInfo info = new GeoUserInfo();
			
			// Every request takes its filters from preferences and its paging from the scroller,
			// so changing either before execute changes what is fetched.
			info.distance = String.valueOf(preference.getFilterDistance());
			info.age = String.valueOf(preference.getFilterPeopleAge());
			info.fromAge = String.valueOf(preference.getFilterFromAge());
			info.toAge = String.valueOf(preference.getFilterToAge());
			info.gender = preference.getFilterPeopleGender();
			info.interest = preference.getFilterInterest();
			info.limit = String.valueOf(scroller.getPageLimit());
			info.page = String.valueOf(scroller.getCurrentPage());
			
			UserProfileList result;

			// The distance sort needs location use not set to "n" and the GPS provider enabled;
			// otherwise TerminateException reaches onException, which shows the location prompt
			// instead of an error.
			if( sortType == UserPageView.SORT_DISTANCE){
				// 거리순 (GeoUserList)	
				if(preference.getUseLocationInfo().equals("n") || !mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)){
					// TerminateException
					throw new TerminateException();
				}
				result = api.getGeoUserList(info);
			}else if(sortType == UserPageView.SORT_NEW){
				// 신규 (NewUserList)
				result = api.getNewUserList(info);
			}else{
				// 최근접속순 (RecentUserList)
				if ("0".equals(info.latitude) || "0".equals(info.longitude) || "n".equals(preference.getUseLocationInfo())) {
					info.userLocation = "n";
				}else {
					info.userLocation = "y";
				}
				
				result = api.getRecentUserList(info);
			}

			// Any result code other than SUCCESS becomes a BaseException carrying the server
			// message, which onException then shows in a dialog.
			if(result.resultCode.equals(RequestResult.SUCCESS)){
				return result; 
			}else{
				throw new BaseException(result.message);
			}
		}

		@Override
		protected void onSuccess(UserProfileList result) throws Exception {
			super.onSuccess(result);
			// Page 1 replaces the list and later pages append: reload sets page 1 and clears, then
			// a scroll moves to page 2 and adds to it. An empty page 1 shows the empty view; an
			// empty later page changes nothing.
			if(result.profiles.size() >0){
				if(scroller.getCurrentPage() == 1){
					list.clear();
				}
				for(int i=0; i<result.profiles.size(); i++){
					list.add(result.profiles.get(i));
				}
				
				boardAdapter.notifyDataSetChanged();
				displayList();
			}else{
				if(scroller.getCurrentPage() == 1){
					displayEmpty();
				}
			}
			mRefreshLayout.setRefreshing(false);
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			// Other exceptions show the server message for BaseException, or a generic connection
			// error string, then switch to the empty view.
			if(e instanceof TerminateException){
				displayLocation();
			}else{
				String msg;
				if(e instanceof BaseException){
					msg = e.getMessage();
				}else{
					msg = context.getString(R.string.temp_connection_err);
				}
				mDialog =  DialogView.oneButtonDialogShow(context, msg , context.getString(R.string.confirm), new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogView.closeDialog(mDialog);	
					}
				});
				mDialog.show();
				displayEmpty();
				mRefreshLayout.setRefreshing(false);
			}
		}

		
	}
	
	/**
	 * Default filters: empty gender and interest, ages 1 to 99, distance 200.
	 */
	private void initFilter(){
		preference.setFilterGender("");
		preference.setFilterFromAge(1);
		preference.setFilterToAge(99);
		preference.setFilterDistance(200);
		preference.setFilterInterest("");
	}
	
	private void loadPage(){
		// Shows a progress dialog and uses the sort type held when it is called; the page number
		// is read later, inside call().
		new LoadFindListTask(mContext, currentSortType).showProgress(true).execute();
	}
	
	public void reload(){
		scroller.setCurrentPage(1);
		loadPage();
	}

	private void loadNextPage(){
		// The page is advanced before the task runs and no progress dialog is shown, so paging
		// stays quiet; for example, page 3 becomes 4 and onSuccess appends the results.
		int nextPage = scroller.getCurrentPage()+1;
		scroller.setCurrentPage(nextPage);
		
		new LoadFindListTask(mContext, currentSortType).showProgress(false).execute();	
	}
	
	class LoadNextPager implements AddingScrollAddListener {
		@Override
		public void add() {
			loadNextPage();
		}
	}

	class SearchUsercodeListener extends PostTaskListener{

		@Override
		public void onSuccess(Object obj) {
			// Search results replace the whole list, and the page resets to 1 so the next paging
			// step counts from there.
			scroller.setCurrentPage(1);
			list.clear();
			
			UserProfileList result = (UserProfileList) obj;
			
			for(int i=0; i<result.profiles.size(); i++){
				list.add(result.profiles.get(i));
			}
			if(list.size() > 0){
				displayList();
			}else{
				displayEmpty();
			}
			boardAdapter.notifyDataSetChanged();
		}

		@Override
		public void onException(Object obj) {
			// On failure the list is emptied, but the visible panel is not switched.
			scroller.setCurrentPage(1);
			list.clear();
			boardLayout.setSelection(1);
			boardAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Each of the three display methods makes one panel VISIBLE and the other two INVISIBLE, so
	 * the panels keep their layout space.
	 */
	private void displayList(){
		boardLayout.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.INVISIBLE);
		prohibitLocationView.setVisibility(View.INVISIBLE);
	}
	
	private void displayEmpty(){
		boardLayout.setVisibility(View.INVISIBLE);
		mEmptyView.setVisibility(View.VISIBLE);
		prohibitLocationView.setVisibility(View.INVISIBLE);
	}
	private void displayLocation(){
		boardLayout.setVisibility(View.INVISIBLE);
		mEmptyView.setVisibility(View.INVISIBLE);
		prohibitLocationView.setVisibility(View.VISIBLE);
		// The sorting guide is shown at most once; the preference is cleared before the activity
		// is asked to show it.
		if(preference.getShowSortingGuide()){
			preference.setShowSortingGuide(false);
			((PeopleActivity)mContext).activeSortingGuide();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A filter screen reloads the list only on RESULT_OK; on return from location settings the
		// GPS provider is checked again, reading the location if it is on and showing the GPS
		// dialog again if it is off.
		if(requestCode == FILTER_ACTIVIY_REQUEST_CODE){
			if(resultCode == Activity.RESULT_OK){
				loadPage();
			}
		}else if(requestCode == SETTING_GPS_REQUEST_CODE) {
			if(mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				setUseLocationInfo();
			}else{
				makeGpsDialog();
			}
	    }
	}
}
