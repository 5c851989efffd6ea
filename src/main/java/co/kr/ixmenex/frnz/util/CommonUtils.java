package co.kr.ixmenex.frnz.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.data.LinkObjectText;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.page.chat.room.SingleChattingRoom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Small helpers shared by the screens: times, distances, hashtags, images, uris.
 */
public class CommonUtils {

	/** Server times look like "2015-03-01 13:05:00". */
	private static final String SERVER_DATE = "yyyy-MM-dd HH:mm:ss";
	/** A new visitor who came within this many minutes is shown for free. */
	private static final int FREE_VISIT_MINUTES = 60;
	/**
	 * Matches letters and digits of any script plus underscore, so "#" alone matches nothing. In
	 * "hi #café_1!" it finds "#café_1" with start 3 and end 10.
	 */
	private static final Pattern HASHTAG = Pattern.compile("#[\\p{L}\\p{N}_]+");

	private static Date parse(String date) {
		try {
			// A new format per call, because SimpleDateFormat is not thread-safe. Locale.US keeps
			// digit parsing independent of the device locale. A null or malformed date returns
			// null.
			return new SimpleDateFormat(SERVER_DATE, Locale.US).parse(date);
		} catch (Exception e) {
			return null;
		}
	}

	private static String relative(Context context, String date, boolean people) {
		Date d = parse(date);
		// An unparseable time is shown as the raw server string.
		if (d == null)
			return date;
		// Whole minutes, truncated. A time in the future gives a negative count, which lands in
		// the first branch and shows as 1 minute.
		long min = (System.currentTimeMillis() - d.getTime()) / 60000;
		if (min < 60)
			return people ? context.getString(R.string.written_in_1hour)
					: Math.max(1, min) + context.getString(R.string.written_in_min_unit);
		// Hours are truncated, so 90 minutes shows as 1 hour.
		if (min < 24 * 60)
			return min / 60 + context.getString(R.string.written_in_hour_unit);
		// Anything a day or more old shows its date, for example "2015.03.01".
		return new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(d);
	}

	/** "5 min", "3 hours", or the day for older posts. */
	public static String getFeedWrittenTime(Context context, String date) {
		return relative(context, date, false);
	}

	/** Last login: "within 1 hour", "3 hours", or the day. */
	public static String getPeopleTime(Context context, String date) {
		return relative(context, date, true);
	}

	public static boolean getVisitInTime(Context context, String visitDate) {
		Date d = parse(visitDate);
		// 60 * 60000L = 3,600,000 ms, and the L keeps the product long. A visit dated in the
		// future also counts as within the hour.
		return d != null && System.currentTimeMillis() - d.getTime() < FREE_VISIT_MINUTES * 60000L;
	}

	public static String getProcessedDistance(String distance) {
		// The distance formatting lives in UserProfile, and a throwaway profile reuses it.
		UserProfile p = new UserProfile();
		p.setDistance(distance);
		return p.getProcessedDistance();
	}

	/** Each "#word" of text with its offsets; textSpan includes the '#'. */
	public static ArrayList<LinkObjectText> getHashTagTexts(String text) {
		ArrayList<LinkObjectText> list = new ArrayList<LinkObjectText>();
		Matcher m = HASHTAG.matcher(text);
		while (m.find()) {
			LinkObjectText link = new LinkObjectText();
			link.start = m.start();
			link.end = m.end();
			link.textSpan = m.group();
			list.add(link);
		}
		return list;
	}

	/** The file path of a content or file uri. */
	public static String getPathFromUri(Activity activity, Uri uri) {
		// File uris are used as they are, with no query.
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		Cursor c = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		String path = null;
		if (c != null) {
			if (c.moveToFirst())
				path = c.getString(0);
			c.close();
		}
		// Falls back to the uri's own path when the cursor is null or empty, or the column holds
		// null.
		return path != null ? path : uri.getPath();
	}

	/** The media store uri of an image file, or a file uri when it isn't in the media store. */
	public static Uri getUriFromPath(Activity activity, String path) {
		Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + " = ?", new String[] { path }, null);
		Uri uri = null;
		if (c != null) {
			if (c.moveToFirst())
				uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
			c.close();
		}
		// A file missing from the media store still gets a usable file uri.
		return uri != null ? uri : Uri.fromFile(new File(path));
	}

	/**
	 * Title and default thumbnail of a YouTube video from its oEmbed reply, in the shape
	 * {"title":..., "thumbnails":{"default":{"url":...}}}.
	 */
	public static JSONObject getYouTubeVideoTitle(String videoId) throws Exception {
		String watch = "https://www.youtube.com/watch?v=" + videoId;
		HttpURLConnection con = (HttpURLConnection) new URL("https://www.youtube.com/oembed?url="
				+ URLEncoder.encode(watch, "UTF-8") + "&format=json").openConnection();
		// 10 s to connect and 10 s per read, so a stalled reply fails instead of hanging.
		con.setConnectTimeout(10000);
		con.setReadTimeout(10000);
		InputStream in = con.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		// Decoded as UTF-8 so non-ASCII titles survive.
		JSONObject oembed = new JSONObject(out.toString("UTF-8"));
		JSONObject result = new JSONObject();
		// A missing "title" throws JSONException. A missing thumbnail becomes "" through
		// optString.
		result.put("title", oembed.getString("title"));
		result.put("thumbnails", new JSONObject().put("default", new JSONObject().put("url", oembed.optString("thumbnail_url"))));
		return result;
	}

	/** flags -1 adds none. */
	public static void openSingleChattingRoom(Activity activity, String nickname, String userId, String profileImg, int flags) {
		Intent i = new Intent(activity, SingleChattingRoom.class);
		i.putExtra("nickname", nickname);
		i.putExtra("user_id", userId);
		i.putExtra("profile_img", profileImg);
		// -1 means no flags. Adding 0 would change nothing anyway.
		if (flags != -1)
			i.addFlags(flags);
		activity.startActivity(i);
	}

	/** The picture at url, decoded (null where it does not decode); the stream is closed after. */
	public static Bitmap decodeUrl(URL url) throws java.io.IOException {
		InputStream is = url.openStream();
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}
	}

	/**
	 * The largest power-of-two inSampleSize for the bounds in options that keeps the longer side
	 * at or above the screen's matching side.
	 */
	public static int getSampleSize(BitmapFactory.Options options, int screenWidth, int screenHeight) {
		// options must already hold the decoded bounds (outWidth and outHeight). For example, a
		// 4000x3000 photo with a 1080-wide screen: 4000/2 = 2000 >= 1080, but 4000/4 = 1000 <
		// 1080, so the result is 2.
		int longSide = Math.max(options.outWidth, options.outHeight);
		// A square image counts as portrait and is compared with screenHeight.
		int targetSide = options.outWidth > options.outHeight ? screenWidth : screenHeight;
		int sampleSize = 1;
		// A target of zero or less returns 1.
		while (targetSide > 0 && longSide / (sampleSize * 2) >= targetSide) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	public static Bitmap toGrayscale(Bitmap bmp) {
		Bitmap gray = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 gives gray while keeping alpha.
		cm.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		new Canvas(gray).drawBitmap(bmp, 0, 0, paint);
		return gray;
	}

	/**
	 * A blurred copy: a box blur of the given radius, across and then down.
	 */
	public static Bitmap fastblur(Bitmap src, int radius) {
		int w = src.getWidth(), h = src.getHeight();
		// Holds w*h ints, so a 1000x1000 bitmap takes 4 MB here on top of the output bitmap.
		int[] pix = new int[w * h];
		src.getPixels(pix, 0, w, 0, 0, w, h);
		if (radius >= 1) {
			// The first pass runs over rows (pixel step 1, next row w apart). The second runs over
			// columns (pixel step w, next column 1 apart) and reads the first pass's results.
			boxBlur(pix, w, h, 1, w, radius);
			boxBlur(pix, h, w, w, 1, radius);
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pix, 0, w, 0, 0, w, h);
		return out;
	}

	/** Blurs each of lines lines of len pixels; step is the distance between pixels of a line. */
	private static void boxBlur(int[] pix, int len, int lines, int step, int lineStep, int r) {
		// Each line is copied first so the averages use this pass's input, not values already
		// written back.
		int[] line = new int[len];
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			for (int i = 0; i < len; i++)
				line[i] = pix[base + i * step];
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the ends and n counts only real pixels. With r = 2, i =
				// 0 averages 3 pixels, not 5. The cost grows with len * r.
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++, n++) {
					int c = line[k];
					// >>> keeps alpha from sign-extending. Each sum is at most 255 * (2r + 1),
					// well inside int.
					a += c >>> 24;
					red += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
				}
				// Integer division truncates each channel.
				pix[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}
}
