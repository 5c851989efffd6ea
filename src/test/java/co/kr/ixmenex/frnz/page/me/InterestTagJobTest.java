/*
 * Drives the profile's interest tags end to end. One test adds an interest through the API, opens
 * the profile, deletes the tag through its dialog, and then checks that both the stored interests
 * and the server list are empty. The other types into the add-interest dialog and checks both its
 * input filter and the result it returns.
 */
package co.kr.ixmenex.frnz.page.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.TestSupport;
import co.kr.ixmenex.frnz.custom.TagsViewGroup;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.ListApi;

@RunWith(RobolectricTestRunner.class)
public class InterestTagJobTest {

	@Test
	public void removeATagFromMyProfile() throws Exception {
		final PreferencesManager me = TestSupport.signedIn("tagged");
		// Four characters from a random UUID keep the name distinct between runs, so the server
		// sees a new interest each time, e.g. Yoga3f9a.
		final String name = "Yoga" + UUID.randomUUID().toString().substring(0, 4);
		// Stores the server's "interest" value in preferences so the profile shows it as the only
		// tag, which is why the first chip is checked below.
		me.setMyInterests(new GeneralApi(RuntimeEnvironment.getApplication()).addInterest(name).get("interest"));
		Intent tab = new Intent(RuntimeEnvironment.getApplication(), MeViewActivity.class).putExtra("userid_profile", me.getMyUserId());
		MeViewActivity profile = Robolectric.buildActivity(MeViewActivity.class, tab).setup().get();

		TagsViewGroup tags = (TagsViewGroup) profile.findViewById(R.id.tags);
		assertEquals(name, tags.getChildAt(0).getTag());
		tags.getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simpletwo_2).performClick(); // delete
		// Waits for the deletion's background work to update the stored interests before the
		// server list is read.
		TestSupport.waitFor(() -> me.getMyInterests().subject.isEmpty());
		assertEquals(0, new ListApi(RuntimeEnvironment.getApplication()).getInterestMyList(1, 20).data.size());
	}

	@Test
	public void theMyProfileHubsDialogAddsAnInterest() throws Exception {
		TestSupport.signedIn("adder");
		final co.kr.ixmenex.frnz.page.more.myprofile.AddInterestDialogActivity dialog = Robolectric
				.buildActivity(co.kr.ixmenex.frnz.page.more.myprofile.AddInterestDialogActivity.class).setup().get();
		EditText input = (EditText) dialog.findViewById(R.id.add_interest_input);
		input.setText("Board games!");
		// The whole string is rejected rather than stripped of the "!", so the field is left
		// empty.
		assertEquals("", input.getText().toString()); // letters, digits and spaces only
		input.setText("Board games");
		dialog.findViewById(R.id.add_interest_btn).performClick();
		// The dialog finishes itself once the add request returns.
		TestSupport.waitFor(dialog::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		// The result extra carries the new interest as a quoted string, so the check looks for the
		// name inside quotes.
		assertTrue(shadowOf(dialog).getResultIntent().getStringExtra("post_addinterest").contains("\"Board games\""));
	}
}
