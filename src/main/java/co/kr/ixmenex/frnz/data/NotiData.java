/*
 * Plain holder for one notification: id, article and its owner, type, date, nickname and interest
 * name.
 */
package co.kr.ixmenex.frnz.data;

public class NotiData
{
	public String uniqueId;
	
	public String articleId;
	
	public String articleOwnerId;
	
	public String type;
	
	public String date;
	
	public String nickname;
	
	public String interestName;
	
	public NotiData()
	{
		
	}
}
