// Stand-in for the Facebook SDK's LoginButton: a click signs in through LoginManager (the
// stand-in grants the asked read permissions without asking).
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.List;

public class LoginButton extends Button {
	private List<String> readPermissions;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginManager.getInstance().logIn(getContext());
			}
		});
	}

	/** Sets the button's picture. */
	public void SetResourceLoginButton(int resId) {
		setBackgroundResource(resId);
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = permissions;
	}
}
