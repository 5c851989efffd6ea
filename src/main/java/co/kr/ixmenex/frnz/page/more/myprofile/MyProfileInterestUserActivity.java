/*
 * Lists the users who marked the current user as an interest, fetched by LoadInterestMeListTask
 * from ListApi.getInterestMeList into the list that MyProfileInterestUserListAdapter shares. A row
 * whose new-interest flag is "n" opens that user's profile; any other row opens a bean-deduction
 * dialog, and confirming runs IdentifyInterestUserTask for that user. Success reloads the list and
 * stores the remaining beans; failure shows a not-enough-beans dialog that can open
 * PurchaseMintActivity. mDialog holds whichever dialog is open so its buttons can close it.
 */
package co.kr.ixmenex.frnz.page.more.myprofile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.data.UserProfileList;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.profile.ProfileActivity;
import co.kr.ixmenex.frnz.tasks.IdentifyInterestUserTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.ArrayList;

public class MyProfileInterestUserActivity extends BaseActivity{
	private ListView mViewerList;
	View listLayout;
	TextView viewerNum;
	ArrayList<UserProfile> list = new ArrayList<UserProfile>();
	private MyProfileInterestUserListAdapter mAdapter;
	View mEmptyView;
	Dialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_profile_viewer);
		mEmptyView = findViewById(R.id.visitor_empty_view);
		((TextView) findViewById(R.id.simple_empty_text)).setText(preference.getMyNickname() + getString(R.string.not_yet));

		listLayout = findViewById(R.id.visitor_list_layout);
		viewerNum = (TextView)findViewById(R.id.viewer_num);
		makeList();
		loadPage();
	}
			
	private void makeList(){
		mViewerList = (ListView)findViewById(R.id.viewer_list_view);
		mAdapter = new MyProfileInterestUserListAdapter(this, list);
	
		mViewerList.setAdapter(mAdapter);
		mViewerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View clickedView, final int position, long id) {
				final UserProfile item = (UserProfile)parentView.getAdapter().getItem(position);
				// Only "n" opens the profile directly; any other value, including "y", which the
				// adapter draws with a hidden thumbnail and no nickname, goes through the bean
				// dialog.
				if(item.getNewInterestUser().equals("n")){
					trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_interested_profile,0);
					
					Intent i = new Intent(MyProfileInterestUserActivity.this, ProfileActivity.class);
					i.putExtra("userid_profile", item.getUserId());
					// FLAG_ACTIVITY_CLEAR_TOP: if a ProfileActivity is already in the back stack,
					// the activities above it are cleared instead of stacking another copy.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}else{
					trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_interested_select,0);
					// 민트 체크 한다.
					mDialog = DialogView.deductBeansDialog(MyProfileInterestUserActivity.this, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogView.closeDialog(mDialog);
							trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_interested_usemint,0);
							// Takes the user from the tapped row's item, so a reload in between does
							// not change which user it picks.
							new IdentifyInterestUserTask(MyProfileInterestUserActivity.this, item.getUserId(), new IdentifyInterestUserListener()).showProgress(true).execute();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogView.closeDialog(mDialog);
							trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_interested_cancel,0);
						}
					});
					mDialog.show();
				}
			}
		});
	}
	
	private class LoadInterestMeListTask extends BaseAsyncTask<UserProfileList> {

		public LoadInterestMeListTask(Context context) {
			super(context);
		}

		@Override
		public UserProfileList call() throws Exception {
			ListApi api = new ListApi(context);
			UserProfileList result = api.getInterestMeList();
			// A result code other than SUCCESS becomes a BaseException carrying the server
			// message, so the call fails instead of returning that result.
			if(!result.resultCode.equals(RequestResult.SUCCESS)){
				throw new BaseException(result.message);
			}
			return result;
		}
		
		@Override
		protected void onSuccess(UserProfileList t) throws Exception {
			super.onSuccess(t);
			// The list is cleared and refilled in place because the adapter holds this same
			// ArrayList; assigning a new list would leave the adapter on the old one.
			list.clear();
			for(int i=0; i<t.profiles.size(); i++){
				list.add(t.profiles.get(i));
			}
			
			// The count text fills the interest_user_count format with the list size, e.g. 3
			// profiles give 3.
			viewerNum.setText(String.format(getString(R.string.interest_user_count), list.size()));
			mAdapter.notifyDataSetChanged();
			
			// A non-empty result shows the count and list and hides the empty view; an empty one
			// does the reverse.
			if(list.size() > 0){
				mEmptyView.setVisibility(View.GONE);
				viewerNum.setVisibility(View.VISIBLE);
				mViewerList.setVisibility(View.VISIBLE);
				
			}else{
				mEmptyView.setVisibility(View.VISIBLE);
				viewerNum.setVisibility(View.GONE);
				mViewerList.setVisibility(View.GONE);
				
			}
		}
		
		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
		}
	}
	
	private void loadPage() {
		new LoadInterestMeListTask(this).showProgress(true).execute();
	}
	
	class IdentifyInterestUserListener extends PostTaskListener{
		@Override
		public void onSuccess(Object obj) {
			// The reload starts first, then obj is cast to String as the remaining bean count and
			// stored; a non-String result would throw ClassCastException.
			loadPage();
			
			String remainBeans = (String)obj;
			preference.setBeans(remainBeans);
		}
		
		@Override
		public void onException(Object obj) {
			// Whatever the failure, this shows the not-enough-beans dialog with the bean count
			// from preferences; the second button tracks the event and opens PurchaseMintActivity.
			mDialog = DialogView.notEnoughBeansDialog(MyProfileInterestUserActivity.this, getString(R.string.not_yet), getString(R.string.check_after_recharge), preference.getBeans(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogView.closeDialog(mDialog);
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogView.closeDialog(mDialog);
					trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_interested_recharge,0);
					
					Intent intent = new Intent(MyProfileInterestUserActivity.this, PurchaseMintActivity.class);
					startActivity(intent);
				}
			});
			mDialog.show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_interested,0);
	}
}
