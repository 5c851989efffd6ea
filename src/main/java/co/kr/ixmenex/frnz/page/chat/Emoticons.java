/*
 * Holds three parallel static tables of 16 entries each, matched by index: a full emoticon image,
 * its thumbnail, and the text code that stands for it.
 */
package co.kr.ixmenex.frnz.page.chat;

import co.kr.ixmenex.frnz.R;

public class Emoticons {

	/**
	 * If the tables are split into pages of this size, the 16 entries fill exactly two pages,
	 * indices 0–7 and 8–15.
	 */
	public static int PAGE_ITEM_NUM = 8;
	public static int[] emoImgs = new int[]{
				R.drawable.emoticon_01_01
			,	R.drawable.emoticon_01_01
			,	R.drawable.emoticon_01_01
			,	R.drawable.emoticon_01_01
			,	R.drawable.emoticon_01_01
			,	R.drawable.emoticon_01_01
			,	R.drawable.emoticon_01_01
			,	R.drawable.emoticon_01_01
			,	R.drawable.emoticon_01_01
			,	R.drawable.emoticon_01_01
			,	R.drawable.emoticon_01_01
			,	R.drawable.emoticon_01_01
			,	R.drawable.emoticon_01_01
			,	R.drawable.emoticon_01_01
			,	R.drawable.emoticon_01_01
			,	R.drawable.emoticon_01_01
			
	};
	
	/**
	 * Thumbnail drawables; index i goes with emoImgs[i] and emoStrs[i].
	 */
	public static int[] emoThumbs = new int[] {
			R.drawable.emoticon_thumb_01_01
		,	R.drawable.emoticon_thumb_01_01
		,	R.drawable.emoticon_thumb_01_01
		,	R.drawable.emoticon_thumb_01_01
		,	R.drawable.emoticon_thumb_01_01
		,	R.drawable.emoticon_thumb_01_01
		,	R.drawable.emoticon_thumb_01_01
		,	R.drawable.emoticon_thumb_01_01
		,	R.drawable.emoticon_thumb_01_01
		,	R.drawable.emoticon_thumb_01_01
		,	R.drawable.emoticon_thumb_01_01
		,	R.drawable.emoticon_thumb_01_01
		,	R.drawable.emoticon_thumb_01_01
		,	R.drawable.emoticon_thumb_01_01
		,	R.drawable.emoticon_thumb_01_01
		,	R.drawable.emoticon_thumb_01_01
		   
	};	
	
	/**
	 * Text codes wrapped in "(:" and ":)". For example, index 1, "(:laugh:)", pairs with
	 * emoImgs[1] and emoThumbs[1].
	 */
	public static String[] emoStrs = new String[]{
	"(:eyebrow:)",
	"(:laugh:)",
	"(:smile:)",
	"(:joke:)",
	"(:kiss:)",
	"(:love:)",
	"(:flinch:)",
	"(:fear:)",
	"(:robot:)",
	"(:sorrow:)",
	"(:angry:)",
	"(:music:)",
	"(:hiphop:)",
	"(:frog:)",
	"(:deer:)",
	"(:rabbit:)"
	};
}
