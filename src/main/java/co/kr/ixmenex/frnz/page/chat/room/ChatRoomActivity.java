/*
 * Shows a one-to-one chat with a single peer. Stored messages are loaded from a local database in
 * windows of up to 100, and older windows are prepended each time the scroll view reaches the top.
 * Messages are sent through a bound connection service. A broadcast receiver appends new messages
 * from this peer, or enables the send button when the service reports login. onResume binds the
 * service and registers the receiver, and onPause undoes both, so they are live only while the
 * room is in front. The static onChatting flag and nowToUser builder publish which peer's room is
 * showing.
 */
package co.kr.ixmenex.frnz.page.chat.room;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.ChatScrollView;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.ChatMessageData;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.manager.DataBaseManager;
import co.kr.ixmenex.frnz.page.chat.backend.ChattingConnectionService;
import co.kr.ixmenex.frnz.page.chat.process.IConnectionService;
import co.kr.ixmenex.frnz.page.me.settings.LockerActivity;
import co.kr.ixmenex.frnz.tasks.BlockUserTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.RequestFollowTask;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import java.util.ArrayList;

public class ChatRoomActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Local message store, used to read, mark, delete and clear this peer's messages, always keyed
	 * by toUserName.
	 */
	DataBaseManager xmppDB;
	ActionTitle titleBar;
	ChatScrollView sv;
	EditText message;
	LinearLayout layout;
	View userTab;
	UserProfile user;
	Dialog mDialog;

	/**
	 * Request codes that let onActivityResult tell the lock screen result apart from the room info
	 * result.
	 */
	private final int REQUEST_LOCK = 0;
	private final int REQUEST_INFO = 1;

	/**
	 * Inclusive bounds into totalData of the window that buildRangeChattingUI renders next. With
	 * 250 stored messages, onCreate sets 150..249, the first top reach sets 49..149, and the next
	 * sets 0..48.
	 */
	int firstIndex;
	int lastIndex;

	/**
	 * Every stored message for this peer, loaded once in onCreate; the views' copy and delete
	 * handlers look entries up by their index here.
	 */
	ArrayList<ChatMessageData> totalData;

	public static final String CHAT_ROOM_EMAIL = "chatroom_email";
	public static final String IS_FRIEND = "is_friend";

	/**
	 * True while this room is resumed and past any lock check; onPause clears it.
	 */
	public static boolean onChatting = false;

	private Intent service;

	/**
	 * Null until the service connects and again after it disconnects; the send path calls
	 * sendMessage on it.
	 */
	private IConnectionService binder;

	private IntentFilter filter;
	/**
	 * Peer address used when sending: toUserName with a fixed host appended.
	 */
	private String toJID;
	/**
	 * Peer email with '@' replaced by '#'. It is the key for every database call and the value put
	 * in nowToUser.
	 */
	private String toUserName;

	TextView send;
	/**
	 * Holds the toUserName of the room in front; it is cleared and refilled in place rather than
	 * reassigned.
	 */
	public static StringBuilder nowToUser = new StringBuilder();

	/**
	 * Handles the two actions in filter: login enables sending, and any other action is treated as
	 * a new message.
	 */
	public BroadcastReceiver chatServiceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The service has logged in: sending is possible.
			if (intent.getAction().equals("co.kr.ixmenex.frnz.logged.in")) {
				findViewById(R.id.chat_room_send).setEnabled(true);
				return;
			}
			String fromUserName = intent.getExtras().getString("fromUserName");
			// Messages from other peers are ignored here; only this room's peer triggers a fetch.
			if (fromUserName.equals(toUserName)) {
				{
					// Uses the same flagged query that onResume uses for messages that arrived
					// while away, then appends them and calls setUnread as onCreate does on entry.
					ArrayList<ChatMessageData> data = xmppDB.getMessage(
							fromUserName, true);
					updateChattingUI(data);
					xmppDB.setUnread(fromUserName);
					UpdateFlags.chatList = true;
				}
			}

		}

	};

	/**
	 * On connect, sending is enabled at once if the service is already logged in. Otherwise it is
	 * asked to log in with the stored credentials, and the later login broadcast enables the
	 * button.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			binder = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = IConnectionService.Stub.asInterface(service);
			try {
				if (binder.isLoggedIn()) {
					findViewById(R.id.chat_room_send).setEnabled(true);
				} else {
					binder.connect(preference.getMyEmail(), preference.getXmppPassword());
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	boolean isFriend = false;
	/**
	 * Set when the room was opened from a notification; it makes onResume show the lock screen
	 * once.
	 */
	boolean fromNoti = false;
	/**
	 * Set in onCreate so that the first onResume does not fetch again what onCreate has just
	 * rendered.
	 */
	boolean isFristOpen = false;

	@Override
	public void onStart() {
		super.onStart();
		trackScreen(R.string.screen_chatroom);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_room);

		fromNoti = getIntent().getBooleanExtra("from_noti", false);

		// The intent must carry a UserProfile under "user", since it is dereferenced at once.
		user = getIntent().getParcelableExtra("user");

		ActionTitle titleBar = new ActionTitle(this, findViewById(R.id.chatroom_title),
				ActionTitle.TITLE_THEME_WHITE);
		titleBar.setTitleText(user.getUserName());
		titleBar.setRightAction(R.drawable.chat_info_btn,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(ChatRoomActivity.this,
								ChatRoomInfoActivity.class);
						i.putExtra("email", user.getEmail());
						i.putExtra("nickname", user.getUserName());
						startActivityForResult(i, REQUEST_INFO);
					}
				});

		sv = (ChatScrollView) findViewById(R.id.chat_scroll_view);

		sv.setOnTopReachedListener(new ChatOnTopScrollListener());

		layout = (LinearLayout) findViewById(R.id.chat_room_conversation);

		userTab = findViewById(R.id.chat_room_user_tab);

		findViewById(R.id.chat_room_user_add).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						trackScreenEvent(R.string.screen_chatroom,
								R.string.screen_chatroom,
								R.string.chatroom_request, 0);
						new RequestFollowTask(ChatRoomActivity.this, "",
								new RequestFriendListener()).showProgress(true)
								.execute();
					}
				});

		findViewById(R.id.chat_room_user_block).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog = DialogView.twoLineTwoButtonDialog(
								ChatRoomActivity.this, user.getUserName()
										+ getString(R.string.not_yet), "",
								getString(R.string.block),
								getString(R.string.cancel),
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										DialogView.closeDialog(mDialog);
										trackScreenEvent(
												R.string.screen_chatroom,
												R.string.screen_chatroom,
												R.string.chatroom_block, 0);
										new BlockUserTask(ChatRoomActivity.this,
												"", false,
												new BlockUserListener())
												.showProgress(true).execute();
									}
								}, new OnClickListener() {

									@Override
									public void onClick(View v) {
										DialogView.closeDialog(mDialog);
									}
								});

						mDialog.show();
					}
				});

		message = (EditText) findViewById(R.id.chat_room_message);

		final OnKeyboardVisibilityListener listener = new OnKeyboardVisibilityListener();
		setKeyboardListener(listener);

		((TextView) findViewById(R.id.chat_room_send)).setOnClickListener(this);

		// Reused by bindService on every onResume.
		service = new Intent(this, ChattingConnectionService.class);

		filter = new IntentFilter();
		filter.addAction("co.kr.ixmenex.frnz.new.message");
		filter.addAction("co.kr.ixmenex.frnz.logged.in");

		// For example, an email x@y becomes x#y, and toJID becomes x#y followed by "@" and the
		// host.
		toUserName = user.getEmail().replace('@', '#');
		toJID = toUserName + "@" + "chat-msg.example";

		xmppDB = new DataBaseManager(this);

		// The count is checked before setUnread so the chat list flag is raised only when this
		// peer had unread messages.
		if (xmppDB.getUnreadCount(toUserName) > 0) {
			UpdateFlags.chatList = true;
		}

		xmppDB.setUnread(toUserName);

		// With 30 messages, firstIndex is clamped from -70 to 0 and lastIndex is 29. With none,
		// both are 0, and buildRangeChattingUI returns early on the empty list.
		totalData = xmppDB.getMessage(toUserName, false);
		firstIndex = totalData.size() - 100;
		if (firstIndex < 0) {
			firstIndex = 0;
		}
		lastIndex = totalData.size() - 1;
		if (lastIndex < 0) {
			lastIndex = 0;
		}
		addRefreshing = false;
		buildRangeChattingUI(true);
		isFristOpen = true;

		// Friends do not see the add and block tab.
		if (getIntent().getBooleanExtra(IS_FRIEND, false)) {
			userTab.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each bind and register here is paired with the unbind and unregister in onPause.
		bindService(service, conn, Context.BIND_AUTO_CREATE);
		registerReceiver(chatServiceReceiver, filter);

		// When a password is set and the room came from a notification, the lock screen runs
		// first. onChatting is then set only by a RESULT_OK in onActivityResult, and any other
		// result finishes the room. Clearing fromNoti stops the lock from relaunching on the
		// resume after it.
		if (fromNoti && preference.getUsePassword()) {
			fromNoti = false;
			Intent intent = new Intent(this, LockerActivity.class);
			intent.putExtra("lock_openpage", 2);
			startActivityForResult(intent, REQUEST_LOCK);
		} else {

			onChatting = true;
			nowToUser.delete(0, nowToUser.length());
			nowToUser.append(toUserName);
			// On later resumes, messages that arrived while paused are appended and marked, using
			// the same flagged query as the receiver.
			if (!isFristOpen) {
				ArrayList<ChatMessageData> data = xmppDB.getMessage(toUserName,
						true);
				if (data.size() > 0) {
					updateChattingUI(data);
					xmppDB.setUnread(toUserName);
					UpdateFlags.chatList = true;
				}
			} else {
				isFristOpen = false;
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		UserProfile user = intent.getParcelableExtra("user");

		// A new intent for another peer finishes this room and starts a fresh one with that
		// intent. An intent for the same peer keeps the current room as it is.
		if (!user.getEmail().replace("@", "#").equals(nowToUser.toString())) {
			finish();
			startActivity(intent);
		}
	}

	/**
	 * Treats the keyboard as open when the root view's height exceeds the visible frame height by
	 * more than 100 px. For example, 1920 - 1100 = 820 counts as open. The listener is told only
	 * when that state flips.
	 */
	public final void setKeyboardListener(
			final OnKeyboardVisibilityListener listener) {
		final View activityRootView = ((ViewGroup) findViewById(android.R.id.content))
				.getChildAt(0);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					private final Rect r = new Rect();
					private boolean wasOpened;

					@Override
					public void onGlobalLayout() {
						activityRootView.getWindowVisibleDisplayFrame(r);
						boolean isOpen = ((activityRootView.getRootView().getHeight() - (r.bottom - r.top)) > 100);
						if (isOpen == wasOpened) {
							// Skip if the result has not changed.
							return;
						}

						wasOpened = isOpen;
						listener.onVisibilityChanged(isOpen);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOCK) {
			if (resultCode == RESULT_OK) {
				onChatting = true;
				nowToUser.delete(0, nowToUser.length());
				nowToUser.append(toUserName);
			} else {
				finish();
			}
		} else if (requestCode == REQUEST_INFO && resultCode == RESULT_OK) {
			// A RESULT_OK from room info removes every message view. totalData and the window
			// indices are left unchanged.
			layout.removeAllViews();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unbindService(conn);
		unregisterReceiver(chatServiceReceiver);
		onChatting = false;
	}

	boolean addRefreshing;

	/**
	 * Walks from lastIndex down to firstIndex, inserting each view at the top so the final order
	 * is ascending. Before each insert, if the current top view's date differs, a divider labelled
	 * with that newer date goes above it, so it sits between the two days.
	 */
	private void buildRangeChattingUI(final boolean scrollToBottom) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (totalData.size() <= 0) {
					return;
				}
				int prevHeight = layout.getHeight();
				for (int i = lastIndex; i >= firstIndex; i--) {

					final ChatView view = ChatViewFactory.create(
							getApplicationContext(), totalData.get(i),
							user.getUserName(), user.getUserPictureUrl(),
							user.getUserId());
					// The index into totalData is captured so the dialog copies or deletes this
					// exact entry.
					final int index = i;
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							trackScreenEvent(R.string.screen_chatroom,
									R.string.screen_chatroom,
									R.string.chatroom_message, 0);
							mDialog = DialogView.SimpleTwoButtonDialog(
									ChatRoomActivity.this,
									getString(R.string.copy),
									getString(R.string.profile_picture_delete),
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											DialogView.closeDialog(mDialog);
											trackScreenEvent(
													R.string.screen_chatroom,
													R.string.screen_chatroom,
													R.string.chatroom_message_copy,
													0);
											android.text.ClipboardManager cm = 
											(android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
											cm.setText(totalData.get(index).msg);
											Toast.makeText(
													ChatRoomActivity.this,
													getString(R.string.copied),
													Toast.LENGTH_SHORT).show();
										}
									}, new OnClickListener() {

										@Override
										public void onClick(View v) {
											DialogView.closeDialog(mDialog);
											trackScreenEvent(
													R.string.screen_chatroom,
													R.string.screen_chatroom,
													R.string.chatroom_message_delete,
													0);
											// Deletes by peer, time and text, then removes the
											// view; the entry stays in totalData.
											xmppDB.deleteMessage(toUserName,
													totalData.get(index).dateTime,
													totalData.get(index).msg);
											layout.removeView(view);
										}
									}, true);
							mDialog.show();
						}
					});
					// Only a ChatView at the top is compared, so a divider already there
					// suppresses another.
					if (layout.getChildCount() > 0
							&& layout.getChildAt(0) instanceof ChatView) {
						ChatView cv = (ChatView) layout.getChildAt(0);

						if (!cv.getDate().equals(view.getDate())) {
							layout.addView(makeDivideDate(cv.getDate()), 0);
						}
					}
					layout.addView(view, 0);
				}
				if (scrollToBottom) {
					scrollDown(true);
				} else {
					// When older messages are prepended, the list is remeasured and scrolled by
					// its growth so the message on screen stays put. For example, 3500 - 2000 =
					// 1500 is the new scroll position.
					layout.measure(0, 0);
					int afterHeight = layout.getMeasuredHeight();
					sv.scrollTo(0, afterHeight - prevHeight);
				}

			}
		});
	}

	public class OnKeyboardVisibilityListener {

		void onVisibilityChanged(boolean visible) {
			if (visible) {
				scrollDown(false);
			}
		}
	}

	/**
	 * Appends messages in list order. A divider labelled with the new message's date goes before
	 * it when that date differs from the last view, then the list scrolls to the bottom.
	 */
	private void updateChattingUI(final ArrayList<ChatMessageData> data) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (data.size() <= 0) {
					return;
				}

				for (int i = 0; i < data.size(); i++) {

					final ChatView view = ChatViewFactory.create(
							getApplicationContext(), data.get(i),
							user.getUserName(), user.getUserPictureUrl(),
							user.getUserId());
					final int index = i;
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							trackScreenEvent(R.string.screen_chatroom,
									R.string.screen_chatroom,
									R.string.chatroom_message, 0);
							mDialog = DialogView.SimpleTwoButtonDialog(
									ChatRoomActivity.this,
									getString(R.string.copy),
									getString(R.string.profile_picture_delete),
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											DialogView.closeDialog(mDialog);
											trackScreenEvent(
													R.string.screen_chatroom,
													R.string.screen_chatroom,
													R.string.chatroom_message_copy,
													0);
											android.text.ClipboardManager cm = 
											(android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
											cm.setText(data.get(index).msg);
											Toast.makeText(
													ChatRoomActivity.this,
													getString(R.string.copied),
													Toast.LENGTH_SHORT).show();
										}
									}, new OnClickListener() {

										@Override
										public void onClick(View v) {
											DialogView.closeDialog(mDialog);
											trackScreenEvent(
													R.string.screen_chatroom,
													R.string.screen_chatroom,
													R.string.chatroom_message_delete,
													0);
											// Deletes only from the database and the screen; the
											// passed list is not changed.
											xmppDB.deleteMessage(toUserName,
													data.get(index).dateTime,
													data.get(index).msg);
											layout.removeView(view);
										}
									}, true);
							mDialog.show();
						}
					});
					if (layout.getChildCount() > 0
							&& layout.getChildAt(layout.getChildCount() - 1) instanceof ChatView) {
						ChatView cv = (ChatView) layout.getChildAt(layout
								.getChildCount() - 1);

						if (!cv.getDate().equals(view.getDate())) {
							layout.addView(makeDivideDate(view.getDate()));
						}
					}
					layout.addView(view);
				}
				scrollDown(true);
			}
		});
	}

	private View makeDivideDate(String date) {
		TextView day = new TextView(this);
		day.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Converts 10 dp into pixels for the current screen density.
		int px10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10, getResources().getDisplayMetrics());
		day.setPadding(px10, px10, px10, px10);
		day.setGravity(Gravity.CENTER);
		day.setText(date);
		day.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		day.setTextColor(Color.parseColor("#c7c7c7"));
		day.setBackgroundColor(Color.WHITE);
		return day;
	}

	private void scrollDown(boolean mustDown) {

		// Posting defers the scroll until after the layout pass, so views just added are included
		// in the scroll range.
		sv.post(new Runnable() {
			public void run() {
				sv.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Sending needs a non-empty SSO token and non-empty text. Otherwise the click does
		// nothing.
		switch (v.getId()) {
		case R.id.chat_room_send:
			final String sendingMsg = message.getText().toString();
			if (!preference.getSSOAccessToken().equals("")
					&& !TextUtils.isEmpty(sendingMsg)) {
				// The block list is checked with the address form of the peer, with '#' turned
				// back into '@', and with the peer's numeric id that blocking stores.
				if (preference.getBlockNotiList().contains(
						toUserName.replace("#", "@"))
						|| preference.getBlockNotiList().contains(
								String.valueOf(user.getUserId()))) {
					mDialog = DialogView.oneButtonDialogShow(this,
							getString(R.string.not_yet),
							getString(R.string.confirm),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									DialogView.closeDialog(mDialog);
								}
							});
					mDialog.show();
					return;
				}
				trackScreenEvent(R.string.screen_chatroom,
						R.string.screen_chatroom, R.string.chatroom_send, 0);
				try {
					// If the remote call throws, the input is not cleared and no view is added,
					// because those steps follow it.
					binder.sendMessage(toJID, sendingMsg);
					message.setText("");
					// The sent message is shown from local text as a SendChatView and is not read
					// back from the database.
					final ChatView cv = new SendChatView(this, sendingMsg);
					if (layout.getChildCount() > 0
							&& layout.getChildAt(layout.getChildCount() - 1) instanceof ChatView) {
						ChatView prev = (ChatView) layout.getChildAt(layout
								.getChildCount() - 1);
						if (!prev.getDate().equals(cv.getDate())) {
							layout.addView(makeDivideDate(cv.getDate()));
						}
					}
					cv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							trackScreenEvent(R.string.screen_chatroom,
									R.string.screen_chatroom,
									R.string.chatroom_message, 0);
							mDialog = DialogView.SimpleTwoButtonDialog(
									ChatRoomActivity.this,
									getString(R.string.copy),
									getString(R.string.profile_picture_delete),
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											DialogView.closeDialog(mDialog);
											trackScreenEvent(
													R.string.screen_chatroom,
													R.string.screen_chatroom,
													R.string.chatroom_message_copy,
													0);
											android.text.ClipboardManager cm = 
											(android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
											cm.setText(sendingMsg);
											Toast.makeText(
													ChatRoomActivity.this,
													getString(R.string.copied),
													Toast.LENGTH_SHORT).show();
										}
									}, new OnClickListener() {

										@Override
										public void onClick(View v) {
											DialogView.closeDialog(mDialog);
											trackScreenEvent(
													R.string.screen_chatroom,
													R.string.screen_chatroom,
													R.string.chatroom_message_delete,
													0);
											// A locally sent view has no stored time, so null is
											// passed with the peer and the text.
											xmppDB.deleteMessage(toUserName,
													null, sendingMsg);
											layout.removeView(cv);
										}
									}, true);
							mDialog.show();
						}
					});
					layout.addView(cv);
					scrollDown(true);
					UpdateFlags.chatList = true;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			break;

		}
	}

	/**
	 * After a successful block, this peer's stored messages are cleared and the numeric user id is
	 * added to the block list, which is the second form onClick checks. Then the room closes.
	 */
	class BlockUserListener extends PostTaskListener {

		@Override
		public void onSuccess(Object obj) {

			xmppDB.cleanRoom(toUserName);
			preference.addBlockNotiList(String.valueOf(user.getUserId()));
			finish();
		}
	}

	/**
	 * Shows a toast once the follow request succeeds.
	 */
	class RequestFriendListener extends PostTaskListener {

		@Override
		public void onSuccess(Object obj) {
			Toast.makeText(ChatRoomActivity.this, getString(R.string.not_yet),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Loads the next 100 older messages when the top is reached and more remain (firstIndex > 0).
	 * addRefreshing guards against re-entry while the window is being moved.
	 */
	class ChatOnTopScrollListener implements ChatScrollView.OnTopReachedListener {

		@Override
		public void onTopReached() {
			if (addRefreshing == false && firstIndex > 0) {
				addRefreshing = true;
				lastIndex = firstIndex - 1;
				firstIndex = firstIndex - 100;
				if (firstIndex < 0) {
					firstIndex = 0;
				}

				try {
					// Feeds the scroll view a synthetic ACTION_DOWN at 0,0 before prepending; any
					// exception from it is only logged.
					sv.onTouchEvent(MotionEvent.obtain(0, 0,
							MotionEvent.ACTION_DOWN, 0, 0, 0));
				} catch (Exception e) {
					e.printStackTrace();
				}

				buildRangeChattingUI(false);
				addRefreshing = false;
			}

		}

	}

}
