package co.kr.ixmenex.frnz.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * App-private folders by position, and a bitmap file cache keyed by image url.
 * POS_TEMP lies in the cache dir (the system may clear it); POS_PERM and POS_MY in the files dir.
 */
public class FileManager {

	public static final int POS_TEMP = 0;
	public static final int POS_PERM = 1;
	public static final int POS_MY = 2;

	private static final String TAG = "FileManager";

	public static String getPath(Activity activity, int pos) {
		return dir(activity, pos).getAbsolutePath();
	}

	private static File dir(Context context, int pos) {
		File dir = pos == POS_TEMP ? new File(context.getCacheDir(), "temp")
				: new File(context.getFilesDir(), pos == POS_MY ? "my" : "perm");
		// The folder is made on each call. An existing folder is fine, and the result is not
		// checked.
		dir.mkdirs();
		return dir;
	}

	private static File cacheFile(Context context, String url, int pos) {
		// The name is the url's hashCode in hex, so two urls with the same hashCode share one
		// file. The same url under different positions gets separate files.
		return new File(dir(context, pos), "img_" + Integer.toHexString(url.hashCode()));
	}

	/**
	 * The cached bitmap of url, or null when it isn't cached.
	 */
	public static Bitmap getCacheBitmapFile(Context context, String url, int pos) {
		if (url == null)
			return null;
		File file = cacheFile(context, url, pos);
		// decodeFile also gives null for a file it cannot read as an image.
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	public static void saveCacheBitmapFile(Context context, String url, Bitmap bitmap, int pos) {
		if (url == null || bitmap == null)
			return;
		try {
			FileOutputStream out = new FileOutputStream(cacheFile(context, url, pos));
			// PNG keeps transparency, and PNG ignores the quality value; other bitmaps go to JPEG
			// at 90. An existing file for the url is overwritten.
			bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			Log.w(TAG, e);
		}
	}
}
