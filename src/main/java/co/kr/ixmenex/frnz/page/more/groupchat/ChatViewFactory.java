/*
 * Builds SendChatView or ReceiveChatView for a chat JSON message by comparing its "user_id" with
 * the stored own user id. One circular profile bitmap and its URL are kept in static fields shared
 * by every call. The bitmap is rebuilt from FileManager's cache only when the URL changes, then
 * handed to ReceiveChatView.
 */
package co.kr.ixmenex.frnz.page.more.groupchat;

import android.content.Context;
import android.graphics.Bitmap;

import co.kr.ixmenex.frnz.custom.CircleBitmap;
import co.kr.ixmenex.frnz.manager.FileManager;
import co.kr.ixmenex.frnz.manager.PreferencesManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatViewFactory {
	/**
	 * Static, so only the bitmap for the most recent URL is kept, shared by all callers in the
	 * process.
	 */
	static Bitmap profile = null;
	static String imgUrl = null;

	public static ChatView create(Context context, JSONObject data, boolean newMsg) {
		try {
			// If "profile_image" is missing, the refresh is skipped and the previous message's
			// bitmap is reused.
			String profileUrl = data.getString("profile_image");
			makeReceiveProfileImage(context, profileUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return isSendMessage(context, data) ? new SendChatView(context, data, newMsg) : new ReceiveChatView(context, data, profile, newMsg);
	}

	protected static void makeReceiveProfileImage(Context context, String photoUrl) {
		// A repeat of the same URL skips the file read.
		if (photoUrl != null && (imgUrl == null || !imgUrl.equals(photoUrl))) {
			imgUrl = photoUrl;
			Bitmap cache = FileManager.getCacheBitmapFile(context, photoUrl, FileManager.POS_PERM);
			if (cache != null) {
				profile = CircleBitmap.get(cache, false);
			} else {
				// With no cached file, profile becomes null while imgUrl still records the URL, so
				// the same URL is not retried until another URL comes in.
				profile = null;
			}
		}
	}

	protected static boolean isSendMessage(Context context, JSONObject data) {
		boolean isSend = false;
		try {
			String userId = data.getString("user_id");
			// A missing "user_id" throws JSONException, which leaves the message treated as
			// received.
			if (userId.equals(new PreferencesManager(context).getMyUserId())) {
				isSend = true;
			}
		} catch (JSONException e) {

		}

		return isSend;
	}

}
