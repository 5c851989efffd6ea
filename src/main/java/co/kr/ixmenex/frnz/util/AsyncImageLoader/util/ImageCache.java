package co.kr.ixmenex.frnz.util.AsyncImageLoader.util;

import android.app.Activity;

/**
 * Cache settings for ImageFetcher; the cache itself is Universal Image Loader's.
 */
public class ImageCache {

	public static class ImageCacheParams {
		/**
		 * The default is 5 * 1024 * 1024 = 5,242,880 bytes until setMemCacheSizePercent replaces
		 * it.
		 */
		public int memCacheSize = 5 * 1024 * 1024;

		// Files are cached on disk by Universal Image Loader, so no folder of its own is kept.
		public ImageCacheParams(Activity activity, String uniqueName) {
		}

		/**
		 * Sets the memory cache to this share (0.01 to 0.8) of the app's maximum memory.
		 */
		public void setMemCacheSizePercent(float percent) {
			if (percent < 0.01f || percent > 0.8f)
				throw new IllegalArgumentException("percent must be between 0.01 and 0.8");
			// For example, 0.25 of a 64 MiB heap (67,108,864 bytes) gives 16,777,216 bytes.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
		}
	}
}
