package co.kr.ixmenex.frnz.custom;

import android.widget.AbsListView;

/**
 * Callbacks for list scrolling. The scroll state is an AbsListView scroll-state constant.
 */
public interface ScrollRepeatListener {

    /**
     * Event which will be fired when the list scrolls.
     */
    public abstract void onScroll();

    /**
     * Event which will be fired when the scroll state changes.
     *
     */
    public abstract void onScrollStateChanged(AbsListView view,
                                              int scrollState);
}
