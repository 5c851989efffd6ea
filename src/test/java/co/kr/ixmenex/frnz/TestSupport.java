package co.kr.ixmenex.frnz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application.ActivityLifecycleCallbacks;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import co.kr.ixmenex.frnz.account.AccountUserData;
import co.kr.ixmenex.frnz.account.LoginActivity;
import co.kr.ixmenex.frnz.main.SplashActivity;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.AccountApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;

/** Shared by the tests: the app's tasks run on background threads and report on the main looper. */
public final class TestSupport {

	/**
	 * Static helpers only; no instances.
	 */
	private TestSupport() {
	}

	/** SDK 35's launch path asks this of every activity intent; Robolectric's package manager can't answer. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class ShadowSdkSandboxActivityAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// False for every intent, so each activity start takes the ordinary path instead of
			// asking the package manager.
			return false;
		}
	}

	/** Gives each activity that a LocalActivityManager starts its parent as getParent(), before onCreate. */
	private static final ActivityLifecycleCallbacks PARENTS = new ActivityLifecycleCallbacks() {
		public void onActivityPreCreated(Activity a, Bundle state) {
			// Runs before onCreate, so the activity already answers getParent() there; an activity
			// started with no parent gets null.
			shadowOf(a).setParent(ReflectionHelpers.getField(a, "mParent"));
		}

		public void onActivityCreated(Activity a, Bundle state) {
		}

		public void onActivityStarted(Activity a) {
		}

		public void onActivityResumed(Activity a) {
		}

		public void onActivityPaused(Activity a) {
		}

		public void onActivityStopped(Activity a) {
		}

		public void onActivitySaveInstanceState(Activity a, Bundle state) {
		}

		public void onActivityDestroyed(Activity a) {
		}
	};

	/**
	 * Hosts a tab's activity as its TabActivity's TabHost does (Robolectric's starts none): through the
	 * host's LocalActivityManager, its window in the host's tab content, the host as its parent. Needs
	 * ShadowSdkSandboxActivityAuthority in the test's @Config.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startTab(TabActivity host, String tag, Intent intent) {
		// Set before each start, so the LocalActivityManager's launch finds a system context
		// belonging to this test's application.
		ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext",
				RuntimeEnvironment.getApplication().getBaseContext());
		// Removing first keeps exactly one registration however many tabs are started; otherwise
		// the callback would run once per earlier call.
		RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(PARENTS);
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(PARENTS);
		((ViewGroup) host.findViewById(android.R.id.tabcontent))
				.addView(host.getLocalActivityManager().startActivity(tag, intent).getDecorView());
		// Lets work that the tab posted while being created run before the caller looks at it.
		shadowOf(Looper.getMainLooper()).idle();
		// Looked up by the same tag it was started under; a T that doesn't match the activity
		// fails with ClassCastException at the caller.
		return (T) host.getLocalActivityManager().getActivity(tag);
	}

	/** Runs the main looper until cond holds, for up to 20 s. */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		// Polls every 20 ms, so about 1000 tries in 20 000 ms; an exception thrown by cond ends
		// the wait at once.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call())
				return;
		}
		// Reached only when cond never held before the deadline.
		fail("timed out");
	}

	/** Runs the app's start (the launcher) for the signed-in user; returns the main tabs' intent it sends. */
	public static Intent launchSignedIn() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Moves the looper clock 2 s ahead, so posts delayed by up to that much run now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Peek leaves the intent in place for the getNextStartedActivity below, which consumes it.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity();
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
		// An empty token means nobody is signed in; clearing it here means the wait below ends
		// only on this user's sign-in.
		preference.setSSOAccessToken(""); // the previous user's token goes with them
		Intent login = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
				.putExtra("post_signup", true).putExtra("email", signUp(nickname, "m")).putExtra("password", "password1");
		Robolectric.buildActivity(LoginActivity.class, login).setup();
		waitFor(() -> !preference.getSSOAccessToken().isEmpty());
		return preference;
	}
}
