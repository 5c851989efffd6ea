/*
 * A four-digit PIN keypad screen whose mode comes from the LOCK_OPEN_PAGE intent extra: register a
 * password, check the stored one, or change it. onCreate sets the title and guide text for the
 * start mode and wires the keypad. onClick adds each digit to inputPassword while filling the four
 * indicator images, and on the fourth digit hands off to changePage. changePage either moves
 * pageStatus to the next step or compares the entry with regPassword or with the password held in
 * preference. pageStatus, placePosition, inputPassword and regPassword are shared by these
 * methods, and each confirm step relies on regPassword having been stored by the step before it.
 */
package co.kr.ixmenex.frnz.page.me.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.main.BaseActivity;

public class LockerActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key read in onCreate; its int value picks the starting mode from the public
	 * constants below.
	 */
	final static public String LOCK_OPEN_PAGE = "lock_openpage";

	/**
	 * Modes stored in pageStatus. The public ones are start modes passed in by callers, the
	 * private ones are reached only through changePage, and WRONG_ENTER is the default when the
	 * extra is missing, which makes onCreate call finish.
	 */
	final static public int REGISTER_PASSWORD = 0;
	final private int REGISTER_CONFIRM_PASSWORD = 1;
	final static public int INPUT_PASSWORD = 2;
	final static public int CURRENT_PASSWORD = 3;
	final private int NEW_PASSWORD = 4;
	final private int NEW_CONFIRM_PASSWORD = 5;
	final static public int INPUT_PASSWORD_SCREENOFF = 6;
	final private int WRONG_ENTER = 99;

	TextView title;
	TextView guide;
	int pageStatus;
	/**
	 * Entry from the register or new-password step, kept so that the following confirm step can
	 * compare against it.
	 */
	String regPassword;

	// get password
	int[] numPlaces = new int[] { R.id.locker_1st_place,
			R.id.locker_2nd_place, R.id.locker_3rd_place, R.id.locker_4th_place };
	/**
	 * Four indicator images whose index matches placePosition; a filled image means a digit has
	 * been typed in that slot.
	 */
	ImageView num[];
	StringBuilder inputPassword = new StringBuilder();
	/**
	 * Count of digits typed, from 0 to 4; it reaches 4 only on the press that calls changePage,
	 * which then resets it or finishes.
	 */
	int placePosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.locker);

		ActionTitle t = new ActionTitle(this, findViewById(R.id.set_locker_title), ActionTitle.TITLE_THEME_GREEN);
		t.setTitleText(getString(R.string.setting_lock_title));

		pageStatus = getIntent().getIntExtra(LOCK_OPEN_PAGE, WRONG_ENTER);
		if (pageStatus == WRONG_ENTER)
			finish();

		title = (TextView) findViewById(R.id.locker_title);
		guide = (TextView) findViewById(R.id.locker_guide);

		if (pageStatus == REGISTER_PASSWORD) {
			title.setText(getString(R.string.password_input));
			guide.setText(getString(R.string.password_input_guide));
		} else if (pageStatus == INPUT_PASSWORD) {
			title.setText(getString(R.string.password_input));
			guide.setText(getString(R.string.password_check_guide));
		} else if (pageStatus == CURRENT_PASSWORD) {
			title.setText(getString(R.string.password_current_input));
			guide.setText(getString(R.string.password_current_input_guide));
		} else if (pageStatus == INPUT_PASSWORD_SCREENOFF) {
			title.setText(getString(R.string.password_input));
			guide.setText(getString(R.string.password_check_guide));

			((TextView) findViewById(R.id.keypad_cancel)).setVisibility(View.INVISIBLE);
		}

		// get password
		num = new ImageView[4];
		// Binds the indicators in order, so num[i] is the slot of the i-th digit.
		for (int i = 0; i < 4; i++) {
			num[i] = (ImageView) findViewById(numPlaces[i]);
		}

		((ImageView) findViewById(R.id.keypad_0)).setOnClickListener(this);
		((ImageView) findViewById(R.id.keypad_1)).setOnClickListener(this);
		((ImageView) findViewById(R.id.keypad_2)).setOnClickListener(this);
		((ImageView) findViewById(R.id.keypad_3)).setOnClickListener(this);
		((ImageView) findViewById(R.id.keypad_4)).setOnClickListener(this);
		((ImageView) findViewById(R.id.keypad_5)).setOnClickListener(this);
		((ImageView) findViewById(R.id.keypad_6)).setOnClickListener(this);
		((ImageView) findViewById(R.id.keypad_7)).setOnClickListener(this);
		((ImageView) findViewById(R.id.keypad_8)).setOnClickListener(this);
		((ImageView) findViewById(R.id.keypad_9)).setOnClickListener(this);
		((ImageView) findViewById(R.id.keypad_back)).setOnClickListener(this);

		((TextView) findViewById(R.id.keypad_cancel)).setOnClickListener(this);
	}

	/**
	 * The hardware back key is ignored, so the screen closes only through cancel or a finish in
	 * changePage.
	 */
	@Override
	public void onBackPressed() {
		// disable
		return;
	}

	/**
	 * Returns to an empty entry by clearing the four indicators, the position and the typed
	 * digits; used after a failed comparison so the user retypes from the start.
	 */
	private void deleteAll() {
		placePosition = 0;
		for (int i = 0; i < 4; i++) {
			num[i].setImageResource(R.drawable.more_settings_lock_pw_input);
		}

		inputPassword.delete(0, inputPassword.length());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.keypad_cancel) {
			// Cancel finishes without calling setResult, so a caller in INPUT_PASSWORD mode does
			// not get RESULT_OK.
			finish();

		} else if (v.getId() == R.id.keypad_back) {
			// With no digits typed, backspace only re-clears the first indicator.
			if (placePosition == 0) {
				num[0].setImageResource(R.drawable.more_settings_lock_pw_input);
				if (inputPassword.length() > 0)
					inputPassword.deleteCharAt(placePosition);
			} else if (placePosition > 0) {
				// Steps back one slot, then removes the digit at that index; after typing 1 and 2,
				// placePosition goes from 2 to 1 and "12" becomes "1".
				placePosition--;
				num[placePosition].setImageResource(R.drawable.more_settings_lock_pw_input);
				inputPassword.deleteCharAt(placePosition);
			}

		} else {
			// keypad_0 ~ keypad_9
			String tag = (String) v.getTag();

			// if not pressed 4 letters
			if (placePosition < 3) {
				// Each of the first three digits is appended and the position advances; the digit
				// is the String tag of the tapped key.
				inputPassword.append(tag);
				num[placePosition].setImageResource(R.drawable.more_settings_lock_pw_input_full);
				placePosition++;
			} else if (placePosition == 3) {
				// now pressed 4 letters

				num[placePosition].setImageResource(R.drawable.more_settings_lock_pw_input_full);
				inputPassword.append(tag);
				placePosition++;

				// The fourth digit completes the entry, so the current step is dispatched, and
				// screen-off mode is checked the same way as INPUT_PASSWORD. In REGISTER_PASSWORD,
				// typing 1, 2, 3, 4 moves placePosition from 0 to 4, builds "1234" and calls
				// changePage(REGISTER_PASSWORD, REGISTER_CONFIRM_PASSWORD).
				switch (pageStatus) {
				case REGISTER_PASSWORD:
					changePage(REGISTER_PASSWORD, REGISTER_CONFIRM_PASSWORD);
					break;
				case REGISTER_CONFIRM_PASSWORD:
					changePage(REGISTER_CONFIRM_PASSWORD, REGISTER_CONFIRM_PASSWORD);
					break;
				case CURRENT_PASSWORD:
					changePage(CURRENT_PASSWORD, NEW_PASSWORD);
					break;
				case NEW_PASSWORD:
					changePage(NEW_PASSWORD, NEW_CONFIRM_PASSWORD);
					break;
				case NEW_CONFIRM_PASSWORD:
					changePage(NEW_CONFIRM_PASSWORD, NEW_CONFIRM_PASSWORD);
					break;
				case INPUT_PASSWORD:
				case INPUT_PASSWORD_SCREENOFF:
					changePage(INPUT_PASSWORD, INPUT_PASSWORD);
					break;
				}
			}
		}

	}

	/**
	 * Handles a completed entry for the step from. The register and new-password steps store the
	 * entry in regPassword, reset the keypad and set pageStatus to to. The confirm steps compare
	 * the entry with regPassword, and the check steps compare it with preference.getMyPassword().
	 */
	private void changePage(int from, int to) {
		switch (from) {
		case REGISTER_PASSWORD:
			placePosition = 0;
			title.setText(getString(R.string.password_confirm));
			guide.setText(getString(R.string.password_confirm_guide));
			for (int i = 0; i < 4; i++) {
				num[i].setImageResource(R.drawable.more_settings_lock_pw_input);
			}
			// The copy is taken before the builder is cleared below.
			regPassword = inputPassword.toString();

			inputPassword.delete(0, inputPassword.length());
			pageStatus = to;
			break;
		case REGISTER_CONFIRM_PASSWORD:
			if (regPassword.equals(inputPassword.toString())) {
				// Registration switches password use on as well as saving the password; the change
				// flow at NEW_CONFIRM_PASSWORD only saves it.
				preference.setUsePassword(true);
				preference.setMyPassword(regPassword);
				Toast.makeText(this, getString(R.string.password_set_complete),
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				deleteAll();
				Toast.makeText(this, getString(R.string.password_not_same),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case INPUT_PASSWORD:
			if (preference.getMyPassword().equals(inputPassword.toString())) {
				// RESULT_OK tells the calling screen that the entry matched the stored password.
				setResult(RESULT_OK, null);
				finish();
			} else {
				deleteAll();
				Toast.makeText(this, getString(R.string.password_not_same),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case CURRENT_PASSWORD:
			// The old password must match before a new one can be typed; on a mismatch the step
			// stays at CURRENT_PASSWORD.
			if (preference.getMyPassword().equals(inputPassword.toString())) {
				placePosition = 0;
				title.setText(getString(R.string.password_new_input));
				guide.setText(getString(R.string.password_new_input_guide));
				for (int i = 0; i < 4; i++) {
					num[i].setImageResource(R.drawable.more_settings_lock_pw_input);
				}
				inputPassword.delete(0, inputPassword.length());
				pageStatus = to;

			} else {
				deleteAll();
				Toast.makeText(this, getString(R.string.password_check_again),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case NEW_PASSWORD:
			placePosition = 0;
			title.setText(getString(R.string.password_confirm));
			guide.setText(getString(R.string.password_confirm_guide));
			for (int i = 0; i < 4; i++) {
				num[i].setImageResource(R.drawable.more_settings_lock_pw_input);
			}
			regPassword = inputPassword.toString();

			inputPassword.delete(0, inputPassword.length());
			pageStatus = to;
			break;
		case NEW_CONFIRM_PASSWORD:
			// On a mismatch pageStatus stays at NEW_CONFIRM_PASSWORD and regPassword is unchanged,
			// so only the confirmation is retyped.
			if (regPassword.equals(inputPassword.toString())) {
				preference.setMyPassword(regPassword);
				Toast.makeText(this, getString(R.string.password_set_complete),
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				deleteAll();
				Toast.makeText(this, getString(R.string.password_not_same),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
