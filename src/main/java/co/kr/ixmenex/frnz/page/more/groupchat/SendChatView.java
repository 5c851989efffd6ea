/*
 * Builds one outgoing chat row from a message JSON: a message equal to an entry of
 * Emoticons.emoStrs shows the matching GIF from Emoticons.emoImgs, and anything else shows as
 * text, each with its time. Unlike ReceiveChatView, it shows no name or photo.
 */
package co.kr.ixmenex.frnz.page.more.groupchat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.GifView;
import co.kr.ixmenex.frnz.page.chat.Emoticons;

import org.json.JSONObject;

public class SendChatView extends ChatView {

	protected SendChatView(Context context, JSONObject jsonObj, boolean isNewLine) {
		super(context, jsonObj);

		boolean isEmoticon = false;
		int emoIndex = 0;
		
		// The last matching index wins, and emoIndex stays 0 when nothing matches.
		for (int i=0; i<Emoticons.emoStrs.length; i++) {
			if (getMessage().equals(Emoticons.emoStrs[i])) {
				isEmoticon = true;
				emoIndex = i;
			}
		}
		
		
		if (isEmoticon) {
			addView(LayoutInflater.from(context).inflate(R.layout.chat_send_emoticon, null));
			
			TextView timeText = (TextView) findViewById(R.id.chat_time_emoticon);
			timeText.setText(getTime());
			
			GifView messageText = (GifView) findViewById(R.id.chat_message_emoticon);
			messageText.setGIFResource(Emoticons.emoImgs[emoIndex]);
			messageText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GifView gif = (GifView) v;
					gif.play();					
				}
			});
			// A new line plays the GIF at once; otherwise it plays only when tapped.
			if (isNewLine) messageText.play();
			
		} else {
			addView(LayoutInflater.from(context).inflate(R.layout.chat_send, null));
	
			TextView timeText = (TextView) findViewById(R.id.chat_time);
			timeText.setText(getTime());
			
			TextView messageText = (TextView) findViewById(R.id.chat_message);
			messageText.setText(getMessage());
		}
		
	}

}
