/*
 * Shows a group chat room's member list and lets the user leave the room. The room id comes from
 * the intent. onCreate sets up the title, exit button and adapter, then loadPage clears the list
 * and starts a task that fetches the members for that id. The task appends them to partyList and
 * updates the count header. Tapping a member opens either the own profile or that member's
 * profile. Confirming exit deletes the room through DataBaseManager and returns RESULT_OK.
 */
package co.kr.ixmenex.frnz.page.more.groupchat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.GroupChatUserData;
import co.kr.ixmenex.frnz.data.GroupChatUserDataList;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.manager.DataBaseManager;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.page.more.myprofile.MyProfileTabActivity;
import co.kr.ixmenex.frnz.profile.ProfileActivity;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.ArrayList;

public class GroupChattingInfo extends BaseActivity implements View.OnClickListener {

	/**
	 * Shared with the adapter by reference and filled only in onSuccess, so the adapter must be
	 * notified after each change.
	 */
	ArrayList<GroupChatUserData> partyList = new ArrayList<GroupChatUserData>();
	private ListView mPartyList;
	private GroupChattingPartyListAdapter mAdapter;
	String name;
	/**
	 * Room id from the "id" extra, used both for the member fetch and for leaving the room.
	 */
	String id;
	TextView userTitle;
	Dialog mDialog;

	@Override
	public void onStart() {
		super.onStart();
		// Logged in onStart, so the event fires each time the screen becomes visible, not only on
		// creation.
		trackScreenEvent(R.string.screen_interests_group, R.string.screen_interests_group, R.string.group_chatroom_info, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupchat_info);

		name = getIntent().getStringExtra("name");
		id = getIntent().getStringExtra("id");

		ActionTitle titleBar = new ActionTitle(this, findViewById(R.id.group_chatinfo_title), ActionTitle.TITLE_THEME_GREEN);
		titleBar.setTitleText(getString(R.string.not_yet));
		titleBar.setRightAction(R.drawable.close_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		userTitle = (TextView) findViewById(R.id.groupchat_user_title);

		TextView exitBtn = (TextView) findViewById(R.id.groupchat_exit_btn);
		exitBtn.setOnClickListener(this);

		mPartyList = (ListView) findViewById(R.id.groupchat_user_list);

		// makeList must run before loadPage, because onSuccess calls notifyDataSetChanged on
		// mAdapter.
		makeList();
		loadPage();
	}

	private void makeList() {
		mAdapter = new GroupChattingPartyListAdapter(this, partyList);
		mPartyList.setAdapter(mAdapter);

		mPartyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View clickedView, int position, long id) {
				UserProfile item = (UserProfile) parentView.getAdapter().getItem(position);

				// Comparing with the stored own id picks the own-profile screen for the user and
				// ProfileActivity for anyone else.
				if (item.getUserId().equals(preference.getMyUserId())) {
					trackScreenEvent(R.string.screen_rank, R.string.screen_rank, R.string.rank_myprofile, 0);

					Intent i = new Intent(GroupChattingInfo.this, MyProfileTabActivity.class);
					i.putExtra("userid_profile", preference.getMyUserId());
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} else {
					trackScreenEvent(R.string.screen_rank, R.string.screen_rank, R.string.rank_friendprofile, 0);
					Intent i = new Intent(GroupChattingInfo.this, ProfileActivity.class);
					i.putExtra("userid_profile", item.getUserId());
					i.putExtra("from_ranking", "ranking");
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			}
		});
	}

	private void loadPage() {
		partyList.clear();
		// Clearing first keeps a reload from duplicating members; setSelection(0) scrolls back to
		// the top.
		mPartyList.setSelection(0);

		new LoadGroupChattingPartyListTask(GroupChattingInfo.this).showProgress(true).execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.groupchat_exit_btn) {
			mDialog = DialogView.twoLineTwoButtonDialog(this, getString(R.string.not_yet), "", getString(R.string.confirm), getString(R.string.cancel), new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					DialogView.closeDialog(mDialog);
					trackScreenEvent(R.string.screen_group_chatroom, R.string.screen_group_chatroom, R.string.track_exit_groupchat, 0);

					DataBaseManager dbManager = new DataBaseManager(GroupChattingInfo.this);
					// Exit here only changes the local database; no network call is made in this
					// handler.
					dbManager.exitGroupChat(id);
					// RESULT_OK with no data intent tells the caller the room was left; cancel
					// only closes the dialog.
					GroupChattingInfo.this.setResult(RESULT_OK, null);
					finish();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					DialogView.closeDialog(mDialog);
				}
			});
			mDialog.show();
		}
	}

	private class LoadGroupChattingPartyListTask extends BaseAsyncTask<GroupChatUserDataList> {
		public LoadGroupChattingPartyListTask(Context context) {
			super(context);
		}

		@Override
		public GroupChatUserDataList call() throws Exception {
			ListApi api = new ListApi(context);
			GroupChatUserDataList result = api.getGroupChattingMemberList(GroupChattingInfo.this.id);
			// A non-SUCCESS code becomes a BaseException carrying the server message, so onSuccess
			// only ever receives successful lists.
			if (!result.resultCode.equals(RequestResult.SUCCESS))
				throw new BaseException(result.message);
			return result;
		}

		@Override
		protected void onSuccess(GroupChatUserDataList result) throws Exception {
			super.onSuccess(result);
			// Appends each member; with 5 members the header reads the title text followed by
			// "(5)".
			for (int i = 0; i < result.data.size(); i++) {
				partyList.add(result.data.get(i));
			}
			userTitle.setText(getString(R.string.not_yet) + "(" + partyList.size() + ")");
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			// Defers to the base handling; the list stays empty after a failed load.
			super.onException(e);
		}
	}

}
