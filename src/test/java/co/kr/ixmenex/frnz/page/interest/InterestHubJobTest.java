/*
 * Drives the interest hub screens end to end under Robolectric against the server the app's API
 * classes reach, after signing in a named test user through TestSupport. hubTab nests three tab
 * activities (main screen, interest hub, one page) before a test touches the page. Each test then
 * polls that page's public lists with TestSupport.waitFor, because the lists fill in after the
 * screen is set up. The three tests cover searching for and joining a popular interest, the
 * official list plus adding a custom interest, and switching the feed's sort order.
 */
package co.kr.ixmenex.frnz.page.interest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.TestSupport;
import co.kr.ixmenex.frnz.data.BoardListData;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.data.InterestItem;
import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.manager.PreferencesManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ShadowSdkSandboxActivityAuthority.class)
public class InterestHubJobTest {

	/** The interest hub's tab, InterestActivity being a tab of the main screen (its back key asks MainTabActivity). */
	static Activity hubTab(String tag, Class<? extends Activity> page) {
		// The main screen must be fully set up first, because the interest tab is started as its
		// child and the page as the hub's child.
		TabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabActivity hub = TestSupport.startTab(main, "interest", new Intent(main, InterestActivity.class));
		return TestSupport.startTab(hub, tag, new Intent(hub, page));
	}

	/**
	 * Scans the list by subject with an exact, case-sensitive equals; an empty list gives false.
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
		// Travel must show up in both the active and the member list before searching, so both
		// loads are known to have finished.
		TestSupport.waitFor(() -> has(popular.activeList, "Travel") && has(popular.memberList, "Travel"));

		EditText search = (EditText) popular.findViewById(R.id.interest_popular_editor);
		search.setText("garden");
		// Sending IME_ACTION_SEARCH runs the same path as the keyboard's search key; "garden" is
		// expected to match only "Word Garden".
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.waitFor(() -> popular.searchList.size() == 1);
		assertEquals("Word Garden", popular.searchList.get(0).subject);
		ListView results = (ListView) popular.findViewById(R.id.interest_search_list);
		// A row view is built straight from the adapter instead of from the laid-out list, and its
		// register image is tapped to join that interest.
		results.getAdapter().getView(0, null, results).findViewById(R.id.interest_item_regimg).performClick();
		// Joining is confirmed through the stored my-interests subjects, not through anything on
		// screen.
		TestSupport.waitFor(() -> me.getMyInterests().subject.contains("Word Garden"));
	}

	@Test
	public void officialAndMyInterests() throws Exception {
		final PreferencesManager me = TestSupport.signedIn("collector");
		final InterestOfficialActivity official = (InterestOfficialActivity) hubTab("my", InterestOfficialActivity.class);
		TestSupport.waitFor(() -> has(official.officialList, "Puzzle Quest") && has(official.officialList, "Word Garden"));
		// Exactly two official interests are expected, so any extra official entry on the server
		// fails this check.
		assertEquals(2, official.officialList.size());
		EditText search = (EditText) official.findViewById(R.id.interest_official_editor);
		search.setText("garden");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.waitFor(() -> official.searchList.size() == 1);
		ListView results = (ListView) official.findViewById(R.id.interest_official_search_list);
		results.getAdapter().getView(0, null, results).findViewById(R.id.interest_official_item_regimg).performClick();
		TestSupport.waitFor(() -> me.getMyInterests().subject.contains("Word Garden"));
		// Joining one official interest must leave the other one unjoined.
		assertFalse(me.getMyInterests().subject.contains("Puzzle Quest"));

		final InterestMyActivity mine = Robolectric.buildActivity(InterestMyActivity.class).setup().get();
		// A four-character UUID prefix makes the name unlikely to clash with an interest left on
		// the server by an earlier run.
		final String name = "Origami " + UUID.randomUUID().toString().substring(0, 4);
		((EditText) mine.findViewById(R.id.interest_my_add_edit)).setText(name);
		mine.findViewById(R.id.interest_my_add_btn).performClick();
		TestSupport.waitFor(() -> has(mine.myList, name));
		assertTrue(me.getMyInterests().subject.contains(name));
	}

	/**
	 * Returns the content of the first post in adapter order, skipping items that are not
	 * BoardListData, or null while no post is loaded, so the waits below keep polling.
	 */
	static String firstPost(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof BoardListData)
				return ((BoardListData) list.getAdapter().getItem(i)).content;
		return null;
	}

	@Test
	public void theFeedTabSortsByDateOrByLikes() throws Exception {
		final PreferencesManager me = TestSupport.signedIn("sorter");
		GeneralApi api = new GeneralApi(RuntimeEnvironment.getApplication());
		// The liked post is written first and so is older: by date "newer post" leads, by likes
		// "liked post" leads, which lets the two orders be told apart.
		String liked = api.writeBoard("", "liked post", new JSONArray(), new JSONArray(), 0).get("article_id");
		api.writeBoard("", "newer post", new JSONArray(), new JSONArray(), 0);
		// The user likes the older post, giving it one like against none for the newer one.
		api.likeBoard(liked, me.getMyUserId());
		final InterestBoardActivity board = (InterestBoardActivity) hubTab("feed", InterestBoardActivity.class);
		final ListView list = (ListView) board.findViewById(R.id.newsfeed_pull_list);
		TestSupport.waitFor(() -> "newer post".equals(firstPost(list)));
		// Switches the sort to likes; the list reloads and the wait checks the new first post.
		board.changeSortPage();
		TestSupport.waitFor(() -> "liked post".equals(firstPost(list)));
	}
}
