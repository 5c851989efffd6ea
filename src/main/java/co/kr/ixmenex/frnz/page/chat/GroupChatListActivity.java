/*
 * Lists the user's group chat rooms and reloads them from the server on every resume. A tap opens
 * a room only when its interest is among the user's interests; otherwise it shows a one-button
 * dialog. A long press offers turning room notifications on or off, or leaving the room. The room
 * list is shared with GroupChatListAdapter, handleId carries the long-pressed room to the later
 * handlers, and mDialog holds whichever dialog is open. Dialogs and tasks use the activity two
 * levels up (getParent().getParent()) as their context.
 */
package co.kr.ixmenex.frnz.page.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.GroupChatListData;
import co.kr.ixmenex.frnz.data.GroupChatListDataList;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.manager.DataBaseManager;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.page.more.groupchat.GroupChattingRoom;
import co.kr.ixmenex.frnz.tasks.LeaveGroupChattingRoomTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.UpdateGroupChattingPushTask;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.ArrayList;
import java.util.Map;

public class GroupChatListActivity extends BaseActivity implements AdapterView.OnItemLongClickListener {
	
 	private GroupChatListAdapter mAdapter;
	private ListView mGroupChatList;
	/**
	 * Shared by reference with mAdapter. The task and listeners below change it in place and then
	 * call notifyDataSetChanged.
	 */
	ArrayList<GroupChatListData> list = new ArrayList<GroupChatListData>();
	
	View emptyLayout;
	
	/**
	 * Each new dialog replaces this reference, and its button handlers close it through here.
	 */
	Dialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.groupchat_list);
		
		emptyLayout = findViewById(R.id.empty_groupchat_list);
	
		makeList();
		
	}
	
	
	/**
	 * The adapter starts with the still-empty list; rows arrive later, when loadPage runs from
	 * onResume.
	 */
	private void makeList(){

		mGroupChatList = (ListView)findViewById(R.id.groupchat_list);

		mAdapter = new GroupChatListAdapter(GroupChatListActivity.this, list);
		mGroupChatList.setAdapter(mAdapter);		
		
		mGroupChatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override

			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				
				GroupChatListData entry = (GroupChatListData) ((Adapter)adapterView.getAdapter()).getItem(position);
				// Only rooms whose interestName is among the saved interest subjects open the room
				// screen.
				if(preference.getMyInterests().subject.contains(entry.interestName)){
					trackScreenEvent(R.string.screen_chat, R.string.screen_chat, R.string.interests_groupchat_enter_list, 0);
					Intent i = new Intent(GroupChatListActivity.this, GroupChattingRoom.class);
					// The room screen receives the room's name and id under these extra keys.
					i.putExtra("interest_name", entry.interestName);
					i.putExtra("interest_id", entry.interestId);
					
					startActivity(i);
				}
				else {		
				
					// The dialog is built on the activity two levels up, not on this nested
					// activity.
					mDialog = DialogView.oneButtonDialogShow(GroupChatListActivity.this.getParent().getParent(), getString(R.string.not_yet), getString(R.string.confirm), new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							DialogView.closeDialog(mDialog);
						}
					});
					
					mDialog.show();
				}
			}
		

		});
		

		mGroupChatList.setOnItemLongClickListener(this);
		
	}

	
	public void moveToTop(){
		mGroupChatList.setSelection(0);
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		trackScreenEvent(R.string.screen_chat, R.string.screen_chat, R.string.screen_chat_grouplist, 0);
		// Reloading here on every resume brings in changes made while another screen was on top.
		loadPage();
	}


	@Override
	public void onBackPressed() {
		 
		((ChatTabActivity)getParent()).finishApp();

	}
	
	/**
	 * Id of the room most recently long-pressed. The dialog handlers and task listeners read it
	 * later, so a new long press before a task ends changes which row is updated.
	 */
	String handleId;
	
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int position, long id) {

		trackScreenEvent(R.string.screen_chat, R.string.screen_chat, R.string.chat_longtouch, 0);
		
		
		GroupChatListData profile = (GroupChatListData) ((Adapter)adapterView.getAdapter()).getItem(position);		
		handleId = profile.interestId;
		
		// "n" offers turning notifications on; any other value offers turning them off.
		if(profile.allowNoti.equals("n")){
			
			mDialog = DialogView.SimpleTwoButtonDialog(this.getParent().getParent(), getString(R.string.not_yet), getString(R.string.not_yet), new ClickAlarmOn(), new ClickExitChat(), true);
		}
		else {
			
			mDialog = DialogView.SimpleTwoButtonDialog(this.getParent().getParent(), getString(R.string.not_yet), getString(R.string.not_yet), new ClickAlarmOff(), new ClickExitChat(), true);	
		}
		mDialog.show();
		
		// Returning true consumes the long press, so the item click handler does not also fire.
		return true;
	}

	private void loadPage(){
		new LoadGroupChatListTask(getParent().getParent()).showProgress(true).execute();
	}

	
	/**
	 * Sends "n" as the push setting for handleId; UpdateGroupChattingPushListener then flips the
	 * local flag.
	 */
	private class ClickAlarmOff implements View.OnClickListener {

		
		@Override
		public void onClick(View v) {
			
			DialogView.closeDialog(mDialog);
			
			trackScreenEvent(R.string.screen_chat, R.string.chat_longtouch, R.string.groupchat_longtouch_noti_off, 0);
			
			new UpdateGroupChattingPushTask(GroupChatListActivity.this.getParent().getParent(), handleId, "n", new UpdateGroupChattingPushListener()).showProgress(true).execute();
		}
	}
	
	/**
	 * Sends "y" as the push setting for handleId; the same listener then flips the local flag.
	 */
	private class ClickAlarmOn implements View.OnClickListener {


		@Override
		public void onClick(View v) {
			
			DialogView.closeDialog(mDialog);
			
			trackScreenEvent(R.string.screen_chat, R.string.chat_longtouch, R.string.groupchat_longtouch_noti_on, 0);
			
			new UpdateGroupChattingPushTask(GroupChatListActivity.this.getParent().getParent(), handleId, "y", new UpdateGroupChattingPushListener()).showProgress(true).execute();
		}
	}


	/**
	 * Swaps the choice dialog for a confirmation dialog. Confirm starts LeaveGroupChattingRoomTask
	 * for handleId; cancel just closes it.
	 */
	private class ClickExitChat implements View.OnClickListener {

		
		@Override
		public void onClick(View v) {
			
			DialogView.closeDialog(mDialog);
			
			mDialog = DialogView.twoLineTwoButtonDialog(GroupChatListActivity.this.getParent().getParent(), getString(R.string.not_yet), "", getString(R.string.confirm), getString(R.string.cancel), new View.OnClickListener() {
				
				
				@Override
				public void onClick(View v) {
					
					DialogView.closeDialog(mDialog);
					
					new LeaveGroupChattingRoomTask(GroupChatListActivity.this.getParent().getParent(), handleId, new LeaveGroupChattingRoomListener()).showProgress(true).execute();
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


	/**
	 * call fetches the list through ListApi and throws BaseException with the server message when
	 * resultCode is not SUCCESS, so onSuccess receives only successful results.
	 */
	private class LoadGroupChatListTask extends BaseAsyncTask<GroupChatListDataList> {

		
		public LoadGroupChatListTask(Context context) {
			super(context);
		}

		@Override
		public GroupChatListDataList call() throws Exception {

			ListApi api = new ListApi(context);
			GroupChatListDataList result = api.getGroupChattingList();
			
			if(!result.resultCode.equals(RequestResult.SUCCESS)){
				throw new BaseException(result.message);
			}
			
			return result;
		}
		
		@Override
		protected void onSuccess(GroupChatListDataList result) throws Exception {
			super.onSuccess(result);
			
			// Clearing first keeps repeated reloads on resume from duplicating rows.
			list.clear();
			
			if(result.data.size() > 0){		
				
				emptyLayout.setVisibility(View.GONE);
				mGroupChatList.setVisibility(View.VISIBLE);
				
				for(int i = 0 ; i < result.data.size() ; i++){
					
					list.add(result.data.get(i));
				}
				
				mAdapter.notifyDataSetChanged();
					
			}
			else {
								
				mAdapter.notifyDataSetChanged();
				emptyLayout.setVisibility(View.VISIBLE);
			}
			
		}
		
		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
		}
		
	}


	/**
	 * On success, flips allowNoti on the first row whose interestId equals handleId ("y" becomes
	 * "n", any other value becomes "y"). It does not read a value back from the result.
	 */
	class UpdateGroupChattingPushListener extends PostTaskListener {

		@Override
		public void onSuccess(Object obj) {

			for(int i = 0 ; i < list.size() ; i++){
				if(handleId.equals(list.get(i).interestId)){
					list.get(i).allowNoti = list.get(i).allowNoti.equals("y") ? "n" : "y";					
					mAdapter.notifyDataSetChanged();
					break;
		 		}
			}			
		}
	}


	/**
	 * Expects obj to be a Map with an "id" key. It removes that group chat from the local
	 * database, then drops the first matching row from the list.
	 */
	class LeaveGroupChattingRoomListener extends PostTaskListener {

		@Override
		public void onSuccess(Object obj) {
			
			trackScreenEvent(R.string.screen_chat, R.string.chat_longtouch, R.string.groupchat_longtouch_quit, 0);
			
			Map<String, String> data = (Map<String, String>) obj;			
			String id = data.get("id");
			
			DataBaseManager db = new DataBaseManager(GroupChatListActivity.this);
			db.exitGroupChat(id);		
			
			for(int i = 0 ; i < list.size() ; i++){
				if(id.equals(list.get(i).interestId)){
					list.remove(i);
					mAdapter.notifyDataSetChanged();
					// Stopping right after the removal keeps the loop from stepping over the
					// shifted indices.
					break;
		 		}
			}			
		}
	}


}
