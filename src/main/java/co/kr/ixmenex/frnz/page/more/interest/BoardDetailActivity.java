package co.kr.ixmenex.frnz.page.more.interest;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.page.me.settings.TranslatorActivity;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.CirclePageIndicator;
import co.kr.ixmenex.frnz.custom.LinkEnabledTextView;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.BoardComment;
import co.kr.ixmenex.frnz.data.BoardCommentList;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.main.BaseApplication;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.ListApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.page.feed.EmoticonAdapter;
import co.kr.ixmenex.frnz.page.feed.EmoticonResource;
import co.kr.ixmenex.frnz.profile.ProfileAlbumActivity;
import co.kr.ixmenex.frnz.tasks.BoardAccuseTask;
import co.kr.ixmenex.frnz.tasks.BoardLikeCancelTask;
import co.kr.ixmenex.frnz.tasks.BoardLikeTask;
import co.kr.ixmenex.frnz.tasks.BoardShareTask;
import co.kr.ixmenex.frnz.tasks.LoadBoardDetailTask;
import co.kr.ixmenex.frnz.tasks.LoadYouTubeVideoInfoTask;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One post with its photos or video, its counts and its comments. Likes, shares, reports, follows
 * and translation act on the post; comments are written as text or an emoticon. My own post can
 * be edited or deleted from the title bar.
 */
public class BoardDetailActivity extends BaseActivity implements OnClickListener {

	static final int ACCUSE_RESULT = 1010;

	static final int WRITE_COMMENT = 0;
	static final int DELETE_COMMENT = 1;
	static final int DELETE_BOARD = 2;

	String articleId;
	boolean myArticle;
	Map<String, String> detail;
	String youtubeId = "";
	ArrayList<BoardComment> comments = new ArrayList<BoardComment>();
	boolean scrollToComment;
	Dialog mDialog;

	ScrollView scroll;
	LinkEnabledTextView content;
	TextView translateContent;
	ImageView likeBtn, followBtn, youtube;
	TextView likeNum, commentNum, shareNum, accuseNum;
	LinearLayout media, replies;
	EditText reply;
	View emoticonPanel;
	ViewPager mPager;
	CirclePageIndicator mIndicator;

	OnClickListener closeDialog = new OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogView.closeDialog(mDialog);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.board_detail_layout);

		articleId = getIntent().getStringExtra("article_id");
		myArticle = getIntent().getBooleanExtra("my_article", false);
		scrollToComment = getIntent().getBooleanExtra("scroll_comment", false);

		ActionTitle titleBar = new ActionTitle(this, findViewById(R.id.board_detail_title), ActionTitle.TITLE_THEME_GREEN);
		String interest = getIntent().getStringExtra("interest_name");
		titleBar.setTitleText(TextUtils.isEmpty(interest) ? getString(R.string.board) : interest);
		titleBar.setLeftAction(R.drawable.actionbar_left_back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (myArticle)
			titleBar.setRightAction(R.drawable.actionbar_right_more, this);

		scroll = (ScrollView) findViewById(R.id.board_detail_scroll);
		content = (LinkEnabledTextView) findViewById(R.id.board_detail_content);
		translateContent = (TextView) findViewById(R.id.board_detail_content_translate);
		String translated = getIntent().getStringExtra("translate_text");
		if (!TextUtils.isEmpty(translated)) {
			translateContent.setText(translated);
			translateContent.setVisibility(View.VISIBLE);
		}
		youtube = (ImageView) findViewById(R.id.youtube_view);
		media = (LinearLayout) findViewById(R.id.board_detail_media_layout);
		likeBtn = (ImageView) findViewById(R.id.board_detail_like_btn);
		likeNum = (TextView) findViewById(R.id.board_detail_like_num);
		commentNum = (TextView) findViewById(R.id.board_detail_comment_num);
		shareNum = (TextView) findViewById(R.id.board_detail_share_num);
		accuseNum = (TextView) findViewById(R.id.board_detail_accuse_num);
		followBtn = (ImageView) findViewById(R.id.board_follow_btn);
		replies = (LinearLayout) findViewById(R.id.board_detail_replies);
		reply = (EditText) findViewById(R.id.board_detail_reply);
		reply.setOnClickListener(this);

		int[] clickable = { R.id.btn_translate, R.id.youtube_view, R.id.board_detail_like_btn, R.id.board_detail_comment_btn,
				R.id.board_detail_share_btn, R.id.board_detail_accuse_btn, R.id.board_follow_btn, R.id.board_detail_likeuser,
				R.id.board_detail_send, R.id.board_detail_emoticon, R.id.emoticon_category_recent, R.id.emoticon_category_1,
				R.id.emoticon_category_2 };
		for (int vid : clickable)
			findViewById(vid).setOnClickListener(this);

		// The recent group lives in prefs; its thumbnails are filled in for the pager.
		for (int i = 0; i < EmoticonResource.PAGE_ITEM_NUM; i++) {
			int group = preference.getEmoticonRecentGroup(i);
			int emoticon = preference.getEmoticonRecentId(i);
			if (group != 0 && emoticon != 0)
				EmoticonResource.emoThumbs[0][i] = EmoticonResource.emoThumbs[group][emoticon - 1];
		}
		emoticonPanel = findViewById(R.id.chatting_emoticon_panel);
		mPager = (ViewPager) findViewById(R.id.chatting_emoticons);
		mIndicator = (CirclePageIndicator) findViewById(R.id.chatting_emo_indicator);
		mIndicator.setFillColor(Color.parseColor("#71d398"));
		mIndicator.setPageColor(Color.parseColor("#eaeaea"));
		mIndicator.setStrokeWidth(1);
		setEmoticonGroup(1);

		UpdateFlags.boardDetail = false;
		loadPage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// e.g. after the post was edited
		if (UpdateFlags.boardDetail) {
			UpdateFlags.boardDetail = false;
			loadPage();
		}
	}

	void loadPage() {
		new LoadBoardDetailTask(this, articleId, new LoadBoardDetailListener()).showProgress(true).execute();
		new LoadCommentListTask(this).showProgress(false).execute();
	}

	private void setEmoticonGroup(int group) {
		mPager.setAdapter(new EmoticonAdapter(this, group));
		mIndicator.setViewPager(mPager);
	}

	/**
	 * Called by EmoticonAdapter when an emoticon is sent; id is 1-based within the group. Group 0
	 * (recent) refers to an entry of the recent list, sent as its own group and id.
	 */
	public void sendEmoticonMsg(int group, int id) {
		if (group == 0) {
			int recentGroup = preference.getEmoticonRecentGroup(id - 1);
			id = preference.getEmoticonRecentId(id - 1);
			group = recentGroup;
		}
		emoticonPanel.setVisibility(View.GONE);
		new BoardActionTask(this, WRITE_COMMENT, reply.getText().toString(), group + "_" + id).showProgress(true).execute();
	}

	private void showDetail() {
		String body = detail.get("content");
		if (body.contains("frnz_youtu.be:") && body.indexOf(":youtu.be_frnz", body.indexOf("frnz_youtu.be:") + "frnz_youtu.be:".length()) >= 0) {
			youtubeId = body.substring(body.indexOf("frnz_youtu.be:") + "frnz_youtu.be:".length(), body.indexOf(":youtu.be_frnz", body.indexOf("frnz_youtu.be:") + "frnz_youtu.be:".length()));
			body = body.substring(0, body.indexOf("frnz_youtu.be:"));
			new LoadYouTubeVideoInfoTask(this, youtubeId, new LoadYouTubeVideoInfoListener()).execute();
		} else {
			youtubeId = "";
			youtube.setVisibility(View.GONE);
		}
		content.gatherLinksForText(body);

		ImageLoader.getInstance().displayImage(detail.get("profile_image_url"), (ImageView) findViewById(R.id.board_detail_profile_pic),
				((BaseApplication) getApplicationContext()).gSmallCircleOption);
		((TextView) findViewById(R.id.board_detail_writer)).setText(detail.get("nickname"));
		((TextView) findViewById(R.id.board_detail_location)).setText(new Locale("", value("country")).getDisplayCountry());
		((TextView) findViewById(R.id.board_detail_hit_num)).setText(value("read_cnt"));
		((TextView) findViewById(R.id.board_detail_date)).setText(CommonUtils.getFeedWrittenTime(this, detail.get("register_dt")));
		setMedia(detail.get("files"));
		showCounts();
	}

	// the parts that likes, shares, reports and follows change
	private void showCounts() {
		((TextView) findViewById(R.id.board_detail_likeuser_num)).setText(value("like_cnt"));
		likeBtn.setImageResource("y".equals(detail.get("like_this_article_fl")) ? R.drawable.feed_btn_like_green : R.drawable.feed_btn_like_gray);
		likeNum.setText(value("like_cnt"));
		shareNum.setText(value("share_cnt"));
		accuseNum.setText(value("report_cnt"));
		if (myArticle) {
			followBtn.setVisibility(View.GONE);
		} else {
			followBtn.setVisibility(View.VISIBLE);
			followBtn.setImageResource("y".equals(detail.get("follow_fl")) ? R.drawable.feed_toggle_unfollow : R.drawable.feed_toggle_follow);
		}
	}

	// a count or code of the post, "0" or "" when the reply lacks it
	private String value(String key) {
		String v = detail.get(key);
		return v != null ? v : key.endsWith("_cnt") ? "0" : "";
	}

	private void addCount(String key, int add) {
		detail.put(key, String.valueOf(Integer.parseInt(value(key)) + add));
	}

	/**
	 * One image per photo of the "files" JSON array; a tap opens the album at that photo.
	 */
	private void setMedia(String files) {
		media.removeAllViews();
		try {
			final JSONArray album = new JSONArray();
			JSONArray array = new JSONArray(files);
			for (int i = 0; i < array.length(); i++) {
				JSONObject file = array.getJSONObject(i);
				album.put(new JSONObject().put("photo_url", file.getString("thumbnail_url")).put("photo_org_url", file.getString("image_url")));
			}
			LayoutInflater inflater = LayoutInflater.from(this);
			for (int i = 0; i < array.length(); i++) {
				final String thumbUrl = array.getJSONObject(i).getString("thumbnail_url");
				View layout = inflater.inflate(R.layout.board_detail_media_item, media, false);
				layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						trackScreenEvent(R.string.screen_interests_group, R.string.interests_board, R.string.interests_board_detail_fullimg, 0);
						Intent intent = new Intent(BoardDetailActivity.this, ProfileAlbumActivity.class);
						intent.putExtra(ProfileAlbumActivity.ALBUM_URL_LIST, album.toString());
						intent.putExtra("select_photo", thumbUrl);
						startActivity(intent);
					}
				});
				ImageLoader.getInstance().displayImage(array.getJSONObject(i).getString("image_url"),
						(ImageView) layout.findViewById(R.id.board_detail_media_content),
						((BaseApplication) getApplicationContext()).gLargeListOption);
				media.addView(layout);
			}
		} catch (Exception e) {
		}
	}

	private void showComments() {
		replies.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (final BoardComment comment : comments) {
			View v = inflater.inflate(R.layout.board_detail_reply_item, replies, false);
			ImageLoader.getInstance().displayImage(comment.profilePic, (ImageView) v.findViewById(R.id.board_reply_pic),
					((BaseApplication) getApplicationContext()).gSmallCircleOption);
			((TextView) v.findViewById(R.id.board_reply_writer)).setText(comment.nickname);
			((TextView) v.findViewById(R.id.board_reply_time)).setText(CommonUtils.getFeedWrittenTime(this, comment.time));
			TextView text = (TextView) v.findViewById(R.id.board_reply);
			text.setText(comment.comment);
			text.setVisibility(TextUtils.isEmpty(comment.comment) ? View.GONE : View.VISIBLE);

			// emoticonId is "group_id", "0_0" for none
			ImageView emoticon = (ImageView) v.findViewById(R.id.board_reply_emoticon);
			emoticon.setVisibility(View.GONE);
			try {
				String[] ids = comment.emoticonId.split("_");
				int group = Integer.parseInt(ids[0]);
				int id = Integer.parseInt(ids[1]);
				if (group > 0 && id > 0) {
					emoticon.setImageResource(EmoticonResource.emoImgs[group][id - 1]);
					emoticon.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
			}

			// My comments, and all comments on my post, can be deleted with a long press.
			if (myArticle || preference.getMyUserId().equals(comment.userId)) {
				v.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						mDialog = DialogView.twoLineTwoButtonDialog(BoardDetailActivity.this, getString(R.string.delete_comment_confirm), "",
								getString(R.string.confirm), getString(R.string.cancel), new OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogView.closeDialog(mDialog);
										new BoardActionTask(BoardDetailActivity.this, DELETE_COMMENT, comment.id, null).showProgress(true).execute();
									}
								}, closeDialog);
						mDialog.show();
						return true;
					}
				});
			}
			replies.addView(v);
		}
		commentNum.setText(String.valueOf(comments.size()));
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.board_detail_emoticon) {
			if (emoticonPanel.getVisibility() == View.GONE) {
				emoticonPanel.setVisibility(View.VISIBLE);
				hideKeyboard();
			} else {
				emoticonPanel.setVisibility(View.GONE);
			}
		} else if (vid == R.id.board_detail_reply) {
			emoticonPanel.setVisibility(View.GONE);
		} else if (vid == R.id.emoticon_category_recent) {
			setEmoticonGroup(0);
		} else if (vid == R.id.emoticon_category_1) {
			setEmoticonGroup(1);
		} else if (vid == R.id.emoticon_category_2) {
			setEmoticonGroup(2);
		} else if (vid == R.id.board_detail_send) {
			String text = reply.getText().toString();
			if (!text.trim().equals(""))
				new BoardActionTask(this, WRITE_COMMENT, text, "0_0").showProgress(true).execute();
		} else if (vid == R.id.board_detail_comment_btn) {
			reply.requestFocus();
		} else if (vid == R.id.btn_translate) {
			new TranslatorTask(this, content.getText().toString(), TranslatorActivity.LANGUAGE_AUTO_DETECT, new TranslatorListener()).showProgress(true).execute();
		} else if (vid == R.id.youtube_view) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + youtubeId)));
		} else if (vid == R.id.board_detail_likeuser) {
			startActivity(new Intent(this, BoardLikeUserListActivity.class).putExtra("id", articleId));
		} else if (vid == R.id.action_right_area) {
			mDialog = DialogView.SimpleTwoButtonDialog(this, getString(R.string.edit), getString(R.string.profile_picture_delete),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogView.closeDialog(mDialog);
							trackScreenEvent(R.string.screen_interests_group, R.string.interests_board, R.string.interests_board_detail_edit, 0);
							startActivity(new Intent(BoardDetailActivity.this, BoardModifyActivity.class).putExtra("article_id", articleId));
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogView.closeDialog(mDialog);
							confirmDelete();
						}
					}, true);
			mDialog.show();
		} else if (detail == null) {
			// the post itself hasn't loaded yet
		} else if (vid == R.id.board_detail_like_btn) {
			trackScreenEvent(R.string.screen_interests_group, R.string.interests_board, "y".equals(detail.get("like_this_article_fl"))
					? R.string.interests_board_detail_cancellike : R.string.interests_board_detail_like, 0);
			// shown before the server answers, as in the lists
			if ("y".equals(detail.get("like_this_article_fl"))) {
				detail.put("like_this_article_fl", "n");
				addCount("like_cnt", -1);
				new BoardLikeCancelTask(this, articleId, new ChangedListener()).showProgress(false).execute();
			} else {
				detail.put("like_this_article_fl", "y");
				addCount("like_cnt", 1);
				new BoardLikeTask(this, articleId, detail.get("user_id"), new ChangedListener()).showProgress(false).execute();
			}
			showCounts();
		} else if (vid == R.id.board_detail_share_btn) {
			if ("y".equals(detail.get("share_fl")))
				Toast.makeText(this, R.string.already_shared, Toast.LENGTH_SHORT).show();
			else if (!myArticle)
				new BoardShareTask(this, articleId, new ShareListener()).showProgress(true).execute();
		} else if (vid == R.id.board_detail_accuse_btn) {
			if ("y".equals(detail.get("report_this_article_fl")))
				Toast.makeText(this, R.string.already_accused, Toast.LENGTH_SHORT).show();
			else
				startActivityForResult(new Intent(this, BoardAccuseDialogActivity.class).putExtra("id", articleId), ACCUSE_RESULT);
		} else if (vid == R.id.board_follow_btn) {
			if ("y".equals(detail.get("follow_fl")))
				new RequestUnfollowTask(this, detail.get("user_id"), new FollowListener("n")).showProgress(true).execute();
			else
				new RequestFollowTask(this, detail.get("user_id"), new FollowListener("y")).showProgress(true).execute();
		}
	}

	private void confirmDelete() {
		mDialog = DialogView.twoLineTwoButtonDialog(this, getString(R.string.delete_board_confirm), "", getString(R.string.confirm),
				getString(R.string.cancel), new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogView.closeDialog(mDialog);
						new BoardActionTask(BoardDetailActivity.this, DELETE_BOARD, articleId, null).showProgress(true).execute();
					}
				}, closeDialog);
		mDialog.show();
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(reply.getWindowToken(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACCUSE_RESULT && resultCode == RESULT_OK) {
			new BoardAccuseTask(this, data.getStringExtra("id"), data.getStringExtra("contents"), data.getIntExtra("type", 0),
					new AccuseListener()).showProgress(true).execute();
		}
	}

	@Override
	public void onBackPressed() {
		if (emoticonPanel.getVisibility() == View.VISIBLE)
			emoticonPanel.setVisibility(View.GONE);
		else
			super.onBackPressed();
	}

	class LoadBoardDetailListener extends PostTaskListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object response) {
			detail = (Map<String, String>) response;
			showDetail();
		}

		// A deleted or hidden post can't be shown: the screen closes after the message.
		@Override
		public void onException(Object error) {
			String message = error instanceof BaseException ? ((Exception) error).getMessage() : getString(R.string.temp_connection_err);
			mDialog = DialogView.oneButtonDialogShow(BoardDetailActivity.this, message, getString(R.string.confirm), new OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogView.closeDialog(mDialog);
					finish();
				}
			});
			mDialog.show();
		}
	}

	class LoadYouTubeVideoInfoListener extends PostTaskListener {

		@Override
		public void onSuccess(Object result) {
			youtube.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(((JSONObject) result).optString("thumbnail_url"), youtube,
					((BaseApplication) getApplicationContext()).gLargeListOption);
		}

		// without a preview the video can still be opened
		@Override
		public void onException(Object error) {
			youtube.setVisibility(View.VISIBLE);
		}
	}

	class TranslatorListener extends PostTaskListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object result) {
			translateContent.setText(((Map<String, String>) result).get("text"));
			translateContent.setVisibility(View.VISIBLE);
		}
	}

	// like or unlike: the lists reload (the task sets their flags), this screen doesn't
	class ChangedListener extends PostTaskListener {

		@Override
		public void onSuccess(Object result) {
			UpdateFlags.boardDetail = false;
		}
	}

	class ShareListener extends PostTaskListener {

		@Override
		public void onSuccess(Object result) {
			UpdateFlags.boardDetail = false;
			detail.put("share_fl", "y");
			addCount("share_cnt", 1);
			showCounts();
		}
	}

	class AccuseListener extends PostTaskListener {

		@Override
		public void onSuccess(Object result) {
			trackScreenEvent(R.string.screen_interests_group, R.string.interests_board, R.string.interests_board_detail_accuse, 0);
			detail.put("report_this_article_fl", "y");
			addCount("report_cnt", 1);
			showCounts();
		}
	}

	class FollowListener extends PostTaskListener {
		String follow;

		FollowListener(String follow) {
			this.follow = follow;
		}

		@Override
		public void onSuccess(Object result) {
			Toast.makeText(BoardDetailActivity.this, "y".equals(follow) ? R.string.follow_request_finish : R.string.unfollow_request_finish,
					Toast.LENGTH_SHORT).show();
			UpdateFlags.setArticleUpdateFlags();
			UpdateFlags.boardDetail = false;
			detail.put("follow_fl", follow);
			showCounts();
		}
	}

	private class LoadCommentListTask extends BaseAsyncTask<BoardCommentList> {

		public LoadCommentListTask(Context context) {
			super(context);
		}

		@Override
		public BoardCommentList call() throws Exception {
			BoardCommentList result = new ListApi(context).getBoardCommentList(articleId);
			if (result == null)
				throw new Exception();
			if (!RequestResult.SUCCESS.equals(result.resultCode))
				throw new BaseException(result.message);
			return result;
		}

		@Override
		protected void onSuccess(BoardCommentList result) throws Exception {
			super.onSuccess(result);
			comments = result.data;
			showComments();
			if (scrollToComment) {
				scrollToComment = false;
				scroll.post(new Runnable() {
					@Override
					public void run() {
						scroll.scrollTo(0, replies.getTop());
						reply.requestFocus();
					}
				});
			}
		}
	}

	/**
	 * Writes a comment (text, emoticon "group_id"), deletes a comment or deletes the post.
	 */
	private class BoardActionTask extends BaseAsyncTask<Map<String, String>> {
		int action;
		String arg1, arg2;

		public BoardActionTask(Context context, int action, String arg1, String arg2) {
			super(context);
			this.action = action;
			this.arg1 = arg1;
			this.arg2 = arg2;
		}

		@Override
		public Map<String, String> call() throws Exception {
			GeneralApi http = new GeneralApi(context);
			Map<String, String> result;
			if (action == WRITE_COMMENT)
				result = http.writeComment(articleId, arg1, arg2);
			else if (action == DELETE_COMMENT)
				result = http.deleteComment(arg1);
			else
				result = http.deleteBoard(arg1);
			if (!RequestResult.SUCCESS.equals(result.get("result_code")))
				throw new BaseException(result.get("message"));
			return result;
		}

		@Override
		protected void onSuccess(Map<String, String> t) throws Exception {
			super.onSuccess(t);
			UpdateFlags.setArticleUpdateFlags();
			UpdateFlags.boardDetail = false;
			if (action == DELETE_BOARD) {
				trackScreenEvent(R.string.screen_interests_group, R.string.interests_board, R.string.interests_board_detail_delete, 0);
				finish();
				return;
			}
			if (action == WRITE_COMMENT) {
				trackScreenEvent(R.string.screen_interests_group, R.string.interests_board, R.string.interests_board_detail_comment, 0);
				reply.setText("");
				hideKeyboard();
			} else {
				trackScreenEvent(R.string.screen_interests_group, R.string.interests_board, R.string.interests_board_detail_comment_delete, 0);
			}
			new LoadCommentListTask(context).showProgress(false).execute();
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			String message = e instanceof BaseException ? e.getMessage() : getString(R.string.temp_connection_err);
			mDialog = DialogView.oneButtonDialogShow(BoardDetailActivity.this, message, getString(R.string.confirm), closeDialog);
			mDialog.show();
		}
	}
}
