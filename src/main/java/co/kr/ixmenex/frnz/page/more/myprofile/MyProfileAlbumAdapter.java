/*
 * Supplies a ViewPager with one image page per entry of the Photo's id list, each page inflated
 * fresh and filled by an asynchronous download of the url at the same position. Tapping any page
 * toggles one shared title view between shown and hidden with a half-second fade, with shownTitle
 * holding the current state. getItemPosition returns POSITION_NONE, so notifyDataSetChanged makes
 * the pager rebuild every page.
 */
package co.kr.ixmenex.frnz.page.more.myprofile;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.data.Photo;
import co.kr.ixmenex.frnz.manager.FileManager;
import co.kr.ixmenex.frnz.util.ImageViewDownloadTask;

public class MyProfileAlbumAdapter extends PagerAdapter {
	LayoutInflater mInflater;
	Context mContext;
	Photo photos;
	boolean shownTitle = true;
	View title;

	public MyProfileAlbumAdapter(Context ctx, Photo photo, View title) {
		mContext = ctx;
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.photos = photo;
		this.title = title;
	}
	
	@Override
	public int getCount() {
		// The page count comes from photos.id, while instantiateItem reads photos.url at the same
		// position, so the two lists must stay the same length.
		return photos.id.size();
	}
	
	@Override
	public boolean isViewFromObject(View v, Object obj) {
		return v == obj;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = mInflater.inflate(R.layout.profile_album_pager_image, null);
		
		ImageView picture = (ImageView)v.findViewById(R.id.profile_album_image);
		picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTitle();
			}
		});
		ImageViewDownloadTask task = new ImageViewDownloadTask(mContext, photos.url.get(position), picture, 0, FileManager.POS_MY, false);
		task.execute();
		
		container.addView(v);
		
		// Returning the page view itself as the key lets isViewFromObject match by identity and
		// destroyItem cast the key back to a View.
		return v;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	
	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	} 
	
	private void changeTitle(){
		
		// Each tap flips shownTitle and picks the fade direction: 1.0 to 0.0 when hiding, 0.0 to
		// 1.0 when showing, both over 500 ms.
		if(shownTitle){
			shownTitle = false;
			// false 가 되면서 사라진다..
			AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(500);
			title.setVisibility(View.INVISIBLE);
			title.startAnimation(anim);
			
		}else{
			shownTitle = true;
			AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setDuration(500);
			title.startAnimation(anim);
			title.setVisibility(View.VISIBLE);
		}
	}
}
