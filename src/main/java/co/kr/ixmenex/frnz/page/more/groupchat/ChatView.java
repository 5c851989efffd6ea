/*
 * Base view for one chat line. It reads "timestamp" (epoch milliseconds as a string) and "message"
 * from the JSON, then keeps a formatted time string plus a date-separator string. parseDate sets
 * the date field as a side effect. Parse failures are printed, and any fields not yet set stay
 * null.
 */
package co.kr.ixmenex.frnz.page.more.groupchat;

import android.content.Context;
import android.widget.LinearLayout;

import co.kr.ixmenex.frnz.R;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatView extends LinearLayout {

	protected String time;
	protected String message;
	protected String date;
	Context mContext;

	public ChatView(Context context, JSONObject data) {
		super(context);
		mContext = context;

		setOrientation(LinearLayout.VERTICAL);

		if (data != null) {
			try {
				// A bad timestamp throws before "message" is read, so both time and message remain
				// null.
				long dateTime = Long.parseLong(data.getString("timestamp"));
				time = parseDate(dateTime);
				message = data.getString("message");
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Produces a 12-hour "prefix hh:mm" string: 13:05 gives HOUR 1 and "01:05". HOUR is 0 to 11,
	 * so noon and midnight become 12.
	 */
	protected String parseDate(long time) {
		String result;

		Date date = new Date(time);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.setTime(date);

		int min = c.get(Calendar.MINUTE);
		int hour = c.get(Calendar.HOUR);
		int am_pm = c.get(Calendar.AM_PM);

		// MONTH is zero-based, hence the + 1.
		this.date = " -------------------- " + c.get(Calendar.YEAR) + ". " + (c.get(Calendar.MONTH) + 1) + ". " + c.get(Calendar.DAY_OF_MONTH) + " -------------------- ";

		String am_pm_str = mContext.getString(R.string.not_yet);
		if (am_pm == Calendar.PM) {
			am_pm_str = mContext.getString(R.string.not_yet);
		}

		if (hour == 0) {
			hour = 12;
		}

		result = am_pm_str + " ";
		result += String.format("%02d", hour) + ":" + String.format("%02d", min);

		return result;
	}

	public String getTime() {
		return time;
	}

	public String getMessage() {
		return message;
	}

	public String getDate() {
		return date;
	}

}
