/*
 * Shows the user's profile visitors. onCreate wires a ListView to the shared list field and then
 * starts LoadVisitorListTask, whose success refills that list and switches between the list with
 * its count and the empty view. Tapping a visitor whose getNewVisitor is "n" opens that visitor's
 * profile. Any other value first asks the user in a dialog to spend beans, and confirming runs
 * IdentifyVisitorTask. IdentifyVisitorListener reloads the list and stores the remaining beans on
 * success, or offers a recharge dialog on failure. mDialog holds whichever dialog is open so that
 * its buttons can close it.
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
	private VisitorListAdapter mAdapter;
	/**
	 * The adapter keeps this same list object, so a reload must change its contents in place
	 * rather than assign a new list.
	 */
	ArrayList<UserProfile> list= new ArrayList<UserProfile>();
	View mEmptyView, listLayout;
	TextView viewerNum;
	Dialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_profile_viewer);
		
		mEmptyView = findViewById(R.id.visitor_empty_view);
		TextView tv = (TextView) findViewById(R.id.simple_empty_text);
		// The empty-view message is the stored nickname followed by the none_visitor string.
		tv.setText(preference.getMyNickname() + getString(R.string.none_visitor));
		
		listLayout = findViewById(R.id.visitor_list_layout);
		viewerNum = (TextView) findViewById(R.id.viewer_num);
		
		// makeList runs first so that mAdapter and mViewerList exist before loadPage's task
		// reports back through them.
		makeList();
		
		loadPage();
		
	}
	
	private void makeList() {
		mViewerList = (ListView) findViewById(R.id.viewer_list_view);
		mAdapter = new VisitorListAdapter(MyProfileVisitorActivity.this, list);
		mViewerList.setAdapter(mAdapter);
		mViewerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The profile is read from the adapter at the tapped position and captured as
				// final for use in the dialog callback.
				final UserProfile profile = (UserProfile) ((Adapter) parent.getAdapter()).getItem(position);
				if(profile.getNewVisitor().equals("n")) {
					trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_visitor_profile, 0);
					Intent i = new Intent(MyProfileVisitorActivity.this, ProfileActivity.class);
					i.putExtra("userid_profile", profile.getUserId());
					// With CLEAR_TOP, a ProfileActivity already in the back stack comes forward
					// and the activities above it close, instead of another copy being stacked.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} else {
					trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_visitor_select, 0);
					// The first listener starts the paid identification and the second only closes
					// the dialog. Both close mDialog before doing anything else.
					mDialog = DialogView.deductBeansDialog(MyProfileVisitorActivity.this, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							DialogView.closeDialog(mDialog);
							trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_visitor_usemint, 0);
							// Takes the visitor from the tapped row's profile, so a reload between the
							// dialog opening and this tap does not change which visitor it picks.
							new IdentifyVisitorTask(MyProfileVisitorActivity.this , profile.getUserId(), new IdentifyVisitorListener()).showProgress(true).execute();
						}
					}, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							DialogView.closeDialog(mDialog);
							trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_visitor_cancel, 0);
						}
					});
					mDialog.show();
				}
			}
		});
	}
	
	private void loadPage() {
		// Each call starts a fresh task; it runs on create and again after each successful
		// identification.
		new LoadVisitorListTask(MyProfileVisitorActivity.this).showProgress(true).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_visitor, 0);
	}
	
	class IdentifyVisitorListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			// The visitor list is fetched again after identification succeeds. obj must be a
			// String, because it is cast and saved as the remaining bean count.
			loadPage();
			String remainBeans = (String) obj;
			preference.setBeans(remainBeans);
		}

		@Override
		public void onException(Object obj) {
			// Any exception reported to this listener is shown as the not-enough-beans dialog with
			// the stored bean balance. Its second button also opens PurchaseMintActivity.
			mDialog = DialogView.notEnoughBeansDialog(MyProfileVisitorActivity.this,
					getString(R.string.not_enough_beans),
					getString(R.string.check_after_recharge),
					preference.getBeans(), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DialogView.closeDialog(mDialog);
						}
					}, new View.OnClickListener() {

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
	
	private class LoadVisitorListTask extends
	BaseAsyncTask<UserProfileList> {

		public LoadVisitorListTask(Context context) {
			super(context);
		}

		@Override
		public UserProfileList call() throws Exception {
			ListApi api = new ListApi(context);
			// Requests the visitor list with arguments 1 and 1. Any result code other than
			// RequestResult.SUCCESS becomes a BaseException with the result's message instead of a
			// returned list.
			UserProfileList result = api.getVisitorList(1 , 1);

			if (!result.resultCode.equals(RequestResult.SUCCESS)) {
				throw new BaseException(result.message);
			}

			return result;
		}

		@Override
		protected void onSuccess(UserProfileList t) throws Exception {
			super.onSuccess(t);

			// Contents are copied into the existing list for the reason given on the field; an
			// empty profiles list leaves it empty.
			list.clear();
			for (int i = 0 ; i < t.profiles.size() ; i++) {
				list.add(t.profiles.get(i));
			}
			
			// The count shown is list.size(), inserted into the visitor_count format string.
			viewerNum.setText(String.format(getString(R.string.visitor_count), list.size()));
			
			mAdapter.notifyDataSetChanged();
			
			// With at least one visitor, the count and the list show and the empty view hides;
			// with none, it is the reverse.
			if (list.size() > 0) {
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
			// Only the base class handling runs, so the list and views keep whatever they showed
			// before.
			super.onException(e);

		}

	}
}
