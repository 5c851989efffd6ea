package co.kr.ixmenex.frnz.page.chat.process;

/**
 * Map keys for a converted chat message: sender and recipient JIDs, their names, the body and the
 * time.
 */
public interface XmppKeySet {
	String KEY_FROM_USER = "fromUser";
	String KEY_FROM_USER_NAME = "fromUserName";
	String KEY_TO_USER = "toUser";
	String KEY_TO_USER_NAME = "toUserName";
	String KEY_BODY = "body";
	String KEY_TIME = "time";

}
