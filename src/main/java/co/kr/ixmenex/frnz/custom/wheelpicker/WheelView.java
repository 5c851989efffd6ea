package co.kr.ixmenex.frnz.custom.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of the adapter's items; the item between the two lines is the current one.
 * Dragging or flinging turns it, and it settles on the nearest item.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter mAdapter;
	private int mCurrentItem;
	/** How far the wheel is turned past the current item, in pixels. */
	private float mOffset;
	private int mItemHeight;
	private int mLastScrollY;
	private final SparseArray<View> mItemViews = new SparseArray<View>();
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<OnWheelClickedListener>();
	private final Paint mLinePaint = new Paint();
	private final Scroller mScroller;
	private final GestureDetector mDetector;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mLinePaint.setColor(0xFFCCCCCC);
		mLinePaint.setStrokeWidth(2);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				doScroll(distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				int max = getCount() * getItemHeight();
				mLastScrollY = 0;
				mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -max, max);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int index = mCurrentItem + Math.round((e.getY() - getHeight() / 2f + mOffset) / getItemHeight());
				if (index >= 0 && index < getCount()) {
					for (OnWheelClickedListener listener : mClickingListeners) {
						listener.onItemClicked(WheelView.this, index);
					}
				}
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		mItemHeight = 0;
		mItemViews.clear();
		mOffset = 0;
		setCurrentItem(mCurrentItem);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		index = Math.max(0, Math.min(index, getCount() - 1));
		mScroller.forceFinished(true);
		mOffset = 0;
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			notifyChanged(old);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		mClickingListeners.add(listener);
	}

	private void notifyChanged(int oldValue) {
		for (OnWheelChangedListener listener : mChangingListeners) {
			listener.onChanged(this, oldValue, mCurrentItem);
		}
	}

	private int getCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	/**
	 * Height of one row, taken from the first item's view.
	 */
	private int getItemHeight() {
		if (mItemHeight == 0 && getCount() > 0) {
			View v = mAdapter.getItem(0, null, null);
			v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mItemHeight = v.getMeasuredHeight();
		}
		return Math.max(1, mItemHeight);
	}

	private void doScroll(float dy) {
		int h = getItemHeight(), count = getCount(), old = mCurrentItem;
		mOffset += dy;
		while (mOffset > h / 2f && mCurrentItem < count - 1) {
			mCurrentItem++;
			mOffset -= h;
		}
		while (mOffset < -h / 2f && mCurrentItem > 0) {
			mCurrentItem--;
			mOffset += h;
		}
		// 처음과 끝 항목 너머로는 돌지 않는다.
		if (mCurrentItem == 0 && mOffset < 0 || mCurrentItem >= count - 1 && mOffset > 0) {
			mOffset = 0;
		}
		if (old != mCurrentItem) {
			notifyChanged(old);
		}
		invalidate();
	}

	/**
	 * Turns the wheel back so the current item sits exactly between the lines.
	 */
	private void justify() {
		int distance = Math.round(mOffset);
		if (distance == 0) {
			mOffset = 0;
		} else {
			mLastScrollY = 0;
			mScroller.startScroll(0, 0, 0, -distance, 300);
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			doScroll(y - mLastScrollY);
			mLastScrollY = y;
			if (mScroller.isFinished()) {
				justify();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getCount() == 0) {
			return true;
		}
		mDetector.onTouchEvent(event);
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight(), width = getWidth() - getPaddingLeft() - getPaddingRight();
		int top = (getHeight() - h) / 2;
		int half = getHeight() / h / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (index < 0 || index >= getCount()) {
				continue;
			}
			// Views are reused per row slot.
			View v = mAdapter.getItem(index, mItemViews.get(i), null);
			mItemViews.put(i, v);
			v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			v.layout(0, 0, width, h);
			canvas.save();
			canvas.translate(getPaddingLeft(), top + i * h - mOffset);
			v.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, top, getWidth(), top, mLinePaint);
		canvas.drawLine(0, top + h, getWidth(), top + h, mLinePaint);
	}
}
