/*
 * Checks one interest's group chat with two signed-in members. Both members join the interest
 * through the API, and each opens the room. The message bora sends must show in ahn's
 * conversation. Bora's exit must then finish bora's screen and leave one party-leave line in the
 * local store. It must also lower the server's member count and empty bora's chat list. Which user
 * each call runs as depends on the order of signedIn calls and on the session captured with
 * state() and handed back with as().
 */
package co.kr.ixmenex.frnz.page.more.groupchat;

import static co.kr.ixmenex.frnz.page.chat.room.ChatRoomJobTest.as;
import static co.kr.ixmenex.frnz.page.chat.room.ChatRoomJobTest.send;
import static co.kr.ixmenex.frnz.page.chat.room.ChatRoomJobTest.shows;
import static co.kr.ixmenex.frnz.page.chat.room.ChatRoomJobTest.state;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.TestSupport;
import co.kr.ixmenex.frnz.data.GroupChatData;
import co.kr.ixmenex.frnz.manager.DataBaseManager;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.page.chat.ChattingRoom;

/** Group chat: two members of an interest, each in its own GroupChattingRoom, over the socket.io stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatJobTest {

	/** The room as InterestGroupchatPage opens it; waits until joined. */
	private static GroupChattingRoom open(String name, String id) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GroupChattingRoom.class)
				.putExtra("interest_name", name).putExtra("interest_id", id);
		GroupChattingRoom room = Robolectric.buildActivity(GroupChattingRoom.class, i).setup().get();
		// Waits until the loading cover is gone before returning, so no message is sent or
		// asserted while the room is still loading.
		TestSupport.waitFor(() -> room.findViewById(R.id.chat_loading_cover).getVisibility() == View.GONE);
		return room;
	}

	@Test
	public void memberMessageReachesTheOtherMemberAndLeavingTakesTheMemberOut() throws Exception {
		// The interest name is "chat" plus the first 8 characters of a random UUID, so rooms and
		// counts from earlier runs don't reach this test's assertions.
		String item = "chat" + UUID.randomUUID().toString().substring(0, 8);
		String bId = TestSupport.signedIn("bora").getMyUserId();
		// Bora's addInterest returns the interest_id, and both rooms use it as their room id.
		String roomId = new GeneralApi(RuntimeEnvironment.getApplication()).addInterest(item).get("interest_id");
		// Takes bora's session before ahn signs in; as(b) puts it back so that roomB is opened as
		// bora.
		Map<String, ?> b = state();
		TestSupport.signedIn("ahn");
		new GeneralApi(RuntimeEnvironment.getApplication()).addInterest(item);

		// Opened while ahn is the user signed in last, so roomA is ahn's.
		GroupChattingRoom roomA = open(item, roomId);
		as(b);
		GroupChattingRoom roomB = open(item, roomId);
		send(roomB, "hi everyone");
		TestSupport.waitFor(() -> shows(roomA.findViewById(R.id.chat_room_conversation), "hi everyone"));

		// B leaves through the room's info panel: B's lines go, A is told with the new member count
		roomB.findViewById(R.id.groupchat_exit_btn).performClick();
		// The first button of the exit dialog confirms leaving.
		ShadowDialog.getLatestDialog().findViewById(R.id.twoline_twobtn_dlgbtn1).performClick();
		DataBaseManager db = new DataBaseManager(RuntimeEnvironment.getApplication());
		// Polls for both conditions together: bora's screen is closing and the room has exactly
		// one stored line.
		TestSupport.waitFor(() -> roomB.isFinishing() && db.getAllGroupChatData(roomId).size() == 1);
		ArrayList<GroupChatData> lines = db.getAllGroupChatData(roomId);
		assertEquals(ChattingRoom.MSG_TYPE_PARTY_LEAVE, lines.get(0).type);
		assertEquals(bId, lines.get(0).userId);
		// The count is "1" because two members were in the room and bora left.
		assertEquals("1", lines.get(0).partyNum);
		// and the server no longer counts B in the room, nor lists the room among B's
		TestSupport.waitFor(() -> "1".equals(new GeneralApi(RuntimeEnvironment.getApplication()).getGroupChatMemberCount(roomId).get("count")));
		// Bora's session is still current from as(b), so this is bora's group chat list.
		assertEquals(0, new ListApi(RuntimeEnvironment.getApplication()).getGroupChattingList().data.size());
	}
}
