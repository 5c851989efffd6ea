// Stand-in for the Kakao SDK's UserManagement: answers from the current Session, on the main
// thread after the call returns, as the real requests did.
package com.kakao;

import android.os.Handler;
import android.os.Looper;

public class UserManagement {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void requestMe(final MeResponseCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Session session = Session.getCurrentSession();
				if (session.isOpened())
					callback.onSuccess(session.user);
				else
					callback.onSessionClosedFailure(new APIErrorResult("session is closed"));
			}
		});
	}

	public static void requestLogout(final LogoutResponseCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Session session = Session.getCurrentSession();
				if (session.isOpened()) {
					long userId = session.user.getId();
					session.close();
					callback.onSuccess(userId);
				} else {
					callback.onFailure(new APIErrorResult("session is closed"));
				}
			}
		});
	}
}
