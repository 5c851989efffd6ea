/*
 * Plain holder for one group chat entry tied to an interest: type, sender, message, party number
 * and time.
 */
package co.kr.ixmenex.frnz.data;

public class GroupChatData
{
	public String type;
	
	public String interestId;
	
	public String interestName;
	
	public String userId;
	
	public String newMsg;
	
	public String msg;
	
	public String nickname;
	
	public String profile;
	
	public String partyNum;
	
	public String time;
	
	public GroupChatData()
	{
		
	}
}
