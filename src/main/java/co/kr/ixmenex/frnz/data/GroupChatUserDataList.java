/*
 * Response envelope listing group chat members, with a result code, a message and a room-level
 * allowNoti value; the member list starts empty.
 */
package co.kr.ixmenex.frnz.data;

import java.util.ArrayList;

public class GroupChatUserDataList
{
	public String resultCode;
	
	public String message;
	
	public String allowNoti;
	
	public ArrayList<GroupChatUserData> data = new ArrayList<GroupChatUserData>();
	
	public GroupChatUserDataList()
	{
		
	}
}
