/*
 * Pages through the user's profile photos, creating one page per entry in photo.id. Each page
 * downloads the thumbUrl at its position into its ImageView and, when tapped, reports the
 * full-image view to MeViewActivity and opens MyProfileAlbumActivity with that URL. Returning
 * POSITION_NONE from getItemPosition has the pager destroy and rebuild every page after a data
 * change, so a Photo swapped in by setPhotoContents is redrawn.
 */
package co.kr.ixmenex.frnz.page.me;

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

public class MyProfilePictureAdapter extends PagerAdapter {
	Context mContext;
	LayoutInflater mInflater;
	PreferencesManager preference;

	Photo photo;

	public MyProfilePictureAdapter(Context ctx, Photo photo) {
		this.mContext = ctx;
		this.mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.photo = photo;
		preference = new PreferencesManager(ctx);
	}

	public void setPhotoContents(Photo photo, String photos) {
		this.photo = photo;
	}

	@Override
	public int getCount() {
		// The count comes from photo.id, so thumbUrl needs at least that many entries for
		// instantiateItem to index.
		return photo.id.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the very view instantiateItem returned, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View v = mInflater.inflate(R.layout.profile_picture_pager, null);

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MeViewActivity) mContext).trackFullImageView();
				
				Intent intent = new Intent(mContext,
						MyProfileAlbumActivity.class);
				intent.putExtra("select_photo", photo.thumbUrl.get(position));
				mContext.startActivity(intent);
			}
		});

		new ImageViewDownloadTask(mContext, photo.thumbUrl.get(position),
				((ImageView) v.findViewById(R.id.profile_picture_image)),
				0, FileManager.POS_MY, false)
				.execute();

		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/* Important!! 오버라이드 */
	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}
}
