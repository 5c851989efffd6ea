package co.kr.ixmenex.frnz.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import co.kr.ixmenex.frnz.R;

/**
 * Shows the adapter's strings as tag views in rows that wrap at the right edge. Each tag keeps its
 * string as its tag, and a tap on it goes to the TagsViewEventListener.
 */
public class TagsViewGroup extends ViewGroup {
	private int mVerticalSpacing, mHorizontalSpacing, mCustomLeftPadding, mMinRows;
	private TagsViewEventListener mListener;

	private final OnClickListener mTagClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mListener != null) {
				mListener.onTagsViewEvent(v);
			}
		}
	};

	public TagsViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagsViewGroup);
		mVerticalSpacing = a.getDimensionPixelSize(R.styleable.TagsViewGroup_verticalSpacing, 0);
		mHorizontalSpacing = a.getDimensionPixelSize(R.styleable.TagsViewGroup_horizontalSpacing, 0);
		mCustomLeftPadding = a.getDimensionPixelSize(R.styleable.TagsViewGroup_customLeftPadding, 0);
		mMinRows = a.getInt(R.styleable.TagsViewGroup_minRows, 0);
		a.recycle();
	}

	public void setAdapter(ArrayAdapter<String> adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tag = adapter.getView(i, null, this);
			tag.setTag(adapter.getItem(i));
			tag.setOnClickListener(mTagClickListener);
			addView(tag);
		}
	}

	/**
	 * Extra left inset of every row, on top of the left padding.
	 */
	public void setCustomLeftPadding(int padding) {
		mCustomLeftPadding = padding;
		requestLayout();
	}

	public void setOnTagsViewEventListener(TagsViewEventListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(arrange(width, false), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		arrange(r - l, true);
	}

	/**
	 * Puts the tags in rows (laying them out when place is set) and returns the height they take,
	 * at least minRows rows.
	 */
	private int arrange(int width, boolean place) {
		int left = getPaddingLeft() + mCustomLeftPadding;
		int right = width - getPaddingRight();
		int x = left, y = getPaddingTop(), rowHeight = 0, rows = 0, tagHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (x > left && x + w > right) {
				x = left;
				y += rowHeight + mVerticalSpacing;
				rowHeight = 0;
				rows++;
			}
			if (place) {
				child.layout(x, y, x + w, y + h);
			}
			x += w + mHorizontalSpacing;
			rowHeight = Math.max(rowHeight, h);
			tagHeight = Math.max(tagHeight, h);
		}
		if (x > left) {
			y += rowHeight;
			rows++;
		}
		for (; rows < mMinRows && tagHeight > 0; rows++) {
			y += (rows > 0 ? mVerticalSpacing : 0) + tagHeight;
		}
		return y + getPaddingBottom();
	}
}
