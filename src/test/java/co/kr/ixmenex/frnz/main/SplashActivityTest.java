package co.kr.ixmenex.frnz.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.kr.ixmenex.frnz.TestSupport;
import co.kr.ixmenex.frnz.account.SignInActivity;
import co.kr.ixmenex.frnz.manager.PreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private Intent started() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void opensSignInWhenNobodyIsSignedIn() throws Exception {
		assertEquals(SignInActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void opensMainTabsWhenSignedIn() throws Exception {
		new PreferencesManager(RuntimeEnvironment.getApplication()).setSSOAccessToken("token");
		assertEquals(MainTabActivity.class.getName(), started().getComponent().getClassName());
	}
}
