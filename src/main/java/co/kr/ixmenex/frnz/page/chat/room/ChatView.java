/*
 * A vertical base bubble for one chat message. The constructor parses the message's millisecond
 * timestamp string into a 12-hour time label and keeps the message text. As a side effect,
 * parseDate also fills the date divider string. Subclasses inflate their own layout after super
 * and read the values through the getters.
 */
package co.kr.ixmenex.frnz.page.chat.room;

import android.content.Context;
import android.widget.LinearLayout;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.data.ChatMessageData;

import java.util.Calendar;
import java.util.Date;

public abstract class ChatView extends LinearLayout {

	protected String time, message, date;
	
	Context mContext;
	
	public ChatView(Context context, ChatMessageData msg) {
		super(context);
		this.mContext = context;
		setOrientation(VERTICAL);
		
		// With a null message, time and message stay null, and the subclass must set them itself.
		// Otherwise dateTime must be a decimal millisecond string, or parseLong throws.
		if(msg != null)
		{
			long d = Long.parseLong(msg.dateTime);
			time = parseDate(d);
			message = msg.msg;
		}
		
	}
	
	protected String parseDate(long date){
		Date mDate = new Date(date);		
		
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.setTime(mDate);
		int min = calendar.get(Calendar.MINUTE);
		// HOUR runs 0–11, so noon and midnight both read 0 and are shown as 12. For example, 13:05
		// gives HOUR 1 with PM, which formats as "01:05" after the period label.
		int h = calendar.get(Calendar.HOUR);
		int no = calendar.get(Calendar.AM_PM);
		
		// Setting the divider here means each parseDate call overwrites date, and getDate reflects
		// only the latest parse.
		this.date = " ------------------------- "+calendar.get(Calendar.YEAR)+". "+ (calendar.get(Calendar.MONTH) + 1) + ". " 
										+calendar.get(Calendar.DAY_OF_MONTH) +" ------------------------- ";
		
		String amType = mContext.getString(R.string.not_yet); //am
		
		if(no == Calendar.PM)
			amType = mContext.getString(R.string.not_yet); //pm
		
		if(h == 0) h = 12;
		
		return 	amType+" "+String.format("%02d", h) +":" +
											 String.format("%02d", min);
	}

	public String getTime(){
		return time;
	}
	
	public String getMessage(){
		return message;
	}
	
	public String getDate(){
		return date;
	}
}
