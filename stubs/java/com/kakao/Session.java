// Stand-in for the Kakao SDK's Session: the current Kakao sign-in of this device. Opening it (the
// LoginButton's click) signs in the stand-in's own Kakao user, made up once per install and kept
// in SharedPreferences, and tells the registered SessionCallbacks as the real session would.
package com.kakao;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class Session {
	private static final String CLOSED = "CLOSED";
	private static final String OPENING = "OPENING";
	private static final String OPENED = "OPENED";

	private static final Session currentSession = new Session();

	private final List<SessionCallback> callbacks = new ArrayList<SessionCallback>();
	private String state = CLOSED;
	UserProfile user;

	public static Session getCurrentSession() {
		return currentSession;
	}

	public void addCallback(SessionCallback callback) {
		if (!callbacks.contains(callback))
			callbacks.add(callback);
	}

	public void removeCallback(SessionCallback callback) {
		callbacks.remove(callback);
	}

	public String getState() {
		return state;
	}

	public boolean isClosed() {
		return CLOSED.equals(state);
	}

	public boolean isOpened() {
		return OPENED.equals(state);
	}

	/** Opens again without asking the user: only a session that holds a user can. */
	public void implicitOpen() {
		if (user != null) {
			state = OPENED;
			for (SessionCallback callback : new ArrayList<SessionCallback>(callbacks))
				callback.onSessionOpened();
		}
	}

	/** Signs in the stand-in Kakao user of this install (LoginButton's click). */
	public void open(Context context) {
		state = OPENING;
		for (SessionCallback callback : new ArrayList<SessionCallback>(callbacks))
			callback.onSessionOpening();

		SharedPreferences prefs = context.getSharedPreferences("kakao_stand_in", Context.MODE_PRIVATE);
		long id = prefs.getLong("user_id", 0);
		if (id == 0) {
			id = 1 + (new SecureRandom().nextLong() >>> 1) % 9999999999L;
			prefs.edit().putLong("user_id", id).commit();
		}
		user = new UserProfile(id, "kakao" + id % 100000);
		implicitOpen();
	}

	void close() {
		state = CLOSED;
		user = null;
		for (SessionCallback callback : new ArrayList<SessionCallback>(callbacks))
			callback.onSessionClosed(null);
	}
}
