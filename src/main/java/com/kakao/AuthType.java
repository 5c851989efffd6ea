/*
 * Login authentication types, each carrying an integer code. valueOf(int) maps a code back to its
 * constant and returns null for any other code.
 */
package com.kakao;

/**
 * 로그인시 사용하기 위한 인증 타입
 * 
 */
public enum AuthType {
	KAKAO_TALK(0x00),

	KAKAO_STORY(0x01),

	KAKAO_ACCOUNT(0x02);

	private final int number;

	AuthType(int number) {
		this.number = number;
	}

	public int getNumber() {
		return number;
	}

	/**
	 * For example, 1 gives KAKAO_STORY and 3 gives null. This overload takes an int, unlike the
	 * generated valueOf(String).
	 */
	public static AuthType valueOf(int number) {
		return
				number == KAKAO_TALK.getNumber() ? KAKAO_TALK :
						number == KAKAO_STORY.getNumber() ? KAKAO_STORY :
								number == KAKAO_ACCOUNT.getNumber() ? KAKAO_ACCOUNT :
										null;
	}
}
