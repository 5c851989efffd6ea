package co.kr.ixmenex.frnz.custom;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;

/**
 * Row of tabs, one per page: the title from getPageTitle and, for an IconPagerAdapter, its icon.
 * Tapping a tab turns the pager to it; the pager's page changes move the selected tab.
 */
public class TabPageIndicator extends LinearLayout implements PageIndicator {
	private final int mTabStyle;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mSelectedIndex;

	private final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			setCurrentItem(indexOfChild(v));
		}
	};

	public TabPageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.vpiTabPageIndicatorStyle);
	}

	/**
	 * tabStyle is the theme attribute whose style each tab takes.
	 */
	protected TabPageIndicator(Context context, AttributeSet attrs, int tabStyle) {
		super(context, attrs);
		mTabStyle = tabStyle;
		setOrientation(HORIZONTAL);
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		view.setOnPageChangeListener(this);
		mSelectedIndex = view.getCurrentItem();
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext(), null, mTabStyle);
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			int icon = adapter instanceof IconPagerAdapter ? ((IconPagerAdapter) adapter).getIconResId(i) : 0;
			// 제목이 없는 탭은 아이콘만 가운데에 보인다.
			if (icon != 0) {
				boolean titled = tab.length() > 0;
				tab.setCompoundDrawablesWithIntrinsicBounds(titled ? icon : 0, titled ? 0 : icon, 0, 0);
			}
			tab.setOnClickListener(mTabClickListener);
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		selectTab(mSelectedIndex);
	}

	private void selectTab(int index) {
		mSelectedIndex = index;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		selectTab(item);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
