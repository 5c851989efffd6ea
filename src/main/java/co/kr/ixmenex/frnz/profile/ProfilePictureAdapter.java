/*
 * Pages through a profile's photos with one image page each, loading every thumbnail URL through
 * the shared ImageLoader using the application's large-list display options. Tapping a page opens
 * the album screen with that photo selected.
 */
package co.kr.ixmenex.frnz.profile;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.data.Photo;
import co.kr.ixmenex.frnz.main.BaseApplication;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ProfilePictureAdapter extends PagerAdapter{
	LayoutInflater mInflater;
    Context mContext;
    Photo photo;
    String photos;

    public ProfilePictureAdapter(Context ctx, Photo photoData, String photosURL)
    {
        mContext = ctx;
        mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        photo = photoData;
        photos = photosURL;
    }

    @Override
    public int getCount() {
       // The page count comes from photo.id, but each page reads photo.thumbUrl at the same index,
       // so both lists must be at least this long.
       return photo.id.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // The page's root view is itself the key object that instantiateItem returns.
        return v == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {


    	View v = mInflater.inflate(R.layout.profile_picture_pager, null);
    	// The context must be a ProfileViewActivity. The click logs the full-image view through
    	// it, then starts ProfileAlbumActivity with the whole URL list and the tapped thumbnail
    	// URL as the selection.
    	v.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				((ProfileViewActivity)mContext).trackFullImageView();
				Intent intent = new Intent(mContext, ProfileAlbumActivity.class);
				intent.putExtra(ProfileAlbumActivity.ALBUM_URL_LIST, photos);
				intent.putExtra("select_photo", photo.thumbUrl.get(position));
				mContext.startActivity(intent);
			}

		});
    	ImageLoader.getInstance().displayImage(photo.thumbUrl.get(position), (ImageView) v.findViewById(R.id.profile_picture_image), ((BaseApplication)mContext.getApplicationContext()).gLargeListOption);

    	container.addView(v);
	    return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
