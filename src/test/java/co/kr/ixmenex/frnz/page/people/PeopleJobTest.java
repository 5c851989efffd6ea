/*
 * Tests the people screens: nearby and newest users, friends, phone contacts with SMS invites, the
 * rank page, the distance pages, search by user code and the people filter. The static as helper,
 * also used by other test classes, logs an account in, stores its token and id in the preferences
 * and sends follows. at stores a location and sends it to the server, and simulateFix feeds a GPS
 * fix to the activity's LocationManager. Every login overwrites the stored token and id, so the
 * order of the as calls decides which user each later API call and screen acts as. Contacts is a
 * content provider that plays the phone book.
 */
package co.kr.ixmenex.frnz.page.people;

import static co.kr.ixmenex.frnz.TestSupport.signUp;
import static co.kr.ixmenex.frnz.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.TestSupport;
import co.kr.ixmenex.frnz.account.AccountUserData;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.ContactUser;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.AccountApi;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.page.find.FilterActivity;

@RunWith(RobolectricTestRunner.class)
public class PeopleJobTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final PreferencesManager pref = new PreferencesManager(app);

	/** Setup (also of the friend and profile tests): signs the account in for the app and has it follow the given users; returns its id. */
	public static String as(String email, String... follows) {
		// Each call overwrites the stored token and user id, so whatever runs next acts as this
		// account.
		Context app = RuntimeEnvironment.getApplication();
		// The value from signUp is used here as the email, with the same password every test
		// account uses.
		Map<String, String> r = new AccountApi(app).login(email, "password1");
		new PreferencesManager(app).setSSOAccessToken(r.get("access_token"));
		new PreferencesManager(app).setMyUserId(r.get("user_id"));
		for (String id : follows)
			assertEquals(RequestResult.SUCCESS, new GeneralApi(app).requestFollow(id).get("result_code"));
		return r.get("user_id");
	}

	private static List<String> ids(List<UserProfile> list) {
		List<String> l = new ArrayList<>();
		for (UserProfile p : list)
			l.add(p.getUserId());
		return l;
	}

	/** Setup: stores the signed-in user's location on the server (0, 0: none known yet). */
	private void at(double lat, double lng) {
		// Zero is stored as the string "0" rather than String.valueOf's "0.0".
		pref.setMYLatitude(lat == 0 ? "0" : String.valueOf(lat));
		pref.setMYLongitude(lng == 0 ? "0" : String.valueOf(lng));
		// Only the latitude decides: a latitude of 0 skips the server update even when the
		// longitude is nonzero.
		if (lat != 0)
			assertEquals(RequestResult.SUCCESS, new GeneralApi(app).updateUserLocation().get("result_code"));
	}

	private String placed(String nickname, double lat, double lng) {
		// Signs up a male user, signs in as them and places them, so each call leaves that user
		// signed in.
		String id = as(signUp(nickname, "m"));
		at(lat, lng);
		return id;
	}

	/** The GPS fix the LocationManager delivers. */
	private static void simulateFix(Activity a, double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// A current timestamp makes the fix count as fresh.
		fix.setTime(System.currentTimeMillis());
		// Robolectric's shadow hands the fix to listeners registered on this activity's
		// LocationManager.
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	private static UserView page(PeopleViewActivity a, int position) {
		// The tests use fixed fragment positions: 0 is the rank page, 1 to 3 the distance pages,
		// and 4 the all-users page.
		return (UserView) ((PeopleViewFragment) a.getSupportFragmentManager().getFragments().get(position)).userPage;
	}

	@Before
	public void noLeftoverProgress() {
		// The progress dialog is held statically, so clearing it keeps a dialog from a previous
		// test out of the waits and out of the identity check in the search test.
		DialogView.mDialog = null;
	}

	/** The phone's contacts: names by number, for PhoneLookup. */
	public static class Contacts extends ContentProvider {
		/**
		 * Static so a test can fill it before Robolectric creates the provider; the map's keys are
		 * phone numbers and its values contact names.
		 */
		static final Map<String, String> names = new HashMap<>();

		@Override
		public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
			// MatrixCursor rows must match the requested column count, so callers must ask for
			// exactly one column or addRow throws.
			MatrixCursor c = new MatrixCursor(columns);
			// The phone list returns every stored number; any other URI is taken as a lookup keyed
			// by its last path segment, giving the stored name, which may be null, or no row for
			// an unknown number.
			if (uri.equals(Phone.CONTENT_URI))
				for (String number : names.keySet())
					c.addRow(new Object[] { number });
			else if (names.containsKey(uri.getLastPathSegment()))
				c.addRow(new Object[] { names.get(uri.getLastPathSegment()) });
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void olderScreenListsUsersBySortAndFriends() throws Exception {
		// Random coordinates, latitude -50 to 50 and longitude -170 to 170, make it unlikely that
		// users from earlier runs sit nearby, and leave room for the offsets added below.
		double lat = -50 + Math.random() * 100, lng = -170 + Math.random() * 340;
		String meE = signUp("older", "m");
		// pal signs up and follows me at once.
		String me = as(meE), pal = as(signUp("pal", "f"), me);
		// pal sits 0.02 degrees north of the fix the activity will get: at about 111 km per
		// degree, that is about 2.2 km.
		at(lat + 0.02, lng);
		// me now follows pal back, which makes them friends.
		as(meE, pal);
		// newest joins after both, so the newest-joined sort should put it first.
		String newest = as(signUp("newest", "f"));
		as(meE);
		// me has no stored location, so the list relies on the simulated fix.
		at(0, 0);
		pref.setUserPageSort(UserPageView.SORT_DISTANCE);
		PeopleActivity a = Robolectric.buildActivity(PeopleActivity.class).setup().get();
		UserPageView users = (UserPageView) a.userPage;
		simulateFix(a, lat, lng);
		waitFor(() -> ids(users.list).contains(pal) && ((FriendPageView) a.friendPage).list.size() == 1);
		assertEquals("2.2km", users.list.get(ids(users.list).indexOf(pal)).getDistance());
		assertEquals(pal, ((FriendPageView) a.friendPage).list.get(0).id);
		assertEquals("1", ((TextView) a.findViewById(R.id.people_friend_num)).getText().toString());

		pref.setUserPageSort(UserPageView.SORT_NEW);
		// A second activity picks up the new sort from the preferences when it is built.
		UserPageView byJoin = (UserPageView) Robolectric.buildActivity(PeopleActivity.class).setup().get().userPage;
		waitFor(() -> byJoin.list.size() > 0);
		assertEquals(newest, byJoin.list.get(0).getUserId());
	}

	@Test
	public void phoneContactsAreListedAndInvitedBySms() throws Exception {
		// The number is 010 followed by eight digits: 10000000 plus up to 89999998 gives 10000000
		// to 99999998, so each run likely registers a new phone.
		String phone = "010" + (10000000 + (int) (Math.random() * 89999999)), other = "01033334444";
		AccountUserData u = new AccountUserData();
		u.loginType = "frnz";
		u.email = "member." + phone + "@mail.example";
		u.password = "password1";
		u.nickname = "member";
		u.phone = phone;
		// Registers a member with that phone directly, so the contact list can match them by
		// number.
		assertEquals(RequestResult.SUCCESS, new AccountApi(app).accountSignUp(u).get("result_code"));
		// The inviter is the signed-in user whose phone book is read.
		as(signUp("inviter", "m"));
		Contacts.names.put(phone, "Kim");
		Contacts.names.put(other, "Lee");
		// A contact whose name lookup yields null.
		Contacts.names.put("01055556666", null);
		// Registers the provider under the contacts authority, so the app's contact queries reach
		// it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		TestSupport.launchSignedIn(); // the start sends the phone book, which the server hasn't yet
		// init_contacts_fl turning "y" on the server marks the phone book as uploaded.
		waitFor(() -> "y".equals(new GeneralApi(app).getMyProfile().get("init_contacts_fl")));

		PeopleActivity a = Robolectric.buildActivity(PeopleActivity.class).setup().get();
		ContactPageView contacts = (ContactPageView) a.contactPage;
		ListView list = a.findViewById(R.id.contact_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("2", ((TextView) a.findViewById(R.id.people_contact_num)).getText().toString());
		// The registered member comes first and is shown by their nickname, not by the contact
		// name.
		assertEquals("member", contacts.list.get(0).nickName);
		// Finds the row for the other number and taps its invite button; items that are not
		// ContactUser are skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof ContactUser && other.equals(((ContactUser) list.getAdapter().getItem(i)).phone))
				list.getAdapter().getView(i, null, list).findViewById(R.id.contact_item_invite_btn).performClick();
		// Confirms sending the invite by SMS in the dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.invite_sms_dlgbtn1).performClick();
		assertEquals(other, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		// The invited contact sits at position 1, after the member.
		waitFor(() -> "y".equals(contacts.list.get(1).isInvited));
		assertEquals("2", pref.getBeans());
	}

	@Test
	public void rankPageShowsMyRank() throws Exception {
		as(signUp("ranker", "m"));
		PeopleViewActivity a = Robolectric.buildActivity(PeopleViewActivity.class).setup().get();
		RankViewFragment rank = (RankViewFragment) a.getSupportFragmentManager().getFragments().get(0);
		// The rank must be stored and the list loaded before the label is compared.
		waitFor(() -> !pref.getMyRanking().isEmpty() && rank.allList.size() > 0);
		assertEquals(pref.getMyRanking(), rank.myRank.getText().toString());
	}

	@Test
	public void distancePagesListUsersInTheirRangeOnceMyLocationIsSent() throws Exception {
		double lat = -50 + Math.random() * 100, lng = -170 + Math.random() * 340;
		// Offsets of 0.02, 0.3 and 3 degrees north give about 2.2, 33 and 333 km, so near falls in
		// every range, mid only from the 50 km page on, and far only in the 500 km page.
		String near = placed("near", lat + 0.02, lng), mid = placed("mid", lat + 0.3, lng), far = placed("far", lat + 3, lng);
		as(signUp("seeker", "m"));
		// seeker has no location and location use is off, so the pages show the prohibit view.
		at(0, 0);
		pref.setUseLocationInfo("n");
		PeopleViewActivity a = Robolectric.buildActivity(PeopleViewActivity.class).setup().get();
		UserView km5 = page(a, 1), km50 = page(a, 2), km500 = page(a, 3);
		waitFor(() -> km5.view.findViewById(R.id.find_prohibit_location_view).getVisibility() == View.VISIBLE);

		// Turning location on from the 5 km page and then sending the fix lets the app store and
		// send the location.
		km5.view.findViewById(R.id.find_prohibit_location_on).performClick();
		simulateFix(a, lat, lng);
		waitFor(() -> ids(km500.list).contains(far) && ids(km5.list).contains(near) && ids(km50.list).contains(mid)); // each page reloads
		assertEquals("y", pref.getUseLocationInfo());
		// The stored latitude is the fix's, in String.valueOf form.
		assertEquals(String.valueOf(lat), pref.getMYLatitude());
		assertFalse(ids(km5.list).contains(mid));
		assertTrue(ids(km50.list).containsAll(List.of(near, mid)));
		assertFalse(ids(km50.list).contains(far));
		assertEquals("2.2km", km5.list.get(ids(km5.list).indexOf(near)).getDistance());
	}

	@Test
	public void searchByCodeListsThatUserAndAnEmptyCodeIsNotSent() throws Exception {
		// The search code is read from findme's own profile while findme is signed in.
		String otherE = signUp("findme", "m"), otherId = as(otherE), code = new GeneralApi(app).getMyProfile().get("user_cd");
		// newcomer joins after findme, so it should lead the newest-joined sort.
		String newcomer = as(signUp("newcomer", "f"));
		as(otherE);
		as(signUp("searcher", "m"));
		PeopleViewActivity a = Robolectric.buildActivity(PeopleViewActivity.class).setup().get();
		UserView all = page(a, 4);
		waitFor(() -> all.list.size() > 0);
		EditText edit = all.view.findViewById(R.id.find_search_editor);

		edit.setText("");
		// The current dialog is kept to show the empty search opens none: the same object must
		// still be there afterwards.
		Object progress = DialogView.mDialog;
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertSame(progress, DialogView.mDialog);

		edit.setText(code);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The code must match exactly one user.
		waitFor(() -> all.list.size() == 1);
		assertEquals(otherId, all.list.get(0).getUserId());

		// the sort moves from recent access to newest joined, and clears the search
		all.changeSortPage();
		waitFor(() -> all.list.size() > 1 && newcomer.equals(all.list.get(0).getUserId()));
		assertEquals("", edit.getText().toString());
	}

	@Test
	public void peopleFilterReloadsTheRankWithTheChosenGender() throws Exception {
		// A female account exists so the filtered rank has someone to show; filterer then signs
		// in.
		signUp("woman", "f");
		as(signUp("filterer", "m"));
		PeopleViewActivity a = Robolectric.buildActivity(PeopleViewActivity.class).setup().get();
		RankViewFragment rank = (RankViewFragment) a.getSupportFragmentManager().getFragments().get(0);
		waitFor(() -> rank.allList.size() > 0);

		a.findViewById(R.id.filter).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals("filter_country_people", open.getStringExtra("filter_key"));
		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, open).setup().get();
		filter.findViewById(R.id.filter_gender_male).performClick();
		filter.findViewById(R.id.action_right_area).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
		assertEquals("f", pref.getFilterPeopleGender());
		// The filter's own result intent is handed back, as the system would, so the rank reloads.
		shadowOf(a).receiveResult(open, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
		// Size is checked as well, because allFemale returns true for an empty list.
		waitFor(() -> rank.allList.size() > 0 && allFemale(rank.allList));
	}

	/**
	 * Returns false at the first profile whose sex is not "f", a null sex included; true
	 * otherwise, even for an empty list.
	 */
	private static boolean allFemale(List<UserProfile> list) {
		for (UserProfile p : list)
			if (!"f".equals(p.getSex()))
				return false;
		return true;
	}
}
