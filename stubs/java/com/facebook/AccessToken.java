// Stand-in for the Facebook SDK's AccessToken: the token of the current Facebook sign-in, made up
// by the stand-in LoginManager at each sign-in.
package com.facebook;

public class AccessToken {
	private static AccessToken currentAccessToken;

	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}

	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		currentAccessToken = accessToken;
	}

	public String getToken() {
		return token;
	}
}
