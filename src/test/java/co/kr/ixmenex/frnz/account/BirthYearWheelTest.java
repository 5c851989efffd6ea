package co.kr.ixmenex.frnz.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.wheelpicker.WheelView;

/** The birth year wheel of the sign-up form, turned by a finger. */
@RunWith(RobolectricTestRunner.class)
public class BirthYearWheelTest {

	private static void touch(WheelView wheel, long down, int action, float y) {
		// Fixed x of 100; only y moves the wheel.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100, y, 0);
		wheel.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Opens the year dialog, drags the wheel up by rows (down if negative), sets it; returns the field's text. */
	private static String pick(CreateInformation info, float rows) {
		info.findViewById(R.id.create_account_birth_year).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		WheelView wheel = (WheelView) dialog.findViewById(R.id.year);
		// The row height in pixels, read from the wheel, so drags are measured in rows.
		int row = ReflectionHelpers.<Integer> getField(wheel, "mItemHeight");
		long down = SystemClock.uptimeMillis();
		touch(wheel, down, MotionEvent.ACTION_DOWN, 300);
		// Half a drag, then the rest: with a 40 px row and 3.2 rows the finger goes 300, 236, 172.
		touch(wheel, down, MotionEvent.ACTION_MOVE, 300 - rows * row / 2);
		touch(wheel, down, MotionEvent.ACTION_MOVE, 300 - rows * row);
		touch(wheel, down, MotionEvent.ACTION_UP, 300 - rows * row);
		dialog.findViewById(R.id.date_set).performClick();
		return ((TextView) info.findViewById(R.id.create_account_birth_year)).getText().toString();
	}

	@Test
	public void theWheelPicksTheYearItIsTurnedToWithinTheAgeRange() {
		CreateInformation info = Robolectric.buildActivity(CreateInformation.class).setup().get();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// it opens at 25 years ago; the finger going up brings later years
		assertEquals(String.valueOf(year - 25 + 3), pick(info, 3.2f));
		assertEquals(String.valueOf(year - 25 - 2), pick(info, -2.3f));
		// ages 8 to 99 only
		assertEquals(String.valueOf(year - 8), pick(info, 200));
		assertEquals(String.valueOf(year - 99), pick(info, -200));
	}
}
