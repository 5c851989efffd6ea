/*
 * Pages through the user's stored profile photos in a ViewPager and lets the user make the current
 * one the cover or add a new one. photos holds parallel lists (id, url, thumbUrl,
 * coverImageStatus, registerDate) loaded from preferences. instantRefreshPager rewrites those
 * lists in place from the server's JSON and then notifies the adapter. currentPage tracks the page
 * on screen and drives the arrows, the n/total title and which photo id the cover task receives.
 * Each task listener saves the returned JSON to preferences before it touches the pager.
 */
package co.kr.ixmenex.frnz.page.more.myprofile;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.Photo;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.manager.FileManager;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.RepresentPhotoSetTask;
import co.kr.ixmenex.frnz.tasks.UploadPhotoTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileAlbumActivity extends BaseActivity implements OnPageChangeListener, OnClickListener {

	/**
	 * getPhotoFromAlbum refuses to open the picker once the stored photo count reaches this value,
	 * and the value is formatted into the warning text.
	 */
	public static final int MAX_PHOTO_NUM = 5;

	public static final String SELECTED_PHOTO = "select_photo";

	private ViewPager mPager;
	MyProfileAlbumAdapter mAdapter;
	/**
	 * Zero-based page index; the title shows currentPage + 1.
	 */
	int currentPage = 0;
	Dialog mDialog;
	Photo photos;

	TextView titleBar;

	ImageView represent;
	ImageView leftArrow;
	ImageView rightArrow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myprofile_album_layout);
		titleBar = (TextView)findViewById(R.id.action_center);
		leftArrow = (ImageView)findViewById(R.id.myprofile_albul_leftarrow);
		leftArrow.setVisibility(View.INVISIBLE);
		leftArrow.setOnClickListener(this);
		represent = (ImageView)findViewById(R.id.myprofile_represent_set);
		represent.setOnClickListener(this);
		rightArrow = (ImageView)findViewById(R.id.myprofile_albul_rightarrow);
		rightArrow.setOnClickListener(this);
		
		// This must run before the adapter is built because it loads photos. It also hides both
		// arrows when there are zero or one photos.
		parseUrlList();
		
		mPager = (ViewPager)findViewById(R.id.myprofile_album_pager);
		
		mAdapter = new MyProfileAlbumAdapter(this, photos, findViewById(R.id.profile_album_title));
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);
		// Opens on the photo whose thumbnail URL equals the SELECTED_PHOTO extra; indexOf gives -1
		// when no thumbnail matches.
		mPager.setCurrentItem(photos.thumbUrl.indexOf(getIntent().getStringExtra(SELECTED_PHOTO)));
		
		// With four photos and currentPage 2, for example, the title reads "3/4".
		titleBar.setText((currentPage + 1) + "/" + photos.id.size());
	
	}
	

	private void parseUrlList() {
		photos = preference.getMyPhotos();
		if (photos.id.size() <= 1) {
			leftArrow.setVisibility(View.INVISIBLE);
			rightArrow.setVisibility(View.INVISIBLE);
		}
	}

	class RemovePhotoListener extends PostTaskListener {

		@Override
		public void onSuccess(Object obj) {
			// This local shadows the field and holds the JSON array of the photos that remain.
			String photos = (String)obj;
			preference.setMyPhotos(photos);
			int size = 0;
			try {
				JSONArray array = new JSONArray(photos);
				size = array.length();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Removing the last photo closes the album because there is nothing left to page
			// through.
			if (size == 0) {
				finish();
			}
			else {
				instantRefreshPager(photos);
			}

			// For example, currentPage 2 with size 3 hides only the right arrow.
			if (size <= 1) {
				leftArrow.setVisibility(View.INVISIBLE);
				rightArrow.setVisibility(View.INVISIBLE);
			}
			else if (currentPage + 1 == size) {
				rightArrow.setVisibility(View.INVISIBLE);
			}
			titleBar.setText((currentPage + 1) + "/" + size);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// An arrow moves one page, and onPageSelected then updates currentPage, the title and
		// arrow visibility. The arrows are hidden at the ends, which keeps currentPage within the
		// pages.
		if (id == R.id.myprofile_albul_leftarrow) {
			currentPage--;
			mPager.setCurrentItem(currentPage, true);
		}
		else if (id == R.id.myprofile_albul_rightarrow) {
			currentPage++;
			mPager.setCurrentItem(currentPage, true);
		}
		else if (id == R.id.myprofile_represent_set) {
			trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_album_cover, 0);

			// The cover task receives the id at the current page index of the parallel lists.
			new RepresentPhotoSetTask(MyProfileAlbumActivity.this, photos.id.get(currentPage), new RepresentPhotoListener()).showProgress(true)
					.execute();
		}
	}

	/**
	 * All five lists are cleared together and refilled in the same loop, so index i names the same
	 * photo in each. photo_url goes to thumbUrl and photo_org_url goes to url. A parse error
	 * partway keeps only the photos read before it.
	 */
	private void instantRefreshPager(String url) {
		photos.id.clear();
		photos.url.clear();
		photos.thumbUrl.clear();
		photos.coverImageStatus.clear();
		photos.registerDate.clear();
		try {
			JSONArray array = new JSONArray(url);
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
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The limit is checked against the photos in preferences rather than the photos field. The
	 * picker uses request code 0, and its result arrives in onActivityResult.
	 */
	private void getPhotoFromAlbum() {
		if (preference.getMyPhotos().id.size() >= MAX_PHOTO_NUM) {
			mDialog = DialogView.oneButtonDialogShow(this, String.format(getString(R.string.max_board_image), MAX_PHOTO_NUM), getString(R.string.confirm), new OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogView.closeDialog(mDialog);
				}

			});
			mDialog.show();
		}
		else {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
			startActivityForResult(intent, 0);
		}
	}

	class RepresentPhotoListener extends PostTaskListener {

		@Override
		public void onSuccess(Object obj) {
			String photos = (String)obj;
			preference.setMyPhotos(photos);
			instantRefreshPager(photos);
			// Shows the first page after the cover changes; onPageSelected shows the unpressed
			// cover icon only on page 0.
			mPager.setCurrentItem(0);
		}

	}

	class UploadPhotoListener extends PostTaskListener {

		@Override
		public void onSuccess(Object obj) {
			trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_album_register, 0);

			String photos = (String)obj;
			preference.setMyPhotos(photos);
			instantRefreshPager(photos);
			currentPage = 0;
			mPager.setCurrentItem(currentPage, true);
			// The total is read back from the preferences saved just above.
			titleBar.setText((currentPage + 1) + "/" + preference.getMyPhotos().id.size());
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, since the picker is the only activity started for a result
		// here.
		if (resultCode == RESULT_OK) {

			Uri selectedImage = data.getData();

			try {
				InputStream is = getContentResolver().openInputStream(selectedImage);
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				// If the image cannot be decoded, the method returns and nothing is uploaded.
				if (bitmap == null) {
					return;
				}

				Display display = getWindowManager().getDefaultDisplay();
				@SuppressWarnings("deprecation")
				int screenWidth = display.getWidth();
				@SuppressWarnings("deprecation")
				int screenHeight = display.getHeight();
				float width = bitmap.getWidth();
				float height = bitmap.getHeight();

				// Shrinks the longer side to fit the screen. percente is 1% of that side, and
				// scale is the screen size as a percentage of it. A 4000x3000 image on a 1080 px
				// wide screen gives percente 40 and scale 27, so the image becomes 1080x810.
				// Images that already fit keep their size.
				if (width > height) {
					if (width > screenWidth) {
						float percente = width / 100f;
						float scale = screenWidth / percente;
						width *= (scale / 100f);
						height *= (scale / 100f);
					}
				}
				else {
					if (height > screenHeight) {
						float percente = height / 100f;
						float scale = screenHeight / percente;
						width *= (scale / 100f);
						height *= (scale / 100f);
					}
				}

				// Casting to int truncates the fractions, so a side can come out a pixel short.
				int iWidth = (int)width;
				int iHeight = (int)height;
				try {
					Bitmap photo = Bitmap.createScaledBitmap(bitmap, iWidth, iHeight, true);

					// 축소한 이미지를 임시 파일로 저장한 뒤 업로드
					File path = new File(FileManager.getPath(this, FileManager.POS_TEMP));
					// The temporary directory is created if it is missing, so the file can be
					// opened.
					if (!path.exists())
						path.mkdirs();
					// The millisecond timestamp gives each upload its own file name.
					String url = FileManager.getPath(this, FileManager.POS_TEMP) + "/tmp_" + System.currentTimeMillis() + ".jpg";
					FileOutputStream fileOutputStream = new FileOutputStream(new File(url));
					BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
					// The image is saved as JPEG at quality 90, and the stream is flushed and
					// closed before the upload reads the file.
					photo.compress(CompressFormat.JPEG, 90, bos);
					bos.flush();
					bos.close();

					new UploadPhotoTask(MyProfileAlbumActivity.this, url, new UploadPhotoListener()).showProgress(true).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int page) {
		// Both arrows are shown first. Page 0 then hides the left arrow; otherwise, the last page
		// hides the right arrow.
		currentPage = page;
		titleBar.setText((page + 1) + "/" + preference.getMyPhotos().id.size());
		leftArrow.setVisibility(View.VISIBLE);
		rightArrow.setVisibility(View.VISIBLE);

		// The pressed cover icon appears on every page except page 0.
		represent.setImageResource(R.drawable.my_profile_album_btn_imgsetting_press);
		if (page == 0) {
			leftArrow.setVisibility(View.INVISIBLE);
			represent.setImageResource(R.drawable.my_profile_album_btn_imgsetting);
		}
		else if (page == mAdapter.getCount() - 1) {
			rightArrow.setVisibility(View.INVISIBLE);
		}
	}

}
