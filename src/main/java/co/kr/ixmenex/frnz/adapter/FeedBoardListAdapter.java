/*
 * Binds board posts to the rows of a feed list and turns taps on those rows into local changes
 * plus background server tasks. getView fills a recycled row through a ViewHolder and wires each
 * button to itemChange with an action code. It also opens option dialogs for edit, delete, report,
 * hide or block. Task listeners react to server results by raising update flags, showing toasts or
 * asking the hosting activity to reload its page. A search header shares state with the rest of
 * the class: the committed keyword, the loaded hashtag lists, and a Handler loop that rotates the
 * top ten tags every 2.5 seconds while no keyword is set.
 */
package co.kr.ixmenex.frnz.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher.ViewFactory;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.page.me.settings.TranslatorActivity;
import co.kr.ixmenex.frnz.custom.ExtendedEditText;
import co.kr.ixmenex.frnz.custom.ExtendedEditText.OnBackPressListener;
import co.kr.ixmenex.frnz.custom.ExtendedEditText.OnSearchKeyListener;
import co.kr.ixmenex.frnz.custom.LinkEnabledTextView;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.BoardListData;
import co.kr.ixmenex.frnz.data.BoardListDataList;
import co.kr.ixmenex.frnz.main.BaseApplication;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.page.feed.FeedViewActivity;
import co.kr.ixmenex.frnz.page.me.MeViewActivity;
import co.kr.ixmenex.frnz.page.more.interest.BoardAccuseDialogActivity;
import co.kr.ixmenex.frnz.page.more.interest.BoardDetailActivity;
import co.kr.ixmenex.frnz.page.more.interest.BoardListAdapter;
import co.kr.ixmenex.frnz.page.more.interest.BoardModifyActivity;
import co.kr.ixmenex.frnz.profile.ProfileViewActivity;
import co.kr.ixmenex.frnz.tasks.BlockUserTask;
import co.kr.ixmenex.frnz.tasks.BoardHideTask;
import co.kr.ixmenex.frnz.tasks.BoardLikeCancelTask;
import co.kr.ixmenex.frnz.tasks.BoardLikeTask;
import co.kr.ixmenex.frnz.tasks.BoardShareTask;
import co.kr.ixmenex.frnz.tasks.LoadIssueTagsTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.RequestFollowTask;
import co.kr.ixmenex.frnz.tasks.RequestUnfollowTask;
import co.kr.ixmenex.frnz.tasks.TranslatorTask;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;
import co.kr.ixmenex.frnz.util.CommonUtils;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Relies on the list, inflater, preference and mContext fields it uses without declaring, and acts
 * as the click listener for the ten entries of the hashtag list.
 */
public class FeedBoardListAdapter extends BoardListAdapter implements OnClickListener {

	/**
	 * View type codes reported to the ListView; TYPE_MAX_COUNT is one past the highest code, so
	 * the ListView is told there are two types.
	 */
	private static final int TYPE_SEARCH = 0;
	private static final int TYPE_BOARD = 1;
	private static final int TYPE_MAX_COUNT = TYPE_BOARD + 1;
	
	Context context;
	/**
	 * Activity used to start the like, share, hide and block tasks and to open the report screen
	 * for a result.
	 */
	Activity parent;
	/**
	 * Holds whichever dialog is on screen, so each button handler closes the dialog it belongs to
	 * before the next one is assigned here.
	 */
	Dialog mDialog;
	
	// Issue Head
	private View issueHead;
	private TextSwitcher issueHeadRank;
	private TextSwitcher issueHeadItem;
	/**
	 * Delay in milliseconds between two steps of the hashtag rotation.
	 */
	private final int TAG_SLIDE_TIMER = 2500;
	/**
	 * Index, from 0 to 9, of the hashtag the rotating header currently shows.
	 */
	private int issueHeadIndex = 0;
	/**
	 * Four parallel lists filled by LoadIssueTagsListener; entry i of each list describes the same
	 * tag.
	 */
	ArrayList<String> hashtagInterestId = new ArrayList<String>();
	ArrayList<String> hashtagInterestName = new ArrayList<String>();
	ArrayList<String> hashtagIsCommercial = new ArrayList<String>();
	ArrayList<String> hashtagCommercialType = new ArrayList<String>();
	/**
	 * Set by the first successful tag load; the header rotation is restarted only while this is
	 * true.
	 */
	boolean issueTagsLoaded = false;
	private FrameLayout searchField;
	private ExtendedEditText searchEdit;
	private InputMethodManager imm;
	
	private View issueBelowLine;
	private View issueList;
	/**
	 * Committed search term; empty means no search is active, which is the condition for closing
	 * the search field and resuming the tag rotation.
	 */
	private String keyword = "";
	/**
	 * The ListView hosting this adapter; only the four-argument constructor sets it, and the tag
	 * list touch handler calls it.
	 */
	private ListView listview;
	
	/**
	 * Null when the three-argument constructor is used, and in that case getView never appends a
	 * distance.
	 */
	LocationManager mLocationMgr;
	
	/**
	 * Passes null as the third superclass argument and leaves listview and mLocationMgr unset.
	 */
	public FeedBoardListAdapter(Context ctx, ArrayList<BoardListData> list, Activity parent) {
		super(ctx, list, null);
		this.context = ctx;
		this.parent = parent;
	}
	
	public FeedBoardListAdapter(Context ctx, ArrayList<BoardListData> list, Activity parent, ListView listview) {
		super(ctx, list, null);
		this.context = ctx;
		this.parent = parent;
		this.listview = listview;
		// Kept so getView can check whether the GPS provider is enabled before it shows a
		// distance.
		this.mLocationMgr = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
	}

	// Slide Tag Text Thread
	Handler slideTagHandler = new Handler() {
		// Each message moves the header to the next tag and posts the next message, so one pending
		// message keeps the loop running until removeMessages(0) clears it. Assumes at least ten
		// tag names are loaded. Example: at index 9 the next message wraps to 0 and shows rank "1"
		// with the first tag.
		@Override
		public void handleMessage(Message msg) {
			if (issueHeadIndex == 9){
				issueHeadIndex = 0;
			} else {
				++issueHeadIndex;
			}
			
			// Rank is shown 1-based, so index 0 shows "1".
			issueHeadRank.setText(issueHeadIndex+1 + "");
			issueHeadItem.setText("#"+hashtagInterestName.get(issueHeadIndex));
			
			// Every pending message continues its own chain, which is why callers let the text
			// watcher clear pending messages before they post a new one.
			slideTagHandler.sendEmptyMessageDelayed(0, TAG_SLIDE_TIMER);
		}
	};
	
	/**
	 * Any change to the search text, including setText calls from this class, hides the tag list
	 * and cancels the pending rotation step.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {  }
		@Override
		public void beforeTextChanged( CharSequence s, int start, int count,int after) {  }
		@Override
		public void afterTextChanged(Editable s) {
			issueList.setVisibility(View.GONE);
			slideTagHandler.removeMessages(0);
		}
	};
	
	// Back Press
	private OnBackPressListener onBackPressListener = new OnBackPressListener() {
		// With no committed keyword, the Back key closes the search field; otherwise the field
		// stays open and loses focus. In both cases the box is reset to the keyword, which
		// discards any uncommitted typing.
		@Override
		public void onBackPress() {
			if("".equals(keyword)) {
				searchField.setVisibility(View.GONE);
			} else {
				searchEdit.clearFocus();
			}
			issueList.setVisibility(View.GONE);
			// setText fires the text watcher, which removes pending rotation messages, so the
			// rotation has to be posted after this line or the watcher would cancel it.
			searchEdit.setText(keyword);
			// The cast requires mContext to be a FeedViewActivity; the keyboard is hidden through
			// the window token of the currently focused view.
			imm.hideSoftInputFromWindow(((FeedViewActivity)mContext).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// Rotation resumes only when tags have loaded and no search is active.
			if(issueTagsLoaded && "".equals(keyword)) {
				slideTagHandler.sendEmptyMessageDelayed(0, TAG_SLIDE_TIMER);
			}
		}
	};
	
	// When Press Enter Key
	private OnSearchKeyListener onSearchKeyListener = new OnSearchKeyListener() {		
		// Enter key: non-empty text becomes the committed keyword. Empty text closes the field if
		// no keyword was set, or else restores the previous keyword. Example: with keyword "food",
		// clearing the box and pressing Enter puts "food" back.
		@Override
		public void onSearchKeyPress() {
			String searchString = searchEdit.getText().toString();
			if (searchString.length()!=0) {
				keyword = searchString;
				searchEdit.clearFocus();
			} else {
				if("".equals(keyword)) {
					searchField.setVisibility(View.GONE);
				} else {
					searchEdit.setText(keyword);
					searchEdit.clearFocus();
				}
			}
			imm.hideSoftInputFromWindow(((FeedViewActivity)mContext).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			issueList.setVisibility(View.GONE);
			if(issueTagsLoaded && "".equals(keyword)) {
				slideTagHandler.sendEmptyMessageDelayed(0, TAG_SLIDE_TIMER);
			}
		}
	};
	
	/**
	 * Two types give the ListView separate recycling pools, so a header view is never handed to a
	 * board row.
	 */
	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}
	
	/**
	 * Every position is reported as a board row.
	 */
	@Override
	public int getItemViewType(int position) {
		return TYPE_BOARD;
	}

	/**
	 * Recycled rows keep the listeners, icons and visibility of the post they showed last, so
	 * every part that differs between posts is set or reset on each call.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		int type = getItemViewType(position);
		// A view is inflated only when there is nothing to recycle; a search header is set up once
		// and returned without any post data bound to it.
		if (v == null) {
			switch(type) {
				case TYPE_SEARCH:
					v = inflater.inflate(R.layout.feed_search_field, null);
					
					setSearchField(v);
					setRankField(v);
					
					return v;
				case TYPE_BOARD:
					v = inflater.inflate(R.layout.board_list_item, null);
					
				break;
			}
		} else {
			// A recycled header needs no rebinding.
			if(type == TYPE_SEARCH) {
				return v;
			}
		}
		
		// Remove Last Divider
		if (position == list.size() - 1) {
			v.findViewById(R.id.board_list_underline).setVisibility(View.GONE);
		} else {
			v.findViewById(R.id.board_list_underline).setVisibility(View.VISIBLE);
		}
		
		// The holder is cached on the view under R.id.id_holder, so child lookups happen once per
		// inflated view.
		ViewHolder holder = (ViewHolder)v.getTag(R.id.id_holder);
		if (holder == null) {
			holder = new ViewHolder(v);
			v.setTag(R.id.id_holder, holder);
		}
		
		final BoardListData data = (BoardListData) list.get(position);
		
		// For "share" entries the share fields supply the picture, nickname and country, and
		// data.nickname goes into the share description line below.
		if ("share".equals(data.articleType)) {
			ImageLoader.getInstance().displayImage(data.shareProfileImageUrl, holder.profilePic, ((BaseApplication) mContext.getApplicationContext()).gSmallCircleOption);
		} else {
			ImageLoader.getInstance().displayImage(data.profilePic, holder.profilePic, ((BaseApplication) mContext.getApplicationContext()).gSmallCircleOption);
		}
		if ("share".equals(data.articleType)) {
			holder.nickname.setText(data.shareNickname);
		} else {
			holder.nickname.setText(data.nickname);
		}
		
		// The location text is built as "country" or "country | distance"; Locale("",
		// code).getDisplayCountry() turns a region code such as "KR" into its country name in the
		// device language.
		String total = "";
		holder.distance.setVisibility(View.GONE);
		holder.separator.setVisibility(View.GONE);
		
		if ("share".equals(data.articleType)) {
			if (data.shareCountry != null) {
				Locale locale = new Locale("", data.shareCountry);
				total += locale.getDisplayCountry();
			}
		} else {
			if (data.country != null) {
				Locale locale = new Locale("", data.country);
				total += locale.getDisplayCountry();
			}
		}

		// A distance is appended only when all four conditions hold: a location manager exists,
		// the post has a distance, the user's location preference is "y" and GPS is enabled.
		if(mLocationMgr != null && !TextUtils.isEmpty(data.distance) && "y".equals(preference.getUseLocationInfo()) && mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			total += " | " + CommonUtils.getProcessedDistance(data.distance);
		}
		holder.location.setText(total);
		holder.date.setText(CommonUtils.getFeedWrittenTime(mContext, data.time));
		
		// All optional parts start hidden and are shown again below only when this post needs
		// them, so a recycled row does not keep the previous post's extras.
		holder.youtube.setVisibility(View.GONE);
		holder.youtube.setTag(new Object());
		holder.photos.setVisibility(View.GONE);
		holder.shareDescription.setVisibility(View.GONE);
		holder.likeDescription.setVisibility(View.GONE);
		
		if ("share".equals(data.articleType)) {
			holder.shareDescription.setText(String.format(mContext.getString(R.string.board_share_description), data.nickname));
			holder.shareDescription.setVisibility(View.VISIBLE);
		}
		if ("like".equals(data.articleType)) {
			// A likeCnt of "0" or "1" uses the text with a single name. Larger counts pass likeCnt
			// minus one as the number of others, so likeCnt "5" passes "4" next to fromNickname.
			if ("0".equals(data.likeCnt) || "1".equals(data.likeCnt)) {
				holder.likeDescription.setText(String.format(mContext.getString(R.string.board_like_description_one), data.fromNickname));
			} else {
				holder.likeDescription.setText(String.format(mContext.getString(R.string.board_like_description), data.fromNickname, Integer.toString(Integer.parseInt(data.likeCnt) - 1)));
			}
			holder.likeDescription.setVisibility(View.VISIBLE);
		}
		
		String body = data.content;
		
		// Cut the embedded youtube id out of the body
		if (body.contains("frnz_youtu.be:") && body.indexOf(":youtu.be_frnz", body.indexOf("frnz_youtu.be:") + "frnz_youtu.be:".length()) >= 0) {
			// The id is the text between the first "frnz_youtu.be:" and the next ":youtu.be_frnz"
			// after it, and the body keeps only the text before the opening marker. Example: "Look
			// frnz_youtu.be:abc:youtu.be_frnz end" gives youtubeId "abc" and body "Look ".
			youtubeId = body.substring(body.indexOf("frnz_youtu.be:") + "frnz_youtu.be:".length(), body.indexOf(":youtu.be_frnz", body.indexOf("frnz_youtu.be:") + "frnz_youtu.be:".length()));
			
			body = body.substring(0, body.indexOf("frnz_youtu.be:"));
		} else {
			// Without both markers in that order, youtubeId is cleared, so no id carries over from
			// the previous row.
			youtubeId = "";
		}

		holder.content.gatherLinksForText(body);
		// For a share entry, the detail screen gets the shared article's id as article_id and the
		// entry's own id as copyArticle_id.
		holder.detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, BoardDetailActivity.class);
				if ("share".equals(data.articleType)) {
					i.putExtra("copyArticle_id", data.id);
					i.putExtra("article_id", data.shareArticleId);
				} else {
					i.putExtra("article_id", data.id);
				}
				// my_article tells the detail screen whether the current user wrote the post;
				// translate_text is never null and is empty when there is no translation.
				i.putExtra("my_article", preference.getMyUserId().equals(data.userId));
				i.putExtra("user_id", data.userId);
				i.putExtra("article_type", data.articleType);
				if (data.translateText != null && !"".equals(data.translateText)) {
					i.putExtra("translate_text", data.translateText);
				} else {
					i.putExtra("translate_text", "");
				}
				mContext.startActivity(i);
			}
		});
		
		// Like
		if ("y".equals(data.likeFlag)) {
			// The like state sets both the icon and the action code: a liked post sends code 4
			// (cancel) and an unliked post sends code 0.
			holder.likeBtn.setImageResource(R.drawable.feed_btn_like_green);
			holder.likeZone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					itemChange(position, 4);
				}
			});
		} else {
			holder.likeBtn.setImageResource(R.drawable.feed_btn_like_gray);
			holder.likeZone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					itemChange(position, 0);
				}
			});
		}
		holder.likeNum.setText(data.likeCnt);
		
		// Share
		if (preference.getMyUserId().equals(data.userId)) {
			if ("y".equals(data.share)) {
				holder.shareBtn.setImageResource(R.drawable.feed_btn_share_press);
			} else {
				holder.shareBtn.setImageResource(R.drawable.board_share_btn);
			}
		} else {
			if ("y".equals(data.share)) {
				holder.shareBtn.setImageResource(R.drawable.feed_btn_share_press);
			} else {
				holder.shareBtn.setImageResource(R.drawable.board_share_btn);
			}
		}

		// Tapping share does nothing once data.share is "y"; itemChange also skips the user's own
		// posts.
		holder.shareZone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("n".equals(data.share)) {
					itemChange(position, 1);
				}
			}
		});
		holder.shareNum.setText(data.shareCnt);
		
		// Comment
		holder.commentZone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				itemChange(position, 2);
			}
		});
		holder.commentNum.setText(data.commentCnt);
		
		// Accuse
		if("y".equals(data.accuseFlag)){
			// A post the user has already reported shows a toast instead of opening the report
			// screen.
			holder.accuseBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(mContext, mContext.getString(R.string.already_accused), Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			holder.accuseBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v){
					itemChange(position, 3);
				}
			});
		}
		holder.accuseNum.setText(data.accuseCnt);
		
		// Counts arrive as numeric strings, and parseInt throws on anything else. A zero count is
		// hidden with INVISIBLE, which keeps its space in the row.
		if (Integer.parseInt(data.likeCnt) < 1) {
			holder.likeNum.setVisibility(View.INVISIBLE);
		} else {
			holder.likeNum.setVisibility(View.VISIBLE);
		}
		
		if (Integer.parseInt(data.commentCnt) < 1) {
			holder.commentNum.setVisibility(View.INVISIBLE);
		} else {
			holder.commentNum.setVisibility(View.VISIBLE);
		}

		if (Integer.parseInt(data.shareCnt) < 1) {
			holder.shareNum.setVisibility(View.INVISIBLE);
		} else {
			if(!preference.getMyUserId().equals(data.userId)) {
				holder.shareNum.setVisibility(View.VISIBLE);
			}
		}
		
		setPhotos(data.files, holder);
		
		// The follow toggle is hidden on profile screens and on the user's own posts.
		if (mContext instanceof ProfileViewActivity) {
			holder.followingBtn.setVisibility(View.GONE);
		} else if (preference.getMyUserId().equals(data.userId)) {
			holder.followingBtn.setVisibility(View.GONE);
		} else {
			holder.followingBtn.setVisibility(View.VISIBLE);
			if ("y".equals(data.follow)) {
				holder.followingBtn.setImageResource(R.drawable.feed_toggle_unfollow);
			} else {
				holder.followingBtn.setImageResource(R.drawable.feed_toggle_follow);
			}

			// The follow state flips and the list redraws before the server task starts, and the
			// task runs without a progress dialog.
			holder.followingBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("y".equals(data.follow)) {
						data.follow = "n";
						notifyDataSetChanged();
						new RequestUnfollowTask(mContext, String.valueOf(data.userId), new RequestUnfollowListener()).showProgress(false).execute();
					} else {
						data.follow = "y";
						notifyDataSetChanged();
						new RequestFollowTask(mContext, String.valueOf(data.userId), new RequestFollowListener()).showProgress(false).execute();
					}
				}				
			});
		}
		
		ImageView more = holder.naviBtn;
		// Own posts get an owner menu and other users' posts get a report, hide and block menu;
		// the same menu opens from the more zone and from the date text.
		if (preference.getMyUserId().equals(data.userId)) {
			holder.naviZone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// A share entry can only be deleted, so it gets a one-option menu; an original
					// post also offers editing.
					if ("share".equals(data.articleType)) {
						mDialog = DialogView.OptionOneButtonDialog(
								context,
								context.getString(R.string.profile_picture_delete),
								new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										DialogView.closeDialog(mDialog);
										// Deleting needs a second confirmation: the option dialog
										// is closed first, and mDialog then points at the confirm
										// dialog so its buttons close that one.
										mDialog = DialogView.twoLineTwoButtonDialog(context, context.getString(R.string.delete_board_confirm), "",
												context.getString(R.string.confirm), context.getString(R.string.cancel),
												new OnClickListener() {

													@Override
													public void onClick(View v) {
														DialogView.closeDialog(mDialog);
														// Deletion sends data.id, the row's own id, even for
														// share entries, whereas the other actions use
														// shareArticleId for those entries.
														new DeleteBoardTask(context, data.id).showProgress(true).execute();
													}
												}, new OnClickListener() {

													@Override
													public void onClick(View v) {
														DialogView.closeDialog(mDialog);
													}
												});
										mDialog.show();
									}
								}, more, true);
						mDialog.show();
					} else {
						mDialog = DialogView.OptionTwoButtonDialog(
								context,
								context.getString(R.string.edit),
								context.getString(R.string.profile_picture_delete),
								new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										DialogView.closeDialog(mDialog);
										// Editing opens the modify screen keyed by the post id.
										Intent intent = new Intent(context, BoardModifyActivity.class);
										intent.putExtra("article_id", data.id);
										context.startActivity(intent);
									}
								}, new OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogView.closeDialog(mDialog);
										mDialog = DialogView.twoLineTwoButtonDialog(context, context.getString(R.string.delete_board_confirm), "",
												context.getString(R.string.confirm), context.getString(R.string.cancel),
												new OnClickListener() {

													@Override
													public void onClick(View v) {
														DialogView.closeDialog(mDialog);
														new DeleteBoardTask(context, data.id).showProgress(true).execute();
													}
												}, new OnClickListener() {

													@Override
													public void onClick(View v) {
														DialogView.closeDialog(mDialog);
													}
												});
										mDialog.show();
									}
								}, more, true);
						mDialog.show();
					}
				}
				
			});
			
			// Same owner menu as the more zone, opened from the date text.
			holder.date.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if ("share".equals(data.articleType)) {
						mDialog = DialogView.OptionOneButtonDialog(
								context,
								context.getString(R.string.profile_picture_delete),
								new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										DialogView.closeDialog(mDialog);
										mDialog = DialogView.twoLineTwoButtonDialog(context, context.getString(R.string.delete_board_confirm), "",
												context.getString(R.string.confirm), context.getString(R.string.cancel),
												new OnClickListener() {

													@Override
													public void onClick(View v) {
														DialogView.closeDialog(mDialog);
														new DeleteBoardTask(context, data.id).showProgress(true).execute();
													}
												}, new OnClickListener() {

													@Override
													public void onClick(View v) {
														DialogView.closeDialog(mDialog);
													}
												});
										mDialog.show();
									}
								}, more, true);
						mDialog.show();
					} else {
						mDialog = DialogView.OptionTwoButtonDialog(
								context,
								context.getString(R.string.edit),
								context.getString(R.string.profile_picture_delete),
								new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										DialogView.closeDialog(mDialog);
										Intent intent = new Intent(context, BoardModifyActivity.class);
										intent.putExtra("article_id", data.id);
										context.startActivity(intent);
									}
								}, new OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogView.closeDialog(mDialog);
										mDialog = DialogView.twoLineTwoButtonDialog(context, context.getString(R.string.delete_board_confirm), "",
												context.getString(R.string.confirm), context.getString(R.string.cancel),
												new OnClickListener() {

													@Override
													public void onClick(View v) {
														DialogView.closeDialog(mDialog);
														new DeleteBoardTask(context, data.id).showProgress(true).execute();
													}
												}, new OnClickListener() {

													@Override
													public void onClick(View v) {
														DialogView.closeDialog(mDialog);
													}
												});
										mDialog.show();
									}
								}, more, true);
						mDialog.show();
					}
				}
			});
		} else {
			holder.naviZone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Report checks accuseFlag again and shows a toast for a post that is already
					// reported; hide sends code 5 and block sends code 6.
					mDialog = DialogView.OptionThreeButtonDialog(
							context,
							context.getString(R.string.report),
							context.getString(R.string.hide_this_post),
							context.getString(R.string.block_this_person),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									DialogView.closeDialog(mDialog);
									// equals is called on accuseFlag itself, so the field must be
									// non-null here.
									if(data.accuseFlag.equals("y")){
										Toast.makeText(mContext, mContext.getString(R.string.already_accused), Toast.LENGTH_SHORT).show();
									}else{
										itemChange(position, 3);
									}
								}
							}, 
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									DialogView.closeDialog(mDialog);
									itemChange(position, 5);
								}
							},  
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									DialogView.closeDialog(mDialog);
									itemChange(position, 6);									
								}
							}, more, true);
					mDialog.show();
				}
			});
			
			// Same report, hide and block menu, opened from the date text.
			holder.date.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog = DialogView.OptionThreeButtonDialog(
							context,
							context.getString(R.string.report),
							context.getString(R.string.hide_this_post),
							context.getString(R.string.block_this_person),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									DialogView.closeDialog(mDialog);
									if(data.accuseFlag.equals("y")){
										Toast.makeText(mContext, mContext.getString(R.string.already_accused), Toast.LENGTH_SHORT).show();
									}else{
										itemChange(position, 3);
									}
								}
							}, 
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									DialogView.closeDialog(mDialog);
									itemChange(position, 5);
								}
							},  
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									DialogView.closeDialog(mDialog);
									itemChange(position, 6);									
								}
							}, more, true);
					mDialog.show();
				}
			});
		}
		
		// A stored translation turns the button green and shows the translated text under the
		// post; otherwise the translation view is hidden.
		if (data.translateText != null && !"".equals(data.translateText)) {
			holder.translateBtn.setBackgroundResource(R.drawable.feed_btn_translation_green);
			holder.translateContent.setText(data.translateText);
			holder.translateContent.setVisibility(View.VISIBLE);
		} else {
			holder.translateBtn.setBackgroundResource(R.drawable.feed_btn_translation_gray);
			holder.translateContent.setVisibility(View.GONE);
		}
		
		// Final copies of this row's views let the click handler below reach them.
		final LinkEnabledTextView contentText = holder.content;
		final LinkEnabledTextView transText = holder.translateContent;
		final ImageView translateBtn = holder.translateBtn;
		final String translateText = holder.translateText;
		// TranslatorListener stores the result in data.translateText and redraws the list, so the
		// next getView for this post shows the translation.
		holder.translateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("devlog", ">>>>>>>>>>>> FeedListAdapter clicked!!!!!!!!!");
				// The translation request uses the link-processed text of the content view, with the
				// source language detected.
				new TranslatorTask(mContext, transText.getGatherLinksForText(contentText.getText().toString()), TranslatorActivity.LANGUAGE_AUTO_DETECT, new TranslatorListener(data.translateText, data)).showProgress(true).execute();
			}
		});
		
		return v;
	}
	
	// 좋아요 / 공유 / 댓글 / 신고 / 좋아요 해제 / 숨기기 / 차단 click
	public void itemChange(int position, int item) {
		// 좋아요
		if (item == 0) {
			// Codes: 0 like, 1 share, 2 comment, 3 report, 4 like cancel, 5 hide, 6 block;
			// position indexes list. For likes, the flag and the count change and the list redraws
			// before any request is sent.
			BoardListData data = list.get(position);
			// Codes 0 and 4 both flip the flag, but code 0 sends a request only when the new flag
			// is "y". Example: likeFlag "n" with likeCnt "3" becomes "y" with "4" and starts
			// BoardLikeTask.
			if ("n".equals(data.likeFlag)) {
				data.likeFlag = "y";
				data.likeCnt = Integer.toString(Integer.parseInt(data.likeCnt) + 1);
			} else {
				data.likeFlag = "n";
				data.likeCnt = Integer.toString(Integer.parseInt(data.likeCnt) - 1);
			}
			
			notifyDataSetChanged();
			if ("y".equals(data.likeFlag)) {
				// Share entries like the shared article and its owner, like entries target
				// fromUserId, and every other entry targets the author.
				if ("share".equals(data.articleType)) {
					new BoardLikeTask(parent, data.shareArticleId, data.shareUserId, new BoardLikeListener()).showProgress(false).execute();
				} else if ("like".equals(data.articleType)) {
					new BoardLikeTask(parent, data.id, data.fromUserId, new BoardLikeListener()).showProgress(false).execute();
				} else {
					new BoardLikeTask(parent, data.id, data.userId, new BoardLikeListener()).showProgress(false).execute();
				}
			}
		}
		// 공유
		else if (item == 1) {
			BoardListData data = list.get(position);
			// Sharing one's own post is skipped, and share entries share the original article id.
			// This task shows a progress dialog, and BoardShareListener reloads the page on
			// success.
			if(!preference.getMyUserId().equals(data.userId)){
				if ("share".equals(data.articleType)) {
					new BoardShareTask(parent, data.shareArticleId, new BoardShareListener()).showProgress(true).execute();
				} else {
					new BoardShareTask(parent, data.id, new BoardShareListener()).showProgress(true).execute();
				}
			}
		}
		// 댓글
		else if (item == 2) {
			BoardListData data = list.get(position);
			// The detail screen opens scrolled to the comments, with the same id and translation
			// rules as the row's detail tap but without copyArticle_id.
			Intent i = new Intent(mContext, BoardDetailActivity.class);
			i.putExtra("scroll_comment", true);
			i.putExtra("interest_name", data.interest);
			if ("share".equals(data.articleType)) {
				i.putExtra("article_id", data.shareArticleId);
			} else {
				i.putExtra("article_id", data.id);
			}
			i.putExtra("my_article", preference.getMyUserId().equals(data.userId));
			i.putExtra("user_id", data.userId);
			i.putExtra("article_type", data.articleType);
			if (data.translateText != null && !"".equals(data.translateText)) {
				i.putExtra("translate_text", data.translateText);
			} else {
				i.putExtra("translate_text", "");
			}
			mContext.startActivity(i);
		}
		// 신고
		else if (item == 3) {
			BoardListData data = list.get(position);
			// For share entries, the report screen gets the shared article's id.
			Intent intent = new Intent(mContext, BoardAccuseDialogActivity.class);
			if ("share".equals(data.articleType)) {
				intent.putExtra("id", data.shareArticleId);
			} else {
				intent.putExtra("id", data.id);
			}
			// The result comes back to the parent activity's onActivityResult.
			parent.startActivityForResult(intent, PROFILE_BOARD_ACCUSE_CODE);
		}
		// 좋아요 해제
		else if (item == 4) {
			BoardListData data = list.get(position);
			// Same flip as code 0, but the cancel request goes out only when the new flag is "n",
			// and it needs no user id.
			if ("n".equals(data.likeFlag)) {
				data.likeFlag = "y";
				data.likeCnt = Integer.toString(Integer.parseInt(data.likeCnt) + 1);
			} else {
				data.likeFlag = "n";
				data.likeCnt = Integer.toString(Integer.parseInt(data.likeCnt) - 1);
			}
			notifyDataSetChanged();			
			if ("n".equals(data.likeFlag)) {
				if ("share".equals(data.articleType)) {
					new BoardLikeCancelTask(parent, data.shareArticleId, new BoardLikeCancelListener()).showProgress(false).execute();
				} else {
					new BoardLikeCancelTask(parent, data.id, new BoardLikeCancelListener()).showProgress(false).execute();
				}
			}
		}
		// article 숨기기
		 else if (item == 5) {
			 BoardListData data = list.get(position);
			 // Hiding a share entry sends the shared article's id.
			 if ("share".equals(data.articleType)) {
				new BoardHideTask(parent, data.shareArticleId, new BoardHideListener()).showProgress(true).execute();
			 } else {
				new BoardHideTask(parent, data.id, new BoardHideListener()).showProgress(true).execute();
			 }
		 }
		 // 사용자 차단하기
		 else if (item == 6) {
			 BoardListData data = list.get(position);
			 if("share".equals(data.articleType)){
				 // Blocking targets the sharing user for share entries and the author otherwise,
				 // and tells the task whether that user is currently followed.
				 new BlockUserTask(parent, data.shareUserId, "y".equals(list.get(position).follow)?true:false, new BlockUserListener()).showProgress(true).execute();
			 }else{
				 new BlockUserTask(parent, data.userId, "y".equals(list.get(position).follow)?true:false, new BlockUserListener()).showProgress(true).execute();
			 }
		 }
	}
	
	// Topic Rank Area
	private void setRankField(View v) {
		// Both TextSwitchers use the same slide-in-from-bottom and slide-out-to-top animations,
		// and each factory makes the TextViews the switcher alternates between. The casts require
		// mContext to be a FeedViewActivity.
		Animation in = AnimationUtils.loadAnimation(((FeedViewActivity)mContext), R.anim.slide_in_from_bottom);
		Animation out = AnimationUtils.loadAnimation(((FeedViewActivity)mContext), R.anim.slide_out_to_top);
		issueHead = v.findViewById(R.id.time_issue_head);
		
		// Rank
		issueHeadRank = (TextSwitcher) v.findViewById(R.id.time_issue_rank);
		issueHeadRank.setFactory(new ViewFactory() {
			@Override
			public View makeView() {
				TextView v =new TextView((FeedViewActivity) mContext);
				v.setLayoutParams(new TextSwitcher.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				v.setGravity(Gravity.CENTER);
				v.setTextColor(Color.parseColor("#ffffff"));
				v.setBackgroundColor(Color.parseColor("#71d398"));
				v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				return v;
			}
		});
		issueHeadRank.setInAnimation(in);
		issueHeadRank.setOutAnimation(out);
		
		// Tag
		issueHeadItem = (TextSwitcher) v.findViewById(R.id.time_issue_item);
		issueHeadItem.setFactory(new ViewFactory() {
			@Override
			public View makeView() {
				TextView v =new TextView((FeedViewActivity) mContext);
				v.setLayoutParams(new TextSwitcher.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				v.setGravity(Gravity.CENTER_VERTICAL);
				v.setTextColor(Color.parseColor("#71d398"));
				v.setSingleLine();
				v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				return v;
			}
		});
		issueHeadItem.setInAnimation(in);
		issueHeadItem.setOutAnimation(out);
		
		issueList = v.findViewById(R.id.time_issue_list);
		// Asks the hosting ListView not to intercept touches, so the tag list handles its own
		// gestures; returning false leaves the event to normal handling. This needs listview to be
		// set.
		issueList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				listview.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		
		// 해쉬태그 더보기
		v.findViewById(R.id.time_issue_listspan).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				issueList.setVisibility(View.VISIBLE);
			}
		});
		
		// Cleared before each load so that LoadIssueTagsListener starts the rotation once the tags
		// arrive.
		issueTagsLoaded = false;
		new LoadIssueTagsTask((FeedViewActivity) mContext, new LoadIssueTagsListener(v)).showProgress(false).execute();
	}
	
	/**
	 * Fills the ten list entries with the tag names at indexes 0 to 9 and makes this adapter their
	 * click listener; hashtagInterestName needs at least ten entries or get throws.
	 */
	private void buildIssueTagList(View v) {
		
		// 이슈태그 1~10
		((TextView)v.findViewById(R.id.time_issue_listitem1)).setText(hashtagInterestName.get(0));
		((TextView)v.findViewById(R.id.time_issue_listitem1)).setOnClickListener(this);
		((TextView)v.findViewById(R.id.time_issue_listitem2)).setText(hashtagInterestName.get(1));
		((TextView)v.findViewById(R.id.time_issue_listitem2)).setOnClickListener(this);
		((TextView)v.findViewById(R.id.time_issue_listitem3)).setText(hashtagInterestName.get(2));
		((TextView)v.findViewById(R.id.time_issue_listitem3)).setOnClickListener(this);
		((TextView)v.findViewById(R.id.time_issue_listitem4)).setText(hashtagInterestName.get(3));
		((TextView)v.findViewById(R.id.time_issue_listitem4)).setOnClickListener(this);
		((TextView)v.findViewById(R.id.time_issue_listitem5)).setText(hashtagInterestName.get(4));
		((TextView)v.findViewById(R.id.time_issue_listitem5)).setOnClickListener(this);
		((TextView)v.findViewById(R.id.time_issue_listitem6)).setText(hashtagInterestName.get(5));
		((TextView)v.findViewById(R.id.time_issue_listitem6)).setOnClickListener(this);
		((TextView)v.findViewById(R.id.time_issue_listitem7)).setText(hashtagInterestName.get(6));
		((TextView)v.findViewById(R.id.time_issue_listitem7)).setOnClickListener(this);
		((TextView)v.findViewById(R.id.time_issue_listitem8)).setText(hashtagInterestName.get(7));
		((TextView)v.findViewById(R.id.time_issue_listitem8)).setOnClickListener(this);
		((TextView)v.findViewById(R.id.time_issue_listitem9)).setText(hashtagInterestName.get(8));
		((TextView)v.findViewById(R.id.time_issue_listitem9)).setOnClickListener(this);
		((TextView)v.findViewById(R.id.time_issue_listitem10)).setText(hashtagInterestName.get(9));
		((TextView)v.findViewById(R.id.time_issue_listitem10)).setOnClickListener(this);
		
	}

	/**
	 * Maps the ten list entry ids to tag indexes 0 to 9; any other id is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.time_issue_listitem1:
				moveToIssueInterest(0);
				break;
			case R.id.time_issue_listitem2:
				moveToIssueInterest(1);
				break;
			case R.id.time_issue_listitem3:
				moveToIssueInterest(2);
				break;
			case R.id.time_issue_listitem4:
				moveToIssueInterest(3);
				break;
			case R.id.time_issue_listitem5:
				moveToIssueInterest(4);
				break;
			case R.id.time_issue_listitem6:
				moveToIssueInterest(5);
				break;
			case R.id.time_issue_listitem7:
				moveToIssueInterest(6);
				break;
			case R.id.time_issue_listitem8:
				moveToIssueInterest(7);
				break;
			case R.id.time_issue_listitem9:
				moveToIssueInterest(8);
				break;
			case R.id.time_issue_listitem10:
				moveToIssueInterest(9);
				break;
		}
	}
	
	/**
	 * A tapped tag becomes the search: a non-empty name is set as the keyword and as the box text,
	 * and the setText stops the rotation through the text watcher. With the keyword now set, the
	 * restart check below stays false, so the rotation stays stopped while that search is active.
	 */
	private void moveToIssueInterest(int index) {
		String searchString = hashtagInterestName.get(index);
		if (searchString.length()!=0) {
			keyword = searchString;
			searchEdit.setText(searchString);
			searchEdit.clearFocus();
		}
		imm.hideSoftInputFromWindow(((FeedViewActivity)mContext).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		if(issueTagsLoaded && "".equals(keyword)) {
			slideTagHandler.sendEmptyMessageDelayed(0, TAG_SLIDE_TIMER);
		}
		issueList.setVisibility(View.GONE);
	}
	
	// Search Area
	private void setSearchField(View v) {
		// Search Edit Field
		searchField = (FrameLayout)v.findViewById(R.id.find_search);
		// Hooks the back, Enter and text-change listeners onto the edit box; imm is stored below
		// for the keyboard calls those listeners make.
		searchEdit = (ExtendedEditText)v.findViewById(R.id.find_search_editor);
		searchEdit.setOnBackPressListener(onBackPressListener);
		searchEdit.setOnSearchKeyListener(onSearchKeyListener);
		searchEdit.addTextChangedListener(textWatcher);
		
		// Search Keyboard Control
		imm = (InputMethodManager)((FeedViewActivity) mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Search Close Button
		v.findViewById(R.id.find_delete_icon).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the search clears the keyword; setText runs before the rotation is
				// posted so that the watcher's removal does not cancel it.
				keyword = "";
				searchEdit.setText(keyword);
				issueList.setVisibility(View.GONE);
				searchField.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(((FeedViewActivity)mContext).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				if(issueTagsLoaded) {
					slideTagHandler.sendEmptyMessageDelayed(0, TAG_SLIDE_TIMER);
				}
			}
		});	
	}

	/**
	 * A follow or unfollow result shows a toast and raises the article update flag.
	 */
	class RequestFollowListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			Toast.makeText(mContext, mContext.getString(R.string.follow_request_finish), Toast.LENGTH_SHORT).show();
			UpdateFlags.setArticleUpdateFlags();
		}
	}

	class RequestUnfollowListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			Toast.makeText(mContext, mContext.getString(R.string.unfollow_request_finish), Toast.LENGTH_SHORT).show();
			UpdateFlags.setArticleUpdateFlags();
		}
	}

	/**
	 * A like result only raises the article update flag; the row was already changed in
	 * itemChange.
	 */
	class BoardLikeListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			UpdateFlags.setArticleUpdateFlags();
		}
	}
	
	class BoardLikeCancelListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			UpdateFlags.setArticleUpdateFlags();
		}
	}

	/**
	 * After a share, the hosting screen records an event and reloads; only the feed screen also
	 * sets UpdateFlags.boardList, and other contexts do nothing.
	 */
	class BoardShareListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			if (mContext instanceof FeedViewActivity) {
				((FeedViewActivity) mContext).trackExternalEvent(R.string.interest_all_article, R.string.interest_all_article, R.string.interest_all_article_like);
				UpdateFlags.boardList = true;
				((FeedViewActivity) mContext).loadPage();
			} else if (mContext instanceof MeViewActivity) {
				((MeViewActivity) mContext).trackExternalEvent(R.string.interest_all_article, R.string.interest_all_article, R.string.interest_all_article_like);
				((MeViewActivity) mContext).loadPage();
			} else if (mContext instanceof ProfileViewActivity) {
				((ProfileViewActivity) mContext).trackExternalEvent(R.string.interest_all_article, R.string.interest_all_article, R.string.interest_all_article_likecancel);
				((ProfileViewActivity) mContext).loadPage();
			}
		}
	}

	/**
	 * Hide and block both make the hosting screen record an event and fetch its list again.
	 */
	class BoardHideListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			if (mContext instanceof FeedViewActivity) {
				((FeedViewActivity) mContext).trackExternalEvent(R.string.interest_all_article, R.string.interest_all_article, R.string.interest_all_article_likecancel);
				((FeedViewActivity) mContext).loadPage();
			} else if (mContext instanceof MeViewActivity) {
				((MeViewActivity) mContext).trackExternalEvent(R.string.interest_all_article, R.string.interest_all_article, R.string.interest_all_article_likecancel);
				((MeViewActivity) mContext).loadPage();
			} else if (mContext instanceof ProfileViewActivity) {
				((ProfileViewActivity) mContext).trackExternalEvent(R.string.interest_all_article, R.string.interest_all_article, R.string.interest_all_article_likecancel);
				((ProfileViewActivity) mContext).loadPage();
			}
		}
	}
	
	class BlockUserListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			if (mContext instanceof FeedViewActivity) {
				((FeedViewActivity) mContext).trackExternalEvent(R.string.interest_all_article, R.string.interest_all_article, R.string.interest_all_article_likecancel);
				((FeedViewActivity) mContext).loadPage();
			} else if (mContext instanceof MeViewActivity) {
				((MeViewActivity) mContext).trackExternalEvent(R.string.interest_all_article, R.string.interest_all_article, R.string.interest_all_article_likecancel);
				((MeViewActivity) mContext).loadPage();
			} else if (mContext instanceof ProfileViewActivity) {
				((ProfileViewActivity) mContext).trackExternalEvent(R.string.interest_all_article, R.string.interest_all_article, R.string.interest_all_article_likecancel);
				((ProfileViewActivity) mContext).loadPage();
			}
		}
	}
	
	/**
	 * Deletes one article through GeneralApi. call runs in the background and turns any
	 * result_code other than SUCCESS into a BaseException that carries the server message, which
	 * sends the flow to onException.
	 */
	private class DeleteBoardTask extends BaseAsyncTask<Map<String, String>> {
		String articleId;

		public DeleteBoardTask(Context context, String id) {
			super(context);
			articleId = id;
		}

		@Override
		public Map<String, String> call() throws Exception {
			GeneralApi http = new GeneralApi(context);
			Map<String, String> result = http.deleteBoard(articleId);
			if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
				throw new BaseException(result.get("message"));
			}
			return result;
		}

		@Override
		protected void onSuccess(Map<String, String> t) throws Exception {
			super.onSuccess(t);
			
			// Marks the board list stale, then reloads whichever of the three screens hosts this
			// adapter.
			UpdateFlags.boardList = true;
			if (mContext instanceof FeedViewActivity) {
				((FeedViewActivity) mContext).loadPage();
			} else if (mContext instanceof MeViewActivity) {
				((MeViewActivity) mContext).loadPage();
			} else if (mContext instanceof ProfileViewActivity) {
				((ProfileViewActivity) mContext).loadPage();
			}
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			
			// A BaseException shows the server's own message; any other exception shows the
			// generic connection error text.
			String message = "";
			if (e instanceof BaseException) {
				message = e.getMessage();
			} else {
				message = context.getString(R.string.temp_connection_err);
			}
			mDialog = DialogView.oneButtonDialogShow(context, message, context.getString(R.string.confirm), new OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogView.closeDialog(mDialog);
				}
			});
			mDialog.show();
		}
	}

	/**
	 * Keeps the post the request was made for, so the result lands on that post even if its row
	 * has since been recycled for another post.
	 */
	class TranslatorListener extends PostTaskListener {
		String transListenerText;
		BoardListData data;
		
		public TranslatorListener(String transText, BoardListData data){
			this.transListenerText = transText;
			this.data = data;
		}
		
		@Override
		public void onSuccess(Object obj) {
			@SuppressWarnings("unchecked")
			Map<String, String> result = (Map<String, String>)obj;
			// The result map holds the translated text under "text"; storing it on data and
			// redrawing lets getView show it.
			String text = result.get("text");
			String type = result.get("type");
			Log.e("devlog", "FeedListAdapter onSuccess = " + text);
			Log.e("devlog", "FeedListAdapter board id = " + data.id);
			
			data.translateText = text;
			notifyDataSetChanged();
		}
		
		@Override
		public void onException(Object obj) {
			Log.e("devlog", "onException = " + obj);
		}
	}
	
	// Issue Tag Load
	class LoadIssueTagsListener extends PostTaskListener {
		/**
		 * The header view whose list entries buildIssueTagList fills.
		 */
		View v;
		
		public LoadIssueTagsListener(View v) {
			this.v = v;
		}
		
		@Override
		public void onSuccess(Object obj) {
			BoardListDataList result = (BoardListDataList) obj;
			ArrayList<BoardListData> dataList = result.data;
			// Appends one entry per loaded tag to each parallel list, keeping index i aligned
			// across the four lists.
			for (int i = 0; i < dataList.size(); ++i) {
				hashtagInterestId.add(dataList.get(i).interestId);
				hashtagInterestName.add(dataList.get(i).interest);
				hashtagIsCommercial.add(dataList.get(i).isCommercial);
				hashtagCommercialType.add(dataList.get(i).commType);
			}
			
			// Shows rank 1 with the first tag at once; the handler then advances from index 0.
			issueHeadIndex = 0;
			issueHeadRank.setText(issueHeadIndex+1 + "");
			issueHeadItem.setText("#"+hashtagInterestName.get(issueHeadIndex));
			// Tapping the rotating tag opens the search field and the tag list, moves the cursor
			// to the end of the text, focuses the box and shows the keyboard, then stops the
			// rotation for the search.
			issueHeadItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					searchField.setVisibility(View.VISIBLE);
					issueList.setVisibility(View.VISIBLE);
					searchEdit.setSelection(searchEdit.getText().length());
					searchEdit.requestFocus();
					imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
					
					slideTagHandler.removeMessages(0);
				}
			});
			buildIssueTagList(v);
			
			// The rotation starts only on the first successful load, and only when no search is
			// active.
			if(!issueTagsLoaded && "".equals(keyword)) {
				issueTagsLoaded = true;
				slideTagHandler.sendEmptyMessageDelayed(0, TAG_SLIDE_TIMER);
			}
		}
		
		@Override
		public void onException(Object obj) {
			super.onException(obj);
			// If the tags fail to load, the whole issue header is hidden.
			issueHead.setVisibility(View.GONE);
		}
	}
}
