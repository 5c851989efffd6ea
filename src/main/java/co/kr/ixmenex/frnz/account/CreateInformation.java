/*
 * Second sign-up step: it completes the AccountUserData received from the previous screen with
 * nickname, birth date, gender and terms agreement, then submits it with AccountSignUpTask. The
 * birth fields are filled from picker dialogs, and a field that still shows its placeholder text
 * counts as unset. After a successful sign-up, a "frnz" account is sent to LoginActivity with its
 * credentials. Kakao and facebook accounts are logged in directly by LoginTask, whose listener
 * stores the returned user id, email, password and access token, together with the login type, in
 * preference. Leaving the screen by the back arrow or the back key clears the stored token type.
 */
package co.kr.ixmenex.frnz.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.account.task.AccountSignUpTask;
import co.kr.ixmenex.frnz.account.task.LoginTask;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.BirthDayDayDialog;
import co.kr.ixmenex.frnz.custom.BirthDayMonthDialog;
import co.kr.ixmenex.frnz.custom.BirthDayYearDialog;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;

import java.util.Map;

/**
 * 회원가입(상세 정보 입력)<br>
 */
public class CreateInformation extends BaseActivity implements View.OnClickListener {

    @Override
    public void onStart() {
        super.onStart();
        trackScreen(R.string.track_sso_input_info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.create_information);
        // The key "data" must match the extra written by the caller; CreateEmail puts its
        // AccountUserData under this name.
        data = (AccountUserData) getIntent().getParcelableExtra("data");

        // action bar
        ActionTitle titleBar = new ActionTitle(this, findViewById(R.id.create_account_title), ActionTitle.TITLE_THEME_GREEN);
        titleBar.setTitleText(getString(R.string.create_account));
        titleBar.setLeftAction(R.drawable.actionbar_left_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Handled the same way as onBackPressed, so both exits clear the token type before
                // closing.
                preference.setTokenType("");
                finish();
            }
        });
        titleBar.setRightActionText(R.string.done, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every field is validated before anything is copied into data, so a rejected form
                // leaves data unchanged.
                final String msg = checkUserInfo();
                if (msg == null) {
                    trackScreenEvent(R.string.track_sso_input_info, R.string.track_sso_input_info, R.string.track_sso_input_info_next, 0);
                    // The trimmed nickname is written back to the field, so the user sees exactly
                    // the text that is sent.
                    nick.setText(nick.getText().toString().trim());
                    data.nickname = nick.getText().toString();
                    data.birthYear = birthYear.getText().toString();
                    data.birthMonth = birthMonth.getText().toString();
                    data.birthDay = birthDay.getText().toString();
                    // checkUserInfo has already required one of the two buttons to be selected,
                    // and onClick keeps them exclusive, so female is the only other case here.
                    data.gender = maleBtn.isSelected() ? "m" : "f";
                    Log.e("devuser", "loginType = " + data.loginType + " / email = " + data.email);
                    Log.e("devuser", "information = " + data.nickname + " / " + data.birthYear + " / " + data.birthMonth + " / " + data.birthDay + " / " + data.gender);

                    // Once the server accepts the account, AccountSignUpListener picks the next
                    // step from data.loginType.
                    AccountSignUpTask task = new AccountSignUpTask(CreateInformation.this, data, new AccountSignUpListener());
                    task.showProgress(true).execute();
                } else {
                    mDialog = DialogView.oneButtonDialogShow(CreateInformation.this, msg, getString(R.string.confirm), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DialogView.closeDialog(mDialog);
                        }
                    });
                    mDialog.show();
                }
            }
        });

        nick = (EditText) findViewById(R.id.create_account_nickname);

        birthYear = (TextView) findViewById(R.id.create_account_birth_year);
        birthYear.setOnClickListener(this);

        birthMonth = (TextView) findViewById(R.id.create_account_birth_month);
        birthMonth.setOnClickListener(this);

        birthDay = (TextView) findViewById(R.id.create_account_birth_day);
        birthDay.setOnClickListener(this);

        terms = (TextView) findViewById(R.id.create_account_terms);
        // Lets links inside the terms text respond to taps.
        terms.setMovementMethod(LinkMovementMethod.getInstance());
        agree = (ImageView) findViewById(R.id.create_account_agree);
        agree.setOnClickListener(this);

        maleBtn = (TextView) findViewById(R.id.create_account_male_btn);
        maleBtn.setOnClickListener(this);
        femaleBtn = (TextView) findViewById(R.id.create_account_female_btn);
        femaleBtn.setOnClickListener(this);
    }

    private static final int PASSWORD_LEAST_NUM = 6;
    Dialog mDialog;
    TextView maleBtn, femaleBtn;
    EditText nick;
    TextView birthYear, birthMonth, birthDay, terms;
    ImageView agree;
    boolean isAgree = true;
    /**
     * Shared by the submit action and both listeners, so it must be non-null before done is
     * pressed.
     */
    AccountUserData data;

    /**
     * Replaces the default back handling so that the stored token type is cleared before the
     * screen closes.
     */
    @Override
    public void onBackPressed() {
        preference.setTokenType("");
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Selecting one gender button deselects the other, and the gender rule in
            // checkUserInfo relies on this.
            case R.id.create_account_male_btn:
                maleBtn.setSelected(true);
                femaleBtn.setSelected(false);
                break;

            case R.id.create_account_female_btn:
                maleBtn.setSelected(false);
                femaleBtn.setSelected(true);
                break;

            case R.id.create_account_birth_year:
                final BirthDayYearDialog year = new BirthDayYearDialog(this);
                year.setOnBirthdayYearDialogDismissListener(new BirthDayYearDialog.BirthdayYearDialogDismissListener() {

                    @Override
                    public void onDissmiss() {
                        // When the picker closes, the field is replaced with the dialog's current
                        // string. The month and day pickers below follow the same pattern.
                        birthYear.setText("");
                        birthYear.setText(year.getBirthdayString());
                    }
                });
                year.show();
                break;

            case R.id.create_account_birth_month:
                final BirthDayMonthDialog month = new BirthDayMonthDialog(this);
                month.setOnBirthdayMonthDialogDismissListener(new BirthDayMonthDialog.BirthdayMonthDialogDismissListener() {

                    @Override
                    public void onDissmiss() {
                        birthMonth.setText("");
                        birthMonth.setText(month.getBirthdayString());
                    }
                });
                month.show();
                break;

            case R.id.create_account_birth_day:
                // The day picker is built from the chosen year and month, so it is refused with a
                // toast until both are set.
                String check = checkBirthYearMonth();
                if (check != null) {
                    Toast.makeText(this, check, Toast.LENGTH_SHORT).show();
                } else {
                    final BirthDayDayDialog day = new BirthDayDayDialog(this, birthYear.getText().toString(), birthMonth.getText().toString());
                    day.setOnBirthdayDayDialogDismissListener(new BirthDayDayDialog.BirthdayDayDialogDismissListener() {

                        @Override
                        public void onDissmiss() {
                            birthDay.setText("");
                            birthDay.setText(day.getBirthdayString());
                        }
                    });
                    day.show();
                }
                break;

            case R.id.create_account_agree:
                // This only toggles the agreement state; checkUserInfo requires isAgree to be true.
                if (isAgree) {
                    trackScreenEvent(R.string.track_sso_input_info, R.string.track_sso_input_info, R.string.track_sso_input_info_disagree, 0);
                    isAgree = false;
                    agree.setImageResource(R.drawable.sso_login_ckeck_off);
                } else {
                    trackScreenEvent(R.string.track_sso_input_info, R.string.track_sso_input_info, R.string.track_sso_input_info_agree, 0);
                    isAgree = true;
                    agree.setImageResource(R.drawable.sso_login_ckeck_on);
                }
                break;
        }
    }

    /**
     * Returns a message when year or month still shows its placeholder, or null when both have
     * been chosen. The year placeholder is compared in upper case and the month placeholder as it
     * is.
     */
    private String checkBirthYearMonth() {
        if (((String) getResources().getText(R.string.register_birthday_year)).toUpperCase().equals(birthYear.getText().toString())) {
            return getString(R.string.select_birth_year);
        } else if (getResources().getText(R.string.register_birthday_month).equals(birthMonth.getText().toString())) {
            return getString(R.string.select_birth_month);
        } else {
            return null;
        }
    }

    /**
     * Returns the first missing field's message, or null when the form can be submitted. The
     * checks run in order: nickname, gender, year, month, day, terms agreement.
     */
    private String checkUserInfo() {
        // A nickname made only of whitespace counts as empty.
        if (TextUtils.isEmpty(nick.getText().toString().trim())) {
            return getString(R.string.input_nickname);
        } else if (!maleBtn.isSelected() && !femaleBtn.isSelected()) {
            return getString(R.string.input_gender);
        } else if (((String) getResources().getText(R.string.register_birthday_year)).toUpperCase().equals(birthYear.getText().toString())) {
            return getString(R.string.select_birth_year);
        } else if (getResources().getText(R.string.register_birthday_month).equals(birthMonth.getText().toString())) {
            return getString(R.string.select_birth_month);
        } else if (getResources().getText(R.string.register_birthday_day).equals(birthDay.getText().toString())) {
            return getString(R.string.select_birth_day);
        } else if (!isAgree) {
            // When agreement is off, the terms text itself is returned as the message shown in the
            // dialog.
            return terms.getText().toString();
        }
        return null;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Protocol
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////

    class AccountSignUpListener extends PostTaskListener {

        @Override
        public void onSuccess(Object response) {
            // An email account goes to the login screen with post_signup set, and its email and
            // password are passed as extras.
            if ("frnz".equals(data.loginType)) {
                Intent i = new Intent(CreateInformation.this, LoginActivity.class);
                i.putExtra("post_signup", true);
                i.putExtra("loginType", data.loginType);
                i.putExtra("email", data.email);
                i.putExtra("password", data.password);
                startActivity(i);
                finish();
            } else if ("kakao".equals(data.loginType) || "facebook".equals(data.loginType)) {
                LoginTask task = new LoginTask(CreateInformation.this, data.email, data.password, new LoginListener());
                task.showProgress(true).execute();
            }
        }

        @Override
        public void onException(Object response) {
        }
    }

    class LoginListener extends PostTaskListener {

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(Object response) {
            // The response is cast to a string map, so the keys read below must match the ones the
            // login response puts in it.
            Map<String, String> result = (Map<String, String>) response;
            preference.setMyUserId(result.get("user_id"));
            preference.setMyEmail(result.get("email"));
            preference.setXmppPassword(result.get("password"));

            preference.setSSOAccessToken(result.get("access_token"));
            // Records the login type from data next to the stored access token.
            preference.setTokenType(data.loginType);
            finish();
        }
    }

}
