// Stand-in for the Kakao SDK's LoginButton: a click signs in through the current Session (see
// Session.open); the look comes from the layout.
package com.kakao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.kakao.Session;

public class LoginButton extends FrameLayout {
	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Session.getCurrentSession().open(getContext());
			}
		});
	}
}
