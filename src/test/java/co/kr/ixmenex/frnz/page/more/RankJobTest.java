/*
 * Checks the rank screen after a female user is signed up and a male user signs up and follows
 * her. It waits for the all, male, female and friend lists to load. It then checks the shown rank
 * against the stored one, that each gender list holds only that sex, that the friend list holds
 * exactly the two users, and that the first ranked row of two lists shows the first medal.
 */
package co.kr.ixmenex.frnz.page.more;

import static co.kr.ixmenex.frnz.TestSupport.signUp;
import static co.kr.ixmenex.frnz.TestSupport.waitFor;
import static co.kr.ixmenex.frnz.page.people.PeopleJobTest.as;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.manager.PreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class RankJobTest {

	/**
	 * Collects each profile's sex when sex is true, or else its user id, into a set, so duplicates
	 * and order play no part in the asserts.
	 */
	private static Set<String> field(List<UserProfile> list, boolean sex) {
		Set<String> s = new HashSet<>();
		for (UserProfile p : list)
			s.add(sex ? p.getSex() : p.getUserId());
		return s;
	}

	@Test
	public void rankScreenShowsAllMaleFemaleAndFriendRanks() throws Exception {
		// The progress dialog is kept in a static field; clearing it stops a dialog from an
		// earlier test from leaking into this one.
		DialogView.mDialog = null;
		PreferencesManager pref = new PreferencesManager(RuntimeEnvironment.getApplication());
		// pal signs up and signs in first; then the second user signs in and follows pal, so the
		// friend list should hold exactly these two ids.
		String pal = as(signUp("pal", "f")), me = as(signUp("ranked", "m"), pal);

		RankActivity a = Robolectric.buildActivity(RankActivity.class).setup().get();
		waitFor(() -> a.allList.size() > 0 && a.maleList.size() > 0 && a.femaleList.size() > 0 && a.friendList.size() == 2);
		assertEquals(pref.getMyRanking(), a.myRank.getText().toString());
		assertTrue(Integer.parseInt(pref.getMyRanking()) > 0);
		assertEquals(Set.of("m"), field(a.maleList, true));
		assertEquals(Set.of("f"), field(a.femaleList, true));
		assertEquals(Set.of(pal, me), field(a.friendList, false));

		// the first row of each list shows the first medal
		for (int id : new int[] { R.id.rank_list, R.id.rank_friend_list }) {
			ListView list = a.findViewById(id);
			// Position 1 is asked for, so adapter position 0 is not the first ranked row.
			ImageView medal = list.getAdapter().getView(1, null, list).findViewById(R.id.rank_order_img);
			assertEquals(R.drawable.rank_list_medal_1, shadowOf(medal.getDrawable()).getCreatedFromResId());
		}
	}
}
