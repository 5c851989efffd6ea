/*
 * Lists one-to-one chat rooms read from the local database, as the private tab inside
 * ChatTabActivity. loadPage rebuilds the shared list from DataBaseManager on create and on every
 * resume. Tapping a row marks that chat read and opens its room. A long press stores the row's
 * user id in handleId and offers a dialog to switch alarms or leave the chat. Leaving asks for a
 * second confirmation, then removes the chat from the database and reloads.
 */
package co.kr.ixmenex.frnz.page.chat;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.GroupChatData;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.manager.DataBaseManager;
import co.kr.ixmenex.frnz.util.CommonUtils;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import java.util.ArrayList;

public class ChatActivity extends BaseActivity implements AdapterView.OnItemLongClickListener
{
	private ListView mChatList;
	private ChatListAdapter mAdapter;

	View emptyLayout;

	ArrayList<GroupChatData> list = new ArrayList<GroupChatData>();
	int handlePosition = -1;
	/**
	 * Set by onItemLongClick and read by the dialog click handlers, so those handlers act on the
	 * row that was last long-pressed.
	 */
	String handleId;

	Dialog mDialog;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.chat );
		UpdateFlags.chatList = false;
		emptyLayout = (View)findViewById( R.id.empty_chat_list );
		makeList();
		loadPage();
	}

	/**
	 * Called by ChatTabActivity when its centre title is tapped while the private tab is showing.
	 */
	public void moveToTop()
	{
		mChatList.setSelection( 0 );
	}

	private void makeList()
	{
		mChatList = (ListView)findViewById( R.id.chat_list );
		mAdapter = new ChatListAdapter( this, list );
		mChatList.setAdapter( mAdapter );
		mChatList.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> adapterView, View view, int position, long l )
			{
				ChatActivity.this.trackScreenEvent( R.string.screen_chat, R.string.screen_chat, R.string.chat_chatroom, 0 );
				GroupChatData item = (GroupChatData)adapterView.getAdapter().getItem( position );
				DataBaseManager db = new DataBaseManager( ChatActivity.this );
				// The chat is marked read in the database before the room opens, so the next
				// loadPage shows it without the new-message marker.
				db.readSingleChatList( item.userId );
				CommonUtils.openSingleChattingRoom( ChatActivity.this, item.nickname, item.userId, item.profile, Intent.FLAG_ACTIVITY_CLEAR_TOP );
			}
		} );
		mChatList.setOnItemLongClickListener( this );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// onCreate and this method both call loadPage, so the list is read twice on first start;
		// later resumes pick up database changes made while another screen was showing.
		ChatActivity.this.trackScreenEvent( R.string.screen_chat, R.string.screen_chat, R.string.screen_chat_privatelist, 0 );
		loadPage();
	}

	@Override
	public void onBackPressed()
	{
		// Back is handed to the parent tab activity, which passes it on to
		// MainTabActivity.finishApp.
		ChatTabActivity parent = (ChatTabActivity)this.getParent();
		parent.finishApp();

	}

	@Override
	public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id )
	{
		ChatActivity.this.trackScreenEvent( R.string.screen_chat, R.string.screen_chat, R.string.chat_longtouch, 0 );
		GroupChatData item = (GroupChatData)parent.getAdapter().getItem( position );
		handleId = item.userId;
		handlePosition = position;
		// If this user is in the alarm-off list, the first button turns alarms back on; otherwise
		// it turns them off. Dialogs attach to the grandparent activity because this screen runs
		// nested two levels deep inside tab activities.
		if( preference.getSingleChattingAlarmOffList().contains( item.userId ) )
			mDialog = DialogView.SimpleTwoButtonDialog( getParent().getParent(), getString( R.string.not_yet ), getString( R.string.not_yet ), new ClickAlarmOn(), new ClickExitChat(), true );
		else
			mDialog = DialogView.SimpleTwoButtonDialog( getParent().getParent(), getString( R.string.not_yet ), getString( R.string.not_yet ), new ClickAlarmOff(), new ClickExitChat(), true );
		mDialog.show();
		// Returning true consumes the long press, so no item click fires afterwards.
		return true;
	}

	private void loadPage()
	{
		DataBaseManager db = new DataBaseManager( this );
		ArrayList<GroupChatData> data = db.getAllSingleChatListData();

		// The list is cleared before the empty check, and the empty branch still notifies the
		// adapter, so old rows are removed when the database returns none.
		list.clear();
		if( data.size() > 0 )
		{
			emptyLayout.setVisibility( View.GONE );
			mChatList.setVisibility( View.VISIBLE );
			for( int i = 0; i < data.size(); i++ )
				list.add( data.get( i ) );

			mAdapter.notifyDataSetChanged();
		}
		else
		{
			mAdapter.notifyDataSetChanged();
			emptyLayout.setVisibility( View.VISIBLE );
		}

	}

	private class ClickAlarmOn implements View.OnClickListener
	{
		@Override
		public void onClick( View v )
		{
			DialogView.closeDialog( mDialog );
			ChatActivity.this.trackScreenEvent( R.string.screen_chat, R.string.chat_longtouch, R.string.chat_longtouch_noti_on, 0 );
			preference.removeSingleChattingAlarmOffList( handleId );
		}
	}

	private class ClickAlarmOff implements View.OnClickListener
	{
		@Override
		public void onClick( View v )
		{
			DialogView.closeDialog( mDialog );
			ChatActivity.this.trackScreenEvent( R.string.screen_chat, R.string.chat_longtouch, R.string.chat_longtouch_noti_off, 0 );
			preference.addSingleChattingAlarmOffList( handleId );
		}
	}

	private class ClickExitChat implements View.OnClickListener
	{
		@Override
		public void onClick( View v )
		{
			DialogView.closeDialog( mDialog );
			// The confirmation dialog replaces mDialog, so the close calls inside its buttons act
			// on this second dialog.
			mDialog = DialogView.twoLineTwoButtonDialog( getParent().getParent(), getString( R.string.not_yet ), "", getString( R.string.confirm ), getString( R.string.cancel ), new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					ChatActivity.this.trackScreenEvent( R.string.screen_chat, R.string.chat_longtouch, R.string.chat_longtouch_quit, 0 );
					DialogView.closeDialog( mDialog );
					DataBaseManager db = new DataBaseManager( ChatActivity.this );
					db.exitSingleChat( handleId );
					loadPage();
				}
			}, new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					DialogView.closeDialog( mDialog );
				}
			} );
			mDialog.show();
		}
	}
}
