/*
 * Response envelope with a result code, a message, and an interest list that starts empty.
 */
package co.kr.ixmenex.frnz.data;

import java.util.ArrayList;

public class InterestItemList
{
	public String resultCode;
	
	public String message;
	
	public ArrayList<InterestItem> data = new ArrayList<InterestItem>();
}
