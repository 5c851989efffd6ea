/*
 * Shows and edits the signed-in user's own profile: a header with picture, nickname, age, intro
 * and visit counts, status rows for user code, friends, rank, beans and points, a group of
 * interest tags, and a pager of album photos. onCreate binds the views, then setMyProfileDetails
 * builds the tag and pager adapters from preference values, and onResume refreshes the pager, tags
 * and status rows from preference each time the screen returns. Taps start pick, crop,
 * add-interest or edit activities under request codes that onActivityResult dispatches on. Picked
 * album images go through crop, resize and upload as the profile picture, and cover taps scale,
 * save and upload an album photo. Task listeners write server results back into preference and
 * then redraw the affected views.
 */
package co.kr.ixmenex.frnz.page.more.myprofile;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.CirclePageIndicator;
import co.kr.ixmenex.frnz.custom.TagsViewEventListener;
import co.kr.ixmenex.frnz.custom.TagsViewGroup;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.Interests;
import co.kr.ixmenex.frnz.data.Photo;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.main.BaseApplication;
import co.kr.ixmenex.frnz.main.FullImageActivity;
import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.manager.FileManager;
import co.kr.ixmenex.frnz.page.more.RankActivity;
import co.kr.ixmenex.frnz.page.more.interest.InterestPage;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.RemoveProfilePictureTask;
import co.kr.ixmenex.frnz.tasks.UploadPhotoTask;
import co.kr.ixmenex.frnz.tasks.UploadProfilePictureTask;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import kr.co.ixmenex.api.IxmenexCpeReward;

public class MyProfileInfoActivity extends BaseActivity implements
		OnClickListener {
	
	/**
	 * Reports the album full-image event with the screen label as both category and screen and a
	 * value of 0.
	 */
	public void trackFullImageView(){
		trackScreenEvent(R.string.screen_myprofile,R.string.screen_myprofile,R.string.myprofile_album_fullimg,0);
	}

	/**
	 * Request codes that onActivityResult switches on; each must stay distinct or results would be
	 * routed to the wrong case.
	 */
	private static final int PICK_FROM_ALBUM = 0;
	private static final int CROP_FROM_ALBUM = 1;
	private static final int ADD_INTEREST = 2;
	private static final int ADD_PHOTO = 3;
	private static final int EDIT_PROFILE = 4;

	private ViewPager mPager;
	private CirclePageIndicator mIndicator;
	/**
	 * Created once in setMyProfileDetails; refreshInterestsTag and the ADD_INTEREST result clear
	 * and refill this same adapter, so they depend on it existing.
	 */
	ArrayAdapter<String> interestsAdapter;
	MyProfilePictureAdapter mAdapter;
	Interests interest;
	/**
	 * Photo list given to the pager adapter; refreshProfilePager refills its five parallel lists
	 * in place instead of replacing the object.
	 */
	Photo photos;
	View mProfileLayout;
	private ImageView mProfilePic;
	private TextView mProfileNameAge;
	private ImageView mProfileSex;
	private TextView mProfileIntroduce;
	private TextView mProfileVisit;
	private TextView mProfileUsercode;
	private TextView mProfileFriend;
	private TextView mProfileRank;
	private TextView mProfileBean;
	private TextView mProfilePoint;
	private TagsViewGroup mTagsView;
	private LayoutInflater mInflater;
	private View mProfilePanel;
	private ListView mFakeListView;
	private ScrollView mScrollView;

	UserProfile profile;
	View pagerCover;

	/**
	 * Holds the dialog currently shown so the dialog button listeners can close it.
	 */
	Dialog mDialog;

	/**
	 * Image picked for the profile picture, handed to the crop activity as its input.
	 */
	private Uri mImageCaptureUri;
	/**
	 * File name appended to the temp directory; getTempCropUri and the CROP_FROM_ALBUM case each
	 * build the path from it, so both must agree.
	 */
	private final String TEMP_CROP = "/temp_crop.jpg";

	/**
	 * On every touch, passes this view's vertical scroll offset to MyProfileTabActivity through
	 * its static context.
	 */
	private View.OnTouchListener mListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// track position
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
			}

			// Handle MyProfileTabActivity's touch events.

			((MyProfileTabActivity) MyProfileTabActivity.mContext).setScrollY(v.getScrollY());

			// Returning false leaves the touch unconsumed, so the view still handles it normally.
			return false;
		}

	};

	// Scrollview scroll listener
	private ViewTreeObserver.OnScrollChangedListener mScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
		public void onScrollChanged() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_profile_info);

		mScrollView = (ScrollView) findViewById(R.id.myprofile_info_scrollview);

		// set viewtreeobserver
		ViewTreeObserver vto = mScrollView.getViewTreeObserver();
		vto.addOnScrollChangedListener(mScrollListener);

		mPager = (ViewPager) findViewById(R.id.profile_pager);

		mIndicator = (CirclePageIndicator) findViewById(R.id.profile_indicator);
		// White fill for the current dot, fully transparent page colour and a 1-wide white stroke,
		// so the other dots show as outlined circles.
		mIndicator.setFillColor(Color.parseColor("#ffffff"));
		mIndicator.setPageColor(Color.parseColor("#00000000"));
		mIndicator.setStrokeWidth(1);
		mIndicator.setStrokeColor(Color.parseColor("#ffffff"));

		// Profile top part
		mProfileLayout = findViewById(R.id.profile_view);
		// A clickable header consumes taps that land on it, so they stop at the header.
		mProfileLayout.setClickable(true);
		mProfilePic = (ImageView) findViewById(R.id.profile_pic);
		mProfilePic.setOnClickListener(this);
		mProfileNameAge = (TextView) findViewById(R.id.profile_name_age);
		mProfileSex = (ImageView) findViewById(R.id.profile_sex);
		mProfileIntroduce = (TextView) findViewById(R.id.profile_introduce);
		mProfileVisit = (TextView) findViewById(R.id.profile_today);
		((ImageView) findViewById(R.id.edit_profile)).setOnClickListener(this);
		// Overlay shown over the pager when there are no photos; tapping it starts the ADD_PHOTO
		// image pick.
		pagerCover = (View) findViewById(R.id.prohibit_profile);
		pagerCover.setOnClickListener(this);
		((TextView) findViewById(R.id.prohibit_profile_msg1))
				.setVisibility(View.GONE);
		((TextView) findViewById(R.id.prohibit_profile_msg2))
				.setText(getString(R.string.register_my_photo));

		// Check if picture exist
		setupProfileScreen();

		// My status
		findViewById(R.id.myprofile_usercode_layout).setOnClickListener(this);
		mProfileUsercode = (TextView) findViewById(R.id.myprofile_info_code);
		// The code shown here is what a tap on the usercode row copies to the clipboard.
		mProfileUsercode.setText(preference.getMyUserCode());
		mProfileFriend = (TextView) findViewById(R.id.myprofile_info_friend);
		findViewById(R.id.myprofile_friend_more).setOnClickListener(this);
		mProfileRank = (TextView) findViewById(R.id.myprofile_info_rank);
		findViewById(R.id.myprofile_rank_more).setOnClickListener(this);
		mProfileBean = (TextView) findViewById(R.id.myprofile_info_bean);
		findViewById(R.id.myprofile_bean_more).setOnClickListener(this);
		mProfilePoint = (TextView) findViewById(R.id.myprofile_info_point);

		mTagsView = (TagsViewGroup) findViewById(R.id.tags);
		((ImageView) findViewById(R.id.tag_add_btn))
				.setVisibility(View.VISIBLE);

		((ImageView) findViewById(R.id.tag_add_btn)).setOnClickListener(this);

		// Must run after all views above are bound, since it writes into them and calls
		// setPicturePager.
		setMyProfileDetails();

		((MyProfileTabActivity) MyProfileTabActivity.mContext)
				.setHeaderHeight(mProfileLayout.getHeight());
	}

	/**
	 * Builds the interest tags, fills the header and status texts from preference, then sets up
	 * the photo pager. With no interests the tags view gets a single placeholder tag. The click
	 * listener tells the placeholder apart from real interests only by comparing the tag text with
	 * that same string.
	 */
	private void setMyProfileDetails() {
		// Interest data
		interest = preference.getMyInterests();
		// No interests: show one placeholder tag whose text is the register-interests prompt.
		if (interest.interestId.size() == 0) {
			ArrayList<String> tagStr = new ArrayList<String>();
			tagStr.add(getString(R.string.register_interests));
			interestsAdapter = new ArrayAdapter<String>(this,
					R.layout.tag_text, tagStr);

			// These are raw pixels, not dp, unlike the other branch.
			mTagsView.setPadding(105, 0, 0, 50);
		} else {
			// 30dp converted to pixels for the current density, e.g. 30 × 3.0 = 90px on a
			// density-3 screen.
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, this.getResources().getDisplayMetrics());
			mTagsView.setPadding(px, 0, px, px);
			interestsAdapter = new ArrayAdapter<String>(this, R.layout.tag_text,
					interest.subject);
		}
		mTagsView.setAdapter(interestsAdapter);

		mTagsView.setOnTagsViewEventListener(new TagsViewEventListener() {
			@Override
			public void onTagsViewEvent(View v) {
				// add interests
				if (((String) v.getTag())
						.equals(getString(R.string.register_interests))) {
					// The placeholder tag opens the add-interest dialog, whose result comes back
					// under ADD_INTEREST.
					trackScreenEvent(R.string.screen_myprofile,R.string.screen_myprofile,R.string.myprofile_addinterest,0);
					startActivityForResult(new Intent(
							MyProfileInfoActivity.this,
							AddInterestDialogActivity.class), ADD_INTEREST);
				} else {
					trackScreenEvent(R.string.screen_myprofile,R.string.screen_myprofile,R.string.profile_interests,0);
					Intent interestIntent = new Intent(
							MyProfileInfoActivity.this, InterestPage.class);
					// subject, interestId, isCommercial and commType are parallel lists sharing
					// one index; indexOf returns the first match, so two interests with the same
					// subject both open the first one.
					int index = interest.subject.indexOf((String) v.getTag());
					interestIntent.putExtra("interest_subj", (String) v.getTag());
					interestIntent.putExtra("interest_id",
							interest.interestId.get(index));
					interestIntent.putExtra("interest_commercial",
							interest.isCommercial.get(index));
					interestIntent.putExtra("interest_type",
							interest.commType.get(index));
					startActivity(interestIntent);
				}
			}
		});

		// Profile part
		mProfileNameAge.setText(new StringBuilder(String.valueOf(preference.getMyNickname()))
				.append(".").append(preference.getMyAge()).append(".")
				.toString());
		// E.g. 3 visits today and 120 in total give "Today. 3 | Total. 120".
		mProfileVisit.setText("Today. " + preference.getMyTodayVisitCount()
				+ " | Total. " + preference.getMyTotalVisitCount());
		mProfileIntroduce.setText(preference.getMyProfileMsg());
		// An empty stored URL shows the no-image drawable; otherwise the picture is loaded with
		// the app's small circle display options.
		if (!TextUtils.isEmpty(preference.getMyProfilePictureUrl()))
			ImageLoader.getInstance().displayImage(
					preference.getMyProfilePictureUrl(), mProfilePic,
					((BaseApplication) getApplicationContext()).gSmallCircleOption);
		else
			mProfilePic
					.setImageResource(R.drawable.myprofile_btn_noimages);

		mProfileFriend.setText(new StringBuilder(String.valueOf(preference
				.getMyFriendsNum())).append(getString(R.string.not_yet))
				.toString());
		// An empty ranking and a ranking of "0" both show the no-ranking text.
		if (TextUtils.isEmpty(preference.getMyRanking())
				|| preference.getMyRanking().equals("0")) {
			mProfileRank.setText(getString(R.string.no_ranking));
		} else {
			mProfileRank.setText(preference.getMyRanking());
		}
		mProfileBean.setText(preference.getBeans());
		mProfilePoint.setText(preference.getLattepoint());
		// Profile picture part

		setPicturePager();
	}

	/**
	 * The indicator is bound after the adapter is set, so it reads the page count from that
	 * adapter.
	 */
	private void setPicturePager() {
		photos = preference.getMyPhotos();

		mAdapter = new MyProfilePictureAdapter(this, photos);
		mPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mPager);

	}

	/**
	 * Only shows the cover; hiding it when photos exist is left to refreshProfilePager.
	 */
	private void setupProfileScreen() {
		// Check if picture exist
		if (preference.getMyPhotos().id.size() <= 0) {
			pagerCover.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * onResume also runs right after onCreate, so the first display is filled from preference
	 * twice.
	 */
	protected void onResume() {
		super.onResume();
		trackScreenEvent(R.string.screen_myprofile,R.string.screen_myprofile,R.string.myprofile_info,0);

		refreshProfilePager();
		refreshInterestsTag();
		refreshDetails();
	}

	/**
	 * Repeats the status-row part of setMyProfileDetails; a change to how a row is shown must be
	 * made in both places.
	 */
	private void refreshDetails() {

		mProfileFriend.setText(new StringBuilder(String.valueOf(preference
				.getMyFriendsNum())).append(getString(R.string.not_yet))
				.toString());
		if (TextUtils.isEmpty(preference.getMyRanking())
				|| preference.getMyRanking().equals("0")) {
			mProfileRank.setText(getString(R.string.no_ranking));
		} else {
			mProfileRank.setText(preference.getMyRanking());
		}
		mProfileBean.setText(preference.getBeans());
		mProfilePoint.setText(preference.getLattepoint());
	}

	/**
	 * Reuses the adapter created in setMyProfileDetails, so it must run after onCreate. The loop
	 * is bounded by interestId's size but reads subject, so both lists must have the same length.
	 */
	private void refreshInterestsTag() {
		interest = preference.getMyInterests();
		interestsAdapter.clear();
		// add data.
		if (interest.interestId.size() == 0) {
			interestsAdapter.add(getString(R.string.register_interests));
			mTagsView.setPadding(105, 0, 0, 50);
		} else {
			for (int i = 0; i < interest.interestId.size(); i++) {
				interestsAdapter.add(interest.subject.get(i));
			}
		}
		// refresh the list.
		mTagsView.setAdapter(interestsAdapter);
	}

	/**
	 * Does nothing before setPicturePager has made the adapter. With photos it hides the cover,
	 * refills the shared list, notifies the adapter and returns to the first page; with none it
	 * shows the cover and leaves the list as it was.
	 */
	private void refreshProfilePager() {
		if (mAdapter != null) {
			if (preference.getMyPhotos().id.size() > 0) {
				pagerCover.setVisibility(View.GONE);
				resetPhotoList();
				Photo temp = preference.getMyPhotos();
				// A fresh read from preference; all five lists are read with the index of id, so
				// they must have the same length.
				for (int i = 0; i < temp.id.size(); i++) {
					photos.id.add(temp.id.get(i));
					photos.url.add(temp.url.get(i));
					photos.thumbUrl.add(temp.thumbUrl.get(i));
					photos.coverImageStatus.add(temp.coverImageStatus.get(i));
					photos.registerDate.add(temp.registerDate.get(i));
				}
				mAdapter.notifyDataSetChanged();
				mPager.setCurrentItem(0);
			}
			else
				pagerCover.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears all five lists together so they stay aligned by index.
	 */
	private void resetPhotoList() {
		photos.id.clear();
		photos.url.clear();
		photos.thumbUrl.clear();
		photos.coverImageStatus.clear();
		photos.registerDate.clear();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.profile_pic:
			// With a stored picture URL, offers show original, change or delete; with an empty one
			// it goes straight to the album pick.
			if (!preference.getMyProfilePictureUrl().equals("")) {
				mDialog = DialogView.SimpleThreeButtonDialog(this,
						getString(R.string.profile_picture_originalshow),
						getString(R.string.profile_picture_change),
						getString(R.string.profile_picture_delete),
						new ClickShowOriginal(), new ClickChange(),
						new ClickDelete(), true);
				mDialog.show();
			} else {
				getPictureFromAlbum();
			}
			break;
		case R.id.myprofile_usercode_layout:
			// Uses the older android.text clipboard API to put the user code on the clipboard as
			// plain text.
			ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			cm.setText(mProfileUsercode.getText());
			Toast.makeText(this, getString(R.string.copied), Toast.LENGTH_SHORT)
					.show();
			break;
		case R.id.myprofile_friend_more:
			// More friend
			trackScreenEvent(R.string.screen_myprofile,R.string.screen_myprofile,R.string.people_friend,0);
			// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainTabActivity; the
			// extra asks it to switch to the friend tab.
			Intent friendIntent = new Intent(this, MainTabActivity.class);
			friendIntent.putExtra("moveto_friend", true);
			friendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(friendIntent);
			break;
		case R.id.myprofile_rank_more:
			trackScreenEvent(R.string.screen_myprofile,R.string.screen_myprofile,R.string.profile_rank,0);
			Intent rankIntent = new Intent(this, RankActivity.class);
			startActivity(rankIntent);
			break;
		case R.id.myprofile_bean_more:
			trackScreenEvent(R.string.screen_myprofile,R.string.screen_myprofile,R.string.myprofile_mint,0);
			Intent mintIntent = new Intent(this, PurchaseMintActivity.class);
			startActivity(mintIntent);
			break;
		case R.id.prohibit_profile:
			// Picks an album photo under ADD_PHOTO, not the profile picture, so no crop step
			// follows.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("vnd.android.cursor.dir/image");
			startActivityForResult(intent, ADD_PHOTO);
			break;
		case R.id.edit_profile:
			startActivityForResult(new Intent(this,
					EditProfileDialogActivity.class), EDIT_PROFILE);
			break;
		case R.id.tag_add_btn:
			// At most 30 interests; at 30 or more a one-button dialog shows instead and closes
			// itself on confirm.
			if (interest.interestId.size() < 30) {
				trackScreenEvent(R.string.screen_myprofile,R.string.screen_myprofile,R.string.myprofile_addinterest,0);
				startActivityForResult(new Intent(this,
						AddInterestDialogActivity.class), ADD_INTEREST);
			} else {
				mDialog = DialogView
						.oneButtonDialogShow(this,
								getString(R.string.add_interest_max),
								getString(R.string.confirm),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogView.closeDialog(mDialog);
									}
								});
				mDialog.show();
			}
			break;
		}
	}

	/**
	 * The result arrives as PICK_FROM_ALBUM, which then starts the crop step.
	 */
	private void getPictureFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("vnd.android.cursor.dir/image");
		startActivityForResult(intent, PICK_FROM_ALBUM);
	}

	/**
	 * Creates the temp directory if needed, so the crop activity has a place to write its output
	 * file.
	 */
	private Uri getTempCropUri() {
		// Input cropped image
		File path = new File(
				FileManager.getPath(this, FileManager.POS_TEMP));

		if (!path.exists()) {
			path.mkdirs();
		}

		String filePath = FileManager.getPath(this, FileManager.POS_TEMP)
				+ TEMP_CROP;
		return Uri.fromFile(new File(filePath));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed activity result ends here for every request code.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case ADD_PHOTO:

			Uri selectedImage = data.getData();

			// call Add Photo task

			try {
				// Decodes the whole picked image; if it cannot be decoded, the case ends without
				// uploading.
				Bitmap bitmap = BitmapFactory
						.decodeStream(getContentResolver().openInputStream(
								selectedImage));
				if (bitmap == null)
					break;

				Display display = getWindowManager().getDefaultDisplay();
				int screenWidth = display.getWidth();
				int screenHeight = display.getHeight();

				float width = bitmap.getWidth();
				float height = bitmap.getHeight();

				// Wider images are limited by screen width, others by screen height; scale/100
				// reduces to screen/size. E.g. 2000×1000 on a 1080-wide screen: percente 20, scale
				// 54, giving 1080×540. Images already within the screen are kept at their size.
				if (width > height) {
					if (width > screenWidth) {
						float percente = width / 100;
						float scale = (float) screenWidth / percente;
						width *= (scale / 100);
						height *= (scale / 100);
					}
				} else if (height > screenHeight) {
					float percente = height / 100;
					float scale = (float) screenHeight / percente;
					width *= (scale / 100);
					height *= (scale / 100);
				}

				// The cast truncates, so fractional sizes round down.
				int widthPx = (int) width;
				int heightPx = (int) height;

				try {
					Bitmap photo = Bitmap.createScaledBitmap(bitmap, widthPx, heightPx, true);
					File path = new File(
							FileManager.getPath(this, FileManager.POS_TEMP));

					if (!path.exists()) {
						path.mkdirs();
					}

					// A timestamp in the file name gives each saved copy its own name in the temp
					// directory.
					String url = FileManager.getPath(this,
							FileManager.POS_TEMP)
							+ "/tmp_"
							+ System.currentTimeMillis() + ".jpg";
					FileOutputStream fileOutputStream = new FileOutputStream(
							new File(url));
					BufferedOutputStream bos = new BufferedOutputStream(
							fileOutputStream);
					// Re-encodes as JPEG at quality 90 before upload.
					photo.compress(Bitmap.CompressFormat.JPEG, 90, bos);
					bos.flush();
					bos.close();

					// Uploads the saved file; on success UploadPhotoListener stores the returned
					// string and redraws the pager.
					new UploadPhotoTask(this, url, new UploadPhotoListener())
							.showProgress(true).execute();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			break;

		case PICK_FROM_ALBUM:
			try {

				mImageCaptureUri = data.getData();
				// Sends the picked image to the system crop action with a 1:1 aspect ratio and
				// JPEG output.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(mImageCaptureUri, "image/*");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("scale", true);
				intent.putExtra("type", "ALBUM");
				intent.putExtra("outputFormat",
						Bitmap.CompressFormat.JPEG.toString());
				// Output goes to the temp crop file, which the CROP_FROM_ALBUM case reads back by
				// the same path.
				intent.putExtra("output", getTempCropUri());

				startActivityForResult(intent, CROP_FROM_ALBUM);
			} catch (Exception e) {
			}
			break;

		case CROP_FROM_ALBUM:
			// Upload cropped image
			if (data != null) {
				String filePath = FileManager.getPath(this,
						FileManager.POS_TEMP) + TEMP_CROP;
				// Shrinks the cropped file in place before UploadProfilePictureTask sends it.
				resizeProfilePictureSize(filePath);
				new UploadProfilePictureTask(this, filePath,
						new UploadProfilePictureListener()).showProgress(true)
						.execute();
			}
			break;

		case ADD_INTEREST:
			// refresh interest.
			if (preference.getMyInterests().equals("")) {
				int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.getResources().getDisplayMetrics());
				mTagsView.setPadding(px, 0, px, px);
			}

			// The dialog returns the interests as one string; preference stores it and
			// getMyInterests reads it back as parallel lists.
			String addedInterest = data.getStringExtra("post_addinterest");
			preference.setMyInterests(addedInterest);
			interest = preference.getMyInterests();

			interestsAdapter.clear();

			// Rebuilds the tags from the fresh lists, following the same pattern as
			// refreshInterestsTag.
			for (int i = 0; i < interest.interestId.size(); i++) {
				interestsAdapter.add(interest.subject.get(i));
			}

			mTagsView.setAdapter(interestsAdapter);
			break;
		// The edit dialog saves to preference, so only the name, age and intro are re-read here.
		case EDIT_PROFILE:
			mProfileNameAge.setText(new StringBuilder(String.valueOf(preference
					.getMyNickname())).append(".").append(preference.getMyAge())
					.append(".").toString());
			mProfileIntroduce.setText(preference.getMyProfileMsg());
			break;
		}
	}

	/**
	 * Closes the choice dialog, then opens the original-size picture URL full screen.
	 */
	private class ClickShowOriginal implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			DialogView.closeDialog(mDialog);
			trackScreenEvent(R.string.screen_myprofile,R.string.screen_myprofile,R.string.myprofile_profile_full,0);

			Intent fullImageIntent = new Intent(MyProfileInfoActivity.this,
					FullImageActivity.class);
			fullImageIntent.putExtra("full_profile_pic", preference
					.getMyProfileOrigPictureUrl());
			startActivity(fullImageIntent);

		}
	}

	/**
	 * Replacing the picture uses the same pick, crop and upload path as setting one for the first
	 * time.
	 */
	private class ClickChange implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			DialogView.closeDialog(mDialog);
			trackScreenEvent(R.string.screen_myprofile,R.string.screen_myprofile,R.string.myprofile_profile_change,0);
			getPictureFromAlbum();
		}
	}

	/**
	 * Starts the removal task; the preference URL and the image are cleared only if it succeeds.
	 */
	private class ClickDelete implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			DialogView.closeDialog(mDialog);
			trackScreenEvent(R.string.screen_myprofile,R.string.screen_myprofile,R.string.myprofile_profile_delete,0);
			new RemoveProfilePictureTask(MyProfileInfoActivity.this,
					new RemoveProfilePictureListener()).showProgress(true)
					.execute();
		}
	}

	/**
	 * Clearing the stored URL makes the next tap on the picture go straight to the album pick.
	 */
	class RemoveProfilePictureListener extends PostTaskListener {

		@Override
		public void onSuccess(Object obj) {
			preference.setMyProfilePictureUrl("");
			mProfilePic.setImageResource(R.drawable.myprofile_btn_noimages);
		}
	}

	/**
	 * The task result is the photo string, stored through setMyPhotos; refreshProfilePager then
	 * reads the list back from preference.
	 */
	class UploadPhotoListener extends PostTaskListener {

		@Override
		public void onSuccess(Object obj) {
			String url = (String) obj;
			preference.setMyPhotos(url);
			refreshProfilePager();
		}
	}

	/**
	 * The result map carries the small-image and original-image URLs; both are stored before the
	 * small one is shown.
	 */
	class UploadProfilePictureListener extends PostTaskListener {

		@Override
		public void onSuccess(Object obj) {
			trackScreenEvent(R.string.screen_myprofile,R.string.screen_myprofile,R.string.myprofile_profile_register,0);
			@SuppressWarnings("unchecked")
			Map<String, String> result = (Map<String, String>) obj;
			preference.setMyProfilePictureUrl(result.get("profile_image_url"));
			preference.setMyProfileOrigPictureUrl(result
					.get("profile_image_org_url"));
			ImageLoader.getInstance().displayImage(
					preference.getMyProfilePictureUrl(), mProfilePic,
					((BaseApplication) getApplicationContext()).gSmallCircleOption);
			// Runs the reward call after a successful upload; its outcome is only logged.
			IxmenexCpeReward ixmenexCpeReward = new IxmenexCpeReward(MyProfileInfoActivity.this);
			ixmenexCpeReward.setIxmenexCpeRewardCallback(new IxmenexCpeReward.IxmenexCpeRewardCallback() {
				@Override
				public void onResult(boolean result, Integer step, String message) {
					Log.d("cpe", "===== result boolean : "+result + "===== result message : "+message + "======result step : "+step);
				}
			});
			ixmenexCpeReward.execute();
		}
	}

	/**
	 * Applies the same screen-bound scaling as the ADD_PHOTO case and overwrites the file at path.
	 * If decoding fails the file is left unchanged, and the caller still uploads it.
	 */
	private void resizeProfilePictureSize(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null)
			return;

		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		float width = bitmap.getWidth();
		float height = bitmap.getHeight();

		if (width > height) {
			if (width > screenWidth) {

				// Calculate percent
				float percente = width / 100;
				float scale = (float) screenWidth / percente;
				width *= (scale / 100);
				height *= (scale / 100);
			}
		} else if (height > screenHeight) {
			float percente = height / 100;
			float scale = (float) screenHeight / percente;
			width *= (scale / 100);
			height *= (scale / 100);
		}

		int widthPx = (int) width;
		int heightPx = (int) height;

		try {
			Bitmap photo = Bitmap.createScaledBitmap(bitmap, widthPx, heightPx,
					true);

			// Writes back to the same path it read from, replacing the cropped file.
			FileOutputStream fileOutputStream = new FileOutputStream(new File(
					path));
			BufferedOutputStream bos = new BufferedOutputStream(
					fileOutputStream);

			photo.compress(Bitmap.CompressFormat.JPEG, 90, bos);

			bos.flush();
			bos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
