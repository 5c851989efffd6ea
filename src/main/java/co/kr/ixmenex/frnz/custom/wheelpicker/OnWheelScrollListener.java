/*
 * Callback pair marking when a wheel starts and stops scrolling.
 */
package co.kr.ixmenex.frnz.custom.wheelpicker;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);

}
