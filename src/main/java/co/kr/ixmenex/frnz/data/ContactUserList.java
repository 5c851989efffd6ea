/*
 * Response envelope with a result code, a message, and a contact list that starts empty.
 */
package co.kr.ixmenex.frnz.data;

import java.util.ArrayList;

public class ContactUserList
{
	public String resultCode;
	
	public String message;
	
	public ArrayList<ContactUser> data = new ArrayList<ContactUser>();
}
