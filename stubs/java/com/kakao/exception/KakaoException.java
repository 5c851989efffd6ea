// Stand-in for the Kakao SDK's KakaoException: why a Session closed (null for a plain logout).
package com.kakao.exception;

@SuppressWarnings("serial")
public class KakaoException extends Exception {
}
