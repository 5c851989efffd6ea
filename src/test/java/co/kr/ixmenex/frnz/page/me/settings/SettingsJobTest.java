/*
 * Walks the settings screen's entries: the PIN lock with its keypad screen and the screen-off
 * receiver, version and account, the location switch, the block list, alarm switches and the
 * translator. JUnit makes a new test instance per test, so each test gets its own SettingActivity.
 * open clicks an entry and builds the screen it starts. Lock screens are driven through locker,
 * which types PINs and passes a result back only when the keypad screen closes.
 */
package co.kr.ixmenex.frnz.page.me.settings;

import static co.kr.ixmenex.frnz.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.TestSupport;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.page.chat.backend.CommonReceiver;
import co.kr.ixmenex.frnz.page.me.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Built when the test instance is made, so each test starts from a fresh settings screen.
	 */
	private final SettingActivity settings = buildActivity(SettingActivity.class).setup().get();

	private <T extends Activity> T open(int item, Class<T> screen) {
		settings.findViewById(item).performClick();
		// Consumes the next started intent and builds the chosen screen from it.
		return buildActivity(screen, shadowOf(settings).getNextStartedActivity()).setup().get();
	}

	/**
	 * KEYS[d] is digit d's key id, so the order must stay 0 to 9.
	 */
	private static final int[] KEYS = { R.id.keypad_0, R.id.keypad_1, R.id.keypad_2, R.id.keypad_3, R.id.keypad_4,
			R.id.keypad_5, R.id.keypad_6, R.id.keypad_7, R.id.keypad_8, R.id.keypad_9 };

	/** Opens the locker that lock started and types the PINs; tells whether it closed. */
	private static boolean locker(Activity lock, String... pins) {
		Intent started = shadowOf(lock).getNextStartedActivity();
		LockerActivity locker = buildActivity(LockerActivity.class, started).setup().get();
		for (String pin : pins)
			for (char c : pin.toCharArray())
				locker.findViewById(KEYS[c - '0']).performClick();
		// Only a closed locker delivers its result; when it stays open, the lock screen gets
		// nothing.
		if (locker.isFinishing())
			shadowOf(lock).receiveResult(started, shadowOf(locker).getResultCode(), null);
		return locker.isFinishing();
	}

	@Test
	public void lockSetChangeShowAndTurnOff() {
		PreferencesManager pref = new PreferencesManager(app);
		settings.findViewById(R.id.setting_lock).performClick();
		ActivityController<LockSettingActivity> lc = buildActivity(LockSettingActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
		Activity lock = lc.get();
		lock.findViewById(R.id.lock_use_switch).performClick();
		// Turning the lock on asks for a PIN and a confirmation; 1234 then 1243 differ, so the
		// locker stays open.
		assertFalse(locker(lock, "1234", "1243"));
		lock.findViewById(R.id.lock_use_switch).performClick();
		assertTrue(locker(lock, "1234", "1234"));
		assertTrue(pref.getUsePassword());
		// Takes the lock screen through pause and resume before the next action.
		lc.pause().resume();
		lock.findViewById(R.id.lock_change_btn).performClick();
		// Changing the PIN asks for the current one, then the new one twice. 0000 is not the
		// current 1234, so the locker closes only after the correct PIN and the matching 5678 pair
		// follow.
		assertTrue(locker(lock, "0000", "1234", "5678", "5678"));
		assertEquals("5678", pref.getMyPassword());
		lc.pause().resume();

		// the screen goes off while the app is in front: the lock shows
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, SettingActivity.class);
		// Makes SettingActivity the top of the running task, so the receiver sees the app in
		// front.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		new CommonReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
		// The default of -1 makes a missing extra fail; the started locker must carry
		// INPUT_PASSWORD_SCREENOFF.
		assertEquals(LockerActivity.INPUT_PASSWORD_SCREENOFF, shadowOf(app).getNextStartedActivity().getIntExtra("lock_openpage", -1));
		// and while no task of the app's is running: no lock
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		new CommonReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
		// With no running task, the receiver starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());

		lock.findViewById(R.id.lock_use_switch).performClick();
		// Turning the lock off asks for the current PIN, now 5678, so 1234 is refused.
		assertFalse(locker(lock, "1234"));
		lock.findViewById(R.id.lock_use_switch).performClick();
		assertTrue(locker(lock, "5678"));
		assertFalse(pref.getUsePassword());
	}

	@Test
	public void versionAccountAndLocationSwitch() throws Exception {
		PreferencesManager pref = TestSupport.signedIn("settings");
		GeneralApi api = new GeneralApi(app);
		TestSupport.launchSignedIn(); // the start stores the server's latest version, newer than this one
		VersionActivity version = open(R.id.setting_version, VersionActivity.class);
		// The version row must show the stored latest version, ending in " 1.1".
		assertTrue(((TextView) version.findViewById(R.id.version_new_show)).getText().toString().endsWith(" 1.1"));
		version.findViewById(R.id.version_new_show).performClick();
		// Tapping the version row must open a link whose data ends with id= and the package name.
		assertTrue(shadowOf(version).getNextStartedActivity().getDataString().endsWith("id=" + app.getPackageName()));
		open(R.id.setting_account, AccountSettingActivity.class);

		settings.findViewById(R.id.setting_location_switch).performClick();
		// The first tap turns location off; both the local flag and the server's flag must read n.
		waitFor(() -> "n".equals(pref.getUseLocationInfo()) && "n".equals(api.getMyProfile().get("use_my_location_fl")));
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled before location is turned back on, and the fix at 37.5, 127.0 lets the
		// switch finish with y on both sides.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		settings.findViewById(R.id.setting_location_switch).performClick();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.5);
		fix.setLongitude(127.0);
		shadowOf(lm).simulateLocation(fix);
		waitFor(() -> "y".equals(pref.getUseLocationInfo()) && "y".equals(api.getMyProfile().get("use_my_location_fl")));
	}

	@Test
	public void blockListUnblock() throws Exception {
		String blocked = TestSupport.signedIn("blocked").getMyUserId();
		// Signing in as blocked only yields its id; signing in as blocker then replaces the stored
		// user, so blocker makes the block.
		TestSupport.signedIn("blocker");
		new GeneralApi(app).blockUser(blocked);
		ListView list = (ListView) open(R.id.setting_friend, BlockListActivity.class).findViewById(R.id.block_list_view);
		waitFor(() -> list.getCount() == 1);
		// Makes the list create its row views; without this, getChildAt(0) has no row to click.
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.unblock_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.twoline_twobtn_dlgbtn1).performClick();
		waitFor(() -> list.getCount() == 0);
		assertEquals(0, new ListApi(app).getBlockList().profiles.size());
	}

	@Test
	public void notificationSwitches() throws Exception {
		PreferencesManager pref = TestSupport.signedIn("alarms");
		AlarmSettingActivity alarms = open(R.id.setting_alarm, AlarmSettingActivity.class);
		// A set noticeFlag shows the alarm settings have loaded before any switch is pressed.
		waitFor(() -> alarms.noticeFlag != null);
		alarms.findViewById(R.id.alarm_visitor_switch).performClick();
		waitFor(() -> "n".equals(alarms.visitorFlag));
		assertEquals("n", new GeneralApi(app).getAlarmSettings().get("profile_visit"));
		boolean before = pref.getAlarmFriendMessage();
		alarms.findViewById(R.id.alarm_friend_switch).performClick();
		// The friend switch changes the stored flag at once, so no wait is needed.
		assertEquals(!before, pref.getAlarmFriendMessage());
	}

	@Test
	public void translatorSpeaksTheTranslation() throws Exception {
		TestSupport.signedIn("translate");
		open(R.id.setting_translator, TranslatorActivity.class).findViewById(R.id.btn_kr_en).performClick();
		Bundle heard = new Bundle();
		heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("안녕하세요")));
		// Delivers the phrase to the latest recognizer as if it had been heard after the
		// Korean-to-English button.
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		waitFor(() -> tts.getLastSpokenText() != null);
		// The spoken text must be the heard phrase with an [en] prefix.
		assertEquals("[en] 안녕하세요", tts.getLastSpokenText());
	}
}
