/*
 * First step of password recovery: the user enters an email and a phone number, and both are sent
 * to FindPasswordCheckUserTask. Only on success does the listener open FindPassword2 with both
 * values as "email" and "phone" extras. This screen then finishes, so back does not return to it.
 * Cancel simply closes the screen.
 */
package co.kr.ixmenex.frnz.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.account.task.FindPasswordCheckUserTask;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;

/* 본인 확인 */

public class FindPassword1 extends BaseActivity implements View.OnClickListener {

    @Override
    public void onStart() {
        super.onStart();
        trackScreen(R.string.track_sso_findpwd_info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_password_1);

        // action bar
        ActionTitle titleBar = new ActionTitle(this, findViewById(R.id.find_pwd_title), ActionTitle.TITLE_THEME_GREEN);
        titleBar.setTitleText(getString(R.string.find_pwd));

        email = (EditText) findViewById(R.id.find_pwd1_email);
        phone = (EditText) findViewById(R.id.find_pwd1_phone);
        next = (TextView) findViewById(R.id.find_pwd1_next);
        next.setOnClickListener(this);
        cancel = (TextView) findViewById(R.id.find_pwd1_cancel);
        cancel.setOnClickListener(this);
    }

    TextView next, cancel;
    EditText email, phone;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.find_pwd1_next) {
            // There is no local validation, so empty fields are sent as they are and any rejection
            // comes from the task.
            new FindPasswordCheckUserTask(this, email.getText().toString(), phone.getText().toString(), new FindPasswordCheckUserListener()).showProgress(true).execute();
        } else if (v.getId() == R.id.find_pwd1_cancel) {
            finish();
        }
    }

    class FindPasswordCheckUserListener extends PostTaskListener {

        @Override
        public void onSuccess(Object response) {
            Intent intent = new Intent(FindPassword1.this, FindPassword2.class);
            // The values are read from the fields again when the task returns, so edits made
            // during the request are what FindPassword2 receives.
            intent.putExtra("email", email.getText().toString());
            intent.putExtra("phone", phone.getText().toString());
            startActivity(intent);
            finish();
        }

    }
}
