/*
 * Builds a bubble for each message, choosing the sent or received kind by comparing the sender
 * with the user's own address. The circular profile bitmap for the last photo key seen is cached
 * in static fields. Later calls reuse it until a different photo key arrives.
 */
package co.kr.ixmenex.frnz.page.chat.room;

import android.content.Context;
import android.graphics.Bitmap;

import co.kr.ixmenex.frnz.custom.CircleBitmap;
import co.kr.ixmenex.frnz.data.ChatMessageData;
import co.kr.ixmenex.frnz.manager.FileManager;
import co.kr.ixmenex.frnz.manager.PreferencesManager;

public class ChatViewFactory{
	
	static Bitmap profile = null;
	static String imgUrl = null;
	public static ChatView create(Context context, ChatMessageData data, String name, String photo, String userId){ 
		
		makeReceiveProfileImage(context, photo);

		if(isSendMessage(context, data)){
			return new SendChatView(context, data);
		}
		else{
			return new ReceiveChatView(context, data, name, photo, userId, profile);
		}	
	}

	private static boolean isSendMessage(Context context, ChatMessageData data) {
		
		String email = data.fromUserName;
		PreferencesManager preference = new PreferencesManager(context);
		String myEmail = preference.getMyEmail();
		myEmail = myEmail.replace("@", "#");
		if(email.equals(myEmail))
			return true;
		else
			return false;
	}
	
	private static void makeReceiveProfileImage(Context context, String photo) {
		if(photo != null)
		{
			// The bitmap is reloaded only when the photo key changes. A null photo leaves the
			// previous cache untouched, and a cache miss stores null so the receiving view loads
			// the image itself.
			if(imgUrl == null || !imgUrl.equals(photo)){
				imgUrl = photo;
				Bitmap b = FileManager.getCacheBitmapFile(context, photo, FileManager.POS_PERM);
				if(b != null)
				{
					profile = CircleBitmap.get(b, false);
				}
				else
				{
					profile = null;
				}
			}
		}
	}
}
