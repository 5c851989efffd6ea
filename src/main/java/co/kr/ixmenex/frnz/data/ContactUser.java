/*
 * Plain holder for one contact: nickname, profile picture and message, user id, phone, name,
 * invite state and type.
 */
package co.kr.ixmenex.frnz.data;

public class ContactUser
{
	public String nickName;
	
	public String profileUrl;
	
	public String profileMsg;
	
	public String userId;
	
	public String phone;
	
	public String name;
	
	public String isInvited;
	
	public String type;
	
	public ContactUser()
	{
		
	}
}
