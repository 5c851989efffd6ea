package co.kr.ixmenex.frnz.page.interest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.TestSupport;
import co.kr.ixmenex.frnz.data.InterestItem;
import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.manager.PreferencesManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ShadowSdkSandboxActivityAuthority.class)
public class InterestHubJobTest {

	/** The interest hub's tab, InterestActivity being a tab of the main screen (its back key asks MainTabActivity). */
	static Activity hubTab(String tag, Class<? extends Activity> page) {
		// Built as main screen → interest hub → page, because the hub's back key asks
		// MainTabActivity.
		TabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabActivity hub = TestSupport.startTab(main, "interest", new Intent(main, InterestActivity.class));
		return TestSupport.startTab(hub, tag, new Intent(hub, page));
	}

	/**
	 * Exact, case-sensitive match on subject. A null subject throws NullPointerException.
	 */
	static boolean has(ArrayList<InterestItem> list, String subject) {
		for (InterestItem i : list)
			if (i.subject.equals(subject))
				return true;
		return false;
	}

	@Test
	public void browsePopularInterestsSearchAndJoinOne() throws Exception {
		final PreferencesManager me = TestSupport.signedIn("browser");
		final InterestPopularActivity popular = (InterestPopularActivity) hubTab("popular", InterestPopularActivity.class);
		// Both the active and the member lists must have loaded.
		TestSupport.waitFor(() -> has(popular.activeList, "Travel") && has(popular.memberList, "Travel"));

		EditText search = (EditText) popular.findViewById(R.id.interest_popular_editor);
		search.setText("garden");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// "garden" finds "Word Garden", so the search matches without regard to case.
		TestSupport.waitFor(() -> popular.searchList.size() == 1);
		assertEquals("Word Garden", popular.searchList.get(0).subject);
		ListView results = (ListView) popular.findViewById(R.id.interest_search_list);
		// The join button of the first result; the interest is then stored in the user's
		// preferences.
		results.getAdapter().getView(0, null, results).findViewById(R.id.interest_item_regimg).performClick();
		TestSupport.waitFor(() -> me.getMyInterests().subject.contains("Word Garden"));
	}

	@Test
	public void officialAndMyInterests() throws Exception {
		final PreferencesManager me = TestSupport.signedIn("collector");
		final InterestOfficialActivity official = (InterestOfficialActivity) hubTab("my", InterestOfficialActivity.class);
		TestSupport.waitFor(() -> has(official.officialList, "Puzzle Quest") && has(official.officialList, "Word Garden"));
		// Exactly two official interests are expected.
		assertEquals(2, official.officialList.size());

		final InterestMyActivity mine = Robolectric.buildActivity(InterestMyActivity.class).setup().get();
		// A random suffix keeps the name from matching one already added by an earlier run.
		final String name = "Origami " + UUID.randomUUID().toString().substring(0, 4);
		((EditText) mine.findViewById(R.id.interest_my_add_edit)).setText(name);
		mine.findViewById(R.id.interest_my_add_btn).performClick();
		TestSupport.waitFor(() -> has(mine.myList, name));
		assertTrue(me.getMyInterests().subject.contains(name));
	}
}
