/*
 * Shows the installed version name and the version held in preference. When AppManager reports a
 * newer version, a tap on the new-version label logs a tracking event and starts the update;
 * otherwise the label is hidden.
 */
package co.kr.ixmenex.frnz.page.me.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.manager.AppManager;

public class VersionActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_version);

		ActionTitle at = new ActionTitle(this, findViewById(R.id.set_version_title), ActionTitle.TITLE_THEME_GREEN);
		at.setTitleText(getString(R.string.setting_version_title));
		at.setLeftAction(R.drawable.actionbar_left_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The text goes onto version_new_show first, and setUpdateButton then either wires up or
		// hides that same view.
		setVersionText();
		setUpdateButton();
	}

	private void setUpdateButton() {
		// The label becomes clickable only when AppManager.isNewVersionExist reports a newer
		// version.
		if (AppManager.isNewVersionExist(this, preference)) {
			TextView newVersion = (TextView) findViewById(R.id.version_new_show);
			newVersion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// track
					trackScreenEvent(R.string.screen_more, R.string.more_tracksettings,
							R.string.tracksettings_version, R.string.tracksettings_version_update);

					AppManager.updateIntent(VersionActivity.this);
				}
			});
		} else {
			((TextView) (findViewById(R.id.version_new_show))).setVisibility(View.GONE);
		}
	}

	private void setVersionText() {
		TextView current_version = (TextView) findViewById(R.id.version_current_show);
		// The text joins the current-version label, the title string, a space and the installed
		// version name.
		current_version
				.setText(new StringBuilder(getString(R.string.setting_version_current)).append(
						getString(R.string.setting_version_title)).append(" ")
						.append(AppManager.getVersionName(this)).toString());
		TextView new_version = (TextView) findViewById(R.id.version_new_show);
		// Uses the version stored in preference, not the installed one.
		new_version.setText(new StringBuilder(getString(R.string.setting_version_new)).append(
				getString(R.string.setting_version_title)).append(" ")
				.append(preference.getAppVersion()).toString());
	}

}
