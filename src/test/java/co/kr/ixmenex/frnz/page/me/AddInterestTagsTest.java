/*
 * Checks the add-interest dialog: a list of 12 hot interests seeded into the preferences must
 * appear as 12 tags, in order, each inside the group's padded width and spread over more than one
 * row. Tapping a tag copies its text into the input, and the add button finishes the dialog with
 * RESULT_OK and an extra that contains the text in quotes.
 */
package co.kr.ixmenex.frnz.page.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.TestSupport;
import co.kr.ixmenex.frnz.custom.TagsViewGroup;

/** The recommended interests of the add-interest dialog: texts become tags, a tag fills the input. */
@RunWith(RobolectricTestRunner.class)
public class AddInterestTagsTest {

	@Test
	public void hotInterestsShowAsWrappedTagsAndATappedOneIsAdded() throws Exception {
		// A signed-in user is set up before the dialog opens.
		TestSupport.signedIn("tagger");
		JSONArray hot = new JSONArray();
		for (int i = 0; i < 12; i++)
			hot.put(new JSONObject().put("interest_id", String.valueOf(i)).put("item", "hot interest " + i));
		// as the hot interests list is kept
		RuntimeEnvironment.getApplication().getSharedPreferences("frnz_pref", Context.MODE_PRIVATE).edit()
				.putString("hot_interests", hot.toString()).commit();

		AddInterestDialogActivity dialog = Robolectric.buildActivity(AddInterestDialogActivity.class).setup().get();
		TagsViewGroup tags = (TagsViewGroup) dialog.findViewById(R.id.add_interest_tag);
		// One child per entry, e.g. the fourth child reads "hot interest 3".
		assertEquals(12, tags.getChildCount());
		Set<Integer> rows = new HashSet<Integer>();
		for (int i = 0; i < 12; i++) {
			View tag = tags.getChildAt(i);
			assertEquals("hot interest " + i, ((TextView) tag).getText().toString());
			// No tag may pass the group's right padding, so tags that do not fit must wrap onto a
			// new row.
			assertTrue(tag.getRight() <= tags.getWidth() - tags.getPaddingRight());
			rows.add(tag.getTop());
		}
		// More than one distinct top offset means the 12 tags took at least two rows.
		assertTrue(rows.size() > 1);

		tags.getChildAt(3).performClick();
		assertEquals("hot interest 3", ((EditText) dialog.findViewById(R.id.add_interest_input)).getText().toString());
		dialog.findViewById(R.id.add_interest_btn).performClick();
		TestSupport.waitFor(dialog::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		// The extra must contain the text in double quotes, as a JSON string value carries it.
		assertTrue(shadowOf(dialog).getResultIntent().getStringExtra("post_addinterest").contains("\"hot interest 3\""));
	}
}
