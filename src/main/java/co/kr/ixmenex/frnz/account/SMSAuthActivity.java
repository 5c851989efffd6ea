/*
 * Verifies a phone number by SMS code before finishing account creation. Sending a number first
 * runs a duplicate-phone check; if it succeeds, the stored code is cleared and an SMS is
 * requested, and the returned code is saved in preferences while the number becomes authPhone.
 * Confirm compares the typed code with the stored one, sets authorized and copies authPhone into
 * the AccountUserData received as the "data" extra. Only after that does next run the sign-up
 * task, which opens LoginActivity with the new credentials. A broadcast receiver, registered only
 * while the screen is resumed, fills the code field from an incoming SMS.
 */
package co.kr.ixmenex.frnz.account;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.account.task.AccountSignUpTask;
import co.kr.ixmenex.frnz.account.task.CheckPhoneDuplicateTask;
import co.kr.ixmenex.frnz.account.task.RequestSMSSendTask;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;

public class SMSAuthActivity extends BaseActivity implements View.OnClickListener {

    TextView next, send, confirm, phoneFix;
    EditText phone, num;
    Dialog mDialog;

    /**
     * isAgree only flips the checkbox image and the tracked event in this class; authorized gates
     * the next button and becomes true only when a typed code matches.
     */
    boolean isAgree = true, authorized = false;
    ImageView agree;
    SMSReceiver r;

    AccountUserData data;

    /**
     * tempPhone holds the number being checked and sent; it is copied to authPhone only when the
     * SMS request succeeds, so editing the field afterwards does not change the number that gets
     * confirmed.
     */
    String authPhone, tempPhone;

    @Override
    public void onStart() {
        super.onStart();
        trackScreen(R.string.track_sso_sms);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_auth);
        ActionTitle titleBar = new ActionTitle( this , findViewById(R.id.create_account_title) , ActionTitle.TITLE_THEME_GREEN);
        titleBar.setTitleText( getString(R.string.create_account) );
        // This parcel gets its phone filled here and is then handed as a whole to
        // AccountSignUpTask, whose success path also reads its email and password.
        data = getIntent().getParcelableExtra("data");
        phone = (EditText)findViewById(R.id.sms_auth_phone);
        phoneFix = (TextView)findViewById(R.id.sms_auth_phone_text);
        num = (EditText)findViewById(R.id.sms_auth_num);
        send = (TextView)findViewById(R.id.sms_auth_send);
        send.setOnClickListener(this);
        confirm = (TextView)findViewById(R.id.sms_auth_confirm);
        confirm.setOnClickListener(this);
        next = (TextView)findViewById(R.id.sms_auth_next);
        next.setOnClickListener(this);
        agree = (ImageView)findViewById(R.id.sms_receive_agree);
        agree.setOnClickListener(this);
        // Created once; onResume registers it and onPause unregisters it, so the two calls stay
        // paired across every pause and resume.
        r = new SMSReceiver();

    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(r, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(r);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sms_auth_send:
                // Empty input does nothing, and the number is not format-checked here.
                if(!TextUtils.isEmpty(phone.getText().toString())) {
                    tempPhone = phone.getText().toString();
                    new CheckPhoneDuplicateTask(this, tempPhone, new CheckPhoneDuplicateListener()).showProgress(true).execute();
                }
                break;
            case R.id.sms_auth_confirm:
                if(TextUtils.isEmpty(num.getText().toString()) == false) {
                    // Exact string match against the code saved by RequestSMSSendListener. Between
                    // a successful duplicate check and the SMS reply, the stored code is "", and
                    // because empty input is rejected above, a confirm in that window cannot
                    // match.
                    if(num.getText().toString().equals(preference.getSMSAuthNum())) {
                        authorized = true;
                        // The confirmed number is authPhone, the one the code was sent to, not
                        // whatever the field holds now.
                        data.phone = authPhone;
                        Toast.makeText(this, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
                        // Hiding the input, send and confirm controls and showing the number in
                        // phoneFix locks the verified number for the rest of the flow.
                        phone.setVisibility(View.GONE);
                        send.setVisibility(View.GONE);
                        confirm.setVisibility(View.GONE);
                        phoneFix.setText(authPhone);
                        phoneFix.setVisibility(View.VISIBLE);
                    } else {
                        mDialog = DialogView.oneButtonDialogShow(this, getString(R.string.not_yet), getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogView.closeDialog(mDialog);
                            }
                        });
                        mDialog.show();
                    }
                }
                break;
            case R.id.sms_receive_agree:
                if(isAgree) {
                    trackScreenEvent(R.string.track_sso_sms, R.string.track_sso_sms, R.string.track_sso_sms_disagree, 0);
                    isAgree = false;
                    agree.setImageResource(R.drawable.sso_login_ckeck_off);
                } else {
                    trackScreenEvent(R.string.track_sso_sms, R.string.track_sso_sms, R.string.track_sso_sms_agree, 0);
                    isAgree = true;
                    agree.setImageResource(R.drawable.sso_login_ckeck_on);
                }
                break;
            case R.id.sms_auth_next:
                if(authorized) {
                    trackScreenEvent(R.string.track_sso_sms, R.string.track_sso_sms, R.string.track_sso_sms_next, 0);
                    new AccountSignUpTask(this, data, new AccountSingUpListener()).showProgress(true).execute();
                }
                break;
        }
    }

    /**
     * Passes the new email and password so LoginActivity can sign in right after sign-up, then
     * closes this screen.
     */
    class AccountSingUpListener extends PostTaskListener {
        @Override
        public void onSuccess(Object obj) {
            Intent i = new Intent(SMSAuthActivity.this, LoginActivity.class);
            i.putExtra("post_signup", true);
            i.putExtra("email", data.email);
            i.putExtra("password", data.password);
            startActivity(i);
            finish();
        }
    }

    class CheckPhoneDuplicateListener extends PostTaskListener {
        @Override
        public void onSuccess(Object obj) {
            // Clearing the old code before a new request means a code sent to a previous number
            // can no longer confirm.
            preference.setSMSAuthNum("");
            new RequestSMSSendTask(SMSAuthActivity.this, tempPhone, new RequestSMSSendListener()).showProgress(true).execute();
        }
    }

    class RequestSMSSendListener extends PostTaskListener {
        @Override
        public void onSuccess(Object obj) {
            // The task result is the code as a String; it is kept in preferences rather than in a
            // field.
            String num = (String)obj;
            authPhone = tempPhone;
            preference.setSMSAuthNum(num);
            mDialog = DialogView.oneButtonDialogShow(SMSAuthActivity.this, getString(R.string.not_yet), getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogView.closeDialog(mDialog);
                }
            });
            mDialog.show();
        }
    }


    private class SMSReceiver extends BroadcastReceiver {

        @Override
        public void onReceive( Context context , Intent intent ) {

            // The "pdus" extra holds one raw PDU per message part, each decoded into an SmsMessage
            // below.
            Object[]    objPdus             = (Object[]) intent.getExtras().get( "pdus" );
            SmsMessage[] smsMessage  = new SmsMessage[objPdus.length];

            for ( int intIndex = 0 ; intIndex < objPdus.length ; intIndex++ ) {
                smsMessage[intIndex] = SmsMessage.createFromPdu( (byte[]) objPdus[intIndex] );
            }

            // Only the body of the first part is read.
            String message = smsMessage[0].getMessageBody().toString();

            // the auth code is the text inside the last pair of square brackets
            if (message.contains(context.getString(R.string.not_yet))) {
                // For example, a body ending in "[123456]" gives start at the '[' and end at the
                // ']', so substring(start + 1, end) yields "123456".
                int start = message.lastIndexOf("[");
                int end = message.lastIndexOf("]");
                num.setText(message.substring(start + 1, end));
            }

        }
    }
}
