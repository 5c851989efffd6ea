/*
 * Shows the account settings screen with the stored email, offers password change only for the
 * "frnz" token type, and handles account removal. Taps on the title text add 2 and taps on the
 * email text add 3 to a counter, and the remove button branches on that total. A total of exactly
 * 21 wipes local data with no server call, a total of exactly 30 opens TranslatorActivity, and any
 * other total opens a confirmation dialog that starts DeleteAccountTask. When that task succeeds,
 * DeleteAccountListener runs the same local wipe in removeAccount and shows a completion dialog
 * that ends the screen with RESULT_OK.
 */
package co.kr.ixmenex.frnz.page.me.settings;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.manager.AppManager;
import co.kr.ixmenex.frnz.manager.DataBaseManager;
import co.kr.ixmenex.frnz.tasks.DeleteAccountTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;

import com.facebook.login.LoginManager;
import com.kakao.APIErrorResult;
import com.kakao.LogoutResponseCallback;
import com.kakao.UserManagement;

public class AccountSettingActivity extends BaseActivity {
	/**
	 * Running tap total, set to 0 in onCreate and after the 30 branch. It is not reset when the
	 * confirmation dialog opens, so taps keep adding up across presses of the remove button.
	 */
	private int LogoutStatus;
	/**
	 * The dialog currently on screen, kept in a field so its own click handlers can close it. The
	 * confirmation dialog and the completion dialog both use it.
	 */
	Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_account);
		ActionTitle titleBar = new ActionTitle(this, findViewById(R.id.set_account_title), ActionTitle.TITLE_THEME_GREEN);
		titleBar.setTitleText(getString(R.string.setting_account_title));
		titleBar.setLeftAction(R.drawable.actionbar_left_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		LogoutStatus = 0;
		((TextView) findViewById(R.id.account_title_text)).setOnClickListener(new View.OnClickListener() { //hidden enter button
			@Override
			public void onClick(View v) {
				LogoutStatus += 2;
			}
		});

		((TextView) findViewById(R.id.account_email_text)).setText(preference.getMyEmail()); //account email
		((TextView) findViewById(R.id.account_email_text)).setSelected(true);
		((TextView) findViewById(R.id.account_email_text)).setOnClickListener(new View.OnClickListener() {  //hidden button
			@Override
			public void onClick(View v) {
				LogoutStatus += 3;
			}
		});

		//숨겨
		if (!"frnz".equals(preference.getTokenType())) {
			// The listener below is still attached, but a view that is GONE cannot be tapped.
			// Because removeAccount clears the token type to "", the entry also stays hidden after
			// a wipe.
			findViewById(R.id.account_change_password).setVisibility(View.GONE);
		}

		findViewById(R.id.account_change_password).setOnClickListener(new View.OnClickListener() { //비밀번호 변경
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AccountSettingActivity.this, ChangePasswordActivity.class);
				startActivity(intent);
				// Finishing here drops this screen from the back stack, so leaving the password
				// screen does not return here.
				finish();
			}
		});

		((TextView) findViewById(R.id.remove_account_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { //탈퇴
				// hidden tap combinations on the title and email texts
				if (LogoutStatus == 21) {
					removeAccount();
					setResult(RESULT_OK);
					finish();
				} else if (LogoutStatus == 30) {
					LogoutStatus = 0;
					startActivity(new Intent(AccountSettingActivity.this, TranslatorActivity.class));
				} else {
					mDialog = DialogView.DeleteAccountDialog(AccountSettingActivity.this, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_remove_account, 0);
							DialogView.closeDialog(mDialog);
							// The server request is sent only after the user confirms. The local
							// wipe waits until DeleteAccountListener.onSuccess runs.
							new DeleteAccountTask(AccountSettingActivity.this, new DeleteAccountListener()).showProgress(true).execute();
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
		});
	}

	/**
	 * Clears local account state: rooms in the database, tokens, identity (user code and id become
	 * "0", not empty), every stored list, and the token type. It then signs out of Facebook and
	 * Kakao and zeroes the launcher badge. Both Kakao callbacks are empty, so the Kakao logout
	 * result is not checked.
	 */
	private void removeAccount() {
		DataBaseManager mDB = new DataBaseManager(this);
		mDB.resetRoom();

		preference.setSSOAccessToken("");
		preference.setGCMToken("");
		preference.setMyUserCode("0");
		preference.setMyUserId("0");
		preference.setMyNickname("");
		preference.clearIgnoreNotiChatterList();
		preference.clearSingleChattingAlarmOffList();
		preference.resetBlockNotiList();
		preference.resetHideEventPopupList();
		preference.clearNotiReadList();
		preference.clearFriendList();
		preference.clearPreviousContactList();
		preference.setTokenType("");

		LoginManager.getInstance().logOut(); //로그아웃 facebook

		UserManagement.requestLogout(new LogoutResponseCallback() { //로그아웃 kakao
			@Override
			protected void onSuccess(final long userId) {
            }
			@Override
			protected void onFailure(final APIErrorResult apiErrorResult) {}
		});

		AppManager.updateIconNumberBadget(this, 0); //badget reset.
	}

	/**
	 * Receives the result of DeleteAccountTask. Only onSuccess is overridden here, so a failed
	 * deletion leaves local data untouched.
	 */
	class DeleteAccountListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			removeAccount();
			mDialog = DialogView.oneButtonDialogShow(AccountSettingActivity.this, getString(R.string.delete_account_complete), getString(R.string.confirm), new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					DialogView.closeDialog(mDialog);
					// The caller gets RESULT_OK only after the user acknowledges the completion
					// dialog.
					setResult(RESULT_OK);
					finish();
				}
			});
			mDialog.show();
		}
	}
}
