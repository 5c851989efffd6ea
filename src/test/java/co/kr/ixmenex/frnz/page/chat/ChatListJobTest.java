/*
 * Hosts ChatTabActivity as a tab of MainTabActivity and its private and group tabs as tabs of it.
 * Two single-chat rooms are seeded in the local database: one is left through the long-press
 * dialog and the other through EditChatActivity, and each removal is checked in both the list and
 * the database. A new interest added on the server gives a group room, which is found by its
 * unique name, left, and checked as gone from both the list and the server's list.
 */
package co.kr.ixmenex.frnz.page.chat;

import static org.junit.Assert.assertEquals;

import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.TestSupport;
import co.kr.ixmenex.frnz.data.GroupChatData;
import co.kr.ixmenex.frnz.data.GroupChatListData;
import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.manager.DataBaseManager;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.ListApi;

/**
 * The chat lists: ChatTabActivity's tabs, hosted as its code expects (a tab of MainTabActivity:
 * finishApp and the tabs' dialogs use the grandparent), and EditChatActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ShadowSdkSandboxActivityAuthority.class)
public class ChatListJobTest {


	/** Long-presses row position of list and takes the dialog's second choice (leave), then confirms. */
	private static void leave(ListView list, int position) {
		// The listener gets a null view and id 0; only the position is used.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simpletwo_2).performClick();
		// The choice dialog and then the confirmation dialog each become the latest dialog in
		// turn.
		ShadowDialog.getLatestDialog().findViewById(R.id.twoline_twobtn_dlgbtn1).performClick();
	}

	@Test
	public void roomsAreListedAndALeftRoomIsGone() throws Exception {
		TestSupport.signedIn("ahn");
		// An 8-character random suffix makes the interest name unique across runs, so its group
		// room can be found by name.
		String item = "chat" + UUID.randomUUID().toString().substring(0, 8);
		new GeneralApi(RuntimeEnvironment.getApplication()).addInterest(item);
		DataBaseManager db = new DataBaseManager(RuntimeEnvironment.getApplication());
		// Chul's entry is stamped 2000 and bora's 1000; chul is at row 0, so the list shows newest
		// first.
		db.insertSingleChatList("message", "101", new JSONObject().put("nickname", "bora").put("message", "see you").put("timestamp", "1000"));
		db.insertSingleChatList("message", "102", new JSONObject().put("nickname", "chul").put("message", "bye").put("timestamp", "2000"));

		TabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabActivity chatTab = TestSupport.startTab(main, "chat", new Intent(main, ChatTabActivity.class));
		ListView singles = TestSupport.startTab(chatTab, "private", new Intent(chatTab, ChatActivity.class)).findViewById(R.id.chat_list);
		assertEquals(2, singles.getAdapter().getCount());
		assertEquals("chul", ((GroupChatData) singles.getAdapter().getItem(0)).nickname);
		leave(singles, 0);
		assertEquals(1, singles.getAdapter().getCount());
		// Leaving row 0 removes chul's room (102), leaving only bora's 101 in the database.
		assertEquals("101", db.getAllSingleChatListData().get(0).userId);

		// the edit screen removes the other one
		EditChatActivity edit = Robolectric.buildActivity(EditChatActivity.class).setup().get();
		ListView edits = edit.findViewById(R.id.edit_chat_list);
		// The adapter builds the row for the only remaining room, and its exit control is clicked,
		// followed by the confirm button.
		edits.getAdapter().getView(0, null, edits).findViewById(R.id.editchat_exit_slide).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.twoline_twobtn_dlgbtn1).performClick();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.editchat_empty_view).getVisibility());
		assertEquals(0, db.getAllSingleChatListData().size());

		// group rooms come from the server: the room of my new interest, left from the list
		ListView groups = TestSupport.startTab(chatTab, "group", new Intent(chatTab, GroupChatListActivity.class)).findViewById(R.id.groupchat_list);
		TestSupport.waitFor(() -> groups.getAdapter().getCount() > 0);
		// Linear search for the row whose interest name is this test's.
		int mine = 0;
		while (!item.equals(((GroupChatListData) groups.getAdapter().getItem(mine)).interestName))
			mine++;
		int rooms = groups.getAdapter().getCount();
		leave(groups, mine);
		// The count is taken before leaving, and the test waits for it to drop by one because the
		// leave request completes asynchronously.
		TestSupport.waitFor(() -> groups.getAdapter().getCount() == rooms - 1);
		for (GroupChatListData room : new ListApi(RuntimeEnvironment.getApplication()).getGroupChattingList().data)
			assertEquals(false, item.equals(room.interestName));
	}
}
