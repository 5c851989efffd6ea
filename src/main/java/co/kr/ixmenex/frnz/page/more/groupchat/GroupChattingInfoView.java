/*
 * Shows a group chat room's info panel: the member list, a push-notification switch and an exit
 * button. get() inflates the panel once and finds its views; loadList() must come after it,
 * because makeList() and loadPage() use the list view that get() finds. loadPage() empties the
 * shared partyList and starts LoadGroupChattingPartyListTask, whose onSuccess fills that list,
 * sets the switch and updates the member count. Clicks on the switch go out as server updates, and
 * the local flag and icon change only in UpdateGroupChattingPushListener.onSuccess. Profile taps,
 * exit and push changes call back into the hosting context, which must be a GroupChattingRoom.
 */
package co.kr.ixmenex.frnz.page.more.groupchat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.GroupChatUserData;
import co.kr.ixmenex.frnz.data.GroupChatUserDataList;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.page.chat.ChattingInfoView;
import co.kr.ixmenex.frnz.page.more.myprofile.MyProfileTabActivity;
import co.kr.ixmenex.frnz.profile.ProfileActivity;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.UpdateGroupChattingPushTask;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.ArrayList;

public class GroupChattingInfoView extends ChattingInfoView {

	/**
	 * view starts null so that the first get() call inflates the layout.
	 */
	public GroupChattingInfoView(Context context, String title, String roomId) {
		mContext = context;
		view = null;
		this.name = title;
		this.id = roomId;
		preference = new PreferencesManager(context);
	}

	private GroupChattingPartyListAdapter mAdapter;

	/**
	 * The adapter holds this same list object, so clearing or filling it here, then calling
	 * notifyDataSetChanged, is how the rows change.
	 */
	ArrayList<GroupChatUserData> partyList = new ArrayList<GroupChatUserData>();
	
	Context mContext;
	
	/**
	 * Holds the server's push setting; the member-list load sets it, and it flips only after a
	 * push update succeeds.
	 */
	boolean allowNoti = false;
	String name;
	String id;
	
	TextView userTitle;
	ImageView notiSwitch;
	
	Dialog mDialog;
	PreferencesManager preference;
	
	private ListView mPartyList;

	@Override
	public View get() {
		// The layout is inflated once; later calls return the same view, even after the close
		// button has hidden it.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.groupchat_info, null);
			
			ActionTitle titleurnos = new ActionTitle(mContext, view.findViewById(R.id.group_chatinfo_title), ActionTitle.TITLE_THEME_GREEN);
			titleurnos.setTitleText(name);
			titleurnos.setRightAction(R.drawable.close_btn, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The panel is only hidden, so a later get() returns this same view with its
					// state intact.
					view.setVisibility(View.GONE);
				}
			});

			userTitle = (TextView) view.findViewById(R.id.groupchat_user_title);
			notiSwitch = (ImageView) view.findViewById(R.id.groupchat_noti_switch);
			notiSwitch.setOnClickListener(this);
			
			((TextView) view.findViewById(R.id.groupchat_exit_btn)).setOnClickListener(this);
			
			mPartyList = (ListView) view.findViewById(R.id.groupchat_user_list);
		}
		return view;
	}

	@Override
	public void loadList() {

		makeList();
		
		loadPage();
		
	}
	private void makeList() {
		// The adapter and click listener are set up only once, so repeated loadList() calls reuse
		// them.
		if (mAdapter == null) {
			mAdapter = new GroupChattingPartyListAdapter(mContext, partyList);
			mPartyList.setAdapter(mAdapter);
			mPartyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					GroupChatUserData profile = (GroupChatUserData) ((Adapter) parent.getAdapter()).getItem(position);
					// Both ids are parsed as ints and compared as numbers; an id that is not
					// numeric throws NumberFormatException.
					int userid = Integer.parseInt(profile.userId);
					// Tapping your own row opens your own profile tab with your id; any other row
					// opens ProfileActivity with the tapped member's id.
					if (userid == Integer.parseInt(preference.getMyUserId())) {
						((GroupChattingRoom) mContext).sendTrackEvent(R.string.screen_group_chatroom, R.string.screen_group_chatroom,
								R.string.screen_group_chatroom_myprofile);
						Intent i = new Intent(mContext, MyProfileTabActivity.class);
						i.putExtra("userid_profile", preference.getMyUserId());
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(i);
					} else {
						((GroupChattingRoom) mContext).sendTrackEvent(R.string.screen_group_chatroom, R.string.screen_group_chatroom,
								R.string.screen_group_chatroom_userprofile);
						Intent i = new Intent(mContext, ProfileActivity.class);
						i.putExtra("userid_profile", profile.userId);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(i);
					}
				}
			});
		}
	}

	private void loadPage() {
		// The task appends members rather than replacing them, so the list is cleared first; this
		// avoids duplicates and hides stale rows while the load runs.
		partyList.clear();
		mAdapter.notifyDataSetChanged();
		mPartyList.setSelection(0);
		
		new LoadGroupChattingPartyListTask(mContext).showProgress(true).execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.groupchat_exit_btn) { // 여기서 그룹방 나간다.
			
			// Confirm closes the dialog, records the event and asks the room to destroy itself;
			// cancel only closes the dialog.
			mDialog = DialogView.twoLineTwoButtonDialog(mContext, mContext.getString(R.string.not_yet), "", mContext.getString(R.string.confirm), mContext.getString(R.string.cancel), 
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogView.closeDialog(mDialog);
							((GroupChattingRoom)mContext).sendTrackEvent(R.string.screen_group_chatroom, R.string.screen_group_chatroom, R.string.track_exit_groupchat);
							((GroupChattingRoom)mContext).destroyRoom();
						}
					}, 
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogView.closeDialog(mDialog);
						}
					});
			mDialog.show();
		} else if (v.getId() == R.id.groupchat_noti_switch) {
			// Sends the opposite of the current setting ("n" when on, "y" when off); allowNoti is
			// left unchanged until the listener reports success.
			if (allowNoti) {
				new UpdateGroupChattingPushTask(mContext, id, "n", new UpdateGroupChattingPushListener()).showProgress(true).execute();
			} else {
				new UpdateGroupChattingPushTask(mContext, id, "y", new UpdateGroupChattingPushListener()).showProgress(true).execute();
			}
		}
	}

	
	class UpdateGroupChattingPushListener extends PostTaskListener {

		@Override
		public void onSuccess(Object obj) {
			// Flips the flag and icon to match the value just sent, which was the opposite of
			// allowNoti.
			if (allowNoti)	{
				((GroupChattingRoom)mContext).sendTrackEvent(R.string.screen_group_chatroom, R.string.screen_group_chatroom, R.string.screen_group_chatroom_pushoff);

				allowNoti = false;
				notiSwitch.setImageResource(R.drawable.settings_toggle_off);
			} else {
				((GroupChattingRoom)mContext).sendTrackEvent(R.string.screen_group_chatroom, R.string.screen_group_chatroom, R.string.screen_group_chatroom_pushon);

				allowNoti = true;
				notiSwitch.setImageResource(R.drawable.settings_toggle_on);
			}
		}

	}

	private class LoadGroupChattingPartyListTask extends BaseAsyncTask<GroupChatUserDataList> {

		public LoadGroupChattingPartyListTask(Context context) {
			super(context);
		}

		@Override
		public GroupChatUserDataList call() throws Exception {
			ListApi api = new ListApi(context);
			GroupChatUserDataList result = api.getGroupChattingMemberList(id);
			// A result code other than success is turned into a BaseException that carries the
			// server's message.
			if (!result.resultCode.equals(RequestResult.SUCCESS))
				throw new BaseException(result.message);

			return result;
		}

		@Override
		protected void onSuccess(GroupChatUserDataList result) throws Exception {
			super.onSuccess(result);

			// Only "y" turns the switch on; any other value shows it off.
			allowNoti = result.allowNoti.equals("y");
			if (allowNoti)	{
				notiSwitch.setImageResource(R.drawable.settings_toggle_on);
			} else {
				notiSwitch.setImageResource(R.drawable.settings_toggle_off);
			}

			// Appends to the list that loadPage() has just cleared.
			for (int i = 0; i < result.data.size(); i++) {
				partyList.add(result.data.get(i));
			}

			// Puts the member count after the label, e.g. 5 members gives the label followed by
			// "(5)".
			userTitle.setText(mContext.getString(R.string.not_yet) + "(" + partyList.size() + ")");

			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
		}

	}

}
