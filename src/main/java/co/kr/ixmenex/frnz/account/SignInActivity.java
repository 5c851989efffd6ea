/*
 * Sign-in entry screen that offers app-account login, email sign-up, Facebook login and Kakao
 * login. Facebook results come back through onActivityResult into the CallbackManager. On success
 * the Facebook user id is run through an email duplicate check: success sends the user to
 * CreateInformation with a prefilled AccountUserData, and an exception runs a LoginTask whose
 * result is stored in preferences. Kakao uses the current Session, with a callback added in
 * onCreate and removed in onDestroy; an opened session records the token type and closes the
 * screen.
 */
package co.kr.ixmenex.frnz.account;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.account.task.CheckEmailDuplicateTask;
import co.kr.ixmenex.frnz.account.task.CheckQuickLoginTask;
import co.kr.ixmenex.frnz.account.task.LoginTask;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.kakao.Session;
import com.kakao.SessionCallback;
import com.kakao.exception.KakaoException;

import java.util.Arrays;
import java.util.Map;

public class SignInActivity extends BaseActivity implements View.OnClickListener {

    /* Kakao */
    private Session session;
    private com.kakao.widget.LoginButton kakaoLoginButton;

    /* Facebook */
    private LoginButton facebookLoginButton;
    private CallbackManager callbackManager;

    ImageView close, login, signup;
    private final SessionCallback mySessionCallback = new MySessionStatusCallback();

    /**
     * Social accounts use the provider user id as the account email and one of these fixed strings
     * as the password, both at sign-up and at login.
     */
    public static final String GOOGLE_PASSWORD_IDENTIFIER = "googlelogin";
    public static final String KAKAO_PASSWORD_IDENTIFIER = "kakaologin";
    public static final String FACEBOOK_PASSWORD_IDENTIFIER = "facebooklogin";

    /**
     * Prepended to the provider user id to build the account identifier sent to the duplicate
     * check and to login.
     */
    public static final String FACEBOOK_ID_PREFIX = "";
    public static final String KAKAO_ID_PREFIX = "";

    /**
     * Stored through preference.setTokenType to record which login produced the session; onResume
     * reads it to decide whether to reopen Kakao.
     */
    public static final String TOKEN_TYPE_FRNZ = "frnz";
    public static final String TOKEN_TYPE_KAKAO = "kakao";
    public static final String TOKEN_TYPE_FACEBOOK = "facebook";
    public static final String TOKEN_TYPE_GOOGLE = "google";

    @Override
    public void onStart() {
        super.onStart();
        trackScreen(R.string.track_sso_start);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in);
        close = (ImageView)findViewById(R.id.close_signin);
        close.setOnClickListener(this);
        login = (ImageView)findViewById(R.id.frnz_login);
        login.setOnClickListener(this);
        signup = (ImageView)findViewById(R.id.frnz_signin);
        signup.setOnClickListener(this);

        ImageView mGoogleLogin = (ImageView) findViewById(R.id.google_login);
        mGoogleLogin.setOnClickListener(this);

        kakaoLoginButton = (com.kakao.widget.LoginButton) findViewById(R.id.kakao_login_btn);
        facebookLoginButton = (LoginButton) findViewById(R.id.facebook_login_btn);
        facebookLoginButton.SetResourceLoginButton(R.drawable.tutorial_facebook_login);

        facebookLoginButton.setReadPermissions(Arrays.asList("public_profile, email, user_birthday, user_friends"));

        session = Session.getCurrentSession();
        // Added here and removed in onDestroy, so Kakao session events reach this screen for its
        // whole lifetime.
        session.addCallback(mySessionCallback);

        callbackManager = CallbackManager.Factory.create();
        // This callback fires only after onActivityResult hands the login result to
        // callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e("devuser", ">>>>>>>>>>>>>> facebook onSuccess");
                preference.setTokenType(SignInActivity.TOKEN_TYPE_FACEBOOK);
                preference.setFacebookAccessToken(AccessToken.getCurrentAccessToken().getToken());
                // as KakaoLoginActivity: a new Facebook user signs up, a known one logs in
                final String facebookId = FACEBOOK_ID_PREFIX + AccessToken.getCurrentAccessToken().getUserId();
                new CheckEmailDuplicateTask(SignInActivity.this, facebookId, new PostTaskListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        // The prefilled data carries loginType, the id as email and the Facebook
                        // password string under the "data" extra, the same key SMSAuthActivity
                        // reads its AccountUserData from.
                        AccountUserData data = new AccountUserData();
                        data.loginType = TOKEN_TYPE_FACEBOOK;
                        data.email = facebookId;
                        data.password = FACEBOOK_PASSWORD_IDENTIFIER;
                        startActivity(new Intent(SignInActivity.this, CreateInformation.class).putExtra("data", data));
                        finish();
                    }

                    @Override
                    public void onException(Object obj) {
                        // Reaching onException means the id is already registered, so it signs in
                        // with the same id and fixed password instead of signing up.
                        new LoginTask(SignInActivity.this, facebookId, FACEBOOK_PASSWORD_IDENTIFIER, new FacebookLoginListener()).showProgress(true).execute();
                    }
                }).showProgress(true).execute();
            }

            @Override
            public void onCancel() {
                Log.e("devuser", ">>>>>>>>>>>>>> facebook onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e("devuser", ">>>>>>>>>>>>>> facebook onError");
            }

            private void showAlert() {
                Log.e("devuser", ">>>>>>>>>>>>>> facebook showAlert");
            }

        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook login result would never reach the registered
        // FacebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.close_signin) {
            finish();
        } else if(v.getId() == R.id.frnz_login) {
            // If the quick-login check succeeds, LoginActivity opens with the returned email
            // prefilled; if it fails, LoginActivity opens empty. Either way this screen finishes.
            new CheckQuickLoginTask(this, new CheckQuickLoginListener()).showProgress(true).execute();
        } else if(v.getId() == R.id.frnz_signin) {
            trackScreen(R.string.track_sso_email);
            // Email sign-up starts at CreateEmail, and this screen closes so back does not return
            // to it.
            startActivity(new Intent(this, CreateEmail.class));
            finish();
        }
    }

    class CheckQuickLoginListener extends PostTaskListener {
        @Override
        public void onSuccess(Object obj) {
            String email = (String)obj;
            Intent i = new Intent(SignInActivity.this, LoginActivity.class);
            i.putExtra("email", email);
            startActivity(i);
            finish();
        }

        @Override
        public void onException(Object obj) {
            startActivity(new Intent(SignInActivity.this, LoginActivity.class));
            finish();
        }
    }

    class FacebookLoginListener extends PostTaskListener {
        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(Object obj) {
            // The login result is read as a map with user_id, email, password and access_token;
            // the password is saved as the XMPP password and the token as the SSO access token.
            Map<String, String> result = (Map<String, String>) obj;
            preference.setMyUserId(result.get("user_id"));
            preference.setMyEmail(result.get("email"));
            preference.setXmppPassword(result.get("password"));
            preference.setSSOAccessToken(result.get("access_token"));
            preference.setTokenType(TOKEN_TYPE_FACEBOOK);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("devuser", ">>>>>>>>>> 2 onResume session state = " + session.getState());
        // The Kakao session is reopened only when the last recorded login was Kakao and the
        // session is not closed. If it opens, onSessionOpened records the token type and finishes
        // this screen.
        if(TOKEN_TYPE_KAKAO.equals(preference.getTokenType()) && !session.isClosed()) {
            session.implicitOpen();
        }

        // Paired with deactivateApp in onPause so Facebook app events bracket the time this screen
        // is in the foreground.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        session.removeCallback(mySessionCallback);
    }

    private class MySessionStatusCallback implements SessionCallback {
        @Override
        public void onSessionOpened() {
            Log.e("devuser", ">>>>>>>>>> 1 onSessionOpened");

            // Recording the Kakao token type here is what lets a later onResume recognise a Kakao
            // login and call implicitOpen.
            preference.setTokenType(TOKEN_TYPE_KAKAO);
            finish();
        }

        @Override
        public void onSessionClosed(KakaoException exception) {
            Log.e("devuser", ">>>>>>>>>> 2 ==== onSessionClosed");
        }

        @Override
        public void onSessionOpening() {
            Log.e("devuser", ">>>>>>>>>> 2 onSessionOpening");
        }
    }

}
