/*
 * Boots the app under Robolectric the way the launcher would and records each screen it reaches.
 * launch() resolves the manifest's launch intent and sets up that activity. It then advances the
 * main looper two seconds, waits until that activity starts another, and builds and sets up the
 * next one. show() prints every visible non-empty TextView under the window's decor view and saves
 * a PNG of the drawn view. The two tests check the first real screen with and without a signed-in
 * user, and check that the main tabs start the chat service and can open the feed tab.
 */
package co.kr.ixmenex.frnz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import co.kr.ixmenex.frnz.account.SignInActivity;
import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.page.chat.backend.ChattingConnectionService;
import co.kr.ixmenex.frnz.page.feed.FeedViewActivity;

/**
 * The start: Robolectric hosts the app, launched from the manifest's launcher as Android would, and
 * prints what each screen shows (README: the start command runs this class).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ShadowSdkSandboxActivityAuthority.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	/** Launches the manifest's launcher and returns the screen it opens, started as Android would. */
	private static Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is loaded by name from the launch intent, so the test follows whatever
		// launcher the manifest declares rather than a fixed class.
		Activity splash = Robolectric.buildActivity(Activity.class.getClassLoader()
				.loadClass(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		show(splash);
		// This moves the main looper's clock forward two seconds, so delayed posts such as a
		// splash timer get to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null); // signed in: after the profile loads
		// Unlike the peek used in the wait, getNextStartedActivity removes the intent from the
		// recorded queue.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		return show(screen);
	}

	/** Prints the screen's texts and draws it into target/screens/NAME.png. */
	static Activity show(Activity screen) {
		String name = screen.getClass().getSimpleName();
		StringBuilder out = new StringBuilder("== " + name + " ==\n");
		View root = screen.getWindow().getDecorView();
		texts(root, out);
		System.out.print(out);
		// The decor view must already be laid out, because a zero width or height makes
		// createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// mkdirs returns false when the folder already exists; its result is ignored because only
		// the file write below matters.
		new File("target/screens").mkdirs();
		try (FileOutputStream file = new FileOutputStream("target/screens/" + name + ".png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, file);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return screen;
	}

	private static void texts(View view, StringBuilder out) {
		// A hidden view's whole subtree is skipped, so text inside a GONE or INVISIBLE parent
		// never prints, even when the child itself is VISIBLE.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append("  [").append(view.getClass().getSimpleName()).append("] ").append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}

	@Test
	public void newInstallShowsSignIn() throws Exception {
		// Without a TestSupport.signedIn call beforehand, the splash is expected to hand over to
		// SignInActivity.
		assertEquals(SignInActivity.class, launch().getClass());
	}

	@Test
	public void afterSignInShowsMainTabsWithTheFeed() throws Exception {
		TestSupport.signedIn("starter");
		Activity main = launch();
		assertEquals(MainTabActivity.class, main.getClass());
		// getNextStartedService yields the earliest service start still recorded, so
		// ChattingConnectionService must be the first service started by this point.
		assertEquals(ChattingConnectionService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		Activity feed = TestSupport.startTab((TabActivity) main, "feed", new Intent(main, FeedViewActivity.class));
		// The main screen is shown after the tab opens, so the text dump and PNG include the feed
		// inside the tab host.
		show(main);
		assertTrue(feed instanceof FeedViewActivity);
	}
}
