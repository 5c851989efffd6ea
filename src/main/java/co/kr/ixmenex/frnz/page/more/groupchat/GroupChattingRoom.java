/*
 * Runs a group chat room for one interest over a Socket.IO connection. connect() opens the socket
 * and sends a join once connected, and each incoming join, message, leave or history event is
 * first stored in the local database and then posted to updateHandler, which builds the matching
 * views. A history event reloads the whole stored conversation through showGroupChattingPage,
 * which picks the newest hundred entries and hands that index range to buildRangeChattingUI.
 * onClick and sendEmoticonMsg emit outgoing messages, onPause emits a suspend and disconnects, and
 * destroyRoom clears the stored room, emits a leave and closes the screen. interestId, read from
 * the launching intent in createCustomize, keys the database rows and every emitted payload.
 */
package co.kr.ixmenex.frnz.page.more.groupchat;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.data.GroupChatData;
import co.kr.ixmenex.frnz.page.chat.ChattingRoom;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChattingRoom extends ChattingRoom implements View.OnClickListener {
	
	protected String SOCKET_ADDR = "https://chat.example:8443/chat";
	String interestName;
	String interestId;
	/**
	 * Values of Message.what that the socket callbacks send to updateHandler; each selects one
	 * branch of its switch.
	 */
	protected final int UPDATE_I_ENTER = 0;
	protected final int UPDATE_PARTY_ENTER = 1;
	protected final int UPDATE_PARTY_LEAVE = 2;
	protected final int UPDATE_MESSAGE = 3;
	protected final int UPDATE_HISTORY = 4;
	
	/**
	 * Bound to the looper of the thread that constructs the activity, so the socket callbacks in
	 * connect() post here instead of touching views from the socket thread.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The own join needs no view here; its stored row is drawn whenever
			// buildRangeChattingUI next rebuilds the list from the database.
			case UPDATE_I_ENTER:
				break;
			case UPDATE_PARTY_ENTER:
				JSONObject jsonPEnter = (JSONObject) msg.obj;
				try {
					// A payload lacking nickname, member_count, timestamp or user_id throws
					// JSONException, and the line is dropped after the stack trace is printed.
					String enter_log = jsonPEnter.getString("nickname") + getString(R.string.not_yet) +" " + jsonPEnter.getInt("member_count") + getString(R.string.not_yet);
					String time = jsonPEnter.getString("timestamp");
					// timestamp must be a long in decimal string form for Long.parseLong; false
					// and 0 are passed where buildRangeChattingUI passes true and the entry index.
					checkDateChangeLine(makeDivideLine(enter_log), getParseDate(Long.parseLong(time)), false, 0);
					
					checkScrollDown(jsonPEnter.getString("user_id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case UPDATE_PARTY_LEAVE:
				JSONObject jsonPLeave = (JSONObject) msg.obj;
				try {
					String leave_log = jsonPLeave.getString("nickname") + getString(R.string.not_yet) +" " + jsonPLeave.getInt("member_count") + getString(R.string.not_yet);
					String time = jsonPLeave.getString("timestamp");
					checkDateChangeLine(makeDivideLine(leave_log), getParseDate(Long.parseLong(time)), false, 0);
					
					checkScrollDown(jsonPLeave.getString("user_id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case UPDATE_MESSAGE:
				JSONObject jsonMsg = (JSONObject) msg.obj;
				try {
					jsonMsg.put("user_id", jsonMsg.getString("user_id"));
					// Live messages use false, 0 and true, while buildRangeChattingUI passes true,
					// the entry index and false for stored rows.
					makeChattingContent(jsonMsg, false, 0, true);
					checkScrollDown(jsonMsg.getString("user_id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
	
			case UPDATE_HISTORY:
				// The socket thread has already written the history to the database, so the page
				// is rebuilt from storage and only then is the loading cover hidden.
				showGroupChattingPage();
				loadCover.setVisibility(View.GONE);
				break;
			}
			
		}
	};

	@Override
	protected void createCustomize() {
		interestName = getIntent().getStringExtra("interest_name");
		interestId = getIntent().getStringExtra("interest_id");
		
		// The info panel starts hidden and is shown, with its list loaded, only from the title
		// bar's right button.
		infoView = new GroupChattingInfoView(this, interestName, interestId);
		mainLayout.addView(infoView.get());
		infoView.setVisibility(View.GONE);
		
		ActionTitle titleBar = new ActionTitle(this, findViewById(R.id.chatroom_title), ActionTitle.TITLE_THEME_WHITE);
		titleBar.setTitleText(interestName);
		titleBar.setRightAction(R.drawable.chat_info_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackScreenEvent(R.string.screen_interests_group, R.string.screen_interests_group, R.string.group_chatroom_info, 0);
				
				infoView.setVisibility(View.VISIBLE);
				infoView.loadList();
			}
		});
	}
	
	@Override
	protected void buildRangeChattingUI(final boolean scroll) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (chatData.size() > 0) {
					// The height before insertion lets the non-scrolling path hold the view still:
					// with 100 px of content before and 400 px after, scrolling to 300 keeps the
					// old content at the same place on screen.
					int prevHeight = conversation.getHeight();
					
					for (int i=lastIndex; i >= firstIndex; i--) {
						GroupChatData data = chatData.get(i);
						
						if (data.type.equals(MSG_TYPE_I_ENTER)) {
							// The join line is added at index 0 and then the time line at index 0,
							// so the time ends up above the join line.
							String enter_log = interestName + " " + getString(R.string.not_yet) + " " + data.partyNum + getString(R.string.not_yet);
							conversation.addView(makeDivideLine(enter_log), 0);
							
							String enter_time = getParseDate(Long.valueOf(Long.parseLong(data.time)));
							conversation.addView(makeDivideLine(enter_time), 0);
						} else if (data.type.equals(MSG_TYPE_PARTY_ENTER)) {
							String enter_log = data.nickname + getString(R.string.not_yet) +" " + data.partyNum + getString(R.string.not_yet);
							checkDateChangeLine(makeDivideLine(enter_log), getParseDate(Long.parseLong(data.time)), true, i);
						} else if (data.type.equals(MSG_TYPE_PARTY_LEAVE)) {
							String leave_log = data.nickname + getString(R.string.not_yet) +" " + data.partyNum + getString(R.string.not_yet);
							checkDateChangeLine(makeDivideLine(leave_log), getParseDate(Long.parseLong(data.time)), true, i);
						} else if (data.type.equals(MSG_TYPE_MESSAGE)) {
							// Only message rows go through the duplicate check; join and leave
							// rows are always drawn.
							if ( checkDuplicateMsg(i) ) {
								JSONObject jsonMsg = new JSONObject();
								try {
									jsonMsg.put("message", data.msg);
									jsonMsg.put("profile_image", data.profile);
									jsonMsg.put("timestamp", data.time);
									jsonMsg.put("user_id", data.userId);
									jsonMsg.put("nickname", data.nickname);
									jsonMsg.put("index", i);
									makeChattingContent(jsonMsg, true, i, false);
								} catch (JSONException e) {}
							}
						} 
					}

					// A fresh load jumps to the bottom; a prepended older range keeps the current
					// position instead.
					if (scroll)
						scrollDown(false);
					else {
						// Both measure specs are 0, which is MeasureSpec.UNSPECIFIED, so
						// getMeasuredHeight reports the full content height.
						conversation.measure(0, 0);
						int afterHeight = conversation.getMeasuredHeight();
						sv.scrollTo(0, afterHeight - prevHeight);
					}
				}
				
			}
			
			// A message identical to the following entry (type, time, text and sender) is skipped
			private boolean checkDuplicateMsg(int i) {
				boolean isNormal = true;
				
				// The last entry has no successor and is always shown. Two rows with the same
				// type, time, text and sender at indexes 5 and 6 skip index 5 and draw index 6.
				if (i < chatData.size() - 1 ) {
					GroupChatData currentData = chatData.get(i);
					GroupChatData nextData = chatData.get(i+1);

					Log.i("FRNZ", currentData.msg + " " + currentData.time);
					Log.i("FRNZ", nextData.msg + " " + nextData.time);
					
					if ( currentData.type.equals(nextData.type) &&
						 currentData.time.equals(nextData.time) &&
						 currentData.msg.equals(nextData.msg) &&
						 currentData.userId.equals(nextData.userId) ) {
						isNormal = false;
					}
				}

				return isNormal;
			}
		});
	}
	
	/**
	 * Discards all views and reloads the room from the database, keeping at most the newest 100
	 * entries: 250 stored rows give firstIndex 150 and lastIndex 249, 30 rows give 0 and 29, and
	 * an empty list gives 0 and 0.
	 */
	private void showGroupChattingPage() {
		conversation.removeAllViews();
		
		chatData = db.getAllGroupChatData(interestId);
		firstIndex = chatData.size() - 100;
		if (firstIndex < 0)
			firstIndex = 0;
		
		lastIndex = chatData.size() - 1;
		if (lastIndex < 0)
			lastIndex = 0;
		
		addRefreshing = false;
		
		if (chatData.size() > 0) {
			// curDate is seeded from the newest stored entry only when one exists, since lastIndex
			// 0 would otherwise index an empty list.
			curDate = getParseDate(Long.parseLong(chatData.get(lastIndex).time));
		}
		
		buildRangeChattingUI(true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		loadCover.setText(getString(R.string.please_wait));
		
		// Only a connected socket is told; without one the pause stays local.
		if (socket != null && socket.isConnected()) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("room_id", interestId);
				jsonObj.put("user_id", preference.getMyUserId());
				
				socket.emit(ChattingKeyConstants.SEND_SUSPEND, jsonObj.toString());
				socket.disconnect();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void destroyRoom() {
		// The stored room is cleared before any network step, so it is removed even when the
		// socket is down.
		db.exitGroupChat(interestId);
			
		if (socket != null && socket.isConnected()) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("room_id", interestId);
				jsonObj.put("user_id", preference.getMyUserId());
				
				socket.emit(ChattingKeyConstants.SEND_LEAVE, jsonObj.toString());
				socket.disconnect();
			} catch (JSONException e) {
				e.printStackTrace();
				// On a JSON failure the method returns before finish(), so the screen stays open.
				return ;
			}
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chat_room_send) {
			String sendingMsg = message.getText().toString();
			// Sending needs a non-empty SSO token and non-empty text; otherwise the click does
			// nothing and the typed text stays. No view is added here; the list changes only
			// through the socket events handled in connect().
			if (!preference.getSSOAccessToken().equals("") && !TextUtils.isEmpty(sendingMsg)) {
				trackScreenEvent(R.string.screen_group_chatroom, R.string.screen_group_chatroom, R.string.chatroom_send, 0);
				
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("room_id", interestId);
					jsonObj.put("user_id", preference.getMyUserId());
					jsonObj.put("nickname", preference.getMyNickname());
					jsonObj.put("profile_image", preference.getMyProfilePictureUrl());
					jsonObj.put("message", sendingMsg);
					socket.emit(ChattingKeyConstants.SEND_MESSAGE, jsonObj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					finish();
				}
				
				// The input is cleared after the emit, including after a JSON failure that called
				// finish().
				message.setText("");
			
			}
		} else {
			super.onClick(v);
		}
	}
	
	@Override
	protected void connect() {
		try {
			if ( (socket == null) || (!socket.isConnected()) ) {
				// A TLS context initialised with default key managers, trust managers and random
				// source becomes the library's default SSL factory before the socket is built.
				SSLContext sslContext = SSLContext.getInstance("TLS");
	            sslContext.init(null, null, null);
	            SocketIO.setDefaultSSLSocketFactory(sslContext);
				
				socket = new SocketIO(SOCKET_ADDR);
				socket.connect(new IOCallback() {
					@Override
					public void onMessage(JSONObject json, IOAcknowledge ack) {
					}

					@Override
					public void onMessage(String data, IOAcknowledge ack) {
					}

					@Override
					public void onError(SocketIOException socketIOException) {
						socketIOException.printStackTrace();
						finishHandler.sendEmptyMessage(0);
					}

					@Override
					public void onDisconnect() {
					}

					@Override
					public void onConnect() {
						// The join carries the user's profile fields, with age converted to a
						// string.
						JSONObject jsonObj = new JSONObject();
						try {
							jsonObj.put("room_id", interestId);
							jsonObj.put("user_id", preference.getMyUserId());
							jsonObj.put("nickname", preference.getMyNickname());
							jsonObj.put("age", String.valueOf(preference.getMyAge()));
							jsonObj.put("gender", preference.getMyGender());
							jsonObj.put("profile_image", preference.getMyProfilePictureUrl());
								
							socket.emit(ChattingKeyConstants.SEND_JOIN, jsonObj.toString());
						} catch (JSONException e) {
							e.printStackTrace();
							finishHandler.sendEmptyMessage(0);
						}
					}

					@Override
					public void on(String event, IOAcknowledge ack, Object... args) {
						// Each payload arrives as a JSON string in args[0]; every branch stores
						// the row before posting to updateHandler, so the database holds the event
						// even if drawing it fails.
						if (event.equals(ChattingKeyConstants.RECEIVE_JOIN)) {
							try {
								String data = (String) args[0];
								JSONObject jsonObj = new JSONObject(data);
								
								Message msg = new Message();
								msg.obj = jsonObj;
								
								// The join echo for the current user is stored as an own entry,
								// and any other user's join as a party entry.
								if ( jsonObj.getString("user_id").equals(preference.getMyUserId()) ) {
									db.insertGroupChatLine(MSG_TYPE_I_ENTER, interestName, interestId, jsonObj);
									
									msg.what = UPDATE_I_ENTER;
								} else {
									db.insertGroupChatLine(MSG_TYPE_PARTY_ENTER, interestName, interestId, jsonObj);
									
									msg.what = UPDATE_PARTY_ENTER;
								}
								
								updateHandler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (event.equals(ChattingKeyConstants.RECEIVE_MESSAGE)) {
							try {
								String data = (String) args[0];
								JSONObject jsonObj = new JSONObject(data);
								
								db.insertGroupChatLine(MSG_TYPE_MESSAGE, interestName, interestId, jsonObj);
								
								Message msg = new Message();
								msg.what = UPDATE_MESSAGE;
								msg.obj = jsonObj;
								
								updateHandler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (event.equals(ChattingKeyConstants.RECEIVE_LEAVE)) {
							try {
								String data = (String) args[0];
								JSONObject jsonObj = new JSONObject(data);
								
								Message msg = new Message();
								msg.obj = jsonObj;
								
								db.insertGroupChatLine(MSG_TYPE_PARTY_LEAVE, interestName, interestId, jsonObj);
								
								msg.what = UPDATE_PARTY_LEAVE;
								updateHandler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (event.equals(ChattingKeyConstants.RECEIVE_HISTORY)) {
							try {
								String data = (String) args[0];
								JSONArray jsonArray = new JSONArray(data);
								
								Message msg = new Message();
								msg.obj = jsonArray;
								
								// The whole history array is stored in one call; msg.obj carries
								// the array, but UPDATE_HISTORY ignores it and rereads the
								// database.
								db.insertGroupChatSuspendHistory(interestName, interestId, jsonArray);
								
								msg.what = UPDATE_HISTORY;
								updateHandler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					}
					
				});
			}
		} catch (MalformedURLException e) {
			// A malformed address also signals finishHandler; the other failures are only logged.
			e.printStackTrace();
			finishHandler.sendEmptyMessage(0);
		} catch (NoSuchAlgorithmException e){
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void sendEmoticonMsg(String msg) {
		if (!preference.getSSOAccessToken().equals("") && !TextUtils.isEmpty(msg)) {
			trackScreenEvent(R.string.screen_group_chatroom, R.string.screen_group_chatroom, R.string.chatroom_send, 0);
			
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("room_id", interestId);
				jsonObj.put("user_id", preference.getMyUserId());
				jsonObj.put("nickname", preference.getMyNickname());
				jsonObj.put("profile_image", preference.getMyProfilePictureUrl());
				jsonObj.put("message", msg);
				socket.emit(ChattingKeyConstants.SEND_MESSAGE, jsonObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				finish();
			}
		
		}
	}

}
