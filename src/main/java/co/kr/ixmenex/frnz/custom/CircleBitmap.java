/*
 * Makes round copies of bitmaps and shows them in ImageViews, downloading remote images when no
 * cached copy exists. get paints the source through a clamped BitmapShader into a same-sized ARGB
 * bitmap, optionally over a translucent white disc that leaves a ring. getAndSetImageView checks
 * the file cache first and otherwise starts a BitmapDownloadTask. The task downloads the image,
 * caches the raw bitmap and rounds it on success, or on failure shows one of two placeholders
 * picked by largeFlag.
 */
package co.kr.ixmenex.frnz.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import co.kr.ixmenex.frnz.util.CommonUtils;
import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.manager.FileManager;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;

import java.net.URL;

public class CircleBitmap {

    /**
     * Chooses the failure placeholder. It is shared by every task started from this instance and
     * read only when a failure is handled.
     */
    boolean largeFlag = false;

    /**
     * The radius comes from the width alone while the center uses both dimensions, so the result
     * is a full circle only for square input. With background, a 100x100 bitmap gets a white disc
     * of radius 50 under the image at radius 46, leaving a 4 px ring.
     */
    public static Bitmap get(Bitmap bitmap, boolean background) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);

        Canvas c = new Canvas(output);

        Paint background_paint = new Paint();

        if (background) {
            // An alpha of 0x80 makes this white disc half transparent.
            background_paint.setColor(Color.parseColor("#80ffffff"));
            background_paint.setAntiAlias(true);
            c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                    bitmap.getWidth() / 2, background_paint);
            c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                    bitmap.getWidth() / 2 - 4, paint);
        } else {
            // An alpha of 00 makes this circle invisible, so only the image circle at radius
            // width/2 - 1 shows.
            background_paint.setColor(Color.parseColor("#00ff0000"));
            c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2 - 1, background_paint);
            c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                    bitmap.getWidth() / 2 - 1, paint);
        }

        return output;
    }

    public static Bitmap get(Context ctx, int resource, boolean background) {
        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), resource);
        return get(bitmap, background);
    }

    /**
     * A cache hit is rounded and set right away; a miss sets the view later from onSuccess. This
     * overload leaves largeFlag as it was.
     */
    public void getAndSetImageView(Context ctx, String imgUrl, ImageView iv, boolean background, int key) {
        Bitmap cache = FileManager.getCacheBitmapFile(ctx, imgUrl, key);
        if (cache != null) {
            iv.setImageBitmap(CircleBitmap.get(cache, background));
        } else {
            new BitmapDownloadTask(ctx, imgUrl, iv, background, key).showProgress(false).execute();
        }
    }

    public void getAndSetImageView(Context ctx, String imgUrl, ImageView iv, boolean background, int key, boolean largeFlag) {
        // Set before the task starts, because onException reads it.
        this.largeFlag = largeFlag;
        Bitmap cache = FileManager.getCacheBitmapFile(ctx, imgUrl, key);
        if (cache != null) {
            iv.setImageBitmap(CircleBitmap.get(cache, background));
        } else {
            new BitmapDownloadTask(ctx, imgUrl, iv, background, key).showProgress(false).execute();
        }
    }


    public class BitmapDownloadTask extends BaseAsyncTask<Bitmap> {

        String imgUrl;
        ImageView iv;
        boolean background = false;
        int key;

        public BitmapDownloadTask(Context context, String img, ImageView iv, boolean background, int key) {
            super(context);
            this.imgUrl = img;
            this.iv = iv;
            this.background = background;
            this.key = key;
        }

        @Override
        public Bitmap call() throws Exception {
            URL path = new URL(imgUrl);
            Bitmap bitmap = CommonUtils.decodeUrl(path);
            // The unrounded bitmap is cached, so both the cache path and onSuccess round it at
            // display time.
            FileManager.saveCacheBitmapFile(context, imgUrl, bitmap, key); // 스토리지에 캐싱
            return bitmap;
        }

        @Override
        protected void onAuthFail() {
        }

        @Override
        protected void onSuccess(Bitmap arg0) throws Exception {
            iv.setImageBitmap(CircleBitmap.get(arg0, background));
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // Picks the larger profile placeholder or the feed placeholder, depending on the
            // flag's value at failure time.
            if (largeFlag) {
                iv.setImageResource(R.drawable.userprofile_thumb_non);
            } else {
                iv.setImageResource(R.drawable.feed_body_thumb_non);
            }
        }
    }

}
