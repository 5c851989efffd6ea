/*
 * Changes the account password after checking the current one. The Done action validates locally:
 * the current password must be non-blank, and both new fields must be at least six characters and
 * equal. It then runs PasswordCheckTask with the stored email and the current password. On
 * success, PasswordCheckListener chains FindChangePasswordTask with the new password, and
 * FindChangePasswordListener shows a toast and closes the screen. A failed check shows a mismatch
 * toast instead.
 */
package co.kr.ixmenex.frnz.page.me.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.account.task.FindChangePasswordTask;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.tasks.PasswordCheckTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;

public class ChangePasswordActivity extends BaseActivity {

    EditText pwd1;
    EditText pwd2;
    EditText currentPassword;
    String email;
    Dialog mDialog;

    /**
     * Minimum length for both new-password fields, in characters: "abc12" (5) fails, "abc123" (6)
     * passes.
     */
    private final int PASSWORD_LEAST_NUM = 6;

    @Override
    public void onStart() {
        super.onStart();
        trackScreen(R.string.track_sso_findpwd_reset);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_change_password);

        ActionTitle at = new ActionTitle(this, findViewById(R.id.find_pwd_title), ActionTitle.TITLE_THEME_GREEN);
        at.setTitleText(getString(R.string.setting_account_password));
        at.setLeftAction(R.drawable.actionbar_left_back, new OnClickListener() {
            public void onClick(View v) {
                ChangePasswordActivity.this.finish();
            }
        });

        at.setRightActionText(R.string.done, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only this check trims, so a whitespace-only current password counts as empty,
                // while the untrimmed text is what gets sent. The new fields are not trimmed, and
                // spaces count toward their length.
                if ("".equals(currentPassword.getText().toString().trim())) {
                    Toast.makeText(ChangePasswordActivity.this, R.string.password_current_input_guide, Toast.LENGTH_SHORT).show();
                } else if (pwd1.length() >= PASSWORD_LEAST_NUM && pwd2.length() >= PASSWORD_LEAST_NUM) {
                    // Only after both lengths pass are the two new entries compared; a mismatch
                    // shows the not-same dialog and sends nothing.
                    if (pwd1.getText().toString().equals(pwd2.getText().toString())) {

                        new PasswordCheckTask(ChangePasswordActivity.this, email, currentPassword.getText().toString(),
                                new PasswordCheckListener()).showProgress(true).execute();

                    } else {
                        mDialog = DialogView.oneButtonDialogShow(ChangePasswordActivity.this,
                                getString(R.string.find_pwd3_pwd_notsame), getString(R.string.confirm), new OnClickListener() {
                                    public void onClick(View v) {
                                        DialogView.closeDialog(mDialog);
                                    }
                                });

                        mDialog.show();
                    }

                } else {
                    mDialog = DialogView.oneButtonDialogShow(ChangePasswordActivity.this, getString(R.string.not_yet),
                            getString(R.string.confirm), new OnClickListener() {
                                public void onClick(View v) {
                                    DialogView.closeDialog(mDialog);
                                }
                            });

                    mDialog.show();
                }
            }
        });

        // Read from preferences after the Done listener is attached; that listener only runs on a
        // later click, by which time email and the fields below are set.
        email = preference.getMyEmail();

        currentPassword = (EditText) findViewById(R.id.password_change_old);
        pwd1 = (EditText) findViewById(R.id.find_pwd3_newpwd);
        pwd2 = (EditText) findViewById(R.id.find_pwd3_newpwd_again);

    }

    class PasswordCheckListener extends PostTaskListener {

        @Override
        public void onSuccess(Object result) {
            // The new password is read from pwd1 when the check returns, not when Done was tapped,
            // so edits made while the check ran are what gets sent.
            new FindChangePasswordTask(ChangePasswordActivity.this, email, pwd1.getText().toString(),
                    new FindChangePasswordListener()).showProgress(true).execute();
        }

        @Override
        public void onException(Object result) {
            // Every failure of the check gets the same mismatch message, whatever the exception.
            Toast.makeText(ChangePasswordActivity.this, R.string.password_not_same, Toast.LENGTH_SHORT).show();
        }

    }

    class FindChangePasswordListener extends PostTaskListener {
        @Override
        public void onSuccess(Object result) {
            Toast.makeText(ChangePasswordActivity.this, getString(R.string.find_pwd3_pwd_changed), Toast.LENGTH_SHORT).show();
            // The screen closes only after the server reports the change.
            finish();
        }
    }
}
