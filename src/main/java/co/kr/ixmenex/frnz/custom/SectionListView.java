package co.kr.ixmenex.frnz.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView for a SectionListAdapter: the section of the first visible row stays pinned at the top
 * as the adapter's transparent section view.
 */
public class SectionListView extends ListView implements AbsListView.OnScrollListener {
	private SectionListAdapter mSectionAdapter;
	private View mPinned;

	public SectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mSectionAdapter = adapter instanceof SectionListAdapter ? (SectionListAdapter) adapter : null;
		mPinned = null;
		super.setAdapter(adapter);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Positions from the adapter leave out the list's own header views.
		int position = firstVisibleItem - getHeaderViewsCount();
		if (mSectionAdapter == null || position < 0 || position >= mSectionAdapter.getCount()) {
			mPinned = null;
		} else {
			mSectionAdapter.makeSectionInvisibleIfFirstInList(position);
			mPinned = mSectionAdapter.getTransparentSectionView(mSectionAdapter.getSectionName(position));
		}
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPinned != null) {
			mPinned.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mPinned.layout(0, 0, mPinned.getMeasuredWidth(), mPinned.getMeasuredHeight());
			mPinned.draw(canvas);
		}
	}
}
