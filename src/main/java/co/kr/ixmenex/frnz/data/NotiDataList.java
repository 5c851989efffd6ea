/*
 * Response envelope with a result code, a message, and a notification list that starts empty.
 */
package co.kr.ixmenex.frnz.data;

import java.util.ArrayList;

public class NotiDataList
{
	public String resultCode;
	
	public String message;
	
	public ArrayList<NotiData> data = new ArrayList<NotiData>();
	
	public NotiDataList()
	{
		
	}
}
