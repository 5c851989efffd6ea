/*
 * Exercises the friend screens under Robolectric: the FriendActivity tabs, the two friend-request
 * screens and the hourly broadcast receiver. Users are created with TestSupport.signUp, and
 * PeopleJobTest.as is called before each screen is opened. Tabs are built inside a FriendActivity
 * that itself has a parent activity, so calls to getParent() inside the tab work. List contents
 * are read through the adapters by nickname.
 */
package co.kr.ixmenex.frnz.page.friend;

import static co.kr.ixmenex.frnz.TestSupport.signUp;
import static co.kr.ixmenex.frnz.TestSupport.waitFor;
import static co.kr.ixmenex.frnz.page.people.PeopleJobTest.as;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.FriendProfile;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.page.chat.backend.OneHourReceiver;

@RunWith(RobolectricTestRunner.class)
public class FriendJobTest {
	/**
	 * Both fields use the application's preferences, where the tests read the stored friend count
	 * and friend list.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final PreferencesManager pref = new PreferencesManager(app);

	@Before
	public void noLeftoverProgress() {
		// DialogView keeps its dialog in a static field, so it is cleared before each test to stop
		// a previous test's dialog from carrying over.
		DialogView.mDialog = null;
	}

	/** A FriendActivity tab, started as its host starts it: nested two deep. */
	private static <T extends Activity> T tab(Class<T> c) {
		// Each parent is set before setup, so getParent() already returns it while the child is
		// being created.
		ActivityController<FriendActivity> friend = Robolectric.buildActivity(FriendActivity.class);
		shadowOf(friend.get()).setParent(Robolectric.buildActivity(Activity.class).setup().get());
		friend.setup();
		ActivityController<T> t = Robolectric.buildActivity(c);
		shadowOf(t.get()).setParent(friend.get());
		return t.setup().get();
	}

	private static List<String> names(ListView v) {
		ListAdapter a = v.getAdapter();
		List<String> l = new ArrayList<>();
		// A missing adapter yields an empty list; items that are neither FriendProfile nor
		// UserProfile are skipped.
		for (int i = 0; a != null && i < a.getCount(); i++)
			if (a.getItem(i) instanceof FriendProfile)
				l.add(((FriendProfile) a.getItem(i)).nickName);
			else if (a.getItem(i) instanceof UserProfile)
				l.add(((UserProfile) a.getItem(i)).getUserName());
		return l;
	}

	@Test
	public void friendsAreListedAndSearchedByNickname() throws Exception {
		String zedE = signUp("zed", "m"), amyE = signUp("amy", "f"), meE = signUp("lister", "m");
		String zed = as(zedE), amy = as(amyE), me = as(meE, zed, amy);
		as(zedE, me);
		as(amyE, me);
		as(meE);
		ExistingFriendActivity a = tab(ExistingFriendActivity.class);
		ListView list = a.findViewById(R.id.existing_friend_list);
		waitFor(() -> names(list).size() == 2);
		// The friend count is shown in the FriendActivity header, reached through the tab's
		// parent.
		assertEquals("2", ((TextView) a.getParent().findViewById(R.id.friend_existing_num)).getText().toString());

		((EditText) a.findViewById(R.id.existing_friend_search_editor)).setText("ze");
		waitFor(() -> names(list).equals(List.of("zed")));
	}

	@Test
	public void usersIMarkedAreListed() throws Exception {
		String markedE = signUp("marked", "f");
		String marked = as(markedE);
		as(signUp("marker", "m"));
		// The interest mark is made by API call before the tab opens, so the tab must show it on
		// first load.
		assertEquals(RequestResult.SUCCESS, new GeneralApi(app).addInterestUser(marked).get("result_code"));
		InterestingFriendActivity a = tab(InterestingFriendActivity.class);
		ListView list = a.findViewById(R.id.interesting_friend_list);
		waitFor(() -> names(list).equals(List.of("marked")));
		// populateItems lays out the list's children, so getChildAt(0) returns a real row to read.
		shadowOf(list).populateItems();
		assertEquals("marked", ((TextView) list.getChildAt(0).findViewById(R.id.profile_list_nickname)).getText().toString());
	}

	/** Clicks a button in the request list's row of that nickname. */
	private static void press(Activity a, String nickname, int button) {
		ListView list = a.findViewById(R.id.request_friend_list);
		// indexOf gives -1 when the nickname is missing; the row is built fresh from the adapter,
		// so its buttons reach the adapter's listeners.
		int row = names(list).indexOf(nickname);
		list.getAdapter().getView(row, null, list).findViewById(button).performClick();
	}

	@Test
	public void friendRequestsAreAcceptedAndRefused() throws Exception {
		String meE = signUp("wanted", "f");
		String me = as(meE), ann = as(signUp("ann", "m"), me);
		as(signUp("bob", "m"), me);
		as(meE);
		// Two different MyProfileRequestActivity classes both list the requests; the first handles
		// the accept and the second handles the refusal.
		Activity requests = Robolectric.buildActivity(co.kr.ixmenex.frnz.page.me.MyProfileRequestActivity.class).setup().get();
		ListView list = requests.findViewById(R.id.request_friend_list);
		waitFor(() -> names(list).size() == 2);
		press(requests, "ann", R.id.request_accept_btn);
		waitFor(() -> names(list).equals(List.of("bob")));
		// Accepting makes the stored friend count "1" and makes ann a friend on the server.
		assertEquals("1", pref.getMyFriendsNum());
		assertTrue(new GeneralApi(app).isFriend(ann));

		requests = Robolectric.buildActivity(co.kr.ixmenex.frnz.page.more.myprofile.MyProfileRequestActivity.class).setup().get();
		ListView list2 = requests.findViewById(R.id.request_friend_list);
		waitFor(() -> names(list2).size() == 1);
		press(requests, "bob", R.id.request_refuse_btn);
		// Refusing asks for confirmation; the first dialog button confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.twoline_twobtn_dlgbtn1).performClick();
		waitFor(() -> names(list2).isEmpty());
		// The refusal leaves the friend count at "1".
		assertEquals("1", pref.getMyFriendsNum());
	}

	@Test
	public void hourlyRefreshStoresMyFriends() throws Exception {
		String palE = signUp("pal", "m"), meE = signUp("hourly", "m");
		String pal = as(palE), me = as(meE, pal);
		as(palE, me);
		as(meE);
		// An explicit broadcast with the hourly tick action, delivered to OneHourReceiver, must
		// end with pal stored in the friend list.
		app.sendBroadcast(new Intent(app, OneHourReceiver.class).setAction(OneHourReceiver.ACTION_TICK_HOURSERVICE));
		waitFor(() -> pref.getFriendList().contains(pal));
	}
}
