/*
 * First sign-up step for an email account: it collects an email and a repeated password, then asks
 * the server whether the email is already taken. The Next action checks only emptiness and the
 * email pattern locally before it starts CheckEmailDuplicateTask. That task's listener then runs
 * checkUserInfo over all fields. When every rule passes, an AccountUserData holding login type,
 * email and password is handed to CreateInformation and this screen finishes. dupCheck carries the
 * server's answer into checkUserInfo, so it has to be set before that method runs.
 */
package co.kr.ixmenex.frnz.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.account.task.CheckEmailDuplicateTask;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;

import java.util.regex.Pattern;

/**
 * 회원가입(이메일 기본 정보 입력)<br>
 */
public class CreateEmail extends BaseActivity {

    @Override
    public void onStart() {
        super.onStart();
        trackScreen(R.string.track_sso_input_info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.create_email);

        // action bar
        ActionTitle titleBar = new ActionTitle(this, findViewById(R.id.create_account_title), ActionTitle.TITLE_THEME_GREEN);
        titleBar.setTitleText(getString(R.string.create_account));
        titleBar.setLeftAction(R.drawable.actionbar_left_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightActionText(R.string.next, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The local checks come first, so the server is only asked about non-empty,
                // well-formed addresses; password problems surface later, after the duplicate
                // check returns.
                if (TextUtils.isEmpty(email.getText().toString())) {
                    mDialog = DialogView.oneButtonDialogShow(CreateEmail.this, getString(R.string.input_email), getString(R.string.confirm), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DialogView.closeDialog(mDialog);
                        }
                    });
                    mDialog.show();
                } else {
                    if (!isValidEmailPattern(email.getText().toString())) {
                        mDialog = DialogView.oneButtonDialogShow(CreateEmail.this, getString(R.string.invalid_email), getString(R.string.confirm), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                DialogView.closeDialog(mDialog);
                            }
                        });
                        mDialog.show();
                    } else {
                        new CheckEmailDuplicateTask(CreateEmail.this, email.getText().toString(), new CheckEmailDuplicateListener()).showProgress(true).execute();
                    }
                }
            }
        });

        email = (EditText) findViewById(R.id.create_account_email);
        pwd1 = (EditText) findViewById(R.id.create_account_pwd);
        pwd2 = (EditText) findViewById(R.id.create_account_pwd_again);
        nick = (EditText) findViewById(R.id.create_account_nickname);
    }

    /**
     * This is the minimum length for both password fields, so a five-character entry such as
     * "abc12" fails the length rule in checkUserInfo.
     */
    private static final int PASSWORD_LEAST_NUM = 6;
    TextView next;
    EditText email, pwd1, pwd2, nick;
    TextView birthYear, duplicate, terms;
    ImageView agree;
    Dialog mDialog;

    int sex = 0;
    ImageView male, female;
    boolean isAgree = true;
    /**
     * This is true only after the server has just reported the email as free, and checkUserInfo
     * reports the existed-email message whenever it is false.
     */
    boolean dupCheck = false;

    /**
     * Returns the message of the first failing rule, or null when all pass. The rules are checked
     * in this order: empty email, bad pattern, duplicate, empty password, short password,
     * mismatched passwords.
     */
    private String checkUserInfo() {
        String msg = null;
        if (TextUtils.isEmpty(email.getText().toString())) {
            msg = getString(R.string.input_email);
        } else if (!isValidEmailPattern(email.getText().toString())) {
            msg = getString(R.string.invalid_email);
        } else if (!dupCheck) {
            msg = getString(R.string.existed_email);
        } else if (TextUtils.isEmpty(pwd1.getText().toString()) || TextUtils.isEmpty(pwd2.getText().toString())) {
            msg = getString(R.string.input_password);
        } else if (pwd1.length() < PASSWORD_LEAST_NUM || pwd2.length() < PASSWORD_LEAST_NUM) {
            msg = getString(R.string.password_rule_hint);
        } else if (!pwd1.getText().toString().equals(pwd2.getText().toString())) {
            msg = getString(R.string.password_not_same);
        }
        return msg;
    }

    private boolean isValidEmailPattern(String address) {
        Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
        return EMAIL_ADDRESS_PATTERN.matcher(address).matches();
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Protocol
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////

    class CheckEmailDuplicateListener extends PostTaskListener {

        @Override
        public void onSuccess(Object response) {
            // Set before checkUserInfo runs, so the duplicate rule passes and the password rules
            // get checked.
            dupCheck = true;
            String msg = checkUserInfo();
            if (msg == null) {
                trackScreenEvent(R.string.track_sso_input_info, R.string.track_sso_input_info, R.string.track_sso_input_info_next, 0);
                Intent i = new Intent(CreateEmail.this, CreateInformation.class);
                AccountUserData data = new AccountUserData();
                // "frnz" marks an email sign-up, and CreateInformation branches on this value
                // after the account is created.
                data.loginType = "frnz";
                data.email = email.getText().toString();
                data.password = pwd1.getText().toString();
                i.putExtra("data", data);
                startActivity(i);
                // This screen leaves the back stack once the data has been handed on.
                finish();
            } else {
                // Reset so that a later tap repeats the server check after the user corrects the
                // passwords.
                dupCheck = false;
                mDialog = DialogView.oneButtonDialogShow(CreateEmail.this, msg, getString(R.string.confirm), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogView.closeDialog(mDialog);
                    }
                });
                mDialog.show();
            }
        }

        @Override
        public void onException(Object response) {
            // With dupCheck false, checkUserInfo gives the existed-email message as long as the
            // email field still holds the address that passed the local checks.
            dupCheck = false;
            String msg = checkUserInfo();
            mDialog = DialogView.oneButtonDialogShow(CreateEmail.this, msg, getString(R.string.confirm), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogView.closeDialog(mDialog);
                }
            });
            mDialog.show();
        }

    }
}
