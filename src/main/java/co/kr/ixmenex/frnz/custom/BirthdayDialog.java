/*
 * A modal, title-less dialog for choosing a birth year on one wheel, reporting the choice back
 * through a listener. The one-argument constructor inflates the layout, sizes the window, wires
 * the OK and cancel buttons, and then runs init. init loads the wheel with years from 70 to 8
 * years before the current year and preselects the year 25 years back. The caller registers a
 * dismiss listener, and getBirthdayString rebuilds the chosen year by adding minYear to the wheel
 * index.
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

public class BirthdayDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Set only by the one-argument constructor; the nested adapters also read it for display
     * metrics.
     */
    Context mContext;

    TextView ok;
    TextView cancel;
    WheelView year;

    /**
     * Year at wheel index 0. getBirthdayString adds it to the selected index, so the two stay in
     * step only while the adapter starts at this value.
     */
    int minYear;

    private int defaultDay = 1;
    private int defaultMonth = 0;
    private int defaultYear;

    PreferencesManager pm;

    BirthdayDialogDismissListener dismissListener = null;

    /**
     * This constructor and the next skip inflating and init, so year and minYear remain unset.
     */
    public BirthdayDialog(Context context, boolean flag, DialogInterface.OnCancelListener listener) {
        super(context, flag, listener);
    }

    public BirthdayDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The context must be an Activity, because its window manager supplies the screen width; any
     * other Context fails the cast.
     */
    public BirthdayDialog(Context context) {
        super(context);
        mContext = context;
        pm = new PreferencesManager(mContext);
        // Must come before setContentView, because feature requests are refused once the window
        // has content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout ll = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.birthday_dialog_layout, null);
        setContentView(ll);
        getWindow().getAttributes().dimAmount = .7f;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        // Width is 80% of the screen width, truncated to int, so a 720 px wide screen gives 576
        // px; the height wraps the content.
        getWindow().setLayout((int) (screenWidth * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);
        // The back key will not close the dialog, so the OK and cancel buttons are the only way
        // out.
        setCancelable(false);

        ok = (TextView) findViewById(R.id.date_set);
        ok.setOnClickListener(this);

        cancel = (TextView) findViewById(R.id.date_cancel);
        cancel.setOnClickListener(this);

        // init looks up the wheel, so it must run after setContentView.
        init();
    }

    private void init() {
        Calendar calendar = Calendar.getInstance();

        year = (WheelView) findViewById(R.id.year);

        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue,
                                  int newValue) {
                updateDays(year);
            }
        };

        OnWheelClickedListener clickListener = new OnWheelClickedListener() {
            public void onItemClicked(WheelView wheel, int itemIndex) {
                // Tapping a row makes it the current item, so a tap selects a year as well as a
                // scroll does.
                year.setCurrentItem(itemIndex);
                updateDays(year);
            }
        };

        // With current year Y, the range is Y-70 through Y-8 inclusive, which is 63 entries.
        minYear = calendar.get(Calendar.YEAR) - 70;
        int maxYear = calendar.get(Calendar.YEAR) - 8;


        defaultYear = calendar.get(Calendar.YEAR) - 25;
        year.setViewAdapter(new DateNumericAdapter(mContext, minYear, maxYear, defaultYear));
        // The wheel is index based: (Y-25) - (Y-70) = 45, which selects the row showing Y-25.
        year.setCurrentItem(defaultYear - minYear);
        year.addChangingListener(listener);
        year.addClickingListener(clickListener);


    }

    void updateDays(WheelView year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)
                + year.getCurrentItem());

    }

    /**
     * Numeric adapter for the year wheel; it sets a larger text size and remembers the last index
     * it built.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        // Index of current item
        int currentItem;
        // Value passed in as the current one
        int currentValue;

        public DateNumericAdapter(Context context, int minValue, int maxValue,
                                  int current) {
            super(context, minValue, maxValue);
            this.currentValue = current;

            // Converts 20 dp to pixels for this screen, for example 40 px at a density of 2.0.
            int highLightSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());
            setTextSize(highLightSize);

        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);

        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Holds the index of the most recently built row, not the wheel's selection.
            currentItem = index;

            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * Array-based variant with the same 20 dp text size and index tracking as DateNumericAdapter.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        // Index of current item
        int currentItem;
        // Value passed in as the current one
        int currentValue;

        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            this.currentValue = current;

            int highLightSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());
            setTextSize(highLightSize);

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
        // OK calls the listener before dismiss(), so the wheel still shows the choice if the
        // listener reads getBirthdayString. Without a listener, OK does not close the dialog.
        if (v.getId() == R.id.date_set) {
            if (dismissListener != null) {
                dismissListener.onDissmiss();
                dismiss();
            }
        } else if (v.getId() == R.id.date_cancel) {
            dismiss();
        }
    }

    public void setOnBirthdayDialogDismissListener(BirthdayDialogDismissListener birthdayDialogDismissListener) {
        this.dismissListener = birthdayDialogDismissListener;
    }

    public interface BirthdayDialogDismissListener {
        public void onDissmiss();
    }

    public String getBirthdayString() {
        // Index back to year: index 45 with minYear Y-70 gives Y-25, returned as decimal text.
        int _year = year.getCurrentItem() + minYear;

        return _year + "";

    }
}
