/*
 * Dialog-styled screen that looks up an account's email from a phone number and returns it to the
 * caller. Confirm starts FindEmailTask, and on success its listener puts the email in the result
 * Intent under "email" with RESULT_OK and closes the screen. Cancel closes it without setting a
 * result, so the caller receives RESULT_CANCELED.
 */
package co.kr.ixmenex.frnz.account;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.account.task.FindEmailTask;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;

public class FindIdDialogActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because window features cannot be requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_find_id_layout);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int width = displaymetrics.widthPixels;

        // The width is four fifths of the screen, so a 1080-pixel-wide display gives 864 pixels,
        // and the height follows the content.
        getWindow().setLayout(width * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().getAttributes().dimAmount = 0.7f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        phone = (EditText) findViewById(R.id.find_id_phone);
        confirm = (TextView) findViewById(R.id.find_id_confirm);
        confirm.setOnClickListener(this);
        cancel = (TextView) findViewById(R.id.find_id_cancel);
        cancel.setOnClickListener(this);
    }

    TextView confirm, cancel;
    EditText phone;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.find_id_confirm) {
            new FindEmailTask(this, phone.getText().toString(), new FindEmailListener()).showProgress(true).execute();
        } else if (v.getId() == R.id.find_id_cancel) {
            finish();
        }
    }

    class FindEmailListener extends PostTaskListener {

        @Override
        public void onSuccess(Object response) {
            // The task's response is cast straight to String, so any other type would throw a
            // ClassCastException here.
            String email = (String) response;
            Intent intent = new Intent();
            intent.putExtra("email", email);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

}
