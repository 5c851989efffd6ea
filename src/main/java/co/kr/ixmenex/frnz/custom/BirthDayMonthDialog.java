/*
 * Shows a non-cancelable dialog with a single wheel for choosing a month from 1 to 12. The
 * (Context) constructor inflates the shared birthday layout, sizes the window to 80% of the screen
 * width, wires the confirm and cancel buttons and calls init() to fill the wheel. The caller sets
 * a dismiss listener and reads the month from getBirthdayString() once confirm is pressed.
 */
package co.kr.ixmenex.frnz.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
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
public class BirthDayMonthDialog extends Dialog implements View.OnClickListener {
	WheelView month;
	TextView ok, cancel;
	int minMonth;
	private int defaultMonth=0;
	BirthdayMonthDialogDismissListener dismissListener = null;
	Context mContext;
	PreferencesManager pm;

	public BirthDayMonthDialog(Context context) {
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
		// The cast above requires context to be an Activity; for example, a 720 px wide screen
		// gives a 576 px wide dialog.
		int width = metrics.widthPixels;
		getWindow().setLayout((int) (width * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
		// Only the confirm and cancel buttons close it.
		setCancelable(false);

		ok = (TextView) findViewById(R.id.date_set);
		ok.setOnClickListener(this);
		cancel = (TextView) findViewById(R.id.date_cancel);
		cancel.setOnClickListener(this);
		init();
	}
	
	/**
	 * This constructor and the next one leave the layout and the wheel unset, so month stays null.
	 */
	public BirthDayMonthDialog(Context context, int theme) {
		super(context, theme);
	}

	public BirthDayMonthDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	private void init() { // 년에 따른 월 정보
		Calendar.getInstance();

		// Reuses the wheel with id year from the shared layout as the month wheel.
		month = (WheelView) findViewById(R.id.year);

		// month
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(month);
			}
		};
		OnWheelClickedListener clickListener = new OnWheelClickedListener() {
			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				month.setCurrentItem(itemIndex);
				updateDays(month);
			}
		};
		
		minMonth = 1;
		int maxMonth = 12;
		defaultMonth = 1;
		
		// Items 0 to 11 show 1 to 12; defaultMonth 1 minus minMonth 1 selects item 0, so month 1
		// is preselected.
		month.setViewAdapter(new DateNumericAdapter(mContext, minMonth, maxMonth, defaultMonth));
		month.setCurrentItem(defaultMonth - minMonth);
		// Both listeners call updateDays after a change; a click first moves the wheel to the
		// tapped item.
		month.addChangingListener(listener);
		month.addClickingListener(clickListener);
	}

	void updateDays(WheelView month) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MONTH, month.getCurrentItem());
	}

	// 데이터 설정 부분 커스텀 어댑터
	private class DateNumericAdapter extends NumericWheelAdapter {
		/**
		 * currentItem holds the index last passed to getItem; currentValue keeps the constructor's
		 * current argument.
		 */
		int currentItem;
		int currentValue;

		public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;

			// 20 dp in pixels, e.g. 40 px on a display with density 2.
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
		// Confirm runs the listener and then dismisses, and does nothing if no listener is set;
		// cancel always dismisses.
		if (v.getId() == R.id.date_set) {
			if (dismissListener != null) {
				dismissListener.onDissmiss();
				dismiss();
			}
		} else if (v.getId() == R.id.date_cancel) {
			dismiss();
		}
	}

	public void setOnBirthdayMonthDialogDismissListener(BirthdayMonthDialogDismissListener birthdayDialogDismissListener) {
		dismissListener = birthdayDialogDismissListener;
	}

	public interface BirthdayMonthDialogDismissListener {
		public void onDissmiss();
	}

	public String getBirthdayString(){
		// Adds minMonth back to the 0-based index, so item 11 returns "12".
		int monthInt = month.getCurrentItem() + minMonth;
		return monthInt+"";
	}
	
}
