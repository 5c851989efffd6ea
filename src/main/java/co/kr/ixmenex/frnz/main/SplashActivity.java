package co.kr.ixmenex.frnz.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.animation.AnimationUtils;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.account.KakaoLoginActivity;
import co.kr.ixmenex.frnz.account.SignInActivity;
import co.kr.ixmenex.frnz.tasks.LoadMyProfileTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;

/**
 * The launcher: shows the logo, then opens the main tabs when someone is signed in (an SSO access
 * token is stored), once my profile is loaded into the preferences, and sign-in otherwise.
 */
public class SplashActivity extends BaseActivity {

	private static final int SIGN_IN = 1;
	private static final int KAKAO_LOGIN = 2;
	private static final long SPLASH_TIME = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		findViewById(R.id.splash_logo).startAnimation(AnimationUtils.loadAnimation(this, R.anim.splash_logo_anim));
		if (savedInstanceState == null) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (!isFinishing())
						route(0);
				}
			}, SPLASH_TIME);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		route(requestCode);
	}

	/**
	 * from: 0 at the start, else the request that came back. A Kakao session opened in sign-in
	 * still needs the server's sign-in (KakaoLoginActivity); anything else unsigned ends the app.
	 */
	private void route(int from) {
		if (!TextUtils.isEmpty(preference.getSSOAccessToken())) {
			// when the load fails, the main tabs open with the values stored before
			new LoadMyProfileTask(this, preference, new PostTaskListener() {
				public void onSuccess(Object initContacts) {
					onException(null);
				}

				public void onException(Object result) {
					startActivity(new Intent(SplashActivity.this, MainTabActivity.class));
					finish();
				}
			}).execute();
		} else if (from == 0) {
			startActivityForResult(new Intent(this, SignInActivity.class), SIGN_IN);
		} else if (from == SIGN_IN && SignInActivity.TOKEN_TYPE_KAKAO.equals(preference.getTokenType())) {
			startActivityForResult(new Intent(this, KakaoLoginActivity.class), KAKAO_LOGIN);
		} else {
			finish();
		}
	}
}
