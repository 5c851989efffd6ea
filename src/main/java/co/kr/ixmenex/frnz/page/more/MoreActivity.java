/*
 * Builds the "more" tab screen: a profile picture that opens the user's own profile, plus entries
 * for notice, help, settings, ranking and mint purchase, each logging a tracking event before
 * starting its screen. The activity runs inside a MainTabActivity. It casts getParent to that type
 * on resume to refresh badges, and on back to close the app. The saved profile picture URL is
 * loaded into a circle image on create and again on every resume. A new-version check shows or
 * hides the settings badge once, at creation.
 */
package co.kr.ixmenex.frnz.page.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.main.BaseApplication;
import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.main.WebViewPage;
import co.kr.ixmenex.frnz.manager.AppManager;
import co.kr.ixmenex.frnz.page.me.SettingActivity;
import co.kr.ixmenex.frnz.page.more.myprofile.MyProfileTabActivity;
import co.kr.ixmenex.frnz.page.more.myprofile.PurchaseMintActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

	ActionTitle titleBar;

	ImageView myProfilePic;
	ImageView ranking;
	View mint;
	ImageView notice;
	ImageView help;
	View settings;
	/**
	 * Shown only when AppManager reports a newer version; this is checked in onCreate alone, so
	 * the badge does not change on resume.
	 */
	TextView settingNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);

		titleBar = new ActionTitle(this, findViewById(R.id.more_title), ActionTitle.TITLE_THEME_WHITE);
		titleBar.setTitleText(getString(R.string.not_yet));

		myProfilePic = (ImageView) findViewById(R.id.my_profile_pic);
		// The picture has its own listener instead of going through the shared onClick dispatch
		// below.
		myProfilePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackScreenEvent(R.string.screen_more, R.string.screen_more, R.string.more_myprofile, 0);

				Intent i = new Intent(MoreActivity.this, MyProfileTabActivity.class);
				// Passes the own user id under "userid_profile". CLEAR_TOP makes an already
				// running MyProfileTabActivity in this task come to the front, with anything above
				// it closed, instead of stacking a new copy.
				i.putExtra("userid_profile", preference.getMyUserId());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		notice = (ImageView) findViewById(R.id.more_notice);
		// Notice, help, settings, ranking and mint all route to this activity's onClick, which
		// dispatches by view id.
		notice.setOnClickListener(this);
		help = (ImageView) findViewById(R.id.more_help);
		help.setOnClickListener(this);
		settings = findViewById(R.id.more_settings);
		settings.setOnClickListener(this);
		ranking = (ImageView) findViewById(R.id.more_ranking);
		ranking.setOnClickListener(this);
		mint = findViewById(R.id.more_mint);
		mint.setOnClickListener(this);

		settingNew = (TextView) findViewById(R.id.setting_new_mark);
		if (AppManager.isNewVersionExist(this, preference)) {
			settingNew.setVisibility(View.VISIBLE);
		} else {
			settingNew.setVisibility(View.GONE);
		}

		// A null or empty URL skips loading and leaves the layout's default image.
		if (!TextUtils.isEmpty(preference.getMyProfilePictureUrl())) {
			ImageLoader.getInstance().displayImage(preference.getMyProfilePictureUrl(), myProfilePic, ((BaseApplication) getApplicationContext()).gSmallCircleOption);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		trackScreen(R.string.screen_more);
		// getParent is null when the activity is not embedded, so this cast and call require
		// hosting by MainTabActivity.
		MainTabActivity parent = (MainTabActivity) getParent();
		parent.refreshNewMark();

		// Loading again here lets a picture changed on another screen appear when this tab returns
		// to the front.
		if (!TextUtils.isEmpty(preference.getMyProfilePictureUrl())) {
			ImageLoader.getInstance().displayImage(preference.getMyProfilePictureUrl(), myProfilePic, ((BaseApplication) getApplicationContext()).gSmallCircleOption);
		}
	}

	@Override
	public void onBackPressed() {
		MainTabActivity parent = (MainTabActivity) getParent();
		// Back on this tab closes the whole app through the parent rather than just finishing this
		// child.
		parent.finishApp();
	}

	@Override
	public void onClick(View v) {
		// A view id matching no branch does nothing. Each branch logs screen_more as both screen
		// arguments, with its own label and a value of 0.
		if (v.getId() == R.id.more_notice) {
			trackScreenEvent(R.string.screen_more, R.string.screen_more, R.string.more_tracknotice, 0);
			// Notice and Help both open WebViewPage; only the "type" extra differs.
			startActivity(new Intent(this, WebViewPage.class).putExtra("type", "Notice"));
		} else if (v.getId() == R.id.more_help) {
			trackScreenEvent(R.string.screen_more, R.string.screen_more, R.string.more_trackhelp, 0);
			startActivity(new Intent(this, WebViewPage.class).putExtra("type", "Help"));
		} else if (v.getId() == R.id.more_settings) {
			trackScreenEvent(R.string.screen_more, R.string.screen_more, R.string.more_tracksettings, 0);
			Intent i = new Intent(this, SettingActivity.class);
			startActivity(i);
		} else if (v.getId() == R.id.more_ranking) {
			trackScreenEvent(R.string.screen_more, R.string.screen_more, R.string.more_trackrank, 0);
			Intent i = new Intent(this, RankActivity.class);
			startActivity(i);
		} else if (v.getId() == R.id.more_mint) {
			trackScreenEvent(R.string.screen_more, R.string.screen_more, R.string.more_mint, 0);
			Intent i = new Intent(this, PurchaseMintActivity.class);
			startActivity(i);
		}
	}

}
