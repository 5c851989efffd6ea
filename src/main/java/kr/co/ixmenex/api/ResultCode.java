/*
 * Maps the server's RESULT_CODE string to a fixed outcome with a success flag, a message and a
 * status number that is negative for failures. fromResultCode scans the constants in order, and
 * any code not listed falls through to INVALIDDATA.
 */
package kr.co.ixmenex.api;

import java.util.Map;

enum ResultCode {
	SUCCESS("0000", true, "success", 1),
	REWARD_ERROR_REWARDED("7003", false, "이미 적립받았습니다.", -20200),
	
	WATCH_AD_REQUIRED("7004", false, "광고를 먼저 시청해주세요.", -20200),
	
	REWARD_ERROR_INSTALLED("7005", false, "어플을 먼저 설치해주세요.", -20400),
	
	REWARD_NO_SUCH_AD("7006", false, "종료된 광고입니다.", -20500),
	REWARD_NO_MEMBER("3999", false, "유효한 회원이 아닙니다.", -20100), 
	REWARD_NO_PARAMETERS("8999", false, "서비스가 원활하지 않습니다.", -20600),
	
	REWARD_NO_AGENT_APPICATION("9999", false, "유효한 agent/application 이 아닙니다.", -20700),
	// Fallback for unknown codes; its code is overwritten with the received one.
	INVALIDDATA("", false, "", -5000);
	
    private String code;
    private boolean success;
    private String message;
    private int status;
    
    ResultCode(String resultCode, boolean success, String message, int status) {
        this.code = resultCode;
        this.success = success;
        this.message = message;
        this.status = status;
    }

    static ResultCode fromResultCode(Map<String, String> response) {
        String rawResultCode = response.get("RESULT_CODE");

        for (ResultCode resultCode : ResultCode.values()) {
            if (resultCode.code.equals(rawResultCode)) {
                return resultCode;
            }
        }
        // INVALIDDATA is one shared constant, so each unknown response replaces the previous one's
        // code, and a missing RESULT_CODE leaves it null.
        INVALIDDATA.code = rawResultCode;
        return INVALIDDATA;
    }
	
    final int getStatus() {
    	return status;
    }
}
