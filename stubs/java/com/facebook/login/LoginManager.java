// Stand-in for the Facebook SDK's LoginManager: a sign-in (LoginButton's click) makes up a new
// access token for the stand-in Facebook user of this install (one made-up id, kept), makes it the
// current one and answers the registered callback with success.
package com.facebook.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.math.BigInteger;
import java.security.SecureRandom;

public class LoginManager {
	private static final LoginManager instance = new LoginManager();

	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		// The callbackManager is ignored. The SDK answers through its onActivityResult, but this
		// stub answers straight from logIn.
		this.callback = callback;
	}

	public void logIn(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("facebook_stand_in", Context.MODE_PRIVATE);
		if (!prefs.contains("user_id"))
			prefs.edit().putString("user_id", new BigInteger(50, new SecureRandom()).toString()).commit();
		AccessToken token = new AccessToken(new BigInteger(160, new SecureRandom()).toString(36), prefs.getString("user_id", null));
		AccessToken.setCurrentAccessToken(token);
		if (callback != null)
			callback.onSuccess(new LoginResult(token));
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
