/*
 * Shows ten notification toggles and keeps each one in step with its source of truth. Three of
 * them (friend, user, preview) are local booleans that are saved to preferences and redrawn as
 * soon as they are tapped. The other seven are "y"/"n" strings: LoadAlarmSettingsTask fetches them
 * from the server at start, and ChangeAlarmSettingTask sends each change. For a server-backed
 * toggle, onClick only computes the inverted value and sends it. The field and image flip later in
 * setOneSwitch, and only after the server reports success, so a failed request leaves the screen
 * unchanged and shows an error dialog. setSwitches redraws all ten images from the fields once
 * they have been loaded.
 */
package co.kr.ixmenex.frnz.page.me.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;

import java.util.Map;

public class AlarmSettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Toggle image views, one per setting. The only visible state is whether each shows the on or
	 * the off drawable.
	 */
	ImageView notice;
	ImageView friend;
	ImageView user;
	ImageView preview;
	ImageView visitor;
	ImageView request;
	ImageView comment;
	ImageView comOfCom;
	ImageView like;
	ImageView post;

	/**
	 * Locally stored flags, filled from preferences when the server load succeeds and written back
	 * to preferences on every tap.
	 */
	boolean friendFlag;
	boolean userFlag;
	boolean previewFlag;
	/**
	 * Server-backed values, where "y" means on and any other value shows as off. They stay null
	 * until LoadAlarmSettingsTask succeeds and are then replaced by whatever the response map
	 * holds for each key.
	 */
	String noticeFlag;
	String visitorFlag;
	String requestFlag;
	String commentFlag;
	String comOfComFlag;
	String likeFlag;
	String postFlag;

	/**
	 * The error dialog currently on screen, kept in a field so its confirm handler can close it.
	 */
	Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_alarm);
		ActionTitle titleBar = new ActionTitle(this, findViewById(R.id.set_alarm_title), ActionTitle.TITLE_THEME_GREEN);
		titleBar.setTitleText(getString(R.string.setting_alarm_title));
		titleBar.setLeftAction(R.drawable.actionbar_left_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		notice = (ImageView) findViewById(R.id.alarm_notice_switch);
		notice.setOnClickListener(this);
		friend = (ImageView) findViewById(R.id.alarm_friend_switch);
		friend.setOnClickListener(this);
		user = (ImageView) findViewById(R.id.alarm_user_switch);
		user.setOnClickListener(this);
		preview = (ImageView) findViewById(R.id.alarm_preview_switch);
		preview.setOnClickListener(this);
		visitor = (ImageView) findViewById(R.id.alarm_visitor_switch);
		visitor.setOnClickListener(this);
		request = (ImageView) findViewById(R.id.alarm_request_switch);
		request.setOnClickListener(this);
		comment = (ImageView) findViewById(R.id.alarm_comment_switch);
		comment.setOnClickListener(this);
		comOfCom = (ImageView) findViewById(R.id.alarm_comment_of_comment_switch);
		comOfCom.setOnClickListener(this);
		like = (ImageView) findViewById(R.id.alarm_like_switch);
		like.setOnClickListener(this);
		post = (ImageView) findViewById(R.id.alarm_post_switch);
		post.setOnClickListener(this);

		// Until this load finishes, the flags hold their defaults (false or null) and the images
		// have not been set from them.
		new LoadAlarmSettingsTask(this).showProgress(true).execute();
	}

	/**
	 * Redraws every toggle from its field without logging any events. It runs after the initial
	 * load and after each local toggle, so it also redraws the server-backed images from their
	 * current fields.
	 */
	private void setSwitches() {
		if (noticeFlag.equals("y")) {
			notice.setImageResource(R.drawable.settings_toggle_on);
		} else {
			notice.setImageResource(R.drawable.settings_toggle_off);
		}
		if (friendFlag) {
			friend.setImageResource(R.drawable.settings_toggle_on);
		} else {
			friend.setImageResource(R.drawable.settings_toggle_off);
		}
		if (userFlag) {
			user.setImageResource(R.drawable.settings_toggle_on);
		} else {
			user.setImageResource(R.drawable.settings_toggle_off);
		}
		if (previewFlag) {
			preview.setImageResource(R.drawable.settings_toggle_on);
		} else {
			preview.setImageResource(R.drawable.settings_toggle_off);
		}
		if (visitorFlag.equals("y")) {
			visitor.setImageResource(R.drawable.settings_toggle_on);
		} else {
			visitor.setImageResource(R.drawable.settings_toggle_off);
		}
		if (requestFlag.equals("y")) {
			request.setImageResource(R.drawable.settings_toggle_on);
		} else {
			request.setImageResource(R.drawable.settings_toggle_off);
		}
		if (commentFlag.equals("y")) {
			comment.setImageResource(R.drawable.settings_toggle_on);
		} else {
			comment.setImageResource(R.drawable.settings_toggle_off);
		}
		if (comOfComFlag.equals("y")) {
			comOfCom.setImageResource(R.drawable.settings_toggle_on);
		} else {
			comOfCom.setImageResource(R.drawable.settings_toggle_off);
		}
		// like and post are compared as "y".equals(...), so a key missing from the server response
		// shows as off instead of being dereferenced.
		if ("y".equals(likeFlag)) {
			like.setImageResource(R.drawable.settings_toggle_on);
		} else {
			like.setImageResource(R.drawable.settings_toggle_off);
		}
		if ("y".equals(postFlag)) {
			post.setImageResource(R.drawable.settings_toggle_on);
		} else {
			post.setImageResource(R.drawable.settings_toggle_off);
		}
	}

	/**
	 * Applies a change the server has already confirmed. type is the same key that was sent, and
	 * it selects which field to invert, which event to log and which image to update. An
	 * unrecognised type changes nothing. Example: visitorFlag is "y", the tap sends "n", and on
	 * success this method turns the flag to "n" and shows the off image.
	 */
	private void setOneSwitch(String type) {
		if (type.equals("notice")) {
			noticeFlag = noticeFlag.equals("y") ? "n" : "y";
			if (noticeFlag.equals("y")) {
				trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_noti, R.string.tracksettings_noti_notice_on);
				notice.setImageResource(R.drawable.settings_toggle_on);
			} else {
				trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_noti, R.string.tracksettings_noti_notice_off);
				notice.setImageResource(R.drawable.settings_toggle_off);
			}
		} else if (type.equals("friend_request")) {
			requestFlag = requestFlag.equals("y") ? "n" : "y";
			if (requestFlag.equals("y")) {
				trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_noti, R.string.tracksettings_noti_request_on);
				request.setImageResource(R.drawable.settings_toggle_on);
			} else {
				trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_noti, R.string.tracksettings_noti_request_off);
				request.setImageResource(R.drawable.settings_toggle_off);
			}
		} else if (type.equals("profile_visit")) {
			visitorFlag = visitorFlag.equals("y") ? "n" : "y";
			if (visitorFlag.equals("y")) {
				trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_noti, R.string.tracksettings_noti_visitor_on);
				visitor.setImageResource(R.drawable.settings_toggle_on);
			} else {
				trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_noti, R.string.tracksettings_noti_visitor_off);
				visitor.setImageResource(R.drawable.settings_toggle_off);
			}
		} else if (type.equals("board_comment")) {
			commentFlag = commentFlag.equals("y") ? "n" : "y";
			if (commentFlag.equals("y")) {
				trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_noti, R.string.tracksettings_noti_comment_on);
				comment.setImageResource(R.drawable.settings_toggle_on);
			} else {
				trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_noti, R.string.tracksettings_noti_comment_off);
				comment.setImageResource(R.drawable.settings_toggle_off);
			}
		} else if (type.equals("board_comment_mention")) {
			comOfComFlag = comOfComFlag.equals("y") ? "n" : "y";
			if (comOfComFlag.equals("y")) {
				trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_noti, R.string.tracksettings_noti_comment_of_comment_on);
				comOfCom.setImageResource(R.drawable.settings_toggle_on);
			} else {
				trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_noti, R.string.tracksettings_noti_comment_of_comment_off);
				comOfCom.setImageResource(R.drawable.settings_toggle_off);
			}
		} else if (type.equals("like")) {
			likeFlag = "y".equals(likeFlag) ? "n" : "y";
			if (likeFlag.equals("y")) {
				trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_noti, R.string.tracksettings_noti_comment_of_comment_on);
				like.setImageResource(R.drawable.settings_toggle_on);
			} else {
				trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_noti, R.string.tracksettings_noti_comment_of_comment_off);
				like.setImageResource(R.drawable.settings_toggle_off);
			}
		} else if (type.equals("new_post")) {
			postFlag = "y".equals(postFlag) ? "n" : "y";
			if (postFlag.equals("y")) {
				trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_noti,  R.string.tracksettings_noti_comment_of_comment_on);
				post.setImageResource(R.drawable.settings_toggle_on);
			} else {
				trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_noti,   R.string.tracksettings_noti_comment_of_comment_off);
				post.setImageResource(R.drawable.settings_toggle_off);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Server-backed branches only compute the target value from the current field and start
		// the request. The field is left alone here, so a rejected change never shows on screen.
		if (v.getId() == R.id.alarm_notice_switch) {
			String val = noticeFlag.equals("y") ? "n" : "y";
			new ChangeAlarmSettingTask(AlarmSettingActivity.this, "notice", val).showProgress(true).execute();
		} else if (v.getId() == R.id.alarm_friend_switch) {
			// Local toggles flip at once, log an on or off event, save to preferences and then
			// redraw every switch. No server call is made for these three.
			friendFlag = !friendFlag;
			if (friendFlag) {
				trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_noti, R.string.tracksettings_noti_friend_on);
			} else {
				trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_noti, R.string.tracksettings_noti_friend_off);
			}
			preference.setAlarmFriendMessage(friendFlag);
			setSwitches();
		} else if (v.getId() == R.id.alarm_user_switch) {
			userFlag = !userFlag;
			if (userFlag) {
				trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_noti, R.string.tracksettings_noti_user_on);
			} else {
				trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_noti, R.string.tracksettings_noti_user_off);
			}
			preference.setAlarmUserMessage(userFlag);
			setSwitches();
		} else if (v.getId() == R.id.alarm_preview_switch) {
			previewFlag = !previewFlag;
			if (previewFlag) {
				trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_noti, R.string.tracksettings_noti_preview_on);
			} else {
				trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_noti, R.string.tracksettings_noti_preview_off);
			}
			preference.setPreviewMessage(previewFlag);
			setSwitches();
		} else if (v.getId() == R.id.alarm_visitor_switch) {
			String val = visitorFlag.equals("y") ? "n" : "y";
			new ChangeAlarmSettingTask(AlarmSettingActivity.this, "profile_visit", val).showProgress(true).execute();
		} else if (v.getId() == R.id.alarm_request_switch) {
			String val = requestFlag.equals("y") ? "n" : "y";
			new ChangeAlarmSettingTask(AlarmSettingActivity.this, "friend_request", val).showProgress(true).execute();
		} else if (v.getId() == R.id.alarm_comment_switch) {
			String val = commentFlag.equals("y") ? "n" : "y";
			new ChangeAlarmSettingTask(AlarmSettingActivity.this, "board_comment", val).showProgress(true).execute();
		} else if (v.getId() == R.id.alarm_comment_of_comment_switch) {
			String val = comOfComFlag.equals("y") ? "n" : "y";
			new ChangeAlarmSettingTask(AlarmSettingActivity.this, "board_comment_mention", val).showProgress(true).execute();
		} else if (v.getId() == R.id.alarm_like_switch) {
			String val = "y".equals(likeFlag) ? "n" : "y";
			new ChangeAlarmSettingTask(AlarmSettingActivity.this, "like", val).showProgress(true).execute();
		} else if (v.getId() == R.id.alarm_post_switch) {
			String val = "y".equals(postFlag) ? "n" : "y";
			new ChangeAlarmSettingTask(AlarmSettingActivity.this, "new_post", val).showProgress(true).execute();
		}
	}

	/**
	 * Sends one change, where type is the server key and val is "y" or "n". The same type later
	 * picks which switch setOneSwitch flips.
	 */
	class ChangeAlarmSettingTask extends BaseAsyncTask<Map<String, String>> {
		String type;
		String val;

		public ChangeAlarmSettingTask(Context context, String type, String val) {
			super(context);
			this.type = type;
			this.val = val;
		}

		@Override
		public Map<String, String> call() throws Exception {
			GeneralApi http = new GeneralApi(context);
			Map<String, String> result = http.setAlarmSetting(type, val); //rest에 파라메터 보냄.

			// Any result_code other than RequestResult.SUCCESS becomes a BaseException carrying
			// the server's message, which sends control to onException instead of onSuccess.
			if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
				throw new BaseException(result.get("message"));
			}
			return result;
		}

		@Override
		protected void onSuccess(Map<String, String> t) throws Exception {
			super.onSuccess(t);
			// The switch flips only here, after the server has accepted the change.
			setOneSwitch(type);
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			String message;
			// A BaseException carries the server's own message. Any other exception, such as a
			// network failure, shows the generic connection-error string.
			if (e instanceof BaseException) {
				message = e.getMessage();
			} else {
				message = context.getString(R.string.temp_connection_err);
			}
			// After a failed change the dialog only closes, so the screen stays open with the old
			// value and the user can tap again.
			mDialog = DialogView.oneButtonDialogShow(context, message, context.getString(R.string.confirm), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogView.closeDialog(mDialog);
				}
			});
			mDialog.show();
		}
	}

	/**
	 * Fetches all seven server-backed settings as a string map in a single request when the screen
	 * opens.
	 */
	class LoadAlarmSettingsTask extends BaseAsyncTask<Map<String, String>> {
		public LoadAlarmSettingsTask(Context context) {
			super(context);
		}

		@Override
		public Map<String, String> call() throws Exception {
			GeneralApi http = new GeneralApi(context);
			Map<String, String> result = http.getAlarmSettings();

			if (!result.get("result_code").equals(RequestResult.SUCCESS)) {
				throw new BaseException(result.get("message"));
			}
			return result;
		}

		@Override
		protected void onSuccess(Map<String, String> t) throws Exception {
			super.onSuccess(t);
			// pref
			friendFlag = preference.getAlarmFriendMessage();
			userFlag = preference.getAlarmUserMessage();
			previewFlag = preference.getPreviewMessage();

			//rest
			noticeFlag = t.get("notice");
			// These keys are the same type strings that onClick sends and setOneSwitch matches, so
			// a load and a later change refer to the same setting.
			visitorFlag = t.get("profile_visit");
			requestFlag = t.get("friend_request");
			commentFlag = t.get("board_comment");
			comOfComFlag = t.get("board_comment_mention");
			likeFlag = t.get("like");
			postFlag = t.get("new_post");
			setSwitches();
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			String message;
			if (e instanceof BaseException) {
				message = e.getMessage();
			} else {
				message = context.getString(R.string.temp_connection_err);
			}
			mDialog = DialogView.oneButtonDialogShow(context, message, context.getString(R.string.confirm), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogView.closeDialog(mDialog);
					// Unlike a failed change, a failed load closes the screen after the dialog,
					// since the server-backed flags were never filled in.
					finish();
				}
			});
			mDialog.show();
		}
	}
}
