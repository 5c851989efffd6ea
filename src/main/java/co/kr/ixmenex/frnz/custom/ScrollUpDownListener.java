/*
 * Callback pair that reports scrolling in the up or in the down direction.
 */
package co.kr.ixmenex.frnz.custom;

public interface ScrollUpDownListener {

    public abstract void onUp();

    public abstract void onDown();
}
