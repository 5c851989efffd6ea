/*
 * Shows the user's own profile photos in a swipeable pager, with arrows, a page counter in the
 * title bar, and actions to delete a photo, make one the cover, or add new ones. The activity and
 * the adapter share one Photo object. Each server reply is a JSON array that is saved to
 * preference and then parsed back into that same object. Adding photos is a chain of steps. Picked
 * files are converted to temp JPEGs one task at a time, and then the temp files are uploaded one
 * after another, each upload started from the previous success callback.
 */
package co.kr.ixmenex.frnz.page.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.Photo;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.manager.FileManager;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.RemovePhotoTask;
import co.kr.ixmenex.frnz.tasks.RepresentPhotoSetTask;
import co.kr.ixmenex.frnz.tasks.UploadPhotoTask;
import co.kr.ixmenex.frnz.util.AsyncImageLoader.activity.ImageGridActivity;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;
import co.kr.ixmenex.frnz.util.CommonUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileAlbumActivity extends BaseActivity implements OnPageChangeListener, OnClickListener {

	/**
	 * Intent extra holding the thumbnail URL of the photo to open first; onCreate looks it up in
	 * thumbUrl to choose the start page.
	 */
	public static final String SELECTED_PHOTO = "select_photo";
	public static final int MAX_ATTACH_PHOTO_NUM = 5; // 최대 사진 첨부 가능 수.
	ActionTitle titleBar;
	MyProfileAlbumAdapter mAdapter;
	Dialog mDialog;
	private ViewPager mPager; // ViewPager
	/**
	 * Index of the visible page, kept in step by onPageSelected and the arrow handlers; the delete
	 * and cover actions use it to pick which photo id to send.
	 */
	int currentPage = 0;
	/**
	 * The adapter holds this same object, so instantRefreshPager clears and refills its lists in
	 * place rather than replacing it.
	 */
	Photo photos;
	ImageView represent;
	TextView representText;
	ImageView leftArrow;
	ImageView rightArrow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myprofile_album_layout);

		titleBar = new ActionTitle(this, findViewById(R.id.profile_album_title), ActionTitle.TITLE_THEME_GREEN);
		titleBar.setLeftAction(R.drawable.actionbar_left_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.add_myprofile_photo).setOnClickListener(this);
		findViewById(R.id.remove_myprofile_photo).setOnClickListener(this);

		leftArrow = (ImageView) findViewById(R.id.myprofile_albul_leftarrow);
		leftArrow.setVisibility(View.INVISIBLE);
		leftArrow.setOnClickListener(this);
		represent = (ImageView) findViewById(R.id.myprofile_represent_set);
		represent.setOnClickListener(this);
		representText = (TextView) findViewById(R.id.myprofile_represent_set_text);
		representText.setOnClickListener(this);
		rightArrow = (ImageView) findViewById(R.id.myprofile_albul_rightarrow);
		rightArrow.setOnClickListener(this);

		parseUrlList();
		mPager = (ViewPager) findViewById(R.id.myprofile_album_pager);
		mAdapter = new MyProfileAlbumAdapter(this, photos, titleBar);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);
		// indexOf gives -1 when the extra is missing or is not found among the thumbnails.
		mPager.setCurrentItem(photos.thumbUrl.indexOf(getIntent().getStringExtra(SELECTED_PHOTO)));
		// Counter is 1-based over the total, e.g. "1/3" with three photos.
		titleBar.setTitleText(currentPage + 1 + "/" + photos.id.size());
	}

	/**
	 * Must run after the arrows are looked up, since it hides both when there is one photo or none
	 * and so nowhere to page to.
	 */
	private void parseUrlList() {
		photos = preference.getMyPhotos();
		if (photos.id.size() <= 1) {
			leftArrow.setVisibility(View.INVISIBLE);
			rightArrow.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.add_myprofile_photo) {
			getPhotoFromAlbum();

		} else if (id == R.id.remove_myprofile_photo) {
			// On confirm, the photo at currentPage is removed on the server, and
			// RemovePhotoListener rebuilds the pager from the list the server returns.
			mDialog = DialogView.twoLineTwoButtonDialog(this, getString(R.string.photo_delete_ask), "",
					getString(R.string.profile_picture_delete), getString(R.string.cancel), new OnClickListener() {
						@Override
						public void onClick(View view) {
							DialogView.closeDialog(mDialog);
							trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile,
									R.string.myprofile_album_delete, 0);
							new RemovePhotoTask(MyProfileAlbumActivity.this, photos.id.get(currentPage),
									new RemovePhotoListener()).showProgress(true).execute();
						}
					}, new OnClickListener() {

						@Override
						public void onClick(View view) {
							DialogView.closeDialog(mDialog);
						}
					});
			mDialog.show();

		} else if (id == R.id.myprofile_albul_leftarrow) {
			// Each arrow moves the pager by one page with a smooth scroll. onPageSelected hides
			// the arrow at either end, which keeps these steps inside the page range.
			currentPage--;
			mPager.setCurrentItem(currentPage, true);

		} else if (id == R.id.myprofile_albul_rightarrow) {
			currentPage++;
			mPager.setCurrentItem(currentPage, true);

		} else if (id == R.id.myprofile_represent_set) {
			trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_album_cover,
					0);
			// The cover icon and its label send the same request; RepresentPhotoListener then
			// returns the pager to page 0.
			new RepresentPhotoSetTask(this, photos.id.get(currentPage), new RepresentPhotoListener()).showProgress(true)
					.execute();
		} else if (id == R.id.myprofile_represent_set_text) {
			trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_album_cover,
					0);
			new RepresentPhotoSetTask(this, photos.id.get(currentPage), new RepresentPhotoListener()).showProgress(true)
					.execute();
		}
	}

	/**
	 * Refills the five Photo lists index-aligned from objects with photo_id, photo_org_url,
	 * photo_url, profile_cover_image_fl and register_dt. On a parse error the lists keep whatever
	 * was added so far, and the adapter is still notified.
	 */
	private void instantRefreshPager(String jsonStr) {
		photos.id.clear();
		photos.url.clear();
		photos.thumbUrl.clear();
		photos.coverImageStatus.clear();
		photos.registerDate.clear();
		try {
			JSONArray array = new JSONArray(jsonStr);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				photos.id.add(obj.getString("photo_id"));
				photos.url.add(obj.getString("photo_org_url"));
				photos.thumbUrl.add(obj.getString("photo_url"));
				photos.coverImageStatus.add(obj.getString("profile_cover_image_fl"));
				photos.registerDate.add(obj.getString("register_dt"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The adapter returns POSITION_NONE, so every page is rebuilt from the refilled lists.
		mAdapter.notifyDataSetChanged();
	}

	private void getPhotoFromAlbum() {
		// The picker is told how many more photos it may return, e.g. 2 photos already stored
		// gives a count of 3.
		if (photos.id.size() >= MAX_ATTACH_PHOTO_NUM) {
			mDialog = DialogView.oneButtonDialogShow(this, String.format(getString(R.string.max_board_image),
					MAX_ATTACH_PHOTO_NUM), getString(R.string.confirm), new OnClickListener() {
				@Override
				public void onClick(View view) {
					DialogView.closeDialog(mDialog);
				}
			});
			mDialog.show();

		} else {
			boolean useCustom = true;

			if (!useCustom) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("vnd.android.cursor.dir/image");
				startActivityForResult(photoPickerIntent, 0);
			} else {
				Intent intent = new Intent(MyProfileAlbumActivity.this, ImageGridActivity.class);
				intent.putExtra("count", MAX_ATTACH_PHOTO_NUM - photos.id.size());
				startActivityForResult(intent, ImageGridActivity.PICK_FROM_CUSTOM_GALLERAY);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ImageGridActivity.PICK_FROM_CUSTOM_GALLERAY:
				if (data != null && resultCode == Activity.RESULT_OK) {
					uploadFileList = data.getStringArrayListExtra("FILE_LIST");

					if (uploadFileList.size() != 0) {
						// This progress dialog stays up across the whole convert and upload chain;
						// the last upload or any failure closes it.
						DialogView.progressDialogShow(this);
						// urls is cleared so it holds only this batch's temp files, and only the
						// first path is started here.
						urls.clear();
						// 파일을 하나씩 변환한 뒤, 모두 끝나면 urls를 순서대로 업로드한다.
						new MakeImageFromPhoneTask(this, uploadFileList.get(0), new MakeImageListener()).showProgress(
								false).execute();
					}
				}
				break;
			}
		}
	}

	/**
	 * Picked file paths still to convert; index 0 is the one in progress.
	 */
	ArrayList<String> uploadFileList;

	class MakeImageListener extends PostTaskListener {

		@Override
		public void onSuccess(Object obj) {
			// 성공시
			trackScreenEvent(R.string.screen_interests_group, R.string.interests_board, R.string.interests_board_attach,
					0);
			// Removing the head moves the queue on, e.g. with three paths two remain after the
			// first conversion, and the next task takes the new head.
			uploadFileList.remove(0);
			sendImageCount++;
			if (uploadFileList.size() > 0) {
				new MakeImageFromPhoneTask(MyProfileAlbumActivity.this, uploadFileList.get(0), new MakeImageListener())
						.showProgress(false).execute();
			} else {
				// Uploads start at index 0 of urls; UploadPhotoListener advances the index after
				// each success.
				sendImageCount = 0;
				new UploadPhotoTask(MyProfileAlbumActivity.this, urls.get(sendImageCount), new UploadPhotoListener())
						.showProgress(false).execute();
			}
		}

		@Override
		public void onException(Object obj) {
			// A failed conversion ends the chain, so neither the remaining paths nor the upload
			// are started.
			DialogView.progressDialogClose();
		}

	}

	/**
	 * Runs decodeBmpAndUpload for one path off the UI thread and passes the outcome to the
	 * listener. On an error it closes the progress dialog and shows a dialog whose message is set
	 * only for BaseException.
	 */
	public class MakeImageFromPhoneTask extends BaseAsyncTask<Map<String, String>> {
		String path;
		PostTaskListener listener;
		Dialog mDialog;

		public MakeImageFromPhoneTask(Context context, String path, PostTaskListener listener) {
			super(context);
			this.path = path;
			this.listener = listener;
		}

		@Override
		public Map<String, String> call() throws Exception {
			decodeBmpAndUpload(CommonUtils.getUriFromPath(MyProfileAlbumActivity.this, path));
			// The result is always null; the listeners use the callback only as a signal to
			// continue.
			return null;
		}

		@Override
		protected void onSuccess(Map<String, String> map) throws Exception {
			super.onSuccess(map);
			listener.onSuccess(map);
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			String msg = null;
			if (e instanceof BaseException) {
				msg = e.getMessage();
			}
			DialogView.progressDialogClose();
			mDialog = DialogView.oneButtonDialogShow(context, msg, context.getString(R.string.confirm),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							DialogView.closeDialog(mDialog);
						}
					});
			mDialog.show();
		}
	}

	/**
	 * Index into urls of the temp file currently being uploaded.
	 */
	public int sendImageCount = 0;
	/**
	 * Temp JPEG paths for the current batch, in the order they were converted.
	 */
	ArrayList<String> urls = new ArrayList<String>();

	/**
	 * Decodes the image, shrinks it to fit the screen, applies EXIF rotation and writes a
	 * quality-100 JPEG to the temp folder, adding its path to urls; it does not upload. The caught
	 * errors are printed and close the progress dialog rather than being rethrown, so the calling
	 * task still reports success for them.
	 */
	public void decodeBmpAndUpload(Uri selectedImage) {
		Bitmap bmp;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();

			// A bounds-only pass reads the size first, so the decode below picks a power-of-two
			// inSampleSize that keeps the longer side at or above the screen fit applied after it.
			options.inJustDecodeBounds = true;

			options.inSampleSize = 1;
			InputStream is = getContentResolver().openInputStream(selectedImage);
			// read EXIF orientation
			int orientation = 1;
			try {
				ExifInterface exif = new ExifInterface(CommonUtils.getPathFromUri(this, selectedImage));
				orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			} catch (IOException e) {
				e.printStackTrace();
				DialogView.progressDialogClose();
			}
			// With inJustDecodeBounds set, this fills only the size fields in options but reads
			// the stream, which is why the stream is closed and reopened before the real decode.
			BitmapFactory.decodeStream(is, null, options);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			is = getContentResolver().openInputStream(selectedImage);

			WindowManager wm = getWindowManager();
			Display display = wm.getDefaultDisplay();
			int nondeprecatedDisplayWidth = display.getWidth();
			int nondeprecatedDisplayHeight = display.getHeight();
			options.inSampleSize = CommonUtils.getSampleSize(options, nondeprecatedDisplayWidth, nondeprecatedDisplayHeight);
			options.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeStream(is, null, options);
			float width = bmp.getWidth(), height = bmp.getHeight();
			// 화면 크기를 넘으면 비율을 유지하며 축소
			if (width > height) {
				if (width > nondeprecatedDisplayWidth) {
					float percente = width / 100;
					float scale = nondeprecatedDisplayWidth / percente;
					width *= (scale / 100);
					height *= (scale / 100);
				}
			} else if (height > nondeprecatedDisplayHeight) {
				float percente = height / 100;
				float scale = nondeprecatedDisplayHeight / percente;
				width *= (scale / 100);
				height *= (scale / 100);
			}

			// Casting truncates fractional sizes toward zero.
			int mWidth = (int) width;
			int mHeight = (int) height;
			try {
				bmp = Bitmap.createScaledBitmap(bmp, mWidth, mHeight, true);
				// File settings
				File path = new File(FileManager.getPath(this, FileManager.POS_TEMP));
				if (!path.exists()) {
					path.mkdirs();
				}
				String fileName = FileManager.getPath(this, FileManager.POS_TEMP) + "/tmp_"
						+ System.currentTimeMillis() + ".jpg";
				FileOutputStream fos = new FileOutputStream(new File(fileName));
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				// Paths are appended as each file is converted, so urls follows the order in which
				// the files were picked.
				urls.add(fileName);
				// Only the 90, 180 and 270 values rotate; any other non-1 value leaves the matrix
				// as identity, so the bitmap is copied unrotated.
				if (orientation != 1) {
					Matrix matrix = new Matrix();
					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						matrix.postRotate(90);
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						matrix.postRotate(180);
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						matrix.postRotate(270);
						break;
					}
					Bitmap rotateBm = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
					rotateBm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				} else {
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				}
				is.close();
				bos.flush();
				bos.close();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				DialogView.progressDialogClose();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			DialogView.progressDialogClose();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Page 0 is treated as the cover page: it shows the cover check icon and a green label, while
	 * other pages hide the icon and use a white label. The counter counts the list stored in
	 * preference, e.g. "3/4" on page index 2 of four.
	 */
	@Override
	public void onPageSelected(int page) {
		currentPage = page;
		titleBar.setTitleText(page + 1 + "/" + preference.getMyPhotos().id.size());
		leftArrow.setVisibility(View.VISIBLE);
		rightArrow.setVisibility(View.VISIBLE);
		represent.setVisibility(View.GONE);
		if (page == 0) {
			leftArrow.setVisibility(View.INVISIBLE);
			represent.setImageResource(R.drawable.myprofile_picture_icon_covercheck);
			represent.setVisibility(View.VISIBLE);
			representText.setTextColor(getResources().getColor(R.color.theme_green));
		} else if (page == mAdapter.getCount() - 1) {
			rightArrow.setVisibility(View.INVISIBLE);
			representText.setTextColor(getResources().getColor(R.color.color_white));
		} else {
			representText.setTextColor(getResources().getColor(R.color.color_white));
		}
	}

	/**
	 * The server replies with the remaining photo list, which is stored and loaded into the pager;
	 * when that list is empty the activity finishes.
	 */
	class RemovePhotoListener extends PostTaskListener {

		@Override
		public void onSuccess(Object jsonStr) {
			preference.setMyPhotos((String) jsonStr);
			int length = 0;
			try {
				JSONArray array = new JSONArray((String) jsonStr);
				length = array.length();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (length == 0) {
				instantRefreshPager((String) jsonStr);
				finish();
			} else {
				instantRefreshPager((String) jsonStr);
			}
			if (length <= 1) {
				leftArrow.setVisibility(View.INVISIBLE);
				rightArrow.setVisibility(View.INVISIBLE);
			} else {
				// E.g. with three photos left and currentPage 2, the current page is the last one,
				// so the right arrow is hidden.
				if (currentPage + 1 == length)
					rightArrow.setVisibility(View.INVISIBLE);
			}
			titleBar.setTitleText(currentPage + 1 + "/" + length);
		}
	}

	/**
	 * Stores and reloads the list the server returns, then jumps to page 0, which onPageSelected
	 * treats as the cover page.
	 */
	class RepresentPhotoListener extends PostTaskListener {

		@Override
		public void onSuccess(Object jsonStr) {
			preference.setMyPhotos((String) jsonStr);
			instantRefreshPager((String) jsonStr);
			mPager.setCurrentItem(0);
		}
	}

	/**
	 * Each upload reply is the full photo list, which is stored and shown from page 0. The next
	 * temp file is then uploaded, e.g. with three files, indexes 0, 1 and 2 go in turn and the
	 * third success closes the progress dialog.
	 */
	class UploadPhotoListener extends PostTaskListener {

		@Override
		public void onSuccess(Object jsonStr) {
			trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile,
					R.string.myprofile_album_register, 0);
			preference.setMyPhotos((String) jsonStr);
			instantRefreshPager((String) jsonStr);
			currentPage = 0;
			mPager.setCurrentItem(currentPage, true);
			titleBar.setTitleText(currentPage + 1 + "/" + preference.getMyPhotos().id.size());
			sendImageCount++;
			if (sendImageCount < urls.size()) {
				new UploadPhotoTask(MyProfileAlbumActivity.this, urls.get(sendImageCount), new UploadPhotoListener())
						.showProgress(false).execute();
			} else {
				// 마지막 항목이면.
				DialogView.progressDialogClose();
			}
		}

		@Override
		public void onException(Object obj) {
			// A failed upload stops the chain, so later temp files are not sent.
			DialogView.progressDialogClose();
		}
	}
}
