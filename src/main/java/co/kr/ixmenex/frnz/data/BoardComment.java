/*
 * Plain holder for one comment on a board post: author details, comment text, time, and a
 * translate flag with its translated text.
 */
package co.kr.ixmenex.frnz.data;

public class BoardComment
{
	public String id;
	
	public String userId;
	
	public String nickname;
	
	public String emoticonId;
	
	public String profilePic;
	
	public String translateFlag;
	
	public String comment;
	
	public String time;
	
	public String translateText;
	
	public BoardComment()
	{
		
	}
}
