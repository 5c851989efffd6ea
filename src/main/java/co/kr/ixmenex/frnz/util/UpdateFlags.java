/*
 * Global static switches marking which lists and screens need reloading. init clears all ten. The
 * article pair of methods sets or clears five flags together, the board and article ones, and
 * leaves the friend, interest, find and chat flags untouched.
 */
package co.kr.ixmenex.frnz.util;

/**
 * 업데이트가 필요한 곳의 예외처리를 위한 업데이트 여부
 */
public class UpdateFlags
{
	public static boolean findList;
	public static boolean existingFriendsList;
	public static boolean interestMyList;
	public static boolean interestUserList;
	public static boolean chatList;
	public static boolean boardList;
	public static boolean boardDetail;
	public static boolean userArticleList;
	public static boolean allArticleList;
	public static boolean myArticleList;
	
	/**
	 * Every member is static, so instances carry no state.
	 */
	public UpdateFlags(){};
	
	public static void init()
	{
		findList=false;
		existingFriendsList=false;
		interestUserList=false;
		chatList=false;
		boardList=false;
		boardDetail=false;
		interestMyList=false;
		allArticleList=false;
		myArticleList=false;
		userArticleList=false;
	}
	
	public static void setArticleUpdateFlags()
	{
		boardList=true;
		allArticleList=true;
		myArticleList=true;
		userArticleList=true;
		boardDetail=true;
	}
	
	public static void setArticleUpdateCancelFlags()
	{
		boardList=false;
		allArticleList=false;
		myArticleList=false;
		userArticleList=false;
		boardDetail=false;
	}
}
