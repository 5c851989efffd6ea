/*
 * Wraps the account endpoints. Each method pairs one path constant with alternating field names
 * and values and hands them to request. request adds my_user_id from preferences, encrypts the
 * JSON and posts it under the device-language segment of API_URL. No state is kept here beyond
 * what ApiHelper holds, so the methods can be called in any order, though checkQuickLogin depends
 * on whatever user id is already stored.
 */
package co.kr.ixmenex.frnz.manager.api;

import android.content.Context;

import co.kr.ixmenex.frnz.account.AccountUserData;

import java.util.Map;

/**
 * Sign-up, login and account recovery. Every call returns the reply map of ApiHelper.request
 * (null when the request fails other than by a timeout).
 */
public class AccountApi extends ApiHelper{

	/**
	 * Each path starts with a slash because request appends it straight after lang, e.g. API_URL +
	 * "ko" + LOGIN gives ".../ko/user/login".
	 */
	private final String LOGIN = "/user/login";
	private final String QUICK_LOGIN = "/user/quick_login";
	private final String CHECK_QUICK_LOGIN = "/user/check_quick_login";
	private final String SIGN_UP = "/user/join";
	private final String CHECK_EMAIL = "/user/check_email";
	private final String CHECK_PHONE = "/user/check_phone";
	private final String SMS_SEND = "/user/sms_send";
	private final String FIND_EMAIL = "/user/find_email";
	private final String FIND_PASSWORD = "/user/find_password";
	private final String FIND_PASSWORD_CHECK_USER = "/user/find_password_check_user";
	private final String CHANGE_PASSWORD = "/user/change_password";

	public AccountApi(Context context){
		super(context);
	}

	// result_set: user_id, email, password (XMPP), access_token
	public Map<String, String> login(String email, String password){
		// Reply fields such as access_token are flattened into the map as text, so callers read
		// them by key rather than parsing result_set.
		return request(LOGIN, "email", email, "password", password);
	}

	public Map<String, String> quickLogin(String email){
		return request(QUICK_LOGIN, "email", email);
	}

	// result_set: email of the account last signed in as my_user_id
	public Map<String, String> checkQuickLogin(){
		// No fields are passed, so the server sees only the stored my_user_id.
		return request(CHECK_QUICK_LOGIN);
	}

	public Map<String, String> accountSignUp(AccountUserData data){
		// Fields go in as given; a null one is dropped from the JSON by JSONObject.put rather than
		// sent as null.
		return request(SIGN_UP, "login_type", data.loginType, "email", data.email, "password", data.password,
				"nickname", data.nickname, "birth_year", data.birthYear, "birth_month", data.birthMonth,
				"birth_day", data.birthDay, "gender", data.gender, "phone_no", data.phone);
	}

	public Map<String, String> checkEmailDuplicate(String email){
		return request(CHECK_EMAIL, "email", email);
	}

	public Map<String, String> checkPhoneDuplicate(String phone){
		return request(CHECK_PHONE, "phone_no", phone);
	}

	// result_set: auth (the code sent by SMS)
	public Map<String, String> requestSMSSend(String phone){
		return request(SMS_SEND, "phone_no", phone);
	}

	// result_set: email
	public Map<String, String> findEmail(String phone){
		return request(FIND_EMAIL, "phone_no", phone);
	}

	public Map<String, String> findPassword(String email){
		return request(FIND_PASSWORD, "email", email);
	}

	public Map<String, String> findPasswordCheckUser(String email, String phone){
		return request(FIND_PASSWORD_CHECK_USER, "email", email, "phone_no", phone);
	}

	public Map<String, String> findPasswordChange(String email, String password){
		return request(CHANGE_PASSWORD, "email", email, "password", password);
	}
}
