/*
 * Walks the signed-in user's own profile hub: photos and album, buying mint, posts, friend
 * requests, users interested in the user, and visitors. openHub signs in through
 * TestSupport.launchSignedIn and opens MyProfileTabActivity for the user's own id, and tab builds
 * each tab activity on its own. dialogClick taps buttons in the latest dialog. Each test must set
 * the pref field before openHub, which reads the user id from it. Server-side effects are read
 * back through the stored preferences or GeneralApi, polling with waitFor.
 */
package co.kr.ixmenex.frnz.page.more.myprofile;

import static co.kr.ixmenex.frnz.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.TestSupport;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.inappbilling.IabHelper;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;

@RunWith(RobolectricTestRunner.class)
public class MyProfileHubJobTest {

	private PreferencesManager pref;

	/** Loads my profile as the app's start does, then opens the hub as MoreActivity does. */
	private MyProfileTabActivity openHub() throws Exception {
		TestSupport.launchSignedIn();
		// The hub is opened for the id held in pref, so pref must already hold the signed-in user.
		return buildActivity(MyProfileTabActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyProfileTabActivity.class)
				.putExtra("userid_profile", pref.getMyUserId())).setup().get();
	}

	/** A tab's activity, started as the hub's TabHost would start it. */
	private static <T extends Activity> T tab(Class<T> c) {
		return buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	private static void dialogClick(int id) {
		// Acts on whichever dialog Robolectric saw last, so each call must follow the tap that
		// opened that dialog.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void infoTabCoversAlbumAndMintShop() throws Exception {
		pref = TestSupport.signedIn("hub");
		openHub();
		MyProfileInfoActivity info = tab(MyProfileInfoActivity.class);
		// the profile picture (picked, then cropped), then two cover photos
		for (int n = 0; n <= 2; n++) {
			File f = new File(info.getCacheDir(), "c" + n + ".jpg");
			// A small 30 by 40 JPEG is written to the cache so the picker result points at a real
			// file.
			Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(f));
			info.findViewById(n == 0 ? R.id.profile_pic : R.id.prohibit_profile).performClick();
			// The picker is answered with the file's URI, as if the user had chosen it.
			shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
			if (n == 0) {
				Intent crop = shadowOf(info).getNextStartedActivity();
				// The crop step is expected to write to the URI in its "output" extra, so the test
				// moves its JPEG there before returning RESULT_OK.
				f.renameTo(new File(((Uri) crop.getParcelableExtra("output")).getPath()));
				shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
			}
			final int size = n;
			// A profile picture URL must also be stored, which the first pass sets.
			waitFor(() -> pref.getMyPhotos().id.size() == size && !pref.getMyProfilePictureUrl().isEmpty());
		}
		// The second photo's id is kept to check that it becomes the first.
		String second = pref.getMyPhotos().id.get(1);
		((ViewPager) info.findViewById(R.id.profile_pager)).getChildAt(0).performClick();
		MyProfileAlbumActivity album = buildActivity(MyProfileAlbumActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		// The right arrow moves the album to the second photo, and the represent button makes that
		// photo the first.
		album.findViewById(R.id.myprofile_albul_rightarrow).performClick();
		album.findViewById(R.id.myprofile_represent_set).performClick();
		waitFor(() -> pref.getMyPhotos().id.get(0).equals(second));

		info.findViewById(R.id.myprofile_bean_more).performClick();
		PurchaseMintActivity shop = buildActivity(PurchaseMintActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		// Registers a test purchase of the 110-mint product with a fresh random order id.
		IabHelper.setTestPurchase("co.kr.ixmenex.frnz.110mint.sale", "order-" + UUID.randomUUID());
		shop.findViewById(R.id.purchase_110_btn).performClick();
		waitFor(() -> "110".equals(pref.getBeans()));
		// The balance is checked on the server as well as in the preferences.
		assertEquals("110", new GeneralApi(shop).getMyProfile().get("bean_point"));
	}

	@Test
	public void boardRequestVisitorAndInterestTabs() throws Exception {
		pref = TestSupport.signedIn("star");
		// star's id and token are kept so the test can act as admirer and then switch back.
		String myId = pref.getMyUserId(), myToken = pref.getSSOAccessToken();
		GeneralApi api = new GeneralApi(RuntimeEnvironment.getApplication());
		// From here the API calls run as admirer: a follow request, a view of star's profile that
		// should count as a visit, and an interest in star.
		TestSupport.signedIn("admirer");
		api.requestFollow(myId);
		api.getUserProfile(myId, "");
		api.addInterestUser(myId);
		// Restoring star's id and token makes the post and the hub belong to star.
		pref.setMyUserId(myId);
		pref.setSSOAccessToken(myToken);
		api.writeBoard("", "hub post", new JSONArray(), new JSONArray(), 0);
		MyProfileTabActivity hub = openHub();

		ListView board = (ListView) tab(MyProfileBoardActivity.class).findViewById(R.id.myprofile_board_list);
		waitFor(() -> board.getCount() == 1);
		ListView requests = (ListView) tab(MyProfileRequestActivity.class).findViewById(R.id.request_friend_list);
		waitFor(() -> requests.getCount() == 1);
		// populateItems lays out the rows, so getChildAt(0) returns a real row view.
		shadowOf(requests).populateItems();
		requests.getChildAt(0).findViewById(R.id.request_accept_btn).performClick();
		waitFor(() -> requests.getCount() == 0);
		// Accepting the request makes admirer a friend, so the friend count becomes "1".
		assertEquals("1", pref.getMyFriendsNum());

		// users interested in me, in both copies: not enough mint, then revealed after a recharge
		hub.findViewById(R.id.myprofile_tab_interest).performClick();
		assertEquals("interest_user", hub.getTabHost().getCurrentTabTag());
		MyProfileInterestUserActivity interested = tab(MyProfileInterestUserActivity.class);
		ListView il = (ListView) interested.findViewById(R.id.viewer_list_view);
		waitFor(() -> il.getCount() == 1);
		assertEquals("1 people are interested in you", ((TextView) interested.findViewById(R.id.viewer_num)).getText().toString());
		// Tapping the row asks to spend mint on revealing that user; the left button accepts.
		il.performItemClick(null, 0, 0);
		dialogClick(R.id.deduct_btn_left);
		// Without enough mint the latest dialog turns into the recharge prompt, whose button opens
		// the shop.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recharge_btn) != null);
		dialogClick(R.id.dialog_recharge_btn);
		assertEquals(PurchaseMintActivity.class.getName(), shadowOf(interested).getNextStartedActivity().getComponent().getClassName());
		// Recharges 30 mint straight through the API with a random id, instead of going through
		// the shop.
		api.rechargeMint("30", UUID.randomUUID().toString());
		// The copy of this activity in the me package repeats the reveal now that there is mint.
		Activity meInterested = tab(co.kr.ixmenex.frnz.page.me.MyProfileInterestUserActivity.class);
		ListView ml = (ListView) meInterested.findViewById(R.id.viewer_list_view);
		waitFor(() -> ml.getCount() == 1);
		assertEquals("1 people are interested in you", ((TextView) meInterested.findViewById(R.id.viewer_num)).getText().toString());
		ml.performItemClick(null, 0, 0);
		dialogClick(R.id.deduct_btn_left);
		// After this reveal the balance must read 25 and the row's new-interest flag must be "n".
		waitFor(() -> "25".equals(pref.getBeans()) && "n".equals(((UserProfile) ml.getItemAtPosition(0)).getNewInterestUser()));

		// the visit, three hours on
		TimeZone zone = TimeZone.getDefault();
		// The default zone's offset is set three hours ahead of the current one, so local times
		// the app reads are three hours later.
		TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + 3 * 3600000, "later"));
		try {
			MyProfileVisitorActivity visitors = tab(MyProfileVisitorActivity.class);
			ListView vl = (ListView) visitors.findViewById(R.id.viewer_list_view);
			waitFor(() -> vl.getCount() == 1);
			assertEquals("1 visitors", ((TextView) visitors.findViewById(R.id.viewer_num)).getText().toString());
			vl.performItemClick(null, 0, 0);
			dialogClick(R.id.deduct_btn_left);
			// This reveal takes the balance from 25 to 20, five mint per reveal, and clears the
			// visitor's new flag.
			waitFor(() -> "20".equals(pref.getBeans()) && "n".equals(((UserProfile) vl.getItemAtPosition(0)).getNewVisitor()));
		} finally {
			// The zone is restored even if the block fails, so later tests run on the real zone.
			TimeZone.setDefault(zone);
		}
	}
}
