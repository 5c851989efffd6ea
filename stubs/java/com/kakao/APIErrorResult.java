// Stand-in for the Kakao SDK's APIErrorResult: why a Kakao request failed.
package com.kakao;

public class APIErrorResult {
	private final String errorMessage;

	public APIErrorResult(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "APIErrorResult{errorMessage=" + errorMessage + "}";
	}
}
