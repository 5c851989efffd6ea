/*
 * Shows another user's profile, chosen by the user id in the launching intent, with an info tab
 * and a tab listing that user's written articles. onCreate binds the views, starts UserProfileTask
 * and prepares the article list. UserProfileListener then fills the views, builds the photo pager
 * and interest tags, and sets isFriend and the title-bar action from the relationship value. Every
 * tracking call picks the friend or user screen from isFriend, which stays false until that
 * response arrives. The article ArrayList is shared by FeedBoardListAdapter and
 * WrittenArticleListTask, and makeList must run before loadPage.
 */
package co.kr.ixmenex.frnz.profile;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.ixmenex.frnz.page.more.interest.BoardListAdapter;
import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.adapter.FeedBoardListAdapter;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.AddingScrollAddListener;
import co.kr.ixmenex.frnz.custom.AddingScrollListener;
import co.kr.ixmenex.frnz.custom.CirclePageIndicator;
import co.kr.ixmenex.frnz.custom.TagsViewEventListener;
import co.kr.ixmenex.frnz.custom.TagsViewGroup;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.BoardListData;
import co.kr.ixmenex.frnz.data.Interests;
import co.kr.ixmenex.frnz.data.Photo;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.main.BaseApplication;
import co.kr.ixmenex.frnz.main.FullImageActivity;
import co.kr.ixmenex.frnz.manager.DataBaseManager;
import co.kr.ixmenex.frnz.page.more.RankActivity;
import co.kr.ixmenex.frnz.page.more.interest.InterestPage;
import co.kr.ixmenex.frnz.tasks.AddFavoriteTask;
import co.kr.ixmenex.frnz.tasks.AddInterestUserTask;
import co.kr.ixmenex.frnz.tasks.BlockUserTask;
import co.kr.ixmenex.frnz.tasks.BoardAccuseTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.RemoveFavoriteTask;
import co.kr.ixmenex.frnz.tasks.RemoveInterestUserTask;
import co.kr.ixmenex.frnz.tasks.RequestFollowTask;
import co.kr.ixmenex.frnz.tasks.UserProfileTask;
import co.kr.ixmenex.frnz.tasks.WrittenArticleListTask;
import co.kr.ixmenex.frnz.util.CommonUtils;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <PRE>
 * Profile page
 * 
 * </PRE>
 * 
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {

	/** intent key : userId */
	public static final String USER_ID_TO_PROFILE = "userid_profile";
	/** intent key : fromRanking */
	public static final String FROM_RANKING = "from_ranking";

	/**
	 * setTabColors switches on these two values; because they are final ints with constant
	 * initializers, they can serve as case labels.
	 */
	final int TAB_INFO = 0;
	final int TAB_BOARD = 1;

	/**
	 * Color.parseColor reads these hex strings on every tab switch: the ACTIVE pair goes to the
	 * chosen tab and the DEACTIVE pair to the other.
	 */
	final String TABCOLOR_BG_ACTIVE = "#71d398";
	final String TABCOLOR_BG_DEACTIVE = "#eeeeee";
	final String TABCOLOR_TITLE_ACTIVE = "#ffffff";
	final String TABCOLOR_TITLE_DEACTIVE = "#767676";

	ProfilePictureAdapter mAdapter;
	/**
	 * Assigned in UserProfileListener before the tag adapter is set, so the tags on screen and
	 * this object come from the same response.
	 */
	Interests interest;

	/**
	 * Null until the profile response arrives; the click handlers check it, so taps made before
	 * then do nothing.
	 */
	UserProfile user;
	String userId;
	String fromRanking;
	/**
	 * Raw photos JSON from the response; it is passed to ProfilePictureAdapter alongside the
	 * parsed Photo.
	 */
	private String photosStr;
	private String userNickname;
	private View tabInfo, tabBoard;
	View infoLayout, emptyBoardLayout;
	ListView boardLayout;

	ActionTitle titleBar;
	private TextView titleInfo, titleBoard;
	private TagsViewGroup mTagsView;
	private ImageView mProfilePic, mProfileSex;
	private TextView mProfileNameAge, mProfileVisit, mProfileIntroduce, mProfileFriends,
			mProfileRank, mProfileBeans;
	private ViewPager mPager;
	private CirclePageIndicator mIndicator;
	private Dialog mDialog;
	View pagerCover;

	/**
	 * Page size for the article list; loadPage asks for currentPage * PAGE_LIMIT rows starting at
	 * page 1.
	 */
	private final int PAGE_LIMIT = 100;
	private FeedBoardListAdapter boardAdapter;
	private AddingScrollListener scroller;
	/**
	 * Created lazily and reused by both loadPage and LoadNextPager.
	 */
	WrittenArticleListTask loadTask;
	/**
	 * The same list instance goes to FeedBoardListAdapter and WrittenArticleListTask, and the
	 * board tab checks its size to choose between the list and the empty view.
	 */
	private ArrayList<BoardListData> list = new ArrayList<BoardListData>();

	/**
	 * isFriend comes from the response's relationship field; checkInterest and checkFavorite
	 * decide whether the title-bar tap adds or removes.
	 */
	boolean isFriend = false;
	boolean checkInterest = false;
	boolean checkFavorite = false;

	/**
	 * Sends the full-image event under the friend or user screen, depending on isFriend at the
	 * time of the call.
	 */
	public void trackFullImageView() {
		if (isFriend) {
			trackScreenEvent(R.string.screen_friendprofile, R.string.screen_friendprofile,
					R.string.rank_friendprofile_fullimg, 0);
		} else {
			trackScreenEvent(R.string.screen_userprofile, R.string.screen_userprofile,
					R.string.rank_userprofile_fullimg, 0);
		}
	}

	public void trackExternalEvent(int screen, int category, int action) {
		trackScreenEvent(screen, category, action, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getIntent().getStringExtra(USER_ID_TO_PROFILE);
		fromRanking = getIntent().getStringExtra(FROM_RANKING);
		// Cleared here so that onResume reloads only if the flag becomes true later, while this
		// screen is in the background.
		UpdateFlags.userArticleList = false;

		setContentView(R.layout.profile);

		titleBar = new ActionTitle(this, findViewById(R.id.profile_title), ActionTitle.TITLE_THEME_WHITE);
		tabInfo = findViewById(R.id.profile_tab_info);
		tabInfo.setOnClickListener(this);
		titleInfo = (TextView) findViewById(R.id.profile_info_text);
		tabBoard = findViewById(R.id.profile_tab_board);
		tabBoard.setOnClickListener(this);
		titleBoard = (TextView) findViewById(R.id.profile_board_text);
		infoLayout = findViewById(R.id.user_profile_info);
		boardLayout = (ListView) findViewById(R.id.profile_board_list);
		emptyBoardLayout = findViewById(R.id.profile_board_empty_view);
		((TextView) findViewById(R.id.simple_empty_text)).setText(R.string.none_written_article);

		mPager = (ViewPager) findViewById(R.id.profile_pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.profile_indicator);
		// The indicator draws a white fill and a white 1-pixel stroke, with a fully transparent
		// color for inactive pages.
		mIndicator.setFillColor(Color.parseColor("#ffffff"));
		mIndicator.setPageColor(Color.parseColor("#00000000"));
		mIndicator.setStrokeWidth(1);
		mIndicator.setStrokeColor(Color.parseColor("#ffffff"));
		pagerCover = findViewById(R.id.prohibit_profile);
		// The cover is hidden only when the preference returns a non-empty picture URL; null or an
		// empty string leaves it visible over the pager.
		if (!TextUtils.isEmpty(preference.getMyProfilePictureUrl())) {
			pagerCover.setVisibility(View.GONE);
		} else {
			pagerCover.setVisibility(View.VISIBLE);
		}

		mProfilePic = (ImageView) findViewById(R.id.profile_pic);
		mProfilePic.setOnClickListener(this);
		mTagsView = (TagsViewGroup) findViewById(R.id.tags);
		mProfileNameAge = (TextView) findViewById(R.id.profile_name_age);
		mProfileSex = (ImageView) findViewById(R.id.profile_sex);
		mProfileIntroduce = (TextView) findViewById(R.id.profile_introduce);
		((ImageView) findViewById(R.id.edit_profile)).setVisibility(View.GONE);
		mProfileFriends = (TextView) findViewById(R.id.profile_friends_text);
		mProfileRank = (TextView) findViewById(R.id.profile_rank_text);
		((ImageView) findViewById(R.id.profile_rank_more)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFriend) {
					trackScreenEvent(R.string.screen_friendprofile,
							R.string.screen_friendprofile, R.string.profile_rank, 0);
				} else {
					trackScreenEvent(R.string.screen_userprofile, R.string.screen_userprofile,
							R.string.profile_rank, 0);
				}
				Intent i = new Intent(ProfileActivity.this, RankActivity.class);
				startActivity(i);
			}

		});
		mProfileBeans = (TextView) findViewById(R.id.profile_bean_text);
		mProfileVisit = (TextView) findViewById(R.id.profile_today);

		mTagsView.setOnTagsViewEventListener(new TagsViewEventListener() {

			@Override
			public void onTagsViewEvent(View v) {
				if (isFriend) {
					trackScreenEvent(R.string.screen_friendprofile,
							R.string.screen_friendprofile, R.string.profile_interests, 0);
				} else {
					trackScreenEvent(R.string.screen_userprofile, R.string.screen_userprofile,
							R.string.profile_interests, 0);
				}
				Intent i = new Intent(ProfileActivity.this, InterestPage.class);
				// The tag text is the lookup key. Index i in subject pairs with index i in
				// interestId, isCommercial and commType, so those four lists must stay the same
				// length and order. If subjects repeat, indexOf picks the first match. The
				// placeholder "" tag gives -1 and opens nothing.
				int index = interest.subject.indexOf((String) v.getTag());
				if (index < 0)
					return;
				i.putExtra("interest_subj", (String) v.getTag());
				i.putExtra("interest_id", interest.interestId.get(index));
				i.putExtra("interest_commercial", interest.isCommercial.get(index));
				i.putExtra("interest_type", interest.commType.get(index));
				startActivity(i);
			}

		});

		findViewById(R.id.profile_chat).setOnClickListener(this);
		findViewById(R.id.profile_friend_add).setOnClickListener(this);
		findViewById(R.id.profile_friend_block).setOnClickListener(this);

		// Runs asynchronously with a progress indicator; all profile views stay empty until
		// UserProfileListener.onSuccess fills them.
		new UserProfileTask(this, userId, fromRanking, new UserProfileListener()).showProgress(true)
				.execute();

		// Must come before loadPage, which reads scroller and passes boardAdapter; if the order
		// were reversed, scroller would still be null.
		makeList();

		loadPage();
	}

	/**
	 * Resets both tabs to the inactive colors first, so a value other than TAB_INFO or TAB_BOARD
	 * leaves both tabs inactive.
	 */
	private void setTabColors(int tab) {
		tabInfo.setBackgroundColor(Color.parseColor(TABCOLOR_BG_DEACTIVE));
		titleInfo.setTextColor(Color.parseColor(TABCOLOR_TITLE_DEACTIVE));
		tabBoard.setBackgroundColor(Color.parseColor(TABCOLOR_BG_DEACTIVE));
		titleBoard.setTextColor(Color.parseColor(TABCOLOR_TITLE_DEACTIVE));
		switch (tab) {
		case TAB_INFO:
			tabInfo.setBackgroundColor(Color.parseColor(TABCOLOR_BG_ACTIVE));
			titleInfo.setTextColor(Color.parseColor(TABCOLOR_TITLE_ACTIVE));
			break;
		case TAB_BOARD:
			tabBoard.setBackgroundColor(Color.parseColor(TABCOLOR_BG_ACTIVE));
			titleBoard.setTextColor(Color.parseColor(TABCOLOR_TITLE_ACTIVE));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile_pic:
			if (user != null) {
				if (isFriend) {
					trackScreenEvent(R.string.screen_friendprofile,
							R.string.screen_friendprofile, R.string.profile_pullview, 0);
				} else {
					trackScreenEvent(R.string.screen_userprofile, R.string.screen_userprofile,
							R.string.profile_pullview, 0);
				}
				Intent intent = new Intent(this, FullImageActivity.class);
				intent.putExtra("full_profile_pic",
						user.getProfileOrigImage());
				startActivity(intent);
			}
			break;
		case R.id.profile_tab_info:
			setTabColors(TAB_INFO);
			infoLayout.setVisibility(View.VISIBLE);
			boardLayout.setVisibility(View.GONE);
			emptyBoardLayout.setVisibility(View.GONE);
			break;
		case R.id.profile_tab_board:
			setTabColors(TAB_BOARD);
			infoLayout.setVisibility(View.GONE);
			// The choice uses the list size at the moment of the tap; the two views are not
			// switched again here if articles arrive later.
			if (list.size() > 0) {
				boardLayout.setVisibility(View.VISIBLE);
				emptyBoardLayout.setVisibility(View.GONE);
			} else {
				boardLayout.setVisibility(View.GONE);
				emptyBoardLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.profile_chat:
			if (user != null) {
				if (isFriend) {
					trackScreenEvent(R.string.screen_friendprofile,
							R.string.screen_friendprofile, R.string.profile_chat, 0);
				} else {
					trackScreenEvent(R.string.screen_userprofile, R.string.screen_userprofile,
							R.string.profile_chat, 0);
				}
				// Passes the profile's user id as a string and -1 as the last argument.
				CommonUtils.openSingleChattingRoom(this, user.getUserName(),
						String.valueOf(user.getUserId()), user.getUserPictureUrl(), -1);
			}
			break;
		case R.id.profile_friend_add:
			if (user != null) {
				new RequestFollowTask(this, String.valueOf(user.getUserId()),
						new RequestFriendListener()).showProgress(true).execute();
			}
			break;
		case R.id.profile_friend_block:
			if (user != null) {

				// The first button leads to the block confirmation and the second opens
				// ProfileAccuseActivity; each closes this dialog before going on.
				mDialog = DialogView.SimpleTwoButtonDialog(this, getString(R.string.block),
						getString(R.string.report), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogView.closeDialog(mDialog);
								blockUserDialog();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogView.closeDialog(mDialog);
								Intent i = new Intent(ProfileActivity.this,
										ProfileAccuseActivity.class);
								i.putExtra("is_friend", isFriend);
								// Concatenating with "" turns the values into strings, so a null
								// value arrives as the text "null".
								i.putExtra("user_id", "" + userId);
								i.putExtra("user_name", ""
										+ userNickname);
								startActivity(i);
							}
						}, true);
				mDialog.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The message depends on isFriend, and the same flag is passed to BlockUserTask. Only the
	 * block button calls this method, and that button first checks that user is non-null.
	 */
	void blockUserDialog() {
		String str;
		if (isFriend) {
			str = userNickname + getString(R.string.not_yet);
		} else {
			str = userNickname + getString(R.string.block_guide);
		}
		mDialog = DialogView.twoLineTwoButtonDialog(this, str, "", getString(R.string.block),
				getString(R.string.cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogView.closeDialog(mDialog);
						new BlockUserTask(ProfileActivity.this, String.valueOf(user.getUserId()),
								isFriend, new BlockUserListener()).showProgress(true).execute();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogView.closeDialog(mDialog);
					}
				});
		mDialog.show();
	}

	/**
	 * Receives the profile as a string-to-string map and applies it to the views. It is the only
	 * place that sets user, interest, isFriend and the title-bar action.
	 */
	class UserProfileListener extends PostTaskListener {

		@Override
		public void onSuccess(Object obj) {
			@SuppressWarnings("unchecked")
			Map<String, String> result = (Map<String, String>) obj;

			user = new UserProfile();
			// The id comes from the launching intent, not from the response.
			user.setUserId(userId);
			user.setEmail(result.get("email"));
			user.setUserName(result.get("nickname"));
			user.setUserPictureUrl(result.get("profile_image_url"));
			user.setProfileOrigImage(result.get("profile_image_org_url"));
			photosStr = result.get("photos");
			setPicturePager(photosStr);
			userNickname = result.get("nickname");
			titleBar.setTitleText(userNickname);

			// The age is the current year minus birth_year plus one; a birth year 20 years back
			// shows 21. A missing or non-numeric birth_year makes parseInt throw, so none of the
			// later fields are set.
			mProfileNameAge.setText(userNickname
					+ "."
					+ (Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(result
							.get("birth_year")) + 1) + ".");

			mProfileVisit.setText("Today. " + (String) result.get("today_visit_cnt")
					+ " | Total. " + result.get("visit_cnt"));

			mProfileIntroduce.setText(result.get("profile_message"));

			mProfileFriends.setText(((String) result.get("friend_cnt")) + getString(R.string.not_yet));

			mProfileBeans.setText(result.get("bean_point"));

			// An empty or "0" ranking shows the no_ranking text instead of a number.
			if (TextUtils.isEmpty(result.get("ranking")) || result.get("ranking").equals("0")) {
				mProfileRank.setText(getString(R.string.no_ranking));
			} else {
				mProfileRank.setText(result.get("ranking"));
			}

			// Only null falls back to the placeholder; an empty URL is still handed to
			// ImageLoader.
			if (result.get("profile_image_url") != null) {
				ImageLoader.getInstance().displayImage(result.get("profile_image_url"),
						mProfilePic, ((BaseApplication) getApplicationContext()).gLargeCircleOption);
			} else {
				mProfilePic.setImageResource(R.drawable.userprofile_thumb_non);
			}

			interest = getInterests(result.get("interest"));

			ArrayAdapter<String> saa;
			// An empty interest list becomes a single blank tag rather than an empty adapter.
			if (interest.subject.size() == 0) {
				ArrayList<String> tagStr = new ArrayList<String>();
				tagStr.add("");
				saa = new ArrayAdapter<String>(ProfileActivity.this, R.layout.tag_text, tagStr);
			} else {
				saa = new ArrayAdapter<String>(ProfileActivity.this, R.layout.tag_text,
						interest.subject);
			}

			mTagsView.setAdapter(saa);

			// A null relationship throws here. "friend" hides the add button and installs the
			// favorite toggle; "none" shows the add button and installs the interest toggle. Any
			// other value leaves isFriend false and sets no title action.
			if (result.get("relationship").equals("friend")) {
				trackScreen(R.string.screen_friendprofile);
				isFriend = true;
				findViewById(R.id.profile_friend_add).setVisibility(View.GONE);
				// Both branches install the same image and listener; only checkFavorite differs,
				// and it decides whether the first tap adds or removes.
				if (result.get("relationship_favorite").equals("y")) {
					checkFavorite = true;
					titleBar.setRightAction(R.drawable.no_image, new FavoriteClickListener());
				} else {
					checkFavorite = false;
					titleBar.setRightAction(R.drawable.no_image, new FavoriteClickListener());
				}
			} else if (result.get("relationship").equals("none")) {
				trackScreen(R.string.screen_userprofile);
				isFriend = false;
				findViewById(R.id.profile_friend_add).setVisibility(View.VISIBLE);
				titleBar.setRightAction(R.drawable.no_image, new InterestClickListener());
			}
		}

		@Override
		public void onException(Object obj) {
			// Only the placeholder image is set; user stays null, so the action buttons keep
			// ignoring taps.
			mProfilePic.setImageResource(R.drawable.userprofile_thumb_non);
		}

		/**
		 * Builds four parallel lists, one entry per array element, with commType always "". A
		 * JSONException stops parsing, and the entries added up to that point are kept.
		 */
		public Interests getInterests(String intersts) {
			JSONArray array;
			JSONObject obj;
			Interests list = new Interests();
			try {
				array = new JSONArray(intersts);
				for (int i = 0; i < array.length(); i++) {
					obj = array.getJSONObject(i);
					list.interestId.add(obj.getString("interest_id"));
					list.subject.add(obj.getString("item"));
					list.isCommercial.add(obj.getString("commercial_fl"));
					list.commType.add("");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return list;
		}

		/**
		 * Fills the parallel Photo lists from the array. Parsing stops at the first JSONException,
		 * and the pager is still built from whatever was parsed. The indicator is attached after
		 * the adapter so it can count the pages.
		 */
		private void setPicturePager(String photos) {
			JSONArray array;
			JSONObject obj;
			Photo result = new Photo();
			String raw = photos;
			try {
				array = new JSONArray(raw);
				for (int i = 0; i < array.length(); i++) {
					obj = array.getJSONObject(i);
					result.id.add(obj.getString("photo_id"));
					result.url.add(obj.getString("photo_org_url"));
					result.thumbUrl.add(obj.getString("photo_url"));
					result.coverImageStatus.add(obj.getString("profile_cover_image_fl"));
					result.registerDate.add(obj.getString("register_dt"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mAdapter = new ProfilePictureAdapter(ProfileActivity.this, result, photos);
			mPager.setAdapter(mAdapter);
			mIndicator.setViewPager(mPager);
		}
	}

	/**
	 * Removes the favorite when checkFavorite is true and adds it otherwise; the flag changes only
	 * in the success listeners.
	 */
	class FavoriteClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (user != null) {
				if (checkFavorite) {
					new RemoveFavoriteTask(ProfileActivity.this, user.getUserId(),
							new RemoveFavoriteListener()).showProgress(true).execute();
				} else {
					new AddFavoriteTask(ProfileActivity.this, user.getUserId(),
							new AddFavoriteListener()).showProgress(true).execute();
				}
			}
		}
	}

	/**
	 * checkInterest starts false and is never read from the response, so the first tap always
	 * sends an add request.
	 */
	class InterestClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (user != null) {
				if (checkInterest) {
					new RemoveInterestUserTask(ProfileActivity.this, user.getUserId(),
							new RemoveInterestUserListener()).showProgress(true).execute();
				} else {
					new AddInterestUserTask(ProfileActivity.this, user.getUserId(),
							new AddInterestUserListener()).showProgress(true).execute();
				}
			}
		}
	}

	/**
	 * On success, logs the block, leaves the single chat in the local database, adds the id to the
	 * preference block list and closes this screen.
	 */
	class BlockUserListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			if (user != null) {
				if (isFriend) {
					trackScreenEvent(R.string.screen_friendprofile,
							R.string.screen_friendprofile, R.string.profile_block, 0);
				} else {
					trackScreenEvent(R.string.screen_userprofile, R.string.screen_userprofile,
							R.string.profile_block, 0);
				}
				new DataBaseManager(ProfileActivity.this).exitSingleChat(user.getUserId());
				preference.addBlockNotiList(String.valueOf(user.getUserId()));
				finish();
			}
		}
	}

	/**
	 * Only logs the event and shows a toast; the add button stays visible.
	 */
	class RequestFriendListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			trackScreenEvent(R.string.screen_userprofile, R.string.screen_userprofile,
					R.string.profile_request, 0);
			Toast.makeText(ProfileActivity.this, getString(R.string.not_yet), Toast.LENGTH_SHORT)
					.show();
		}
	}

	class AddFavoriteListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			trackScreenEvent(R.string.screen_friendprofile, R.string.screen_friendprofile,
					R.string.rank_friendprofile_add_favorite, 0);
			// Once set, the next tap on the title action sends a remove request.
			checkFavorite = true;
			titleBar.setRightImg(R.drawable.no_image);
			Toast.makeText(ProfileActivity.this, getString(R.string.not_yet), Toast.LENGTH_SHORT)
					.show();
		}
	}

	class AddInterestUserListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			trackScreenEvent(R.string.screen_userprofile, R.string.screen_userprofile,
					R.string.rank_userprofile_add_interest, 0);
			checkInterest = true;
			Toast.makeText(ProfileActivity.this, getString(R.string.not_yet), Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onException(Object obj) {
			// A failed add also sets the flag, so the next tap sends a remove request.
			checkInterest = true;
		}
	}

	class RemoveFavoriteListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			trackScreenEvent(R.string.screen_friendprofile, R.string.screen_friendprofile,
					R.string.rank_friendprofile_remove_favorite, 0);
			checkFavorite = false;
			titleBar.setRightImg(R.drawable.no_image);
			Toast.makeText(ProfileActivity.this, getString(R.string.not_yet), Toast.LENGTH_SHORT)
					.show();
		}
	}

	class RemoveInterestUserListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			trackScreenEvent(R.string.screen_userprofile, R.string.screen_userprofile,
					R.string.rank_userprofile_remove_interest, 0);
			checkInterest = false;
			Toast.makeText(ProfileActivity.this, getString(R.string.not_yet), Toast.LENGTH_SHORT)
					.show();
		}
	}

	// board

	private void makeList() {
		// The scroller starts at page 1 with PAGE_LIMIT rows per page, and LoadNextPager handles
		// its requests for more rows.
		scroller = new AddingScrollListener(this, new LoadNextPager());
		scroller.setPageLimit(PAGE_LIMIT);
		scroller.setCurrentPage(1);
		boardAdapter = new FeedBoardListAdapter(this, list, this);
		boardLayout.setAdapter(boardAdapter);
		boardLayout.setOnScrollListener(scroller);
	}

	/**
	 * Does nothing on success; the task is given the list, the adapter and both board views
	 * directly.
	 */
	class WrittenArticleListListener extends PostTaskListener {

		@Override
		public void onSuccess(Object obj) {
		}
	}

	class LoadNextPager implements AddingScrollAddListener {
		@Override
		public void add() {
			// Advances the page before requesting it: from page 1, this asks for page 2 with 100
			// rows.
			int nextPage = scroller.getCurrentPage() + 1;
			scroller.setCurrentPage(nextPage);
			if (loadTask == null)
				loadTask = new WrittenArticleListTask(ProfileActivity.this, new WrittenArticleListListener(), list, boardAdapter, emptyBoardLayout, boardLayout, userId);
			loadTask.setPageLimit(scroller.getCurrentPage(), scroller.getPageLimit());
			loadTask.showProgress(false).execute();
		}
	}

	public void loadPage() {
		if (loadTask == null)
			loadTask = new WrittenArticleListTask(this, new WrittenArticleListListener(), list, boardAdapter, emptyBoardLayout, boardLayout, userId);
		// Reloads from page 1 with enough rows to cover every page reached so far: after the
		// scroller reaches page 3, it asks for 300 rows.
		loadTask.setPageLimit(1, scroller.getCurrentPage() * PAGE_LIMIT);
		loadTask.showProgress(true).execute();
	}

	class BoardAccuseListener extends PostTaskListener {

		@Override
		public void onSuccess(Object obj) {
			// After a successful report, the list is reloaded from page 1 with loadPage.
			trackScreenEvent(R.string.user_written_acticle, R.string.user_written_acticle,
					R.string.user_written_acticle_accuse, 0);
			loadPage();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A report result carries the report contents, id and type. After a
		// successful report, the list is reloaded through BoardAccuseListener.
		if (requestCode == BoardListAdapter.PROFILE_BOARD_ACCUSE_CODE && resultCode == RESULT_OK) {
			String contents, id;
			int type;
			contents = data.getStringExtra("contents");
			id = data.getStringExtra("id");
			// When the type extra is missing, type defaults to 0.
			type = data.getIntExtra("type", 0);
			new BoardAccuseTask(this, id, contents, type, new BoardAccuseListener())
					.showProgress(true).execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the flag before reloading, so one set flag causes exactly one reload.
		if (UpdateFlags.userArticleList) {
			UpdateFlags.userArticleList = false;
			loadPage();
		}
	}

}
