/*
 * Builds one incoming chat row from a message JSON. If the message text equals an entry of
 * Emoticons.emoStrs, the emoticon layout shows the matching GIF from Emoticons.emoImgs; otherwise
 * the text layout shows the message. Both layouts show the time, nickname and a sender photo, and
 * tapping the photo opens ProfileActivity for the sender's user_id.
 */
package co.kr.ixmenex.frnz.page.more.groupchat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.CircleBitmap;
import co.kr.ixmenex.frnz.custom.GifView;
import co.kr.ixmenex.frnz.manager.FileManager;
import co.kr.ixmenex.frnz.page.chat.Emoticons;
import co.kr.ixmenex.frnz.profile.ProfileActivity;

import org.json.JSONObject;

public class ReceiveChatView extends ChatView {
	private ImageView thumbnail;
	protected ReceiveChatView(final Context context, JSONObject jsonObj, 
			Bitmap connectionProfile, boolean isNewLine) {

		super(context, jsonObj);
		boolean isEmoticon = false;
		int emoIndex = 0;
		
		// The loop does not stop on a match, so emoIndex ends as the last matching index, and
		// stays 0 when nothing matches.
		for (int i=0; i<Emoticons.emoStrs.length; i++) {
			if (getMessage().equals(Emoticons.emoStrs[i])) {
				isEmoticon = true;
				emoIndex = i;
			}
		}
		
		String _nickname = "", _profile = "", _userId = ""; 
		
		// If any of the three keys is missing, the catch blanks nickname and profile, so the row
		// shows no name instead of failing.
		try {
			_nickname = jsonObj.getString("nickname");
			_profile = jsonObj.getString("profile_image");
			_userId = jsonObj.getString("user_id");
		} catch (Exception e) {
			_nickname = "";
			_profile = "";
		}
		
		final String iUserId = _userId;
		
		if (isEmoticon) {
			addView(LayoutInflater.from(context).inflate(R.layout.chat_receive_emoticon, null));

			TextView timeText = (TextView) findViewById(R.id.chat_time_receive_emoticon);			
			timeText.setText(getTime());
			
			GifView messageText = (GifView) findViewById(R.id.chat_message_receive_emoticon);			
			messageText.setGIFResource(Emoticons.emoImgs[emoIndex]);
			messageText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GifView gif = (GifView) v;
					gif.play();					
				}
			});
			// A new line starts the GIF at once; otherwise it plays only when tapped.
			if (isNewLine) messageText.play();
			
			TextView nameText = (TextView) findViewById(R.id.chat_name_receive_emoticon);
			nameText.setText(_nickname);
			
			thumbnail = (ImageView) findViewById(R.id.chat_photo_receive_emoticon);

			if (_profile != null) {
				// A bitmap passed by the caller is used in preference to loading profile_image
				// through CircleBitmap.
				if (connectionProfile != null) {
					thumbnail.setImageBitmap(connectionProfile);
				} else {
					new CircleBitmap().getAndSetImageView(context, 
							_profile, thumbnail, false, FileManager.POS_PERM);
				}
			} else {
				thumbnail.setImageResource(R.drawable.feed_body_thumb_non);
			}
			
			thumbnail.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(context, ProfileActivity.class);
					i.putExtra("userid_profile", iUserId);
					// FLAG_ACTIVITY_NEW_TASK is required for startActivity when the context is not
					// an Activity.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			});
		} else {		
			addView(LayoutInflater.from(context).inflate(R.layout.chat_receive, null));
	
			TextView timeText = (TextView) findViewById(R.id.chat_time);			
			timeText.setText(getTime());
			
			TextView messageText = (TextView) findViewById(R.id.chat_message);			
			messageText.setText(getMessage());
			
			TextView nameText = (TextView) findViewById(R.id.chat_name);
			nameText.setText(_nickname);
			
			thumbnail = (ImageView) findViewById(R.id.chat_photo);
	
			if (_profile != null) {
				if (connectionProfile != null) {
					thumbnail.setImageBitmap(connectionProfile);
				} else {
					new CircleBitmap().getAndSetImageView(context, 
							_profile, thumbnail, false, FileManager.POS_PERM);
				}
			} else {
				thumbnail.setImageResource(R.drawable.feed_body_thumb_non);
			}
			
			thumbnail.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(context, ProfileActivity.class);
					i.putExtra("userid_profile", iUserId);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			});
		}
	}

}
