/*
 * Runs the app's tasks against the API server over HTTPS. Every task reports through one
 * PostTaskListener that appends to results, and awaitResult clears the list and then waits for its
 * first entry. Errors show no result; they show up as the text of the latest dialog, which
 * dialogText reads. The last test points all connections at a loopback socket that never answers
 * by replacing the default ProxySelector, and it restores the original in finally.
 */
package co.kr.ixmenex.frnz.manager.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.TestSupport;
import co.kr.ixmenex.frnz.account.task.LoginTask;
import co.kr.ixmenex.frnz.data.FriendProfile;
import co.kr.ixmenex.frnz.page.me.FollowingListAdapter;
import co.kr.ixmenex.frnz.tasks.FollowingListTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.RequestFollowTask;
import co.kr.ixmenex.frnz.tasks.UploadPhotoTask;

/** The app's tasks against the API server stand-in, over HTTPS with encrypted bodies. */
@RunWith(RobolectricTestRunner.class)
public class ApiTasksTest {

	/**
	 * A plain Activity hosts the tasks and the dialogs they show.
	 */
	private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Object> results = new ArrayList<Object>();

	private final PostTaskListener listener = new PostTaskListener() {
		@Override
		public void onSuccess(Object result) {
			results.add(result);
		}
	};

	/**
	 * Results are cleared after the task is started and before the wait, and only the first entry
	 * after clearing is returned.
	 */
	private Object awaitResult() throws Exception {
		results.clear();
		TestSupport.waitFor(() -> !results.isEmpty());
		return results.get(0);
	}

	/**
	 * Null until a dialog has been shown; otherwise the first text line of the two-line,
	 * two-button dialog.
	 */
	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null ? null : ((TextView) dialog.findViewById(R.id.twoline_twobtn_dlgtext1)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void loginGivesASessionAndAWrongPasswordShowsTheServersMessage() throws Exception {
		String email = TestSupport.signUp("login", "f");
		new LoginTask(screen, email, "password1", listener).execute();
		// A successful login yields a map holding the email and a non-empty access token.
		Map<String, String> session = (Map<String, String>) awaitResult();
		assertEquals(email, session.get("email"));
		assertTrue(session.get("access_token").length() > 0);

		new LoginTask(screen, email, "password2", listener).execute();
		// A wrong password gives no onSuccess; the server's message appears in the dialog instead.
		TestSupport.waitFor(() -> dialogText() != null);
		assertEquals("wrong email or password", dialogText());
	}

	@Test
	public void followIsReadBackInTheFollowingList() throws Exception {
		String email = TestSupport.signUp("star", "f");
		// The star's id comes from a direct login, and the fan is signed in afterwards so the
		// follow request is sent as the fan.
		String starId = new AccountApi(screen).login(email, "password1").get("user_id");
		String me = TestSupport.signedIn("fan").getMyUserId();

		new RequestFollowTask(screen, starId, listener).execute();
		assertEquals(starId, awaitResult());

		ArrayList<FriendProfile> list = new ArrayList<FriendProfile>();
		FollowingListTask task = new FollowingListTask(screen, listener, list, new FollowingListAdapter(screen, list),
				new View(screen), new ListView(screen), me, "");
		// Page 1 with up to 20 rows. The task fills the same list the test passed in, which is why
		// list holds the row after the result.
		task.setPageLimit(1, 20);
		task.execute();
		awaitResult();
		assertEquals(1, list.size());
		assertEquals(starId, list.get(0).id);
		assertEquals("star", list.get(0).nickName);
	}

	@Test
	public void uploadedPhotoIsServedBackByItsUrl() throws Exception {
		TestSupport.signedIn("uploader");
		File photo = File.createTempFile("photo", ".png");
		// A 300 by 200 PNG is written and its bytes kept, so the served file can be compared byte
		// for byte.
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
		byte[] bytes = Files.readAllBytes(photo.toPath());

		new UploadPhotoTask(screen, photo.getPath(), listener).execute();
		JSONArray photos = new JSONArray((String) awaitResult());
		assertEquals(1, photos.length());
		try (InputStream in = new URL(photos.getJSONObject(0).getString("photo_org_url")).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}

	/** A server that takes the connection (its backlog does) and never answers: the task shows the network error. */
	@Test
	public void silentServerTimesOutAsNetworkError() throws Exception {
		ProxySelector original = ProxySelector.getDefault();
		// Port 0 picks a free port. The backlog of 50 accepts connections without any accept call,
		// so the client connects and then waits for a reply that never comes.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			// ApiHelper's connection to the API host goes through it, as through a proxy
			final Proxy proxy = new Proxy(Proxy.Type.HTTP, silent.getLocalSocketAddress());
			// The default selector is JVM-wide, which is why the original is restored in finally
			// so later tests connect directly.
			ProxySelector.setDefault(new ProxySelector() {
				@Override
				public List<Proxy> select(URI uri) {
					return Collections.singletonList(proxy);
				}

				@Override
				public void connectFailed(URI uri, SocketAddress sa, IOException e) {
				}
			});
			new LoginTask(screen, "nobody@mail.example", "password1", listener).execute();
			// ApiHelper's read timeout is 30 s, longer than one waitFor
			for (int i = 0; i < 3 && dialogText() == null; i++) {
				try {
					TestSupport.waitFor(() -> dialogText() != null);
				} catch (AssertionError e) {
					// keep waiting
				}
			}
			// A timeout shows the app's generic network error string, not a server message.
			assertEquals(screen.getString(R.string.network_error_msg), dialogText());
		} finally {
			ProxySelector.setDefault(original);
		}
	}
}
