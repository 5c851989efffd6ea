/*
 * Lists the user's single chats from the database and lets the user leave one through a confirm
 * dialog. onCreate builds the adapter over the shared list, then loadPage refills that list from
 * the database and switches between the list and the empty view. The adapter calls
 * EditChatListUpdateListener.updateList with a row position; confirming leaves that chat, marks
 * the chat list as changed and reloads the page.
 */
package co.kr.ixmenex.frnz.page.chat;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.GroupChatData;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.main.ChangeListAdapterListener;
import co.kr.ixmenex.frnz.manager.DataBaseManager;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import java.util.ArrayList;

public class EditChatActivity extends BaseActivity {
	private EditChatListAdapter mAdapter;
	Dialog mDialog;
	private ListView mEditChatList;
	private View mEmptyView;

	/**
	 * The same instance is handed to the adapter, so loadPage refills it in place rather than
	 * replacing it.
	 */
	ArrayList<GroupChatData> list = new ArrayList<GroupChatData>();

	@Override
	public void onStart() {
		super.onStart();
		trackScreenEvent(R.string.screen_chat, R.string.screen_chat,
				R.string.chat_edit, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_chat_layout);

		ActionTitle titleBar = new ActionTitle(this,
				findViewById(R.id.editchat_title), ActionTitle.TITLE_THEME_WHITE);
		titleBar.setTitleText(this.getString(R.string.edit));
		titleBar.setCenterAction(
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Tapping the title centre jumps the list back to its first row.
								mEditChatList.setSelection(0);
							}
						});

		mEmptyView = findViewById(R.id.editchat_empty_view);
		((TextView) findViewById(R.id.simple_empty_text))
				.setText(R.string.not_yet);

		// makeList must run first, because loadPage calls notifyDataSetChanged on mAdapter.
		makeList();
		loadPage();
	}

	private void makeList() {
		mEditChatList = (ListView) findViewById(R.id.edit_chat_list);
		mAdapter = new EditChatListAdapter(this, list,
				new EditChatListUpdateListener());
		mEditChatList.setAdapter(mAdapter);
	}

	private void loadPage() {
		DataBaseManager db = new DataBaseManager(this);
		ArrayList<GroupChatData> data = db.getAllSingleChatListData();
		// Cleared before copying, so a reload never duplicates rows.
		list.clear();
		if (data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				list.add(data.get(i));
			}
		}
		mAdapter.notifyDataSetChanged();

		// With no chats, the empty view replaces the list.
		if (list.size() > 0) {
			mEmptyView.setVisibility(View.GONE);
			mEditChatList.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.VISIBLE);
			mEditChatList.setVisibility(View.GONE);
		}
	}

	class EditChatListUpdateListener extends ChangeListAdapterListener {
		/**
		 * position indexes list and is read only when the user confirms, so it refers to the list
		 * as it was when the dialog opened.
		 */
		public void updateList(final int position) {
			mDialog = DialogView
					.twoLineTwoButtonDialog(
							EditChatActivity.this,
							getString(R.string.not_yet),
							"",
							getString(R.string.confirm),
							getString(R.string.cancel),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									DialogView.closeDialog(mDialog);

									trackScreenEvent(R.string.screen_chat,
											R.string.chat_edit,
											R.string.chat_edit_quit, 0);

									// Leaves the chat for that row's userId in the database before
									// the page reloads.
									new DataBaseManager(
											EditChatActivity.this)
											.exitSingleChat(list.get(position).userId);
									// Marks the chat list as changed in the shared static
									// UpdateFlags.
									UpdateFlags.chatList = true;

									// Reloading drops the row just left and shows the empty view
									// if it was the last chat.
									loadPage();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									DialogView.closeDialog(mDialog);
								}
							});
			mDialog.show();
		}
	}
}
