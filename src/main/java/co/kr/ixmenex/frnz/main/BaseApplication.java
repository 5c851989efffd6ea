package co.kr.ixmenex.frnz.main;

import android.app.Application;
import android.graphics.Color;

import co.kr.ixmenex.frnz.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Sets up Universal Image Loader once for the app and keeps the display options the adapters use.
 */
public class BaseApplication extends Application {

	public DisplayImageOptions gSmallCircleOption;
	public DisplayImageOptions gLargeCircleOption;
	public DisplayImageOptions gLargeListOption;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.threadPoolSize(3).diskCacheSize(50 * 1024 * 1024).build());

		gSmallCircleOption = circle().displayer(new CircleBitmapDisplayer()).build();
		// The large one keeps the translucent white ring of CircleBitmap.get(bitmap, true).
		gLargeCircleOption = circle().displayer(new CircleBitmapDisplayer(Color.parseColor("#80ffffff"), 4)).build();
		gLargeListOption = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.empty_photo).showImageOnFail(R.drawable.empty_photo)
				.resetViewBeforeLoading(true).build();
	}

	private DisplayImageOptions.Builder circle() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.userprofile_thumb_non)
				.showImageOnFail(R.drawable.userprofile_thumb_non);
	}
}
