/*
 * Shows one image full screen, taking its URL from the FULL_PROFILE_PICTURE extra.
 * FullImageDownloadTask shows a progress dialog when constructed, then loads the bitmap from the
 * temp cache or downloads and caches it in call(). It closes the dialog when it sets the bitmap or
 * falls back to the no-image drawable.
 */
package co.kr.ixmenex.frnz.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import co.kr.ixmenex.frnz.util.CommonUtils;
import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.manager.FileManager;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;

import java.net.URL;

public class FullImageActivity extends BaseActivity {
	
	public static final String FULL_PROFILE_PICTURE = "full_profile_pic";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_image_layout);
		new FullImageDownloadTask(this, getIntent().getStringExtra(FULL_PROFILE_PICTURE), (ImageView)findViewById(R.id.full_img)).execute();
	}
	
	public class FullImageDownloadTask extends BaseAsyncTask<Bitmap> {
		
		String imgUrl;
		ImageView iv;
		
		public FullImageDownloadTask(Context context, String imgUrl, ImageView iv) {
			super(context);
			this.imgUrl = imgUrl;
			this.iv = iv;
			// The dialog opens in the constructor, before execute is called.
			DialogView.progressDialogShow(FullImageActivity.this);
		}

		@Override
		public Bitmap call() throws Exception {
			// The cache is checked first; on a miss the image is downloaded and saved under the
			// same URL key, so the next open is served from the cache.
			Bitmap bitmap = FileManager.getCacheBitmapFile(this.context, this.imgUrl, FileManager.POS_TEMP);
			
			// 이미지가 없으므로 서버에서 다운로드 한다.
			if(bitmap == null) {
            	URL url = new URL(this.imgUrl);
            	bitmap = CommonUtils.decodeUrl(url);
            	FileManager.saveCacheBitmapFile(this.context, this.imgUrl,  bitmap, FileManager.POS_TEMP);
			}
            return bitmap;
		}

		@Override
		protected void onSuccess(Bitmap bitmap) throws Exception {
			DialogView.progressDialogClose();
			this.iv.setImageBitmap(bitmap);
		}

		@Override
		protected void onAuthFail() {}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			DialogView.progressDialogClose();
			this.iv.setImageResource(R.drawable.no_image);
		}
	}
}
