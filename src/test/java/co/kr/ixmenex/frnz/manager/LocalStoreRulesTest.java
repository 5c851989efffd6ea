/*
 * Checks what PreferencesManager and DataBaseManager return after writes, as the screens read
 * them. The first test covers preference defaults, the flags the main tabs flip after sending the
 * device's country and language, and the age, gender and country filters. It also covers the
 * separate people filter and the string lists that drop duplicates. The second test covers XMPP
 * message rows and unread counts, single-chat lines and the chat-list new-message flag. It ends
 * with the record of an advertised app, which CommonReceiver saves and getInstalledApp hands out.
 */
package co.kr.ixmenex.frnz.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.kr.ixmenex.frnz.TestSupport;
import co.kr.ixmenex.frnz.data.CountryListData;
import co.kr.ixmenex.frnz.data.GroupChatData;
import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.page.chat.backend.CommonReceiver;

/** What the preferences and the local database give back to the screens that branch on them. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreRulesTest {

	/**
	 * Robolectric's application context, shared by the API and the database used below.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * The entry is marked selected, so the setters below count it as part of the filter.
	 */
	private static CountryListData country(String code, String name) {
		CountryListData c = new CountryListData();
		c.code = code;
		c.name = name;
		c.selected = true;
		return c;
	}

	@Test
	public void preferencesReadBackAsWrittenWithTheDefaultsCallersExpect() throws Exception {
		PreferencesManager p = TestSupport.signedIn("settler");
		// the main tabs parse the test version and send the device's country and language while "n"
		assertEquals(0, Integer.parseInt(p.getTestVersion()));
		assertEquals("n", p.getNotifyMyCountry());
		assertEquals("n", p.getNotifyMyLanguage());
		Robolectric.buildActivity(MainTabActivity.class).setup();
		// The flags flip asynchronously once the main tabs have sent the values. Afterwards both
		// the stored country and the server's profile read "us".
		TestSupport.waitFor(() -> "y".equals(p.getNotifyMyCountry()) && "y".equals(p.getNotifyMyLanguage()));
		assertEquals("us", p.getMyCountry());
		assertEquals("us", new GeneralApi(app).getMyProfile().get("country"));
		// no filter means everyone
		assertArrayEquals(new Boolean[] { true, false, false, false, false, false }, p.getFilterAgeSet());
		assertEquals("", p.getFilterAge() + p.getFilterGender() + p.getFilterCountry());

		p.setFilterCountrySet(new ArrayList<CountryListData>(Arrays.asList(country("KR", "South Korea"), country("JP", "Japan"))));
		p.setFilterAgeSet(new Boolean[] { false, false, true, true, false, false });
		p.setFilterGender("f");
		assertEquals("Japan", p.getFilterCountrySet().get(1).name);
		assertTrue(p.getFilterCountrySet().get(1).selected);
		// Country codes come back lower case and comma-joined (KR, JP to "kr,jp"). Age flags at
		// positions 2 and 3 come back as "20,30", and gender "f" sets the second of the two gender
		// flags.
		assertEquals("kr,jp", p.getFilterCountry());
		assertEquals("20,30", p.getFilterAge());
		assertArrayEquals(new Boolean[] { false, true }, p.getFilterGenderSet());
		assertEquals("f", p.getFilterGender());
		// the people filter is a set of its own; version 2 keeps its codes upper case, with names
		assertEquals(0, p.getFilterPeopleCountrySet().size());
		p.setFilterPeopleCountrySet(new ArrayList<CountryListData>(Arrays.asList(country("kr", ""))));
		assertEquals("kr", p.getFilterPeopleCountry());
		// The stored entry has code "kr" and an empty name, yet the version 2 getter returns "KR"
		// with the name "South Korea".
		assertEquals("KR", p.getFilterPeopleCountrySetForTestVersion_2().get(0).code);
		assertEquals("South Korea", p.getFilterPeopleCountrySetForTestVersion_2().get(0).name);

		// string lists keep each value once
		p.addHideEventPopupList("https://img.example/1.png");
		// The second add of the same value is ignored.
		p.addHideEventPopupList("https://img.example/1.png");
		assertEquals(Arrays.asList("https://img.example/1.png"), p.getHideEventPopupList());
		p.resetHideEventPopupList();
		assertEquals(0, p.getHideEventPopupList().size());
	}

	/**
	 * Message's constructor takes the recipient; the sender is set separately.
	 */
	private static Message xmpp(String from, String to, String body) {
		Message m = new Message(to, Message.Type.chat);
		m.setFrom(from);
		m.setBody(body);
		return m;
	}

	@Test
	public void chatLinesUnreadCountsAndInstallsAreKept() throws Exception {
		DataBaseManager db = new DataBaseManager(app);
		// Rows are looked up by the bare name "bob", without domain or resource. The two incoming
		// rows inserted with 1 count as unread (2), and the outgoing row inserted with 0 does not.
		db.insertMessage(xmpp("bob@chat-server.example/frnz", "me@chat-server.example", "hi"), 1);
		db.insertMessage(xmpp("bob@chat-server.example/frnz", "me@chat-server.example", "there?"), 1);
		db.insertMessage(xmpp("me@chat-server.example", "bob@chat-server.example", "yes"), 0);
		assertEquals(2, db.getUnreadCount("bob"));
		// With true the second row is "there?"; with false the third row is the outgoing "yes", so
		// the false form includes sent lines.
		assertEquals("there?", db.getMessage("bob", true).get(1).msg);
		assertEquals("yes", db.getMessage("bob", false).get(2).msg);
		db.setUnread("bob");
		assertEquals(0, db.getUnreadCount("bob"));

		// a room's lines come back by time, the history of a suspended room before newer lines
		db.insertSingleChatLine("7", "message", new JSONObject().put("from_user_id", "7").put("message", "later").put("timestamp", "2000"));
		db.insertSingleChatSuspendHistory(new JSONArray().put(new JSONObject().put("opponent", "7").put("type", "message")
				.put("from_user_id", "7").put("message", "earlier").put("timestamp", "1000")));
		// The history line stamped 1000 comes back first, although it was inserted after the line
		// stamped 2000.
		ArrayList<GroupChatData> lines = db.getAllSingleChatData("7");
		assertEquals("earlier", lines.get(0).msg);
		assertEquals("later", lines.get(1).msg);
		db.insertSingleChatList("message", "7", new JSONObject().put("message", "later").put("timestamp", "2000"));
		// A list entry reads "y" for new messages until readSingleChatList clears it to "n".
		assertEquals("y", db.getAllSingleChatListData().get(0).newMsg);
		db.readSingleChatList("7");
		assertEquals("n", db.getAllSingleChatListData().get(0).newMsg);

		// an advertised app: store opened, installed, then reported once
		db.setInstallPrepare("12", "com.example.game");
		CommonReceiver receiver = new CommonReceiver();
		receiver.onReceive(app, new Intent("android.intent.action.PACKAGE_ADDED", Uri.parse("package:com.example.other")));
		receiver.onReceive(app, new Intent("android.intent.action.PACKAGE_ADDED", Uri.parse("package:com.example.game")));
		JSONArray installed = db.getInstalledApp();
		assertEquals(1, installed.length());
		assertEquals("12", installed.getJSONObject(0).getString("interest_id"));
		assertEquals("com.example.game", installed.getJSONObject(0).getString("package_name"));
		// A second read is empty, so each install is handed out once.
		assertEquals(0, db.getInstalledApp().length());
	}
}
