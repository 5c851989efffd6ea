/*
 * Plain holder for one notice: id, type, last date, notice flag, title, contents and read flag.
 */
package co.kr.ixmenex.frnz.data;

public class NoticeData
{
	public String nid;
	
	public String type;
	
	public String lastDate;
	
	public String is_notice;
	
	public String title;
	
	public String contents;
	
	public String readFlag;
	
	public NoticeData()
	{
		
	}
}
