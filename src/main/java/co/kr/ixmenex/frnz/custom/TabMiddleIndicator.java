package co.kr.ixmenex.frnz.custom;

import android.content.Context;
import android.util.AttributeSet;

import co.kr.ixmenex.frnz.R;

/**
 * TabPageIndicator whose tabs take the vpiTabPageIndicatorStyleMiddle style.
 */
public class TabMiddleIndicator extends TabPageIndicator {

	public TabMiddleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.vpiTabPageIndicatorStyleMiddle);
	}
}
