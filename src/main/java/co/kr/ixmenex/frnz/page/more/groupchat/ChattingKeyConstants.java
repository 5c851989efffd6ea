/*
 * Chat event names, in a send set and a receive set. Message, join and leave use the same string
 * in both; suspend appears only for sending and history only for receiving.
 */
package co.kr.ixmenex.frnz.page.more.groupchat;

public class ChattingKeyConstants {
	public static String SEND_MESSAGE = "chat.message";
	public static String SEND_JOIN = "room.join_member";
	public static String SEND_SUSPEND = "room.suspended";
	public static String SEND_LEAVE = "room.leave_member";

	public static String RECEIVE_MESSAGE = "chat.message";
	public static String RECEIVE_JOIN = "room.join_member";
	public static String RECEIVE_LEAVE = "room.leave_member";
	public static String RECEIVE_HISTORY = "chat.history";

}
