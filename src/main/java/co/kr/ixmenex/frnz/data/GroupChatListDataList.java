/*
 * Response envelope with a result code, a message, and a list of group chat rooms that starts
 * empty.
 */
package co.kr.ixmenex.frnz.data;

import java.util.ArrayList;

public class GroupChatListDataList
{
	public String resultCode;
	
	public String message;
	
	public ArrayList<GroupChatListData> data = new ArrayList<GroupChatListData>();
	
	public GroupChatListDataList()
	{
		
	}
}
