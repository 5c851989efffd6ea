/*
 * Plain holder for one board post, with every value kept as a string. It covers the author, the
 * like, comment, read and share counters, the text, the image URL lists, hashtags, sharing
 * details, and interest or commercial tags.
 */
package co.kr.ixmenex.frnz.data;

import java.util.ArrayList;

public class BoardListData
{
	public String id;
	
	public String showType;
	
	public String userId;
	
	public String articleType;
	
	public String time;
	
	public String nickname;
	
	public String profilePic;
	
	public String country;
	
	public String language;
	
	public String translateText;
	
	public String likeCnt;
	
	public String commentCnt;
	
	public String readCnt;
	
	public String content;
	
	/**
	 * Both URL lists start empty rather than null, so they can be iterated without a null check
	 * unless reassigned.
	 */
	public ArrayList<String> thumbUrls = new ArrayList<String>();
	
	public ArrayList<String> urls = new ArrayList<String>();
	
	public String files;
	
	public String hashTags;
	
	public String distance;
	
	public String gender;
	
	public String accuseFlag;
	
	public String accuseCnt;
	
	public String fromUserId;
	
	public String follow;
	
	public String likeFlag;
	
	public String commType;
	
	public String interestId;
	
	public String interest;
	
	/**
	 * Defaults to "n"; apart from the two lists, it is the only field with a preset value.
	 */
	public String loadFlag = "n";
	
	public String fromNickname;
	
	public String shareCnt;
	
	public String shareArticleId;
	
	public String shareUserId;
	
	public String shareNickname;
	
	public String shareCountry;
	
	public String share;
	
	public String isCommercial;
	
	public String shareProfileImageUrl;
	
	public BoardListData()
	{
		
	}
}
