/*
 * Looks up a video through CommonUtils.getYouTubeVideoTitle and builds a small JSON object holding
 * its title and default thumbnail URL. onSuccess tags this object with the video id before passing
 * it to the listener. A missing title produces a plain Exception, and any failure goes straight to
 * listener.onException without base-class handling.
 */
package co.kr.ixmenex.frnz.tasks;

import android.content.Context;

import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.CommonUtils;

import org.json.JSONObject;

public class LoadYouTubeVideoInfoTask extends BaseAsyncTask<JSONObject>
{
	String videoId;
	PostTaskListener listener;
	
	public LoadYouTubeVideoInfoTask(Context context, String id, PostTaskListener listener)
	{
		super(context);
		videoId = id;
		this.listener = listener;
	}
	
	@Override
	public JSONObject call() throws Exception 
	{
		JSONObject result = CommonUtils.getYouTubeVideoTitle(videoId);
		// The thumbnails object and then its "default" entry are each read with getString and
		// parsed again into a JSONObject to reach the url field.
		JSONObject snippet = new JSONObject(result.getString("thumbnails"));
		JSONObject defaultImage = new JSONObject(snippet.getString("default"));
		if(result == null || result.isNull("title"))
			throw new Exception();
		// Only title and thumbnail_url are copied into a fresh object; the rest of the lookup
		// result is discarded.
		JSONObject vidoeInfo = new JSONObject();
		vidoeInfo.put("title", result.getString("title"));
		vidoeInfo.put("thumbnail_url", defaultImage.getString("url"));
		
		return vidoeInfo;
	}
	
	@Override
	protected void onSuccess(JSONObject result) throws Exception 
	{
		// The video id is added here because the object built in call() does not include it.
		result.put("video_id", videoId);
		listener.onSuccess(result);
	}
	
	@Override
	protected void onException(Exception e) throws RuntimeException 
	{
		listener.onException(e);
	}
}
