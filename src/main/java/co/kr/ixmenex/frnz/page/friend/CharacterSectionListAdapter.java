/*
 * Groups a friend list into sections with headers, based on the first character of each nickname,
 * on top of SectionListAdapter. updateSessionCache walks the linked adapter in order. It fills
 * sectionPositions with a header label at each header row and itemPositions with the
 * linked-adapter index at each item row. The first upperLines friends go under one "favorite"
 * header. After that, nicknames starting with Hangul are bucketed through getSectionString and
 * isTheSameKorean, while other nicknames use their uppercased first character. A header is added
 * only when the label differs from the previous one, so the linked adapter must already be sorted
 * for each label to appear once.
 */
package co.kr.ixmenex.frnz.page.friend;

import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import co.kr.ixmenex.frnz.custom.SectionListAdapter;
import co.kr.ixmenex.frnz.data.FriendProfile;

import java.util.Locale;

public class CharacterSectionListAdapter extends SectionListAdapter {


    /**
     * Set once the favorite header has been placed, so that header is emitted only before the
     * first favorite row.
     */
    boolean addedFavoriteSection = false;

    public CharacterSectionListAdapter(LayoutInflater inflater, ArrayAdapter<FriendProfile> linkedAdapter, int favoriteNum) {
        super(null, inflater, linkedAdapter, favoriteNum);
    }

    //id가 아닌 nickName 기준 카테고리 분류
    protected synchronized void updateSessionCache() {
        // listPosition counts rows including headers, so each header shifts every later item down
        // by one.
        int listPosition = 0;
        sectionPositions.clear();
        itemPositions.clear();
        // One view type is reserved beyond the linked adapter's own, for the header rows that are
        // not items of the linked adapter.
        viewTypeCount = 1 + linkedAdapter.getViewTypeCount();
        String preSection = null;

        //LinkedAdapter를 통해 초성 그룹을 나눈다.
        int count = linkedAdapter.getCount();
        // 먼저 친구 리스트를 해당 초성끼리 묶어서 리스트화한다.
        FilterSortList sort = new FilterSortList();
        // friend category들 배열에 넣기
        for (int i = 0; i < count; i++) {
            FriendProfile data = (FriendProfile) linkedAdapter.getItem(i);
            // Example: with upperLines 2 and nicknames [a, b, Cat, cow, Dog], position 0 is the
            // favorite header, 1 and 2 are items 0 and 1, 3 is header C, 4 and 5 are items 2 and
            // 3, 6 is header D, and 7 is item 4.
            if (i < upperLines) {
                if (!addedFavoriteSection) {
                    sectionPositions.put(listPosition, "favorite");
                    listPosition++;
                    addedFavoriteSection = true;
                }
                itemPositions.put(listPosition, i);
                listPosition++;
            } else {
                // An empty nickname gets no header and leaves preSection unchanged, so it joins
                // whatever section precedes it.
                if (data.nickName.length() > 0) {
                    if (sort.isHangul(data.nickName.charAt(0))) {
                        // isTheSameKorean returns false for a null preSection or a Latin one, so
                        // the first Hangul name, and any Hangul name that follows a Latin section,
                        // always starts a new header.
                        if (!isTheSameKorean(preSection, sort.getInitialSound(data.nickName.charAt(0)))) {
                            String section = getSectionString(sort.getInitialSound(data.nickName.charAt(0)));
                            preSection = section;
                            sectionPositions.put(listPosition, section);
                            listPosition++;
                        }
                        itemPositions.put(listPosition, i);
                        listPosition++;
                    } else {
                        // Locale.ENGLISH keeps the uppercasing independent of the device locale.
                        String section = data.nickName.substring(0, 1).toUpperCase(Locale.ENGLISH);
                        if (!isTheSame(preSection,section)) {
                            preSection = section;
                            sectionPositions.put(listPosition, preSection);
                            listPosition++;
                        }
                        itemPositions.put(listPosition, i);
                        listPosition++;
                    }
                } else {
                    itemPositions.put(listPosition, i);
                    listPosition++;
                }
            }
        }
    }

    /**
     * Buckets c with the same ascending thresholds as getSectionString and compares the result
     * with section, so the two methods must change together.
     */
    private boolean isTheSameKorean(String section, char c) {
        if (section == null) {
            return false;
        } else {
            if( c < '\u3134' ) return section.equals("\u3131");
            else if( c < '\u3137' ) return section.equals("\u3134");
            else if( c < '\u3139' ) return section.equals("\u3137");
            else if( c < '\u3141' ) return section.equals("\u3139");
            else if( c < '\u3142' ) return section.equals("\u3141");
            else if( c < '\u3145' ) return section.equals("\u3142");
            else if( c < '\u3147' ) return section.equals("\u3145");
            else if( c < '\u3148' ) return section.equals("\u3147");
            else if( c < '\u314a' ) return section.equals("\u3148");
            else if( c < '\u314b' ) return section.equals("\u314a");
            else if( c < '\u314c' ) return section.equals("\u314b");
            else if( c < '\u314d' ) return section.equals("\u314c");
            else if( c < '\u314e' ) return section.equals("\u314d");
            else return section.equals("\u314e");

        }
    }

    /**
     * Each branch covers the code points from one threshold up to just below the next, and
     * anything at or above the last threshold falls into the final bucket; the empty String
     * assigned first is always replaced.
     */
    private String getSectionString(char c) {
        String str = new String();
        if( c < '\u3134' ) str = "\u3131";
        else if( c < '\u3137' ) str = "\u3134";
        else if( c < '\u3139' ) str = "\u3137";
        else if( c < '\u3141' ) str = "\u3139";
        else if( c < '\u3142' ) str = "\u3141";
        else if( c < '\u3145' ) str = "\u3142";
        else if( c < '\u3147' ) str = "\u3145";
        else if( c < '\u3148' ) str = "\u3147";
        else if( c < '\u314a' ) str = "\u3148";
        else if( c < '\u314b' ) str = "\u314a";
        else if( c < '\u314c' ) str = "\u314b";
        else if( c < '\u314d' ) str = "\u314c";
        else if( c < '\u314e' ) str = "\u314d";
        else str = "\u314e";

        return str;
    }

}
