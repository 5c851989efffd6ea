/*
 * Robolectric tests of the board write screen. They cover a post with text and picked photos, a
 * YouTube link attachment, content shared in from another app, the ten-photo cap and the refusal
 * of a blank post. Gallery registers itself as the MediaStore provider and serves JPEGs it writes
 * to the cache directory. pickPhotos drives ImageGridActivity and hands its result back to the
 * write screen by hand, because Robolectric only records started activities. Each test signs in
 * its own user and reads that user's newest post from the server with myLastPost.
 */
package co.kr.ixmenex.frnz.page.more.interest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.TestSupport;
import co.kr.ixmenex.frnz.data.BoardListData;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.util.AsyncImageLoader.activity.ImageGridActivity;

@RunWith(RobolectricTestRunner.class)
public class BoardWriteJobTest {

	/** The device's gallery as ImageGridFragment reads it: _id and _data of real JPEG files. */
	public static class Gallery extends ContentProvider {
		/**
		 * Holds the paths from the last fill, oldest first. The field is static so the registered
		 * provider and the tests read the same list.
		 */
		static final ArrayList<String> files = new ArrayList<String>();

		static void fill(int count) throws Exception {
			// Cleared first, so the provider serves exactly count rows no matter what earlier
			// tests wrote.
			files.clear();
			File dir = RuntimeEnvironment.getApplication().getCacheDir();
			for (int i = 0; i < count; i++) {
				// Names come from files.size(): fill(3) writes photo0.jpg, photo1.jpg and
				// photo2.jpg, overwriting files left by an earlier fill.
				File f = new File(dir, "photo" + files.size() + ".jpg");
				FileOutputStream out = new FileOutputStream(f);
				// A blank 64x48 bitmap compressed as JPEG at quality 90 gives a real file that can
				// be decoded and uploaded.
				Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				files.add(f.getPath());
			}
			// Registering under MediaStore.AUTHORITY sends the app's image queries to query below.
			// Each fill registers a new instance.
			ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Returns only the _ID and DATA columns whatever the projection; selection, args and
			// sort are ignored.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
			// Rows come newest first, with _id equal to index + 1. With three files the rows are
			// (3, photo2), (2, photo1), (1, photo0).
			for (int i = files.size() - 1; i >= 0; i--)
				c.addRow(new Object[] { i + 1, files.get(i) });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// The write-side operations do nothing, because the picker only reads.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Picks the newest n gallery photos in the picker the write screen opens. */
	static void pickPhotos(BoardWriteActivity write, int n) {
		write.findViewById(R.id.board_add_image).performClick();
		// The add-image click is expected to start the picker; its intent is reused below to build
		// the picker and to deliver the result.
		Intent pick = shadowOf(write).getNextStartedActivity();
		ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().visible().get();
		GridView grid = (GridView) picker.findViewById(R.id.gridView);
		// Fires the grid's global-layout listeners by hand before any cells are asked for.
		grid.getViewTreeObserver().dispatchOnGlobalLayout();
		for (int i = 0; i < n; i++)
			((ViewGroup) grid.getAdapter().getView(4 + i, null, grid)).getChildAt(2).performClick(); // the photo's number label
		picker.findViewById(R.id.action_right_area).performClick();
		// Delivers the picker's result code and intent to the write screen as its activity result.
		shadowOf(write).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	static BoardListData myLastPost(PreferencesManager me) {
		ListApi api = new ListApi(RuntimeEnvironment.getApplication());
		// Reads page 1 with 20 items per page and takes item 0 as the newest post.
		return api.getWrittenArticleList(me.getMyUserId(), 1, 20).data.get(0);
	}

	@Test
	public void writingAPostSendsItAndItsPhotos() throws Exception {
		PreferencesManager me = TestSupport.signedIn("writer");
		// Writes three photos so that picking two leaves one unpicked.
		Gallery.fill(3);
		final BoardWriteActivity write = writeScreen();
		((EditText) write.findViewById(R.id.write_editor)).setText("sunny day #picnic");
		pickPhotos(write, 2);
		write.findViewById(R.id.action_right_area).performClick();
		// Posting runs asynchronously, so the test polls until the screen finishes.
		TestSupport.waitFor(() -> write.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());

		BoardListData post = myLastPost(me);
		assertEquals("sunny day #picnic", post.content);
		// The tag is stored as a JSON array string without its '#'.
		assertEquals("[\"picnic\"]", post.hashTags);
		JSONArray files = new JSONArray(post.files);
		assertEquals(2, files.length());
		// Each file entry carries the image_url of its upload on the API server.
		assertTrue(files.getJSONObject(0).getString("image_url").startsWith("https://api.service.example:8443/uploads/"));
	}

	static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.twoline_twobtn_dlgtext1)).getText().toString();
	}

	static BoardWriteActivity writeScreen() {
		Intent tab = new Intent(RuntimeEnvironment.getApplication(), BoardWriteActivity.class).putExtra("from_newsfeed", true);
		return Robolectric.buildActivity(BoardWriteActivity.class, tab).setup().get();
	}

	@Test
	public void aYouTubeLinkOfAnUnknownVideoStaysInThePostWithoutItsPreview() throws Exception {
		PreferencesManager me = TestSupport.signedIn("viewer");
		final BoardWriteActivity write = writeScreen();
		((EditText) write.findViewById(R.id.write_editor)).setText("watch this");
		write.findViewById(R.id.board_add_youtube).performClick();
		Intent ask = shadowOf(write).getNextStartedActivity();
		YoutubeUrlDialogActivity dialog = Robolectric.buildActivity(YoutubeUrlDialogActivity.class, ask).setup().get();
		((EditText) dialog.findViewById(R.id.youtube_url_input)).setText("https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=1");
		dialog.findViewById(R.id.input_youtube_url_btn).performClick();
		// Hands the dialog's result, carrying the typed link, to the write screen.
		shadowOf(write).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		// YouTube doesn't know the video (the stand-in's seed hasn't it): the link stays, shown by its id
		TestSupport.waitFor(() -> write.findViewById(R.id.board_write_youtube_layout).getVisibility() == View.VISIBLE);
		// With no title found, the link is shown as the short youtu.be form with the video id.
		assertEquals("youtu.be/dQw4w9WgXcQ", ((TextView) write.findViewById(R.id.board_write_youtube_title)).getText().toString());
		// one video and no photos beside it
		write.findViewById(R.id.board_add_image).performClick();
		// A null result means the picker was not started, because a video already takes the
		// attachment.
		assertNull(shadowOf(write).getNextStartedActivity());

		write.findViewById(R.id.action_right_area).performClick();
		TestSupport.waitFor(() -> write.isFinishing());
		// The video is stored as a marker appended right after the text, with no separator:
		// frnz_youtu.be:<id>:youtu.be_frnz.
		assertEquals("watch thisfrnz_youtu.be:dQw4w9WgXcQ:youtu.be_frnz", myLastPost(me).content);
	}

	@Test
	public void anotherAppSharesTextOrAPictureIntoAPost() throws Exception {
		PreferencesManager me = TestSupport.signedIn("sharer");
		Gallery.fill(1);
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Gallery.files.get(0))));
		// Exactly one activity in the manifest must accept an image/jpeg ACTION_SEND.
		assertEquals(1, RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0).size());
		ShareBoardActivity share = Robolectric.buildActivity(ShareBoardActivity.class, send).setup().get();
		// The share screen passes the shared content on to the write screen through the intent it
		// starts.
		Intent next = shadowOf(share).getNextStartedActivity();
		final BoardWriteActivity write = Robolectric.buildActivity(BoardWriteActivity.class, next).setup().get();
		assertEquals(1, write.urls.size());
		((EditText) write.findViewById(R.id.write_editor)).setText("from my camera");
		write.findViewById(R.id.action_right_area).performClick();
		TestSupport.waitFor(() -> write.isFinishing());
		assertEquals(1, new JSONArray(myLastPost(me).files).length());

		send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "great song https://youtu.be/dQw4w9WgXcQ");
		next = shadowOf(Robolectric.buildActivity(ShareBoardActivity.class, send).setup().get()).getNextStartedActivity();
		final BoardWriteActivity write2 = Robolectric.buildActivity(BoardWriteActivity.class, next).setup().get();
		// The test waits until attachStatus reads 2 before it posts the shared link.
		TestSupport.waitFor(() -> write2.attachStatus == 2);
		write2.findViewById(R.id.action_right_area).performClick();
		TestSupport.waitFor(() -> write2.isFinishing());
		// The shared text keeps its URL, and the same video marker is appended after it.
		assertEquals("great song https://youtu.be/dQw4w9WgXcQfrnz_youtu.be:dQw4w9WgXcQ:youtu.be_frnz", myLastPost(me).content);
	}

	@Test
	public void aPostTakesTenPhotosAtMost() throws Exception {
		TestSupport.signedIn("collector");
		// Eleven files, so the gallery still has photos left when the cap is reached.
		Gallery.fill(11);
		BoardWriteActivity write = writeScreen();
		pickPhotos(write, 8);
		write.findViewById(R.id.board_add_image).performClick();
		Intent pick = shadowOf(write).getNextStartedActivity();
		// After 8 photos the picker is asked for at most 10 - 8 = 2 more.
		assertEquals(2, pick.getIntExtra("count", 0));
		// Returns three paths, one more than asked for, to check that the screen itself enforces
		// the cap.
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(ImageGridActivity.SELECTED_FILE_LIST,
				new ArrayList<String>(Gallery.files.subList(0, 3))));
		// 8 + 3 = 11 is cut to 10, so the extra photo is dropped.
		assertEquals(10, write.urls.size());
		write.findViewById(R.id.board_add_image).performClick();
		assertNull(shadowOf(write).getNextStartedActivity());
		// At the cap, the click shows max_board_image formatted with 10 instead of opening the
		// picker.
		assertEquals(write.getString(R.string.max_board_image, 10), dialogText());
	}

	@Test
	public void anEmptyPostIsNotSent() throws Exception {
		PreferencesManager me = TestSupport.signedIn("silent");
		BoardWriteActivity write = writeScreen();
		((EditText) write.findViewById(R.id.write_editor)).setText("  \n ");
		write.findViewById(R.id.action_right_area).performClick();
		// Runs the main looper for a second so any delayed send would have happened before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(write.isFinishing());
		assertEquals(write.getString(R.string.write_board_hint), dialogText());
		// The server lists no post for this user.
		assertEquals(0, new ListApi(RuntimeEnvironment.getApplication()).getWrittenArticleList(me.getMyUserId(), 1, 20).data.size());
	}
}
