/*
 * Lets the user report another user by entering text and attaching up to five screenshots, then
 * sends the report. Images picked from the gallery are handled one at a time by a chain of
 * MakeImageFromPhoneTask and MakeImageListener. For each image, decodeBmpAndUpload writes a
 * scaled, rotated JPEG to the temp folder, adds its path to urls and shows it in the matching slot
 * of images. On send, each path in urls is uploaded in order by UploadAccuseScreenshotTask and
 * UploadAccuseScreenshotListener, and then AccuseProfileTask posts the text with the returned
 * URLs. The shared writeDone flag blocks adding, deleting and resending while either chain is
 * running, and every finish or failure path clears it.
 */
package co.kr.ixmenex.frnz.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.manager.FileManager;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.UploadAccuseScreenshotTask;
import co.kr.ixmenex.frnz.util.AsyncImageLoader.activity.ImageGridActivity;
import co.kr.ixmenex.frnz.util.AsyncImageLoader.util.Utils;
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
import org.json.JSONObject;

/**
 * 사용자를 신고하는 화면. 신고내용과 스크린샷을 첨부하여 전송한다.
 * */
public class ProfileAccuseActivity extends BaseActivity implements OnClickListener
{
	/**
	 * Sets the number of image slots and caps how many images the picker may return.
	 */
	public static final int MAX_ATTACH_PHOTO_NUM = 5;
	/**
	 * Tag for a slot that holds no image; deleteImageDialog ignores taps on slots with this tag.
	 */
	private final String IMAGEVIEW_EMPTY = "empty_image";

	private static final int PICK_FROM_ALBUM = 0;

	/**
	 * Filled from upload results in upload order, so entry i matches urls entry i.
	 */
	ArrayList<String> thumbUrls = new ArrayList<String>(); // 이미지의 섬네일주소배렬
	/**
	 * Local temp JPEG paths in slot order: urls.get(i) is shown in images[i] and tagged on it.
	 */
	ArrayList<String> urls = new ArrayList<String>(); // 이미지주소배렬

	Dialog mDialog;
	ImageView cancel;
	TextView confirm;
	ImageView addScreen;
	ImageView[] images = new ImageView[MAX_ATTACH_PHOTO_NUM];

	EditText contents;

	String userId;
	String nickname;
	boolean isFriend;

	/**
	 * Server image URLs, filled alongside thumbUrls.
	 */
	ArrayList<String> receivedUrls = new ArrayList<String>();
	/**
	 * Paths returned by the custom gallery, used from the front and removed one by one as each
	 * image is processed.
	 */
	ArrayList<String> uploadFileList;

	/**
	 * Also set while picked images are being decoded, so add and delete taps are ignored during
	 * that time.
	 */
	public boolean writeDone = false;	// 쓰기가 진행되는동안에는 writeDone이 true이다. 이때문에 글을 중복해서 보내는것을 방지한다.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_profile_accuse);

		// Dims whatever is behind this dialog-style screen to 50%.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		isFriend = getIntent().getBooleanExtra("is_friend", false);
		userId = getIntent().getStringExtra("user_id");
		nickname = getIntent().getStringExtra("user_name");

		ActionTitle titleBar = new ActionTitle(ProfileAccuseActivity.this, findViewById(R.id.report_title), ActionTitle.TITLE_THEME_GREEN);
		titleBar.setTitleText(getString(R.string.report));
		// The title bar's send action goes through the same validation as applyClicked.
		titleBar.setRightActionText(R.string.send, new OnClickListener() {
			@Override
			public void onClick(View v) {
				applyClicked(v);
			}
		});

		cancel = (ImageView) findViewById(R.id.dialog_finish_btn);
		cancel.setOnClickListener(this);

		contents = (EditText) findViewById(R.id.accuse_user_contents);

		addScreen = (ImageView) findViewById(R.id.accuse_add_image);
		addScreen.setOnClickListener(this);

		images[0] = (ImageView) findViewById(R.id.accuse_screen_item1);
		images[1] = (ImageView) findViewById(R.id.accuse_screen_item2);
		images[2] = (ImageView) findViewById(R.id.accuse_screen_item3);
		images[3] = (ImageView) findViewById(R.id.accuse_screen_item4);
		images[4] = (ImageView) findViewById(R.id.accuse_screen_item5);

		// Every slot starts empty and handles taps so its image can be deleted.
		for(int i = 0; i < images.length; i++) {
			images[i].setTag(IMAGEVIEW_EMPTY);
			images[i].setOnClickListener(this);
		}
	}

	/**
	 * Sends only if the text is not empty and at least one screenshot is attached. Otherwise a
	 * toast explains what is missing. Only the first upload starts here;
	 * UploadAccuseScreenshotListener chains the rest.
	 */
	public void applyClicked(View v) {
		if (TextUtils.isEmpty(contents.getText().toString())) {
			Toast.makeText(ProfileAccuseActivity.this, getString(R.string.accuse_content_hint), Toast.LENGTH_SHORT).show();
			return;
		}

		if (urls.size() == 0) {
			Toast.makeText(ProfileAccuseActivity.this, getString(R.string.accuse_add_screenshot), Toast.LENGTH_SHORT).show();
			return;
		}

		if(!writeDone) {
			writeDone = true;
			if (urls.size() > 0) {
				DialogView.progressDialogShow(ProfileAccuseActivity.this);
				// Resets the counter and result lists so that a retry after a failed upload starts
				// again from the first image.
				sendImageCount = 0;
				thumbUrls.clear();
				receivedUrls.clear();
				new UploadAccuseScreenshotTask(ProfileAccuseActivity.this,
						urls.get(sendImageCount), new UploadAccuseScreenshotListener())
				.showProgress(false).execute();
				// 이미지우선 업로드한다. 업로드성공콜백함수안에서 게시자료는 업로드한다.
				return;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if ( v.getId() == R.id.accuse_add_image ) {
			// Opens the picker only while a slot is free and no work is running.
			if (urls.size() < MAX_ATTACH_PHOTO_NUM) {
				if(!writeDone)
					getPictureFromAlbum();
			} else {
				Toast.makeText(this, String.format(getString(R.string.max_board_image),
						MAX_ATTACH_PHOTO_NUM), Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.dialog_finish_btn) { // 취소
			finish();
		} else if (v.getId() == R.id.accuse_screen_item1) {
			deleteImageDialog(0);
		} else if (v.getId() == R.id.accuse_screen_item2) {
			deleteImageDialog(1);
		} else if (v.getId() == R.id.accuse_screen_item3) {
			deleteImageDialog(2);
		} else if (v.getId() == R.id.accuse_screen_item4) {
			deleteImageDialog(3);
		} else if (v.getId() == R.id.accuse_screen_item5) {
			deleteImageDialog(4);
		}
	}

	/** 이미지 삭제 창 */
	private void deleteImageDialog(final int position) {
		// Does nothing while busy or when the tapped slot is empty.
		if (!writeDone && !((String)images[position].getTag()).equals(IMAGEVIEW_EMPTY)) {
			mDialog = DialogView.twoLineTwoButtonDialog(this,
					getString(R.string.delete_board_image_confirm),
					"",
					getString(R.string.confirm),
					getString(R.string.cancel),
					new OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogView.closeDialog(mDialog);
					// Deletion rebuilds the slots: the path is removed and the rest are copied
					// aside, then urls is cleared and each remaining file is decoded again into a
					// new temp file, refilling slots from 0. For example, with 3 images, deleting
					// index 1 re-decodes the old 0 and 2 into slots 0 and 1, and the loop below
					// clears slot 2.
					ArrayList<String> tempUrl = new ArrayList<String>();
					urls.remove(position);
					tempUrl = (ArrayList<String>) urls.clone();
					urls.clear();

					// 이미지들을 다시 화면에 display한다.
					int i;
					for(i = 0; i < tempUrl.size(); i++) {
						decodeBmpAndUpload(Uri.fromFile(new File(tempUrl.get(i))));
					}
					// Re-tags the filled slots with the new temp paths. After the loop, i equals
					// the number of images, so the next loop clears only the slots after them.
					for(i = 0; i < urls.size(); i++) {
						images[i].setTag(urls.get(i));
					}
					for(int j = i ; j < MAX_ATTACH_PHOTO_NUM; j++) {
						images[j].setTag(IMAGEVIEW_EMPTY);
						images[j].setImageBitmap(null);
					}
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogView.closeDialog(mDialog);
				}
			});
			mDialog.show();
		}
	}

	/** 이미지 가져오기 창 */
	private void getPictureFromAlbum() {
		boolean useCustom = true;
		if(!useCustom) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
			startActivityForResult(intent, PICK_FROM_ALBUM);
		} else {
			// The grid picker gets the number of free slots, e.g. 3 when 2 images are already
			// attached.
			Intent intent = new Intent(this, ImageGridActivity.class);
			intent.putExtra("count", MAX_ATTACH_PHOTO_NUM - urls.size());
			startActivityForResult(intent, ImageGridActivity.PICK_FROM_CUSTOM_GALLERAY);
		}
	}

	/*
	 * 앨범에서 선택한 이미지 결과를 받아온 인텐트와 함께 처리
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if( resultCode == RESULT_OK )
		{
			if( requestCode == PICK_FROM_ALBUM )
			{
				// A single image from the standard picker is decoded straight away on this thread.
				decodeBmpAndUpload(data.getData());
			}
			else if( requestCode == ImageGridActivity.PICK_FROM_CUSTOM_GALLERAY)
			{
				if(data != null && resultCode == RESULT_OK) {
					uploadFileList = data.getStringArrayListExtra("FILE_LIST");
					if(uploadFileList.size() != 0) {
						// Blocks taps until the chain has processed every returned path;
						// MakeImageListener clears the flag at the end.
						writeDone = true;
						new MakeImageFromPhoneTask(ProfileAccuseActivity.this,
								uploadFileList.get(0), new MakeImageListener())
						.showProgress(false).execute();
					}
				}
			}
		}
	}

	/**
	 * Decodes the image at full size, scales it to fit the display, rotates it by its EXIF
	 * orientation and saves it as a quality-100 JPEG in the temp folder. It then adds the path to
	 * urls and shows the bitmap in the next slot. It makes no network call.
	 */
	public void decodeBmpAndUpload(Uri selectedImage) {
		try {
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// Bounds-only mode is switched off again before decoding, so the bitmap is decoded at
			// full size with sample size 1.
			o2.inJustDecodeBounds = true;
			o2.inSampleSize = 1;
			InputStream inputStream = getContentResolver().openInputStream(selectedImage);
			// If EXIF cannot be read, orientation stays 1 (normal) and no rotation is done.
			int orientation = 1;
			try {
				ExifInterface exif = new ExifInterface(CommonUtils.getPathFromUri(ProfileAccuseActivity.this, selectedImage));
				orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			o2.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, o2);
			if (bitmap == null)
				return;
			Display display = getWindowManager().getDefaultDisplay();
			int displayWidth = display.getWidth();
			int displayHeight = display.getHeight();

			float imageWidth = bitmap.getWidth();
			float imageHeight = bitmap.getHeight();
			float percente;

			// 화면크기보다 이미지가 큰 경우 화면크기에 맞게로 이미지 크기를 작게 맞춘다
			if (imageWidth > imageHeight) {
				if( imageWidth > displayWidth ) {
					percente = imageWidth / 100f;
					float scale = displayWidth / percente;
					imageWidth *= (scale / 100f);
					imageHeight *= (scale / 100f);
				}
			} else {
				if( imageHeight > displayHeight ) {
					percente = imageHeight / 100f;
					float scale = displayHeight / percente;
					imageWidth *= (scale / 100f);
					imageHeight *= (scale / 100f);
				}
			}
			// The fractional part is cut off when the scaled size is converted to whole pixels.
			int width = (int)imageWidth;
			int height = (int)imageHeight;

			try {
				final Bitmap photo = Bitmap.createScaledBitmap(bitmap, width, height, true);
				File path = new File(FileManager.getPath(ProfileAccuseActivity.this, FileManager.POS_TEMP ));
				if (!path.exists())
					path.mkdirs();
				// The temp file is named from the current time in milliseconds.
				String url = FileManager.getPath(ProfileAccuseActivity.this, FileManager.POS_TEMP )
						+ "/" + "tmp_" + System.currentTimeMillis() + ".jpg";
				File tempFile = new File(url);
				FileOutputStream fileOutputStream = new FileOutputStream( tempFile );
				BufferedOutputStream bos = new BufferedOutputStream( fileOutputStream );
				// The path is added before the JPEG is written, so urls.size()-1 is the index of
				// the slot that receives this image.
				urls.add(url);
				images[urls.size()-1].setTag(url);

				// 회전된 사진을 바로잡는다.
				if(orientation != 1) {
					Matrix matrix = new Matrix();
					switch(orientation) {
					case 6:
						matrix.postRotate(90);
						break;
					case 3:
						matrix.postRotate(180);
						break;
					case 8:
						matrix.postRotate(270);
						break;
					}
					final Bitmap rotateBm = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
					rotateBm.compress( CompressFormat.JPEG, 100, bos );

					final int index = urls.size()-1;
					// Uses post because this method also runs from MakeImageFromPhoneTask.call on
					// a background thread, and views must be updated on the UI thread.
					images[index].post(new Runnable() {
						@Override
						public void run() {
							images[index].setImageBitmap(rotateBm);
						}
					});
				} else {
					photo.compress( CompressFormat.JPEG, 100, bos );
					final int index = urls.size()-1;
					images[index].post(new Runnable() {
						@Override
						public void run() {
							images[index].setImageBitmap(photo);
						}
					});
				}
				inputStream.close();
				bos.flush();
				bos.close();
				fileOutputStream.close();

			} catch (Exception e) {
				// On any failure, the busy flag is cleared and the progress dialog is closed so
				// the screen can be used again.
				e.printStackTrace();
				writeDone = false;
				DialogView.progressDialogClose();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			writeDone = false;
			DialogView.progressDialogClose();
		}
	}

	/**
	 * 기기에서 이미지를 가져와서 클라이언트용 Uri의 이미지로 변환후 화면에 보여준다.
	 */
	public class MakeImageFromPhoneTask extends BaseAsyncTask<Map<String, String>> {
		Dialog mDialog;
		String path;
		PostTaskListener listener;

		public MakeImageFromPhoneTask(Context context, String path, PostTaskListener listener) {
			super(context);
			this.path = path;
			this.listener = listener;
		}

		@Override
		public Map<String, String> call() throws Exception {
			Uri uri = CommonUtils.getUriFromPath(ProfileAccuseActivity.this, path);
			decodeBmpAndUpload(uri);
			return null;
		}

		@Override
		protected void onSuccess(Map<String, String> result) throws Exception {
			super.onSuccess(result);
			listener.onSuccess(result);
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);

			// If the exception is not a BaseException, the message stays null.
			String message = null;
			if (e instanceof BaseException)
				message = ((BaseException)e).getMessage();

			writeDone = false;
			DialogView.progressDialogClose();

			mDialog = DialogView.oneButtonDialogShow(context, message,
					context.getString(R.string.confirm), new OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogView.closeDialog(mDialog);
				}
			});
			mDialog.show();
		}
	}

	/**
	 * Processes picked images one after another. For 3 paths, each success removes the finished
	 * head and starts a task for the next. After the third, the list is empty and the busy state
	 * ends.
	 */
	class MakeImageListener extends PostTaskListener
	{
		@Override
		public void onSuccess(Object Object) {
			trackScreenEvent(R.string.screen_interests_group, R.string.interests_board, R.string.interests_board_attach, 0);

			uploadFileList.remove(0);
			if(uploadFileList.size() > 0) {
				new MakeImageFromPhoneTask(ProfileAccuseActivity.this,
						uploadFileList.get(0), new MakeImageListener())
				.showProgress(false).execute();
			} else {
				writeDone = false;
				DialogView.progressDialogClose();
			}
		}

		@Override
		public void onException(Object Object) {
			writeDone = false;
			DialogView.progressDialogClose();
		}
	}

	/**
	 * Index into urls of the screenshot currently being uploaded; applyClicked resets it to 0.
	 */
	public int sendImageCount = 0;

	class UploadAccuseScreenshotListener extends PostTaskListener
	{
		/**
		 * Stores both returned URLs and then either uploads the next screenshot or, after the last
		 * one, posts the report. With 2 images the count goes 1 and then 2, and the second success
		 * starts AccuseProfileTask.
		 */
		@Override
		public void onSuccess(Object Object) {
			Map<String, String> result = (Map<String, String>)Object;
			thumbUrls.add(result.get("thumbnail_url"));
			receivedUrls.add(result.get("image_url"));

			sendImageCount++;
			if( sendImageCount < urls.size())
				new UploadAccuseScreenshotTask(ProfileAccuseActivity.this,
						urls.get(sendImageCount), new UploadAccuseScreenshotListener())
				.showProgress(false).execute();
			else {
				new AccuseProfileTask(ProfileAccuseActivity.this).showProgress(false).execute();
			}
		}

		@Override
		public void onException(Object Object) {
			writeDone = false;
			DialogView.progressDialogClose();
		}
	}

	private class AccuseProfileTask extends BaseAsyncTask<Map<String, String>>
	{
		public AccuseProfileTask(Context context) {
			super(context);
		}

		@Override
		public Map<String, String> call() throws Exception {
			GeneralApi http = new GeneralApi(context);
			JSONArray files = new JSONArray();
			// When Utils.hasOnlyIcecream() is true and more than two images are attached, waits 5
			// seconds before building the request.
			if(Utils.hasOnlyIcecream() && urls.size() > 2) {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					writeDone = false;
					DialogView.progressDialogClose();
				}
			}

			// Pairs entry i of receivedUrls and thumbUrls. Both lists must hold urls.size()
			// entries, which the upload chain ensures.
			for(int i = 0; i < urls.size() ; i++) {
				JSONObject imageInfo = new JSONObject();
				imageInfo.put("image_url", receivedUrls.get(i));
				imageInfo.put("thumbnail_url", thumbUrls.get(i));

				files.put(imageInfo);
			}

			Map<String, String> result = http.accuseUser(userId,
					contents.getText().toString(), files);
			// A result code other than success throws a BaseException carrying the server message,
			// which onException shows. If result_code is missing, the call on null throws instead,
			// and the generic message is shown.
			if (!result.get("result_code").equals(RequestResult.SUCCESS)){
				writeDone = false;
				DialogView.progressDialogClose();
				throw new BaseException(result.get("message"));
			}
			return result;
		}

		@Override
		protected void onSuccess(Map<String, String> t) throws Exception {
			super.onSuccess(t);

			// Logs a different tracking event depending on whether the reported user is a friend.
			if (isFriend) {
				trackScreenEvent(R.string.screen_friendprofile, R.string.screen_friendprofile, R.string.profile_accuse_friend, 0);
			} else {
				trackScreenEvent(R.string.screen_userprofile, R.string.screen_userprofile, R.string.profile_accuse_user, 0);
			}

			writeDone = false;
			DialogView.progressDialogClose();
			// Shows the reported user's nickname in the toast and closes the screen.
			Toast.makeText(context, nickname + " " + getString(R.string.user_accuse_complete), Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);

			String message;
			if (e instanceof BaseException)
				message = ((BaseException)e).getMessage();
			else
				message = context.getString(R.string.temp_connection_err);

			writeDone = false;
			DialogView.progressDialogClose();

			mDialog = DialogView.oneButtonDialogShow(context, message,
					context.getString(R.string.confirm), new OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogView.closeDialog(mDialog);
				}
			});
			mDialog.show();
		}
	}
}
