package co.kr.ixmenex.frnz.page.chat.process;

/**
 * Broadcast action strings for chat events (new message, logged in, and connection closed normally
 * or by error), each prefixed with the app package name.
 */
public interface XmppActions {
	String DEFAULT_PROJECT_PACKAGE_NAME = "co.kr.ixmenex.frnz";
    String NEW_MESSAGE = DEFAULT_PROJECT_PACKAGE_NAME + ".new.message";
	String LOGGED_IN = DEFAULT_PROJECT_PACKAGE_NAME + ".logged.in";
	String CONNECTOIN_CLOSED = DEFAULT_PROJECT_PACKAGE_NAME + ".connection.closed";
	String CONNECTION_ERROR_CLOSED = DEFAULT_PROJECT_PACKAGE_NAME + ".connection.error.closed";
	
}
