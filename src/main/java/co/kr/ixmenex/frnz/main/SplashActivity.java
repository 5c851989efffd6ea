package co.kr.ixmenex.frnz.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.animation.AnimationUtils;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.account.KakaoLoginActivity;
import co.kr.ixmenex.frnz.account.SignInActivity;
import co.kr.ixmenex.frnz.manager.ContactManager;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.page.chat.backend.ChattingConnectionService;
import co.kr.ixmenex.frnz.tasks.HotInterestsTask;
import co.kr.ixmenex.frnz.tasks.LoadMyProfileTask;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.UploadContactList;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;

import java.util.Map;

/**
 * The launcher: shows the logo, then opens the main tabs when someone is signed in (an SSO access
 * token is stored), once my profile and the app's news (latest version, event popup) are loaded
 * into the preferences, and sign-in otherwise. A signed-in start also starts the chat service,
 * loads the hot interests and sends the phone book when the server has none yet.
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
			startService(new Intent(this, ChattingConnectionService.class));
			new HotInterestsTask(this, new PostTaskListener() {
				public void onSuccess(Object interests) {
					preference.setHotInterests((String) interests);
				}
			}).execute();
			// when a load fails, the main tabs open with the values stored before
			new LoadMyProfileTask(this, preference, new PostTaskListener() {
				public void onSuccess(Object initContacts) {
					if ("n".equals(initContacts))
						new UploadContactList(SplashActivity.this, new ContactManager(SplashActivity.this).getPhoneNumbers(), true).execute();
					onException(null);
				}

				public void onException(Object result) {
					new AppInfoTask().execute();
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

	/** Stores the latest version and the event popup, which the main tabs read, then opens them. */
	private class AppInfoTask extends BaseAsyncTask<Map<String, String>> {
		AppInfoTask() {
			super(SplashActivity.this);
		}

		@Override
		public Map<String, String> call() throws Exception {
			return new GeneralApi(context).getAppInfo();
		}

		@Override
		protected void onSuccess(Map<String, String> result) throws Exception {
			super.onSuccess(result);
			if (RequestResult.SUCCESS.equals(result.get("result_code"))) {
				preference.setAppVersion(result.get("app_version"));
				preference.setExistEventPopup(result.get("exist_event_popup"));
				preference.setEventPopupImgUrl(result.get("event_popup_img_url"));
				preference.setEventPopupLinkUrl(result.get("event_popup_link_url"));
			}
		}

		@Override
		protected void onFinally() throws RuntimeException {
			super.onFinally();
			startActivity(new Intent(SplashActivity.this, MainTabActivity.class));
			finish();
		}
	}
}
