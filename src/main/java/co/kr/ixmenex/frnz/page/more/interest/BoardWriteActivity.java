/*
 * Builds a board post on one screen and sends it in two stages. Picked or shared images are
 * shrunk, turned upright and saved as temp JPEGs whose paths fill urls and the ten image slots in
 * order. A YouTube link is reduced to an 11-character id whose preview LoadYouTubeVideoInfoTask
 * fetches, and attachStatus keeps photos and a link apart. Tapping done runs send, which uploads
 * urls one at a time through UploadBoardImageTask, each success calling uploadNext again;
 * WriteBoardTask then posts the text, the returned urls, the hashtags, readerType and the chosen
 * board id. writeDone blocks a second send until a failure clears it.
 */
package co.kr.ixmenex.frnz.page.more.interest;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.HashTagTextWatcher;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.Interests;
import co.kr.ixmenex.frnz.data.LinkObjectText;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.main.BaseApplication;
import co.kr.ixmenex.frnz.manager.FileManager;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.tasks.LoadYouTubeVideoInfoTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.UploadBoardImageTask;
import co.kr.ixmenex.frnz.util.AsyncImageLoader.activity.ImageGridActivity;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;
import co.kr.ixmenex.frnz.util.CommonUtils;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes a board post: text with hashtags, up to ten photos or one YouTube link, who may read it
 * and the interest board it goes to. The photos are uploaded one at a time, then the post is sent.
 * BoardModifyActivity reuses the screen to edit a post.
 */
public class BoardWriteActivity extends BaseActivity implements OnClickListener {

	/**
	 * Request codes that onActivityResult uses to tell the album picker's reply from the link
	 * dialog's; MAX_IMAGES also sizes the images array, so urls must stay within it for the slot
	 * lookup in decodeBmpAndUpload.
	 */
	static final int PICK_IMAGES = 10030;
	static final int YOUTUBE_URL = 10020;
	static final int MAX_IMAGES = 10;

	// the interest to post to ("" for none); BoardModifyActivity keeps the post id here
	String id = "";
	// 0 no attachment, 1 photos, 2 a YouTube link
	int attachStatus;
	// show_type: 0 everyone, 1 followers, 2 only me
	int readerType;
	String youtubeId = "";
	/**
	 * Index in urls of the photo being uploaded; send resets it to 0 and each upload success moves
	 * it on by one.
	 */
	int sendImageCount;
	/**
	 * Set when sending starts and cleared by either failure callback; while set, done does nothing
	 * and the photo button opens no picker.
	 */
	boolean writeDone;
	boolean isSelectBoardDisplay;
	/**
	 * The last dialog shown; closeDialog and the confirm handlers close whatever is held here, so
	 * each new dialog replaces the previous reference.
	 */
	Dialog mDialog;

	EditText edit;
	View mediaLayout;
	/**
	 * Slot i shows urls[i]; slots past the end carry the tag "empty_image", which onClick checks
	 * so that taps on them do nothing.
	 */
	ImageView[] images = new ImageView[MAX_IMAGES];
	View youTubeLayout;
	YouTubeThumbnailView youTubeThumbnailView;
	TextView youTubeTitle;
	TextView youTubeSource;
	ImageView readerIcon;
	TextView readerText;

	// Local files of the picked photos (server urls for the photos of a post being edited);
	// thumbUrls holds the thumbnails of the server ones only.
	ArrayList<String> urls = new ArrayList<String>();
	ArrayList<String> thumbUrls = new ArrayList<String>();
	// true where urls holds a local file that still has to be uploaded
	ArrayList<Boolean> addFlag = new ArrayList<Boolean>();
	// server urls of the uploaded photos, in the order of urls
	ArrayList<String> receivedUrls = new ArrayList<String>();
	/**
	 * Thumbnail urls from the same uploads, kept at the same index as receivedUrls so
	 * WriteBoardTask can pair them.
	 */
	ArrayList<String> receivedThumbUrls = new ArrayList<String>();

	/**
	 * The dismiss and cancel action shared by every dialog on this screen.
	 */
	OnClickListener closeDialog = new OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogView.closeDialog(mDialog);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.board_write_layout);

		ActionTitle titleBar = new ActionTitle(this, findViewById(R.id.write_title), ActionTitle.TITLE_THEME_GREEN);
		titleBar.setTitleText(getString(R.string.write_board));
		titleBar.setLeftAction(R.drawable.actionbar_left_back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setRightActionText(R.string.done, new OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});

		mediaLayout = findViewById(R.id.board_write_media_layout);
		edit = (EditText) findViewById(R.id.write_editor);
		edit.addTextChangedListener(new HashTagTextWatcher(edit));

		int[] slots = { R.id.board_write_item1, R.id.board_write_item2, R.id.board_write_item3, R.id.board_write_item4,
				R.id.board_write_item5, R.id.board_write_item6, R.id.board_write_item7, R.id.board_write_item8,
				R.id.board_write_item9, R.id.board_write_item10 };
		for (int i = 0; i < images.length; i++) {
			images[i] = (ImageView) findViewById(slots[i]);
			images[i].setTag("empty_image");
			images[i].setOnClickListener(this);
		}
		findViewById(R.id.board_add_image).setOnClickListener(this);
		findViewById(R.id.board_add_video).setOnClickListener(this);
		findViewById(R.id.board_add_youtube).setOnClickListener(this);
		findViewById(R.id.select_board_head).setOnClickListener(this);

		youTubeLayout = findViewById(R.id.board_write_youtube_layout);
		youTubeLayout.setOnClickListener(this);
		youTubeThumbnailView = (YouTubeThumbnailView) findViewById(R.id.board_write_youtube_thumbnail);
		youTubeTitle = (TextView) findViewById(R.id.board_write_youtube_title);
		youTubeSource = (TextView) findViewById(R.id.board_write_youtube_source);

		readerIcon = (ImageView) findViewById(R.id.board_reader_icon);
		readerIcon.setOnClickListener(this);
		readerText = (TextView) findViewById(R.id.board_reader_text);
		readerText.setOnClickListener(this);
		// readerType is still 0 here, so the toggle starts at public.
		setReaderType();

		// The preselected board must be in id before makeSelectBoardList runs, because that method
		// titles the header from the row whose id matches.
		if (getIntent().getStringExtra("interest_id") != null)
			id = getIntent().getStringExtra("interest_id");
		makeSelectBoardList();

		// ShareBoardActivity passes a text (e.g. a YouTube link) or an image from another app.
		if (getIntent().getBooleanExtra("from_share", false)) {
			if ("share_image".equals(getIntent().getStringExtra("share_type"))) {
				addImage((Uri) getIntent().getParcelableExtra("share_content"));
			} else {
				String text = getIntent().getStringExtra("share_content");
				edit.setText(text);
				// Shared text is kept as typed even when it holds no YouTube link, because the
				// false from attachYouTube is ignored here.
				attachYouTube(text);
			}
		}
	}

	/**
	 * One row per interest of mine; row 0 posts to no interest, as in ShareBoardActivity.
	 */
	private void makeSelectBoardList() {
		final TextView title = (TextView) findViewById(R.id.select_board_title);
		LinearLayout list = (LinearLayout) findViewById(R.id.select_board_list);
		Interests interests = preference.getMyInterests();
		// These are copies, so inserting the none row leaves the lists in interests untouched;
		// names and ids are read by the same index, so the two source lists must be the same
		// length.
		final ArrayList<String> names = new ArrayList<String>(interests.subject);
		final ArrayList<String> ids = new ArrayList<String>(interests.interestId);
		names.add(0, getString(R.string.not_yet));
		ids.add(0, "");

		// Example: subjects [A, B] with ids [x, y] give the rows (not_yet, ""), (A, x) and (B, y);
		// with id "y" the header shows B, and an id that matches no row leaves the header text
		// unchanged.
		for (int i = 0; i < ids.size(); i++) {
			final int index = i;
			View row = getLayoutInflater().inflate(R.layout.select_board_item, list, false);
			((TextView) row.findViewById(R.id.select_board_interestname)).setText(names.get(i));
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped row sets the board that WriteBoardTask will send to.
					id = ids.get(index);
					title.setText(names.get(index));
					hideSelectBoardList();
				}
			});
			list.addView(row);
			if (ids.get(i).equals(id))
				title.setText(names.get(i));
		}
	}

	void showSelectBoardList() {
		isSelectBoardDisplay = true;
		findViewById(R.id.select_board_scroll).setVisibility(View.VISIBLE);
	}

	void hideSelectBoardList() {
		isSelectBoardDisplay = false;
		findViewById(R.id.select_board_scroll).setVisibility(View.GONE);
	}

	void setReaderType() {
		if (readerType == 1) {
			readerIcon.setImageResource(R.drawable.feed_write_toggle_follower);
			readerText.setText(R.string.follower);
		} else if (readerType == 2) {
			readerIcon.setImageResource(R.drawable.feed_write_toggle_onlyme);
			readerText.setText(R.string.onlyme);
		} else {
			readerIcon.setImageResource(R.drawable.feed_write_toggle_public);
			readerText.setText(R.string.public_string);
		}
	}

	// everyone -> followers -> only me -> everyone
	void changeReaderType() {
		// (0+1)%3 = 1 and (2+1)%3 = 0; WriteBoardTask sends the value as it is.
		readerType = (readerType + 1) % 3;
		setReaderType();
	}

	void getPictureFromAlbum() {
		Intent intent = new Intent(this, ImageGridActivity.class);
		// The picker is told how many slots are free, e.g. 10 - 3 = 7 after three photos.
		intent.putExtra("count", MAX_IMAGES - urls.size());
		startActivityForResult(intent, PICK_IMAGES);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.board_add_image) {
			// A value of 2 means a link is attached, and photos and a link are never mixed.
			if (attachStatus == 2) {
				Toast.makeText(this, R.string.attach_image_movie_notallowed, Toast.LENGTH_SHORT).show();
			} else if (urls.size() < MAX_IMAGES) {
				if (!writeDone)
					getPictureFromAlbum();
			} else {
				mDialog = DialogView.oneButtonDialogShow(this, String.format(getString(R.string.max_board_image), MAX_IMAGES),
						getString(R.string.confirm), closeDialog);
				mDialog.show();
			}
		} else if (vid == R.id.board_add_video) {
			Toast.makeText(this, R.string.not_yet, Toast.LENGTH_SHORT).show();
		} else if (vid == R.id.board_add_youtube) {
			// 1 means photos are attached; 2 means a link is already there, and only one link is
			// allowed.
			if (attachStatus == 1) {
				Toast.makeText(this, R.string.attach_image_movie_notallowed, Toast.LENGTH_SHORT).show();
			} else if (attachStatus == 2) {
				Toast.makeText(this, R.string.attach_movie_limit, Toast.LENGTH_SHORT).show();
			} else {
				startActivityForResult(new Intent(this, YoutubeUrlDialogActivity.class), YOUTUBE_URL);
			}
		} else if (vid == R.id.select_board_head) {
			if (isSelectBoardDisplay)
				hideSelectBoardList();
			else
				showSelectBoardList();
		} else if (vid == R.id.board_reader_icon || vid == R.id.board_reader_text) {
			changeReaderType();
		} else if (vid == R.id.board_write_youtube_layout) {
			// Confirming drops the link and resets attachStatus, so photos or another link may be
			// added.
			mDialog = DialogView.twoLineTwoButtonDialog(this, getString(R.string.remove_movie_confirm), "", getString(R.string.confirm),
					getString(R.string.cancel), new OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogView.closeDialog(mDialog);
							youtubeId = "";
							youTubeLayout.setVisibility(View.GONE);
							attachStatus = 0;
						}
					}, closeDialog);
			mDialog.show();
		} else {
			// Only a filled slot reacts, and its array index is the index in urls.
			for (int i = 0; i < images.length; i++) {
				if (v == images[i] && !"empty_image".equals(images[i].getTag()))
					removeImage(i);
			}
		}
	}

	private void removeImage(final int position) {
		mDialog = DialogView.twoLineTwoButtonDialog(this, getString(R.string.delete_board_image_confirm), "", getString(R.string.confirm),
				getString(R.string.cancel), new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogView.closeDialog(mDialog);
						// urls and addFlag lose the same index so they stay aligned; position was
						// fixed when the dialog opened.
						urls.remove(position);
						addFlag.remove(position);
						// the remaining photos move up one slot
						for (int i = 0; i < images.length; i++) {
							// Every slot is rebound from urls because later entries shift down:
							// removing slot 1 of [a, b, c] leaves a and c in slots 0 and 1 and
							// hides slot 2.
							if (i < urls.size()) {
								images[i].setTag(urls.get(i));
								ImageLoader.getInstance().displayImage("file://" + urls.get(i), images[i],
										((BaseApplication) getApplicationContext()).gLargeListOption);
							} else {
								images[i].setTag("empty_image");
								images[i].setImageBitmap(null);
								images[i].setVisibility(View.GONE);
							}
						}
						// Only an empty list frees the attachment kind, which lets a link be added
						// again.
						if (urls.size() == 0) {
							attachStatus = 0;
							mediaLayout.setVisibility(View.GONE);
						}
					}
				}, closeDialog);
		mDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null)
			return;
		if (requestCode == PICK_IMAGES) {
			ArrayList<String> files = data.getStringArrayListExtra(ImageGridActivity.SELECTED_FILE_LIST);
			// Adding stops at MAX_IMAGES even if the picker returned more, and a null list adds
			// nothing.
			for (int i = 0; files != null && i < files.size() && urls.size() < MAX_IMAGES; i++)
				addImage(Uri.fromFile(new File(files.get(i))));
		} else if (requestCode == YOUTUBE_URL) {
			// When no id is found, a toast is shown and nothing is attached.
			if (!attachYouTube(data.getStringExtra("youtube_url")))
				Toast.makeText(this, R.string.not_yet, Toast.LENGTH_SHORT).show();
		}
	}

	// A new local photo, to be uploaded on send.
	private void addImage(Uri uri) {
		// decodeBmpAndUpload swallows its errors, so growth of urls is the only sign that it
		// worked; addFlag gains an entry only then, which keeps it the same length as urls.
		int count = urls.size();
		decodeBmpAndUpload(uri);
		if (urls.size() > count)
			addFlag.add(true);
	}

	/**
	 * Finds a YouTube video id in a link (youtu.be/ID, watch?v=ID, embed/ID) and attaches it.
	 */
	private boolean attachYouTube(String text) {
		Matcher m = Pattern.compile("(?:youtu\\.be/|[?&]v=|/embed/)([\\w-]{11})").matcher(text == null ? "" : text);
		if (!m.find())
			return false;
		youtubeId = m.group(1);
		trackScreenEvent(R.string.screen_interests_group, R.string.interests_board, R.string.interests_board_write_youtube, 0);
		// attachStatus becomes 2 only when this task calls back, through showYouTube, on either
		// outcome.
		new LoadYouTubeVideoInfoTask(this, youtubeId, new LoadYouTubeVideoInfoListener()).execute();
		return true;
	}

	/**
	 * Decodes a picked image, shrinks it to fit the screen, turns it by its EXIF orientation and
	 * writes it as a JPEG into the temp directory; the file is added to urls and shown in the next
	 * slot. A failure leaves urls as it was.
	 */
	void decodeBmpAndUpload(Uri selectedImage) {
		try {
			// 1 is the EXIF normal orientation; any failure reading the tag keeps it, so the image
			// is not turned.
			int orientation = 1;
			try {
				orientation = new ExifInterface(CommonUtils.getPathFromUri(this, selectedImage))
						.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			} catch (Exception e) {
			}
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int max = Math.max(dm.widthPixels, dm.heightPixels);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass fills only outWidth and outHeight; the stream is opened a second time
			// for the real decode because the first one has been read.
			options.inJustDecodeBounds = true;
			InputStream is = getContentResolver().openInputStream(selectedImage);
			BitmapFactory.decodeStream(is, null, options);
			is.close();
			// sampled down by powers of two while the longer side is over twice the screen's
			options.inSampleSize = 1;
			// Example: with max 1920 and a 4000x3000 photo, 4000 > 3840 makes the sample 2, and
			// 4000/2 = 2000 ends the loop, decoding about 2000x1500.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > max * 2)
				options.inSampleSize *= 2;
			options.inJustDecodeBounds = false;
			is = getContentResolver().openInputStream(selectedImage);
			Bitmap bmp = BitmapFactory.decodeStream(is, null, options);
			is.close();

			// Scaling uses the decoded size and never enlarges: 1920/2000 = 0.96 turns 2000x1500
			// into 1920x1440, and a picture already within max keeps a scale of 1.
			float scale = Math.min(1f, (float) max / Math.max(bmp.getWidth(), bmp.getHeight()));
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			// Only these three orientation values rotate the image; mirrored orientations are
			// saved as decoded.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				matrix.postRotate(90);
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				matrix.postRotate(180);
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				matrix.postRotate(270);
			// A single createBitmap applies the scale and the rotation with filtering; a 90 or 270
			// turn swaps width and height.
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

			// getPath makes the folder when it is missing
			String fileName = FileManager.getPath(this, FileManager.POS_TEMP) + "/tmp_" + System.currentTimeMillis() + "_" + urls.size() + ".jpg";
			FileOutputStream fos = new FileOutputStream(fileName);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();

			urls.add(fileName);
			// The slot used is the new entry's index in urls, which keeps slot i and urls[i]
			// together.
			ImageView slot = images[urls.size() - 1];
			slot.setTag(fileName);
			slot.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("file://" + fileName, slot, ((BaseApplication) getApplicationContext()).gLargeListOption);
			mediaLayout.setVisibility(View.VISIBLE);
			// Marks photos as the attachment kind, which blocks the link button.
			attachStatus = 1;
		} catch (Exception e) {
			// The error is only logged; the caller notices the failure because urls did not grow.
			Log.w("BoardWriteActivity", e);
		}
	}

	// An empty post isn't sent; writeDone stops a second tap from sending twice.
	private void send() {
		// Text made only of whitespace counts as empty.
		if (edit.getText().toString().trim().equals("")) {
			mDialog = DialogView.oneButtonDialogShow(this, getString(R.string.write_board_hint), getString(R.string.confirm), closeDialog);
			mDialog.show();
		} else if (!writeDone) {
			writeDone = true;
			DialogView.progressDialogShow(this);
			sendImageCount = 0;
			// Both result lists start empty, so a retry after a failed upload sends every photo
			// again from index 0; e.g. a failure on photo 3 uploads photos 1 and 2 again.
			receivedUrls.clear();
			receivedThumbUrls.clear();
			uploadNext();
		}
	}

	// The photos are uploaded in order, one at a time; the post goes out after the last one.
	private void uploadNext() {
		// With no photos the post is sent at once; otherwise each upload success calls back here
		// until sendImageCount reaches urls.size().
		if (sendImageCount < urls.size())
			new UploadBoardImageTask(this, urls.get(sendImageCount), new UploadImageListener()).showProgress(false).execute();
		else
			new WriteBoardTask(this).showProgress(false).execute();
	}

	class UploadImageListener extends PostTaskListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object response) {
			trackScreenEvent(R.string.screen_interests_group, R.string.interests_board, R.string.interests_board_attach, 0);
			Map<String, String> data = (Map<String, String>) response;
			// Entries are appended in upload order, so index i here matches urls[i].
			receivedUrls.add(data.get("image_url"));
			receivedThumbUrls.add(data.get("thumbnail_url"));
			sendImageCount++;
			uploadNext();
		}

		@Override
		public void onException(Object error) {
			// Clearing writeDone and the progress lets done be tapped again; the next send clears
			// the partly filled result lists.
			writeDone = false;
			DialogView.progressDialogClose();
		}
	}

	/**
	 * Sends the post: the text with the YouTube marker appended, the uploaded photos and the
	 * hashtags without their '#'.
	 */
	private class WriteBoardTask extends BaseAsyncTask<Map<String, String>> {

		String content;
		JSONArray hashTags = new JSONArray();

		public WriteBoardTask(Context context) {
			super(context);
			// Text and tags are read when the task is built, which happens after the last upload
			// finishes rather than when done was tapped.
			content = edit.getText().toString();
			for (LinkObjectText tag : CommonUtils.getHashTagTexts(content)) {
				String text = tag.textSpan.toString();
				// Tags come from the text before the marker is appended, so the marker is never
				// scanned; a leading '#' is dropped.
				hashTags.put(text.startsWith("#") ? text.substring(1) : text);
			}
			// Example: "hi #cat" with id abcDEF12345 sends "hi
			// #catfrnz_youtu.be:abcDEF12345:youtu.be_frnz" with the tags ["cat"].
			if (attachStatus == 2 && !TextUtils.isEmpty(youtubeId))
				content += "frnz_youtu.be:" + youtubeId + ":youtu.be_frnz";
		}

		@Override
		public Map<String, String> call() throws Exception {
			JSONArray files = new JSONArray();
			for (int i = 0; i < receivedUrls.size(); i++)
				files.put(new JSONObject().put("image_url", receivedUrls.get(i)).put("thumbnail_url", receivedThumbUrls.get(i)));

			// An id of "" posts to no interest board; any result_code other than SUCCESS becomes a
			// BaseException that carries the server's message.
			Map<String, String> result = new GeneralApi(context).writeBoard(id, content, files, hashTags, readerType);
			if (!RequestResult.SUCCESS.equals(result.get("result_code"))) {
				throw new BaseException(result.get("message"));
			}
			return result;
		}

		@Override
		protected void onSuccess(Map<String, String> t) throws Exception {
			super.onSuccess(t);
			DialogView.progressDialogClose();
			trackScreenEvent(R.string.screen_interests_group, R.string.interests_board, R.string.interests_board_wrote, 0);
			// Flags articles for reload and returns RESULT_OK so the calling screen can refresh.
			UpdateFlags.setArticleUpdateFlags();
			setResult(RESULT_OK);
			finish();
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			DialogView.progressDialogClose();
			// writeDone is cleared so done can send again, which uploads all photos afresh.
			writeDone = false;
			String message = e instanceof BaseException ? e.getMessage() : getString(R.string.temp_connection_err);
			mDialog = DialogView.oneButtonDialogShow(BoardWriteActivity.this, message, getString(R.string.confirm), closeDialog);
			mDialog.show();
		}
	}

	/**
	 * Shows the attached video. Without a preview (YouTube out of reach) the link stays attached,
	 * shown by its id, so BoardModifyActivity keeps it too.
	 */
	class LoadYouTubeVideoInfoListener extends PostTaskListener {

		@Override
		public void onSuccess(Object result) {
			JSONObject info = (JSONObject) result;
			// optString gives "" for a missing title or thumbnail.
			showYouTube(info.optString("title"));
			ImageLoader.getInstance().displayImage(info.optString("thumbnail_url"), youTubeThumbnailView,
					((BaseApplication) getApplicationContext()).gLargeListOption);
		}

		@Override
		public void onException(Object error) {
			// Without info, the title shows a short link built from the id.
			showYouTube("youtu.be/" + youtubeId);
		}

		private void showYouTube(String title) {
			// This is the only place attachStatus becomes 2, so the link counts as attached, and
			// WriteBoardTask appends the marker, only after the info task answers.
			attachStatus = 2;
			youTubeTitle.setText(title);
			youTubeSource.setText("YouTube");
			youTubeLayout.setVisibility(View.VISIBLE);
		}
	}
}
