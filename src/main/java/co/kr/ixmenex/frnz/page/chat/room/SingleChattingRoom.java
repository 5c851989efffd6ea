/*
 * Runs a one-to-one chat screen on top of the shared chatting-room base. It reads the peer's id,
 * nickname and picture from the launching intent, then builds a hidden info panel and a title bar,
 * and checks friendship to decide whether to show a follow/block strip. A socket.io connection
 * sends a join payload on connect. Incoming message events are saved to the local database and
 * handed to a Handler for drawing; history events are saved and trigger a reload of the newest
 * hundred lines. Sending emits one message payload unless the peer is in the stored block list,
 * and pausing emits a suspend event and disconnects.
 */
package co.kr.ixmenex.frnz.page.chat.room;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.GroupChatData;
import co.kr.ixmenex.frnz.page.chat.ChattingRoom;
import co.kr.ixmenex.frnz.page.more.groupchat.ChattingKeyConstants;
import co.kr.ixmenex.frnz.tasks.BlockUserTask;
import co.kr.ixmenex.frnz.tasks.FriendCheckTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.RequestFollowTask;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleChattingRoom extends ChattingRoom{
	
	/**
	 * Endpoint handed to the SocketIO constructor in connect().
	 */
	protected String SOCKET_ADDR = "https://messaging.example:9443/single_chat";
	
	/**
	 * Peer identity read from intent extras in createCustomize. userId keys database rows, socket
	 * payloads and block-list checks.
	 */
	String userId;
	String nickname;
	/**
	 * Used in place of the local user's own picture URL when an incoming message carries it.
	 */
	String profileImg;
	
	/**
	 * Codes for updateHandler: socket callbacks post them so view work runs on the Looper of the
	 * thread that constructed the Handler.
	 */
	private final int UPDATE_MESSAGE = 3;
	private final int UPDATE_HISTORY = 4;
	private final int BLOCK_USER = 5;
	
	@Override
	protected void createCustomize() {

		// Read first because the info view, title bar and friend check all use them.
		nickname = getIntent().getStringExtra("nickname");
		userId = getIntent().getStringExtra("user_id");
		profileImg = getIntent().getStringExtra("profile_img");
		
		// Added hidden; the title bar's right action makes it visible and loads its list.
		infoView = new SingleChattingInfoView(this, nickname, userId);
		mainLayout.addView(infoView.get());
		infoView.setVisibility(View.GONE);
		
		ActionTitle titleBar = new ActionTitle(this, findViewById(R.id.chatroom_title), ActionTitle.TITLE_THEME_WHITE);
		titleBar.setTitleText(nickname);
		titleBar.setRightAction(R.drawable.chat_info_btn, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				trackScreenEvent(R.string.screen_chatroom, R.string.screen_chatroom, R.string.single_chatroom_info, 0);
				
				// Hides the keyboard bound to the message field before the panel covers the
				// screen.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);			
				imm.hideSoftInputFromWindow(message.getWindowToken(), 0);
				infoView.setVisibility(View.VISIBLE);
				infoView.loadList();
				
			}
			
		});
		
		// The result arrives in FriendCheckListener.onSuccess as a Boolean.
		new FriendCheckTask(this, userId, new FriendCheckListener()).showProgress(true).execute();
	}
	
	@Override
	public void destroyRoom() {
		// Leaves the chat in the database and clears drawn lines; BlockUserListener calls this
		// before finishing.
		db.exitSingleChat(userId);
		conversation.removeAllViews();
	}
	
	@Override
	protected void buildRangeChattingUI(boolean addRefresh) {

		// Walks chatData backward from lastIndex to firstIndex. Each message line becomes a JSON
		// object with its index and goes to makeChattingContent. With 250 lines, firstIndex 150
		// and lastIndex 249, indices 249 down to 150 are drawn.
		runOnUiThread(new Runnable() {
			
			public void run() {
				if(chatData.size() > 0){
					int prevHeight = conversation.getHeight();
					
					for(int i = lastIndex; i >= firstIndex; i--){
						GroupChatData data = chatData.get(i);

						// Only message-type lines that differ from the entry after them are drawn.
						if(data.type.equals(MSG_TYPE_MESSAGE)  && checkDuplicateMsg(i)){
							JSONObject obj = new JSONObject();
							
							try {
								obj.put("message", data.msg);
								obj.put("profile_image", data.profile);
								obj.put("timestamp", data.time);
								obj.put("user_id", data.userId);
								obj.put("nickname", data.nickname);
								obj.put("index", i);
								
								makeChattingContent(obj, true, i, false);
								
							} catch (JSONException e) {}
							
						}
					}
					
					// A full reload scrolls to the bottom; otherwise the view scrolls by the
					// height added, so the lines already on screen stay in place.
					if(addRefresh) {
						scrollDown(false);
					}
					else{
						// measure(0, 0) passes UNSPECIFIED specs, so the measured height is the
						// content's full height. If it was 1000 before and 1600 now, the scroll
						// goes to y = 600.
						conversation.measure(0, 0);
						int afterHeight = conversation.getMeasuredHeight();
						
						sv.scrollTo(0, afterHeight - prevHeight);
					}
				}
			}

			// A line is skipped when it matches the following entry exactly
			private boolean checkDuplicateMsg(int i) {

				// The last entry has no follower and is always drawn. Two entries match only if
				// type, time, text and sender id are all equal.
				if(i < chatData.size()-1){
					GroupChatData current = chatData.get(i);
					GroupChatData previous = chatData.get(i+1);
					boolean isSame = true;
					
					Log.i("FRNZ", current.msg + " " + current.time);
					Log.i("FRNZ", previous.msg + " " + previous.time);
					
					isSame = current.type.equals(previous.type) 
							&& current.time.equals(previous.time) 
							&& current.msg.equals(previous.msg)
							&& current.userId.equals(previous.userId);
					
					return !isSame;
				}
				return true;
				
			}
		});
	}
	
	/**
	 * Reloads every stored line for this peer but keeps at most the newest 100 in range. With 30
	 * lines, firstIndex is 0 and lastIndex is 29. With none, both clamp to 0 and the size check
	 * draws nothing.
	 */
	private void showGroupChattingPage() {

		conversation.removeAllViews();
		chatData = db.getAllSingleChatData(userId);
		
		firstIndex = chatData.size() - 100;
		if(firstIndex < 0){
			firstIndex = 0;
		}
		
		lastIndex = chatData.size() - 1;
		if(lastIndex < 0){
			lastIndex = 0;
		}
		
		addRefreshing = false;
		
		if(chatData.size() > 0){
			// The current date comes from the newest line's time string, parsed as a long.
			curDate = getParseDate(Long.parseLong(chatData.get(lastIndex).time));
		}
		
		buildRangeChattingUI(true);
	}	
	
	@Override
	protected void onPause() {

		super.onPause();
		
		// Resets the cover text; the UPDATE_HISTORY and BLOCK_USER cases hide the cover again.
		loadCover.setText(getString(R.string.please_wait));
		
		// The suspend event is emitted before disconnect so it goes out on the still-open socket.
		if(socket != null && socket.isConnected()){
			JSONObject info = new JSONObject();
			try {
				info.put("from_user_id", preference.getMyUserId());
				info.put("to_user_id", userId);
				socket.emit(ChattingKeyConstants.SEND_SUSPEND, info.toString());
				socket.disconnect();
			} catch (JSONException e) {e.printStackTrace();}
		}

	}
	
	/**
	 * Runs on the thread whose Looper it was built with, since the no-argument constructor binds
	 * to the constructing thread.
	 */
	Handler updateHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			switch(msg.what){
				case UPDATE_MESSAGE:
					
					JSONObject chatJson = (JSONObject) msg.obj;
					
					try {
						// Incoming payloads name the sender in from_user_id. It is copied to
						// user_id, the key that makeChattingContent and checkScrollDown are given.
						chatJson.put("user_id", chatJson.getString("from_user_id"));
						makeChattingContent(chatJson, false, 0, true);
						checkScrollDown(chatJson.getString("user_id"));
					} catch(JSONException e){
						e.printStackTrace();
					}
					
					break;
				case UPDATE_HISTORY:
					// History was already stored by the socket callback, so a reload from the
					// database shows it.
					showGroupChattingPage();
					loadCover.setVisibility(View.GONE);
					break;
				case BLOCK_USER:
					// For a blocked peer the event is dropped and only the cover is hidden.
					loadCover.setVisibility(View.GONE);
					break;
				default:
					break;
			}
			
		}
		
	};
	
	@Override
	public void onClick(View view) {
		int viewID = view.getId();

		if(viewID == R.id.chat_room_send){

			String sendingMsg = message.getText().toString();
			
			// Sending needs a non-empty access token and non-empty text. A blocked peer gets a
			// one-button dialog instead of an emit.
			if(!preference.getSSOAccessToken().equals("") && !TextUtils.isEmpty(sendingMsg)){
				ArrayList<String> blocks = preference.getBlockNotiList();
				if(blocks != null && blocks.contains(userId)){
					mDialog = DialogView.oneButtonDialogShow(this, getString(R.string.not_yet), getString(R.string.confirm),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									DialogView.closeDialog(mDialog);
								}
							});

					mDialog.show();
				}
				else{
					trackScreenEvent(R.string.screen_chatroom, R.string.screen_chatroom, R.string.chatroom_send, 0);
					
					JSONObject info = new JSONObject();
					try {
						info.put("from_user_id", preference.getMyUserId());
						info.put("to_user_id", userId);
						info.put("nickname", preference.getMyNickname());
						info.put("profile_image", preference.getMyProfilePictureUrl());
						
						info.put("message", sendingMsg);
						socket.emit(ChattingKeyConstants.SEND_MESSAGE, info.toString());
					} catch (JSONException e) {
						e.printStackTrace();
						// A failure to build the payload closes the screen.
						finish();
					}

					// The input is cleared only on the non-blocked path, after the emit.
					message.setText("");
				}
			}
		}
		else{
			super.onClick(view);
		}
	}
	
	@Override
	protected void connect() {

		try {
			// Connects only when there is no socket or it is not connected, so repeated calls
			// reuse a live socket.
			if(socket == null || !socket.isConnected()){
				// With null arguments, init uses the default key managers, trust managers and
				// random source. It is installed as SocketIO's default factory before the socket
				// is built.
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, null, null);
				SocketIO.setDefaultSSLSocketFactory(sc);
				
				socket = new SocketIO(SOCKET_ADDR);
				socket.connect(new IOCallback() {

					@Override
					public void onMessage(JSONObject json, IOAcknowledge ack) {}

					@Override
					public void onMessage(String data, IOAcknowledge ack) {}

					@Override
					public void onError(SocketIOException socketIOException) {
						socketIOException.printStackTrace();
						// Connection errors post an empty message to finishHandler.
						finishHandler.sendEmptyMessage(0);
					}

					@Override
					public void onDisconnect() {}

					@Override
					public void onConnect() {
						JSONObject info = new JSONObject();
						try {
							info.put("from_user_id", preference.getMyUserId());
							info.put("to_user_id", userId);
							info.put("nickname", preference.getMyNickname());
							info.put("age", String.valueOf(preference.getMyAge()));
							info.put("gender", preference.getMyGender());
							info.put("profile_image", preference.getMyProfilePictureUrl());

							// The join payload also carries age as a string and gender, beyond
							// what message payloads hold.
							socket.emit(ChattingKeyConstants.SEND_JOIN, info.toString());
						} catch (JSONException e) {
							e.printStackTrace();
							finishHandler.sendEmptyMessage(0);
						} 
					}

					@Override
					public void on(String event, IOAcknowledge ack, Object... args) {
						
						// Every event first checks the block list, which is read again on each
						// call, so a block added later takes effect.
						ArrayList<String> blocks = preference.getBlockNotiList();
						if(blocks != null && blocks.contains(userId)){
							Message msg = new Message();
							msg.what = BLOCK_USER;
							updateHandler.sendMessage(msg);
						}
						else{
							if(event.equals(ChattingKeyConstants.RECEIVE_MESSAGE)){
								try {
									String data = (String) args[0];
									
									JSONObject obj = new JSONObject(data);
									// The raw line is stored before any rewrite. If the payload
									// carries the local user's own nickname or picture, the list
									// entry and the drawn line use the peer's instead: an echo
									// with my nickname is stored in the list under the peer's
									// nickname.
									db.insertSingleChatLine(userId, MSG_TYPE_MESSAGE, obj);
									
									if(preference.getMyNickname().equals(obj.get("nickname"))){
										obj.put("nickname", nickname);
									}
									
									if(preference.getMyProfilePictureUrl().equals(obj.get("profile_image"))){
										obj.put("profile_image", profileImg);
									}
									
									// Set only on the object passed to insertSingleChatList and
									// the handler.
									obj.put("newMsg", "n");
									db.insertSingleChatList(MSG_TYPE_MESSAGE, userId, obj);
									
									Message msg = new Message();
									msg.what = UPDATE_MESSAGE;
									msg.obj = obj;
									updateHandler.sendMessage(msg);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							else if(event.equals(ChattingKeyConstants.RECEIVE_HISTORY)){
								try {
									String data = (String) args[0];
									JSONArray array = new JSONArray(data);
									
									// Each history item is tagged with type and opponent before
									// the batch insert.
									for(int i = 0; i < array.length(); i++){
										JSONObject obj =array.getJSONObject(i);
										obj.put("type", MSG_TYPE_MESSAGE);
										obj.put("opponent", userId);
									}
									
									db.insertSingleChatSuspendHistory(array);
									
									Message msg = new Message();
									msg.obj = array;
									msg.what = UPDATE_HISTORY;
									
									updateHandler.sendMessage(msg);
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

				});
			}
		} catch (MalformedURLException e) {
			// Only a malformed URL posts to finishHandler; other exceptions are just logged.
			e.printStackTrace();
			finishHandler.sendEmptyMessage(0);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Same checks and payload as the send button, but the input field is not cleared here.
	 */
	@Override
	public void sendEmoticonMsg(String sendingMsg) {

		if(!preference.getSSOAccessToken().equals("") && !TextUtils.isEmpty(sendingMsg)){
			ArrayList<String> blocks = preference.getBlockNotiList();
			if(blocks != null && blocks.contains(userId)){
				mDialog = DialogView.oneButtonDialogShow(this, getString(R.string.not_yet), getString(R.string.confirm),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogView.closeDialog(mDialog);
							}
						});

				mDialog.show();
			}
			else{
				trackScreenEvent(R.string.screen_chatroom, R.string.screen_chatroom, R.string.chatroom_send, 0);
				
				JSONObject info = new JSONObject();
				try {
					info.put("from_user_id", preference.getMyUserId());
					info.put("to_user_id", userId);
					info.put("nickname", preference.getMyNickname());
					info.put("profile_image", preference.getMyProfilePictureUrl());

					info.put("message", sendingMsg);
					socket.emit(ChattingKeyConstants.SEND_MESSAGE, info.toString());

				} catch (JSONException e) {
					e.printStackTrace();
					finish();
				}
			}
		}

	}
	
	/**
	 * A non-friend gets the strip with follow and block buttons; for a friend nothing changes.
	 */
	class FriendCheckListener extends PostTaskListener{

		@Override
		public void onSuccess(Object obj) {
			
			boolean isFriend = (Boolean) obj;
			
			if(!isFriend){
				userTabLayout.setVisibility(View.VISIBLE);
				userTabAdd.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						trackScreenEvent(R.string.screen_chatroom, R.string.screen_chatroom, R.string.chatroom_request, 0);
						
						RequestFollowTask task = new RequestFollowTask(SingleChattingRoom.this, userId, new RequestFriendListener());
						task.showProgress(true).execute();
					}
				});
				
				userTabBlock.setOnClickListener(new View.OnClickListener() {
					

					@Override
					public void onClick(View v) {
						// The block button is confirmed in a dialog before BlockUserTask runs with
						// the false flag.
						mDialog = DialogView.twoLineTwoButtonDialog(SingleChattingRoom.this, 
								nickname+getString(R.string.not_yet),
								"", getString(R.string.block), getString(R.string.cancel),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogView.closeDialog(mDialog);
										
										trackScreenEvent(R.string.screen_chatroom, R.string.screen_chatroom, R.string.chatroom_block, 0);
										
										BlockUserTask task = new BlockUserTask(SingleChattingRoom.this, userId, false, new BlockUserListener());
										task.showProgress(true).execute();
									}
								}, new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										DialogView.closeDialog(mDialog);
									}
								});
						mDialog.show();
					}
				});
			}
		}
	
	}
	
	class RequestFriendListener extends PostTaskListener{

		@Override
		public void onSuccess(Object obj) {
			// Shown on a successful follow request.
			Toast.makeText(SingleChattingRoom.this, getString(R.string.not_yet), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	class BlockUserListener extends PostTaskListener{

		@Override
		public void onSuccess(Object obj) {
			// The order is to clear local chat data, record the block in preferences, then close
			// the screen.
			destroyRoom();
			preference.addBlockNotiList(userId);
			finish();
		}
	}

	
}
