/*
 * Shows pending incoming friend requests in a list backed by the activity's own list, loading them
 * with LoadRequestFriendListTask at creation and again after each accept or reject succeeds. The
 * adapter reports button presses through RequestListChangeListener.itemChange with ACCEPT or
 * REJECT; accept starts AcceptFriendTask at once, while reject first asks for confirmation in a
 * two-button dialog. Tapping a row opens that user's ProfileActivity.
 */
package co.kr.ixmenex.frnz.page.me;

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

public class MyProfileRequestActivity extends BaseActivity {
	
	/**
	 * The same instance is handed to MyProfileRequestListAdapter, so it is refilled in place
	 * rather than replaced.
	 */
	ArrayList<UserProfile> list = new ArrayList<UserProfile>();
	private MyProfileRequestListAdapter mAdapter;
	private ListView mRequestFriendList;
	private View mEmptyView;
	Dialog mDialog;
	
	/**
	 * Values passed as item to itemChange; any value other than ACCEPT takes the reject path.
	 */
	public static final int ACCEPT = 0;
	public static final int REJECT = 1;
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_profile_request);
		
		mEmptyView = (View) findViewById(R.id.request_empty_view);
		TextView txt = (TextView) findViewById(R.id.simple_empty_text);
		
		txt.setText(R.string.not_yet);
		
		// makeList must run before loadPage, because the load task's onSuccess uses mAdapter and
		// mRequestFriendList.
		makeList();
		loadPage();
	}
	
	private void makeList() {
		mRequestFriendList = (ListView) findViewById(R.id.request_friend_list);
	    mAdapter = new MyProfileRequestListAdapter(this, list, new RequestListChangeListener());
	    mRequestFriendList.setAdapter(mAdapter);

	    mRequestFriendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
			public void onItemClick(AdapterView<?> parentView, View clickedView,
					int position, long id) {
	    		trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile,
	    				R.string.myprofile_request_profile, 0);

				UserProfile profile = (UserProfile) ((Adapter) parentView
						.getAdapter()).getItem(position);

				Intent i = new Intent(MyProfileRequestActivity.this,
						ProfileActivity.class);
				i.putExtra("userid_profile", profile.getUserId());
				// CLEAR_TOP removes activities above an existing ProfileActivity in the task
				// before showing the chosen profile.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
    	});
	}
	
	private void loadPage() {
		// 친구 요청 목록 불러오기
		new LoadRequestFriendListTask(this)
			.showProgress(false)
			.execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile,
				R.string.myprofile_request, 0);
	}
	
	/***************************** ADAPTER CALLBACKS & LISTENERS *****************************/
	class RequestListChangeListener extends ChangeListAdapterListener {
		@Override
		public void itemChange(int position, int item) {
			// The user id is captured now so the dialog callback and tasks act on this user even
			// if the list is reloaded meanwhile.
			final String userId = list.get(position).getUserId();
			
			if(item == ACCEPT){		// FRIENDS
				trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile,
						R.string.myprofile_request_accept, 0);
				
				new AcceptFriendTask(MyProfileRequestActivity.this, userId, new AcceptFriendListener()).showProgress(true).execute();
			} else {		// Reject
				// The confirm button starts RejectFriendTask; cancel only closes the dialog.
				mDialog = DialogView.twoLineTwoButtonDialog(MyProfileRequestActivity.this,
						getString(R.string.not_yet),
						getString(R.string.not_yet),
						getString(R.string.confirm),
						getString(R.string.cancel),
		        		new View.OnClickListener() {
		                    @Override
		                    public void onClick(View view) {
		                    	DialogView.closeDialog(mDialog);
		                    	trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile,
		        						R.string.myprofile_request_reject, 0);
		                    	
		                    	new RejectFriendTask(MyProfileRequestActivity.this, userId, new RejectFriendListener()).showProgress(true).execute();
		                    }
		                }, 
		                
		                new View.OnClickListener() {
		                    @Override
		                    public void onClick(View view) {
		                    	DialogView.closeDialog(mDialog);			                    	
		                    }
		                });
				mDialog.show();
			}
		}
		
		@Override
		public void updateList(int position) {			
		}
	}
	
	class AcceptFriendListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			// Adds one to the locally stored friend count, e.g. "4" becomes "5"; a stored value
			// that is not an integer makes parseInt throw NumberFormatException.
			int prevNum = Integer.parseInt(preference.getMyFriendsNum());
			++prevNum;
			preference.setMyFriendsNum(String.valueOf(prevNum));
			loadPage();
		}
	}
	
	// A rejected request does not change the friend count; only reload the list
	class RejectFriendListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			loadPage();
		}
	}
	
	/***************************** TASKS *****************************/
	private class LoadRequestFriendListTask extends BaseAsyncTask<UserProfileList> {
		public LoadRequestFriendListTask(Context context) {
			super(context);
		}

		@Override
		public UserProfileList call() throws Exception {
			ListApi api = new ListApi(context);
			
			UserProfileList result = api.getRequestFriendList();
			// Any result code other than SUCCESS is thrown as a BaseException carrying the server
			// message, so call returns only successful results.
			if (!result.resultCode.equals(RequestResult.SUCCESS)) {
				throw new BaseException(result.message);
			}

			return result;
		}

		@Override
		protected void onSuccess(UserProfileList response) throws Exception {
			super.onSuccess(response);

			// Copies the profiles into the shared list in place, since the adapter holds this same
			// list object.
			list.clear();
			for(int i = 0; i < response.profiles.size(); ++i){
				list.add(response.profiles.get(i));
			}
			mAdapter.notifyDataSetChanged();
			
			// With at least one request the list is shown; with none, the empty view replaces it.
			if(list.size() > 0) {
				mEmptyView.setVisibility(View.GONE);
				mRequestFriendList.setVisibility(View.VISIBLE);
			} else {
				mEmptyView.setVisibility(View.VISIBLE);
				mRequestFriendList.setVisibility(View.GONE);
			}
			
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
		}
	}
}
