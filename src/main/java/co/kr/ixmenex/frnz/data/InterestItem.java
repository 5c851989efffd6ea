/*
 * Plain holder for one interest: id, subject, member and friend counts, registration date and
 * commercial details.
 */
package co.kr.ixmenex.frnz.data;

public class InterestItem
{
	public String id;
	
	public String subject;
	
	public String memNum;
	
	public String friendNum;
	
	public String registerDate;
	
	public String isCommercial;
	
	public String commType;
	
	public String adImgUrl;
	
	public String isMy;
	
	public InterestItem()
	{
		
	}
}
