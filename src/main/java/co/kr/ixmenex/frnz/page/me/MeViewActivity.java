/*
 * Shows the signed-in user's own profile. A header holds the nickname, gender dot, visit counts,
 * intro and profile picture, all read from preference, above a cover-photo pager and a tabbed
 * ViewPager that maps positions 0 to 5 to six fragment types titled from a string array. The
 * visible tab fragment reports its scroll to setScrollY, which slides the shared header, fades in
 * the top nickname bar and pushes the same offset to the other fragments registered through
 * setTagList. Picture changes run as chains of activity results: a single pick is cropped, resized
 * and sent by UploadProfilePictureTask, while a multi-pick is turned into temp JPEGs one file at a
 * time by MakeImageFromPhoneTask and then uploaded one by one by UploadPhotoTask. The urls list,
 * uploadFileList and sendImageCount carry that chain's state from one listener to the next.
 */
package co.kr.ixmenex.frnz.page.me;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.CirclePageIndicator;
import co.kr.ixmenex.frnz.custom.TabMiddleIndicator;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.Photo;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.main.BaseApplication;
import co.kr.ixmenex.frnz.main.FullImageActivity;
import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.manager.AppManager;
import co.kr.ixmenex.frnz.manager.FileManager;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.RemoveProfilePictureTask;
import co.kr.ixmenex.frnz.tasks.UploadPhotoTask;
import co.kr.ixmenex.frnz.tasks.UploadProfilePictureTask;
import co.kr.ixmenex.frnz.util.AsyncImageLoader.activity.ImageGridActivity;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;
import co.kr.ixmenex.frnz.util.CommonUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import kr.co.ixmenex.api.IxmenexCpeReward;

/**
 * Must run as a child of MainTabActivity, because onBackPressed casts getParent() to it;
 * preference and trackScreenEvent are not declared here and are inherited.
 */
public class MeViewActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Adapter of the main tab pager, created once in onCreate after CONTENT is loaded.
	 */
	FragmentPagerAdapter adapter;
    /**
     * Cover-photo adapter built by setPicturePager; refreshProfilePager does nothing while this is
     * still null.
     */
    MyProfilePictureAdapter mAdapter;
	/**
	 * Page positions in the main pager. getItem, reload, loadPage, setScrollerReset and setScrollY
	 * all branch on these values, and the title of page i is CONTENT[i], so their order must match
	 * the order of R.array.me_string_array.
	 */
	public static final int INDICATOR_ABOUT = 0;
    public static final int INDICATOR_BOARD = 1;
    public static final int INDICATOR_LIKES = 2;
    public static final int INDICATOR_FOLLOWING = 3;
    public static final int INDICATOR_FOLLOWER = 4;
    public static final int INDICATOR_VISITOR = 5;
    /**
     * Request codes for startActivityForResult. They share one switch in onActivityResult with
     * SETTING_ACOUNT, the custom gallery code and the country and language codes, so a new value
     * must not repeat any case already there or the switch will not compile.
     */
    private static final int PICK_FROM_ALBUM = 0;
    private static final int CROP_FROM_ALBUM = 1;
    /**
     * File name appended to the FileManager temp directory. getTempCropUri hands this path to the
     * crop screen as its output, and the CROP_FROM_ALBUM case rebuilds the same path to read the
     * result, so both must keep using this constant.
     */
    private final String TEMP_CROP = "/temp_crop.jpg";
    private static final int ADD_INTEREST = 2;
    private static final int ADD_PHOTO = 3;
    private static final int EDIT_PROFILE = 4;
    public static final int SETTING_ACOUNT = 5;
    
	/**
	 * Tab titles, filled in onCreate. Their count is also the page count, the size of tagList and
	 * the offscreen page limit.
	 */
	private static String[] CONTENT = {};
	/**
	 * Tag of the fragment now on screen, set by setVisiblePageTag. Every findFragmentByTag lookup
	 * in the dispatch methods relies on it naming a fragment of the type that belongs to the
	 * current page, or the cast throws ClassCastException.
	 */
	private static String visiblePageTag = null;
	/**
	 * Fragment tags indexed by page position, filled by setTagList. An entry stays null until its
	 * fragment registers, and setScrollY skips null entries.
	 */
	private static String[] tagList;
	/**
	 * Last header offset applied. setScrollY compares against it to skip redundant work, and the
	 * value is always zero or negative once the header has moved.
	 */
	private int translationY;
	private ViewPager pager;
	private View mHeader;
    private View mTopNickname;
    /**
     * Upper bound for cover photos. The picker is asked for the remaining room, for example 5 - 3
     * = 2 when three photos exist.
     */
    public static final int MAX_COVER_PHOTO_NUM = 5;
	private CirclePageIndicator mIndicator;
    private ViewPager mPager;
	/**
	 * Pending tab to select, with -1 meaning none. It starts at 0, so the first onResume selects
	 * the first page without animation and then clears it.
	 */
	private int indicatorIndex = 0;
    private ImageView mProfilePic;
    private TextView mProfileName;
    private ImageView mProfileSex;
    private ImageView genderDot;
    private TextView mProfileIntroduce;
    private TextView mProfileToday;
    private TextView mProfileTotal;
    View mProfileLayout;
    /**
     * Photo list shown by the cover pager. refreshProfilePager refills this same object in place
     * and never reassigns it before calling notifyDataSetChanged.
     */
    Photo photos;
    UserProfile profile;
    private View pagerCover;
	/**
	 * Image handed to the crop screen, from either the custom picker path or the system picker
	 * URI.
	 */
	private  Uri                  mImageCaptureUri;
	/**
	 * Three-button picture dialog opened from onClick. Each of its handlers closes it before
	 * acting.
	 */
	Dialog mDialog;
    public void trackFullImageView() {
        // 프로필에 등록한 사진을 클릭했을 때
        trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_album_fullimg, 0);
    }
    /**
     * Logs an event with the value fixed at 0, so callers only pass the screen, category and
     * action string ids.
     */
    public void trackExternalEvent(int screen, int category, int action) {
        trackScreenEvent(screen, category, action, 0);
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_tab_layout);
		// CONTENT must be loaded before tagList is sized and the adapter is attached, because
		// getCount and setOffscreenPageLimit both read CONTENT.length.
		CONTENT = getResources().getStringArray(R.array.me_string_array);
		tagList = new String[CONTENT.length];
		adapter = new MeViewAdapter(getSupportFragmentManager());
		pager = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.setPageMargin(10);
		pager.setPageMarginDrawable(R.color.pager_divider);
		// Keeps all CONTENT.length pages alive next to the current one, so each page's fragment
		// can register its tag and setScrollY can reach it.
		pager.setOffscreenPageLimit(CONTENT.length);
		final TabMiddleIndicator indicator = (TabMiddleIndicator)findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		mHeader = findViewById(R.id.header);

		mPager = (ViewPager) findViewById(R.id.profile_pager);
        mIndicator = (CirclePageIndicator) findViewById(R.id.profile_indicator);
        mIndicator.setCentered(true);
        mIndicator.setFillColor(Color.parseColor("#ffffff"));
        mIndicator.setPageColor(Color.parseColor("#00000000"));
        mIndicator.setStrokeWidth(1);
        mIndicator.setStrokeColor(Color.parseColor("#ffffff"));
        mProfileLayout = findViewById(R.id.profile_view);

        mProfilePic = (ImageView)findViewById(R.id.profile_pic);
        mProfilePic.setOnClickListener(this);
        mProfileName = (TextView)findViewById(R.id.profile_name_age);
        mProfileName.setOnClickListener(this);
        mProfileSex = (ImageView)findViewById(R.id.profile_sex);
        // The sex icon stays hidden, and gender is shown only through genderDot, which
        // setMyProfileDetails sets.
        mProfileSex.setVisibility(View.GONE);
        genderDot = (ImageView)findViewById(R.id.gender_dot);
        mProfileIntroduce = (TextView)findViewById(R.id.profile_introduce);
        mProfileIntroduce.setOnClickListener(this);
        
        mProfileToday = (TextView)findViewById(R.id.profile_today);
        mProfileTotal = (TextView)findViewById(R.id.profile_total);
        findViewById(R.id.navi_menu).setOnClickListener(this);
        // Overlay shown when the user has no cover photos. Tapping it opens the multi-image picker
        // through the prohibit_profile case in onClick.
        pagerCover = findViewById(R.id.prohibit_profile);
        pagerCover.setOnClickListener(this);
        ((TextView) findViewById(R.id.prohibit_profile_msg1)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.prohibit_profile_msg2)).setVisibility(View.GONE);
        // The top nickname bar starts fully transparent, and setScrollY raises its alpha as the
        // header slides up.
        mTopNickname = (View)findViewById(R.id.top_nickname_zone);
        mTopNickname.setAlpha(0);
        // setupProfileScreen only shows the empty-photo cover, and setMyProfileDetails then
        // creates mAdapter; refreshProfilePager in onResume needs mAdapter to exist first.
        setupProfileScreen();
        setMyProfileDetails();
	}

	/**
	 * For any position inside the array, position % CONTENT.length equals position, so with six
	 * titles position 2 gets CONTENT[2]. The same title lookup is used by each of the six factory
	 * methods below.
	 */
	MeViewFragment getAboutFragment(int position) {
		MeViewFragment fragment =  new MeViewFragment().create(CONTENT[position % CONTENT.length], position);
		return fragment;
	}

	MeBoardFragment getBoardFragment(int position) {
        MeBoardFragment fragment =  new MeBoardFragment().create(CONTENT[position % CONTENT.length], position);
        return fragment;
    }

	MeLikesFragment getLikesFragment(int position) {
        MeLikesFragment fragment =  new MeLikesFragment().create(CONTENT[position % CONTENT.length], position);
        return fragment;
    }

	MeFollowingFragment getFollowingFragment(int position) {
        MeFollowingFragment fragment =  new MeFollowingFragment().create(CONTENT[position % CONTENT.length], position);
        return fragment;
    }

	MeFollowerFragment getFollowerFragment(int position) {
        MeFollowerFragment fragment =  new MeFollowerFragment().create(CONTENT[position % CONTENT.length], position);
        return fragment;
    }

	MeVisitorFragment getVisitorFragment(int position) {
        MeVisitorFragment fragment =  new MeVisitorFragment().create(CONTENT[position % CONTENT.length], position);
        return fragment;
    }
    
    /**
     * Fills the header from values cached in preference with no network call, then rebuilds the
     * cover pager.
     */
    private void setMyProfileDetails() {
    	String myName = preference.getMyNickname();
        mProfileName.setText(myName);
        ((TextView) findViewById(R.id.top_nickname)).setText(myName);
        // Any gender value other than "m", such as "f" or an empty string, gets the female dot.
        int resDot = R.drawable.person_list_gender_point_female;
        if (preference.getMyGender().equals("m")) {
            resDot = R.drawable.person_list_gender_point_male;
        }
        genderDot.setImageResource(resDot);
        
        // Builds the label, a space and the count, for example the profile_today text followed by
        // " 3".
        mProfileToday.setText(new StringBuilder(getResources().getString(R.string.profile_today)).append(" ")
                .append(preference.getMyTodayVisitCount()));
        mProfileTotal.setText(new StringBuilder(getResources().getString(R.string.profile_total)).append(" ")
                .append(preference.getMyTotalVisitCount()));
        mProfileIntroduce.setText(preference.getMyProfileMsg());
        // TextUtils.isEmpty treats both null and "" as no picture, and in that case the default
        // drawable is shown instead of loading a URL.
        if (!TextUtils.isEmpty(preference.getMyProfilePictureUrl())) {
            ImageLoader.getInstance().displayImage(
                    preference.getMyProfilePictureUrl(),
                    mProfilePic,
                    ((BaseApplication) getApplicationContext()).gLargeCircleOption);
        } else {
            mProfilePic.setImageResource(R.drawable.myprofile_about);
        }
        setPicturePager();
    }

    /**
     * Replaces both photos and mAdapter with fresh objects and binds the circle indicator to the
     * new adapter. From this point refreshProfilePager can update the list in place.
     */
    private void setPicturePager() {
        photos = preference.getMyPhotos();
        mAdapter = new MyProfilePictureAdapter(this, photos);
        mPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mPager);
    }
    /**
     * Only ever shows the cover when the photo list is empty; hiding it again is left to
     * refreshProfilePager.
     */
    private void setupProfileScreen() {
    	if (preference.getMyPhotos().id.size() <= 0) {
    		pagerCover.setVisibility(View.VISIBLE);
    	}
    }
    /**
     * A negative index is ignored. Otherwise the pager jumps without animation and the pending
     * index is cleared, so onResume will not jump a second time.
     */
    public void setIndicatorIndex(int index) {
		indicatorIndex = index;
		if (indicatorIndex >= 0) {
			pager.setCurrentItem(indicatorIndex, false);
			indicatorIndex = -1;
		}
	}
	
	@Override
	public void onBackPressed() {
		MainTabActivity parent = (MainTabActivity)getParent();
		parent.finishApp();
	}

	@Override
	protected void onResume() {
		super.onResume();
		trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_info, 0);
		// Applies a tab selection that is still pending, which happens at least on the first
		// resume while indicatorIndex is still 0.
		if (indicatorIndex >= 0) {
			pager.setCurrentItem(indicatorIndex, false);
			indicatorIndex = -1;
		}
		// Re-reads the photo list from preference on every resume so the cover pager matches what
		// is currently stored.
		refreshProfilePager();
	}

	/**
	 * Each page fragment registers its tag here. The index must lie below CONTENT.length or the
	 * array store throws.
	 */
	public void setTagList(int index, String tag) {
		tagList[index] = tag;
	}
	public void setVisiblePageTag(String tag) {
		visiblePageTag = tag;
		// The reset of the visible fragment's scroller is skipped while preference is still null.
		if (preference != null) {
			setScrollerReset();
		}
	}
	public String getVisiblePageTag() {
		return visiblePageTag;
	}
	/**
	 * Forwards a reload to the fragment of the current page. The About page has no branch, so a
	 * reload on page 0 does nothing.
	 */
	public void reload() {
	    if (pager.getCurrentItem() == INDICATOR_BOARD) {
	        MeBoardFragment fragView = (MeBoardFragment)getSupportFragmentManager().findFragmentByTag(visiblePageTag);
	        if(fragView != null) {
	            fragView.reload();
	        }
	    }
	    else if(pager.getCurrentItem() == INDICATOR_LIKES) {
            MeLikesFragment fragView = (MeLikesFragment)getSupportFragmentManager().findFragmentByTag(visiblePageTag);
            if(fragView != null) {
                fragView.reload();
            }
        }
	    else if(pager.getCurrentItem() == INDICATOR_FOLLOWING) {
            MeFollowingFragment fragView = (MeFollowingFragment)getSupportFragmentManager().findFragmentByTag(visiblePageTag);
            if(fragView != null) {
                fragView.reload();
            }
        }
	    else if(pager.getCurrentItem() == INDICATOR_FOLLOWER) {
            MeFollowerFragment fragView = (MeFollowerFragment)getSupportFragmentManager().findFragmentByTag(visiblePageTag);
            if(fragView != null) {
                fragView.reload();
            }
        }
	    else if(pager.getCurrentItem() == INDICATOR_VISITOR) {
            MeVisitorFragment fragView = (MeVisitorFragment)getSupportFragmentManager().findFragmentByTag(visiblePageTag);
            if(fragView != null) {
                fragView.reload();
            }
        }
	}
	 /**
	  * Same dispatch as reload, but the About page is included and each fragment's loadPage is
	  * called instead.
	  */
	 public void loadPage() {
	        if (pager.getCurrentItem() == INDICATOR_ABOUT) {
	        	MeViewFragment fragView = (MeViewFragment)getSupportFragmentManager().findFragmentByTag(visiblePageTag);
	            if(fragView != null) {
	            	fragView.loadPage();
	            }
	        }
	        else if (pager.getCurrentItem() == INDICATOR_BOARD) {
	            MeBoardFragment fragView = (MeBoardFragment)getSupportFragmentManager().findFragmentByTag(visiblePageTag);
	            if(fragView != null) {
	                fragView.loadPage();
	            }
	        }
	        else if(pager.getCurrentItem() == INDICATOR_LIKES) {
            MeLikesFragment fragView = (MeLikesFragment)getSupportFragmentManager().findFragmentByTag(visiblePageTag);
            if(fragView != null) {
                fragView.loadPage();
            }
	        }
	        else if(pager.getCurrentItem() == INDICATOR_FOLLOWING) {
	            MeFollowingFragment fragView = (MeFollowingFragment)getSupportFragmentManager().findFragmentByTag(visiblePageTag);
	            if(fragView != null) {
	                fragView.loadPage();
	            }
	        }
	        else if(pager.getCurrentItem() == INDICATOR_FOLLOWER) {
	            MeFollowerFragment fragView = (MeFollowerFragment)getSupportFragmentManager().findFragmentByTag(visiblePageTag);
	            if(fragView != null) {
	                fragView.loadPage();
	            }
	        }
	        else if(pager.getCurrentItem() == INDICATOR_VISITOR) {
	            MeVisitorFragment fragView = (MeVisitorFragment)getSupportFragmentManager().findFragmentByTag(visiblePageTag);
	            if(fragView != null) {
	                fragView.loadPage();
	            }
	        }
	    }
	/**
	 * Resets the scroller of the current page's fragment; setVisiblePageTag calls this whenever
	 * the visible tag changes.
	 */
	public void setScrollerReset() {
		if (pager.getCurrentItem() == INDICATOR_ABOUT) {
			MeViewFragment fragView = (MeViewFragment)getSupportFragmentManager().findFragmentByTag(visiblePageTag);
			if(fragView != null) {
				fragView.setScrollerReset();
			}
		}
		else if (pager.getCurrentItem() == INDICATOR_BOARD) {
			MeBoardFragment fragView = (MeBoardFragment)getSupportFragmentManager().findFragmentByTag(visiblePageTag);
			if(fragView != null) {
				fragView.setScrollerReset();
			}
		}
		else if(pager.getCurrentItem() == INDICATOR_LIKES) {
			MeLikesFragment fragView = (MeLikesFragment)getSupportFragmentManager().findFragmentByTag(visiblePageTag);
			if(fragView != null) {
				fragView.setScrollerReset();
			}
		}
		else if(pager.getCurrentItem() == INDICATOR_FOLLOWING) {
			MeFollowingFragment fragView = (MeFollowingFragment)getSupportFragmentManager().findFragmentByTag(visiblePageTag);
			if(fragView != null) {
				fragView.setScrollerReset();
			}
		}
		else if(pager.getCurrentItem() == INDICATOR_FOLLOWER) {
			MeFollowerFragment fragView = (MeFollowerFragment)getSupportFragmentManager().findFragmentByTag(visiblePageTag);
			if(fragView != null) {
				fragView.setScrollerReset();
			}
		}
		else if(pager.getCurrentItem() == INDICATOR_VISITOR) {
			MeVisitorFragment fragView = (MeVisitorFragment)getSupportFragmentManager().findFragmentByTag(visiblePageTag);
			if(fragView != null) {
				fragView.setScrollerReset();
			}
		}
	}
    
	@SuppressLint("NewApi")
	public void setScrollY(String tag, int scroll) {
		// Scroll reports from pages that are not on screen are ignored, so only the visible
		// fragment drives the header.
		if (tag.equals(visiblePageTag)) {
			// headerSize is the negative distance the header may travel. For example, a 600px
			// empty-photo background, a 100px tab indicator and a 120px nickname bar give -600 +
			// 100 + 120 = -380.
			int headerSize = - findViewById(R.id.profile_photo_empty_bg).getHeight() + findViewById(R.id.indicator).getHeight() + findViewById(R.id.top_nickname_zone).getHeight();
			// Clamps the offset at headerSize: with headerSize -380, a scroll of -500 becomes
			// -380, while -190 stays -190.
			int tempY = Math.max(scroll, headerSize);
            if (translationY != tempY) {
            	translationY = tempY;
                mHeader.setTranslationY(translationY);
                // Alpha is the share of the travel already done. With headerSize -380, an offset
                // of -190 gives 0.5, -380 gives 1, and 0 gives 0.
                mTopNickname.setAlpha((float) translationY / headerSize);
                
	            // Pushes the same offset to every other registered page so that switching tabs
	            // shows them aligned with the header. Each registered tag must resolve to a
	            // fragment of the type used for its index.
	            for (int i=0 ; i<CONTENT.length ; i++) {
	            	if ((tagList[i] != null) && (!visiblePageTag.equals(tagList[i]))) {
	            		if (i == INDICATOR_ABOUT) {
	            			MeViewFragment frag = (MeViewFragment)getSupportFragmentManager().findFragmentByTag(tagList[i]);
							frag.setScrollY(translationY);
	            		} else if (i == INDICATOR_BOARD) {
	            			MeBoardFragment frag = (MeBoardFragment)getSupportFragmentManager().findFragmentByTag(tagList[i]);
							frag.setScrollY(translationY);
	            		} else if (i == INDICATOR_LIKES) {
	            			MeLikesFragment frag = (MeLikesFragment)getSupportFragmentManager().findFragmentByTag(tagList[i]);
							frag.setScrollY(translationY);
	            		} else if (i == INDICATOR_FOLLOWING) {
	            			MeFollowingFragment frag = (MeFollowingFragment)getSupportFragmentManager().findFragmentByTag(tagList[i]);
							frag.setScrollY(translationY);
	            		} else if (i == INDICATOR_FOLLOWER) {
	            			MeFollowerFragment frag = (MeFollowerFragment)getSupportFragmentManager().findFragmentByTag(tagList[i]);
							frag.setScrollY(translationY);
	            		} else if (i == INDICATOR_VISITOR) {
	            			MeVisitorFragment frag = (MeVisitorFragment)getSupportFragmentManager().findFragmentByTag(tagList[i]);
							frag.setScrollY(translationY);
	            		}
	            	}
	            }
            }
        }	
	} 
	/**
	 * Does nothing until setPicturePager has created mAdapter. After that it mirrors preference
	 * into photos and shows or hides the empty-photo cover to match.
	 */
	private void refreshProfilePager() {
	    if (mAdapter != null) {
    		// The list is cleared and copied element by element from a fresh read of preference.
    		// The five parallel lists are indexed by the size of id, so they must stay the same
    		// length.
    		if (preference.getMyPhotos().id.size() > 0) {
    			pagerCover.setVisibility(View.GONE);
    	        resetPhotoList();
    	        
    	        Photo temp = preference.getMyPhotos();
    	        for (int index = 0; index < temp.id.size(); index++) {
    		        photos.id.add(temp.id.get(index));
    		        photos.url.add(temp.url.get(index));
    		        photos.thumbUrl.add(temp.thumbUrl.get(index));
    		        photos.coverImageStatus.add(temp.coverImageStatus.get(index));
    		        photos.registerDate.add(temp.registerDate.get(index));
    	        }
    	        mAdapter.notifyDataSetChanged();
    	        // After new data arrives the cover pager always returns to its first photo.
    	        mPager.setCurrentItem(0);
    		} else {
    			// No photos left: the cover comes back and all five parallel lists are emptied
    			// together.
    			pagerCover.setVisibility(View.VISIBLE);
    			photos.id.clear();
    	        photos.url.clear();
    	        photos.thumbUrl.clear();
    	        photos.coverImageStatus.clear();
    	        photos.registerDate.clear();
    		}
	    }
	}
	/**
	 * Clears all five parallel lists at once so that their indexes keep lining up.
	 */
	private void resetPhotoList() {
		photos.id.clear();
        photos.url.clear();
        photos.thumbUrl.clear();
        photos.coverImageStatus.clear();
        photos.registerDate.clear();
	}
	/**
	 * Builds the tab pages; the page count and titles come straight from CONTENT.
	 */
	class MeViewAdapter extends  FragmentPagerAdapter {
		public MeViewAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The title is the array entry upper-cased with the default locale.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}
		
		@Override
		public Fragment getItem(int position) {
			// Maps each page position to its fragment type. Any position outside 0 to 5 yields
			// null.
			return position == INDICATOR_ABOUT   			? getAboutFragment(position) : 
                   position == INDICATOR_BOARD   			? getBoardFragment(position) :
                   position == INDICATOR_LIKES   			? getLikesFragment(position) :
                   position == INDICATOR_FOLLOWING   	? getFollowingFragment(position) :
                   position == INDICATOR_FOLLOWER   		? getFollowerFragment(position) :
                   position == INDICATOR_VISITOR   		? getVisitorFragment(position) : null;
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
	 * Runs after the server removes the picture. Clearing the stored URL to "" makes the next tap
	 * on the picture go straight to the picker.
	 */
	class RemoveProfilePictureListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			preference.setMyProfilePictureUrl("");
			mProfilePic.setImageResource(R.drawable.myprofile_about);
		}
	}
	@Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.profile_pic:
                // With a stored picture URL, the dialog offers three actions: show the original,
                // change it, or delete it. With an empty URL the tap opens the picker directly.
                if (!preference.getMyProfilePictureUrl().equals("")) {
            		mDialog = DialogView.SimpleThreeButtonDialog(this,
							getString(R.string.profile_picture_originalshow),
							getString(R.string.profile_picture_change),
							getString(R.string.profile_picture_delete),
							new ClickShowOriginal(),
							new ClickChange(),
							new ClickDelete(), true);
					mDialog.show();
                } else {
                	getPictureFromAlbum();
                }
                break;
            case R.id.navi_menu:
                // A RESULT_OK from settings restarts the app in onActivityResult.
                startActivityForResult(new Intent(this, SettingActivity.class), SETTING_ACOUNT);
                break;
            case R.id.prohibit_profile:                		
                boolean useCustom = true;
                if (!useCustom) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
                    startActivityForResult(intent, ADD_PHOTO);
                } else {
                    Intent intent = new Intent(this, ImageGridActivity.class);
                    // Asks the picker for at most the remaining slots; with no photos that is 5.
                    intent.putExtra("count", (MAX_COVER_PHOTO_NUM - photos.id.size()));
                    startActivityForResult(intent, ADD_PHOTO);
                }
                break;
            // Both the name and the intro open the same editor, and the EDIT_PROFILE result
            // re-reads both.
            case R.id.profile_name_age:
            case R.id.profile_introduce:
            	startActivityForResult(new Intent(this, EditProfileDialogActivity.class), EDIT_PROFILE);
                break;
            default:
                break;
        }

    }
	private class ClickShowOriginal implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			DialogView.closeDialog(mDialog);
			trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_profile_full, 0);
			Intent i = new Intent(MeViewActivity.this,FullImageActivity.class);
			// Opens the original-size URL, which differs from the display URL; both are stored by
			// UploadProfilePictureListener.
			i.putExtra("full_profile_pic",preference.getMyProfileOrigPictureUrl());
			startActivity(i);
		}
	}
	/**
	 * Change uses the same single-image pick and crop flow as a tap on a picture-less profile.
	 */
	private class ClickChange implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			DialogView.closeDialog(mDialog);
			trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_profile_change, 0);
			getPictureFromAlbum();
		}
	}

	private class ClickDelete implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			DialogView.closeDialog(mDialog);
			trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_profile_delete, 0);
			// Removal runs with a progress indicator, and only a success reaches
			// RemoveProfilePictureListener.
			new RemoveProfilePictureTask(MeViewActivity.this, new RemoveProfilePictureListener())
					.showProgress(true).execute();
		}
	}
	private void getPictureFromAlbum() {
		boolean useCustom = true;
		if (!useCustom) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
			startActivityForResult(intent, PICK_FROM_ALBUM);
		} else {
			Intent intent = new Intent(this, ImageGridActivity.class);
            // A "count" extra of 1 limits the custom picker to a single file.
            intent.putExtra("count", 1);
			// The custom single-image picker's result is forwarded to the crop step below.
			startActivityForResult(intent, ImageGridActivity.PICK_FROM_CUSTOM_GALLERAY);
		}
	}

	/**
	 * Creates the temp directory when it is missing and returns a file URI with a fixed name, so
	 * every crop overwrites the previous temp file.
	 */
	private Uri getTempCropUri() {
		final File path = new File(FileManager.getPath(MeViewActivity.this, FileManager.POS_TEMP));
		if (!path.exists()) {
			path.mkdirs();
		}
		// This string is the same one the CROP_FROM_ALBUM case rebuilds in order to read the crop
		// result.
		final String filePath = FileManager.getPath(MeViewActivity.this, FileManager.POS_TEMP) + TEMP_CROP;
		return Uri.fromFile(new File(filePath));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ImageGridActivity.PICK_FROM_CUSTOM_GALLERAY: {
				    // Only the first returned path is used. Any exception here, such as an empty
				    // list, ends the flow silently without opening the crop screen.
				    uploadFileList = data.getStringArrayListExtra("FILE_LIST");
			        try {
			            mImageCaptureUri = CommonUtils.getUriFromPath(this, uploadFileList.get(0));
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.setDataAndType(mImageCaptureUri, "image/*");

                        // Requests a square 1:1 crop, written as JPEG to the temp crop file.
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("scale", true);
                        intent.putExtra("type", "ALBUM");
                        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                        intent.putExtra("output", getTempCropUri());
                        startActivityForResult(intent, CROP_FROM_ALBUM);
			        } catch (Exception e) {
			        } 
				}
					break;
				case PICK_FROM_ALBUM:
					try {
						// The system picker returns a content URI, which goes to the crop screen
						// unchanged.
						mImageCaptureUri = data.getData();
						Intent intent = new Intent("com.android.camera.action.CROP");
						intent.setDataAndType(mImageCaptureUri, "image/*");
						intent.putExtra("aspectX", 1);
						intent.putExtra("aspectY", 1);
						intent.putExtra("scale", true);
						intent.putExtra("type", "ALBUM");
						intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
						intent.putExtra("output", getTempCropUri());
						startActivityForResult(intent, CROP_FROM_ALBUM);
					} catch (Exception e) {
					}
					break;
				case CROP_FROM_ALBUM:
					// The crop result is read from the temp file rather than from the returned
					// intent; the file is resized in place before it is uploaded.
					if (data != null) {
						final String filePath = FileManager.getPath(MeViewActivity.this, FileManager.POS_TEMP) + TEMP_CROP;
						resizeProfilePictureSize(filePath);
						new UploadProfilePictureTask(MeViewActivity.this,
								filePath, new UploadProfilePictureListener())
								.showProgress(true).execute();
					}
					break;
				case ADD_INTEREST:
					// Assumes the visible page is the About fragment and hands it the new interest
					// string.
					String addInterest = data.getStringExtra("post_addinterest");
					MeViewFragment meView = (MeViewFragment)getSupportFragmentManager().findFragmentByTag(visiblePageTag);
					if (meView != null) {
						meView.addTags(addInterest);
					}
					break;
				case ADD_PHOTO :
					// Starts the photo chain with the first file. The progress dialog opened here
					// is closed by the listeners once the chain ends or fails.
					if (data != null && resultCode == RESULT_OK) {
				        uploadFileList = data.getStringArrayListExtra("FILE_LIST");
				        if (uploadFileList.size() != 0) {
				            DialogView.progressDialogShow(MeViewActivity.this);
				            // Clears paths left from an earlier batch so that the upload phase
				            // sends only this batch.
				            urls.clear();
				            new MakeImageFromPhoneTask(MeViewActivity.this,
				                    uploadFileList.get(0), new MakeImageListener()).showProgress(false).execute();
				        }
					}
					break;
				case EDIT_PROFILE:
					// Refreshes only the two fields the editor changes, reading them back from
					// preference.
					mProfileName.setText(preference.getMyNickname());
					mProfileIntroduce.setText(preference.getMyProfileMsg());
					break;
				case SETTING_ACOUNT :
					if (resultCode == RESULT_OK) {
						AppManager.appRestart(this);
					}
					break;
				case SetCountryActivity.SET_COUNTRY_ACTIVITY_REQUEST_CODE:
					// After a country or language change, the visible About fragment reloads its
					// page.
					MeViewFragment fragViewCountry = (MeViewFragment)getSupportFragmentManager().findFragmentByTag(visiblePageTag);
		            if(fragViewCountry != null) {
		            	fragViewCountry.loadPage();
		            }
			        break;
				case SetLanguageActivity.SET_LANGUAGE_ACTIVITY_REQUEST_CODE:
					MeViewFragment fragViewLanguage = (MeViewFragment)getSupportFragmentManager().findFragmentByTag(visiblePageTag);
		            if(fragViewLanguage != null) {
		            	fragViewLanguage.loadPage();
		            }
			        break;	
			}
		}

	}
	//NOTE: 파일 업로드..
	ArrayList<String> uploadFileList;
    /**
     * Temp JPEG paths in the order decodeBmpAndUpload wrote them; UploadPhotoListener reads them
     * by index.
     */
    ArrayList<String> urls = new ArrayList<String>();
    /**
     * During conversion this counts the files converted. It is then reset to 0 and reused as the
     * index into urls while uploading.
     */
    public int sendImageCount = 0;
	/**
	 * Converts the picked files one at a time, then uploads them. For example, with three files
	 * there are three conversions, after which the counter is reset and urls[0], urls[1] and
	 * urls[2] are uploaded in turn.
	 */
	class MakeImageListener extends PostTaskListener {
	    
	    @Override
        public void onSuccess(Object obj) {
            trackScreenEvent(R.string.screen_interests_group, R.string.interests_board, R.string.interests_board_attach, 0);
            // Drops the file just converted, so the head of uploadFileList is always the next file
            // to process.
            uploadFileList.remove(0);
            sendImageCount++;
            if (uploadFileList.size() > 0) {
                new MakeImageFromPhoneTask(MeViewActivity.this,
                        uploadFileList.get(0), new MakeImageListener())
                        .showProgress(false).execute();
            } else {
                // All files are converted, so the upload phase starts at index 0.
                sendImageCount = 0;
                new UploadPhotoTask(MeViewActivity.this,
                        urls.get(sendImageCount), new UploadPhotoListener())
                        .showProgress(false).execute();           
            }
	    }
	    
        @Override
        public void onException(Object obj) {
            DialogView.progressDialogClose();               
        }
	}
	/**
	 * Uploads one temp file per success until sendImageCount reaches urls.size(). With two paths,
	 * the first success moves the count to 1 and sends urls[1], and the second success reaches 2
	 * and closes the progress dialog.
	 */
	class UploadPhotoListener extends PostTaskListener {
        @Override
        public void onSuccess(Object obj) {
            String url = (String)obj;
            // Each returned URL is stored and the pager is refreshed right away, so photos appear
            // one by one as they finish.
            preference.setMyPhotos(url);
            refreshProfilePager();
            sendImageCount++;
            if (sendImageCount < urls.size()) {
                new UploadPhotoTask(MeViewActivity.this, urls.get(sendImageCount), new UploadPhotoListener()).showProgress(false).execute();
            } else {
    	    	DialogView.progressDialogClose();
            }
        }
        @Override
        public void onException(Object obj) {
            DialogView.progressDialogClose();           
        }
	}
	/**
	 * Stores the new display and original picture URLs from the result map, then shows the display
	 * URL with the small circle option.
	 */
	class UploadProfilePictureListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			trackScreenEvent(R.string.screen_myprofile, R.string.screen_myprofile, R.string.myprofile_profile_register, 0);
			Map<String, String> result = (Map<String, String>) obj;
			preference.setMyProfilePictureUrl(result.get("profile_image_url"));
			preference.setMyProfileOrigPictureUrl(result.get("profile_image_org_url"));
			ImageLoader.getInstance().displayImage(
					preference.getMyProfilePictureUrl(), mProfilePic, 
					((BaseApplication) getApplicationContext()).gSmallCircleOption);
			// Starts a reward call whose callback only logs its outcome under the "cpe" tag.
			IxmenexCpeReward ixmenexCpeReward = new IxmenexCpeReward(MeViewActivity.this);
	        ixmenexCpeReward.setIxmenexCpeRewardCallback(new IxmenexCpeReward.IxmenexCpeRewardCallback() {
	            @Override
	            public void onResult(boolean result, Integer eventValue, String desc) {
	                Log.d("cpe", "===== result boolean : " + result + "===== result message : " + desc + "======result step : " + eventValue);
	            }
	        });
	        ixmenexCpeReward.execute();
		}
	    @Override
        public void onException(Object obj) {
	        DialogView.progressDialogClose();
	    }
	}
	/**
	 * Wraps decodeBmpAndUpload as a BaseAsyncTask for one path.
	 */
	public class MakeImageFromPhoneTask extends BaseAsyncTask<Map<String, String>> {
        PostTaskListener listener;
        /**
         * Error dialog owned by this task, separate from the activity's mDialog.
         */
        Dialog mDialog;
        String path = null;
        public MakeImageFromPhoneTask(Context context, String path, PostTaskListener listener) {
            super(context);
            this.path = path;
            this.listener = listener;
        }
        @Override
        public Map<String, String> call() throws Exception {
        	decodeBmpAndUpload(CommonUtils.getUriFromPath(MeViewActivity.this, path));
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
            String message = null;
            if (e instanceof BaseException) {
                message = e.getMessage();
            }
            DialogView.progressDialogClose();
            mDialog = DialogView.oneButtonDialogShow(context, message, context.getString(R.string.confirm),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DialogView.closeDialog(mDialog);
                        }
                    });  
            mDialog.show();
        }
    }  
    /**
     * Despite the name, this only writes a scaled and rotated JPEG into the temp directory and
     * appends its path to urls; sending it is left to UploadPhotoListener.
     */
    public void decodeBmpAndUpload(Uri photoUri){
        try {
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	// The first pass decodes bounds only, filling the image size in options without
        	// allocating pixels.
        	options.inJustDecodeBounds = true;
            options.inSampleSize = 1;            
            InputStream is = this.getContentResolver().openInputStream(photoUri);
            // Orientation defaults to 1 and stays there when EXIF cannot be read from the file
            // path.
            int orientation = 1;
            try {
				ExifInterface exif = new ExifInterface(CommonUtils.getPathFromUri(this, photoUri));
				orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			} catch (IOException e) {
				e.printStackTrace();
				DialogView.progressDialogClose();
			}  
            // This pass consumes the stream, so it is closed and a new one is opened for the full
            // decode.
            BitmapFactory.decodeStream(is, null, options);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            is = this.getContentResolver().openInputStream(photoUri);
            //NOTE: 화면 사이즈로 나누기...
            Display display = getWindowManager().getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            options.inSampleSize = CommonUtils.getSampleSize(options, screenWidth, screenHeight);
            options.inJustDecodeBounds = false;
            // The bounds pass above picks a power-of-two inSampleSize, so the decoded bitmap keeps
            // its longer side at or above the screen fit applied below.
            Bitmap photo = BitmapFactory.decodeStream(is, null, options);
            float oldWidth = photo.getWidth();
            float oldHeight =  photo.getHeight();
            float newWidth = oldWidth;
            float newHeight = oldHeight;
            float percente;
            float scale;
            // Landscape images wider than the screen are fitted to its width. For example,
            // 3000x2000 on a 1080-wide screen gives percente 30, scale 36 and a 1080x720 result.
            // Otherwise an image taller than the screen is fitted to the screen height, which
            // includes square ones.
            if (oldWidth > oldHeight) {
                if (oldWidth > screenWidth) {
                    percente = oldWidth / 100;
                    scale = screenWidth / percente;
                    newWidth = oldWidth * (scale / 100);
                    newHeight = oldHeight * (scale / 100);
                }
            } else if (oldHeight > screenHeight){
                percente = oldHeight / 100;
                scale = screenHeight / percente;
                newWidth = oldWidth * (scale / 100);
                newHeight = oldHeight * (scale / 100);
            }
            // Casting to int truncates the fractions, so a computed 719.9 becomes 719.
            int width = (int)newWidth;
            int height = (int)newHeight;
            
            try {
                photo = Bitmap.createScaledBitmap(photo, width, height, true);
                File path = new File(FileManager.getPath(this, FileManager.POS_TEMP));
                if (!path.exists()) {
                    path.mkdirs();
                }
                // The current time in milliseconds keeps file names apart across the images of a
                // batch.
                String url = FileManager.getPath(this, FileManager.POS_TEMP) + "/tmp_" + System.currentTimeMillis() + ".jpg";
                FileOutputStream fileOutputStream = new FileOutputStream(new File(url));
                BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
                urls.add(url);
                // Only 90, 180 and 270 add a rotation. Any other value other than 1 still copies
                // the bitmap, but through an identity matrix.
                if (orientation != 1) {
    				Matrix m = new Matrix();

    				switch (orientation) {
    				case ExifInterface.ORIENTATION_ROTATE_90:
    					m.postRotate(90);
    					break;
    				case ExifInterface.ORIENTATION_ROTATE_180:
    					m.postRotate(180);
    					break;
    				case ExifInterface.ORIENTATION_ROTATE_270:
    					m.postRotate(270);
    					break;
    				}
    				Bitmap rotateBm = Bitmap.createBitmap(photo, 0, 0,
    						photo.getWidth(), photo.getHeight(), m, true);
    				rotateBm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
    			} else {
    				photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
    			}
                is.close();
                bos.flush();
                bos.close();
                fileOutputStream.close();
            } catch (final Exception e) {
                e.printStackTrace();
                DialogView.progressDialogClose();
            }                             
        } catch (final FileNotFoundException e) {
            // An unreadable URI closes the progress dialog, and no path is added to urls.
            e.printStackTrace();
            DialogView.progressDialogClose();
        }
    }
    /**
     * Overwrites the cropped file in place with a version fitted to the screen and saved at JPEG
     * quality 90.
     */
    private void resizeProfilePictureSize(String path) {
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inJustDecodeBounds = true;
        options.inSampleSize = 1;            
        options.inJustDecodeBounds = false;
        // Decodes at full size, because inJustDecodeBounds is switched back off before any decode
        // runs.
        Bitmap photo = BitmapFactory.decodeFile(path, options);
        // A missing or undecodable file returns early and leaves the file untouched.
        if (photo == null) {
            return;
        }

        //NOTE: 화면 사이즈로 나누기...
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        float oldWidth = photo.getWidth();
        float oldHeight =  photo.getHeight();
        float newWidth = oldWidth;
        float newHeight = oldHeight;
        float percente;
        float scale;
        // Same fit rule as decodeBmpAndUpload. For example, a 1200x1600 portrait crop on a
        // 1920-high screen is left as it is, while 2000x2400 becomes percente 24, scale 80 and a
        // 1600x1920 result.
        if (oldWidth > oldHeight) {
            if (oldWidth > screenWidth) {
                percente = oldWidth / 100;
                scale = screenWidth / percente;
                newWidth = oldWidth * (scale / 100);
                newHeight = oldHeight * (scale / 100);
            }
        } else if (oldHeight > screenHeight){
            percente = oldHeight / 100;
            scale = screenHeight / percente;
            newWidth = oldWidth * (scale / 100);
            newHeight = oldHeight * (scale / 100);
        }
        int width = (int)newWidth;
        int height = (int)newHeight;
        
        try {
            // The scaled bitmap replaces the contents of the same path that
            // UploadProfilePictureTask then reads.
            photo = Bitmap.createScaledBitmap(photo, width, height, true);
            FileOutputStream fileOutputStream = new FileOutputStream(new File(path));
            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
            photo.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            bos.flush();
            bos.close();
        } catch (final Exception e) {
            e.printStackTrace();
            DialogView.progressDialogClose();
        }  
    }
}
