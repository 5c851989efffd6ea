// Stand-in for the Facebook SDK's LoginManager: a sign-in (LoginButton's click) makes up a new
// access token, makes it the current one and answers the registered callback with success.
package com.facebook.login;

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
		this.callback = callback;
	}

	public void logIn() {
		AccessToken token = new AccessToken(new BigInteger(160, new SecureRandom()).toString(36));
		AccessToken.setCurrentAccessToken(token);
		if (callback != null)
			callback.onSuccess(new LoginResult(token));
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
