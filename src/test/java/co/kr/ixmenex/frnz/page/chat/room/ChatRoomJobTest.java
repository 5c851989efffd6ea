/*
 * Runs two users' chat rooms in one Robolectric app. state snapshots the "frnz_pref" preferences,
 * and as restores a snapshot before each user's step, so each room and send works with that user's
 * state. The first test passes messages both ways through SingleChattingRoom and pauses one room
 * so a missed message returns as history. It then checks the shared database, which keeps each
 * user's lines under the opponent's id. The second test binds each ChatRoomActivity to its own
 * ChattingConnectionService and checks that an XMPP message is stored for both sender and
 * receiver.
 */
package co.kr.ixmenex.frnz.page.chat.room;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.TestSupport;
import co.kr.ixmenex.frnz.data.ChatMessageData;
import co.kr.ixmenex.frnz.data.GroupChatData;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.manager.DataBaseManager;
import co.kr.ixmenex.frnz.page.chat.backend.ChattingConnectionService;

/**
 * Chat rooms of two app users in one app: each user's room runs with that user's stored state
 * (as(...) switches it, as on that user's phone); messages cross the servers between the rooms.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomJobTest {

	private static SharedPreferences prefs() {
		// The preferences file whose entries are snapshotted and swapped.
		return RuntimeEnvironment.getApplication().getSharedPreferences("frnz_pref", Context.MODE_PRIVATE);
	}

	/** The signed-in user's stored state. */
	public static Map<String, ?> state() {
		// A copy, so later writes to the preferences don't change the snapshot.
		return new HashMap<>(prefs().getAll());
	}

	/** Makes the app's stored state that of the user saved in state. */
	public static void as(Map<String, ?> state) {
		// clear() first ensures no key of the other user survives. Booleans are kept, and every
		// other value is written back as a string through String.valueOf, so a stored number comes
		// back as text.
		SharedPreferences.Editor e = prefs().edit().clear();
		for (Map.Entry<String, ?> en : state.entrySet())
			if (en.getValue() instanceof Boolean)
				e.putBoolean(en.getKey(), (Boolean) en.getValue());
			else
				e.putString(en.getKey(), String.valueOf(en.getValue()));
		// commit writes synchronously, so the next step already sees the switched state.
		e.commit();
	}

	/**
	 * Depth-first search of the view tree for a TextView whose text equals text exactly.
	 */
	public static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	public static void send(android.app.Activity room, String text) {
		((TextView) room.findViewById(R.id.chat_room_message)).setText(text);
		room.findViewById(R.id.chat_room_send).performClick();
	}

	/** A single room with userId, as CommonUtils.openSingleChattingRoom opens it; waits until joined. */
	private static ActivityController<SingleChattingRoom> single(String userId, String nickname) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SingleChattingRoom.class)
				.putExtra("nickname", nickname).putExtra("user_id", userId).putExtra("profile_img", "");
		ActivityController<SingleChattingRoom> room = Robolectric.buildActivity(SingleChattingRoom.class, i).setup();
		// The loading cover turning GONE marks the room as joined.
		TestSupport.waitFor(() -> room.get().findViewById(R.id.chat_loading_cover).getVisibility() == View.GONE);
		return room;
	}

	@Test
	public void singleRoomMessagesCrossBothWaysAndMissedOnesComeBackAsHistory() throws Exception {
		String bId = TestSupport.signedIn("bora").getMyUserId();
		Map<String, ?> b = state();
		String aId = TestSupport.signedIn("ahn").getMyUserId();
		Map<String, ?> a = state();

		// A's room opens while ahn, the last user signed in, is the active state; the state is
		// switched to b before B's room opens.
		SingleChattingRoom roomA = single(bId, "bora").get();
		as(b);
		ActivityController<SingleChattingRoom> roomB = single(aId, "ahn");

		// The state is switched before each send so the message goes out as its sender.
		as(a);
		send(roomA, "hello bora");
		TestSupport.waitFor(() -> shows(roomB.get().findViewById(R.id.chat_room_conversation), "hello bora"));
		as(b);
		send(roomB.get(), "hi ahn");
		TestSupport.waitFor(() -> shows(roomA.findViewById(R.id.chat_room_conversation), "hi ahn"));

		// B leaves the screen (suspend): what A sends meanwhile comes back as history
		roomB.pause();
		as(a);
		send(roomA, "still there?");
		TestSupport.waitFor(() -> shows(roomA.findViewById(R.id.chat_room_conversation), "still there?"));
		as(b);
		roomB.resume();
		TestSupport.waitFor(() -> shows(roomB.get().findViewById(R.id.chat_room_conversation), "still there?"));

		DataBaseManager db = new DataBaseManager(RuntimeEnvironment.getApplication());
		// Both users share one database. A's lines are under bId and B's under aId, and each holds
		// three lines: "hello bora" from aId, "hi ahn" from bId, and then "still there?".
		for (String opponent : new String[] { bId, aId }) {
			ArrayList<GroupChatData> lines = db.getAllSingleChatData(opponent);
			assertEquals(3, lines.size());
			assertEquals("hello bora", lines.get(0).msg);
			assertEquals(aId, lines.get(0).userId);
			assertEquals(bId, lines.get(1).userId);
			assertEquals("still there?", lines.get(2).msg);
		}
		assertEquals("still there?", db.getAllSingleChatListData().get(0).msg);
	}

	/** A room with peer, bound (as Android binds it) to a new instance of the chat service; waits for its login. */
	private static ChatRoomActivity xmpp(String email, String nickname, String userId) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Each room gets a new service instance, and registering its binder for the component
		// replaces the previous one, so the next binding receives this instance.
		ChattingConnectionService service = Robolectric.buildService(ChattingConnectionService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChattingConnectionService.class),
				service.onBind(null));
		UserProfile peer = new UserProfile();
		peer.setEmail(email);
		peer.setUserName(nickname);
		peer.setUserId(userId);
		ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class,
				new Intent(app, ChatRoomActivity.class).putExtra("user", peer)).setup().get();
		// The send button being enabled marks the service's login as done.
		TestSupport.waitFor(() -> room.findViewById(R.id.chat_room_send).isEnabled());
		return room;
	}

	@Test
	public void xmppMessageIsStoredAndBroadcastToTheOtherUsersRoom() throws Exception {
		String bEmail = TestSupport.signedIn("bora").getMyEmail();
		String bId = prefs().getString("my_user_id", "");
		Map<String, ?> b = state();
		String aEmail = TestSupport.signedIn("ahn").getMyEmail();
		String aId = prefs().getString("my_user_id", "");

		ChatRoomActivity roomA = xmpp(bEmail, "bora", bId);
		Map<String, ?> a = state(); // with the JID of A's login
		as(b);
		ChatRoomActivity roomB = xmpp(aEmail, "ahn", aId);

		as(a);
		send(roomA, "hello over xmpp");
		TestSupport.waitFor(() -> shows(roomB.findViewById(R.id.chat_room_conversation), "hello over xmpp"));

		DataBaseManager db = new DataBaseManager(RuntimeEnvironment.getApplication());
		// Rows are keyed by the peer's email with '@' replaced by '#' (a@x becomes a#x). A's sent
		// line is under B's address and B's received line under A's, one of each.
		ArrayList<ChatMessageData> sent = db.getMessage(bEmail.replace('@', '#'), false);
		ArrayList<ChatMessageData> received = db.getMessage(aEmail.replace('@', '#'), false);
		assertEquals(1, sent.size());
		assertEquals("hello over xmpp", sent.get(0).msg);
		assertEquals(1, received.size());
		assertEquals("hello over xmpp", received.get(0).msg);
	}
}
