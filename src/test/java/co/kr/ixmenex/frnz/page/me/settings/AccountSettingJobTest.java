/*
 * Exercises the account settings: changing the password and deleting the account. Both tests build
 * screens with helpers from the account tests, where start builds an activity from an intent and
 * next takes the intent a screen started. Deletion walks from the profile through settings into
 * account settings. It then hands each result back up the chain by hand so that the profile
 * restarts the app.
 */
package co.kr.ixmenex.frnz.page.me.settings;

import static co.kr.ixmenex.frnz.TestSupport.signedIn;
import static co.kr.ixmenex.frnz.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static co.kr.ixmenex.frnz.account.AccountJobTest.next;
import static co.kr.ixmenex.frnz.account.AccountJobTest.start;
import static co.kr.ixmenex.frnz.account.AccountJobTest.type;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.main.SplashActivity;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.AccountApi;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.page.me.MeViewActivity;
import co.kr.ixmenex.frnz.page.me.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingJobTest {

	@Test
	public void changesThePassword() throws Exception {
		PreferencesManager pref = signedIn("Change");
		AccountSettingActivity account = start(AccountSettingActivity.class, null);
		account.findViewById(R.id.account_change_password).performClick();
		ChangePasswordActivity change = start(ChangePasswordActivity.class, next(account));
		// A wrong old password with matching new entries must be refused with the
		// password_not_same toast, leaving the screen open.
		type(change, R.id.password_change_old, "wrong1");
		type(change, R.id.find_pwd3_newpwd, "renewed1");
		type(change, R.id.find_pwd3_newpwd_again, "renewed1");
		change.findViewById(R.id.find_pwd_title).findViewById(R.id.action_right_area).performClick();
		waitFor(() -> change.getString(R.string.password_not_same).equals(ShadowToast.getTextOfLatestToast()));
		// Only the old password is retyped; the new entries typed before are kept.
		type(change, R.id.password_change_old, "password1");
		change.findViewById(R.id.find_pwd_title).findViewById(R.id.action_right_area).performClick();
		waitFor(() -> change.isFinishing());
		// The new password must log in.
		assertEquals(RequestResult.SUCCESS, new AccountApi(change).login(pref.getMyEmail(), "renewed1").get("result_code"));
		// still signed in with the stored token
		assertEquals(RequestResult.SUCCESS, new GeneralApi(change).getMyProfile().get("result_code"));
	}

	@Test
	public void deletesTheAccountAndRestartsAtTheLauncher() throws Exception {
		PreferencesManager pref = signedIn("Leaving");
		String email = pref.getMyEmail();
		MeViewActivity me = start(MeViewActivity.class, new Intent().putExtra("userid_profile", pref.getMyUserId()));
		me.findViewById(R.id.navi_menu).performClick();
		// Kept because the settings screen's result is later delivered with this intent.
		Intent settingIntent = next(me);
		SettingActivity setting = start(SettingActivity.class, settingIntent);
		setting.findViewById(R.id.setting_account).performClick();
		Intent accountIntent = next(setting);
		AccountSettingActivity account = start(AccountSettingActivity.class, accountIntent);
		account.findViewById(R.id.remove_account_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.twoline_twobtn_dlgbtn1).performClick();
		// The first confirmation runs the deletion; the stored token and token type being cleared
		// shows it finished.
		waitFor(() -> pref.getSSOAccessToken().isEmpty());
		assertEquals("", pref.getTokenType());
		// The second dialog's first button closes the account screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.twoline_twobtn_dlgbtn1).performClick();
		assertTrue(account.isFinishing());
		// Passes the account screen's result to settings, then the settings result to the profile,
		// which then starts the splash.
		shadowOf(setting).receiveResult(accountIntent, shadowOf(account).getResultCode(), null);
		shadowOf(me).receiveResult(settingIntent, shadowOf(setting).getResultCode(), null);
		Intent restart = next(me);
		assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
		// The splash must be started with FLAG_ACTIVITY_CLEAR_TASK set.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// The old credentials must no longer log in; the server must answer with result code 1012.
		assertEquals("1012", new AccountApi(me).login(email, "password1").get("result_code"));
	}
}
