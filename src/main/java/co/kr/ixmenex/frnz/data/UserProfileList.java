package co.kr.ixmenex.frnz.data;

import java.util.ArrayList;

/**
 * Wraps a user profile list response along with ranking values; profiles starts empty.
 */
public class UserProfileList
{
	public String resultCode;
	
	public String message;
	
	public String myRanking;
	
	public String allInteresterNum;
	
	public ArrayList<UserProfile> profiles = new ArrayList<UserProfile>();
	
	public UserProfileList()
	{
		
	}
}
