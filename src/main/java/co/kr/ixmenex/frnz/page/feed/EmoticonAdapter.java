/*
 * Pages one group of emoticon thumbnails into a ViewPager, eight slots per page, and handles a
 * two-step pick: the first tap marks an emoticon and a later tap sends it. The only mutable state,
 * selectedId, decides which covers show. Each change calls notifyDataSetChanged, and because
 * getItemPosition returns POSITION_NONE, every page is rebuilt and instantiateItem redraws the
 * covers. After a send, setRecentEmoticon moves the pick to the front of group 0, updating both
 * the shared static thumbnail row and the (group, id) pairs stored through PreferencesManager.
 */
package co.kr.ixmenex.frnz.page.feed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.page.more.interest.BoardDetailActivity;

public class EmoticonAdapter extends PagerAdapter {
    Context mContext;
    LayoutInflater mInflater;
    /**
     * 0 means nothing is selected. Otherwise it is a 1-based item number in the group,
     * PAGE_ITEM_NUM * page + slot + 1, so page 1, slot 2 gives 11, which is the thumbnail at
     * emoThumbs[group][10].
     */
    private int selectedId = 0;
    private int emoticonGroupId;
    protected PreferencesManager preference;

    public EmoticonAdapter(Context ctx, int emoticonGroupId) {
        mContext = ctx;
        preference = new PreferencesManager(ctx);
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.emoticonGroupId = emoticonGroupId;
    }


    /**
     * Rounds up so that a partial last page still appears: group 1 has 19 images, 19 / 8 = 2 with
     * remainder 3, so 3 pages; group 2 has 40, exactly 5 pages; group 0 has 8, one page.
     */
    public int getCount() {
        int count = EmoticonResource.emoImgs[emoticonGroupId].length / EmoticonResource.PAGE_ITEM_NUM;

        if (EmoticonResource.emoImgs[emoticonGroupId].length % EmoticonResource.PAGE_ITEM_NUM != 0)
            count++;

        return count;
    }

    public boolean isViewFromObject(View v, Object obj) {
        return v == obj;
    }

    /**
     * POSITION_NONE makes ViewPager discard and re-create every page on notifyDataSetChanged,
     * which is how a selection change reaches pages already on screen.
     */
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Slot k of page p maps to item 8p + k. The view is inflated without a parent and attached
     * here; destroyItem removes the same view, and isViewFromObject matches it by identity.
     */
    public Object instantiateItem(ViewGroup container, final int position) {
        View v = mInflater.inflate(R.layout.chatting_emoticon_layout, null);

        setEmoticonImg((ImageView) v.findViewById(R.id.emoticon_1), (TextView) v.findViewById(R.id.emoticon_cover_1), position, 0);
        setEmoticonImg((ImageView) v.findViewById(R.id.emoticon_2), (TextView) v.findViewById(R.id.emoticon_cover_2), position, 1);
        setEmoticonImg((ImageView) v.findViewById(R.id.emoticon_3), (TextView) v.findViewById(R.id.emoticon_cover_3), position, 2);
        setEmoticonImg((ImageView) v.findViewById(R.id.emoticon_4), (TextView) v.findViewById(R.id.emoticon_cover_4), position, 3);
        setEmoticonImg((ImageView) v.findViewById(R.id.emoticon_5), (TextView) v.findViewById(R.id.emoticon_cover_5), position, 4);
        setEmoticonImg((ImageView) v.findViewById(R.id.emoticon_6), (TextView) v.findViewById(R.id.emoticon_cover_6), position, 5);
        setEmoticonImg((ImageView) v.findViewById(R.id.emoticon_7), (TextView) v.findViewById(R.id.emoticon_cover_7), position, 6);
        setEmoticonImg((ImageView) v.findViewById(R.id.emoticon_8), (TextView) v.findViewById(R.id.emoticon_cover_8), position, 7);

        container.addView(v);
        return v;
    }

    /**
     * Slots past the end of the group get no image and no listeners; on page 2 of group 1, offsets
     * 3 to 7 (items 19 to 23 of 19) keep the layout's defaults.
     */
    private void setEmoticonImg(ImageView v, TextView textView, final int position, final int offset) {
        if (EmoticonResource.PAGE_ITEM_NUM * position + offset <= EmoticonResource.emoThumbs[emoticonGroupId].length - 1) {
            v.setImageResource(EmoticonResource.emoThumbs[emoticonGroupId][EmoticonResource.PAGE_ITEM_NUM * position + offset]);

            // With nothing selected every cover is hidden; once an item is selected, covers show
            // on every slot except that one.
            if (selectedId == 0) {
                textView.setVisibility(View.GONE);
            } else {
                if (selectedId == EmoticonResource.PAGE_ITEM_NUM * position + offset + 1) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                }
            }

            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A zero thumbnail, such as an unfilled slot of the group 0 recent row,
                    // ignores taps.
                    if (EmoticonResource.emoThumbs[emoticonGroupId][EmoticonResource.PAGE_ITEM_NUM * position + offset] != 0) {
                        if (selectedId == 0) {
                            selectedId = EmoticonResource.PAGE_ITEM_NUM * position + offset + 1;
                            notifyDataSetChanged();
                        } else {
                            if (mContext instanceof BoardDetailActivity) {
                                ((BoardDetailActivity) mContext).sendEmoticonMsg(emoticonGroupId, EmoticonResource.PAGE_ITEM_NUM * position + offset + 1);
                                setRecentEmoticon(emoticonGroupId, EmoticonResource.PAGE_ITEM_NUM * position + offset + 1);
                                selectedId = 0;
                                notifyDataSetChanged();
                            }
                        }
                    }
                }
            });

            // Tapping a cover moves the selection to the slot under it without sending anything.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EmoticonResource.emoThumbs[emoticonGroupId][EmoticonResource.PAGE_ITEM_NUM * position + offset] != 0) {
                        selectedId = EmoticonResource.PAGE_ITEM_NUM * position + offset + 1;
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setEmoticonReset() {
        selectedId = 0;
        notifyDataSetChanged();
    }

    public int getSelectedEmoticon() {
        return selectedId;
    }

    // Group 0 holds the recently used emoticons; the chosen one moves to the front.
    public void setRecentEmoticon(int emoticonGroupId, int selectedEmoticonId) {
        // A zero id is ignored. When the group is 0, the id is a 1-based slot of the recent row,
        // so emoticonIndex addresses that stored slot.
        int emoticonIndex = selectedEmoticonId - 1;

        if (selectedEmoticonId != 0) {
            if (emoticonGroupId != 0) {

                // Searches the PAGE_ITEM_NUM stored slots for the same pair. If it is absent,
                // position ends at PAGE_ITEM_NUM and is clamped to the last slot, whose old entry
                // is overwritten by the shift and lost.
                int position;
                for (position = 0; position < EmoticonResource.PAGE_ITEM_NUM; position++) {
                    if (emoticonGroupId == preference.getEmoticonRecentGroup(position)
                            && selectedEmoticonId == preference.getEmoticonRecentId(position)) {
                        break;
                    }
                }
                if (position == EmoticonResource.PAGE_ITEM_NUM) {
                    position = EmoticonResource.PAGE_ITEM_NUM - 1;
                }

                // Moves slots 0 to position-1 down one place, in both the static row and
                // preferences, before slot 0 is written. For example, with the pair at slot 3,
                // slots 2, 1 and 0 move to 3, 2 and 1, and later slots stay put. Copying from high
                // to low keeps each value from being overwritten before it is read.
                for (int j = position; j > 0; j--) {
                    EmoticonResource.emoThumbs[0][j] = EmoticonResource.emoThumbs[0][j - 1];
                    preference.setEmoticonRecent(j, preference.getEmoticonRecentGroup(j - 1), preference.getEmoticonRecentId(j - 1));
                }

                EmoticonResource.emoThumbs[0][0] = EmoticonResource.emoThumbs[emoticonGroupId][selectedEmoticonId - 1];

                preference.setEmoticonRecent(0, emoticonGroupId, selectedEmoticonId);
            } else {
                // A pick from the recent page is resolved to the (group, id) pair stored for that
                // slot, and that pair is then moved to the front in the same way.
                int emoticonRecentGroup = preference.getEmoticonRecentGroup(emoticonIndex);
                int emoticonRecentId = preference.getEmoticonRecentId(emoticonIndex);

                if (emoticonRecentGroup != 0 && emoticonRecentId != 0) {
                    int position;
                    for (position = 0; position < EmoticonResource.PAGE_ITEM_NUM; position++) {
                        if (emoticonRecentGroup == preference.getEmoticonRecentGroup(position)
                                && emoticonRecentId == preference.getEmoticonRecentId(position)) {
                            break;
                        }
                    }

                    for (int j = position; j > 0; j--) {
                        EmoticonResource.emoThumbs[0][j] = EmoticonResource.emoThumbs[0][j - 1];
                        preference.setEmoticonRecent(j, preference.getEmoticonRecentGroup(j - 1), preference.getEmoticonRecentId(j - 1));
                    }
                    EmoticonResource.emoThumbs[0][0] = EmoticonResource.emoThumbs[emoticonRecentGroup][emoticonRecentId - 1];
                    preference.setEmoticonRecent(0, emoticonRecentGroup, emoticonRecentId);
                } else {
                    // If the stored pair has a zero group or id, slot 0 takes the group 0
                    // thumbnail at the tapped slot and stores (0, selectedEmoticonId), without
                    // shifting.
                    EmoticonResource.emoThumbs[0][0] = EmoticonResource.emoThumbs[emoticonGroupId][selectedEmoticonId - 1];
                    preference.setEmoticonRecent(0, emoticonGroupId, selectedEmoticonId);
                }
            }
        }
    }
}
