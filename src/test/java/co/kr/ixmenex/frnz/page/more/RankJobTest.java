package co.kr.ixmenex.frnz.page.more;

import static co.kr.ixmenex.frnz.TestSupport.signUp;
import static co.kr.ixmenex.frnz.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.AccountApi;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;

@RunWith(RobolectricTestRunner.class)
public class RankJobTest {

	private static Set<String> field(List<UserProfile> list, boolean sex) {
		Set<String> s = new HashSet<>();
		for (UserProfile p : list)
			s.add(sex ? p.getSex() : p.getUserId());
		return s;
	}

	@Test
	public void rankScreenShowsAllMaleFemaleAndFriendRanks() throws Exception {
		DialogView.mDialog = null;
		Context app = RuntimeEnvironment.getApplication();
		PreferencesManager pref = new PreferencesManager(app);
		String pal = new AccountApi(app).login(signUp("pal", "f"), "password1").get("user_id");
		Map<String, String> me = new AccountApi(app).login(signUp("ranked", "m"), "password1");
		pref.setSSOAccessToken(me.get("access_token"));
		pref.setMyUserId(me.get("user_id"));
		assertEquals("0000", new GeneralApi(app).requestFollow(pal).get("result_code"));

		RankActivity a = Robolectric.buildActivity(RankActivity.class).setup().get();
		waitFor(() -> a.allList.size() > 0 && a.maleList.size() > 0 && a.femaleList.size() > 0 && a.friendList.size() == 2);
		assertEquals(pref.getMyRanking(), a.myRank.getText().toString());
		assertTrue(Integer.parseInt(pref.getMyRanking()) > 0);
		assertEquals(Set.of("m"), field(a.maleList, true));
		assertEquals(Set.of("f"), field(a.femaleList, true));
		assertEquals(Set.of(pal, me.get("user_id")), field(a.friendList, false));
	}
}
