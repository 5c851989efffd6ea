/*
 * Plain holder for one chat list row: user email, last message and date.
 */
package co.kr.ixmenex.frnz.data;

public class ChatListData
{
	public String userEmail;
	
	public String lastMsg;
	
	public String date;
	
	public ChatListData()
	{
		
	}
}
