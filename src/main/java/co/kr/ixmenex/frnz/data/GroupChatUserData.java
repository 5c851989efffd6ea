/*
 * Plain holder for one group chat member: id, picture, nickname, gender and birth year.
 */
package co.kr.ixmenex.frnz.data;

public class GroupChatUserData
{
	public String userId;
	
	public String profileUrl;
	
	public String nickname;
	
	public String gender;
	
	public String birthYear;
	
	public GroupChatUserData()
	{
		
	}
}
