/*
 * Shows another user's profile: a header with a photo carousel, nickname, gender dot, visit counts
 * and introduction sits above a tab pager of five fragment pages (about, board, likes, following,
 * follower). onCreate wires the views and starts a UserProfileTask, and its listener fills the
 * header, builds the user object and sets the follow buttons. Fragments register their tags
 * through setTagList and setVisiblePageTag and report scrolling through setScrollY. The activity
 * then moves the shared header and passes the same offset to the other registered pages. The
 * follow, block, report and picture actions all wait for the profile response, because they check
 * that user is non-null.
 */
package co.kr.ixmenex.frnz.profile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.ixmenex.frnz.util.CommonUtils;
import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.CirclePageIndicator;
import co.kr.ixmenex.frnz.custom.TabMiddleIndicator;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.Photo;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.main.BaseApplication;
import co.kr.ixmenex.frnz.main.FullImageActivity;
import co.kr.ixmenex.frnz.manager.DataBaseManager;
import co.kr.ixmenex.frnz.manager.FileManager;
import co.kr.ixmenex.frnz.tasks.BlockUserTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.RequestFollowTask;
import co.kr.ixmenex.frnz.tasks.RequestUnfollowTask;
import co.kr.ixmenex.frnz.tasks.UserProfileTask;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the back button, the menu, both follow buttons, the profile picture and the
 * empty-photo cover, as registered in onCreate.
 */
public class ProfileViewActivity <profileResult> extends BaseActivity implements OnClickListener {
	private final String TEMP_CROP = "/temp_crop.jpg";

	/**
	 * Request code that getPictureFromAlbum passes to startActivityForResult when it opens the
	 * image picker.
	 */
	private static final int PICK_FROM_ALBUM = 0;
	private static final int CROP_FROM_ALBUM = 1;

	private static final int ADD_INTEREST = 2;
	private static final int ADD_PHOTO = 3;
	private static final int EDIT_PROFILE = 4;
	
	/**
	 * Page indices of the tab pager. getItem, reload, loadPage, setScrollerReset and setScrollY
	 * map positions to fragment types through these, and page titles come from
	 * profile_string_array at the same index.
	 */
	public static final int PROFILE_ABOUT = 0;
	public static final int PROFILE_BOARD = 1;
	public static final int PROFILE_LIKES = 2;
	public static final int PROFILE_FOLLOWING = 3;
	public static final int PROFILE_FOLLOWER = 4;
	
	/**
	 * Intent extra keys that onCreate reads into the static userId and fromRanking.
	 */
	public static final String USER_ID_TO_PROFILE = "userid_profile";
	public static final String FROM_RANKING = "from_ranking";

	Map<String, String> profileResult;
	/**
	 * Static, so it holds the id from the most recently created instance; UserProfileListener
	 * copies it into the new UserProfile.
	 */
	public static String userId;
	public static String fromRanking;
	
	/**
	 * Starts empty and is replaced in onCreate. Its length sets the adapter's page count, the size
	 * of tagList and the offscreen page limit.
	 */
	private static String[] CONTENT = new String[0];
	/**
	 * Fragment tag for each page index, filled by setTagList. An entry stays null until that page
	 * registers, and setScrollY skips null entries.
	 */
	private static String[] tagList;
	
	/**
	 * Tag of the page whose scroll drives the header; reload, loadPage and setScrollerReset use it
	 * to look up the current fragment.
	 */
	private static String visiblePageTag = null;
	/**
	 * This screen's follow state, set from the profile response and flipped optimistically on the
	 * follow button; read by the block and report dialogs.
	 */
	public boolean isFriend = false;

	
	Dialog mDialog;
	
	private ViewPager pager;

	FragmentPagerAdapter adapter;

	private View mHeader;

	private TextView mProfileNameAge;
	private TextView mProfileTotal;
	private TextView mProfileToday;
	private TextView mProfileIntroduce;
	private ImageView mProfilePic;

	private View mTopNickname;

	private ImageView mProfileSex;

	private ViewPager mPager;
	private CirclePageIndicator mIndicator;

	ProfilePictureAdapter mAdapter;
	
	/**
	 * Last offset applied to mHeader. setScrollY compares the new clamped value with it and does
	 * nothing when they are equal.
	 */
	private int translationY;
	
	/**
	 * Logs a full-image event on the user-profile screen, always with value 0.
	 */
	public void trackFullImageView() {
		trackScreenEvent(R.string.screen_userprofile, R.string.screen_userprofile, R.string.rank_userprofile_fullimg, 0);
		
		
	}
	
	/**
	 * Lets other components log an event through this activity's tracking, with the value fixed at
	 * 0.
	 */
	public void trackExternalEvent(int screen, int category, int action) {
		trackScreenEvent(screen, category, action, 0);
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_tab_layout);		
		
		
		// The titles array decides how many pages exist, and tagList is sized to match so each
		// page index has a slot.
		CONTENT = getResources().getStringArray(R.array.profile_string_array);
		tagList = new String[CONTENT.length];
		userId = getIntent().getStringExtra(USER_ID_TO_PROFILE);
		fromRanking = getIntent().getStringExtra(FROM_RANKING);
		
		adapter = new ProfileViewAdapter(getSupportFragmentManager());

		pager = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.setPageMargin(10);
		pager.setPageMarginDrawable(R.color.pager_divider);
		// A limit equal to the page count keeps every page's fragment attached, so tags recorded
		// in tagList still resolve when setScrollY syncs the hidden pages.
		pager.setOffscreenPageLimit(CONTENT.length);
		pager.setCurrentItem(0);

		TabMiddleIndicator indicator = (TabMiddleIndicator)findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		mHeader = findViewById(R.id.header);
		
		mPager = (ViewPager) findViewById(R.id.profile_pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.profile_indicator);

		// White filled dots with a transparent page color, so only the current photo's dot is
		// filled.
		mIndicator.setCentered(true);
		mIndicator.setFillColor(Color.parseColor("#ffffff"));
		mIndicator.setPageColor(Color.parseColor("#00000000"));
		mIndicator.setStrokeWidth(1);
		mIndicator.setStrokeColor(Color.parseColor("#ffffff"));
		
		mProfileLayout = findViewById(R.id.profile_view);
		mProfilePic = (ImageView) findViewById(R.id.profile_pic);
		mProfilePic.setOnClickListener(this);
		mProfileNameAge = (TextView) findViewById(R.id.profile_name_age);
		
		mProfileSex = (ImageView) findViewById(R.id.profile_sex);
		
		// Gender is shown through genderDot, which UserProfileListener sets, and not through this
		// image.
		mProfileSex.setVisibility(View.GONE);
		
		genderDot = (ImageView) findViewById(R.id.gender_dot);
		
		mProfileToday = (TextView) findViewById(R.id.profile_today);
		mProfileTotal = (TextView) findViewById(R.id.profile_total);
		mProfileIntroduce = (TextView) findViewById(R.id.profile_introduce);
		
		findViewById(R.id.profile_friend_add).setOnClickListener(this);
		findViewById(R.id.profile_friend_delete).setOnClickListener(this);

		findViewById(R.id.back_btn).setVisibility(View.VISIBLE);		
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.navi_menu).setOnClickListener(this);
		
		// Overlay on the photo pager. setPicturePager and refreshProfilePager show it when there
		// are no photos.
		pagerCover = findViewById(R.id.prohibit_profile);
		pagerCover.setOnClickListener(this);
		((TextView)findViewById(R.id.prohibit_profile_msg1)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.prohibit_profile_msg2)).setVisibility(View.GONE);
		
		mTopNickname = findViewById(R.id.top_nickname_zone);
		// The top nickname bar starts fully transparent, and setScrollY fades it in as the header
		// collapses.
		mTopNickname.setAlpha(0);
		
		// Its UserProfileListener fills the header. Until that succeeds user stays null and the
		// guarded click actions do nothing.
		new UserProfileTask(this, userId, fromRanking, new UserProfileListener()).showProgress(true).execute();
	}

	/**
	 * Each get*Fragment method creates a fresh fragment titled by CONTENT at the wrapped index;
	 * with five titles, position 3 reads CONTENT[3].
	 */
	ProfileViewFragment getAboutFragment(int position) {
		ProfileViewFragment view = new ProfileViewFragment().create(CONTENT[position % CONTENT.length], position);
		return view;
	}
	
	ProfileBoardFragment getBoardFragment(int position) {
		ProfileBoardFragment view = new ProfileBoardFragment().create(CONTENT[position % CONTENT.length], position);
		return view;
	}

	ProfileLikesFragment getLikesFragment(int position) {
		ProfileLikesFragment view = new ProfileLikesFragment().create(CONTENT[position % CONTENT.length], position);
		return view;
	}
	
	ProfileFollowingFragment getFollowingFragment(int position) {
		ProfileFollowingFragment view = new ProfileFollowingFragment().create(CONTENT[position % CONTENT.length], position);
		return view;
	}
	
	ProfileFollowerFragment getFollowerFragment(int position) {
		ProfileFollowerFragment view = new ProfileFollowerFragment().create(CONTENT[position % CONTENT.length], position);
		return view;
	}
	
	/**
	 * Builds one fragment type per page index and takes its titles from CONTENT.
	 */
	class ProfileViewAdapter extends FragmentPagerAdapter {

		public ProfileViewAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
				// Maps positions 0 to 4 to their fragment types; any other position yields null.
				return position == PROFILE_ABOUT ? getAboutFragment(position) : 
					(position == PROFILE_BOARD ? getBoardFragment(position) : 
						(position == PROFILE_LIKES ? getLikesFragment(position) : 
							(position == PROFILE_FOLLOWING ? getFollowingFragment(position) : 
								(position == PROFILE_FOLLOWER ? getFollowerFragment(position) : null))));
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are the array entries in upper case, wrapped by the same modulo as the
			// fragment factories.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
		
		@Override
		public void destroyItem(View pager, int position, Object view) {
		}

	}
	
	/**
	 * Page to select on the next onResume; -1 means there is no pending selection.
	 */
	private int indicatorIndex = 0;
	
	/**
	 * Takes effect on the next onResume, which jumps to this page without animation.
	 */
	public void setIndicatorIndex (int index) {
		indicatorIndex = index;
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_info, 0);
		// Applies the pending page once and then clears it to -1, so later resumes keep the page
		// the user chose.
		if(indicatorIndex >= 0) {
			pager.setCurrentItem(indicatorIndex, false);
			indicatorIndex = -1;
		}
		
		// Re-applies the cover state and rewinds the photo carousel each time the screen resumes.
		refreshProfilePager();
	}

	/**
	 * Called by fragments with their page index. The index must be below CONTENT.length, the size
	 * of tagList.
	 */
	public void setTagList(int id, String visiblePageTag) {
		this.tagList[id] = visiblePageTag;
	}
	
	/**
	 * Stored statically. When the preference field is set, the newly visible fragment also has its
	 * scroller reset.
	 */
	public void setVisiblePageTag(String visiblePageTag) {
		ProfileViewActivity.visiblePageTag = visiblePageTag;
		if(preference != null) {
			setScrollerReset();
		}
	}

	public String getVisiblePageTag() {
		return visiblePageTag;
	}

	/**
	 * Dispatches reload to the fragment of the current page found by visiblePageTag. The about
	 * page has no branch here, and a missing fragment is ignored.
	 */
	public void reload() {
		if(pager.getCurrentItem() == PROFILE_BOARD) {
			ProfileBoardFragment fragView = (ProfileBoardFragment)this.getSupportFragmentManager().findFragmentByTag(visiblePageTag);
			if(fragView != null) {
				fragView.reload();
			}
		} else if(pager.getCurrentItem() == PROFILE_LIKES) {
			ProfileLikesFragment fragView = (ProfileLikesFragment)this.getSupportFragmentManager().findFragmentByTag(visiblePageTag);
			if(fragView != null) {
				fragView.reload();
			}
		} else if(pager.getCurrentItem() == PROFILE_FOLLOWING) {
			ProfileFollowingFragment fragView = (ProfileFollowingFragment)this.getSupportFragmentManager().findFragmentByTag(visiblePageTag);
			if(fragView != null) {
				fragView.reload();
			}
		} else if(pager.getCurrentItem() == PROFILE_FOLLOWER) {
			ProfileFollowerFragment fragView = (ProfileFollowerFragment)this.getSupportFragmentManager().findFragmentByTag(visiblePageTag);
			if(fragView != null) {
				fragView.reload();
			}
		}
	}
	
	/**
	 * Same lookup as reload, but covers all five pages.
	 */
	public void loadPage() {
		if(pager.getCurrentItem() == PROFILE_ABOUT) {
			ProfileViewFragment fragView = (ProfileViewFragment)this.getSupportFragmentManager().findFragmentByTag(visiblePageTag);
			if(fragView != null) {
				fragView.loadPage();
			}
		} else if(pager.getCurrentItem() == PROFILE_BOARD) {
			ProfileBoardFragment fragView = (ProfileBoardFragment)this.getSupportFragmentManager().findFragmentByTag(visiblePageTag);
			if(fragView != null) {
				fragView.loadPage();
			}
		} else if(pager.getCurrentItem() == PROFILE_LIKES) {
			ProfileLikesFragment fragView = (ProfileLikesFragment)this.getSupportFragmentManager().findFragmentByTag(visiblePageTag);
			if(fragView != null) {
				fragView.loadPage();
			}
		} else if(pager.getCurrentItem() == PROFILE_FOLLOWING) {
			ProfileFollowingFragment fragView = (ProfileFollowingFragment)this.getSupportFragmentManager().findFragmentByTag(visiblePageTag);
			if(fragView != null) {
				fragView.loadPage();
			}
		} else if(pager.getCurrentItem() == PROFILE_FOLLOWER) {
			ProfileFollowerFragment fragView = (ProfileFollowerFragment)this.getSupportFragmentManager().findFragmentByTag(visiblePageTag);
			if(fragView != null) {
				fragView.loadPage();
			}
		}
	}

	/**
	 * Resets the scroller of the current page's fragment. setVisiblePageTag calls it when the
	 * visible page changes.
	 */
	public void setScrollerReset() {
		if(pager.getCurrentItem() == PROFILE_ABOUT) {
			ProfileViewFragment fragView = (ProfileViewFragment)this.getSupportFragmentManager().findFragmentByTag(visiblePageTag);
			if(fragView != null) {
				fragView.setScrollerReset();
			}
		} else if(pager.getCurrentItem() == PROFILE_BOARD) {
			ProfileBoardFragment fragView = (ProfileBoardFragment)this.getSupportFragmentManager().findFragmentByTag(visiblePageTag);
			if(fragView != null) {
				fragView.setScrollerReset();
			}
		} else if(pager.getCurrentItem() == PROFILE_LIKES) {
			ProfileLikesFragment fragView = (ProfileLikesFragment)this.getSupportFragmentManager().findFragmentByTag(visiblePageTag);
			if(fragView != null) {
				fragView.setScrollerReset();
			}
		} else if(pager.getCurrentItem() == PROFILE_FOLLOWING) {
			ProfileFollowingFragment fragView = (ProfileFollowingFragment)this.getSupportFragmentManager().findFragmentByTag(visiblePageTag);
			if(fragView != null) {
				fragView.setScrollerReset();
			}
		} else if(pager.getCurrentItem() == PROFILE_FOLLOWER) {
			ProfileFollowerFragment fragView = (ProfileFollowerFragment)this.getSupportFragmentManager().findFragmentByTag(visiblePageTag);
			if(fragView != null) {
				fragView.setScrollerReset();
			}
		}
	}
	
	@SuppressLint("NewApi")
	public void setScrollY(String tag, int y) {
		// Only the visible page moves the header; scroll reports from the other pages are ignored.
		if(tag.equals(visiblePageTag)) {
			// Collapse limit: the photo background height minus the indicator and nickname bar
			// heights, made negative. For example, with heights 600, 100 and 150 it is -350.
			int headerSize = -findViewById(R.id.profile_photo_empty_bg).getHeight() + findViewById(R.id.indicator).getHeight()+findViewById(R.id.top_nickname_zone).getHeight();
			// Stops the header at the collapse limit: with a limit of -350, y = -500 becomes -350,
			// while y = -100 passes through unchanged.
			int tempY = Math.max(y, headerSize);
			if(translationY != tempY) {
				translationY = tempY;
				mHeader.setTranslationY(translationY);
				// Fades the nickname bar as the header collapses: -175 / -350 gives alpha 0.5, 0
				// at rest and 1 when fully collapsed.
				mTopNickname.setAlpha((float)translationY/headerSize);
				
				// Passes the same offset to every other registered page, so a page the user
				// switches to lines up with the header.
				for(int i=0; i<CONTENT.length; i++) {
					if(tagList[i] != null && !visiblePageTag.equals(tagList[i])) {
						if(i==PROFILE_ABOUT) {
							ProfileViewFragment frag = (ProfileViewFragment) this.getSupportFragmentManager().findFragmentByTag(tagList[i]);
							frag.setScrollY(translationY);
						} else if(i==PROFILE_BOARD) {
							ProfileBoardFragment frag = (ProfileBoardFragment) this.getSupportFragmentManager().findFragmentByTag(tagList[i]);
							frag.setScrollY(translationY);
						}else if(i==PROFILE_LIKES) {
							ProfileLikesFragment frag = (ProfileLikesFragment) this.getSupportFragmentManager().findFragmentByTag(tagList[i]);
							frag.setScrollY(translationY);
						}else if(i==PROFILE_FOLLOWING) {
							ProfileFollowingFragment frag = (ProfileFollowingFragment) this.getSupportFragmentManager().findFragmentByTag(tagList[i]);
							frag.setScrollY(translationY);
						}else if(i==PROFILE_FOLLOWER) {
							ProfileFollowerFragment frag = (ProfileFollowerFragment) this.getSupportFragmentManager().findFragmentByTag(tagList[i]);
							frag.setScrollY(translationY);
						}
					}
				}
			}
		}
	}

	/**
	 * Raw photos JSON text from the profile response; it is passed unchanged to
	 * ProfilePictureAdapter.
	 */
	private String photosStr;
	private String userNickname;
	private ImageView genderDot; 

	View mProfileLayout;
	private View pagerCover;
	
	/**
	 * Fills the header from the profile response and sets user and isFriend, which the click
	 * handlers depend on.
	 */
	class UserProfileListener extends PostTaskListener  {
		@Override
		public void onSuccess(Object result) {
			// UserProfileTask delivers the profile as a map of string fields keyed by the server's
			// names.
			Map<String, String> data = (Map<String, String>) result;

			// Builds user, the only object the follow, block, report and picture actions read the
			// id and images from.
			user = new UserProfile();
			user.setUserId(userId);
			user.setEmail(data.get("email"));
			user.setUserName(data.get("nickname"));
			user.setUserPictureUrl(data.get("profile_image_url"));
			user.setProfileOrigImage(data.get("profile_image_org_url"));
			photosStr = data.get("photos"); 
			
			setPicturePager(photosStr);
			userNickname = data.get("nickname");
			mProfileNameAge.setText(userNickname);
			((TextView)findViewById(R.id.top_nickname)).setText(userNickname);
			
			int resDot = 0;
			
			// Expects a gender value in the response. Any value other than "m" gets the female
			// dot.
			if(data.get("gender").equals("m")) {
				resDot = R.drawable.person_list_gender_point_male;
			} else {
				resDot = R.drawable.person_list_gender_point_female;
			}
			genderDot.setImageResource(resDot);
			
			mProfileToday.setText(getResources().getString(R.string.profile_today)+" "+data.get("today_visit_cnt"));
			mProfileTotal.setText(getResources().getString(R.string.profile_total)+" "+data.get("visit_cnt"));
			
			mProfileIntroduce.setText(data.get("profile_message"));
			
			// A missing image URL shows the placeholder thumbnail in place of a remote load.
			if(data.get("profile_image_url") != null) {
				ImageLoader.getInstance().displayImage(data.get("profile_image_url"), mProfilePic, ((BaseApplication)getApplicationContext()).gLargeCircleOption);	
			} else {
				mProfilePic.setImageResource(R.drawable.userprofile_thumb_non);
			}
			
			
			// Only the value "y" counts as following. Any other value, or none at all, shows the
			// add button and tracks the screen as a non-friend profile.
			if("y".equals(data.get("follow_fl"))) {
				trackScreen(R.string.screen_friendprofile);
				isFriend = true;
				findViewById(R.id.profile_friend_add).setVisibility(View.GONE);
				findViewById(R.id.profile_friend_delete).setVisibility(View.VISIBLE);
			} else {
				trackScreen(R.string.screen_userprofile);
				isFriend = false;
				findViewById(R.id.profile_friend_add).setVisibility(View.VISIBLE);
				findViewById(R.id.profile_friend_delete).setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onException(Object result) {
			mProfilePic.setImageResource(R.drawable.userprofile_thumb_non);
		}
		
		/**
		 * Parses a JSON array of objects into the parallel lists of one Photo. Each object needs
		 * all five keys.
		 */
		private void setPicturePager(String photos) {
			Photo photo = new Photo();
			String photosStr = photos;
			
			try {
				JSONArray Array = new JSONArray(photosStr);
				 for (int i=0; i<Array.length(); i++) {
					JSONObject  jsonObjectA = Array.getJSONObject(i);
					photo.id.add(jsonObjectA.getString("photo_id"));
					photo.url.add(jsonObjectA.getString("photo_org_url"));
					photo.thumbUrl.add(jsonObjectA.getString("photo_url"));
					photo.coverImageStatus.add(jsonObjectA.getString("profile_cover_image_fl"));
					photo.registerDate.add(jsonObjectA.getString("register_dt"));
				 }
				 
				 // The photo count decides whether the cover or the carousel is shown, here and
				 // later in refreshProfilePager.
				 coverPageNum = Array.length();
				 
			} catch (JSONException e) {
				// Any parse error, including a missing key, sets the count to 0 and shows the
				// cover even if earlier entries were added.
				e.printStackTrace();
				coverPageNum = 0;
			}
			
			 if(coverPageNum <= 0) {
				 pagerCover.setVisibility(View.VISIBLE);
			 } else {
				 pagerCover.setVisibility(View.GONE);
				 // The adapter receives both the parsed lists and the raw JSON text.
				 mAdapter = new ProfilePictureAdapter(ProfileViewActivity.this, photo, photosStr);
				 mPager.setAdapter(mAdapter);
				 mIndicator.setViewPager(mPager);
			 }
		}
	}

	/**
	 * Number of parsed photos; 0 until a profile with photos loads.
	 */
	private int coverPageNum = 0; 
	Photo photos;
	UserProfile profile;
	/**
	 * Null until the profile loads successfully.
	 */
	UserProfile user;
	
	/**
	 * Does nothing before a carousel adapter exists. Otherwise it refreshes the carousel and
	 * returns it to the first photo.
	 */
	private void refreshProfilePager() {
		if(mAdapter != null) {
			if(coverPageNum <= 0) {
				 pagerCover.setVisibility(View.VISIBLE);
			} else {
				pagerCover.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				mPager.setCurrentItem(0);
			}
		}
	}
	
	/**
	 * Clears all five parallel lists of photos together, so their indexes stay aligned. The photos
	 * field must be non-null.
	 */
	private void resetPhotoList() {
		photos.id.clear();
		photos.url.clear();
		photos.thumbUrl.clear();
		photos.coverImageStatus.clear();
		photos.registerDate.clear();
	}
	
	/**
	 * Asks for confirmation, then runs BlockUserTask with the user's id and current follow state.
	 * BlockUserListener handles the result.
	 */
	void blockUserDialog () {
		String str;
		if(isFriend) {
			str = getString(R.string.block_guide);
		} else {
			str = getString(R.string.block_guide);
		}
		mDialog = DialogView.twoLineTwoButtonDialog(ProfileViewActivity.this, str, "", getString(R.string.block), getString(R.string.cancel)
				, new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogView.closeDialog(mDialog);
						new BlockUserTask(ProfileViewActivity.this, String.valueOf(user.getUserId()), isFriend, new BlockUserListener()).showProgress(true).execute();
					}
				}
				, new OnClickListener() {
			@Override
			public void onClick(View v) { DialogView.closeDialog(mDialog); }
		});
		mDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn: {
				finish();
				break;
			}
			case R.id.navi_menu: {
				// The block/report menu opens only after the profile has loaded.
				if(user != null) {
					mDialog = DialogView.SimpleTwoButtonDialog(this, getString(R.string.block), getString(R.string.report), 
							new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									DialogView.closeDialog(mDialog);
									blockUserDialog();
								}
							}, 
							new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									DialogView.closeDialog(mDialog);
									Intent i = new Intent(ProfileViewActivity.this, ProfileAccuseActivity.class);
									// The report screen receives the follow state, the user id and
									// the nickname, all passed as extras.
									i.putExtra("is_friend", isFriend);
									i.putExtra("user_id", ""+user.getUserId());
									i.putExtra("user_name", ""+userNickname);
									startActivity(i);
								}
							}, true);
					mDialog.show();
					
				}
				break;
			}
			case R.id.profile_friend_add: 
			case R.id.profile_friend_delete: {
				// Both buttons share this branch, and the current isFriend value decides whether
				// this is a follow or an unfollow.
				if(user != null) {
					// The flag and buttons change before the request runs, with no progress
					// dialog, so the screen responds at once.
					if(isFriend == false) {
						isFriend = true;
						findViewById(R.id.profile_friend_add).setVisibility(View.GONE);
						findViewById(R.id.profile_friend_delete).setVisibility(View.VISIBLE);
						
						new RequestFollowTask(ProfileViewActivity.this, String.valueOf(user.getUserId()), new RequestFollowListener()).showProgress(false).execute();
					} else {
						isFriend = false;
						findViewById(R.id.profile_friend_add).setVisibility(View.VISIBLE);
						findViewById(R.id.profile_friend_delete).setVisibility(View.GONE);
						
						new RequestUnfollowTask(this, String.valueOf(user.getUserId()), new RequestUnfollowListener()).showProgress(false).execute();
					}
				}
				break;
			}
			case R.id.profile_pic: {
				if(user != null) {
					// Friends go straight to the full image. Other users' originals are first
					// fetched through CheckImageExistTask, and nothing happens when there is no
					// original URL.
					if(isFriend) {
						trackScreenEvent(R.string.screen_friendprofile, R.string.screen_friendprofile, R.string.profile_pullview, 0);
						Intent i = new Intent(this, FullImageActivity.class);
						i.putExtra("full_profile_pic", user.getProfileOrigImage());
						startActivity(i);
					} else {
						if(user.getProfileOrigImage() != null) {
							new CheckImageExistTask(this, user.getProfileOrigImage()).execute();
						}
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Loads the original profile image from the temp cache or the network. On success it opens the
	 * full-image screen; on failure it shows a toast.
	 */
	public class CheckImageExistTask extends BaseAsyncTask<Bitmap> {
		String imgUrl;
		
		public CheckImageExistTask(Context context, String imgUrl) {
			super(context);
			this.imgUrl = imgUrl;
		}

		@Override
		public Bitmap call() throws Exception {
			// Tries the temp cache first. On a miss it downloads the bitmap and stores it under
			// the same URL and position, so later taps can skip the download.
			Bitmap photoImage = FileManager.getCacheBitmapFile(context, imgUrl, FileManager.POS_TEMP);
			if(photoImage == null) {
				URL photoUrl = new URL(imgUrl);
				Bitmap bm = CommonUtils.decodeUrl(photoUrl);
				photoImage = bm;
				FileManager.saveCacheBitmapFile(context, imgUrl, photoImage, FileManager.POS_TEMP);
			}
			
			return photoImage;
		}

		@Override
		protected void onAuthFail() {
			
		}

		@Override
		protected void onSuccess(Bitmap v) throws Exception {
			
			// Only the URL goes to FullImageActivity; the fetched bitmap is not passed along.
			trackScreenEvent(R.string.screen_userprofile, R.string.screen_userprofile, R.string.profile_pullview, 0);
			
			Intent i = new Intent(ProfileViewActivity.this, FullImageActivity.class);
			i.putExtra("full_profile_pic", user.getProfileOrigImage());
			startActivity(i);
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			// Any failure while loading or decoding the image ends here, with the not_yet message.
			Toast.makeText(ProfileViewActivity.this, getResources().getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Closes the dialog and opens the viewer on the signed-in user's own original picture URL,
	 * taken from preference.
	 */
	private class ClickShowOriginal implements OnClickListener {

		@Override
		public void onClick(View v) {
			DialogView.closeDialog(mDialog);
			
			trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_profile_full, 0);
			Intent i = new Intent(ProfileViewActivity.this, FullImageActivity.class);
			i.putExtra("full_profile_pic", preference.getMyProfileOrigPictureUrl());
			startActivity(i);
			
		}
		
	}
	
	/**
	 * Closes the dialog, logs the change event and opens the image picker.
	 */
	private class ClickChange implements OnClickListener {

		@Override
		public void onClick(View v) {
			DialogView.closeDialog(mDialog);
			trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_profile_change, 0);
			getPictureFromAlbum();
		}
		
	}
	
	/**
	 * Opens the system picker restricted to image content, with request code PICK_FROM_ALBUM.
	 */
	private void getPictureFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
		startActivityForResult(intent, PICK_FROM_ALBUM);
	}

	/**
	 * Runs after the follow request succeeds: shows a toast and sets the article update flags
	 * through UpdateFlags.
	 */
	class RequestFollowListener extends PostTaskListener {

		@Override
		public void onSuccess(Object obj) {
			Toast.makeText(ProfileViewActivity.this, getString(R.string.follow_request_finish), Toast.LENGTH_SHORT).show();
			
			UpdateFlags.setArticleUpdateFlags();
		}
	}
	
	/**
	 * Counterpart of RequestFollowListener for unfollowing, with its own message.
	 */
	class RequestUnfollowListener extends PostTaskListener {

		@Override
		public void onSuccess(Object obj) {
			Toast.makeText(ProfileViewActivity.this, getString(R.string.unfollow_request_finish), Toast.LENGTH_SHORT).show();
			
			UpdateFlags.setArticleUpdateFlags();
		}
	}
	
	/**
	 * After a successful block it logs the event under the screen that matches the follow state,
	 * updates local data and closes the profile.
	 */
	class BlockUserListener extends PostTaskListener {

		@Override
		public void onSuccess(Object obj) {
			if(user != null) {
				if(isFriend) {
					trackScreenEvent(R.string.screen_friendprofile, R.string.screen_friendprofile, R.string.profile_block, 0);
				} else {
					trackScreenEvent(R.string.screen_userprofile, R.string.screen_userprofile, R.string.profile_block, 0);
				}
				 
				
				//DB에서 기존 채팅방 목록 제거
				DataBaseManager db = new DataBaseManager(ProfileViewActivity.this);
				db.exitSingleChat(user.getUserId());
				
				//차단한 사용자 id를 SharedPreferences의 BlockNotiList에 추가
				preference.addBlockNotiList(String.valueOf(user.getUserId()));
				// Closes the profile once the blocked user's chat and notification data have been
				// handled.
				finish();
			}
		}
	}
}
