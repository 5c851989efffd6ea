/*
 * Shows the settings screen, sends taps on its rows to the matching sub-screens, and runs a
 * location-sharing toggle. The toggle state lives in locationFlag and the switch image; both are
 * set from the stored preference at start and afterwards only by UpdateUseLocationInfoListener
 * once the update task reports a result. Turning sharing on goes through a GPS check: if GPS is
 * off, a dialog offers the system location settings, and on return onActivityResult checks again.
 * Once GPS is on, updateLocation gets coordinates, stores them and only then sends "y"; a failed
 * fix reaches the UI through mHandler.
 */
package co.kr.ixmenex.frnz.page.me;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.manager.AppManager;
import co.kr.ixmenex.frnz.page.me.settings.AccountSettingActivity;
import co.kr.ixmenex.frnz.page.me.settings.AlarmSettingActivity;
import co.kr.ixmenex.frnz.page.me.settings.BlockListActivity;
import co.kr.ixmenex.frnz.page.me.settings.LockSettingActivity;
import co.kr.ixmenex.frnz.page.me.settings.TranslatorActivity;
import co.kr.ixmenex.frnz.page.me.settings.VersionActivity;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.UpdateUseLocationInfoTask;
import co.kr.ixmenex.frnz.util.LocationFactory;
import co.kr.ixmenex.frnz.util.LocationResult;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Request code for the system location settings screen; onActivityResult matches it to check
	 * GPS again when the user comes back.
	 */
	private static final int SETTING_GPS_REQUEST_CODE = 1010;
	
	/**
	 * Holds the dialog shown most recently; every close listener closes whatever this field points
	 * to, so showing a new dialog changes what they close.
	 */
	Dialog mDialog;
	ImageView locationSwitch;
	/**
	 * True when sharing is on; it decides whether a tap on the switch turns sharing off or starts
	 * the enable flow.
	 */
	boolean locationFlag;
	LocationManager mLocationMgr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		// Used before each enable attempt to test whether the GPS provider is on.
		mLocationMgr = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		
		ActionTitle titleBar = new ActionTitle(this, findViewById(R.id.settings_title), ActionTitle.TITLE_THEME_GREEN);
		titleBar.setTitleText(getString(R.string.setting_title));
		titleBar.setLeftAction(R.drawable.actionbar_left_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.setting_account).setOnClickListener(this);
		findViewById(R.id.setting_friend).setOnClickListener(this);
		findViewById(R.id.setting_alarm).setOnClickListener(this);
		findViewById(R.id.setting_lock).setOnClickListener(this);
		findViewById(R.id.setting_version).setOnClickListener(this);
		((TextView)findViewById(R.id.setting_reset_btn)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.setting_reset_btn)).setOnClickListener(this);
		findViewById(R.id.setting_chatting).setOnClickListener(this);
		((ImageView)findViewById(R.id.setting_location_switch)).setOnClickListener(this);
		findViewById(R.id.setting_translator).setOnClickListener(this);
		
		locationSwitch = (ImageView)findViewById(R.id.setting_location_switch);
		// Any stored value other than "n" is treated as on.
		if(preference.getUseLocationInfo().equals("n")){
			locationFlag = false;
			locationSwitch.setImageResource(R.drawable.settings_toggle_off);
		}else{
			locationFlag = true;
			locationSwitch.setImageResource(R.drawable.settings_toggle_on);
		}
		
		setVersionText();
	}
	
	private void setVersionText() {
		((TextView)findViewById(R.id.setting_version_info))
			.setText(AppManager.getVersionName(this));
		
		// The version text is shown in a highlight colour only when AppManager reports a newer
		// version.
		if(AppManager.isNewVersionExist(this, super.preference)) {
			((TextView)findViewById(R.id.setting_version_info))
				.setTextColor(Color.parseColor("#ff8575"));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.setting_version:
			trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_version, 0);
			startActivity(new Intent(this, VersionActivity.class));
			break;
		case R.id.setting_lock:
			trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_lock, 0);
			startActivity(new Intent(this, LockSettingActivity.class));
			break;
		case R.id.setting_account:
			trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_account, 0);
			// Request code 5 is matched in onActivityResult, where a RESULT_OK return closes this
			// screen as well.
			startActivityForResult(new Intent(this, AccountSettingActivity.class), 5);
			break;
		case R.id.setting_friend:
			trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_block, 0);
			startActivity(new Intent(this, BlockListActivity.class));
			break;
		case R.id.setting_alarm:
			trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_noti, 0);
			startActivity(new Intent(this, AlarmSettingActivity.class));
			break;
		case R.id.setting_location_switch:
			// Turning off needs no GPS and sends "n" at once, while turning on first needs the GPS
			// provider to be enabled.
			if(locationFlag) {
				trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_location_off, 0);
				new UpdateUseLocationInfoTask(this, "n", new UpdateUseLocationInfoListener())
					.showProgress(true)
					.execute();
			} else {
				if(mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					updateLocation();
				} else {
					makeGpsDialog();
				}
			}
			break;
		case R.id.setting_translator:
			startActivity(new Intent(this, TranslatorActivity.class));
			break;
		case R.id.setting_reset_btn:
			Toast.makeText(this, "reset", Toast.LENGTH_SHORT).show();
			break;
		default:
			;
		}
	}
	
	/**
	 * Applies the value the task returns, which the cast requires to be a String: "y" turns the
	 * toggle on and anything else turns it off. The flag, the preference and the image are updated
	 * together so they stay in step.
	 */
	class UpdateUseLocationInfoListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			if(((String)obj).equals("y")) {
				locationFlag = true;
				preference.setUseLocationInfo("y");
				locationSwitch.setImageResource(R.drawable.settings_toggle_on);
			}else{
				locationFlag = false;
				preference.setUseLocationInfo("n");
				locationSwitch.setImageResource(R.drawable.settings_toggle_off);
			}
		}
	}
	
	private void enableLocationSettings() {
		Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivityForResult(settingsIntent, SETTING_GPS_REQUEST_CODE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If GPS is still off after the settings screen, the dialog appears again, so the user
		// keeps returning here until they enable GPS or cancel.
		if(requestCode == SETTING_GPS_REQUEST_CODE) {
			if(mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				updateLocation();
			} else {
				makeGpsDialog();
			}
		} else if(requestCode == 5 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	private void makeGpsDialog() {
		mDialog = DialogView.twoLineTwoButtonDialog(this, getResources().getString(R.string.use_gps_text_new), getResources().getString(R.string.use_gps_text2), getResources().getString(R.string.confirm), getString(R.string.cancel), new UseGPSEnableClickListener(), new NotUseGPSEnableClickListener());
		mDialog.show();
	}
	
	/**
	 * Shows progress, records the tracking event and asks LocationFactory for a fix. The toggle
	 * itself changes only later, through the task listener. A false return from getLocation means
	 * no fix was started, so the progress is closed and a "cannot use location" dialog is shown at
	 * once.
	 */
	private void updateLocation() {
		DialogView.progressDialogShow(this);
		boolean result = false;
		trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_location_on, 0);
		result = new LocationFactory(this).getLocation(new LocationResult(){
			@Override
			public void onSuccess(double latitude, double longitude) {
				DialogView.progressDialogClose();
				// Coordinates are saved as strings, for example 37.5 becomes "37.5", before the
				// server is asked to turn sharing on.
				preference.setMYLatitude(String.valueOf(latitude));
				preference.setMYLongitude(String.valueOf(longitude));
				
				new UpdateUseLocationInfoTask(SettingActivity.this, "y", new UpdateUseLocationInfoListener())
					.showProgress(true)
					.execute();
			}

			@Override
			public void onFail() {
				// The handler is created while this activity is built, so the dialog work it does
				// runs on that thread's looper and not on the thread that called onFail.
				mHandler.sendEmptyMessage(0);
			}
		});
		if(!result) {
			DialogView.progressDialogClose();
			mDialog = DialogView.oneButtonDialogShow(this, getString(R.string.cannot_use_location), getString(R.string.confirm), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogView.closeDialog(mDialog);
				}
			});
			mDialog.show();
		}
	}
	
	/**
	 * Checks GPS again when the user confirms, because it may have been switched on while the
	 * dialog was open, and in that case goes straight to updateLocation.
	 */
	class UseGPSEnableClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			DialogView.closeDialog(mDialog);
			if(!mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				enableLocationSettings();
			} else {
				updateLocation();
			}
		}
	}
	
	class NotUseGPSEnableClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			DialogView.closeDialog(mDialog);
		}
	}
	
	/**
	 * Reacts to any message the same way, without reading what or arg fields: it closes the
	 * progress and shows the "cannot get location" dialog.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogView.progressDialogClose();
			mDialog = DialogView.oneButtonDialogShow(SettingActivity.this, getString(R.string.cannot_get_location), getString(R.string.confirm), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogView.closeDialog(mDialog);
				}
			});
			mDialog.show();
		}
	};
}
