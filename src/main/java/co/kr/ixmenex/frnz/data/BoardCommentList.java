/*
 * Response envelope pairing a result code and message with a list of board comments.
 */
package co.kr.ixmenex.frnz.data;

import java.util.ArrayList;

public class BoardCommentList
{
  public String resultCode;
  public String message;
  /**
   * Starts as an empty list, so it is not null unless reassigned.
   */
  public ArrayList<BoardComment> data = new ArrayList<BoardComment>();

  public BoardCommentList()
  {
  }
}
