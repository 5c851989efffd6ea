/*
 * Pages through the user's profile photos in a ViewPager, with one page per entry in photo.id,
 * each showing the thumbnail at that index loaded in the background. Tapping a page records a
 * full-image view on MyProfileInfoActivity and opens the album with that thumbnail URL selected,
 * so the context must be that activity.
 */
package co.kr.ixmenex.frnz.page.more.myprofile;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.data.Photo;
import co.kr.ixmenex.frnz.manager.FileManager;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.util.ImageViewDownloadTask;

public class MyProfilePictureAdapter extends PagerAdapter
{
	LayoutInflater mInflater;
	Context mContext;
	Photo photo;
	
	PreferencesManager preference;
	
	public MyProfilePictureAdapter(Context ctx, Photo photo)
	{
		mContext = ctx;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.photo = photo;
		preference = new PreferencesManager(ctx);
	}

	public void setPhotoContents(Photo photo, String path)
	{
		this.photo = photo;
	}
	
	@Override
	public int getCount()
	{
		// thumbUrl is read at the same positions, so it must hold at least as many entries as id.
		return this.photo.id.size();

	}

	@Override
	public boolean isViewFromObject(View v, Object o)
	{
		// instantiateItem returns the page view itself as its key, so an identity comparison
		// matches page to key.
		return v==o;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) 
	{
	View v = mInflater.inflate(R.layout.profile_picture_pager, null);
	v.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			((MyProfileInfoActivity)mContext).trackFullImageView();
			Intent intent = new Intent(mContext, MyProfileAlbumActivity.class);
			intent.putExtra("select_photo", photo.thumbUrl.get(position));
			mContext.startActivity(intent);
		}
	});
	new ImageViewDownloadTask(mContext, photo.thumbUrl.get(position), (ImageView)v.findViewById(R.id.profile_picture_image), 0, FileManager.POS_MY, false).execute();
	container.addView(v);
	return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View)object);
		
	}
	
	@Override
	public int getItemPosition(Object object) 
	{
		// Marks every page as changed, so after notifyDataSetChanged the pager rebuilds all pages
		// from the new photo contents.
		return POSITION_NONE;
	}
}
