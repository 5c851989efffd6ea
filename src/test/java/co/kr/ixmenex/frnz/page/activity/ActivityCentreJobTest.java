/*
 * Tests NotiCenterActivity's news and notice pages. The first test builds five news items for ann:
 * both users are signed in, then one GeneralApi acts as bob by swapping the token and user id in
 * preferences with actAs. It then clicks each news row and checks that the row is marked read and
 * opens either a page of the Me tab or the board detail. The second test marks a notice read and
 * opens its detail screen. Lists are read through page, which finds each pager fragment by its tag
 * and so needs the activity set up first.
 */
package co.kr.ixmenex.frnz.page.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.TestSupport;
import co.kr.ixmenex.frnz.data.NewsData;
import co.kr.ixmenex.frnz.data.NoticeData;
import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.page.me.MeViewActivity;
import co.kr.ixmenex.frnz.page.more.interest.BoardDetailActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ShadowSdkSandboxActivityAuthority.class)
public class ActivityCentreJobTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The list of NotiCenterActivity's page (FragmentPagerAdapter's fragment tag). */
	private static ListView page(FragmentActivity centre, int position) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". The
		// fragment's view must already exist, or getView returns null here.
		return (ListView) centre.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position)
				.getView().findViewById(R.id.listview);
	}

	/**
	 * user holds the access token at 0 and the user id at 1; API calls made after this act as that
	 * user.
	 */
	private static void actAs(PreferencesManager preference, String[] user) {
		preference.setSSOAccessToken(user[0]);
		preference.setMyUserId(user[1]);
	}

	@Test
	public void newsIsMarkedReadAndOpensWhatItPointsAt() throws Exception {
		PreferencesManager preference = TestSupport.signedIn("bob");
		String[] bob = { preference.getSSOAccessToken(), preference.getMyUserId() };
		TestSupport.signedIn("ann");
		// The PreferencesManager returned for bob now reads ann's values, as the test relies on
		// both sign-ins writing the same stored preferences.
		String[] ann = { preference.getSSOAccessToken(), preference.getMyUserId() };
		GeneralApi api = new GeneralApi(app);
		String annsPost = api.writeBoard("", "ann's post", new JSONArray(), new JSONArray(), 0).get("article_id");
		// Still acting as ann, ann follows bob; the five actions bob takes next become ann's five
		// news items.
		api.requestFollow(bob[1]);
		// bob, on his phone: visits ann, marks her, likes and comments her post, writes a post
		actAs(preference, bob);
		api.getUserProfile(ann[1], "");
		api.addInterestUser(ann[1]);
		api.likeBoard(annsPost, ann[1]);
		api.writeComment(annsPost, "nice", "");
		String bobsPost = api.writeBoard("", "bob's post", new JSONArray(), new JSONArray(), 0).get("article_id");
		actAs(preference, ann);

		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		MeViewActivity me = TestSupport.startTab(main, "me", new Intent(main, MeViewActivity.class).putExtra("userid_profile", ann[1]));
		NotiCenterActivity centre = TestSupport.startTab(main, "activity", new Intent(main, NotiCenterActivity.class));
		ListView list = page(centre, NotiCenterActivity.PAGE_NEWS);
		// The page loads asynchronously, so the test waits for all five rows before clicking.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 5);
		ViewPager mePages = (ViewPager) me.findViewById(R.id.pager);
		Intent bobsPostOpened = null;
		for (int i = 0; i < 5; i++) {
			NewsData news = (NewsData) list.getAdapter().getItem(i);
			list.performItemClick(null, i, i);
			TestSupport.waitFor(() -> "y".equals(news.readFlag));
			// Visit and follow-request rows switch main to the Me tab, and the Me pager page index
			// equals the row's content type read as a number.
			if (news.contentType.equals(NewsFragment.NEWS_TYPE_VISIT) || news.contentType.equals(NewsFragment.NEWS_TYPE_REQUEST)) {
				assertEquals(MainTabActivity.TAB_ME, main.getTabHost().getCurrentTab());
				assertEquals(Integer.parseInt(news.contentType), mePages.getCurrentItem()); // visitors 5, followers 4
			} else {
				Intent opened = shadowOf(app).getNextStartedActivity();
				assertEquals(BoardDetailActivity.class.getName(), opened.getComponent().getClassName());
				// New-article rows open bob's post; every other row here opens ann's post.
				assertEquals(news.contentType.equals(NewsFragment.NEWS_TYPE_NEW_ARTICLE) ? bobsPost : annsPost, opened.getStringExtra("article_id"));
				if (news.contentType.equals(NewsFragment.NEWS_TYPE_NEW_ARTICLE))
					bobsPostOpened = opened;
			}
		}
		// The server also reports every news item as read.
		for (NewsData news : new ListApi(app).getNewsList().data)
			assertEquals("y", news.readFlag);
		// The saved intent for bob's post opens a detail screen whose content loads asynchronously
		// to the post's text.
		TextView content = (TextView) Robolectric.buildActivity(BoardDetailActivity.class, bobsPostOpened).setup().get().findViewById(R.id.board_detail_content);
		TestSupport.waitFor(() -> content.getText().toString().equals("bob's post"));
	}

	@Test
	public void noticeIsMarkedReadAndOpensItsDetail() throws Exception {
		TestSupport.signedIn("ann");
		NotiCenterActivity centre = Robolectric.buildActivity(NotiCenterActivity.class).setup().get();
		ListView list = page(centre, NotiCenterActivity.PAGE_NOTICE);
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
		NoticeData notice = (NoticeData) list.getAdapter().getItem(0);
		// The first notice starts unread.
		assertEquals("n", notice.readFlag);
		list.performItemClick(null, 0, 0);
		TestSupport.waitFor(() -> "y".equals(notice.readFlag));
		assertEquals("y", new ListApi(app).getNoticeList().data.get(0).readFlag);

		Intent opened = shadowOf(app).getNextStartedActivity();
		NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, opened).setup().get();
		assertEquals(notice.title, ((TextView) detail.findViewById(R.id.action_center)).getText().toString());
		assertEquals(notice.contents, ((TextView) detail.findViewById(R.id.notice_content)).getText().toString());
	}
}
