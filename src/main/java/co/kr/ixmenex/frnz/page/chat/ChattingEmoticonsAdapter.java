/*
 * Shows the emoticon picker as pages of a ViewPager, eight image slots per page. Each slot's
 * position in the flat emoticon arrays is computed from the page number and the slot offset.
 * Tapping a slot sends that emoticon's key through the hosting ChattingRoom activity.
 */
package co.kr.ixmenex.frnz.page.chat;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.kr.ixmenex.frnz.R;

/**
 * Pages are keyed by their own root view: instantiateItem returns the inflated view, and
 * isViewFromObject and destroyItem rely on that.
 */
public class ChattingEmoticonsAdapter extends PagerAdapter {
	/**
	 * Must be a ChattingRoom, because the click handler casts it to one to send the emoticon.
	 */
	Context mContext;
	LayoutInflater mInflater;

	public ChattingEmoticonsAdapter(Context cxt) {
		mContext = cxt;
		mInflater = (LayoutInflater) cxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Integer division, so only complete pages count; for example, 20 images with 8 per page
		// give 2 pages.
		return Emoticons.emoImgs.length / Emoticons.PAGE_ITEM_NUM;
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		return v == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated without a parent so that it can be attached explicitly with addView below.
		View v = mInflater.inflate(R.layout.chatting_emoticon_layout, null);

		// Offsets 0 to 7 fill the layout's eight slots in order.
		setEmoticonImg((ImageView) v.findViewById(R.id.emoticon_1), position, 0);
		setEmoticonImg((ImageView) v.findViewById(R.id.emoticon_2), position, 1);
		setEmoticonImg((ImageView) v.findViewById(R.id.emoticon_3), position, 2);
		setEmoticonImg((ImageView) v.findViewById(R.id.emoticon_4), position, 3);
		setEmoticonImg((ImageView) v.findViewById(R.id.emoticon_5), position, 4);
		setEmoticonImg((ImageView) v.findViewById(R.id.emoticon_6), position, 5);
		setEmoticonImg((ImageView) v.findViewById(R.id.emoticon_7), position, 6);
		setEmoticonImg((ImageView) v.findViewById(R.id.emoticon_8), position, 7);
		
		container.addView(v);
		return v;
	}

	private void setEmoticonImg(ImageView v, final int position, final int offset) {
		// Flat index is page times PAGE_ITEM_NUM plus offset; for example, with 8 per page, page 2
		// slot 3 maps to index 19.
		v.setImageResource(Emoticons.emoThumbs[Emoticons.PAGE_ITEM_NUM
				* position + offset]);
		// position and offset are captured, so the key sent on click matches the thumbnail shown.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ChattingRoom) mContext)
						.sendEmoticonMsg(Emoticons.emoStrs[position
								* Emoticons.PAGE_ITEM_NUM + offset]);
			}
		});
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		container.removeView((View) obj);
	}
}
