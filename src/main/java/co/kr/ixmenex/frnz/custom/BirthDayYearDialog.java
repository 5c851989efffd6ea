/*
 * A modal, title-less dialog that lets the user pick a birth year on a single wheel and passes the
 * choice back through a listener. The one-argument constructor inflates the layout, sizes the
 * window, wires the OK and cancel buttons, and then calls init. init fills the wheel with years
 * from 99 to 8 years before the current year and preselects the year 25 years back. The caller
 * registers a dismiss listener, and getBirthdayString turns the wheel's index back into a year by
 * adding minYear.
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

public class BirthDayYearDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Set only by the one-argument constructor; the nested adapters also read it to get display
     * metrics.
     */
    Context mContext;

    TextView ok;
    TextView cancel;
    WheelView year;

    /**
     * Year shown at wheel index 0. getBirthdayString adds this to the selected index, so index and
     * year match only while the adapter starts at this same value.
     */
    int minYear;

    private int defaultDay = 1;
    private int defaultMonth = 0;
    private int defaultYear;

    PreferencesManager pm;

    BirthdayYearDialogDismissListener dismissListener = null;

    /**
     * Unlike the one-argument constructor, this one and the next neither inflate the layout nor
     * call init, so year and minYear stay unset.
     */
    public BirthDayYearDialog(Context context, boolean flag, DialogInterface.OnCancelListener listener) {
        super(context, flag, listener);
    }

    public BirthDayYearDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The context must be an Activity, because its window manager is read for the screen width;
     * any other Context fails the cast.
     */
    public BirthDayYearDialog(Context context) {
        super(context);
        mContext = context;
        pm = new PreferencesManager(mContext);
        // Must run before setContentView, because a window rejects feature requests once its
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout ll = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.birthday_dialog_layout, null);
        setContentView(ll);
        getWindow().getAttributes().dimAmount = .7f;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        // The window is 80% of the screen width in pixels, truncated, so a 1080 px wide screen
        // gives 864 px; the height follows the content.
        getWindow().setLayout((int) (screenWidth * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);
        // The back key does not close the dialog, so only the two buttons can dismiss it.
        setCancelable(false);

        ok = (TextView) findViewById(R.id.date_set);
        ok.setOnClickListener(this);

        cancel = (TextView) findViewById(R.id.date_cancel);
        cancel.setOnClickListener(this);

        // init looks up the wheel view, so it must run after setContentView.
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
                // Tapping a row moves the wheel to it, so a tap selects a year just as scrolling
                // does.
                year.setCurrentItem(itemIndex);
                updateDays(year);
            }
        };

        // With current year Y, the wheel covers Y-99 through Y-8 inclusive, which is 92 entries.
        minYear = calendar.get(Calendar.YEAR) - 99;
        int maxYear = calendar.get(Calendar.YEAR) - 8;


        defaultYear = calendar.get(Calendar.YEAR) - 25;
        year.setViewAdapter(new DateNumericAdapter(mContext, minYear, maxYear, defaultYear));
        // The wheel is index based: defaultYear - minYear = (Y-25) - (Y-99) = 74, which selects
        // the row showing Y-25.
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
     * Numeric adapter for the year wheel; it only enlarges the text and records the last index it
     * was asked to build.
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

            // Converts 20 dp to pixels for the current screen, for example 60 px at a density of
            // 3.0.
            int highLightSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());
            setTextSize(highLightSize);

        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);

        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Records the index of the row most recently built, which is not the wheel's
            // selection.
            currentItem = index;

            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * Array-based counterpart of DateNumericAdapter, with the same 20 dp text size and index
     * tracking.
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
        // OK notifies the listener before dismiss(), so the wheel still holds the pick if the
        // listener calls getBirthdayString. With no listener registered, OK leaves the dialog
        // open.
        if (v.getId() == R.id.date_set) {
            if (dismissListener != null) {
                dismissListener.onDissmiss();
                dismiss();
            }
        } else if (v.getId() == R.id.date_cancel) {
            dismiss();
        }
    }

    public void setOnBirthdayYearDialogDismissListener(BirthdayYearDialogDismissListener birthdayDialogDismissListener) {
        this.dismissListener = birthdayDialogDismissListener;
    }

    public interface BirthdayYearDialogDismissListener {
        public void onDissmiss();
    }

    public String getBirthdayString() {
        // Converts the wheel index back to a year: index 74 with minYear Y-99 gives Y-25, returned
        // as plain decimal text.
        int _year = year.getCurrentItem() + minYear;

        return _year + "";

    }
}
