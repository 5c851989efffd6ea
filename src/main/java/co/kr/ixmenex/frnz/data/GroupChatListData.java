/*
 * Plain holder for one group chat room row, keyed by interest id.
 */
package co.kr.ixmenex.frnz.data;

public class GroupChatListData
{
	public String interestId;
	
	public String interestName;
	
	public String allowNoti;
	
	public String lastTime;
	
	public String existNew;
	
	public GroupChatListData()
	{
		
	}
}
