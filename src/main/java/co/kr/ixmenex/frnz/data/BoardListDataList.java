/*
 * Response envelope with a result code, a message, and a list of board posts that starts empty.
 */
package co.kr.ixmenex.frnz.data;

import java.util.ArrayList;

public class BoardListDataList
{
	public String resultCode;
	
	public String message;
	
	public ArrayList<BoardListData> data = new ArrayList<BoardListData>();
	
	public BoardListDataList()
	{
		
	}
}
