/*
 * Response envelope with a result code, a message, an interest count, a favorites list and a
 * profile list. Only profiles starts non-null.
 */
package co.kr.ixmenex.frnz.data;

import java.util.ArrayList;

public class FriendProfileList
{
	public String resultCode;
	
	public String message;
	
	public String interestCnt;
	
	public ArrayList<String> favorites;
	
	public ArrayList<FriendProfile> profiles = new ArrayList<FriendProfile>();
	
	public FriendProfileList()
	{
		
	}
}
