/*
 * Shows the users who have marked interest in the current user, and lets the current user spend
 * beans to reveal each one. onCreate binds the views. makeList wires an adapter over the shared
 * list field. loadPage starts LoadInterestMeListTask, whose onSuccess refills that same list,
 * updates the count and toggles the empty view. Tapping a row opens ProfileActivity directly when
 * the row's flag is "n"; any other value shows a confirmation dialog that starts
 * IdentifyInterestUserTask. That task's listener reloads the list and stores the remaining beans,
 * or offers a recharge screen on exception.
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
import co.kr.ixmenex.frnz.tasks.IdentifyInterestUserTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.ArrayList;

public class MyProfileInterestUserActivity extends BaseActivity{
	/** 나에게 관심있다고 한 친구들 목록 */
	private ListView mViewerList;
	private MyProfileInterestUserListAdapter mAdapter;
	/**
	 * Handed by reference to the adapter, so the load task refills this object in place; assigning
	 * a new list here would leave the adapter showing the old one.
	 */
	ArrayList<UserProfile> list = new ArrayList<UserProfile>();
	/**
	 * Holds whichever dialog was shown last, the bean confirmation or the not-enough-beans one;
	 * each button handler closes whatever this field points to at click time.
	 */
	Dialog mDialog;
	View mEmptyView;
	View listLayout;
	TextView viewerNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_profile_viewer);

		// 목록 비었을때 화면
		mEmptyView = findViewById(R.id.visitor_empty_view);
		TextView empty = (TextView) findViewById(R.id.simple_empty_text);
		// The empty-state text is the stored nickname followed by the not_yet string.
		empty.setText(preference.getMyNickname() + getString(R.string.not_yet));
		listLayout = findViewById(R.id.visitor_list_layout);
		viewerNum = (TextView) findViewById(R.id.viewer_num);

		// makeList must run before loadPage, because the task's onSuccess calls
		// notifyDataSetChanged on mAdapter.
		makeList();
		loadPage();
	}

	private void makeList() {
		mViewerList = (ListView) findViewById(R.id.viewer_list_view);
		mAdapter = new MyProfileInterestUserListAdapter(
				MyProfileInterestUserActivity.this, list);
		mViewerList.setAdapter(mAdapter);
		mViewerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View clickedView,
					int position, long id) {
				// The view's adapter is mAdapter, so this is the element of list at the tapped
				// position.
				UserProfile profile = (UserProfile) ((Adapter) parentView
						.getAdapter()).getItem(position);
				// Only the exact value "n" opens the profile without asking; any other value,
				// including "y", goes to the bean dialog.
				if (profile.getNewInterestUser().equals("n")) {
					trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_interested_profile, 0);
					// 관심있는 친구의 프로필을 클릭했으므로 당장 프로필 보기
					Intent i = new Intent(MyProfileInterestUserActivity.this,
							ProfileActivity.class);
					i.putExtra("userid_profile", profile.getUserId());
					// With CLEAR_TOP, an existing ProfileActivity in the task is brought back and
					// any activities above it are closed, instead of another copy being stacked.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} else {
					trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_interested_select, 0);
					// 최초로 클릭한 경우에는 박하를 소모여부에 대해서 문의하기
					// 그 뒤부터는 소모와 무관하게 프로필을 볼 수 있음.

					mDialog = DialogView.deductBeansDialog(
							MyProfileInterestUserActivity.this,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									DialogView.closeDialog(mDialog);
									trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_interested_usemint, 0);
									// The user id is taken from the profile of the tapped row, so a
									// reload in between does not change which user it picks.
									new IdentifyInterestUserTask(
											MyProfileInterestUserActivity.this,
											profile.getUserId(),
											new IdentifyInterestUserListener())
											.showProgress(true).execute();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									DialogView.closeDialog(mDialog);
									trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_interested_cancel, 0);
								}
							});
					mDialog.show();
				}
			}
		});
	}

	private void loadPage() {
		new LoadInterestMeListTask(this).showProgress(true).execute(); // 프로필 리스트
	}

	@Override
	protected void onResume() {
		super.onResume();
		trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_interested, 0);
	}

	class IdentifyInterestUserListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			// Reloads the list so the revealed row is redrawn from freshly fetched data; the
			// reload is asynchronous, so the bean count below is saved before it finishes.
			loadPage();

			// The task delivers the remaining bean count as a String, which is stored unchanged in
			// preferences.
			String remainBeans = (String) obj;
			preference.setBeans(remainBeans);
		}

		@Override
		public void onException(Object obj) {
			// Any exception reported for the reveal task is shown as a not-enough-beans dialog,
			// using the bean count already stored locally rather than a fresh one.
			mDialog = DialogView.notEnoughBeansDialog(
					MyProfileInterestUserActivity.this,
					getString(R.string.not_yet),
					getString(R.string.check_after_recharge),
					preference.getBeans(), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogView.closeDialog(mDialog);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The second button closes the dialog and opens PurchaseMintActivity
							// to buy more beans.
							DialogView.closeDialog(mDialog);
							trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_interested_recharge, 0);
							Intent intent = new Intent(
									MyProfileInterestUserActivity.this,
									PurchaseMintActivity.class);
							startActivity(intent);
						}
					});
			mDialog.show();
		}
	}

	/***
	 * 나와 관심있다고 하는 친구들 목록을 가져와서 그리기
	 */
	private class LoadInterestMeListTask extends
			BaseAsyncTask<UserProfileList> {

		public LoadInterestMeListTask(Context context) {
			super(context);
		}

		@Override
		public UserProfileList call() throws Exception {
			ListApi api = new ListApi(context);

			UserProfileList result = api.getInterestMeList();

			// A response that arrives with a non-SUCCESS code is turned into a BaseException
			// carrying the server message, so onSuccess only ever receives successful lists.
			if (!result.resultCode.equals(RequestResult.SUCCESS)) {
				throw new BaseException(result.message);
			}
			return result;
		}

		@Override
		protected void onSuccess(UserProfileList t) throws Exception {
			super.onSuccess(t);
			// Clearing and refilling keeps the object the adapter holds; an empty profiles list
			// leaves it empty and selects the empty view below.
			list.clear();
			for (int i = 0; i < t.profiles.size(); i++) {
				list.add(t.profiles.get(i));
			}
			// The count is substituted into interest_user_count; for example, three profiles put 3
			// into that string.
			viewerNum.setText(String.format(
					getString(R.string.interest_user_count), list.size()));
			mAdapter.notifyDataSetChanged();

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
			// Only the base handling applies, so the list and view visibility stay as they were
			// after the last successful load.
			super.onException(e);
			
		}

	}

}
