/*
 * Response envelope with a result code, a message, and a news list that starts empty.
 */
package co.kr.ixmenex.frnz.data;

import java.util.ArrayList;

public class NewsListData
{
	public String resultCode;
	
	public String message;
	
	public ArrayList<NewsData> data = new ArrayList<NewsData>();
	
	public NewsListData()
	{
		
	}
}
