/*
 * Settings screen for the app lock password: a toggle that turns the lock on or off and a row that
 * changes the password. onResume rebuilds the UI from preferences through setSwitches, which also
 * caches the flag in passFlag for onClick. Turning the lock on opens LockerActivity without
 * waiting for a result, so the new state shows only when onResume rereads preferences. Turning it
 * off waits for a result, and a RESULT_OK flips, saves and clears the password here.
 */
package co.kr.ixmenex.frnz.page.me.settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.main.BaseActivity;

public class LockSettingActivity extends BaseActivity implements OnClickListener {
    ImageView passSwitch;
    /**
     * Mirrors the stored preference as of the last setSwitches call; onClick uses it to decide
     * whether the toggle turns the lock on or off.
     */
    boolean passFlag;
    ImageView passChange;
    TextView passTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_lock);

        ActionTitle at = new ActionTitle(this, findViewById(R.id.set_lock_title), ActionTitle.TITLE_THEME_GREEN);
        at.setTitleText(getString(R.string.setting_lock_title));
        at.setLeftAction(R.drawable.actionbar_left_back, new OnClickListener() {
            public void onClick(View v) {
                LockSettingActivity.this.finish();
            }
        });

        passSwitch = (ImageView) findViewById(R.id.lock_use_switch);
        passSwitch.setOnClickListener(this);

        passChange = (ImageView) findViewById(R.id.lock_change_valid);
        passTitle = (TextView) findViewById(R.id.lock_change_text);

        findViewById(R.id.lock_change_btn).setOnClickListener(this);
    }

    /**
     * On: toggle on, green arrow and dark title on the change row. Off: toggle off and the change
     * row greyed out, matching the click handler, which ignores that row while no password is in
     * use.
     */
    private void setSwitches() {
        passFlag = preference.getUsePassword();

        if (passFlag) {
            passSwitch.setImageResource(R.drawable.settings_toggle_on);
            passChange.setImageResource(R.drawable.myprofile_btn_more_green);
            passTitle.setTextColor(Color.parseColor(getString(R.color.text_darkgrey)));
        } else {
            passSwitch.setImageResource(R.drawable.settings_toggle_off);
            passChange.setImageResource(R.drawable.myprofile_btn_more_grey);
            passTitle.setTextColor(Color.parseColor(getString(R.color.text_lightgrey)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than once in onCreate, so the toggle reflects changes made
        // in LockerActivity after returning.
        setSwitches();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.lock_use_switch) {
            if (!passFlag) {
                trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_lock,
                        R.string.tracksettings_lock_on);

                Intent i = new Intent(this, LockerActivity.class);
                // The "lock_openpage" extra picks the LockerActivity page: 0 when turning on, 2
                // when turning off, 3 when changing.
                i.putExtra("lock_openpage", 0);
                startActivity(i);
            } else {
                trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_lock,
                        R.string.tracksettings_lock_off);

                Intent i = new Intent(this, LockerActivity.class);
                i.putExtra("lock_openpage", 2);
                // Only this branch waits for a result. onActivityResult ignores requestCode 0 and
                // checks only resultCode.
                startActivityForResult(i, 0);
            }
        } else if (v.getId() == R.id.lock_change_btn) {
            // 비번 등록후에만
            if (preference.getUsePassword()) {
                // Reads the preference directly rather than passFlag, so the check uses the stored
                // value even if it changed since the last resume.
                trackScreenEvent(R.string.screen_more, R.string.more_tracksettings, R.string.tracksettings_lock,
                        R.string.tracksettings_lock_change);

                Intent i = new Intent(this, LockerActivity.class);
                i.putExtra("lock_openpage", 3);
                startActivity(i);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Only the turn-off path expects a result, so RESULT_OK here turns true into false,
            // saves it and clears the stored password. setSwitches then greys out the change row.
            passFlag = !passFlag;
            preference.setUsePassword(passFlag);
            preference.setMyPassword("");
            setSwitches();
        }
    }
}
