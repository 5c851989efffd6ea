/*
 * Hosts the app's five bottom tabs (feed, nearby people, write, activity record, my profile) as
 * embedded activities in a TabHost, and runs the startup sequence. onCreate updates stored
 * preferences (sort order, test version, country, language), registers for push, builds the tabs,
 * then chains optional popups: an event dialog activity, then the recommender dialog activity,
 * then the attendance dialog. onActivityResult resumes that chain after each activity returns.
 * Tabs are switched from the custom bottom buttons, from launch or new-intent extras through
 * initMainTab, and from other screens through setCurrentTab; these paths reset the icons to normal
 * and then mark the selected one pressed.
 */
package co.kr.ixmenex.frnz.main;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.CountryListData;
import co.kr.ixmenex.frnz.gcm.GCMIntentService;
import co.kr.ixmenex.frnz.manager.AppManager;
import co.kr.ixmenex.frnz.manager.DataBaseManager;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.page.activity.NotiCenterActivity;
import co.kr.ixmenex.frnz.page.feed.FeedViewActivity;
import co.kr.ixmenex.frnz.page.me.MeViewActivity;
import co.kr.ixmenex.frnz.page.more.interest.BoardWriteActivity;
import co.kr.ixmenex.frnz.page.people.PeopleViewActivity;
import co.kr.ixmenex.frnz.tasks.AttendaceRewardTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.SetMyCountryTask;
import co.kr.ixmenex.frnz.tasks.SetMyLanguageTask;
import co.kr.ixmenex.frnz.util.RecycleUtils;

import com.google.android.gcm.GCMRegistrar;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainTabActivity extends TabActivity implements TabHost.OnTabChangeListener, View.OnClickListener {

	/**
	 * Bundle keys for tab selection; initMainTab reads TAB_KEY, INDICATOR_KEY, INTEREST_ID and
	 * INTEREST_SUBJECT.
	 */
	public static final String TAB_KEY = "tab_key";
	public static final String INTEREST_ID = "interest_id";
	public static final String INTEREST_SUBJECT = "interest_subj";
	public static final String INDICATOR_KEY = "indicator_key";
	public static final String INTEREST_TYPE = "interest_type";
	public static final String INTEREST_IS_COMMERCIAL = "interest_commercial";

	/**
	 * These indices must match the order of the addTab calls in setTabPages, because
	 * tabHost.setCurrentTab and the tabImg array are both indexed by them.
	 */
	public static final int TAB_FEED = 0; // 뉴스피드
	public static final int TAB_PEOPLE = 1; // 주변 친구
	public static final int TAB_WRITE = 2; // 폼 작성
	public static final int TAB_ACTIVITY = 3; // 활동기록
	public static final int TAB_ME = 4; // 나의 프로필
	public static final int TAB_MAX = 5;

	/**
	 * Set to this in every onCreate, so it refers to the most recently created instance.
	 */
	public static Context context;
	Toast finToast;
	PreferencesManager preference;
	DataBaseManager db;
	
	/**
	 * Request code for the write screen opened by the third bottom button; a RESULT_OK return
	 * switches back to the feed tab.
	 */
	public static final int NEWSFEED_WRITE = 10050;
	
	/* 친구추천 alert */
	/* 행사 팝업 alert */
	final int RECOMMENDER_DIALOG = 1010;
	final int EVENT_DIALOG = 1020;
	
	/**
	 * Static slot for the attendance dialog, so AttendanceClickListener can close whatever dialog
	 * processAttedanceEvent last showed.
	 */
	private static Dialog mDialog;

	private TabHost tabHost;
	private Intent tabIntent;
	private ImageView[] tabImg = new ImageView[TAB_MAX];
	ImageView writeBtn;
	TextView chatNew, moreNew;
	/**
	 * True only during the 2000 ms window after the first exit prompt in finishApp.
	 */
	private boolean readyFinish = false;
	Timer finTimer = new Timer();

	public static final String DISTANCE_ALL = "";
	public static final String DISTANCE_1 = "5";
	public static final String DISTANCE_2 = "50";
	public static final String DISTANCE_3 = "500";
	public static final String DISTANCE_MAX = "20038";

	public static final int DISTANCE_ALL_POSITION = 0;
	public static final int DISTANCE_1_POSITION = 1;
	public static final int DISTANCE_2_POSITION = 2;
	public static final int DISTANCE_3_POSITION = 3;
	public static final int DISTANCE_4_POSITION = 4;
	
	/**
	 * Written to preferences on every start; onCreate compares the stored value numerically with 2
	 * to decide whether to copy the people-country filter.
	 */
	public static final String ENG_TEST_VERSION = "2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_layout);
		context = this;
		readyFinish = false;
		preference = new PreferencesManager(this);
		
		// Forces the user page sort to 2 on every launch, writing only when the stored value
		// differs.
		if(preference.getUserPageSort() != 2) {
			preference.setUserPageSort(2);
		}
		
		// When the stored test version parses below 2, the list from
		// getFilterPeopleCountrySetForTestVersion_2 is copied into the current filter, but only if
		// it is non-empty. The version stamp below then makes later launches skip this.
		// Integer.parseInt throws if the stored text is not a number.
		if(Integer.parseInt(preference.getTestVersion()) < 2) {
			ArrayList<CountryListData> item = preference.getFilterPeopleCountrySetForTestVersion_2();
			if(item.size() > 0) {
				preference.setFilterPeopleCountrySet ( item );
			}
		}
		preference.setTestVersion(ENG_TEST_VERSION);
		
		// An empty or "zz" country falls back to the device locale's country, lowercased; for
		// example, locale ko_KR stores "kr".
		if("".equals(preference.getMyCountry()) || preference.getMyCountry().equalsIgnoreCase("zz")) {
			Locale locale = this.getResources().getConfiguration().locale;
			preference.setMyCountry( locale.getCountry().toLowerCase() );
		}
		// "n" means the server has not been told yet. SetMyCountryListener sets it to "y" only on
		// success, so a failed send is tried again on the next onCreate. The language block below
		// works the same way, but shows a progress indicator.
		if("n".equals(preference.getNotifyMyCountry())) {
			new SetMyCountryTask(this, preference.getMyCountry(), new SetMyCountryListener()).showProgress(false).execute();
		}
		
		if("".equals(preference.getMyLanguage())) {
			Locale locale = this.getResources().getConfiguration().locale;
			preference.setMyLanguage( locale.getLanguage().toLowerCase() );
		}
		if("n".equals(preference.getNotifyMyLanguage())) {
			new SetMyLanguageTask(this, preference.getMyLanguage(), new SetMyLanguageListener()).showProgress(true).execute();
		}
		
		// 푸시 토큰: GCMIntentService.onRegistered가 저장하고 서버로 보낸다.
		GCMRegistrar.register(this, GCMIntentService.PROJECT_ID);
		
		db = new DataBaseManager(this);
		
		// Each custom bottom button is routed to onClick, and each tabImg slot is filled at the
		// index of its TAB_ constant.
		findViewById(R.id.btn_tab1).setOnClickListener(this);
		tabImg[TAB_FEED] = (ImageView) findViewById(R.id.img_tab1);
		
		findViewById(R.id.btn_tab2).setOnClickListener(this);
		tabImg[TAB_PEOPLE] = (ImageView) findViewById(R.id.img_tab2);
		
		findViewById(R.id.btn_tab3).setOnClickListener(this);
		tabImg[TAB_WRITE] = (ImageView) findViewById(R.id.img_tab3);
		
		findViewById(R.id.btn_tab4).setOnClickListener(this);
		tabImg[TAB_ACTIVITY] = (ImageView) findViewById(R.id.img_tab4);
		
		findViewById(R.id.btn_tab5).setOnClickListener(this);
		tabImg[TAB_ME] = (ImageView) findViewById(R.id.img_tab5);
		
		chatNew = (TextView) findViewById(R.id.chat_new_mark);
		moreNew = (TextView) findViewById(R.id.more_new_mark);
		refreshNewMark();
		
		// TAB 생성
		setTabPages();

		// 행사 팝업이 있는지 체크
		if( preference.getExistEventPopup().equals("y") ) {
			// 행사 팝업 수신 거절을 한 상태라면 알리지 않는다. SP 이용해서 확인
			ArrayList<String> urls = preference.getHideEventPopupList();
			// A null hidden list counts as nothing hidden. The return skips the recommender and
			// attendance steps, which onActivityResult continues. On this launch it also skips
			// initMainTab with the launch extras and the key-hash log.
			if(urls == null || ! urls.contains( preference.getEventPopupImgUrl() )) {
				Intent evtIntent = new Intent(MainTabActivity.this, EventDialogActivity.class);
				startActivityForResult(evtIntent, EVENT_DIALOG);
				return;
			}
		}
		
		// 친구추천 사용 유,무 확인
		if( preference.getUseInvited().equals("n") && preference.getRejectInvited()==false) {
			// Show the recommender dialog first; attendance follows only after it returns through
			// onActivityResult. Otherwise, attendance is shown right away.
			Intent recomIntent = new Intent(MainTabActivity.this, RecommandDialogActivity.class);
			startActivityForResult(recomIntent, RECOMMENDER_DIALOG);
		}
		
		// 출석 이벤트 처리
		else {	
			processAttedanceEvent();
		}
		
		// Launch extras can pick a tab and sub-tab; this must come after setTabPages, since
		// initMainTab needs tabHost and the embedded activities.
		Bundle extras = getIntent().getExtras();
		
		if(extras!=null){
			initMainTab(extras);
		}
		
		getAppKeyHash();
	}
	
	/**
	 * Logs a Base64 SHA-1 digest of each signing certificate the package reports (Base64.DEFAULT
	 * adds a trailing newline); any exception is only logged.
	 */
	private void getAppKeyHash(){
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.e("devlog", "<<<<<<<<<<<<<<<<<<<<<<<<<< Hash key = " + keyHash);
            }
        } catch (Exception e) {
            Log.e("name not found", e.toString());
        }
    }
	
	/**
	 * The dialog appears only while the stored flag is "y"; AttendanceRewardListener sets it to
	 * "n" after a successful claim.
	 */
	private void processAttedanceEvent(){
		if( preference.getAttendanceValid().equals("y")) {
			mDialog = DialogView.attendanceDialog(this, new AttendanceClickListener(), preference.getAttendanceDays() );
			mDialog.show();
		}
	}
	public static void showDialog(Dialog mDialog2) {
		if(mDialog != null) {
			DialogView.closeDialog(mDialog2);
		} 
		else {
			mDialog = mDialog2;
			mDialog.show();
		}
	}
	public static void closeDialog(Dialog mDialog2) {
		DialogView.closeDialog(mDialog);
		mDialog = null;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// onCreate returned early for the event popup, so the same recommender-or-attendance
		// choice is repeated here.
		if(requestCode == EVENT_DIALOG) {
			// 친구초대 수신 거절을 한 상태라면 알리지 않는다. SP 이용해서 확인
			if( preference.getUseInvited().equals("n") && preference.getRejectInvited()==false) {
				Intent recomIntent = new Intent(MainTabActivity.this, RecommandDialogActivity.class);
				startActivityForResult(recomIntent, RECOMMENDER_DIALOG);
			}
			else {	
				// 출석 이벤트 처리
				processAttedanceEvent();
			}
		}
		else if(requestCode == RECOMMENDER_DIALOG) {
			// The result code is not checked, so closing the recommender or claiming the reward
			// both lead to attendance.
			processAttedanceEvent();
		}
		else if(resultCode == RESULT_OK && requestCode == NEWSFEED_WRITE) {
			Bundle bundle = new Bundle();
			bundle.putInt(TAB_KEY, MainTabActivity.TAB_FEED);
			
			initMainTab(bundle);
		}
	}

	/** 하단에 탭 배치 */
	private void setTabPages() {
		
		// The tags "feed", "people" and "me" must stay as they are, because getFeedActivity,
		// getPeopleActivity and getMeActivity look up the embedded activities by them.
		tabHost = getTabHost();
		
		/** 뉴스피드 탭 */
		tabIntent = new Intent(this, FeedViewActivity.class);
		tabHost.addTab(tabHost.newTabSpec( "feed" ).setIndicator("").setContent(tabIntent));
		
		/** 주변친구 탭 */
		tabIntent = new Intent(this, PeopleViewActivity.class);
		// Passes the launch intent's moveto_friend flag to the people tab; it is false when
		// absent.
		tabIntent.putExtra("moveto_friend", getIntent().getBooleanExtra("moveto_friend", false));
		tabHost.addTab(tabHost.newTabSpec( "people" ).setIndicator("").setContent(tabIntent));
		
		/** 각 폼 작성 및 가이드 탭 */
		tabIntent = new Intent(this, BoardWriteActivity.class);
		tabIntent.putExtra("from_newsfeed", false);
		tabHost.addTab(tabHost.newTabSpec( "write" ).setIndicator("").setContent(tabIntent));
		
		/** 활동기록 탭 */
		tabIntent = new Intent(this, NotiCenterActivity.class);
		tabHost.addTab(tabHost.newTabSpec( "activity" ).setIndicator("").setContent(tabIntent));
		
		/** 나의 프로필 탭 */
		tabIntent = new Intent(this, MeViewActivity.class);
		// The profile tab opens on the current user's own id.
		tabIntent.putExtra( "userid_profile", preference.getMyUserId());
		tabHost.addTab(tabHost.newTabSpec( "me" ).setIndicator("me").setContent(tabIntent));
		
		
		
		// Starts on the feed tab with its icon pressed, the same state initMainTab and onClick
		// produce for TAB_FEED.
		tabHost.setCurrentTab(TAB_FEED);
		tabImg[TAB_FEED].setImageResource(R.drawable.myprofile_bottombar_icon1_press);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("devlog", ">>>>>>> onNewIntent with "+ intent.getExtras());
		// The activity is already running here, so new extras go through the same tab selection as
		// at launch.
		Bundle extras = intent.getExtras();
		
		if(extras!=null){
			initMainTab(extras);
		}
	}
	/**
	 * An indicatorIndex of -1 leaves the sub-tab unchanged; any other value goes to the embedded
	 * activity. For example, setCurrentTab(TAB_ME, 2) selects the profile, presses icon5 and calls
	 * setIndicatorIndex(2) on MeViewActivity. TAB_WRITE gets no pressed icon.
	 */
	public void setCurrentTab(int currentTab, int indicatorIndex ) {
		
		tabImg[TAB_FEED].setImageResource(R.drawable.myprofile_bottombar_icon1);
		tabImg[TAB_PEOPLE].setImageResource(R.drawable.myprofile_bottombar_icon2);
		tabImg[TAB_WRITE].setImageResource(R.drawable.myprofile_bottombar_icon3);
		tabImg[TAB_ACTIVITY].setImageResource(R.drawable.myprofile_bottombar_icon4);
		tabImg[TAB_ME].setImageResource(R.drawable.myprofile_bottombar_icon5);
		tabHost.setCurrentTab(currentTab);
		
		if(currentTab == TAB_FEED) {
			tabImg[currentTab].setImageResource(R.drawable.myprofile_bottombar_icon1_press);
			if(indicatorIndex != -1){
				getFeedActivity().setIndicatorIndex(indicatorIndex);
			}
		}
		else if(currentTab == TAB_PEOPLE) {
			tabImg[currentTab].setImageResource(R.drawable.myprofile_bottombar_icon2_press);
			if(indicatorIndex != -1){
				getPeopleActivity().setIndicatorIndex(indicatorIndex);
			}
		}
		else if(currentTab == TAB_ACTIVITY) {
			tabImg[currentTab].setImageResource(R.drawable.myprofile_bottombar_icon4_press);
		}
		else if(currentTab == TAB_ME) {
			tabImg[currentTab].setImageResource(R.drawable.myprofile_bottombar_icon5_press);
			if(indicatorIndex != -1) {
				getMeActivity().setIndicatorIndex(indicatorIndex);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the exit timer so a pending reset task does not run after destroy, then recycles
		// view resources from the whole decor view.
		finTimer.cancel();
		RecycleUtils.recursiveRecycle( getWindow().getDecorView() );
		System.gc();
	}

	@Override
	public void onTabChanged(String tabId) {
		refreshNewMark();
	}
	public void refreshNewMark() {
		// Only moreNew is touched here, and it is always hidden.
		moreNew.setVisibility(View.GONE);
	}
	
	private FeedViewActivity getFeedActivity() {
		FeedViewActivity curActivity = (FeedViewActivity) getLocalActivityManager().getActivity("feed");
		return curActivity;
	}
	private PeopleViewActivity getPeopleActivity() {
		PeopleViewActivity curActivity = (PeopleViewActivity) getLocalActivityManager().getActivity("people");
		return curActivity;
	}
	private MeViewActivity getMeActivity() {
		MeViewActivity curActivity = (MeViewActivity) getLocalActivityManager().getActivity("me");
		return curActivity;
	}
	
	public void initMainTab(Bundle bundle) {
		if(bundle!=null){
			// Bundle.getInt returns 0 for a missing key, so a bundle without TAB_KEY selects
			// TAB_FEED, and a missing INDICATOR_KEY passes 0. For example, {TAB_KEY=1,
			// INDICATOR_KEY=3} selects people, presses icon2 and sets indicator 3.
			int tab = bundle.getInt(TAB_KEY);
			int indicatorIndex = bundle.getInt(INDICATOR_KEY);
			String interestId = bundle.getString(INTEREST_ID);
			String interestSubject = bundle.getString(INTEREST_SUBJECT);
			
			Log.e("devlog", "________tabIndex__________ = " + tab);
			Log.e("devlog", "________indicatorIndex__________ = " + indicatorIndex);
			Log.e("devlog", "________interestId__________ = " + interestId);
			Log.e("devlog", "________interestSubject__________ = " + interestSubject);
			
			tabImg[TAB_FEED].setImageResource(R.drawable.myprofile_bottombar_icon1);
			tabImg[TAB_PEOPLE].setImageResource(R.drawable.myprofile_bottombar_icon2);
			tabImg[TAB_WRITE].setImageResource(R.drawable.myprofile_bottombar_icon3);
			tabImg[TAB_ACTIVITY].setImageResource(R.drawable.myprofile_bottombar_icon4);
			tabImg[TAB_ME].setImageResource(R.drawable.myprofile_bottombar_icon5);
			tabHost.setCurrentTab(tab);
			
			if(tab == TAB_FEED) {
				tabImg[tab].setImageResource(R.drawable.myprofile_bottombar_icon1_press);
				// On the feed tab only a non-empty interest id is applied; the indicator index is
				// not used for this tab.
				if(interestId != null && !"".equals(interestId)) {
					Log.e("devlog", "interestId 1 = " + interestId);
					Log.e("devlog", "interestId subject = " + interestSubject);
					getFeedActivity().setInterestId(interestId, interestSubject);
				}
			}
			else if(tab == TAB_PEOPLE) {
				tabImg[tab].setImageResource(R.drawable.myprofile_bottombar_icon2_press);
				getPeopleActivity().setIndicatorIndex(indicatorIndex);
			}
			else if(tab == TAB_ACTIVITY) {
				tabImg[tab].setImageResource(R.drawable.myprofile_bottombar_icon4_press);
			}
			else if(tab == TAB_ME) {
				tabImg[tab].setImageResource(R.drawable.myprofile_bottombar_icon5_press);
				getMeActivity().setIndicatorIndex(indicatorIndex);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The write button does not switch tabs. It opens the write screen on top with
		// from_newsfeed true, and its result comes back as NEWSFEED_WRITE. The embedded write tab
		// gets false instead.
		case R.id.btn_tab3:
			/** 새로운 글을 작성 및 홍보하는 화면 */
			Intent i = new Intent(MainTabActivity.this, BoardWriteActivity.class);
			i.putExtra("from_newsfeed", true);
			
			startActivityForResult(i, NEWSFEED_WRITE);
			break;
		default:
			// The write icon is not reset, because no button in this switch selects TAB_WRITE.
			tabImg[TAB_FEED].setImageResource(R.drawable.myprofile_bottombar_icon1);
			tabImg[TAB_PEOPLE].setImageResource(R.drawable.myprofile_bottombar_icon2);
			tabImg[TAB_ACTIVITY].setImageResource(R.drawable.myprofile_bottombar_icon4);
			tabImg[TAB_ME].setImageResource(R.drawable.myprofile_bottombar_icon5);
			
			switch (v.getId()) {
			case R.id.btn_tab1:
				tabHost.setCurrentTab(TAB_FEED);
				tabImg[TAB_FEED].setImageResource(R.drawable.myprofile_bottombar_icon1_press);
				break;
			case R.id.btn_tab2:
				tabHost.setCurrentTab(TAB_PEOPLE);
				tabImg[TAB_PEOPLE].setImageResource(R.drawable.myprofile_bottombar_icon2_press);
				break;
			case R.id.btn_tab4:
				tabHost.setCurrentTab(TAB_ACTIVITY);
				tabImg[TAB_ACTIVITY].setImageResource(R.drawable.myprofile_bottombar_icon4_press);
				break;
			case R.id.btn_tab5:
				tabHost.setCurrentTab(TAB_ME);
				tabImg[TAB_ME].setImageResource(R.drawable.myprofile_bottombar_icon5_press);
				break;
			}
		}

	}

	/**
	 * Exits after two presses. The first call shows a toast and schedules a reset after 2000 ms; a
	 * second call inside that window finishes through AppManager. For example, a press at 0 ms and
	 * another at 1500 ms exits, while a second press at 2500 ms only shows the toast again.
	 */
	public void finishApp() {
		if(readyFinish) {
			readyFinish = false;
			AppManager.appFinish(MainTabActivity.this);
			finTimer.cancel();
		}
		else {
			readyFinish = true;
			finToast = Toast.makeText(this, getString(R.string.app_finish_confirm), Toast.LENGTH_LONG);
			finToast.show();
			finTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					finToast.cancel();
					readyFinish = false;
				}
			}, 2000);
		}
	}
	
	class AttendanceClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Closes the dialog before starting the reward request, so it cannot be tapped twice
			// while the task runs.
			DialogView.closeDialog(mDialog);
			new AttendaceRewardTask(MainTabActivity.this, new AttendanceRewardListener()).showProgress(true).execute();
		}
	}
	
	class AttendanceRewardListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			// The task returns the updated bean total as a string; storing it and clearing the
			// attendance flag stops processAttedanceEvent from offering the dialog again.
			String currentBeans = (String) obj;
			preference.setBeans( currentBeans  );
			preference.setAttendanceValid("n");
		}
	}
	
	class SetMyCountryListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			preference.setNotifyMyCountry("y");
		}
	}
	
	class SetMyLanguageListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			preference.setNotifyMyLanguage("y");
		}
	}
}
