// Stand-in for the Kakao SDK's SessionCallback: told when the Session opens or closes.
package com.kakao;

import com.kakao.exception.KakaoException;

public interface SessionCallback {
	void onSessionOpened();

	void onSessionClosed(KakaoException exception);

	void onSessionOpening();
}
