/*
 * Response envelope with a result code, a message, and a notice list that starts empty.
 */
package co.kr.ixmenex.frnz.data;

import java.util.ArrayList;

public class NoticeListData
{
	public String resultCode;
	
	public String message;
	
	public ArrayList<NoticeData> data = new ArrayList<NoticeData>();
	
	public NoticeListData()
	{
		
	}
}
