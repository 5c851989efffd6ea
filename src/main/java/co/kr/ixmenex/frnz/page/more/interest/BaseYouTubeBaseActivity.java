/*
 * Base for YouTube player screens that hooks session and analytics calls onto the activity
 * lifecycle. onCreate builds the preferences helper that subclasses use. onResume and onPause open
 * and close an IgawCommon session. onStart registers the screen with EasyTracker and fetches the
 * tracker that trackScreen and trackScreenEvent send through, so those helpers send nothing until
 * onStart has run.
 */
package co.kr.ixmenex.frnz.page.more.interest;

import android.os.Bundle;

import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.util.RecycleUtils;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.igaworks.IgawCommon;

public class BaseYouTubeBaseActivity extends YouTubeBaseActivity {
	
	protected PreferencesManager preference;

	final String GA_ID = "UA-00000000-0";
	/**
	 * Stays null until onStart runs, and both track helpers check it and skip sending before then.
	 */
	Tracker tracker = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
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

	/* 메모리 공간 정리  */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Hands the whole decor view tree to RecycleUtils after the base teardown, once the
		// activity no longer needs its views.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}
	
	
    protected void trackScreen( int screen ) {
    	final String screenName = getString( screen );
        
        if ( tracker != null ) {
        	// The "&cd" screen-name parameter is attached to this one hit only and is not stored
        	// on the tracker.
        	tracker.send( MapBuilder.createAppView().set("&cd", screenName).build() );
        }
    }
    
    protected void trackScreenEvent( int screen, int category, int action, int label ) {
    	final String screenName = getString( screen );
    	final String categoryName = getString( category );
    	final String actionName = getString( action );
    	final String labelName;
    	// A label resource id of 0 means there is no label, so null is sent, because getString
    	// would throw for resource 0.
    	if ( label == 0 ) {
    		labelName = null;
    	} else {
    		labelName = getString( label );
    	}
        
        if ( tracker != null ) {
        	// The screen name is set on the tracker so the app view and the event both carry it.
        	// It is cleared afterwards so later hits from this shared tracker do not inherit it.
        	tracker.set("&cd", screenName);
        	tracker.send( MapBuilder.createAppView().build() );
        	tracker.send( MapBuilder.createEvent( categoryName, actionName, labelName, null ).build() );
        	tracker.set("&cd", null);
        }
    }
}
