/*
 * Plain holder for one chat message: opponent, sender name, time and text.
 */
package co.kr.ixmenex.frnz.data;

public class ChatMessageData
{
	public String opponent;
	
	public String fromUserName;
	
	public String dateTime;
	
	public String msg;
	
	public ChatMessageData()
	{
		
	}
}
