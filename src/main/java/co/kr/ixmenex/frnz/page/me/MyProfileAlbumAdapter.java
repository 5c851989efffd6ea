/*
 * Supplies one pager page per entry in the shared Photo lists, loading the full-size photo URL
 * with Universal Image Loader and the application's large-list display options. Count and content
 * read the Photo object at call time, so lists the activity refills in place appear after
 * notifyDataSetChanged.
 */
package co.kr.ixmenex.frnz.page.me;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.data.Photo;
import co.kr.ixmenex.frnz.main.BaseApplication;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MyProfileAlbumAdapter extends PagerAdapter {

	Context mContext;
	LayoutInflater mInflater;
	Photo photos;
	boolean shownTitle = true;
	ActionTitle title;

	public MyProfileAlbumAdapter(Context context, Photo photoArr, ActionTitle title) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		photos = photoArr;
		this.title = title;
	}

	@Override
	public int getCount() {
		return photos.id.size();
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		return v == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup pager, final int position) {
		View v = mInflater.inflate(R.layout.profile_album_pager_image, null);
		final ImageView picture = (ImageView) v.findViewById(R.id.profile_album_image);
		picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		ImageLoader.getInstance().displayImage(photos.url.get(position), picture,
				((BaseApplication) mContext.getApplicationContext()).gLargeListOption);
		pager.addView(v);

		return v;
	}

	@Override
	public void destroyItem(ViewGroup pager, int position, Object v) {
		pager.removeView((View) v);
	}

	/**
	 * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, because
	 * the lists are refilled in place.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	private void changeTitle() {
		if (shownTitle) {
			shownTitle = false;
			AlphaAnimation anim = new AlphaAnimation(1, 0);
			anim.setDuration(500);
			title.setVisibility(View.INVISIBLE);
			title.startAnimation(anim);
		} else {
			shownTitle = true;
			AlphaAnimation anim = new AlphaAnimation(0, 1);
			anim.setDuration(500);
			title.startAnimation(anim);
			title.setVisibility(View.VISIBLE);
		}
	}

}
