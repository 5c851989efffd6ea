/*
 * Plain holder for a friend's profile fields, plus a comparator that orders profiles by nickname
 * regardless of case.
 */
package co.kr.ixmenex.frnz.data;

import java.util.Comparator;

public class FriendProfile
{
	public String id;
	
	public String email;
	
	public String nickName;
	
	public String profileUrl;
	
	public String profileMsg;
	
	public String gender;
	
	public String birthYear;
	
	public String country;
	
	public String follow;
	
	public String favorite;
	
	public String distance;
	
	public String tempFollow;
	
	public FriendProfile()
	{
		
	}
	
	/**
	 * Builds a new comparator on every call.
	 */
	public static Comparator<FriendProfile> getDefaultComparator()
	{
		return new DefaultComparator();
	}
	
	private final static class DefaultComparator implements Comparator<FriendProfile>
	{
		public
		DefaultComparator()
		{
			
		}

		@Override
		public int compare(FriendProfile object1, FriendProfile object2) 
		{
			// Case-insensitive, so "amy" and "Amy" compare as 0; a null nickName on either side
			// throws NullPointerException.
			return object1.nickName.compareToIgnoreCase(object2.nickName);
		}
	}	
}
