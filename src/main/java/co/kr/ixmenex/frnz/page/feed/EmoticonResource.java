/*
 * Holds the static emoticon tables that EmoticonAdapter pages through, each indexed first by group
 * and then by 0-based item. Row 0 of every table is a fresh array of PAGE_ITEM_NUM default entries
 * that stands for the recently used group. Rows 1 and 2 are fixed lists.
 * EmoticonAdapter.setRecentEmoticon rewrites row 0 of emoThumbs while the app runs, so that row is
 * mutable state shared by every adapter instance in the process.
 */
package co.kr.ixmenex.frnz.page.feed;

import co.kr.ixmenex.frnz.R;

/**
 * The class has only public static fields and no instance state. An adapter reads [group][item]
 * from emoImgs for page counts and from emoThumbs for the drawn slots, so the two tables must keep
 * the same row order for group numbers to mean the same thing in both.
 */
public class EmoticonResource {

    /**
     * Slots per page, and also the length of each row 0, because those rows are sized from this
     * value when the class initializes. It is not final: assigning a new value later changes
     * paging and the recent-slot loops in EmoticonAdapter but leaves row 0 at its original length,
     * so those loops would then index past its end if the value grew.
     */
    public static int PAGE_ITEM_NUM = 8;
    /**
     * Text tokens per group, in the same item order as the image rows. Row 0 is PAGE_ITEM_NUM
     * nulls, because a new String array starts with null entries. Rows 1 and 2 each list the same
     * 19 tokens, so item k of either group reads the same token.
     */
    public static String[][] emoStrs ={
            new String[PAGE_ITEM_NUM],
            {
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
                    "(:rabbit:)",
                    "(:rabbit:)",
                    "(:rabbit:)",
                    "(:rabbit:)",
            }
            ,
            {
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
                    "(:rabbit:)",
                    "(:rabbit:)",
                    "(:rabbit:)",
                    "(:rabbit:)",
            }
    };

    /**
     * Full-size drawable ids per group. EmoticonAdapter.getCount takes the page count from these
     * row lengths, rounding up by PAGE_ITEM_NUM: row 0 has 8 zero entries, giving 1 page; row 1
     * has 19 ids, giving 3; row 2 has 40, giving 5. Only emoThumbs row 0 is written by the
     * adapter, so this row 0 keeps its zeros in the code here.
     */
    public static int[][] emoImgs =
           {
                   new int[PAGE_ITEM_NUM],
                   {
                           R.drawable.emoticon_01_01,
                           R.drawable.emoticon_01_02,
                           R.drawable.emoticon_01_03,
                           R.drawable.emoticon_01_04,
                           R.drawable.emoticon_01_05,
                           R.drawable.emoticon_01_06,
                           R.drawable.emoticon_01_07,
                           R.drawable.emoticon_01_08,
                           R.drawable.emoticon_01_09,
                           R.drawable.emoticon_01_10,
                           R.drawable.emoticon_01_11,
                           R.drawable.emoticon_01_12,
                           R.drawable.emoticon_01_13,
                           R.drawable.emoticon_01_14,
                           R.drawable.emoticon_01_15,
                           R.drawable.emoticon_01_16,
                           R.drawable.emoticon_01_17,
                           R.drawable.emoticon_01_18,
                           R.drawable.emoticon_01_19,
                   }
                   ,
                   {
                           R.drawable.emoticon_02_01,
                           R.drawable.emoticon_02_02,
                           R.drawable.emoticon_02_03,
                           R.drawable.emoticon_02_04,
                           R.drawable.emoticon_02_05,
                           R.drawable.emoticon_02_06,
                           R.drawable.emoticon_02_07,
                           R.drawable.emoticon_02_08,
                           R.drawable.emoticon_02_09,
                           R.drawable.emoticon_02_10,
                           R.drawable.emoticon_02_11,
                           R.drawable.emoticon_02_12,
                           R.drawable.emoticon_02_13,
                           R.drawable.emoticon_02_14,
                           R.drawable.emoticon_02_15,
                           R.drawable.emoticon_02_16,
                           R.drawable.emoticon_02_17,
                           R.drawable.emoticon_02_18,
                           R.drawable.emoticon_02_19,
                           R.drawable.emoticon_02_20,
                           R.drawable.emoticon_02_21,
                           R.drawable.emoticon_02_22,
                           R.drawable.emoticon_02_23,
                           R.drawable.emoticon_02_24,
                           R.drawable.emoticon_02_25,
                           R.drawable.emoticon_02_26,
                           R.drawable.emoticon_02_27,
                           R.drawable.emoticon_02_28,
                           R.drawable.emoticon_02_29,
                           R.drawable.emoticon_02_30,
                           R.drawable.emoticon_02_31,
                           R.drawable.emoticon_02_32,
                           R.drawable.emoticon_02_33,
                           R.drawable.emoticon_02_34,
                           R.drawable.emoticon_02_35,
                           R.drawable.emoticon_02_36,
                           R.drawable.emoticon_02_37,
                           R.drawable.emoticon_02_38,
                           R.drawable.emoticon_02_39,
                           R.drawable.emoticon_02_40,

                   }
           };

    /**
     * Thumbnail ids drawn in the picker slots. Rows 1 and 2 have the same lengths as in emoImgs,
     * so item k of a group has its thumbnail at [group][k] and its full image at
     * emoImgs[group][k]. Row 0 starts as eight zeros, and a zero marks an empty recent slot whose
     * taps the adapter ignores. setRecentEmoticon fills row 0 by copying ids from rows 1 and 2 and
     * shifting earlier entries down, changing this in-memory row together with the (group, id)
     * pairs it stores in preferences.
     */
    public static int[][] emoThumbs =
            {
                    new int[PAGE_ITEM_NUM],
                    {
                            R.drawable.emoticon_thumb_01_01,
                            R.drawable.emoticon_thumb_01_02,
                            R.drawable.emoticon_thumb_01_03,
                            R.drawable.emoticon_thumb_01_04,
                            R.drawable.emoticon_thumb_01_05,
                            R.drawable.emoticon_thumb_01_06,
                            R.drawable.emoticon_thumb_01_07,
                            R.drawable.emoticon_thumb_01_08,
                            R.drawable.emoticon_thumb_01_09,
                            R.drawable.emoticon_thumb_01_10,
                            R.drawable.emoticon_thumb_01_11,
                            R.drawable.emoticon_thumb_01_12,
                            R.drawable.emoticon_thumb_01_13,
                            R.drawable.emoticon_thumb_01_14,
                            R.drawable.emoticon_thumb_01_15,
                            R.drawable.emoticon_thumb_01_16,
                            R.drawable.emoticon_thumb_01_17,
                            R.drawable.emoticon_thumb_01_18,
                            R.drawable.emoticon_thumb_01_19,
                    }
                    ,
                    {
                            R.drawable.emoticon_thumb_02_01,
                            R.drawable.emoticon_thumb_02_02,
                            R.drawable.emoticon_thumb_02_03,
                            R.drawable.emoticon_thumb_02_04,
                            R.drawable.emoticon_thumb_02_05,
                            R.drawable.emoticon_thumb_02_06,
                            R.drawable.emoticon_thumb_02_07,
                            R.drawable.emoticon_thumb_02_08,
                            R.drawable.emoticon_thumb_02_09,
                            R.drawable.emoticon_thumb_02_10,
                            R.drawable.emoticon_thumb_02_11,
                            R.drawable.emoticon_thumb_02_12,
                            R.drawable.emoticon_thumb_02_13,
                            R.drawable.emoticon_thumb_02_14,
                            R.drawable.emoticon_thumb_02_15,
                            R.drawable.emoticon_thumb_02_16,
                            R.drawable.emoticon_thumb_02_17,
                            R.drawable.emoticon_thumb_02_18,
                            R.drawable.emoticon_thumb_02_19,
                            R.drawable.emoticon_thumb_02_20,
                            R.drawable.emoticon_thumb_02_21,
                            R.drawable.emoticon_thumb_02_22,
                            R.drawable.emoticon_thumb_02_23,
                            R.drawable.emoticon_thumb_02_24,
                            R.drawable.emoticon_thumb_02_25,
                            R.drawable.emoticon_thumb_02_26,
                            R.drawable.emoticon_thumb_02_27,
                            R.drawable.emoticon_thumb_02_28,
                            R.drawable.emoticon_thumb_02_29,
                            R.drawable.emoticon_thumb_02_30,
                            R.drawable.emoticon_thumb_02_31,
                            R.drawable.emoticon_thumb_02_32,
                            R.drawable.emoticon_thumb_02_33,
                            R.drawable.emoticon_thumb_02_34,
                            R.drawable.emoticon_thumb_02_35,
                            R.drawable.emoticon_thumb_02_36,
                            R.drawable.emoticon_thumb_02_37,
                            R.drawable.emoticon_thumb_02_38,
                            R.drawable.emoticon_thumb_02_39,
                            R.drawable.emoticon_thumb_02_40,
                    }
            };

}
