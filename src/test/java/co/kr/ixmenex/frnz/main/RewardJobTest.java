/*
 * Robolectric tests that launch the main tabs as a signed-in user and step through the popups it
 * starts, checking the beans and flags stored in preferences and the profile the server returns.
 * Each test reads main's started intents in order with getNextStartedActivity and builds each
 * popup from its intent. Answering an intent with receiveResult lets main go on to its next popup,
 * so results must be given in launch order. shownWith finds a shown dialog by one of its views.
 */
package co.kr.ixmenex.frnz.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.TestSupport;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.page.more.interest.InterestPage;

@RunWith(RobolectricTestRunner.class)
public class RewardJobTest {

	/** Starts the app as a signed-in user does, up to the main tabs. */
	private static MainTabActivity start() throws Exception {
		// setup() runs create, start and resume, so main has already started its first popup by
		// the time the test reads the started intents.
		return Robolectric.buildActivity(MainTabActivity.class, TestSupport.launchSignedIn()).setup().get();
	}

	/**
	 * Returns the first dialog that is still showing and contains the view id; it returns null
	 * when none does, so callers that dereference it fail when the dialog never appeared.
	 */
	private static Dialog shownWith(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(id) != null)
				return d;
		return null;
	}

	@Test
	public void referralThenAttendanceRewards() throws Exception {
		TestSupport.signedIn("referrer");
		// The referrer's code is read while the referrer is still signed in, before the sign-in
		// switches to the new user.
		String code = new GeneralApi(RuntimeEnvironment.getApplication()).getMyProfile().get("user_cd");
		PreferencesManager pref = TestSupport.signedIn("newbie");
		MainTabActivity main = start();
		// Cancelling the first started activity lets main start the referral dialog, which becomes
		// the next started intent.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null); // the event popup
		Intent recommend = shadowOf(main).getNextStartedActivity();
		RecommandDialogActivity dialog = Robolectric.buildActivity(RecommandDialogActivity.class, recommend).setup().get();
		((TextView) dialog.findViewById(R.id.edit_recommander_usercode)).setText(code);
		dialog.findViewById(R.id.recom_reward_btn).performClick();
		TestSupport.waitFor(dialog::isFinishing);
		assertEquals("10", pref.getBeans());
		assertEquals("y", pref.getUseInvited());

		// Returning RESULT_OK for the referral intent makes main show the attendance dialog, found
		// by its button.
		shadowOf(main).receiveResult(recommend, Activity.RESULT_OK, null);
		shownWith(R.id.dialog_attendance_btn).findViewById(R.id.dialog_attendance_btn).performClick();
		// Attendance adds one bean to the referral's ten (10 to 11); the test waits for this
		// because the request completes asynchronously.
		TestSupport.waitFor(() -> "11".equals(pref.getBeans()));
		assertEquals("n", pref.getAttendanceValid());
		assertEquals("11", new GeneralApi(main).getMyProfile().get("bean_point"));
	}

	@Test
	public void eventPopupFollowsItsLinkAndStaysHiddenOnceAsked() throws Exception {
		PreferencesManager pref = TestSupport.signedIn("event");
		// Invitations are refused up front, and the test then expects the event popup as main's
		// first started activity.
		pref.setRejectInvited(true);

		// the server's event: its banner opens the seeded interest
		MainTabActivity main = start();
		Intent event = shadowOf(main).getNextStartedActivity();
		EventDialogActivity popup = Robolectric.buildActivity(EventDialogActivity.class, event).setup().get();
		popup.findViewById(R.id.event_img).performClick();
		Intent interest = shadowOf(popup).getNextStartedActivity();
		assertEquals(InterestPage.class.getName(), interest.getComponent().getClassName());
		assertEquals("Music", interest.getStringExtra("interest_subj"));

		// A second launch starts the popup again, and hiding it stores the popup's image URL in
		// the hide list, so a third launch starts nothing.
		popup = Robolectric.buildActivity(EventDialogActivity.class, shadowOf(start()).getNextStartedActivity()).setup().get();
		popup.findViewById(R.id.hide_event_btn).performClick();
		assertEquals(pref.getEventPopupImgUrl(), pref.getHideEventPopupList().get(0));
		assertNull(shadowOf(start()).getNextStartedActivity());
	}
}
