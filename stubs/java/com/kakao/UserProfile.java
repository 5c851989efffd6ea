// Stand-in for the Kakao SDK's UserProfile: the signed-in Kakao user (id, nickname), cached in
// memory by saveUserToCache. The stand-in user has no profile images.
package com.kakao;

import java.util.HashMap;
import java.util.Map;

public class UserProfile {
	private static UserProfile cache;

	private final long id;
	private final String nickname;

	UserProfile(long id, String nickname) {
		this.id = id;
		this.nickname = nickname;
	}

	public static UserProfile loadFromCache() {
		return cache;
	}

	public void saveUserToCache() {
		cache = this;
	}

	public long getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getProfileImagePath() {
		return null;
	}

	public String getThumbnailImagePath() {
		return null;
	}

	public Map<String, String> getProperties() {
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("nickname", nickname);
		return properties;
	}

	@Override
	public String toString() {
		return "UserProfile{id=" + id + ", nickname=" + nickname + "}";
	}
}
