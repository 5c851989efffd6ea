/*
 * Callback reporting that a wheel's selected value moved from oldValue to newValue.
 */
package co.kr.ixmenex.frnz.custom.wheelpicker;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
