/*
 * Exercises the feed tab, FeedViewActivity, under Robolectric, together with the screens it opens.
 * Helpers sign users in through TestSupport and write posts, follows and comments with one shared
 * GeneralApi. Before the feed opens, the test puts the reader's saved id and token back. openFeed
 * simulates a GPS fix and waits until the location is stored (or location use is off), the tenth
 * trending tag has text and the progress dialog has closed. Pages are reached through the fragment
 * tags that FragmentPagerAdapter assigns, so page numbers are pager positions. Order matters: each
 * user's posts must be written while that user is the one held in pref.
 */
package co.kr.ixmenex.frnz.page.feed;

import static co.kr.ixmenex.frnz.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.TestSupport;
import co.kr.ixmenex.frnz.adapter.FeedBoardListAdapter;
import co.kr.ixmenex.frnz.data.BoardListData;
import co.kr.ixmenex.frnz.data.CountryListData;
import co.kr.ixmenex.frnz.data.LanguageListData;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.ImageApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.page.find.FilterActivity;
import co.kr.ixmenex.frnz.page.find.FilterCountryActivity;
import co.kr.ixmenex.frnz.page.find.FilterLanguageActivity;
import co.kr.ixmenex.frnz.page.more.interest.BoardAccuseDialogActivity;
import co.kr.ixmenex.frnz.page.more.interest.BoardDetailActivity;
import co.kr.ixmenex.frnz.page.more.interest.BoardLikeUserListActivity;
import co.kr.ixmenex.frnz.page.more.interest.BoardModifyActivity;
import co.kr.ixmenex.frnz.profile.ProfileAlbumActivity;

/** The feed tab and the actions on its posts; other users' posts are written through GeneralApi. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobTest {

	/**
	 * Set by each signIn; as() overwrites its user id and token to switch back to an earlier user.
	 */
	private PreferencesManager pref;
	/**
	 * One instance serves every helper; it acts for whichever user is signed in when each call is
	 * made.
	 */
	private final GeneralApi api = new GeneralApi(RuntimeEnvironment.getApplication());

	// signs a new user in and returns {user id, token}
	private String[] signIn(String nickname) throws Exception {
		// signedIn waits for a token: the last user's must go first
		new PreferencesManager(RuntimeEnvironment.getApplication()).setSSOAccessToken("");
		// The id and token are copied out here because the next signIn replaces them in the
		// preferences; as() restores them from this pair.
		pref = TestSupport.signedIn(nickname);
		return new String[] { pref.getMyUserId(), pref.getSSOAccessToken() };
	}

	/**
	 * Makes a pair returned by signIn the current user again, e.g. as(me) after other users have
	 * written posts.
	 */
	private void as(String[] user) {
		pref.setMyUserId(user[0]);
		pref.setSSOAccessToken(user[1]);
	}

	/**
	 * Convenience form with an empty file array, for text-only posts.
	 */
	private String post(String content, String... tags) throws Exception {
		return post(content, new JSONArray(), tags);
	}

	/**
	 * Tags become a JSON array, e.g. post("x", "a", "b") sends ["a","b"]; the result is the
	 * "article_id" entry of the reply map, or null if the reply has none.
	 */
	private String post(String content, JSONArray files, String... tags) throws Exception {
		Map<String, String> r = api.writeBoard("", content, files, new JSONArray(tags), 0);
		return r.get("article_id");
	}

	// a signed-in reader who follows the given writers
	private String[] reader(String[]... writers) throws Exception {
		// The reader signs in last, so each requestFollow below is sent as the reader, and the
		// reader stays signed in for openFeed.
		String[] me = signIn("reader");
		for (String[] w : writers)
			api.requestFollow(w[0]);
		return me;
	}

	/**
	 * The feed tab as MainTabActivity starts it, with GPS at 37.5, 127.0, which it takes unless
	 * location use is "n"; waits for the Follow page.
	 */
	private FeedViewActivity openFeed() throws Exception {
		// The GPS provider is turned on before the activity is set up; locate() then pushes the
		// fix through the shadow LocationManager.
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		FeedViewActivity feed = Robolectric.buildActivity(FeedViewActivity.class).setup().get();
		locate();
		// Waits for one of two things, either location use set to "n" or the fix stored as the
		// text "37.5", and also for the tenth trending-tag view to have text.
		waitFor(() -> ("n".equals(pref.getUseLocationInfo()) || "37.5".equals(pref.getMYLatitude())) && ((TextView) feed.findViewById(R.id.time_issue_listitem10)).length() > 0);
		// the pages load again once the location is sent
		Thread.sleep(300);
		// A fixed pause lets the reload after the location is sent begin before this check on the
		// latest dialog.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return feed;
	}

	/**
	 * The application's LocationManager, which Robolectric shadows so fixes can be simulated.
	 */
	private LocationManager locations() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * A GPS fix at 37.5, 127.0, stamped with the current time; the tests later expect the
	 * preferences to hold these as "37.5" and "127.0".
	 */
	private void locate() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(37.5);
		here.setLongitude(127.0);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations()).simulateLocation(here);
	}

	private View page(FeedViewActivity feed, int page) {
		// Builds the tag FragmentPagerAdapter gives its fragments, "android:switcher:<pager
		// id>:<position>"; the fragment must already have been created, or findFragmentByTag
		// returns null.
		return feed.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
	}

	private ListView list(FeedViewActivity feed, int page) {
		return (ListView) page(feed, page).findViewById(R.id.listview);
	}

	/**
	 * Copies the adapter's items in list order into a new list, so callers get a snapshot instead
	 * of the live adapter.
	 */
	private List<BoardListData> posts(FeedViewActivity feed, int page) {
		FeedBoardListAdapter adapter = (FeedBoardListAdapter) list(feed, page).getAdapter();
		List<BoardListData> l = new ArrayList<BoardListData>();
		for (int i = 0; i < adapter.getCount(); i++)
			l.add((BoardListData) adapter.getItem(i));
		return l;
	}

	private List<String> contents(FeedViewActivity feed, int page) {
		List<String> l = new ArrayList<String>();
		for (BoardListData d : posts(feed, page))
			l.add(d.content);
		return l;
	}

	// the row of this post, as the list draws it
	private View row(FeedViewActivity feed, int page, String articleId) throws Exception {
		// Waits until the post is loaded. The unbounded loop below relies on this wait to find it.
		waitFor(() -> posts(feed, page).stream().anyMatch(d -> articleId.equals(d.id)));
		ListView lv = list(feed, page);
		for (int i = 0;; i++)
			if (articleId.equals(posts(feed, page).get(i).id))
				return lv.getAdapter().getView(i, null, lv);
	}

	/**
	 * Asked of the server again on every call, as the current user, so it shows changes that are
	 * not yet drawn.
	 */
	private String detail(String articleId, String key) {
		return api.getBoardDetail(articleId).get(key);
	}

	private void clickInDialog(int id) {
		// Clicks a view in the dialog shown most recently; the menu and confirm dialogs are
		// expected to be showing.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void browsesTheFollowPageByPagesAndRefreshes() throws Exception {
		String[] writer = signIn("writer");
		// Twenty-one posts, one more than the first page holds, so exactly one post is left for
		// the second page.
		for (int i = 0; i < 21; i++)
			post("post " + i);
		String[] me = reader(writer);
		signIn("stranger");
		post("not followed");
		as(me);
		FeedViewActivity feed = openFeed();
		waitFor(() -> contents(feed, 0).size() == 20);
		// Newest first: the last post written, "post 20", heads the list.
		assertEquals("post 20", contents(feed, 0).get(0));

		// scrolled to the end: the next page is asked for and added
		ListView lv = list(feed, 0);
		// ListView keeps its scroll listener in the private field mOnScrollListener; it is read by
		// reflection to fake a scroll.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(lv, "mOnScrollListener");
		// First visible 15 plus 5 visible equals the 20 loaded items, so the last row is in view;
		// going idle then asks for the next page.
		scroll.onScroll(lv, 15, 5, 20);
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> contents(feed, 0).size() == 21);
		// The one remaining post, "post 0", is appended as item 20, and the stranger's post never
		// appears because the reader does not follow them.
		assertEquals("post 0", contents(feed, 0).get(20));
		assertFalse(contents(feed, 0).contains("not followed"));

		as(writer);
		post("fresh");
		as(me);
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) lv.getParent();
		// The refresh listener is read from SwipeRefreshLayout's private mListener and called
		// directly, as a pull-down would.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener> getField(refresh, "mListener").onRefresh();
		waitFor(() -> "fresh".equals(contents(feed, 0).get(0)));
		// Refresh replaces the list with the first page instead of appending: 22 posts exist now,
		// but only 20 are shown, headed by "fresh".
		assertEquals(20, contents(feed, 0).size());
	}

	@Test
	public void sendsMyLocationAndShowsPostsWithinTheRadius() throws Exception {
		signIn("near");
		// Each writer stores a location and sends it with updateUserLocation before posting, so
		// posts carry that user's position.
		pref.setMYLatitude("37.501");
		pref.setMYLongitude("127.001");
		api.updateUserLocation();
		post("near here");
		signIn("far");
		// The first writer's location lies about 0.14 km from the simulated fix; this one lies
		// hundreds of kilometres away.
		pref.setMYLatitude("35.1");
		pref.setMYLongitude("129.0");
		api.updateUserLocation();
		post("far away");
		signIn("reader");
		// The reader starts at 0, 0, so finding the near post on page 1 shows that the GPS fix,
		// not the stored value, was sent.
		pref.setMYLatitude("0");
		pref.setMYLongitude("0");

		FeedViewActivity feed = openFeed();
		// Page 1 is the narrow radius and holds only the near post; the far post is expected only
		// on page 3.
		waitFor(() -> contents(feed, 1).contains("near here") && contents(feed, 3).contains("far away"));
		assertFalse(contents(feed, 1).contains("far away"));
		// The stored longitude was replaced by the fix.
		assertEquals("127.0", pref.getMYLongitude());
	}

	@Test
	public void radiusPagesWaitUntilLocationUseIsTurnedOn() throws Exception {
		signIn("near");
		pref.setMYLatitude("37.501");
		pref.setMYLongitude("127.001");
		api.updateUserLocation();
		post("close by");
		signIn("reader");
		// With location use off, openFeed does not wait for the fix.
		pref.setUseLocationInfo("n");
		FeedViewActivity feed = openFeed();
		// The latitude stored before this sign-in is still there, because no fix was taken while
		// location use was off.
		assertEquals("37.501", pref.getMYLatitude());
		assertEquals(View.VISIBLE, page(feed, 1).findViewById(R.id.find_prohibit_location_view).getVisibility());
		assertTrue(contents(feed, 1).isEmpty());

		// The page's turn-on button, followed by a new fix, must load page 1 and store "y" as the
		// location setting.
		page(feed, 1).findViewById(R.id.find_prohibit_location_on).performClick();
		locate();
		waitFor(() -> contents(feed, 1).contains("close by"));
		assertEquals("y", pref.getUseLocationInfo());
		assertEquals(View.VISIBLE, list(feed, 1).getVisibility());
	}

	@Test
	public void filterChoicesReachTheFeedRequest() throws Exception {
		String[] korean = signIn("korean");
		api.setMyCountry("KR");
		post("from korea");
		String[] japanese = signIn("japanese");
		api.setMyCountry("JP");
		post("from japan");
		// The reader follows both writers, so both posts are on page 0 before filtering.
		reader(korean, japanese);
		FeedViewActivity feed = openFeed();
		waitFor(() -> contents(feed, 0).containsAll(List.of("from korea", "from japan")));

		feed.findViewById(R.id.filter).performClick();
		IntentForResult toFilter = shadowOf(feed).getNextStartedActivityForResult();
		// The filter screen is built from the very intent the feed started for a result, so its
		// result can be fed back.
		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, toFilter.intent).setup().get();
		filter.findViewById(R.id.filter_country).performClick();
		choose(filter, FilterCountryActivity.class, R.id.country_list, "KR");
		filter.findViewById(R.id.filter_language).performClick();
		choose(filter, FilterLanguageActivity.class, R.id.language_list, "en");
		filter.findViewById(R.id.filter_age_30).performClick();
		filter.findViewById(R.id.filter_gender_female).performClick();
		filter.findViewById(R.id.action_right_area).performClick();
		// Passing the filter's result back to the feed is what applies the choices and reloads the
		// list.
		shadowOf(feed).receiveResult(toFilter.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

		// The country picked as "KR" is stored in lower case.
		assertEquals("kr", pref.getFilterCountry());
		assertEquals("en", pref.getFilterLanguage());
		assertEquals("30", pref.getFilterAge());
		assertEquals("m", pref.getFilterGender());
		// Only the Korean writer's post remains once the country filter reaches the request.
		waitFor(() -> !contents(feed, 0).contains("from japan"));
		assertTrue(contents(feed, 0).contains("from korea"));
	}

	// picks one entry of FilterCountryActivity / FilterLanguageActivity and hands it back
	private void choose(Activity filter, Class<? extends Activity> picker, int listId, String code) {
		// The picker is the activity the filter last started for a result.
		Intent toPicker = shadowOf(filter).getNextStartedActivityForResult().intent;
		Activity choice = Robolectric.buildActivity(picker, toPicker).setup().get();
		ListView lv = (ListView) choice.findViewById(listId);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			// Items are CountryListData, or else cast to LanguageListData; every row whose code
			// matches is clicked, with no view passed.
			if (code.equals(item instanceof CountryListData ? ((CountryListData) item).code : ((LanguageListData) item).code))
				lv.performItemClick(null, i, i);
		}
		// The picker's confirm button sets its result, which is handed back to the filter like a
		// real return.
		choice.findViewById(R.id.action_right_area).performClick();
		shadowOf(filter).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
	}

	@Test
	public void searchesAHashtag() throws Exception {
		// A random suffix keeps the tag unique, so a search for it can only match this run's post.
		String tag = "tag" + UUID.randomUUID().toString().substring(0, 6);
		String[] writer = signIn("writer");
		post("#" + tag + " tagged", tag);
		post("untagged");
		reader(writer);
		FeedViewActivity feed = openFeed();
		waitFor(() -> contents(feed, 0).size() == 2);

		// Tapping the trending headline opens the search bar.
		feed.findViewById(R.id.time_issue_item).performClick();
		EditText search = (EditText) feed.findViewById(R.id.find_search_editor);
		search.setText(tag);
		// The IME search action starts the search, just as the keyboard's search key would.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> contents(feed, 0).equals(List.of("#" + tag + " tagged")));

		// The clear icon drops the search, and both posts come back.
		feed.findViewById(R.id.find_delete_icon).performClick();
		waitFor(() -> contents(feed, 0).size() == 2);
	}

	@Test
	public void showsTrendingTagsAndFiltersByOne() throws Exception {
		String tag = "hot" + UUID.randomUUID().toString().substring(0, 6);
		String[] writer = signIn("writer");
		// Three posts share the new tag, so it has a chance of ranking among the trending tags.
		for (int i = 0; i < 3; i++)
			post("#" + tag + " " + i, tag);
		post("plain");
		reader(writer);
		FeedViewActivity feed = openFeed();
		waitFor(() -> contents(feed, 0).size() == 4);

		// the headline opens the search bar with the ten tags
		feed.findViewById(R.id.time_issue_item).performClick();
		TextView item = null;
		for (int id : new int[] { R.id.time_issue_listitem1, R.id.time_issue_listitem2, R.id.time_issue_listitem3, R.id.time_issue_listitem4,
				R.id.time_issue_listitem5, R.id.time_issue_listitem6, R.id.time_issue_listitem7, R.id.time_issue_listitem8,
				R.id.time_issue_listitem9, R.id.time_issue_listitem10 }) {
			TextView t = (TextView) feed.findViewById(id);
			// Every one of the ten tag views must have text; the view whose text equals the new
			// tag is kept.
			assertFalse(t.getText().toString().isEmpty());
			if (tag.equals(t.getText().toString()))
				item = t;
		}
		// If the tag is not among the ten, item stays null and this call throws
		// NullPointerException.
		item.performClick();
		// Only the three tagged posts remain; "plain" is filtered out.
		waitFor(() -> contents(feed, 0).size() == 3);
		assertFalse(contents(feed, 0).contains("plain"));
	}

	// a writer's post, then a new reader who follows the writer; returns the post's id
	private String followedPost(String content) throws Exception {
		// The writer posts first; reader() then signs the reader in, so the caller continues as
		// the reader.
		String[] writer = signIn("writer");
		String id = post(content);
		reader(writer);
		return id;
	}

	@Test
	public void likesAndUnlikesAPost() throws Exception {
		String id = followedPost("like me");
		FeedViewActivity feed = openFeed();
		row(feed, 0, id).findViewById(R.id.board_like_zone).performClick();
		// The like is checked on the server, both the count and the reader's own like flag.
		waitFor(() -> "1".equals(detail(id, "like_cnt")));
		assertEquals("y", detail(id, "like_this_article_fl"));
		// A row built afresh after the like shows the new count.
		assertEquals("1", ((TextView) row(feed, 0, id).findViewById(R.id.board_like_num)).getText().toString());

		// A second tap on the like button takes the like back.
		row(feed, 0, id).findViewById(R.id.board_like_zone).performClick();
		waitFor(() -> "0".equals(detail(id, "like_cnt")));
	}

	@Test
	public void aYouTubePostShowsItsVideosTitleAndThumbnail() throws Exception {
		// The content carries a YouTube marker between "frnz_youtu.be:" and ":youtu.be_frnz".
		String id = followedPost("watch thisfrnz_youtu.be:Zq3kP0tLm8A:youtu.be_frnz"); // a video of the stand-in's seed
		// The row is built only once, so the waits below depend on the adapter updating this same
		// view when the video data arrives.
		View row = row(openFeed(), 0, id);
		waitFor(() -> row.findViewById(R.id.boardlist_youtube_layout).getVisibility() == View.VISIBLE);
		assertEquals("Making kimchi at home", ((TextView) row.findViewById(R.id.boardlist_youtube_title)).getText().toString());
		ImageView thumbnail = row.findViewById(R.id.boardlist_youtube_thumbnail);
		// The thumbnail must be 4:3, width * 3 == height * 4; for example 480 x 360 gives 1440 ==
		// 1440.
		waitFor(() -> ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() * 3 == ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getHeight() * 4);
	}

	@Test
	public void repostsAPostIntoMyFeed() throws Exception {
		String id = followedPost("share me");
		FeedViewActivity feed = openFeed();
		row(feed, 0, id).findViewById(R.id.board_share_zone).performClick();
		// The repost shows up in the feed as its own item, of type "share", pointing back to the
		// original through shareArticleId.
		waitFor(() -> posts(feed, 0).stream().anyMatch(d -> "share".equals(d.articleType) && id.equals(d.shareArticleId)));
		assertEquals("y", detail(id, "share_fl"));
	}

	@Test
	public void opensThePostWithItsCommentsAndAddsOne() throws Exception {
		String[] writer = signIn("writer");
		String id = post("talk about it");
		// The writer adds one comment before the reader signs in, so the detail screen opens with
		// exactly one reply.
		api.writeComment(id, "first!", "0_0");
		reader(writer);
		FeedViewActivity feed = openFeed();
		row(feed, 0, id).findViewById(R.id.board_comment_zone).performClick();
		// The detail screen is built from the intent started by the comment button.
		BoardDetailActivity detail = Robolectric.buildActivity(BoardDetailActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
		LinearLayout replies = (LinearLayout) detail.findViewById(R.id.board_detail_replies);
		waitFor(() -> replies.getChildCount() == 1);
		assertEquals("talk about it", ((TextView) detail.findViewById(R.id.board_detail_content)).getText().toString());

		((EditText) detail.findViewById(R.id.board_detail_reply)).setText("nice one");
		detail.findViewById(R.id.board_detail_send).performClick();
		waitFor(() -> replies.getChildCount() == 2);
		assertEquals("nice one", ((TextView) replies.getChildAt(1).findViewById(R.id.board_reply)).getText().toString());
		// The server's comment count covers both the first comment and the new one.
		assertEquals("2", detail(id, "comment_cnt"));
	}

	@Test
	public void reportsAPostThroughTheReportDialog() throws Exception {
		String id = followedPost("report me");
		FeedViewActivity feed = openFeed();
		row(feed, 0, id).findViewById(R.id.board_accuse_btn).performClick();
		IntentForResult toReport = shadowOf(feed).getNextStartedActivityForResult();
		// The report screen is started for a result with request code 1010.
		assertEquals(1010, toReport.requestCode);
		BoardAccuseDialogActivity report = Robolectric.buildActivity(BoardAccuseDialogActivity.class, toReport.intent).setup().get();
		report.findViewById(R.id.report_dialog_line_3).performClick();
		// The report is sent only when the feed receives the dialog's result, with the third
		// reason chosen.
		shadowOf(feed).receiveResult(toReport.intent, Activity.RESULT_OK, shadowOf(report).getResultIntent());
		waitFor(() -> "y".equals(detail(id, "report_this_article_fl")));
		// The report is recorded on the server with a count of 1.
		assertEquals("1", detail(id, "report_cnt"));
	}

	@Test
	public void hiddenPostsAndBlockedAuthorsDropOut() throws Exception {
		String[] writer = signIn("writer");
		String hidden = post("hide me"), kept = post("keep me");
		String[] other = signIn("other");
		post("other's post");
		reader(writer, other);
		FeedViewActivity feed = openFeed();
		row(feed, 0, hidden).findViewById(R.id.board_navimenu_zone).performClick();
		// The second option in the three-option menu hides just that post.
		clickInDialog(R.id.dialog_optionthree_2);
		waitFor(() -> !contents(feed, 0).contains("hide me"));
		assertTrue(contents(feed, 0).contains("keep me"));

		row(feed, 0, kept).findViewById(R.id.board_navimenu_zone).performClick();
		// The third option blocks the author, so every post by the writer drops out and only the
		// other user's post remains.
		clickInDialog(R.id.dialog_optionthree_3);
		waitFor(() -> contents(feed, 0).equals(List.of("other's post")));
	}

	@Test
	public void editsAndDeletesMyOwnPost() throws Exception {
		// The author's own post shows on page 0 without any follow.
		signIn("author");
		String id = post("my draft");
		FeedViewActivity feed = openFeed();
		row(feed, 0, id).findViewById(R.id.board_navimenu_zone).performClick();
		// The two-option menu shown for one's own post: the first option edits the post.
		clickInDialog(R.id.dialog_optiontwo_1);
		BoardModifyActivity edit = Robolectric.buildActivity(BoardModifyActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
		EditText text = (EditText) edit.findViewById(R.id.write_editor);
		// The editor loads the old text asynchronously; it is replaced only after it appears.
		waitFor(() -> "my draft".equals(text.getText().toString()));
		text.setText("my post");
		edit.findViewById(R.id.action_right_area).performClick();
		waitFor(() -> "my post".equals(detail(id, "content")));

		row(feed, 0, id).findViewById(R.id.board_navimenu_zone).performClick();
		// The second option deletes the post, and the first dialog button confirms.
		clickInDialog(R.id.dialog_optiontwo_2);
		clickInDialog(R.id.twoline_twobtn_dlgbtn1);
		waitFor(() -> contents(feed, 0).isEmpty());
		// After deletion the detail request no longer succeeds.
		assertFalse(RequestResult.SUCCESS.equals(api.getBoardDetail(id).get("result_code")));
	}

	@Test
	public void followsAndUnfollowsTheAuthor() throws Exception {
		signIn("writer");
		String id = post("follow me");
		signIn("reader");
		FeedViewActivity feed = openFeed();
		// Page 4 lists the post of a writer the reader does not follow; the same button follows
		// the author and, tapped again, unfollows.
		row(feed, 4, id).findViewById(R.id.board_follow_btn).performClick();
		waitFor(() -> "y".equals(detail(id, "follow_fl")));
		row(feed, 4, id).findViewById(R.id.board_follow_btn).performClick();
		waitFor(() -> "n".equals(detail(id, "follow_fl")));
	}

	@Test
	public void translatesAPost() throws Exception {
		String id = followedPost("hola amigos");
		FeedViewActivity feed = openFeed();
		row(feed, 0, id).findViewById(R.id.btn_translate).performClick();
		waitFor(() -> row(feed, 0, id).findViewById(R.id.board_content_translate).getVisibility() == View.VISIBLE);
		// The text asserted is the translation the server returns for this content.
		assertEquals("[en] hola amigos", ((TextView) row(feed, 0, id).findViewById(R.id.board_content_translate)).getText().toString());
	}

	@Test
	public void opensThePhotosOfAPost() throws Exception {
		String[] writer = signIn("writer");
		JSONArray files = new JSONArray();
		for (int i = 0; i < 2; i++) {
			File png = File.createTempFile("photo", ".png");
			// A blank 40 x 30 PNG is uploaded; the image and thumbnail URLs it returns become one
			// entry of the post's file array.
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
			Map<String, String> up = new ImageApi(RuntimeEnvironment.getApplication()).boardUploadImage(png.getPath());
			files.put(new JSONObject().put("image_url", up.get("image_url")).put("thumbnail_url", up.get("thumbnail_url")));
		}
		String id = post("two photos", files);
		reader(writer);
		FeedViewActivity feed = openFeed();
		ViewPager photos = (ViewPager) row(feed, 0, id).findViewById(R.id.board_list_pictures);
		assertEquals(2, photos.getAdapter().getCount());
		((View) photos.getAdapter().instantiateItem(photos, 1)).findViewById(R.id.boardlist_pictures_item).performClick();
		ProfileAlbumActivity album = Robolectric.buildActivity(ProfileAlbumActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) album.findViewById(R.id.profile_album_pager);
		assertEquals(2, pager.getAdapter().getCount());
		// The album opens on the photo that was tapped, index 1 of 2.
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void showsWhoLikedAPost() throws Exception {
		String[] writer = signIn("writer");
		String id = post("liked post");
		// The fan signs in and likes the post while still signed in; the writer's id is passed as
		// the second argument.
		String fan = signIn("fan")[0];
		api.likeBoard(id, writer[0]);
		reader(writer);
		// The detail screen is opened directly with the "article_id" extra, without going through
		// the feed.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), BoardDetailActivity.class).putExtra("article_id", id);
		BoardDetailActivity detail = Robolectric.buildActivity(BoardDetailActivity.class, open).setup().get();
		waitFor(() -> "1".equals(((TextView) detail.findViewById(R.id.board_detail_likeuser_num)).getText().toString()));
		detail.findViewById(R.id.board_detail_likeuser).performClick();
		BoardLikeUserListActivity likers = Robolectric.buildActivity(BoardLikeUserListActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) likers.findViewById(R.id.like_users_list);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		// The only liker listed is the fan.
		assertEquals(fan, ((UserProfile) lv.getAdapter().getItem(0)).getUserId());
	}
}
