/*
 * Checks the more tab's links. Notice and help open a web page screen with the right type, whose
 * loaded URL serves a page titled after it. Settings and mint open their screens, and ranking
 * opens a list that fills with rows. MoreActivity gets the main tabs as its parent, since it runs
 * inside them.
 */
package co.kr.ixmenex.frnz.page.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.TestSupport;
import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.main.WebViewPage;
import co.kr.ixmenex.frnz.page.me.SettingActivity;
import co.kr.ixmenex.frnz.page.more.myprofile.PurchaseMintActivity;

@RunWith(RobolectricTestRunner.class)
public class MoreJobTest {

	private static Intent click(MoreActivity more, int id) {
		more.findViewById(id).performClick();
		// Returns and consumes the intent that the click started.
		return shadowOf(more).getNextStartedActivity();
	}

	@Test
	public void noticeHelpSettingsRankingAndMint() throws Exception {
		TestSupport.signedIn("more");
		// a tab of the main tabs, which are its parent
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Discards what the main tabs start on creation, so it is not read as an intent from the
		// more tab.
		shadowOf(main).getNextStartedActivity();
		ActivityController<MoreActivity> c = Robolectric.buildActivity(MoreActivity.class);
		// The parent is set on the built activity before setup runs its lifecycle.
		shadowOf(c.get()).setParent(main);
		MoreActivity more = c.setup().get();

		for (String type : new String[] { "Notice", "Help" }) {
			Intent page = click(more, type.equals("Notice") ? R.id.more_notice : R.id.more_help);
			assertEquals(type, page.getStringExtra("type"));
			WebViewPage web = Robolectric.buildActivity(WebViewPage.class, page).setup().get();
			String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
			// The URL must end with /application/ plus the lowercase type, e.g.
			// /application/notice.
			assertTrue(url.endsWith("/application/" + type.toLowerCase()));
			// Fetches that URL and checks the page's title starts with the lowercase type.
			assertTrue(new String(new URL(url).openStream().readAllBytes(), "UTF-8").contains("<title>" + type.toLowerCase()));
		}
		assertEquals(SettingActivity.class.getName(), click(more, R.id.more_settings).getComponent().getClassName());
		assertEquals(PurchaseMintActivity.class.getName(), click(more, R.id.more_mint).getComponent().getClassName());
		RankActivity rank = Robolectric.buildActivity(RankActivity.class, click(more, R.id.more_ranking)).setup().get();
		ListView ranks = (ListView) rank.findViewById(R.id.rank_list);
		// Headers count in getCount, so a count above the header count means at least one rank row
		// arrived.
		TestSupport.waitFor(() -> ranks.getCount() > ranks.getHeaderViewsCount());
	}
}
