package co.kr.ixmenex.frnz.util.AsyncImageLoader.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads gallery thumbnails through Universal Image Loader, at the set size, and keeps them in its
 * own memory cache.
 */
public class ImageFetcher {

	/**
	 * Used as both the width and the height of the decode target.
	 */
	private int imageSize;
	private int loadingImage;
	private boolean exitTasksEarly;
	private LruMemoryCache memCache;

	public ImageFetcher(Activity activity, int imageSize) {
		this.imageSize = imageSize;
	}

	public void setImageSize(int size) {
		imageSize = size;
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		// The memory cache exists only after this call. Before it, loadImage neither reads nor
		// stores bitmaps here.
		memCache = new LruMemoryCache(cacheParams.memCacheSize);
	}

	public void setPauseWork(boolean pauseWork) {
		// pause and resume act on the shared ImageLoader singleton, so they affect every display
		// in the app, not only this fetcher's.
		if (pauseWork)
			ImageLoader.getInstance().pause();
		else
			ImageLoader.getInstance().resume();
	}

	// While set, no new loads are started (the screen is going away).
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
	}

	// Nothing waits to be written: UIL stores each file as it loads.
	public void flushCache() {
	}

	public void closeCache() {
		if (memCache != null)
			memCache.clear();
	}

	/**
	 * data holds the MediaStore image id ("imageColumnIndex") and file path ("imageFileIndex").
	 */
	public void loadImage(Bundle data, ImageView imageView, int kind) {
		// The cache key is this file uri. UIL passes the same string back as imageUri in
		// onLoadingComplete, so puts and gets match.
		String uri = "file://" + data.getString("imageFileIndex");
		Bitmap cached = memCache != null ? memCache.get(uri) : null;
		if (cached != null) {
			// Cancelling first stops an older load still bound to this recycled view from
			// overwriting the cached bitmap later.
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		// This is checked after the cache lookup, so cached bitmaps still appear while the screen
		// is exiting.
		if (exitTasksEarly)
			return;
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loadingImage)
				.resetViewBeforeLoading(true).considerExifParams(true).build();
		ImageLoader.getInstance().displayImage(uri, new ImageViewAware(imageView), options,
				new ImageSize(imageSize, imageSize), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (memCache != null && loadedImage != null)
							memCache.put(imageUri, loadedImage);
					}
				}, null);
	}
}
