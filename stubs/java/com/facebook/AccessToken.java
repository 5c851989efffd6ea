// Stand-in for the Facebook SDK's AccessToken: the token of the current Facebook sign-in, made up
// by the stand-in LoginManager at each sign-in, and the id of the Facebook user it signs in.
package com.facebook;

public class AccessToken {
	private static AccessToken currentAccessToken;

	private final String token, userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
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

	public String getUserId() {
		return userId;
	}
}
