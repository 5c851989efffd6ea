/*
 * The bubble for an outgoing message in the chat_send layout, showing only the time and text. One
 * constructor displays a stored message. The other displays text just typed, stamped with the
 * current time.
 */
package co.kr.ixmenex.frnz.page.chat.room;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.data.ChatMessageData;

import java.util.Calendar;

public class SendChatView extends ChatView {

	protected SendChatView(Context context, ChatMessageData data) {
		super(context, data);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		addView(inflater.inflate(R.layout.chat_send, null));
		
		TextView text = (TextView) this.findViewById(R.id.chat_time);
		text.setText(getTime());
		
		text = (TextView) this.findViewById(R.id.chat_message);
		text.setText(getMessage());
	}
	
	public SendChatView(Context context, String msg) {
		// Passing null skips the base parsing, so time and message are assigned here before the
		// views are filled. Reading them any earlier would show nothing.
		super(context, null);
		
		Calendar calendar = Calendar.getInstance();
		
		long date = calendar.getTimeInMillis();
		this.time = parseDate(date);
		this.message = msg;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		addView(inflater.inflate(R.layout.chat_send, null));
		
		TextView text = (TextView) this.findViewById(R.id.chat_time);
		text.setText(getTime());
		
		text = (TextView) this.findViewById(R.id.chat_message);
		text.setText(getMessage());
		
	}
}
