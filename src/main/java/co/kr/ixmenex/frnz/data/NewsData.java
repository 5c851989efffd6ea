/*
 * Plain holder for one news item: user, content type, article, date, read flag, count, title,
 * description and profile image.
 */
package co.kr.ixmenex.frnz.data;

public class NewsData
{
	public String index;
	
	public String userId;
	
	public String contentType;
	
	public String regDate;
	
	public String readFlag;
	
	public String articleId;
	
	public String nickname;
	
	public String count;
	
	public String desc;
	
	public String title;
	
	public String profileImageUrl;
	
	public NewsData()
	{
		
	}
}
