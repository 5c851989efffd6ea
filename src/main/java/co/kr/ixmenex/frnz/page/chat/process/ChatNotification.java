/*
 * Shows a status-bar notification for an incoming one-to-one chat message. noti first checks the
 * per-sender alarm-off list, stores the text in the msg field and starts a lookup of the sender by
 * email. The listener's onSuccess then checks the friend or user message preference, builds a
 * UserProfile and posts the notification. The listener reads msg when it runs, so a second noti
 * call before the lookup returns replaces the text shown. Every post uses id 0, so a new
 * notification replaces the previous one.
 */
package co.kr.ixmenex.frnz.page.chat.process;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.page.chat.room.SingleChattingRoom;
import co.kr.ixmenex.frnz.tasks.GetUserByEmailTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import java.util.Map;

public class ChatNotification {
	Context mContext;
	PreferencesManager preference;
	String email;
	String msg;

	public ChatNotification(Context context, String email) {
		this.mContext = context;
		this.email = email;
		preference = new PreferencesManager(mContext);
	}

	public void noti(String msg) {
		// Despite its name, checkIgnoreNoti returns true when the sender is not on the alarm-off
		// list, so true means go ahead.
		if (checkIgnoreNoti()) {
			this.msg = msg;
			new GetUserByEmailTask(mContext, email, new GetUserByEmailListener()).execute();
		}
	}

	private boolean checkIgnoreNoti() {
		boolean allowGetMsg = true;
		if (preference.getSingleChattingAlarmOffList().contains(email)) {
			allowGetMsg = false;
		}
		return allowGetMsg;
	}
	
	private boolean checkValidNoti(String relation) {
		// Only the exact value "friend" selects the friend-message setting; any other relationship
		// uses the user-message setting, and a null relationship throws NullPointerException.
		return relation.equals("friend") ? preference.getAlarmFriendMessage() : preference.getAlarmUserMessage();
	}

	class GetUserByEmailListener extends PostTaskListener {
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object result) {
			Map<String, String> data = (Map<String, String>) result;
			if (checkValidNoti(data.get("relationship"))) {
				UserProfile user = new UserProfile();
				user.setUserId(data.get("user_id"));
				user.setUserName(data.get("nickname"));
				user.setEmail(email);
				user.setFriend(data.get("relationship").equals("friend") ? true : false);
				user.setUserPictureUrl(data.get("profile_image_url"));
				notify(user, msg);
			}
		}

		private void notify(UserProfile user, String body) {
			// Sets the shared chatList flag each time a notification is actually posted.
			UpdateFlags.chatList = true;
			int icon = R.drawable.statusbar_icon;
			CharSequence tickerText = body;
			long when = System.currentTimeMillis();
			CharSequence message = body;
			// With previews turned off, both the ticker and the body show the not_yet string
			// instead of the message.
			if (!preference.getPreviewMessage()) {
				tickerText = mContext.getString(R.string.not_yet);
				message = mContext.getString(R.string.not_yet);
			}
			final NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			// Clears the earlier notification with id 0 before posting the new one under the same
			// id.
			mNotificationManager.cancel(0);
			Notification notification = new Notification(icon, user.getUserName() + " : " + tickerText, when);
			AudioManager mNotAudioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			int currVolume = mNotAudioMgr.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			// Plays the default sound when the notification stream volume is above zero; at zero
			// it vibrates instead.
			if (currVolume > 0) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			} else {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			CharSequence contentTitle = mContext.getString(R.string.app_name);
			CharSequence contentText = user.getUserName() + " : " + message;
			Intent notificationIntent = new Intent(mContext, SingleChattingRoom.class);
			notificationIntent.putExtra("from_noti", true);
			notificationIntent.putExtra("nickname", user.getUserName());
			notificationIntent.putExtra("user_id", user.getUserId());
			notificationIntent.putExtra("profile_img", user.getUserPictureUrl());
			// Opens the chat room as a new task, or reuses an existing instance at the top and
			// clears the activities above it.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras
			// always come from the latest sender.
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(mContext, contentTitle, contentText, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			mNotificationManager.notify(0, notification);
		}
	}

}
