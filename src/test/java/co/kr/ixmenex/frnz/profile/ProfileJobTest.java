/*
 * Robolectric tests that drive the profile screens end to end against the API: each test signs up
 * users, switches the logged-in user with as, seeds posts, follows, likes and pictures through the
 * API classes, then opens an activity, clicks its views and polls with waitFor until the screen or
 * a later API read shows the result. profile and older build the two profile activities and wait
 * for their user to load, rows and toggle read and click the list tabs, and followers reads a
 * follower list from the API so a click is checked against what the server recorded.
 * DialogView.mDialog is static, so it is cleared before every test.
 */
package co.kr.ixmenex.frnz.profile;

import static co.kr.ixmenex.frnz.TestSupport.signUp;
import static co.kr.ixmenex.frnz.TestSupport.waitFor;
import static co.kr.ixmenex.frnz.page.people.PeopleJobTest.as;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.BoardListData;
import co.kr.ixmenex.frnz.data.FriendProfile;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.main.FullImageActivity;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.ImageApi;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.page.more.RankActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {
	/**
	 * One application context shared by the built activities, the API helpers and the preferences
	 * the block test reads.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final PreferencesManager pref = new PreferencesManager(app);

	@Before
	public void noLeftoverProgress() {
		// mDialog is static and outlives an activity, so without this a dialog left by an earlier
		// test in the same process would still be set when the next one starts.
		DialogView.mDialog = null;
	}

	/**
	 * The activity loads its user asynchronously, so this polls until a.user is set; callers can
	 * then read the name and tabs without racing the load.
	 */
	private ProfileViewActivity profile(String userId) throws Exception {
		Intent i = new Intent(app, ProfileViewActivity.class).putExtra("userid_profile", userId).putExtra("from_ranking", "ranking");
		ProfileViewActivity a = Robolectric.buildActivity(ProfileViewActivity.class, i).setup().get();
		waitFor(() -> a.user != null);
		return a;
	}

	/**
	 * Flattens a tab's list into strings so one check can compare tabs with different row types:
	 * posts give their content, friend rows their id, user rows their user id, anything else its
	 * toString. Null items are skipped and a null adapter yields an empty list, so callers can
	 * poll before a tab has loaded.
	 */
	private static List<String> rows(Fragment f) {
		ListAdapter a = ((ListView) f.getView().findViewById(R.id.listview)).getAdapter();
		List<String> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			Object o = a.getItem(i);
			if (o != null)
				l.add(o instanceof BoardListData ? ((BoardListData) o).content : o instanceof FriendProfile ? ((FriendProfile) o).id
						: o instanceof UserProfile ? ((UserProfile) o).getUserId() : String.valueOf(o));
		}
		return l;
	}

	/**
	 * Reads page 1, up to 100 followers, straight from the API as whoever is logged in, so follow
	 * clicks are verified on the server rather than on screen.
	 */
	private List<String> followers(String userId) {
		List<String> l = new ArrayList<>();
		for (FriendProfile p : new ListApi(app).getFollowerList(1, 100, userId).profiles)
			l.add(p.id);
		return l;
	}

	/**
	 * The star follows one user, likes her own post and has one fan, and a fresh viewer opens her
	 * profile; the wait expects fragments 1 and 2 to list the post, fragment 3 to hold exactly the
	 * followed user and fragment 4 exactly the fan.
	 */
	@Test
	public void profileShowsInfoPostsLikesFollowingAndFollowers() throws Exception {
		String starE = signUp("star", "f");
		String followed = as(signUp("followed", "m")), star = as(starE, followed);
		Map<String, String> post = new GeneralApi(app).writeBoard("", "hello from star", new JSONArray(), new JSONArray(), 0);
		String article = post.get("article_id");
		// Liking her own post is what makes the same text appear on both the posts tab and the
		// likes tab checked below.
		assertEquals(RequestResult.SUCCESS, new GeneralApi(app).likeBoard(article, star).get("result_code"));
		String fan = as(signUp("fan", "m"), star);
		// A fresh viewer who is none of the other users, so the profile is seen from outside.
		as(signUp("viewer", "m"));

		ProfileViewActivity a = profile(star);
		assertEquals("star", ((TextView) a.findViewById(R.id.profile_name_age)).getText().toString());
		List<Fragment> tabs = a.getSupportFragmentManager().getFragments();
		// The tabs load independently, so all four conditions are polled together until every list
		// has arrived.
		waitFor(() -> rows(tabs.get(1)).contains("hello from star") && rows(tabs.get(2)).contains("hello from star")
				&& rows(tabs.get(3)).equals(List.of(followed)) && rows(tabs.get(4)).equals(List.of(fan)));
	}

	/** Clicks the follow toggle in the row of userId of a list. */
	private static void toggle(ListView list, String userId) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			// Rows may be FriendProfile or UserProfile, so both are matched. getView builds a
			// fresh row, so the click runs the adapter's own listener without the row being on
			// screen; every matching row is clicked, so a user listed twice would be toggled
			// twice.
			if (o instanceof FriendProfile && userId.equals(((FriendProfile) o).id) || o instanceof UserProfile && userId.equals(((UserProfile) o).getUserId()))
				a.getView(i, null, list).findViewById(R.id.following_img).performClick();
		}
	}

	@Test
	public void followAndUnfollowFromTheProfileAndFromItsLists() throws Exception {
		String starE = signUp("star", "f"), meE = signUp("follower", "m");
		String me = as(meE), followed = as(signUp("followed", "m")), star = as(starE, followed);
		String fan = as(signUp("fan", "m"), star);
		// Logged in as the fan at this point; the visitors screen at the end expects a visitor and
		// toggles the fan's row there, which rests on this view of me's profile.
		assertEquals(RequestResult.SUCCESS, new GeneralApi(app).getUserProfile(me, "").get("result_code"));
		// Switches back to me so that every follow click below is made as me.
		as(meE);
		ProfileViewActivity a = profile(star);
		a.findViewById(R.id.profile_friend_add).performClick();
		waitFor(() -> followers(star).contains(me));
		a.findViewById(R.id.profile_friend_delete).performClick();
		// Follow then unfollow returns the star's followers to how they were, so the tab checks
		// below start from the seeded state.
		waitFor(() -> !followers(star).contains(me));

		List<Fragment> tabs = a.getSupportFragmentManager().getFragments();
		waitFor(() -> rows(tabs.get(3)).contains(followed) && rows(tabs.get(4)).contains(fan));
		ListView following = tabs.get(3).getView().findViewById(R.id.listview), fans = tabs.get(4).getView().findViewById(R.id.listview);
		toggle(following, followed);
		waitFor(() -> followers(followed).contains(me));
		// Toggling the same row twice follows then unfollows, leaving followed as it was.
		toggle(following, followed);
		waitFor(() -> !followers(followed).contains(me));
		toggle(fans, fan);
		// After this me follows the fan; the visitors screen below toggles the fan off again, so
		// the same follow is reversed from a different list.
		waitFor(() -> followers(fan).contains(me));

		Activity visitors = Robolectric.buildActivity(co.kr.ixmenex.frnz.page.me.MyProfileVisitorActivity.class).setup().get();
		ListView visits = visitors.findViewById(R.id.viewer_list_view);
		waitFor(() -> visits.getAdapter().getCount() > 0);
		// Expects a positive count without leading zero followed by " visitors", e.g. "1
		// visitors".
		assertTrue(((TextView) visitors.findViewById(R.id.viewer_num)).getText().toString().matches("[1-9]\\d* visitors"));
		toggle(visits, fan);
		waitFor(() -> !followers(fan).contains(me));
	}

	@Test
	public void blockedUserLeavesTheProfileAndDropsOutOfTheLists() throws Exception {
		// user_cd is read while logged in as the user to be blocked, giving a code to search for
		// before and after the block.
		String bad = as(signUp("blocked", "m")), code = new GeneralApi(app).getMyProfile().get("user_cd");
		String me = as(signUp("blocker", "f"), bad);
		assertEquals(1, new ListApi(app).searchUserList(code).profiles.size());
		assertEquals(bad, new ListApi(app).getFollowingList(1, 100, me).profiles.get(0).id);
		ProfileViewActivity a = profile(bad);
		a.findViewById(R.id.navi_menu).performClick();
		// Each click opens the next dialog, so the latest dialog is fetched again for the confirm
		// button.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simpletwo_1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.twoline_twobtn_dlgbtn1).performClick();
		waitFor(a::isFinishing);
		assertTrue(pref.getBlockNotiList().contains(bad));
		// After the block the same code search finds nobody and the blocker's following list is
		// empty.
		assertEquals(0, new ListApi(app).searchUserList(code).profiles.size());
		assertTrue(new ListApi(app).getFollowingList(1, 100, me).profiles.isEmpty());
	}

	/** A JPEG in the app's cache. */
	private String image(String name) throws Exception {
		File f = new File(app.getCacheDir(), name);
		// A blank 64x48 RGB image is enough; ImageIO writes a real JPEG file that the picker
		// result and upload calls can read.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f.getPath();
	}

	@Test
	public void reportWithAScreenshot() throws Exception {
		String bad = as(signUp("reported", "m")), bystander = as(signUp("bystander", "m"));
		as(signUp("reporter", "f"));
		ProfileViewActivity p = profile(bad);
		// another profile opened from this one, then back
		profile(bystander);
		p.findViewById(R.id.navi_menu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simpletwo_2).performClick();
		// Opening the bystander's profile in between checks that the report screen still gets the
		// first profile's user id.
		Intent toReport = shadowOf(p).getNextStartedActivity();
		assertEquals(bad, toReport.getStringExtra("user_id"));
		// Robolectric records started intents without launching them, so the report screen is
		// built by hand from the recorded intent.
		ProfileAccuseActivity a = Robolectric.buildActivity(ProfileAccuseActivity.class, toReport).setup().get();
		a.findViewById(R.id.accuse_add_image).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(5, pick.getIntExtra("count", 0));
		ArrayList<String> files = new ArrayList<>(List.of(image("shot.jpg")));
		// Delivers the picker's answer as a FILE_LIST of paths, as if one file had been chosen.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("FILE_LIST", files));
		// Waits until the one picked image has an upload url while writeDone is still false,
		// before the report text is entered and sent.
		waitFor(() -> a.urls.size() == 1 && !a.writeDone);
		((EditText) a.findViewById(R.id.accuse_user_contents)).setText("spam");
		a.findViewById(R.id.action_right_area).performClick();
		waitFor(a::isFinishing);
		// Expects the report to carry the URL the server returned for the uploaded image, under
		// its uploads path.
		assertTrue(a.receivedUrls.get(0).startsWith("https://api.service.example:8443/uploads/"));
	}

	@Test
	public void fullPictureAndAlbumOpen() throws Exception {
		String star = as(signUp("pictured", "f"));
		ImageApi images = new ImageApi(app);
		// One profile picture and two photos are uploaded as the pictured user; the album below
		// expects exactly those two photos.
		assertEquals(RequestResult.SUCCESS, images.uploadProfilePicture(image("face.jpg")).get("result_code"));
		assertEquals(RequestResult.SUCCESS, images.uploadPhoto(image("cover1.jpg")).get("result_code"));
		assertEquals(RequestResult.SUCCESS, images.uploadPhoto(image("cover2.jpg")).get("result_code"));
		as(signUp("looker", "m"));
		ProfileViewActivity p = profile(star);
		p.findViewById(R.id.profile_pic).performClick();
		// The click may start the full-image screen only after some loading, so the test polls for
		// a started intent.
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		FullImageActivity full = Robolectric.buildActivity(FullImageActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
		ImageView img = full.findViewById(R.id.full_img);
		// Waits until the image has decoded into a bitmap, not just until a drawable is set.
		waitFor(() -> img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap() != null);

		ViewPager covers = p.findViewById(R.id.profile_pager);
		// The first cover page opens the album; the right arrow moves to the second of two photos,
		// shown as "2/2".
		covers.getChildAt(0).performClick();
		ProfileAlbumActivity album = Robolectric.buildActivity(ProfileAlbumActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
		assertEquals(2, album.urlArray.size());
		album.findViewById(R.id.profile_albul_rightarrow).performClick();
		assertEquals("2/2", ((TextView) album.findViewById(R.id.action_center)).getText().toString());
	}

	private ProfileActivity older(String userId) throws Exception {
		// Unlike profile, no from_ranking extra is passed to the older profile screen.
		ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class).putExtra("userid_profile", userId)).setup().get();
		waitFor(() -> a.user != null);
		return a;
	}

	/**
	 * Returns the favorite flag of friendId in my friend list, which the test expects as "y" or
	 * "n", or null when friendId is not a friend.
	 */
	private String favorite(String friendId) {
		for (FriendProfile f : new ListApi(app).getFriendList().profiles)
			if (f.id.equals(friendId))
				return f.favorite;
		return null;
	}

	@Test
	public void olderProfileOfAFriend() throws Exception {
		String meE = signUp("olderme", "m");
		// Each user follows the other, which the test expects to make them friends (isFriend
		// below).
		String me = as(meE), pal = as(signUp("pal", "f"), me);
		String interest = new GeneralApi(app).addInterest("Hiking").get("interest_id");
		as(meE, pal);
		ProfileActivity a = older(pal);
		assertTrue(a.isFriend);
		View star = a.findViewById(R.id.action_right_area);
		star.performClick();
		// On a friend's profile the top-right action toggles favorite, so the server flag and the
		// activity's checkFavorite must agree after each click.
		waitFor(() -> "y".equals(favorite(pal)) && a.checkFavorite);
		star.performClick();
		waitFor(() -> "n".equals(favorite(pal)) && !a.checkFavorite);

		a.findViewById(R.id.profile_chat).performClick();
		assertEquals(pal, shadowOf(a).getNextStartedActivity().getStringExtra("user_id"));
		a.findViewById(R.id.profile_rank_more).performClick();
		assertEquals(RankActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		((ViewGroup) a.findViewById(R.id.tags)).getChildAt(0).performClick();
		assertEquals(interest, shadowOf(a).getNextStartedActivity().getStringExtra("interest_id"));
	}

	@Test
	public void olderProfileFollowsMarksAndBlocksAUser() throws Exception {
		String other = as(signUp("stranger", "f")), me = as(signUp("marker", "m"));
		ProfileActivity a = older(other);
		// with no interests the one tag shown is a placeholder, which opens nothing
		((ViewGroup) a.findViewById(R.id.tags)).getChildAt(0).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.profile_friend_add).performClick();
		waitFor(() -> followers(other).contains(me));
		// On a profile that is not a friend's, the same top-right action toggles checkInterest
		// instead of favorite.
		View mark = a.findViewById(R.id.action_right_area);
		mark.performClick();
		waitFor(() -> a.checkInterest);
		// The other user is expected as the first, and after the second click the only, entry
		// removed from my marked-user list.
		assertEquals(other, new ListApi(app).getInterestUserList().profiles.get(0).getUserId());
		mark.performClick();
		waitFor(() -> !a.checkInterest);
		assertTrue(new ListApi(app).getInterestUserList().profiles.isEmpty());

		a.findViewById(R.id.profile_friend_block).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simpletwo_1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.twoline_twobtn_dlgbtn1).performClick();
		waitFor(a::isFinishing);
		// After the block, a search by the blocked user's name no longer returns their id.
		assertTrue(new ListApi(app).searchUserList("stranger").profiles.stream().noneMatch(p -> p.getUserId().equals(other)));
	}
}
