package co.kr.ixmenex.frnz.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a GIF resource through Movie: its first frame while still, the whole animation once on
 * play().
 */
public class GifView extends View {
	private Movie mMovie;
	private long mStart;
	private boolean mPlaying;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie draws only on a software layer.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setGIFResource(int resId) {
		mMovie = Movie.decodeStream(getResources().openRawResource(resId));
		mPlaying = false;
		requestLayout();
		invalidate();
	}

	public void play() {
		mPlaying = mMovie != null;
		mStart = SystemClock.uptimeMillis();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = mMovie == null ? 0 : mMovie.width(), h = mMovie == null ? 0 : mMovie.height();
		setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			return;
		}
		int time = 0;
		if (mPlaying) {
			time = (int) (SystemClock.uptimeMillis() - mStart);
			if (time >= mMovie.duration()) {
				mPlaying = false;
				time = 0;
			}
		}
		mMovie.setTime(time);
		// 뷰 크기에 맞춰 비율을 유지해 가운데에 그린다.
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float scale = Math.min((float) w / mMovie.width(), (float) h / mMovie.height());
		canvas.save();
		canvas.translate(getPaddingLeft() + (w - mMovie.width() * scale) / 2, getPaddingTop() + (h - mMovie.height() * scale) / 2);
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		if (mPlaying) {
			invalidate();
		}
	}
}
