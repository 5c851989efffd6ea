package co.kr.ixmenex.frnz.util.AsyncImageLoader.util;

import android.app.Activity;
import android.net.Uri;

import co.kr.ixmenex.frnz.util.CommonUtils;

import java.io.File;

/**
 * Turns a content or file Uri (e.g. a camera result) into its file.
 */
public class UriToFile {

	private Activity activity;

	public UriToFile(Activity activity) {
		this.activity = activity;
	}

	public File uriToFileConvert(Uri uri) {
		// Any uri without the file scheme is first looked up in the media store's DATA column.
		return new File(CommonUtils.getPathFromUri(activity, uri));
	}
}
