/*
 * Exercises an interest's own page and its tabs: group chat, board, members and the page of an
 * advertised app. Each test signs in a named user, most create a uniquely named interest on the
 * server, and they open InterestPage with the subject, id and commercial-flag extras. One tab is
 * then started inside the page with TestSupport.startTab. Results are read back from the server
 * through GeneralApi and ListApi or from the stored preferences, polling with TestSupport.waitFor
 * while the screens load.
 */
package co.kr.ixmenex.frnz.page.more.interest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.TestSupport;
import co.kr.ixmenex.frnz.data.BoardListData;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.page.chat.backend.ChattingConnectionService;
import co.kr.ixmenex.frnz.page.more.groupchat.GroupChattingRoom;
import co.kr.ixmenex.frnz.util.SafeAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ShadowSdkSandboxActivityAuthority.class)
public class InterestJobTest {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}


	/** InterestPage as the interest lists open it. */
	static InterestPage interestPage(String subject, String id, String commercial) {
		Intent i = new Intent(app(), InterestPage.class).putExtra(InterestPage.INTEREST_SUBJECT, subject)
				.putExtra(InterestPage.INTEREST_ID, id).putExtra(InterestPage.INTEREST_IS_COMMERCIAL, commercial);
		return Robolectric.buildActivity(InterestPage.class, i).setup().get();
	}

	/** A new interest on the server; returns its id. */
	static String newInterest(String name) {
		// The interest id comes from the interest_id entry of the map the hash-tag lookup returns.
		return new GeneralApi(app()).getInterestIdByHashTag(name).get("interest_id");
	}

	@Test
	public void joinAnInterestToEnterItsGroupChatAndLeaveIt() throws Exception {
		final PreferencesManager me = TestSupport.signedIn("joiner");
		// A six-character UUID prefix makes the name unique per run, so the interest starts with
		// no members.
		final String name = "Kayak" + UUID.randomUUID().toString().substring(0, 6);
		String id = newInterest(name);
		InterestPage page = interestPage(name, id, "n");
		final InterestGroupchatPage chat = (InterestGroupchatPage) TestSupport.startTab(page, "groupchat", new Intent(page, InterestGroupchatPage.class));
		// A fresh interest shows "0 members" before anyone joins, which also shows the count has
		// loaded.
		TestSupport.waitFor(() -> ((TextView) chat.findViewById(R.id.group_chatting_num)).getText().toString().equals("0 members"));
		chat.findViewById(R.id.enter_groupchat).performClick();
		assertNull(shadowOf(chat).getNextStartedActivity()); // members only

		// The right action button toggles membership: this first tap joins, and the second tap
		// further down leaves.
		page.findViewById(R.id.action_right_area).performClick();
		TestSupport.waitFor(() -> me.getMyInterests().subject.contains(name));
		// The page keeps the same interest id after joining.
		assertEquals(id, page.getInterestId());
		chat.findViewById(R.id.enter_groupchat).performClick();
		// Once the user is a member, entering the chat starts GroupChattingRoom.
		assertEquals(GroupChattingRoom.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

		page.findViewById(R.id.action_right_area).performClick();
		TestSupport.waitFor(() -> !me.getMyInterests().subject.contains(name));
		// Leaving is checked on the server as well: the user's interest list there comes back
		// empty.
		assertEquals(0, new ListApi(app()).getInterestMyList(1, 20).data.size());
	}

	@Test
	public void theInterestBoardListsItsPostsAndWritesIntoIt() throws Exception {
		TestSupport.signedIn("boarder");
		String name = "Chess" + UUID.randomUUID().toString().substring(0, 6);
		String id = newInterest(name);
		InterestPage page = interestPage(name, id, "n");
		final InterestBoardPage board = (InterestBoardPage) TestSupport.startTab(page, "board", new Intent(page, InterestBoardPage.class));
		// An interest with no posts shows the empty view, which marks the end of the first load.
		TestSupport.waitFor(() -> board.findViewById(R.id.board_empty_view).getVisibility() == View.VISIBLE);

		board.findViewById(R.id.board_write_btn).performClick();
		// The write button hands the interest id to the writer under the "interest_id" extra.
		Intent w = shadowOf(board).getNextStartedActivity();
		assertEquals(id, w.getStringExtra("interest_id"));
		// The writer is built from the exact intent the board started, so it sees the same extras.
		final BoardWriteActivity write = Robolectric.buildActivity(BoardWriteActivity.class, w).setup().get();
		((EditText) write.findViewById(R.id.write_editor)).setText("opening lines");
		write.findViewById(R.id.action_right_area).performClick();
		// The writer finishes itself once the post is sent; only after that is the result
		// delivered to the board.
		TestSupport.waitFor(() -> write.isFinishing());
		// Handing RESULT_OK back to the board makes it reload, and the list then replaces the
		// empty view.
		shadowOf(board).receiveResult(w, Activity.RESULT_OK, null);
		final ListView list = (ListView) board.findViewById(R.id.board_list);
		TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
		// Position 1 holds the first post, so position 0 is not a post.
		BoardListData post = (BoardListData) list.getItemAtPosition(1);
		assertEquals("opening lines", post.content);
		// The post carries the interest's subject, not its id.
		assertEquals(name, post.interest);
	}

	@Test
	public void theMemberTabListsAllMembersAndMyFriendsAmongThem() throws Exception {
		String name = "Tango" + UUID.randomUUID().toString().substring(0, 6);
		PreferencesManager me = TestSupport.signedIn("dancer");
		// The token and id are kept so the test can switch back to this user later without logging
		// in again.
		String myToken = me.getSSOAccessToken(), myId = me.getMyUserId();
		String id = newInterest(name);
		// addInterest joins as whichever user is signed in at that moment; dancer, partner and
		// stranger each join once, giving three members.
		new GeneralApi(app()).addInterest(name);
		String friendId = TestSupport.signedIn("partner").getMyUserId();
		new GeneralApi(app()).addInterest(name);
		// partner follows dancer here and dancer follows partner below, so the two follow each
		// other; stranger has no follow either way and stays out of the friend list.
		new GeneralApi(app()).requestFollow(myId);
		TestSupport.signedIn("stranger");
		new GeneralApi(app()).addInterest(name);
		// Restoring both the token and the id makes dancer the signed-in user again for the follow
		// and for the page.
		me.setSSOAccessToken(myToken);
		me.setMyUserId(myId);
		new GeneralApi(app()).requestFollow(friendId);

		final InterestUserPage users = (InterestUserPage) TestSupport.startTab(interestPage(name, id, "n"), "user", new Intent(app(), InterestUserPage.class));
		TestSupport.waitFor(() -> users.friendList.size() == 1 && users.allList.size() == 3);
		assertEquals(friendId, users.friendList.get(0).getUserId());
		// The member count label shows the plain number with no unit.
		assertEquals("3", ((TextView) users.findViewById(R.id.interest_user_all_num)).getText().toString());
	}

	@Test
	public void installingAnAdvertisedAppIsTrackedAndReported() throws Exception {
		TestSupport.signedIn("gamer");
		// Puzzle Quest must already exist on the server; its id is taken from the first search
		// result.
		String id = new ListApi(app()).searchInterest("Puzzle Quest").data.get(0).id;
		// The commercial flag "y" opens the interest as an advertised app, whose details the
		// special tab shows.
		final InterestOfficialPage official = (InterestOfficialPage) TestSupport.startTab(interestPage("Puzzle Quest", id, "y"), "special", new Intent(app(), InterestOfficialPage.class));
		TestSupport.waitFor(() -> "Puzzle Quest".equals(((TextView) official.findViewById(R.id.interest_official_page_name)).getText().toString()));
		assertEquals("Example Games", ((TextView) official.findViewById(R.id.interest_official_page_vendor)).getText().toString());

		official.findViewById(R.id.interest_official_page_setup).performClick();
		Intent store = shadowOf(official).getNextStartedActivity();
		// The setup button opens the store page for the app's package.
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.puzzlequest"), store.getData());
		// the store installs the app: the chat service (started by the app's start) records it, its hourly alarm reports it
		Robolectric.buildService(ChattingConnectionService.class).create();
		// The broadcast reports that package as newly installed, as the system would after the
		// store installs it.
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.puzzlequest")));
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// Fires only the next scheduled alarm, which is expected to be the reporting one.
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		// the report runs in the background: wait till the app's tasks are done
		final ThreadPoolExecutor tasks = ReflectionHelpers.getStaticField(SafeAsyncTask.class, "DEFAULT_EXECUTOR");
		// A short pause lets the alarm's work reach the executor first; an executor that has not
		// received it yet would pass the check at once.
		Thread.sleep(200);
		TestSupport.waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
		JSONArray history = new JSONArray().put(new JSONObject().put("interest_id", id).put("package_name", "com.example.puzzlequest"));
		// Sending the same interest and package again must not be counted a second time, which
		// shows the first report reached the server.
		Map<String, String> again = new GeneralApi(app()).reportCommercialDownloadHistory(history);
		assertEquals("0", again.get("count")); // already counted
	}
}
