/*
 * Base activity for a chat room screen. onCreate binds the views, the emoticon pager, the keyboard
 * watcher and the scroll-to-top pager, then hands over to the subclass through createCustomize.
 * onResume either routes through the lock screen when the room was opened from a notification with
 * a password set, or shows the loading cover and calls connect(). Messages are turned into views
 * by makeChattingContent and placed by checkDateChangeLine, which adds date dividers. Older
 * history is paged in by shifting the firstIndex/lastIndex window and calling the subclass's
 * buildRangeChattingUI.
 */
package co.kr.ixmenex.frnz.page.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ChatScrollView;
import co.kr.ixmenex.frnz.custom.CirclePageIndicator;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.GroupChatData;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.manager.DataBaseManager;
import co.kr.ixmenex.frnz.page.me.settings.LockerActivity;
import co.kr.ixmenex.frnz.page.more.groupchat.ChatView;
import co.kr.ixmenex.frnz.page.more.groupchat.ChatViewFactory;

import io.socket.SocketIO;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChattingRoom extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Called by ChattingEmoticonsAdapter with the key from Emoticons.emoStrs for the tapped slot.
	 */
	public abstract void sendEmoticonMsg(String emoKey);

	public void sendTrackEvent(final int pageId, final int prefixId,
			final int eventId) {
		trackScreenEvent(pageId, prefixId, eventId, 0);
	}

	// screen widget
	protected FrameLayout mainLayout;
	protected LinearLayout conversation;
	protected View userTabLayout, userTabAdd, userTabBlock, emoBtn,
			emoticonPanel;
	protected ChatScrollView sv;

	// bottom bar
	protected EditText message;
	protected TextView sendBtn, loadCover;

	public static final String FROM_NOTIFICATION = "from_noti";
	/**
	 * Request code matched in onActivityResult to resume the room after unlocking.
	 */
	private final int REQUEST_LOCK = 0;
	/**
	 * Guards onTopReached against starting a second page load while one is being built.
	 */
	protected boolean addRefreshing = false;
	/**
	 * Cleared once the lock screen is launched, so a later onResume connects directly instead of
	 * locking again.
	 */
	boolean fromNoti = false;

	/**
	 * Number of older messages the window moves back each time the top is reached.
	 */
	public static final int CHAT_SHOW_NUM = 100;
	/**
	 * Bounds of the slice of chatData currently shown; onTopReached moves them back toward index
	 * 0.
	 */
	protected int firstIndex, lastIndex;

	protected Dialog mDialog;
	protected DataBaseManager db;
	/**
	 * Entries carry time as a millisecond string, parsed with Long.parseLong when checking date
	 * changes.
	 */
	protected ArrayList<GroupChatData> chatData;

	protected ChattingInfoView infoView;

	// chatting string
	public static String MSG_TYPE_I_ENTER = "i_enter";
	public static String MSG_TYPE_PARTY_ENTER = "party_enter";
	public static String MSG_TYPE_PARTY_LEAVE = "party_leave";
	public static String MSG_TYPE_MESSAGE = "message";
	public static String MSG_TYPE_HISTORY = "history";
	/**
	 * Static, so the last appended divider date is shared by every ChattingRoom instance and
	 * survives a new activity.
	 */
	protected static String curDate = "";

	// socket io
	protected SocketIO socket;

	// shows a notice and closes the room
	protected Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(ChattingRoom.this, getString(R.string.not_yet),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	};

	protected abstract void connect();

	protected abstract void createCustomize();

	public abstract void destroyRoom();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupchat_room);

		fromNoti = getIntent().getBooleanExtra(FROM_NOTIFICATION, false);

		db = new DataBaseManager(this);

		mainLayout = (FrameLayout) findViewById(R.id.chat_layout);
		userTabLayout = findViewById(R.id.chat_room_user_tab);
		userTabAdd = findViewById(R.id.chat_room_user_add);
		userTabBlock = findViewById(R.id.chat_room_user_block);
		sv = (ChatScrollView) findViewById(R.id.chat_scroll_view);
		// Reaching the top of the scroll view triggers loading of the previous CHAT_SHOW_NUM
		// messages.
		sv.setOnTopReachedListener(new ChatOnTopScrollListener());

		// Opening the soft keyboard scrolls the conversation to the bottom.
		setKeyboardListener(new OnKeyboardVisibilityListener());
		conversation = (LinearLayout) findViewById(R.id.chat_room_conversation);
		message = (EditText) findViewById(R.id.chat_room_message);
		message.setOnClickListener(this);
		sendBtn = (TextView) findViewById(R.id.chat_room_send);
		sendBtn.setOnClickListener(this);

		loadCover = (TextView) findViewById(R.id.chat_loading_cover);

		emoticonPanel = findViewById(R.id.chatting_emoticon_panel);
		emoBtn =  findViewById(R.id.chatting_emoticon_btn);
		emoBtn.setOnClickListener(this);

		mPager = (ViewPager) findViewById(R.id.chatting_emoticons);
		mIndicator = (CirclePageIndicator) findViewById(R.id.chatting_emo_indicator);
		mIndicator.setFillColor(Color.parseColor("#71d398"));
		mIndicator.setPageColor(Color.parseColor("#eaeaea"));
		mIndicator.setStrokeWidth(1);

		// Passes this activity as the context, which the adapter's click handler requires.
		mAdapter = new ChattingEmoticonsAdapter(this);
		mPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mPager);

		// Runs last, so subclasses can use every view bound above.
		createCustomize();
	}

	@Override
	protected void onResume() {
		super.onResume();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(message.getWindowToken(), 0);

		// With a password set, connecting waits for onActivityResult; a successful unlock connects
		// and anything else closes the room.
		if (fromNoti && preference.getUsePassword()) {
			fromNoti = false;

			Intent lockIntent = new Intent(ChattingRoom.this,
					LockerActivity.class);
			// 2 openpage.. chat.
			lockIntent.putExtra("lock_openpage", 2);
			startActivityForResult(lockIntent, REQUEST_LOCK);
		} else {
			loadCover.setVisibility(View.VISIBLE);
			connect();
		}
	}

	protected ViewPager mPager;
	ChattingEmoticonsAdapter mAdapter;
	private CirclePageIndicator mIndicator;

	/**
	 * Opening the emoticon panel hides the soft keyboard so both are not on screen at once;
	 * tapping the message field closes the panel again.
	 */
	@Override
	public void onClick(View v) {
		// for chat emoticon
		if (v.getId() == R.id.chatting_emoticon_btn) {
			if (emoticonPanel.getVisibility() == View.GONE) {
				emoticonPanel.setVisibility(View.VISIBLE);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(message.getWindowToken(), 0);
			} else {
				emoticonPanel.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.chat_room_message) {
			emoticonPanel.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		switch (request) {
		case REQUEST_LOCK:
			if (result == RESULT_OK) {
				loadCover.setVisibility(View.VISIBLE);
				connect();
			} else {
				finish();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the topmost overlay first, the info view and then the emoticon panel, and
		// only then leaves; infoView must already be set by the subclass.
		if (infoView.isVisible()) {
			infoView.setVisibility(View.GONE);
		} else if (emoticonPanel.getVisibility() == View.VISIBLE) {
			emoticonPanel.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Builds the divider label, also used as the key for comparing days: year, month plus one
	 * (Calendar months start at 0) and day without zero padding, framed by dashed lines.
	 */
	protected String getParseDate(Long time) {
		Date date = new Date(time);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.setTime(date);

		String line = " -------------------- ";
		String result = line + c.get(Calendar.YEAR) + ". "
				+ (c.get(Calendar.MONTH) + 1) + ". " + c.get(Calendar.DATE)
				+ line;

		return result;
	}

	/**
	 * In range mode each view is inserted at position 0. Index 0 gets a divider with its own date,
	 * the last index gets none, and any other index gets a divider with the date of entry index+1
	 * when that date differs; the last-index branch is what keeps index+1 in bounds. Otherwise the
	 * view is appended, with a divider whenever its date differs from curDate.
	 */
	protected void checkDateChangeLine(View view, String date,
			boolean isRangeChat, int chatNum) {
		if (isRangeChat) {
			// range chatting ... first chatting or last chatting...
			final int index = chatNum;

			if (chatData.size() == 1) {// only 1
				conversation.addView(view, 0);
				conversation.addView(makeDivideLine(date), 0);
			} else {
				if (index != chatData.size() - 1) {
					if (index == 0) { // latest chatting..
						conversation.addView(view, 0);
						conversation.addView(makeDivideLine(date), 0);

					} else {
						if (!date.equals(getParseDate(Long
								.parseLong(chatData.get(index + 1).time)))) {// date
																				// changed.
							conversation.addView(
									makeDivideLine(getParseDate(Long
											.parseLong(chatData.get(index + 1).time))),
									0);
						}

						conversation.addView(view, 0);
					}
				} else { // Olddest chatting
					conversation.addView(view, 0);
				}

			}
		} else {
			if (!curDate.equals(date)) {
				curDate = date;
				conversation.addView(makeDivideLine(date));
			}
			conversation.addView(view);
		}
	}

	/**
	 * Ten dp of padding is converted to pixels using the screen density before it is applied.
	 */
	protected View makeDivideLine(String date) {
		TextView divider = new TextView(this);
		LinearLayout.LayoutParams divParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		divider.setLayoutParams(divParam);
		int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10, getResources().getDisplayMetrics());
		divider.setPadding(dp, dp, dp, dp);
		divider.setGravity(Gravity.CENTER);
		divider.setText(date);
		divider.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		divider.setTextColor(Color.parseColor("#c7c7c7"));
		divider.setBackgroundColor(Color.WHITE);
		return divider;
	}

	/**
	 * A missing "message" key leaves the copied text as an empty string; the click shows a
	 * one-button dialog that copies the text to the clipboard.
	 */
	protected void makeChattingContent(JSONObject array, boolean isRangeChat,
			int chatNum, boolean isNewMsg) {
		final ChatView chatView = ChatViewFactory.create(this, array, isNewMsg);
		String message = "";
		try {
			message = array.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Final copy captured by the nested click listeners.
		final String sendingMsg = message;

		chatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackScreenEvent(R.string.screen_chatroom,
						R.string.screen_chatroom, R.string.chatroom_message, 0);
				mDialog = DialogView.SimpleOneButtonDialog(ChattingRoom.this,
						getString(R.string.copy), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogView.closeDialog(mDialog);
								trackScreenEvent(R.string.screen_chatroom,
										R.string.screen_chatroom,
										R.string.chatroom_message_copy, 0);
								ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								cm.setText(sendingMsg);
								Toast.makeText(ChattingRoom.this,
										getString(R.string.copied),
										Toast.LENGTH_SHORT).show();
							}
						}, true);
				mDialog.show();
			}
		});

		checkDateChangeLine(chatView, chatView.getDate(), isRangeChat, chatNum);
	}

	/**
	 * The keyboard is treated as open when the root view is more than 100 pixels taller than the
	 * visible window frame; for example, 1920 against 1100 gives 820, so it is open. wasOpened
	 * limits callbacks to real changes, because onGlobalLayout fires on every layout pass.
	 */
	private void setKeyboardListener(
			final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
		final View activityRootView = ((ViewGroup) findViewById(android.R.id.content))
				.getChildAt(0);
		activityRootView
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							// Reused on every layout pass instead of being allocated each time.
							private final Rect r = new Rect();
							private boolean wasOpened;

							@Override
							public void onGlobalLayout() {
								activityRootView.getWindowVisibleDisplayFrame(r);
								int heightDiff = activityRootView.getRootView()
										.getHeight() - (r.bottom - r.top);
								boolean isOpen = heightDiff > 100;
								if (isOpen == wasOpened) {
									return;
								}
								wasOpened = isOpen;
								onKeyboardVisibilityListener
										.onVisibilityChanged(isOpen);
							}
						});
	}

	private class OnKeyboardVisibilityListener {
		/**
		 * Only opening the keyboard scrolls the conversation; closing it does nothing.
		 */
		void onVisibilityChanged(boolean visible) {
			if (visible)
				scrollDown(false);
		}
	}

	protected void scrollDown(boolean isSmooth) {
		// Posted so the scroll runs after pending layout, letting newly added messages count
		// toward the bottom.
		sv.post(new Runnable() {
			@Override
			public void run() {
				sv.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	/**
	 * Your own messages always scroll to the bottom, while others' messages scroll only if the
	 * view is already at the bottom. Any exception, such as one from a null userId, just skips the
	 * scroll.
	 */
	protected void checkScrollDown(String userId) {
		try {
			if (userId.equals(preference.getMyUserId())) {
				scrollDown(false);
			} else {
				if (sv.isBottom()) {
					scrollDown(false);
				}
			}
		} catch (Exception e) {
		}
	}

	class ChatOnTopScrollListener implements ChatScrollView.OnTopReachedListener {
		@Override
		public void onTopReached() {
			// Shifts the window back one page; for example, firstIndex 250 becomes lastIndex 249
			// and firstIndex 150, and firstIndex 60 becomes lastIndex 59 and firstIndex 0. At 0
			// nothing more loads.
			if (!addRefreshing && firstIndex > 0) {
				addRefreshing = true;

				lastIndex = firstIndex - 1;
				firstIndex = firstIndex - CHAT_SHOW_NUM;
				if (firstIndex < 0) {
					firstIndex = 0;
				}
				try {
					// Feeds a synthetic ACTION_DOWN event to the scroll view before rebuilding; a
					// failure is only logged.
					sv.onTouchEvent(MotionEvent.obtain(0, 0,
							MotionEvent.ACTION_DOWN, 0, 0, 0));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				buildRangeChattingUI(false);
				// The build runs synchronously, so the guard is cleared once it returns.
				addRefreshing = false;
			}
		}

	}

	/**
	 * Delegates every check to the platform's default X509TrustManager, which is looked up on
	 * first use and cached in platform.
	 */
	public class TrustAllManager implements X509TrustManager {
		private X509TrustManager platform;

		private X509TrustManager platformManager() throws CertificateException {
			if (platform == null) {
				try {
					TrustManagerFactory tmf = TrustManagerFactory
							.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					// A null KeyStore makes the factory use the system default trust store.
					tmf.init((KeyStore) null);
					for (TrustManager tm : tmf.getTrustManagers()) {
						if (tm instanceof X509TrustManager) {
							platform = (X509TrustManager) tm;
							break;
						}
					}
				} catch (GeneralSecurityException e) {
					throw new CertificateException(e);
				}
				if (platform == null) {
					// Thrown when the factory offers no X509 manager, so checks fail instead of
					// passing silently.
					throw new CertificateException("No X509TrustManager available");
				}
			}
			return platform;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] cert, String authType)
				throws CertificateException {
			platformManager().checkClientTrusted(cert, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] cert, String authType)
				throws CertificateException {
			platformManager().checkServerTrusted(cert, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			try {
				return platformManager().getAcceptedIssuers();
			} catch (CertificateException e) {
				// getAcceptedIssuers cannot throw CertificateException, so a lookup failure yields
				// an empty array.
				return new X509Certificate[0];
			}
		}

	}

	/**
	 * isFirst is false when called from onTopReached after the index window has moved.
	 */
	protected abstract void buildRangeChattingUI(boolean isFirst);
}
