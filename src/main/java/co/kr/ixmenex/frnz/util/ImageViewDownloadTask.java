/*
 * Loads a bitmap into an ImageView, reading FileManager's cache first and otherwise decoding it
 * from the URL. A placeholder resource is set before loading, and a bitmap that did not come from
 * the cache is written to it on success. When the context is a MeViewActivity, PeopleViewActivity
 * or ProfileViewActivity the image is converted to grayscale before display. cachFlag carries the
 * cache hit from call to onSuccess.
 */
package co.kr.ixmenex.frnz.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.manager.FileManager;
import co.kr.ixmenex.frnz.page.me.MeViewActivity;
import co.kr.ixmenex.frnz.page.people.PeopleViewActivity;
import co.kr.ixmenex.frnz.profile.ProfileViewActivity;

import java.net.URL;

public class ImageViewDownloadTask extends  BaseAsyncTask<Bitmap>{

	String imgUrl;
	ImageView iv;
	int loadingRscId;
	int pos;
	Dialog mDialog;
	/**
	 * Separate from the base class flag set by showProgress; this task opens and closes its own
	 * dialog.
	 */
	boolean showProgress;
	boolean cachFlag=false;
	
	public ImageViewDownloadTask(Context context, String imgUrl, ImageView iv, int loadingRscId, int pos, boolean showProgress)
	{
		super(context);
		this.imgUrl = imgUrl;
		this.iv = iv;
		this.loadingRscId = loadingRscId;
		this.pos = pos;
		this.showProgress = showProgress;
	}
	
	@Override
	protected void onPreExecute() throws Exception {
		super.onPreExecute();
		
		// A resource id of 0 keeps whatever the view already shows.
		if(loadingRscId!=0)
			iv.setImageResource(loadingRscId);
		if(showProgress)
			DialogView.progressDialogShow(context);
	}

	@Override
	public Bitmap call() throws Exception {
		Bitmap img;
		img = FileManager.getCacheBitmapFile(context, imgUrl,pos);
		if(img != null)
		{
			cachFlag=true;
			return img;
		}
		else
		{
			URL imgURL = new URL(imgUrl);
			// decodeUrl returns null when the data cannot be decoded.
			Bitmap map = CommonUtils.decodeUrl(imgURL);
			return map;
		}
	}

	@Override
	protected void onSuccess(Bitmap t) throws Exception {
		if(!cachFlag)
			FileManager.saveCacheBitmapFile(context, imgUrl, t, pos);
		
		Bitmap map;
		if( ( context instanceof MeViewActivity ) ||
			( context instanceof PeopleViewActivity ) ||
			( context instanceof ProfileViewActivity ))
		{
			map = CommonUtils.toGrayscale(t);
		}
		else
			map = t;
		iv.setImageBitmap(map);
		if(showProgress)
			DialogView.progressDialogClose();
	}

	/**
	 * Does not call the base handler, so failures are neither logged nor checked for
	 * AuthException; only the dialog is closed.
	 */
	@Override
	protected void onException(Exception e) throws RuntimeException {
		if(showProgress)
			DialogView.progressDialogClose();
	}

	@Override
	protected void onAuthFail() {
		
	}
	
}
