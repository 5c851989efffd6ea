/*
 * Lists visitors to the user's profile and lets the user open or unlock them. LoadVisitorListTask
 * fetches the list and refills the shared list that backs MyProfileVisitorListAdapter, then
 * toggles the empty view. Tapping a row whose flag is "n" opens ProfileActivity. Any other flag
 * opens a confirm dialog, and confirming runs IdentifyVisitorTask. Its listener reloads the list
 * and stores the returned bean count on success, or offers a recharge dialog leading to
 * PurchaseMintActivity on exception.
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
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.profile.ProfileActivity;
import co.kr.ixmenex.frnz.tasks.IdentifyVisitorTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.ArrayList;

public class MyProfileVisitorActivity extends BaseActivity {
	
	private ListView mViewerList;
	private MyProfileVisitorListAdapter mAdapter;
	/**
	 * The adapter keeps a reference to this same object, so it must be changed in place and never
	 * replaced.
	 */
	ArrayList<UserProfile> list = new ArrayList<UserProfile>();
	View mEmptyView;
	View listLayout;
	TextView viewerNum;
	/**
	 * Holds whichever dialog is currently shown; the close listeners read this field when clicked
	 * rather than capturing a dialog.
	 */
	Dialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_profile_viewer);
		
		mEmptyView = (View) findViewById(R.id.visitor_empty_view);
		((TextView)findViewById(R.id.simple_empty_text)).setText(preference.getMyNickname()+getString(R.string.none_visitor));
		listLayout = (View) findViewById(R.id.visitor_list_layout);
		viewerNum = (TextView) findViewById(R.id.viewer_num);
		
		// makeList must run before loadPage, because onSuccess uses mAdapter and mViewerList.
		makeList();
		loadPage();
	}
	
	private void makeList() {
		mViewerList = (ListView) findViewById(R.id.viewer_list_view);
		mAdapter = new MyProfileVisitorListAdapter(this, list);
		mViewerList.setAdapter(mAdapter);
		
		mViewerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The item comes from the adapter, which is backed by list; the identify request
				// below takes its user id from it.
				final UserProfile profile = (UserProfile) ((Adapter) parent.getAdapter()).getItem(position);
				
				// 이미 확인한 방문자인 경우, 상세페이지로 이동
				if(profile.getNewVisitor().equals("n")) {
					// Only "n" counts as an already identified visitor; "y" or any other value
					// goes to the confirm dialog.
					trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_visitor_profile, 0);
					
					Intent i = new Intent(MyProfileVisitorActivity.this, ProfileActivity.class);
					i.putExtra("userid_profile", profile.getUserId());
					// CLEAR_TOP reuses an existing ProfileActivity in the task instead of stacking
					// another on top of it.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}

				// 새 방문자인 경우, 확인 dialog 뜸
				else {
					trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_visitor_select, 0);
					
					// The first listener confirms spending and the second cancels; both close the
					// dialog first.
					mDialog = DialogView.deductBeansDialog(MyProfileVisitorActivity.this, 
							//usemint
							new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									DialogView.closeDialog(mDialog);

									// The task gets the tapped profile's user id, and the listener
									// then reloads the list or shows the recharge dialog.
									trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_visitor_usemint, 0);
									//상대방 프로필 확인을 위한 mint 소모
									//mint consumption for confirming counterpart's profile
									
									new IdentifyVisitorTask(MyProfileVisitorActivity.this, profile.getUserId(), new IdentifyVisitorListener()).showProgress(true).execute();
									
								}
							}, 
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									DialogView.closeDialog(mDialog);
									
									trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_visitor_cancel, 0);
								}
							}
					);
					mDialog.show();
				}
			}
		});
	}
	
	private void loadPage() {
		// Shows a progress indicator while fetching; it is called both on create and after a
		// successful identify.
		new LoadVisitorListTask(this).showProgress(true).execute();
	}
	
	private class LoadVisitorListTask extends BaseAsyncTask<UserProfileList> {
		public LoadVisitorListTask(Context context) {
			super(context);
		}

		@Override
		public UserProfileList call() throws Exception {
			ListApi api = new ListApi(context);
			
			UserProfileList result = api.getVisitorList(1, 1);

			// Any result code other than RequestResult.SUCCESS is turned into a BaseException
			// carrying the server's message, so onSuccess never sees a failed result.
			if(!result.resultCode.equals(RequestResult.SUCCESS))
				throw new BaseException(result.message);
			
			return result;
		}
		
		@Override
		protected void onSuccess(UserProfileList t) throws Exception {
			super.onSuccess(t);
			
			// The list is cleared and refilled in place, keeping the adapter's reference valid;
			// notifyDataSetChanged then redraws the rows.
			list.clear();
			for(int i = 0; i < t.profiles.size(); i++) {
				list.add(t.profiles.get(i));
			}
			viewerNum.setText(String.format(getString(R.string.visitor_count), list.size()));
			mAdapter.notifyDataSetChanged();
			
			// With 3 profiles, the count text shows 3 and the list is visible. With 0, only the
			// empty view is shown.
			if(list.size() > 0) {
				mEmptyView.setVisibility(View.GONE);
				viewerNum.setVisibility(View.VISIBLE);
				mViewerList.setVisibility(View.VISIBLE);
			} else {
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

	/**
	 * Callbacks for IdentifyVisitorTask, run after the user confirms spending.
	 */
	class IdentifyVisitorListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			loadPage();
			// The success payload is expected to be the remaining bean count as a String, which is
			// stored in preferences.
			String remainBeans = (String)obj;
			preference.setBeans(remainBeans);
		}

		@Override
		public void onException(Object obj) {
			// Every exception from the identify task leads here. It shows the not-enough-beans
			// dialog with the currently stored bean count, and its second button opens
			// PurchaseMintActivity.
			mDialog = DialogView.notEnoughBeansDialog(MyProfileVisitorActivity.this, getString(R.string.not_enough_beans), getString(R.string.check_after_recharge), preference.getBeans(), 
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogView.closeDialog(mDialog);
						}
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogView.closeDialog(mDialog);
							
							trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_visitor_recharge, 0);
							
							Intent intent = new Intent(MyProfileVisitorActivity.this, PurchaseMintActivity.class);
							startActivity(intent);
						}
					});
			
			mDialog.show();	
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Logs the visitor screen event each time the activity resumes, not only on first
		// creation.
		trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_visitor, 0);
	}
}
