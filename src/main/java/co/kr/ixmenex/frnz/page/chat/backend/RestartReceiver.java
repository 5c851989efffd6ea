package co.kr.ixmenex.frnz.page.chat.backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the 10-second alarm that ChattingConnectionService sets when it is destroyed; starts
 * the service again, whose onCreate cancels the alarm.
 */
public class RestartReceiver extends BroadcastReceiver {

	public static final String ACTION_RESTART_PERSISTENTSERVICE = "ACTION.Restart.PersistentService";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_RESTART_PERSISTENTSERVICE.equals(intent.getAction())) {
			context.startService(new Intent(context, ChattingConnectionService.class));
		}
	}
}
