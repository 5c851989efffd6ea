package co.kr.ixmenex.frnz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.kr.ixmenex.frnz.account.AccountUserData;
import co.kr.ixmenex.frnz.account.LoginActivity;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.AccountApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;

/** Shared by the tests: the app's tasks run on background threads and report on the main looper. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Runs the main looper until cond holds, for up to 20 s. */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call())
				return;
		}
		fail("timed out");
	}

	/** Signs a new user up on the API server, with a fresh email; returns that email. */
	public static String signUp(String nickname, String gender) {
		AccountUserData user = new AccountUserData();
		user.loginType = "frnz";
		user.email = nickname + "." + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
		user.password = "password1";
		user.nickname = nickname;
		user.birthYear = "1990";
		user.birthMonth = "5";
		user.birthDay = "17";
		user.gender = gender;
		Map<String, String> result = new AccountApi(RuntimeEnvironment.getApplication()).accountSignUp(user);
		assertEquals(RequestResult.SUCCESS, result.get("result_code"));
		return user.email;
	}

	/** Signs a new user up and in through the app's LoginActivity; returns the app's preferences. */
	public static PreferencesManager signedIn(String nickname) throws Exception {
		final PreferencesManager preference = new PreferencesManager(RuntimeEnvironment.getApplication());
		preference.setSSOAccessToken(""); // the previous user's token goes with them
		Intent login = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
				.putExtra("post_signup", true).putExtra("email", signUp(nickname, "m")).putExtra("password", "password1");
		Robolectric.buildActivity(LoginActivity.class, login).setup();
		waitFor(() -> !preference.getSSOAccessToken().isEmpty());
		return preference;
	}
}
