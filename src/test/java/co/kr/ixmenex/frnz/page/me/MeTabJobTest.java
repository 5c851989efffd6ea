/*
 * Walks the signed-in user's own profile screen through its jobs. These are changing and deleting
 * the picture with an ad reward, uploading and reordering cover photos, editing name and status,
 * the info card's actions, and the lists of posts, likes, follows and visitors, where revealing a
 * late visit costs mint. Each test signs in and stores its preferences in pref, and only then
 * calls openMe, which reads the user id from pref. Screens the profile starts are built from the
 * captured intents with next, and their results are handed back with receiveResult. The test
 * therefore plays the part of the system's activity stack.
 */
package co.kr.ixmenex.frnz.page.me;

import static co.kr.ixmenex.frnz.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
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
import co.kr.ixmenex.frnz.data.CountryListData;
import co.kr.ixmenex.frnz.data.LanguageListData;
import co.kr.ixmenex.frnz.main.SplashActivity;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.profile.ProfileViewActivity;

@RunWith(RobolectricTestRunner.class)
public class MeTabJobTest {

	/**
	 * Set by each test from its sign-in before openMe runs; openMe and the assertions read the
	 * stored user from it.
	 */
	private PreferencesManager pref;
	/**
	 * Calls the server directly, to set up or check state outside the screens.
	 */
	private final GeneralApi api = new GeneralApi(RuntimeEnvironment.getApplication());

	/** Starts the app as the signed-in user (as far as the main tabs) and opens the me tab as they do. */
	private MeViewActivity openMe() throws Exception {
		SplashActivity splash = buildActivity(SplashActivity.class).setup().get();
		// Advances the main looper's clock two seconds so that work the splash posted with a delay
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		// Takes and discards the splash's next screen, so it is not mistaken for an intent that a
		// later step starts.
		shadowOf(splash).getNextStartedActivity();
		return buildActivity(MeViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), MeViewActivity.class)
				.putExtra("userid_profile", pref.getMyUserId())).setup().get();
	}

	private static <T extends Activity> T next(Activity from, Class<T> c) {
		// Takes the next intent that from started, consuming it, and builds the target screen from
		// it. Peek the intent first when it is needed later for receiveResult.
		return buildActivity(c, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	private static String jpeg(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// Writes a 40 by 30 bitmap as a JPEG at quality 90 into the cache directory; calling it
		// again with the same name overwrites the file.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(f));
		return f.getPath();
	}

	private static Intent files(String... paths) {
		// Builds a result intent that carries the paths as a string list under FILE_LIST, the form
		// the picker's result takes here.
		return new Intent().putStringArrayListExtra("FILE_LIST", new ArrayList<String>(Arrays.asList(paths)));
	}

	@Test
	public void profilePictureWithCpeRewardShowAndDelete() throws Exception {
		pref = TestSupport.signedIn("pic");
		MeViewActivity me = openMe();
		// the ad server's steps before a reward: the member joins, watches the ad, installs the app
		String device = "dev" + System.nanoTime(), q = "?member=" + device + "&app=" + me.getPackageName();
		// The device id is set to the same value the ad steps used as member, so the app's later
		// reward matches that member.
		Settings.Secure.putString(me.getContentResolver(), Settings.Secure.ANDROID_ID, device);
		for (String step : new String[] { "join", "watch", "install" })
			new URL("https://ad.ixmenex.example:8444/adapp/" + step + q).openStream().close();

		me.findViewById(R.id.profile_pic).performClick();
		// The first started intent is the picker; answering it with one JPEG makes the screen
		// start a crop.
		shadowOf(me).receiveResult(shadowOf(me).getNextStartedActivity(), Activity.RESULT_OK, files(jpeg("face.jpg")));
		Intent crop = shadowOf(me).getNextStartedActivity();
		// Writes a fresh JPEG and moves it to the crop's output path, as if the crop had written
		// it.
		new File(jpeg("face.jpg")).renameTo(new File(((Uri) crop.getParcelableExtra("output")).getPath()));
		shadowOf(me).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The reward counts as granted once the step stored in that preferences file reaches 1;
		// waiting for it also waits out the upload.
		waitFor(() -> me.getSharedPreferences("adlatteData", 0).getInt("step", 0) == 1);
		assertTrue(pref.getMyProfilePictureUrl().startsWith("https://"));

		me.findViewById(R.id.profile_pic).performClick();
		// The dialog's first button opens the full-size view, which must receive the original
		// picture URL.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplethree_1).performClick();
		assertEquals(pref.getMyProfileOrigPictureUrl(), shadowOf(me).getNextStartedActivity().getStringExtra("full_profile_pic"));
		me.findViewById(R.id.profile_pic).performClick();
		// The third button deletes the picture; both the stored URL and the server's value must
		// become empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplethree_3).performClick();
		waitFor(() -> pref.getMyProfilePictureUrl().isEmpty());
		assertEquals("", api.getMyProfile().get("profile_image_url"));
	}

	@Test
	public void coverPhotosUploadRepresentAndRemove() throws Exception {
		pref = TestSupport.signedIn("album");
		MeViewActivity me = openMe();
		me.findViewById(R.id.prohibit_profile).performClick();
		// Both files come back in one picker result; the ids are read only after both uploads are
		// stored.
		shadowOf(me).receiveResult(shadowOf(me).getNextStartedActivity(), Activity.RESULT_OK, files(jpeg("a.jpg"), jpeg("b.jpg")));
		waitFor(() -> pref.getMyPhotos().id.size() == 2);
		String first = pref.getMyPhotos().id.get(0), second = pref.getMyPhotos().id.get(1);

		((ViewPager) me.findViewById(R.id.profile_pager)).getChildAt(0).performClick();
		MyProfileAlbumActivity album = next(me, MyProfileAlbumActivity.class);
		// Moves the album from the first photo to the second, so the next two buttons act on the
		// second.
		album.findViewById(R.id.myprofile_albul_rightarrow).performClick();
		album.findViewById(R.id.myprofile_represent_set).performClick();
		// Making the second photo the representative one moves it to the front of the stored ids.
		waitFor(() -> pref.getMyPhotos().id.get(0).equals(second));
		// Removes the photo still shown, confirmed with the dialog's first button, which leaves
		// only the first upload.
		album.findViewById(R.id.remove_myprofile_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.twoline_twobtn_dlgbtn1).performClick();
		waitFor(() -> pref.getMyPhotos().id.size() == 1);
		assertEquals(first, pref.getMyPhotos().id.get(0));
	}

	@Test
	public void editNameAndStatus() throws Exception {
		pref = TestSupport.signedIn("edit");
		MeViewActivity me = openMe();
		me.findViewById(R.id.profile_introduce).performClick();
		// Peeks rather than takes the intent, because next consumes it and receiveResult needs it
		// afterwards.
		Intent edit = shadowOf(me).peekNextStartedActivity();
		EditProfileDialogActivity dialog = next(me, EditProfileDialogActivity.class);
		((TextView) dialog.findViewById(R.id.edit_profile_nickname)).setText("  Renamed ");
		((TextView) dialog.findViewById(R.id.edit_profile_message)).setText("hello there");
		dialog.findViewById(R.id.edit_complete_btn).performClick();
		waitFor(dialog::isFinishing);
		// Hands the dialog's result code and intent back to the profile, as the system would on
		// finish, so the padded "  Renamed " shows and saves trimmed as "Renamed".
		shadowOf(me).receiveResult(edit, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		assertEquals("Renamed", ((TextView) me.findViewById(R.id.profile_name_age)).getText().toString());
		Map<String, String> server = api.getMyProfile();
		assertEquals("Renamed", server.get("nickname"));
		assertEquals("hello there", server.get("profile_message"));
	}

	/** Picks the row of code in a country or language list and presses the title's done. */
	private static void choose(Activity screen, int list, String code) throws Exception {
		// Every matching row is clicked. If none matches, done is still pressed. Any row that is
		// not a CountryListData is cast to LanguageListData, so the list must hold one of the two.
		ListView l = (ListView) screen.findViewById(list);
		for (int i = 0; i < l.getCount(); i++) {
			Object row = l.getItemAtPosition(i);
			if (code.equals(row instanceof CountryListData ? ((CountryListData) row).code : ((LanguageListData) row).code))
				l.performItemClick(null, i, i);
		}
		screen.findViewById(R.id.action_right_area).performClick();
		// Waits for the list screen to finish after saving, so the caller can read the result.
		waitFor(screen::isFinishing);
	}

	@Test
	public void infoCardActions() throws Exception {
		pref = TestSupport.signedIn("card");
		MeViewActivity me = openMe();
		me.findViewById(R.id.myprofile_usercode_layout).performClick();
		// Tapping the user code row copies the code to the clipboard.
		assertEquals(pref.getMyUserCode(), ((ClipboardManager) me.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		me.findViewById(R.id.myprofile_birthday_more).performClick();
		waitFor(() -> "n".equals(pref.getMyBirthView()));

		me.findViewById(R.id.myprofile_country_more).performClick();
		choose(next(me, SetCountryActivity.class), R.id.country_list, "FR");
		me.findViewById(R.id.myprofile_language_more).performClick();
		choose(next(me, SetLanguageActivity.class), R.id.language_list, "ja");
		Map<String, String> server = api.getMyProfile();
		assertEquals("n", server.get("view_my_birthday_fl"));
		// Server and preferences both hold lowercase codes, so choosing FR and ja yields "fr ja";
		// joining the two values checks both in one assert.
		assertEquals("fr ja", server.get("country") + " " + server.get("language"));
		assertEquals("fr ja", pref.getMyCountry() + " " + pref.getMyLanguage());

		me.findViewById(R.id.myprofile_bean_more).performClick();
		assertEquals(PurchaseMintActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
		me.findViewById(R.id.tag_add_btn).performClick();
		// Peeked so the intent survives next and can carry the dialog's result back.
		Intent add = shadowOf(me).peekNextStartedActivity();
		waitFor(() -> !pref.getHotInterests().subject.isEmpty()); // loaded by the start
		AddInterestDialogActivity tag = next(me, AddInterestDialogActivity.class);
		// The dialog's first chip must be the item of the first entry in the server's hot interest
		// JSON array.
		assertEquals(new JSONArray(api.getHotInterests().get("interest")).getJSONObject(0).getString("item"),
				((TextView) ((ViewGroup) tag.findViewById(R.id.add_interest_tag)).getChildAt(0)).getText().toString());
		// Keeps only the letters a to f from the UUID, so the name is letters only and passes the
		// input filter. For example, a UUID starting 3fa85f64 contributes "faf".
		String hiking = "hiking" + java.util.UUID.randomUUID().toString().replaceAll("[^a-f]", ""); // a new interest
		((TextView) tag.findViewById(R.id.add_interest_input)).setText(hiking);
		tag.findViewById(R.id.add_interest_btn).performClick();
		waitFor(tag::isFinishing);
		shadowOf(me).receiveResult(add, shadowOf(tag).getResultCode(), shadowOf(tag).getResultIntent());
		assertTrue(pref.getMyInterests().subject.contains(hiking));
	}

	private static int rows(ListView l) {
		// Header rows are counted by getCount, so they are subtracted; a list with one header and
		// one item gives 1.
		return l.getCount() - l.getHeaderViewsCount();
	}

	@Test
	public void postsLikesFollowsAndVisitorsRevealedForMint() throws Exception {
		pref = TestSupport.signedIn("lists");
		// Saved so the test can act as the fan and then switch back by writing these into the same
		// preferences.
		String myId = pref.getMyUserId(), myToken = pref.getSSOAccessToken();
		// another user follows me, visits my profile and posts
		TestSupport.signedIn("fan");
		// Signing in as the fan replaced the stored user, so pref now reads the fan's id.
		String fanId = pref.getMyUserId();
		api.requestFollow(myId);
		// Viewing my profile as the fan makes the visit that the visitors list shows.
		api.getUserProfile(myId, "");
		String post = api.writeBoard("", "fan post", new JSONArray(), new JSONArray(), 0).get("article_id");
		// Restores my id and token so that the following calls act as me.
		pref.setMyUserId(myId);
		pref.setSSOAccessToken(myToken);
		api.writeBoard("", "my post", new JSONArray(), new JSONArray(), 0);
		api.likeBoard(post, fanId);
		api.requestFollow(fanId);

		MeViewActivity me = openMe();
		ListView[] lists = new ListView[6];
		for (Fragment f : me.getSupportFragmentManager().getFragments())
			lists[f.getArguments().getInt("position")] = (ListView) f.getView().findViewById(R.id.listview);
		// Each of tabs 1 to 5 must show exactly one row from the setup above.
		waitFor(() -> rows(lists[1]) == 1 && rows(lists[2]) == 1 && rows(lists[3]) == 1 && rows(lists[4]) == 1 && rows(lists[5]) == 1);
		lists[3].performItemClick(null, 1, 1);
		// Clicking position 1 in list 3 must open the fan's profile.
		assertEquals(fanId, shadowOf(me).getNextStartedActivity().getStringExtra("userid_profile"));

		// the visit seen three hours later, out of the free window: revealing it costs mint
		ListView v = lists[5];
		TimeZone zone = TimeZone.getDefault();
		// Shifts the default zone ahead by the current offset plus 3 * 3600000 = 10,800,000 ms, so
		// local time reads three hours after the visit. The finally block puts the real zone back
		// for other tests.
		TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + 3 * 3600000, "later"));
		try {
			v.performItemClick(null, 1, 1);
			// The left button confirms spending mint. With none on hand, the app shows a recharge
			// dialog instead, whose button opens the shop.
			ShadowDialog.getLatestDialog().findViewById(R.id.deduct_btn_left).performClick();
			waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recharge_btn) != null);
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recharge_btn).performClick();
			assertEquals(PurchaseMintActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());

			// Adds 10 mint on the server, with a unique order id, so that the second try can pay.
			api.rechargeMint("10", UUID.randomUUID().toString());
			v.performItemClick(null, 1, 1);
			ShadowDialog.getLatestDialog().findViewById(R.id.deduct_btn_left).performClick();
			// 10 minus the reveal price leaves 5, so revealing costs 5 mint.
			waitFor(() -> "5".equals(pref.getBeans()));
			waitFor(() -> "n".equals(((co.kr.ixmenex.frnz.data.UserProfile) v.getItemAtPosition(1)).getNewVisitor()));
			// Once paid, the visitor row is no longer new, so this click opens the fan's profile
			// directly.
			v.performItemClick(null, 1, 1);
			Intent profile = shadowOf(me).getNextStartedActivity();
			assertEquals(ProfileViewActivity.class.getName(), profile.getComponent().getClassName());
			assertEquals(fanId, profile.getStringExtra("userid_profile"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
