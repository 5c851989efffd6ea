/*
 * Shows a non-cancelable dialog with one wheel listing the days of a given year and month, from 1
 * to that month's length. The main constructor inflates the layout, sizes the window, wires the
 * confirm and cancel buttons, parses the year and month strings and then calls init() to fill the
 * wheel. The caller registers a dismiss listener and, on confirm, reads the chosen day with
 * getBirthdayString().
 */
package co.kr.ixmenex.frnz.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.wheelpicker.ArrayWheelAdapter;
import co.kr.ixmenex.frnz.custom.wheelpicker.NumericWheelAdapter;
import co.kr.ixmenex.frnz.custom.wheelpicker.OnWheelChangedListener;
import co.kr.ixmenex.frnz.custom.wheelpicker.OnWheelClickedListener;
import co.kr.ixmenex.frnz.custom.wheelpicker.WheelView;
import co.kr.ixmenex.frnz.manager.PreferencesManager;

import java.util.Calendar;

// 생년월일 선택을 위한 dialog
public class BirthDayDayDialog extends Dialog implements View.OnClickListener {
	WheelView day;
	TextView ok, cancel;
	int minDay;
	private int defaultYear;
	private int defaultMonth = 0;
	private int defaultDay = 1;
	private int year, month;
	BirthdayDayDialogDismissListener dismissListener = null;
	Context mContext;
	PreferencesManager pm;

	/**
	 * Only the (Context, String, String) constructor builds the wheel; with this one and the last,
	 * day stays null.
	 */
	public BirthDayDayDialog(Context context, int theme) {
		super(context, theme);
	}

	public BirthDayDayDialog(Context context, String year, String month) {
		super(context);
		mContext = context;

		// 프리퍼런스
		pm = new PreferencesManager(mContext);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout ll = (LinearLayout) li.inflate(R.layout.birthday_dialog_layout, null);
		setContentView(ll);
		getWindow().getAttributes().dimAmount = 0.7f;

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		getWindow().setLayout((int) (width * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
		// Back presses and outside taps do not close it; only the buttons do.
		setCancelable(false);

		ok = (TextView) findViewById(R.id.date_set);
		ok.setOnClickListener(this);
		cancel = (TextView) findViewById(R.id.date_cancel);
		cancel.setOnClickListener(this);
		Log.e("devlog", "selected year / month = " + year + " " + month);
		
		this.year = Integer.parseInt(year);
		// month arrives 1-based while Calendar months are 0-based, so "4" becomes 3, which is
		// April.
		this.month = Integer.parseInt(month) - 1;
		init();
	}

	public BirthDayDayDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	private void init() { // 년 + 월에 따른 day 정보
		Calendar calendar = Calendar.getInstance();
		// Day 1 of the given year and month, so getActualMaximum below returns that month's
		// length, e.g. 30 for month "4".
		calendar.set(year, month, 1);

		// The day wheel lives in the layout under the id year.
		day = (WheelView) findViewById(R.id.year);

		// day
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(day);
			}
		};
		OnWheelClickedListener clickListener = new OnWheelClickedListener() {
			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				day.setCurrentItem(itemIndex);
				updateDays(day);
			}
		};
		
		minDay = 1;
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		defaultDay = 1;
		// Wheel item i shows day i + minDay, so item 0 shows 1 and the last item shows maxDay.
		day.setViewAdapter(new DateNumericAdapter(mContext, minDay, maxDay, defaultYear));
		day.setCurrentItem(defaultDay - minDay);
		day.addChangingListener(listener);
		day.addClickingListener(clickListener);
	}

	void updateDays(WheelView day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, 1);
		calendar.set(Calendar.MONTH, day.getCurrentItem());
	}


	// 데이터 설정 부분 커스텀 어댑터
	private class DateNumericAdapter extends NumericWheelAdapter {
		int currentItem;
		int currentValue;

		public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;

			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());
			setTextSize(px);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		int currentItem;
		int currentValue;

		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;

			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());
			setTextSize(px);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	@Override
	public void onClick(View v) {
		// Confirm closes the dialog only when a dismiss listener is set, calling the listener
		// first so the caller can read the choice; cancel always closes.
		if (v.getId() == R.id.date_set) {
			if (dismissListener != null) {
				dismissListener.onDissmiss();
				dismiss();
			}
		} else if (v.getId() == R.id.date_cancel) {
			dismiss();
		}
	}

	public void setOnBirthdayDayDialogDismissListener(BirthdayDayDialogDismissListener birthdayDialogDismissListener) {
		dismissListener = birthdayDialogDismissListener;
	}

	public interface BirthdayDayDialogDismissListener {
		public void onDissmiss();
	}

	public String getBirthdayString() {
		// Turns the 0-based wheel index back into a day, e.g. item 14 gives "15".
		int dayInt = day.getCurrentItem() + minDay;
		return dayInt + "";
	}
}
