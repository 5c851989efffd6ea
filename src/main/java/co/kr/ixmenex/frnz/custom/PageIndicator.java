/*
 * Contract for a view that follows a ViewPager's current page and gets its page-change callbacks.
 * It also lets a further change listener be set.
 */
package co.kr.ixmenex.frnz.custom;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager viewPager);

    void setViewPager(ViewPager viewPager, int initialPosition);

    void notifyDataSetChanged();

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
