package co.kr.ixmenex.frnz.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import co.kr.ixmenex.frnz.R;

/**
 * Row (or column) of dots, one per page of the pager; the filled dot follows the current page.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private boolean mCentered, mSnap;
	private int mOrientation;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage, mSnapPage, mScrollState;
	private float mPageOffset;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, R.attr.vpiCirclePageIndicatorStyle, 0);
		mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered, true);
		mSnap = a.getBoolean(R.styleable.CirclePageIndicator_snap, false);
		mOrientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation, LinearLayout.HORIZONTAL);
		mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius, 3 * density);
		mPaintPage.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, 0));
		mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, 0xFFFFFFFF));
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, 0xFFDDDDDD));
		mPaintStroke.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, density));
		a.recycle();
	}

	public void setCentered(boolean centered) {
		mCentered = centered;
		invalidate();
	}

	public void setFillColor(int color) {
		mPaintFill.setColor(color);
		invalidate();
	}

	public void setPageColor(int color) {
		mPaintPage.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		mPaintStroke.setColor(color);
		invalidate();
	}

	public void setStrokeWidth(int width) {
		mPaintStroke.setStrokeWidth(width);
		invalidate();
	}

	private int getCount() {
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		boolean horizontal = mOrientation == LinearLayout.HORIZONTAL;
		int size = horizontal ? getWidth() : getHeight();
		int padStart = horizontal ? getPaddingLeft() : getPaddingTop();
		int padEnd = horizontal ? getPaddingRight() : getPaddingBottom();
		int crossStart = horizontal ? getPaddingTop() : getPaddingLeft();
		int crossEnd = horizontal ? getHeight() - getPaddingBottom() : getWidth() - getPaddingRight();
		// 점 사이 간격은 반지름만큼: 점 하나가 3 * radius 를 차지한다.
		float step = mRadius * 3;
		float first = padStart + mRadius;
		if (mCentered) {
			first += (size - padStart - padEnd - (count * step - mRadius)) / 2;
		}
		float cross = (crossStart + crossEnd) / 2f;
		float strokeRadius = mRadius - mPaintStroke.getStrokeWidth() / 2;
		for (int i = 0; i < count; i++) {
			float pos = first + i * step;
			float x = horizontal ? pos : cross, y = horizontal ? cross : pos;
			if (mPaintPage.getAlpha() > 0) {
				canvas.drawCircle(x, y, strokeRadius, mPaintPage);
			}
			if (mPaintStroke.getStrokeWidth() > 0) {
				canvas.drawCircle(x, y, strokeRadius, mPaintStroke);
			}
		}
		float pos = first + (mSnap ? mSnapPage : mCurrentPage + mPageOffset) * step;
		canvas.drawCircle(horizontal ? pos : cross, horizontal ? cross : pos, mRadius, mPaintFill);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		int length = (int) (count * 3 * mRadius - mRadius) + 1;
		int thickness = (int) (2 * mRadius) + 1;
		if (mOrientation == LinearLayout.HORIZONTAL) {
			setMeasuredDimension(resolveSize(length + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
					resolveSize(thickness + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
		} else {
			setMeasuredDimension(resolveSize(thickness + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
					resolveSize(length + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mSnapPage = view.getCurrentItem();
		mPageOffset = 0;
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = mSnapPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mSnapPage = position;
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPageOffset = 0;
		}
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
