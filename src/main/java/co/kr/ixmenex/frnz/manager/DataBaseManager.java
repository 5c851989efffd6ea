package co.kr.ixmenex.frnz.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.kr.ixmenex.frnz.data.ChatMessageData;
import co.kr.ixmenex.frnz.data.GroupChatData;
import co.kr.ixmenex.frnz.page.chat.process.Converter;
import co.kr.ixmenex.frnz.page.chat.process.XmppKeySet;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The local chat store: single chat lines and the chat list (one row per opponent), group chat
 * lines per interest room, XMPP messages, and the commercial apps whose install is tracked.
 * Times are epoch milliseconds kept as strings. Every call opens the database, does its work
 * under one lock and closes it, so any number of instances and threads can share the file.
 */
public class DataBaseManager extends SQLiteOpenHelper {

	private static final String DB_NAME = "frnz_chat.db";
	/**
	 * onUpgrade only adds missing tables, so raising this alone does not change the columns of a
	 * table that already exists.
	 */
	private static final int DB_VERSION = 1;
	/**
	 * Static, so calls through different instances do not interleave on the one file.
	 */
	private static final Object LOCK = new Object();

	/**
	 * Times are TEXT, so queries cast them to sort by number. single_chat_list and install_app
	 * have keys, so INSERT OR REPLACE keeps one row per opponent or per package.
	 */
	private static final String[] TABLES = {
		"single_chat (_id INTEGER PRIMARY KEY AUTOINCREMENT, opponent TEXT, type TEXT, user_id TEXT, nickname TEXT, profile TEXT, msg TEXT, time TEXT)",
		"single_chat_list (opponent TEXT PRIMARY KEY, type TEXT, nickname TEXT, profile TEXT, msg TEXT, time TEXT, new_msg TEXT)",
		"group_chat (_id INTEGER PRIMARY KEY AUTOINCREMENT, interest_id TEXT, interest_name TEXT, type TEXT, user_id TEXT, nickname TEXT, profile TEXT, msg TEXT, party_num TEXT, time TEXT)",
		"xmpp_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, opponent TEXT, from_user TEXT, msg TEXT, time TEXT, unread INTEGER)",
		"install_app (package_name TEXT PRIMARY KEY, interest_id TEXT, status TEXT)" };

	private static final String INSERT_SINGLE = "INSERT INTO single_chat (opponent, type, user_id, nickname, profile, msg, time) VALUES (?,?,?,?,?,?,?)";
	private static final String INSERT_GROUP = "INSERT INTO group_chat (interest_id, interest_name, type, user_id, nickname, profile, msg, party_num, time) VALUES (?,?,?,?,?,?,?,?,?)";

	private Context context;

	public DataBaseManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES)
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	/** Runs each statement with its arguments in one transaction. */
	private void exec(String[] sql, Object[][] args) {
		synchronized (LOCK) {
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			try {
				for (int i = 0; i < sql.length; i++)
					db.execSQL(sql[i], args[i]);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				// Closed after every call; the next getWritableDatabase() opens it again.
				close();
			}
		}
	}

	private void exec(String sql, Object... args) {
		exec(new String[] { sql }, new Object[][] { args });
	}

	/** All rows of a query, by column name. */
	private ArrayList<ContentValues> rows(String sql, String... args) {
		ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		synchronized (LOCK) {
			Cursor c = getWritableDatabase().rawQuery(sql, args);
			while (c.moveToNext()) {
				ContentValues row = new ContentValues();
				// Rows are copied out before the cursor and the database close, so callers never
				// hold a cursor.
				DatabaseUtils.cursorRowToContentValues(c, row);
				rows.add(row);
			}
			c.close();
			close();
		}
		return rows;
	}

	/** Rows as GroupChatData; each field comes from the column of its name, where there is one. */
	private ArrayList<GroupChatData> chats(String sql, String... args) {
		ArrayList<GroupChatData> list = new ArrayList<GroupChatData>();
		for (ContentValues r : rows(sql, args)) {
			GroupChatData d = new GroupChatData();
			d.type = r.getAsString("type");
			d.interestId = r.getAsString("interest_id");
			d.interestName = r.getAsString("interest_name");
			d.userId = r.getAsString("user_id");
			d.newMsg = r.getAsString("new_msg");
			d.msg = r.getAsString("msg");
			d.nickname = r.getAsString("nickname");
			d.profile = r.getAsString("profile");
			d.partyNum = r.getAsString("party_num");
			d.time = r.getAsString("time");
			list.add(d);
		}
		return list;
	}

	private static String time(JSONObject obj) {
		// A line without a "timestamp" gets the current epoch milliseconds. A value from the
		// server is kept as given.
		return obj.optString("timestamp", String.valueOf(System.currentTimeMillis()));
	}

	// single chat (socket.io rooms and push)

	/** A line of the room with opponent; the sender is "from_user_id" (or "user_id"). */
	public void insertSingleChatLine(String opponent, String type, JSONObject obj) {
		exec(INSERT_SINGLE, singleArgs(opponent, type, obj));
	}

	private static Object[] singleArgs(String opponent, String type, JSONObject obj) {
		// The sender falls back to "user_id", then to "".
		return new Object[] { opponent, type, obj.optString("from_user_id", obj.optString("user_id")), obj.optString("nickname"),
				obj.optString("profile_image"), obj.optString("message"), time(obj) };
	}

	/** History items carry their own "type" and "opponent". */
	public void insertSingleChatSuspendHistory(JSONArray array) {
		String[] sql = new String[array.length()];
		Object[][] args = new Object[array.length()][];
		for (int i = 0; i < array.length(); i++) {
			// An item that is not an object leaves obj null, and the call throws before exec.
			// Nothing of the batch is stored in that case.
			JSONObject obj = array.optJSONObject(i);
			sql[i] = INSERT_SINGLE;
			args[i] = singleArgs(obj.optString("opponent"), obj.optString("type"), obj);
		}
		// An empty array runs an empty transaction and stores nothing.
		exec(sql, args);
	}

	/** Lines with opponent, oldest first. */
	public ArrayList<GroupChatData> getAllSingleChatData(String opponent) {
		// Text order would put "999" after "1000", so the cast sorts by number. _id keeps
		// insertion order among equal times.
		return chats("SELECT type, user_id, nickname, profile, msg, time FROM single_chat WHERE opponent = ? ORDER BY CAST(time AS INTEGER), _id", opponent);
	}

	/**
	 * Sets the chat list row of opponent to this last message. It is unread unless obj says "n"
	 * in "newMsg" (or "new_msg").
	 */
	public void insertSingleChatList(String type, String opponent, JSONObject obj) {
		// A "newMsg" key wins even when it is empty. Without either key, the row counts as unread
		// ("y").
		String newMsg = obj.has("newMsg") ? obj.optString("newMsg") : obj.optString("new_msg", "y");
		// Replaces the opponent's whole row, so any field missing from obj becomes "".
		exec("INSERT OR REPLACE INTO single_chat_list (opponent, type, nickname, profile, msg, time, new_msg) VALUES (?,?,?,?,?,?,?)",
				opponent, type, obj.optString("nickname"), obj.optString("profile_image"), obj.optString("message"), time(obj), newMsg);
	}

	/** The chat list, newest first; userId is the opponent. */
	public ArrayList<GroupChatData> getAllSingleChatListData() {
		// The alias puts the opponent in userId. Columns not selected, such as interest_id, come
		// out null.
		return chats("SELECT opponent AS user_id, type, nickname, profile, msg, time, new_msg FROM single_chat_list ORDER BY CAST(time AS INTEGER) DESC");
	}

	public void readSingleChatList(String opponent) {
		exec("UPDATE single_chat_list SET new_msg = 'n' WHERE opponent = ?", opponent);
	}

	/** Removes the room with opponent: its lines and its chat list row. */
	public void exitSingleChat(String opponent) {
		// Both deletes run in one transaction.
		exec(new String[] { "DELETE FROM single_chat WHERE opponent = ?", "DELETE FROM single_chat_list WHERE opponent = ?" },
				new Object[][] { { opponent }, { opponent } });
	}

	// group chat (interest rooms)

	private static Object[] groupArgs(String type, String interestName, String interestId, JSONObject obj) {
		return new Object[] { interestId, interestName, type, obj.optString("user_id"), obj.optString("nickname"),
				obj.optString("profile_image"), obj.optString("message"), obj.optString("member_count"), time(obj) };
	}

	public void insertGroupChatLine(String type, String interestName, String interestId, JSONObject obj) {
		exec(INSERT_GROUP, groupArgs(type, interestName, interestId, obj));
	}

	/** History items are messages unless they carry a "type". */
	public void insertGroupChatSuspendHistory(String interestName, String interestId, JSONArray array) {
		String[] sql = new String[array.length()];
		Object[][] args = new Object[array.length()][];
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			sql[i] = INSERT_GROUP;
			args[i] = groupArgs(obj.optString("type", "message"), interestName, interestId, obj);
		}
		exec(sql, args);
	}

	/** Lines of the room, oldest first. */
	public ArrayList<GroupChatData> getAllGroupChatData(String interestId) {
		// new_msg is not a column of group_chat, so newMsg comes out null.
		return chats("SELECT * FROM group_chat WHERE interest_id = ? ORDER BY CAST(time AS INTEGER), _id", interestId);
	}

	public void exitGroupChat(String interestId) {
		exec("DELETE FROM group_chat WHERE interest_id = ?", interestId);
	}

	// XMPP messages; a room is the opponent's user name (email with '#' for '@')

	/** received: 1 for a message that came in (unread), 0 for one this user sent. */
	public void insertMessage(Message msg, int received) {
		HashMap<String, String> info = Converter.getMessageInfo(msg);
		// The room is the sender for a received message and the recipient for a sent one.
		String opponent = info.get(received == 1 ? XmppKeySet.KEY_FROM_USER_NAME : XmppKeySet.KEY_TO_USER_NAME);
		exec("INSERT INTO xmpp_message (opponent, from_user, msg, time, unread) VALUES (?,?,?,?,?)", opponent,
				info.get(XmppKeySet.KEY_FROM_USER_NAME), info.get(XmppKeySet.KEY_BODY), info.get(XmppKeySet.KEY_TIME), received);
	}

	/** Messages with opponent (only the unread ones if onlyUnread), oldest first. */
	public ArrayList<ChatMessageData> getMessage(String opponent, boolean onlyUnread) {
		ArrayList<ChatMessageData> list = new ArrayList<ChatMessageData>();
		for (ContentValues r : rows("SELECT * FROM xmpp_message WHERE opponent = ?"
				+ (onlyUnread ? " AND unread = 1" : "") + " ORDER BY _id", opponent)) {
			ChatMessageData d = new ChatMessageData();
			d.opponent = r.getAsString("opponent");
			d.fromUserName = r.getAsString("from_user");
			d.dateTime = r.getAsString("time");
			d.msg = r.getAsString("msg");
			list.add(d);
		}
		return list;
	}

	public int getUnreadCount(String opponent) {
		// COUNT(*) yields exactly one row, which is 0 when nothing matches.
		return rows("SELECT COUNT(*) AS n FROM xmpp_message WHERE opponent = ? AND unread = 1", opponent).get(0).getAsInteger("n");
	}

	/** Marks every message with opponent as read. */
	public void setUnread(String opponent) {
		exec("UPDATE xmpp_message SET unread = 0 WHERE opponent = ?", opponent);
	}

	/** Deletes one message: the newest with this text (and this time, unless dateTime is null). */
	public void deleteMessage(String opponent, String dateTime, String msg) {
		if (dateTime == null)
			exec("DELETE FROM xmpp_message WHERE _id = (SELECT MAX(_id) FROM xmpp_message WHERE opponent = ? AND msg = ?)", opponent, msg);
		else
			exec("DELETE FROM xmpp_message WHERE _id = (SELECT MAX(_id) FROM xmpp_message WHERE opponent = ? AND msg = ? AND time = ?)", opponent, msg, dateTime);
	}

	public void cleanRoom(String opponent) {
		exec("DELETE FROM xmpp_message WHERE opponent = ?", opponent);
	}

	/** Empties every chat (on leaving the account). */
	public void resetRoom() {
		String[] sql = { "DELETE FROM single_chat", "DELETE FROM single_chat_list", "DELETE FROM group_chat", "DELETE FROM xmpp_message" };
		// Each statement gets one empty argument array, and all four deletes commit together.
		exec(sql, new Object[sql.length][0]);
	}

	// commercial app installs: prepare (store opened) -> complete (installed) -> reported

	public void setInstallPrepare(String interestId, String packageName) {
		// A package seen before starts over at 'prepare' with the new interest, whatever its old
		// status was.
		exec("INSERT OR REPLACE INTO install_app (package_name, interest_id, status) VALUES (?,?,'prepare')", packageName, interestId);
	}

	public void setInstallComplete(String packageName) {
		// Only 'prepare' rows move on, so a reported install never goes back to 'complete'.
		exec("UPDATE install_app SET status = 'complete' WHERE package_name = ? AND status = 'prepare'", packageName);
	}

	/** Marks the prepared apps that are installed by now as complete. */
	public void dbCheck() {
		PackageManager pm = context.getPackageManager();
		for (ContentValues r : rows("SELECT package_name FROM install_app WHERE status = 'prepare'")) {
			try {
				// getPackageInfo throws NameNotFoundException while the app is not installed.
				pm.getPackageInfo(r.getAsString("package_name"), 0);
				setInstallComplete(r.getAsString("package_name"));
			} catch (PackageManager.NameNotFoundException e) {
				// not installed yet
			}
		}
	}

	/**
	 * The completed installs not yet reported, as [{interest_id, package_name}]; they count as
	 * reported from here on.
	 */
	public JSONArray getInstalledApp() {
		JSONArray array = new JSONArray();
		try {
			for (ContentValues r : rows("SELECT interest_id, package_name FROM install_app WHERE status = 'complete'"))
				array.put(new JSONObject().put("interest_id", r.getAsString("interest_id")).put("package_name", r.getAsString("package_name")));
		} catch (JSONException e) {
			// not thrown for string values
		}
		// Rows are marked right after reading, so the next call does not return them again.
		exec("UPDATE install_app SET status = 'reported' WHERE status = 'complete'");
		return array;
	}
}
