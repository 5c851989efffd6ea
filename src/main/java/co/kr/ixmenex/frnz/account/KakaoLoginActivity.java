/*
 * Completes a Kakao sign-in and maps it onto this app's account. onCreate sets no layout and calls
 * requestMe at once. A fetched profile is cached, then its numeric id, as text, is checked with
 * CheckEmailDuplicateTask. Success of that check leads to sign-up through CreateInformation. Its
 * exception path instead logs in with LoginTask using the id and a fixed password, and stores the
 * returned credentials in preference. Every Kakao failure, and a user who is not signed up, clears
 * the token type and closes the screen.
 */
package co.kr.ixmenex.frnz.account;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.account.task.CheckEmailDuplicateTask;
import co.kr.ixmenex.frnz.account.task.LoginTask;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;

import com.kakao.APIErrorResult;
import com.kakao.MeResponseCallback;
import com.kakao.UserManagement;
import com.kakao.UserProfile;
import com.kakao.helper.Logger;

import java.util.Map;

public class KakaoLoginActivity extends BaseActivity {
	
	EditText id, pwd;
	TextView send, findId, findPwd;

	@Override
	public void onStart() {
		super.onStart();
		trackScreen(R.string.track_sso_login);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestMe();
    }
	
	/**
	 * Opens no sign-up screen; it only logs and then defers to redirectLoginActivity.
	 */
	protected void showSignup() {
	    Logger.getInstance().d("not registered user");
        redirectLoginActivity();
	}

    protected void redirectMainActivity() {
    	Log.e("devtag", "redirectMainActivity");
    	
    	// Reads the profile that requestMe's onSuccess saved with saveUserToCache, so that save
    	// must happen before this call.
    	UserProfile userProfile = UserProfile.loadFromCache();
    	Log.e("devtag", "<<<<<<<<<< getId = " + Long.toString(userProfile.getId()));
    	Log.e("devtag", "<<<<<<<<<< getNickname = " + userProfile.getNickname());
    	Log.e("devtag", "<<<<<<<<<< getProfileImagePath = " + userProfile.getProfileImagePath());
    	Log.e("devtag", "<<<<<<<<<< getThumbnailImagePath = " + userProfile.getThumbnailImagePath());
    	Log.e("devtag", "<<<<<<<<<< getProperties = " + userProfile.getProperties().toString());
        
    	// The Kakao id is sent as text in the email position; for example, id 12345 becomes
    	// "12345". The same string is reused for the sign-up data and the login call below.
    	new CheckEmailDuplicateTask(this, "" + Long.toString(userProfile.getId()), new CheckEmailDuplicateListener()).showProgress(true).execute();
    }

    protected void redirectLoginActivity() {
    	Log.e("devtag", "redirectLoginActivity");
    	// Clears the token type that onException and LoginListener set to "kakao", then closes
    	// without opening any other screen.
    	preference.setTokenType("");
        finish();
    }
    
    class CheckEmailDuplicateListener extends PostTaskListener {
    	
    	@Override
    	public void onSuccess(Object obj) {
    		UserProfile userProfile = UserProfile.loadFromCache();
    		Intent i = new Intent(KakaoLoginActivity.this, CreateInformation.class);
    		AccountUserData data = new AccountUserData();
    		data.loginType = "kakao";
    		data.email = "" + Long.toString(userProfile.getId());
    		// Matches the password that onException passes to LoginTask for the same id.
    		data.password = "kakaologin";
    		i.putExtra("data", data);
            startActivity(i);
            finish();
    	}
    	
    	@Override
    	public void onException(Object obj) {
    		// 카카오 로그인이 있다.
    		preference.setTokenType("kakao");
    		// Both flags are written before LoginTask runs, so they stay set even if that login
    		// fails.
    		preference.setKakaoUserCheck(true);
    		UserProfile userProfile = UserProfile.loadFromCache();
    		new LoginTask(KakaoLoginActivity.this, "" + Long.toString(userProfile.getId()), "kakaologin", new LoginListener()).showProgress(true).execute();
    	}
    }
    
    class LoginListener extends PostTaskListener {
		
		@Override
		public void onSuccess(Object obj) {
			Map<String, String> result = (Map<String, String>) obj;
			
			preference.setMyUserId(result.get("user_id"));
			preference.setMyEmail(result.get("email"));
			preference.setXmppPassword(result.get("password"));
			preference.setSSOAccessToken(result.get("access_token"));
			// The token type is written again here, together with the user id, email, XMPP
			// password and access token from the login result.
			preference.setTokenType("kakao");
        	
			KakaoLoginActivity.this.finish();
		}
	}

    private void requestMe() {
        UserManagement.requestMe(new MeResponseCallback() {
            @Override
            protected void onSuccess(final UserProfile userProfile) {
                Logger.getInstance().d("UserProfile : " + userProfile);
                userProfile.saveUserToCache();
                // Runs only after the profile is cached, which redirectMainActivity depends on.
                redirectMainActivity();
            }

            @Override
            protected void onNotSignedUp() {
                showSignup();
            }

            @Override
            protected void onSessionClosedFailure(APIErrorResult errorResult) {
                redirectLoginActivity();
            }

            @Override
            protected void onFailure(APIErrorResult errorResult) {
                String message = "failed to get user info. msg=" + errorResult;
                Logger.getInstance().d(message);
                redirectLoginActivity();
            }
        });
    }
}
