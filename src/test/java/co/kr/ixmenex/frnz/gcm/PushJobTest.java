/*
 * Checks push handling end to end. A message intent is broadcast to the app's receiver, which
 * starts GCMIntentService. The test builds and runs that service itself, waits until it stops
 * itself, and reads the notification it posted from the shadow NotificationManager. Notifications
 * are cancelled before each push, so a null under the expected id means the message posted
 * nothing. The tests cover the token upload, each message type's text and target screen, badge
 * broadcasts, and the rules that drop, keep or hide chat messages.
 */
package co.kr.ixmenex.frnz.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.TestSupport;
import co.kr.ixmenex.frnz.data.GroupChatData;
import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.manager.DataBaseManager;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.page.chat.room.SingleChattingRoom;
import co.kr.ixmenex.frnz.page.me.MeViewActivity;
import co.kr.ixmenex.frnz.page.more.groupchat.GroupChattingRoom;

/**
 * The sandbox shadow is needed because one test hosts a tab with TestSupport.startTab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ShadowSdkSandboxActivityAuthority.class)
public class PushJobTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Runs GCMIntentService, as Android would, with the intent GCMReceiver started it with, to its end. */
	private void runStartedService() throws Exception {
		// Lets the receiver handle the broadcast and ask for the service before the
		// started-service queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Skips other started services until the push service's intent. If the queue runs dry,
		// started is null and the loop throws, failing the test.
		Intent started;
		do
			started = shadowOf(app).getNextStartedService();
		while (!GCMIntentService.class.getName().equals(started.getComponent().getClassName()));
		// Robolectric doesn't run started services, so it is created and given start id 1 with the
		// queued intent.
		ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
		// The service stops itself with its start id once its work ends, so seeing id 1 means the
		// message is fully handled.
		TestSupport.waitFor(() -> shadowOf(service.get()).getStopSelfId() == 1);
	}

	/** A GCM message with these extras, broadcast to GCMReceiver and handled; the notification it left under id. */
	private Notification push(int id, String... extras) throws Exception {
		// Extras come as name/value pairs, so an even count is required. For example, push(0,
		// "type", "visitor") puts type=visitor.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		for (int i = 0; i < extras.length; i += 2)
			message.putExtra(extras[i], extras[i + 1]);
		// Makes a null from getNotification(id) mean that this push posted nothing under that id.
		nm.cancelAll();
		app.sendBroadcast(message);
		runStartedService();
		return shadowOf(nm).getNotification(id);
	}

	private static Intent opens(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/**
	 * Counts badge-count-1 broadcasts across the whole test so far, not just the last push.
	 */
	private int badges() {
		int count = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (i.getAction().equals("android.intent.action.BADGE_COUNT_UPDATE") && i.getIntExtra("badge_count", 0) == 1)
				count++;
		return count;
	}

	private static JSONObject serverGet(String path) throws Exception {
		try (InputStream in = new URL("https://api.service.example:8443" + path).openStream()) {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
	}

	@Test
	public void pushTokenReachesTheServer() throws Exception {
		PreferencesManager preference = TestSupport.signedIn("ann");
		Robolectric.buildActivity(MainTabActivity.class).setup();
		// Starting the main tabs registers for push through the same service, and the stored token
		// must then appear on the server for this user.
		runStartedService();
		String token = preference.getGCMToken();
		assertFalse(token.isEmpty());
		TestSupport.waitFor(() -> token.equals(serverGet("/test/push?user_id=" + preference.getMyUserId()).getString("push_token")));
	}

	@Test
	public void eachTypeBecomesItsNotificationAndOpensItsScreen() throws Exception {
		PreferencesManager preference = TestSupport.signedIn("ann");
		Notification n = push(1, "type", "notice", "message", "Maintenance tonight");
		assertEquals("Maintenance tonight", n.tickerText);
		assertEquals(MainTabActivity.class.getName(), opens(n).getComponent().getClassName());
		assertFalse(opens(n).hasExtra(MainTabActivity.TAB_KEY));

		// type, its text, the tab and me-tab page it opens (-1: none)
		Object[][] types = { { "visitor", R.string.push_message_visitor, 4, 5 }, { "follow", R.string.push_message_interest, 4, 4 },
				{ "interest", R.string.push_message_interest, 3, -1 }, { "request", R.string.push_message_interest, 3, -1 },
				{ "interest_board_comment", R.string.push_message_comment, 3, -1 },
				{ "interest_board_comment_mention", R.string.push_message_comment_of_comment, 3, -1 },
				{ "like", R.string.push_message_like, 3, -1 }, { "follow_write", R.string.push_message_follow_write, 3, -1 } };
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		runStartedService(); // its push registration
		// Hosts the me tab so the ViewPager page chosen by the visitor and follow intents can be
		// checked.
		MeViewActivity me = TestSupport.startTab(main.get(), "me",
				new Intent(main.get(), MeViewActivity.class).putExtra("userid_profile", preference.getMyUserId()));
		for (Object[] t : types) {
			// Reset so that each push must set the new-notification flag again.
			preference.setExistNewNoti(false);
			n = push(0, "type", (String) t[0]);
			assertEquals(app.getString((Integer) t[1]), n.tickerText);
			assertTrue(preference.getExistNewNoti());
			main.newIntent(opens(n)); // the running main tabs, handed the notification's intent
			assertEquals(t[2], main.get().getTabHost().getCurrentTab());
			if ((Integer) t[3] >= 0)
				assertEquals(t[3], ((ViewPager) me.findViewById(R.id.pager)).getCurrentItem());
		}
		// The eight typed pushes account for every badge broadcast of 1, so the notice push added
		// none.
		assertEquals(types.length, badges());

		n = push(5, "type", "singlechat", "from_user_id", "77", "nickname", "bob", "profile_image", "", "message", "hi ann");
		assertEquals("bob : hi ann", n.tickerText);
		// The message is kept in the local chat list before any screen opens.
		GroupChatData row = new DataBaseManager(app).getAllSingleChatListData().get(0);
		assertEquals("77", row.userId);
		assertEquals("hi ann", row.msg);
		SingleChattingRoom room = Robolectric.buildActivity(SingleChattingRoom.class, opens(n)).setup().get();
		assertEquals("bob", ((TextView) room.findViewById(R.id.chatroom_title).findViewById(R.id.action_center)).getText().toString());

		String hiking = "Hiking " + System.nanoTime(); // an interest no other test has made
		preference.setMyInterests(new GeneralApi(app).addInterest(hiking).get("interest"));
		String roomId = preference.getMyInterests().interestId.get(0);
		// The notification id is the room id, and the ticker prefixes the room's interest name in
		// brackets.
		n = push(Integer.parseInt(roomId), "type", "groupchat", "room_id", roomId, "message", "who's in?");
		assertEquals("[" + hiking + "] who's in?", n.tickerText);
		GroupChattingRoom group = Robolectric.buildActivity(GroupChattingRoom.class, opens(n)).setup().get();
		assertEquals(hiking, ((TextView) group.findViewById(R.id.chatroom_title).findViewById(R.id.action_center)).getText().toString());
	}

	@Test
	public void pushHandlerHonoursBlockMuteAlarmsAndSignIn() throws Exception {
		PreferencesManager preference = new PreferencesManager(app);
		String[] chat = { "type", "singlechat", "from_user_id", "77", "nickname", "bob", "profile_image", "", "message", "hi" };
		DataBaseManager db = new DataBaseManager(app);

		// no signed-in user: nothing at all
		assertNull(push(0, "type", "visitor"));
		assertNull(push(5, chat));
		assertTrue(db.getAllSingleChatListData().isEmpty());
		assertEquals(0, badges());

		// With a token stored, the following pushes are handled instead of ignored.
		preference.setSSOAccessToken("token");
		preference.addBlockNotiList("77"); // a blocked sender: not kept, not shown
		assertNull(push(5, chat));
		assertTrue(db.getAllSingleChatListData().isEmpty());
		preference.removeBlockNotiList("77");

		preference.addSingleChattingAlarmOffList("77"); // a muted room: kept, not shown
		assertNull(push(5, chat));
		assertEquals(1, db.getAllSingleChatListData().size());
		preference.removeSingleChattingAlarmOffList("77");

		preference.setAlarmUserMessage(false); // messages from others off, from friends on
		assertNull(push(5, chat));
		preference.addFriendList("77");
		// With preview off, a placeholder text replaces the message in the ticker.
		preference.setPreviewMessage(false);
		assertEquals(app.getString(R.string.not_yet), push(5, chat).tickerText);
		preference.setAlarmFriendMessage(false);
		assertNull(push(5, chat));

		// A room that isn't among this user's interests gets no notification.
		assertNull(push(99, "type", "groupchat", "room_id", "99", "message", "not my room"));
	}
}
