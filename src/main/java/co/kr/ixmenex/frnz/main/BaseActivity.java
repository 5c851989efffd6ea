/*
 * Base for the app's activities: it creates a PreferencesManager in onCreate for subclasses, opens
 * and closes an IgawCommon session on resume and pause, and starts and stops Google Analytics
 * activity tracking. The tracker is fetched in onStart, so the tracking helpers send nothing
 * before the first onStart. On destroy it recycles the window's view tree and requests garbage
 * collection.
 */
package co.kr.ixmenex.frnz.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.util.RecycleUtils;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.igaworks.IgawCommon;

/**
 * 
 * 지속적으로 쓰는 클래스들은 각각의 클래스에 남겨두지만
 * 잠시 사용하는 놈들은 이곳에서 처리한다.
 *
 */
public abstract class BaseActivity extends FragmentActivity  {
	public PreferencesManager preference;

	final String GA_ID = "UA-XXXXXXXX-1";
	Tracker tracker=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses must call super.onCreate before reading preference.
		preference = new PreferencesManager(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IgawCommon.startSession(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		IgawCommon.endSession();
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  EasyTracker.getInstance(this).activityStart(this);
	  tracker = GoogleAnalytics.getInstance(this).getTracker(GA_ID);
	}
	
	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
    }
	
	protected void trackScreen(int screen){
		String screenName = getString(screen);
		if(tracker!=null){
			tracker.send(MapBuilder.createAppView().set("&cd", screenName).build());
		}
	}
	
	protected void trackScreenEvent(int screen, int category, int action, int label){
		String screenStr = getString(screen);
		String categoryStr = getString(category);
		String actionStr = getString(action);
		String labelStr;
		// A label of 0 sends the event with no label.
		if(label==0) labelStr = null;
		else labelStr = getString(label);
		
		if(tracker!=null){
			// Setting the screen name on the tracker makes both the app view and the event carry
			// it; clearing it afterward keeps later hits from inheriting it.
			tracker.set("&cd", screenStr);
			tracker.send(MapBuilder.createAppView().build());
			tracker.send(MapBuilder.createEvent(categoryStr, actionStr, labelStr, null).build());
			tracker.set("&cd", null);
		}
	}
}
