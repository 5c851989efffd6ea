/*
 * Receives push messages and turns them into status-bar notifications, and stores the registration
 * token when the device registers. onMessage acts only when a non-empty SSO access token is
 * stored. Chat types go to sendSingleChattingPush or sendGroupChattingPush, which build their own
 * notifications and return. Every other type picks a message and, apart from notices, flags a new
 * notification and raises the icon badge; a shared block then posts a notification that opens
 * MainTabActivity. Single-chat messages are saved to the local database before the alarm settings
 * are checked, so they are stored even when nothing is shown.
 */
package co.kr.ixmenex.frnz.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import co.kr.ixmenex.frnz.page.me.MeViewActivity;
import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.data.Interests;
import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.manager.AppManager;
import co.kr.ixmenex.frnz.manager.DataBaseManager;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.page.chat.ChattingRoom;
import co.kr.ixmenex.frnz.page.chat.room.SingleChattingRoom;
import co.kr.ixmenex.frnz.page.more.groupchat.GroupChattingRoom;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.UpdatePushTokenTask;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {
    @SuppressWarnings("hiding")
    public final static String PROJECT_ID = "209000997062";
    private Context context;
	
	/**
	 * Passes PROJECT_ID to the base GCM service as the sender id it registers under.
	 */
	public GCMIntentService() {
        super(PROJECT_ID);
    }

	@Override
    protected void onError(Context context, String errorId) {
    }

	@Override
    protected void onMessage(Context context, Intent intent) {
    	// Stays empty for an unrecognised type, but validNoti also stays false then, so nothing is
    	// posted.
    	String message = "";
    	PreferencesManager preference = new PreferencesManager(context);
    	String type = intent.getExtras().getString("type");
    	// validNoti gates the posting block; startApp is set only for notices and makes their
    	// intent carry no tab extras; notiId is 0 for every type except notices, which use 1, so a
    	// new notice replaces only the previous notice while the other types replace one another.
    	boolean validNoti = false;
    	boolean startApp = false;
    	int notiId = 0;
    	this.context = context;
    	
    	// With no stored access token, every message type is dropped: no notification, no badge
    	// and no database write.
    	if(!preference.getSSOAccessToken().equals("")) {
    		// Both chat branches return at once so the shared notification block below never runs
    		// for them.
    		if(type.equals("singlechat")) {
    			sendSingleChattingPush(context,intent,preference); 
    			return;
    		} else if(type.equals("groupchat")) {
    			sendGroupChattingPush(context,intent,preference); 
    			return;
    		} else if(type.equals("visitor")) {
    			message = context.getString(R.string.push_message_visitor);
    			validNoti = true;
    			// Each non-notice type flags a new notification and adds 1 to the icon badge; the
    			// notice branch does neither.
    			preference.setExistNewNoti(true);
    			AppManager.updateIconNumberBadget(this, 1);
    		} else if(type.equals("interest")) {
    			message = context.getString(R.string.push_message_interest);
    			validNoti = true;
    			preference.setExistNewNoti(true);
    			AppManager.updateIconNumberBadget(this, 1);
    		} else if(type.equals("request")) {
    			// The request and follow types show the same text as interest.
    			message = context.getString(R.string.push_message_interest);
    			validNoti = true;
    			preference.setExistNewNoti(true);
    			AppManager.updateIconNumberBadget(this, 1);
    		} else if(type.equals("interest_board_comment")) {
    			@SuppressWarnings("unused")
				String interestName = intent.getExtras().getString("interest_item");
    			message = context.getString(R.string.push_message_comment);
    			validNoti = true;
    			preference.setExistNewNoti(true);
    			AppManager.updateIconNumberBadget(this, 1);
    		} else if(type.equals("interest_board_comment_mention")) {
    			@SuppressWarnings("unused")
				String interestName = intent.getExtras().getString("interest_item");
    			message = context.getString(R.string.push_message_comment_of_comment);
    			validNoti = true;
    			preference.setExistNewNoti(true);
    			AppManager.updateIconNumberBadget(this, 1);
    		} else if(type.equals("notice") || type.equals("notice_force")) {
    			// Notice text is taken as-is from the payload's message extra instead of a string
    			// resource.
    			message = intent.getExtras().getString("message");
    			validNoti = true ;
    			startApp = true;
    			notiId = 1;
    		} else if(type.equals("like")) {
    			message = context.getString(R.string.push_message_like);
    			validNoti = true;
    			preference.setExistNewNoti(true);
    			AppManager.updateIconNumberBadget(this, 1);
    		} else if(type.equals("follow")) {
    			message = context.getString(R.string.push_message_interest);
    			validNoti = true;
    			preference.setExistNewNoti(true);
    			AppManager.updateIconNumberBadget(this, 1);
    		} else if(type.equals("follow_write")) {
    			message = context.getString(R.string.push_message_follow_write);
    			validNoti = true;
    			preference.setExistNewNoti(true);
    			AppManager.updateIconNumberBadget(this, 1);
    		} 
    	}
    	
    	if(validNoti) {
    		// Setting a new notification
    		int icon = R.drawable.statusbar_icon;
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancelling the same id first means at most one notification per id is visible.
			notificationManager.cancel(notiId);
			Notification notification = new Notification(icon, message, when);
			
			AudioManager am;
			am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Sound is used when the notification stream volume is above zero and vibration
			// otherwise; at volume 0 the phone vibrates.
			int vol = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			
			if(vol > 0)
				notification.defaults |= Notification.DEFAULT_SOUND;
			else
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			  
			String title = context.getString(R.string.app_name);

			Intent notificationIntent = new Intent(context, MainTabActivity.class);
			// Notices skip this block, so MainTabActivity opens with no tab_key and uses its own
			// default tab.
			if(!startApp) {
				// follow and visitor open the me tab with different indicators; every other type opens
				// the activity tab.
				if(type.equals("follow")) {
					notificationIntent.putExtra("tab_key", MainTabActivity.TAB_ME);
					notificationIntent.putExtra("indicator_key", MeViewActivity.INDICATOR_FOLLOWER);
					
				} else if(type.equals("visitor")) {
					notificationIntent.putExtra("tab_key", MainTabActivity.TAB_ME);
					notificationIntent.putExtra("indicator_key", MeViewActivity.INDICATOR_VISITOR);
					
				} else {
					notificationIntent.putExtra("tab_key", MainTabActivity.TAB_ACTIVITY);
				}
			}
	
			// Request code 0 with FLAG_UPDATE_CURRENT means every notification posted here shares
			// one PendingIntent whose extras are overwritten by the latest call.
			PendingIntent i = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			notification.setLatestEventInfo(context, title, message, i);
			//How to control when the notification is cancelled
			//FLAG_AUTO_CANCEL: notification will be cancelled after the user clicks it in the panel.
			//FLAG_NO_CLEAR: notification will not be cancelled by the "Clear All" button in the panel.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(notiId, notification);    		
    	}
    }
    
    /**
     * 
     * 단일 채팅 방 푸시 알림
     * @param context
     * @param intent
     * @param preference
     */
    private void sendSingleChattingPush(Context context, Intent intent, PreferencesManager preference) {
    	// Setting a new notification
 		String message = "";
 		int icon = R.drawable.statusbar_icon;
    	long when = System.currentTimeMillis();
    	// Every row this method stores is typed as a plain message.
    	String type = ChattingRoom.MSG_TYPE_MESSAGE;
    	String profileImg = intent.getExtras().getString("profile_image");
    	String nickname = intent.getExtras().getString("nickname");
    	String fromUserId = intent.getExtras().getString("from_user_id");
    	message = intent.getExtras().getString("message");
    	// The stored timestamp is the device's receive time, not a value from the payload.
    	String timeStamp = String.valueOf(System.currentTimeMillis());
    	// The stored row starts as unread ("y").
    	String newMsg = "y";
    		
    		DataBaseManager dbm;
    		
    		
    		// A sender on the block list gets nothing done at all, not even the database insert; a
    		// null list blocks no one.
    		ArrayList<String> blockNotiList = preference.getBlockNotiList();
    		
    		//차단된 유저인지 확인하벼 푸시 알림을 발동한다.
    		if(blockNotiList == null || !blockNotiList.contains(fromUserId)) {
    		
	    		JSONObject msgObj = new JSONObject(); 
	    		try {
	    			msgObj.put("message", message);
	    			msgObj.put("timestamp", timeStamp);
	    			msgObj.put("nickname", nickname);
	    			msgObj.put("profile_image", profileImg);
	    			msgObj.put("new_msg", newMsg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    		
	    		dbm = new DataBaseManager(context);
	    		// The insert comes before the alarm checks, so muted senders still have their
	    		// messages recorded.
	    		dbm.insertSingleChatList(type, fromUserId, msgObj);

	    		
	    		// A per-sender alarm-off entry stops the notification even when the general
	    		// message alarms are on.
	    		if(!preference.getSingleChattingAlarmOffList().contains(fromUserId)) {
	    			// 메시지 수신 옵션 검색
	    			boolean isFriend = preference.getFriendList() == null ? false : preference.getFriendList().contains(fromUserId);
	    			// Friends follow the friend-message alarm and everyone else the user-message
	    			// alarm; a friend with friend alarms off gets no notification even if user
	    			// alarms are on.
	    			boolean valid = isFriend ? preference.getAlarmFriendMessage() : preference.getAlarmUserMessage();
	    			
	    			if(valid) {
			    		// With preview off, the generic not_yet string replaces the text; with it
			    		// on, the text becomes "nickname : message", and a null nickname shows as
			    		// "null" through String.valueOf.
			    		if(!preference.getPreviewMessage())
			    			message = context.getString(R.string.not_yet);
			    		else
			    			message = new StringBuilder(String.valueOf(nickname)).append(" : ").append(message).toString() ;
			    		
			    		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			    		// The fixed id 5 gives all single chats one notification slot, so a
			    		// message from any sender replaces the previous one.
			    		notificationManager.cancel(5);
			    		Notification notification = new Notification(icon, message, when);
			    		
			    		AudioManager am;
			    		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			    		int vol = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			    		
			    		if(vol > 0)
			    			notification.defaults |= Notification.DEFAULT_SOUND;
			    		else
			    			notification.defaults |= Notification.DEFAULT_VIBRATE;
			    		  
			    		String title = context.getString(R.string.app_name);
			
			    		Intent notificationIntent = new Intent(context, SingleChattingRoom.class);
			    		notificationIntent.putExtra("from_noti", true);
			    		notificationIntent.putExtra("nickname", nickname);
			    		notificationIntent.putExtra("user_id", fromUserId);
			    		notificationIntent.putExtra("profile_img", profileImg);
			    		// If the chat room is already in the task, the activities above it are
			    		// cleared instead of a second room being stacked.
			    		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    		
			    		// The sender id as request code gives each sender a separate
			    		// PendingIntent, so updating one sender's extras does not change
			    		// another's.
			    		PendingIntent i = PendingIntent.getActivity(context, Integer.parseInt(fromUserId), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			    		
			    		notification.setLatestEventInfo(context, title, message, i);
			    		//How to control when the notification is cancelled
			    		//FLAG_AUTO_CANCEL: notification will be cancelled after the user clicks it in the panel.
			    		//FLAG_NO_CLEAR: notification will not be cancelled by the "Clear All" button in the panel.
			    		notification.flags |= Notification.FLAG_AUTO_CANCEL;
			    		notificationManager.notify(5, notification);  
	    			}
	    		}
    		}
    }
    
    /**
     * 
     * 그룹 채팅 방 푸시 알림
     * @param context
     * @param intent
     * @param preference
     */
    private void sendGroupChattingPush(Context context, Intent intent, PreferencesManager preference) {
    	// Setting a new notification
		int icon = R.drawable.statusbar_icon;
    	long when = System.currentTimeMillis();
    	
    	String interestId = intent.getExtras().getString("room_id");
    	String message = intent.getExtras().getString("message");
    	
    	// Only rooms whose id is among the user's interests produce a notification; messages for
    	// other rooms are ignored.
    	Interests myInterest = preference.getMyInterests();
    	if(myInterest.interestId.size() != 0 && myInterest.interestId.contains(interestId)) {
    		// subject is read at the same index as interestId, so the two lists must stay
    		// parallel: an id at index 2 takes its name from subject.get(2).
    		String interestName = myInterest.subject.get(myInterest.interestId.indexOf(interestId));
    		// A room named Cats and the text hi give "[Cats] hi".
    		message = new StringBuilder("[").append(interestName).append("] ").append(message).toString();
        	
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The room id as notification id keeps one notification per room, each new message
            // replacing that room's previous one.
            notificationManager .cancel(Integer.parseInt(interestId));
            Notification notification = new Notification(icon, message, when);
            
            // Group chats always vibrate and never play sound, with no volume check.
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            
            String title = context.getString(R.string.app_name);
            
            Intent notificationIntent = new Intent(context, GroupChattingRoom.class);
            notificationIntent.putExtra("from_noti", true);
            notificationIntent.putExtra("interest_name", interestName);
            notificationIntent.putExtra("interest_id", interestId);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            // The room id as request code keeps each room's PendingIntent extras separate.
            PendingIntent i = PendingIntent.getActivity(context, Integer.parseInt(interestId), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            
            notification.setLatestEventInfo(context, title, message, i);
            //How to control when the notification is cancelled
            //FLAG_AUTO_CANCEL: notification will be cancelled after the user clicks it in the panel.
            //FLAG_NO_CLEAR: notification will not be cancelled by the "Clear All" button in the panel.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager .notify(Integer.parseInt(interestId), notification);    
    	}
    }

    @Override
    protected void onRegistered(Context context, String token) {
    	PreferencesManager preference = new PreferencesManager(context);
    	// Stores the registration token and sends it to the server.
    	preference.setGCMToken(token);
    	// The listener ignores the task's result.
    	new UpdatePushTokenTask(context, new PostTaskListener() {
    		@Override
    		public void onSuccess(Object result) {
    		}
    	}).execute();
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
    }

	@Override
	protected void onDeletedMessages(Context context, int total) {
	}
}
