/*
 * Groups integer codes derived from BASE 1000; RESULTCODE_TAKE_IMAGE is 2001 and tags camera
 * capture results sent to ImageGridActivity.
 */
package co.kr.ixmenex.frnz.util.AsyncImageLoader.activity;

public class MESSAGE_TYPE {

	/**
	 * Throws so the constants class can never be instantiated.
	 */
	private MESSAGE_TYPE() { throw new AssertionError(); }
	
	private static final int BASE							= 1000;
	/// PICKER	
	public static final int RESULTCODE_FILE_CHOOSER 		= BASE*2;	
	public static final int RESULTCODE_TAKE_IMAGE   		= RESULTCODE_FILE_CHOOSER+1;


	public static final int MODE_NORMAL_MESSAGE 			= BASE*3;  
	public static final int MODE_PUSH_MESSAGE   			= MODE_NORMAL_MESSAGE+1;

}
