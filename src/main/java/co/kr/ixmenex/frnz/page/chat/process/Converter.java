/*
 * Flattens an incoming XMPP message into a string map keyed by XmppKeySet, adding the names of the
 * sender and the recipient and the time of conversion.
 */
package co.kr.ixmenex.frnz.page.chat.process;

import java.util.Calendar;
import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;

public class Converter {
	// Builds a map of sender, recipient, body and receive time from an XMPP message
	public static HashMap<String, String> getMessageInfo(Message msg) {
		String fromUser = msg.getFrom();
		String toUser = msg.getTo();
		String body = msg.getBody();
		// This is the local time when the map is built, not the time the message was sent.
		long time = Calendar.getInstance().getTimeInMillis();
		
		HashMap<String, String> list = new HashMap<String, String>();
		
		list.put(XmppKeySet.KEY_FROM_USER, fromUser);
		list.put(XmppKeySet.KEY_FROM_USER_NAME, getUserName(fromUser));
		
		list.put(XmppKeySet.KEY_TO_USER, toUser);
		list.put(XmppKeySet.KEY_TO_USER_NAME, getUserName(toUser));
		
		list.put(XmppKeySet.KEY_BODY, body);
		list.put(XmppKeySet.KEY_TIME, String.valueOf(time));
		
		return list;
	}
	
	public static String getUserName(String jid) {
		return jid.split("@")[0];
		
	}
}
