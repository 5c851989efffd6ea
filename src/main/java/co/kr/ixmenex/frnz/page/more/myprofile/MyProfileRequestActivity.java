/*
 * Shows pending friend requests fetched from the server, with accept and reject actions on each
 * row. onCreate builds the list and adapter before starting the load, because the load's success
 * handler refreshes that adapter. Rows report button taps back through RequestListChangeListener
 * with ACCEPT or REJECT. Accepting raises the stored friend count, rejecting asks for confirmation
 * first, and both reload the list once the server call succeeds. The list field is shared with the
 * adapter, so it is refilled in place rather than replaced.
 */
package co.kr.ixmenex.frnz.page.more.myprofile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.data.UserProfileList;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.main.ChangeListAdapterListener;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.profile.ProfileActivity;
import co.kr.ixmenex.frnz.tasks.AcceptFriendTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.RejectFriendTask;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.ArrayList;

public class MyProfileRequestActivity extends BaseActivity
{
	/**
	 * The same instance is handed to the adapter, so assigning a new list to this field would
	 * leave the adapter showing the old one.
	 */
	ArrayList<UserProfile> list = new ArrayList<UserProfile>();
	private MyProfileRequestListAdapter mAdapter;
	private ListView mRequestFriendList;
	/**
	 * Item codes that the row buttons pass to itemChange.
	 */
	public static final int ACCEPT = 0;
	public static final int REJECT = 1;
	private View mEmptyView;
	Dialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_profile_request);
		
		// Shown in place of the list when no requests come back.
		mEmptyView = findViewById(R.id.request_empty_view);
		((TextView)findViewById(R.id.simple_empty_text)).setText(R.string.not_yet);
		
		makeList();
		loadPage();
	}
	
	private void makeList()
	{
		mRequestFriendList = (ListView)findViewById(R.id.request_friend_list);
		mAdapter = new MyProfileRequestListAdapter(this, list, new RequestListChangeListener());
		mRequestFriendList.setAdapter(mAdapter);
		mRequestFriendList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_request_profile, 0);
				// Reads the profile through the view's adapter and opens it, clearing activities
				// above ProfileActivity if it is already in the stack.
				UserProfile profile = (UserProfile)((Adapter)parent.getAdapter()).getItem(position);
				Intent intent = new Intent(MyProfileRequestActivity.this, ProfileActivity.class);
				intent.putExtra("userid_profile", profile.getUserId());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}
	
	private void loadPage()
	{
		(new LoadRequestFriendListTask(this)).showProgress(false).execute();
	}

	private class LoadRequestFriendListTask extends BaseAsyncTask<UserProfileList>
	{
		public LoadRequestFriendListTask(Context context)
		{
			super(context);
		}
		
		@Override
		public UserProfileList call() throws Exception
		{
			ListApi listApi = new ListApi(context);
			UserProfileList result = listApi.getRequestFriendList();
			// Any result code other than SUCCESS becomes a BaseException carrying the server
			// message, so onSuccess runs only for successful results.
			if(!result.resultCode.equals(RequestResult.SUCCESS))
			{
				throw new BaseException(result.message);
			}
			
			return result;
		}
		
		@Override
		protected void onSuccess(UserProfileList t) throws Exception
		{
			super.onSuccess(t);
			
			// Refills the shared list and notifies the adapter, then shows either the list or the
			// empty view depending on its size.
			list.clear();
			for(int i=0;i<t.profiles.size();i++)
			{			

				list.add(t.profiles.get(i));
			}
			mAdapter.notifyDataSetChanged();
			
			if(list.size() > 0)
			{
				mEmptyView.setVisibility(View.GONE);
				mRequestFriendList.setVisibility(View.VISIBLE);
			}
			else
			{
				mEmptyView.setVisibility(View.VISIBLE);
				mRequestFriendList.setVisibility(View.GONE);
			}
		}
		
		@Override
		protected void onException(Exception e) throws RuntimeException
		{
			super.onException(e);
		}
	};
	
	@Override
	protected void onResume()
	{
		super.onResume();
		trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_request, 0);
	}
	
	class RequestListChangeListener extends ChangeListAdapterListener
	{

		@Override
		public void updateList(int position)
		{
			
		}

		@Override
		public void itemChange(int position, int item)
		{
			// The position was captured when the row was bound and indexes the list as it was
			// then; the user id is read before any dialog opens or any task runs.
			final String userId = list.get(position).getUserId();
			// Only ACCEPT starts accepting; any other code goes to the reject confirmation.
			if (item == ACCEPT)
			{
				trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_request_accept, 0);
				new AcceptFriendTask(MyProfileRequestActivity.this, userId, new AcceptFriendListener()).showProgress(true).execute();
			}
			else
			{
				mDialog = DialogView.twoLineTwoButtonDialog(
						MyProfileRequestActivity.this, 
						getString(R.string.not_yet),
						getString(R.string.not_yet),
						getString(R.string.confirm),
						getString(R.string.cancel),
						new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								// Confirming closes the dialog, rejects the request and reloads
								// the list on success; cancelling only closes the dialog.
								DialogView.closeDialog(mDialog);
								trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_request_reject, 0);
								new RejectFriendTask(MyProfileRequestActivity.this, userId, new PostTaskListener() {
									@Override
									public void onSuccess(Object obj) {
										loadPage();
									}
								}).showProgress(true).execute();
							}
						}, new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								DialogView.closeDialog(mDialog);
							}
						});
				mDialog.show();
			}
		}
	}
	
	class AcceptFriendListener extends PostTaskListener
	{
		@Override
		public void onSuccess(Object obj)
		{
			// The friend count is stored as a decimal string, so "4" becomes "5" here; a
			// non-numeric value would make parseInt throw before the reload.
			int prevNum = Integer.parseInt(preference.getMyFriendsNum());
			preference.setMyFriendsNum(String.valueOf(++prevNum));
			loadPage();
		}
	};
}
