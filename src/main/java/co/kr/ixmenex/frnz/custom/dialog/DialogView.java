/*
 * Builds the app's custom dialogs from layout files and hands them back to the caller. Each public
 * builder inflates a layout, fills its text views and click listeners, then passes it to
 * makeDialog, which centres it dimmed at a fraction of the screen width, or to makeOptionDialog,
 * which places it undimmed beside an ImageView at a width taken from the measured text. The
 * builders return the dialog without showing it, so the caller shows it and later dismisses it,
 * for example through closeDialog. A separate progress spinner lives in the static mDialog:
 * progressDialogShow replaces any showing one and shows the new one at once, and
 * progressDialogClose dismisses it and clears the reference.
 */
package co.kr.ixmenex.frnz.custom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;

/**
 * All members are static, so callers use the builders without creating an instance; every builder
 * needs a Context that is really an Activity, because the width code casts it to read the display
 * metrics.
 */
public class DialogView {

	/**
	 * The one progress dialog shared by progressDialogShow and progressDialogClose; null when none
	 * is tracked, and a non-null value may be a dialog that is no longer showing.
	 */
	public static Dialog mDialog;

	/**
	 * Dismisses only a dialog that exists and is showing, so null or already hidden dialogs are
	 * ignored and a double call is harmless; it never touches mDialog.
	 */
	public static void closeDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) dialog.dismiss();
	}

	/**
	 * Shared last step for the centred dialogs. The title feature must be requested before
	 * setContentView, because Android rejects window features once content has been added. The
	 * width is dlgWidth times the screen width and the height wraps the content.
	 */
	private static Dialog makeDialog(Context ctx, LinearLayout ll, Dialog dialog, float dlgWidth, boolean cancel) {
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(ll);
		// Dims whatever lies behind the dialog to 70 percent darkness.
		dialog.getWindow().getAttributes().dimAmount = 0.7f;
		// The cast below throws ClassCastException if ctx is an application or service context
		// rather than an Activity.
		DisplayMetrics dm = new DisplayMetrics();
		int width = 0;
		((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		// Example: a 1080 px wide screen with dlgWidth 0.5f gives 540 px; the int cast truncates
		// any fraction toward zero.
		dialog.getWindow().setLayout((int)(width * dlgWidth), LayoutParams.WRAP_CONTENT);
		// With cancel false, neither the back key nor a touch outside closes the dialog, so one of
		// its own listeners has to dismiss it.
		dialog.setCancelable(cancel);
		return dialog;
	}

	/**
	 * Shared last step for the option dialogs, which pop up beside imageView like a small menu.
	 * The position comes from the view's current on-screen location, so imageView should already
	 * be laid out when this runs. Gravity makes x and y offsets from the right edge and from the
	 * top or bottom edge rather than from the top-left corner.
	 */
	private static Dialog makeOptionDialog(Context ctx, LinearLayout ll, Dialog dialog, float dlgWidth, boolean cancel, ImageView imageView, float textWidth) {
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(ll);

		Window window = dialog.getWindow();

		int width = 0;
		int height = 0;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;

		// wl is the window's own attributes object, so the x, y and dim values written to it
		// belong to this dialog's window.
		WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();

		int[] location = new int[2];
		// location[0] is the image's left edge and location[1] its top edge, both in screen
		// pixels.
		imageView.getLocationOnScreen(location);
		// No dimming, so the screen behind stays as it is. Under RIGHT gravity the x set below is
		// the distance from the right edge: with width 1080 and the image's left edge at 980, x is
		// 90, so the dialog's right edge sits at 990, 10 px past the image's left edge.
		wl.dimAmount = 0.0f;
		// anchor the dialog next to the image view, opening downward or upward depending on screen half
		wl.x = width - location[0] - 10;
		// Images in the upper half, compared by integer division, get a dialog hanging down from
		// their top edge; lower ones get a BOTTOM-anchored dialog whose bottom edge sits at the
		// image's top. Example: height 1920 and image top 1500 gives 1500 > 960, so y = 420 and
		// the bottom edge lands at 1920 - 420 = 1500.
		if (location[1] <= height/2) {
			window.setGravity(Gravity.TOP|Gravity.RIGHT);
			wl.y = location[1];
		} else {
			window.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
			wl.y = height - location[1];
		}
		// The cast truncates, so any measured width under 1 px falls back to the fractional screen
		// width; otherwise the window is exactly as wide as the measured text.
		if ((int)textWidth == 0) {
			dialog.getWindow().setLayout((int)(width * dlgWidth), LayoutParams.WRAP_CONTENT);
		} else {
			dialog.getWindow().setLayout((int)textWidth, LayoutParams.WRAP_CONTENT);
		}
		dialog.setCancelable(cancel);
		return dialog;
	}

	/**
	 * One tappable text, half the screen wide, cancelable as the caller chooses. The layout
	 * dialog_simple_one is looked up with the id dialog_simpletwo_1, so that id must exist in this
	 * layout.
	 */
	public static Dialog SimpleOneButtonDialog(Context ctx, String text1, OnClickListener action1, boolean cancel) {
		Dialog dialog = new Dialog(ctx, R.style.Theme_Dialog);
		// Inflating with a null parent means any layout_ parameters on the XML root are not
		// applied, and the root must be a LinearLayout or the cast throws; makeDialog sets the
		// window size instead.
		LinearLayout ll = (LinearLayout) ((LayoutInflater) ctx.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_simple_one, null);

		((TextView)ll.findViewById(R.id.dialog_simpletwo_1)).setText(text1);
		((TextView)ll.findViewById(R.id.dialog_simpletwo_1)).setOnClickListener(action1);

		// Half the screen width, so long texts wrap inside the layout rather than widening the
		// dialog.
		return makeDialog(ctx, ll, dialog, 0.5f, cancel);
	}

	/**
	 * Two tappable texts, each bound to its own listener, half the screen wide.
	 */
	public static Dialog SimpleTwoButtonDialog(Context ctx, String text1, String text2, OnClickListener action1, OnClickListener action2, boolean cancel) {
		Dialog dialog = new Dialog(ctx, R.style.Theme_Dialog);
		LinearLayout ll = (LinearLayout) ((LayoutInflater) ctx.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_simple_two, null);

		((TextView)ll.findViewById(R.id.dialog_simpletwo_1)).setText(text1);
		((TextView)ll.findViewById(R.id.dialog_simpletwo_1)).setOnClickListener(action1);
		((TextView)ll.findViewById(R.id.dialog_simpletwo_2)).setText(text2);
		((TextView)ll.findViewById(R.id.dialog_simpletwo_2)).setOnClickListener(action2);

		return makeDialog(ctx, ll, dialog, 0.5f, cancel);
	}

	/**
	 * One-row option dialog anchored to imageView and sized to its text rather than to the screen.
	 */
	public static Dialog OptionOneButtonDialog(Context ctx, String text1, OnClickListener action1, ImageView imageView, boolean cancel) {
		Dialog dialog = new Dialog(ctx, R.style.Theme_Dialog);
		LinearLayout ll = (LinearLayout) ((LayoutInflater) ctx.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_option_one, null);

		TextView textView1 = ((TextView)ll.findViewById(R.id.dialog_option));
		textView1.setText(text1);
		textView1.setOnClickListener(action1);


		float textWidth;
		// measureText returns the pixel width of text1 in the view's current font, and the left
		// padding is added twice on the assumption that the right padding matches. Example: text
		// 200 px wide with 24 px padding gives a 248 px dialog.
		textWidth = textView1.getPaint().measureText(text1) + textView1.getPaddingLeft() * 2;
		return makeOptionDialog(ctx, ll, dialog, 0.5f, cancel, imageView, textWidth);
	}

	/**
	 * Two-row option dialog anchored to imageView, as wide as the wider of its two texts.
	 */
	public static Dialog OptionTwoButtonDialog(Context ctx, String text1, String text2, OnClickListener action1, OnClickListener action2, ImageView imageView, boolean cancel) {
		Dialog dialog = new Dialog(ctx, R.style.Theme_Dialog);
		LinearLayout ll = (LinearLayout) ((LayoutInflater) ctx.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_option_two, null);

		TextView textView1 = ((TextView)ll.findViewById(R.id.dialog_optiontwo_1));
		TextView textView2 = ((TextView)ll.findViewById(R.id.dialog_optiontwo_2));
		textView1.setText(text1);
		textView1.setOnClickListener(action1);
		textView2.setText(text2);
		textView2.setOnClickListener(action2);

		float textWidth1, textWidth2, textWidth;
		textWidth1 = textView1.getPaint().measureText(text1) + textView1.getPaddingLeft() * 2;
		// Both rows are measured with textView1's paint and padding, so the width holds only while
		// both rows share the same text style and padding.
		textWidth2 = textView1.getPaint().measureText(text2) + textView1.getPaddingLeft() * 2;
		// Example: 180 + 48 = 228 and 260 + 48 = 308, so the dialog is 308 px wide.
		textWidth = Math.max(textWidth1, textWidth2);
		return makeOptionDialog(ctx, ll, dialog, 0.5f, cancel, imageView, textWidth);
	}

	/**
	 * Three-row option dialog anchored to imageView; every row is measured with textView1's paint
	 * and padding, as in the two-row version.
	 */
	public static Dialog OptionThreeButtonDialog(Context ctx, String text1, String text2, String text3, OnClickListener action1, OnClickListener action2, OnClickListener action3, ImageView imageView, boolean cancel) {
		Dialog dialog = new Dialog(ctx, R.style.Theme_Dialog);
		LinearLayout ll = (LinearLayout) ((LayoutInflater) ctx.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_option_three, null);

		TextView textView1 = ((TextView)ll.findViewById(R.id.dialog_optionthree_1));
		TextView textView2 = ((TextView)ll.findViewById(R.id.dialog_optionthree_2));
		TextView textView3 = ((TextView)ll.findViewById(R.id.dialog_optionthree_3));
		textView1.setText(text1);
		textView1.setOnClickListener(action1);
		textView2.setText(text2);
		textView2.setOnClickListener(action2);
		textView3.setText(text3);
		textView3.setOnClickListener(action3);

		float textWidth1, textWidth2, textWidth3, textWidth;
		textWidth1 = textView1.getPaint().measureText(text1) + textView1.getPaddingLeft() * 2;
		textWidth2 = textView1.getPaint().measureText(text2) + textView1.getPaddingLeft() * 2;
		textWidth3 = textView1.getPaint().measureText(text3) + textView1.getPaddingLeft() * 2;
		// Two comparisons pick the largest of the three. Example: 300, 250 and 320 gives 300 >
		// 250, then max(300, 320) = 320; when the first two are equal the else branch gives the
		// same result.
		if (textWidth1 > textWidth2) textWidth = Math.max(textWidth1, textWidth3);
		else textWidth = Math.max(textWidth2, textWidth3);
		return makeOptionDialog(ctx, ll, dialog, 0.5f, cancel, imageView, textWidth);
	}

	/**
	 * Three tappable texts bound to their own listeners, half the screen wide, cancelable as the
	 * caller chooses.
	 */
	public static Dialog SimpleThreeButtonDialog(Context ctx, String text1, String text2, String text3, OnClickListener action1, OnClickListener action2, OnClickListener action3, boolean cancel) {
		Dialog dialog = new Dialog(ctx, R.style.Theme_Dialog);
		LinearLayout ll = (LinearLayout) ((LayoutInflater) ctx.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_simple_three, null);

		((TextView)ll.findViewById(R.id.dialog_simplethree_1)).setText(text1);
		((TextView)ll.findViewById(R.id.dialog_simplethree_1)).setOnClickListener(action1);

		((TextView)ll.findViewById(R.id.dialog_simplethree_2)).setText(text2);
		((TextView)ll.findViewById(R.id.dialog_simplethree_2)).setOnClickListener(action2);

		((TextView)ll.findViewById(R.id.dialog_simplethree_3)).setText(text3);
		((TextView)ll.findViewById(R.id.dialog_simplethree_3)).setOnClickListener(action3);

		return makeDialog(ctx, ll, dialog, 0.5f, cancel);
	}

	/**
	 * Two lines of message text plus two labelled buttons, 80 percent of the screen wide and never
	 * cancelable, so one of the two listeners has to dismiss it.
	 */
	public static Dialog twoLineTwoButtonDialog(Context ctx, String text1, String text2, String leftBtn, String rightBtn, OnClickListener leftClick, OnClickListener rightClick) {
		Dialog dialog = new Dialog(ctx, R.style.Theme_Dialog);
		LinearLayout ll = (LinearLayout) ((LayoutInflater) ctx.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_twoline_twobtn, null);

		((TextView)ll.findViewById(R.id.twoline_twobtn_dlgtext1)).setText(text1);
		((TextView)ll.findViewById(R.id.twoline_twobtn_dlgtext2)).setText(text2);
		((TextView)ll.findViewById(R.id.twoline_twobtn_dlgbtn1)).setText(leftBtn);
		((TextView)ll.findViewById(R.id.twoline_twobtn_dlgbtn1)).setOnClickListener(leftClick);
		((TextView)ll.findViewById(R.id.twoline_twobtn_dlgbtn2)).setText(rightBtn);
		((TextView)ll.findViewById(R.id.twoline_twobtn_dlgbtn2)).setOnClickListener(rightClick);

		return makeDialog(ctx, ll, dialog, 0.8f, false);
	}

	/**
	 * Two-button confirm dialog whose left button label is two string resources joined by a space;
	 * the right button keeps the text from its layout. Not cancelable.
	 */
	public static Dialog deductBeansDialog(Context ctx, OnClickListener leftClick, OnClickListener rightClick) {
		Dialog dialog = new Dialog(ctx, R.style.Theme_Dialog);
		LinearLayout ll = (LinearLayout) ((LayoutInflater) ctx.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_deduct_beans, null);

		((TextView)ll.findViewById(R.id.deduct_btn_left)).setOnClickListener(leftClick);
		((TextView)ll.findViewById(R.id.deduct_btn_left)).setText(ctx.getResources().getString(R.string.check_viewer_price) + " " + ctx.getResources().getString(R.string.bean));
		((TextView)ll.findViewById(R.id.deduct_btn_right)).setOnClickListener(rightClick);

		return makeDialog(ctx, ll, dialog, 0.8f, false);
	}

	/**
	 * Shows caseMsg and the ownBeans amount, with an image that runs close and a text button that
	 * runs action; not cancelable, so one of them has to dismiss it.
	 */
	public static Dialog notEnoughBeansDialog(Context ctx, String title, String caseMsg, String ownBeans, OnClickListener close, OnClickListener action) {
		Dialog dialog = new Dialog(ctx, R.style.Theme_Dialog);
		LinearLayout ll = (LinearLayout) ((LayoutInflater) ctx.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_notenough_beans, null);

		((ImageView)ll.findViewById(R.id.dialog_finish_btn)).setOnClickListener(close);
		((TextView)ll.findViewById(R.id.notenough_beans_casemsg)).setText(caseMsg);
		((TextView)ll.findViewById(R.id.user_own_beans)).setText(ownBeans);
		((TextView)ll.findViewById(R.id.dialog_recharge_btn)).setOnClickListener(action);

		return makeDialog(ctx, ll, dialog, 0.8f, false);
	}

	/**
	 * Ten-cell attendance grid: every cell gets a formatted day label and a reward amount fixed
	 * here as 1, 1, 2, 2, 5, 2, 2, 2, 3, 10, and the cells up to day are then marked as reached.
	 * It is 90 percent of the screen wide and not cancelable.
	 */
	public static Dialog attendanceDialog(Context ctx, OnClickListener click, int day) {
		Dialog dialog = new Dialog(ctx, R.style.Theme_Dialog);
		LinearLayout ll = (LinearLayout) ((LayoutInflater) ctx.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_attendance, null);

		// The day labels below pass the day number to String.format, so attendance_day needs a
		// format specifier for it; Java ignores extra arguments, so a string without one shows no
		// number. toUpperCase uses the default locale.
		String str_btn = ctx.getString(R.string.attendance_reward_get);
		((TextView)ll.findViewById(R.id.dialog_attendance_title)).setText(ctx.getResources().getString(R.string.check_attendance).toUpperCase());
		((TextView)ll.findViewById(R.id.attendance_1_day)).setText(String.format(ctx.getResources().getString(R.string.attendance_day), 1));
		((TextView)ll.findViewById(R.id.attendance_1_reward)).setText(Integer.toString(1));
		((TextView)ll.findViewById(R.id.attendance_2_day)).setText(String.format(ctx.getResources().getString(R.string.attendance_day), 2));
		((TextView)ll.findViewById(R.id.attendance_2_reward)).setText(Integer.toString(1));
		((TextView)ll.findViewById(R.id.attendance_3_day)).setText(String.format(ctx.getResources().getString(R.string.attendance_day), 3));
		((TextView)ll.findViewById(R.id.attendance_3_reward)).setText(Integer.toString(2));
		((TextView)ll.findViewById(R.id.attendance_4_day)).setText(String.format(ctx.getResources().getString(R.string.attendance_day), 4));
		((TextView)ll.findViewById(R.id.attendance_4_reward)).setText(Integer.toString(2));
		((TextView)ll.findViewById(R.id.attendance_5_day)).setText(String.format(ctx.getResources().getString(R.string.attendance_day), 5));
		((TextView)ll.findViewById(R.id.attendance_5_reward)).setText(Integer.toString(5));
		((TextView)ll.findViewById(R.id.attendance_6_day)).setText(String.format(ctx.getResources().getString(R.string.attendance_day), 6));
		((TextView)ll.findViewById(R.id.attendance_6_reward)).setText(Integer.toString(2));
		((TextView)ll.findViewById(R.id.attendance_7_day)).setText(String.format(ctx.getResources().getString(R.string.attendance_day), 7));
		((TextView)ll.findViewById(R.id.attendance_7_reward)).setText(Integer.toString(2));
		((TextView)ll.findViewById(R.id.attendance_8_day)).setText(String.format(ctx.getResources().getString(R.string.attendance_day), 8));
		((TextView)ll.findViewById(R.id.attendance_8_reward)).setText(Integer.toString(2));
		((TextView)ll.findViewById(R.id.attendance_9_day)).setText(String.format(ctx.getResources().getString(R.string.attendance_day), 9));
		((TextView)ll.findViewById(R.id.attendance_9_reward)).setText(Integer.toString(3));
		((TextView)ll.findViewById(R.id.attendance_10_day)).setText(String.format(ctx.getResources().getString(R.string.attendance_day), 10));
		((TextView)ll.findViewById(R.id.attendance_10_reward)).setText(Integer.toString(10));

		// For day n from 1 to 10, reward texts 1 to n turn white and stamps 2 to n become check
		// circles; any other value, including 0, negatives or numbers above 10, leaves the grid as
		// inflated.
		switch (day) {
			// Day 1 only whitens the first reward; the first stamp is never changed in any case.
			case 1:
				((TextView)ll.findViewById(R.id.attendance_1_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				break;
			// Each later case repeats the one before it and adds one more stamp and one more
			// whitened reward.
			case 2:
				((ImageView)ll.findViewById(R.id.attendance_2_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((TextView)ll.findViewById(R.id.attendance_1_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_2_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				break;
			case 3:
				((ImageView)ll.findViewById(R.id.attendance_2_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_3_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((TextView)ll.findViewById(R.id.attendance_1_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_2_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_3_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				break;
			case 4:
				((ImageView)ll.findViewById(R.id.attendance_2_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_3_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_4_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((TextView)ll.findViewById(R.id.attendance_1_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_2_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_3_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_4_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				break;
			case 5:
				((ImageView)ll.findViewById(R.id.attendance_2_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_3_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_4_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_5_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((TextView)ll.findViewById(R.id.attendance_1_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_2_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_3_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_4_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_5_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				break;
			case 6:
				((ImageView)ll.findViewById(R.id.attendance_2_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_3_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_4_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_5_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_6_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((TextView)ll.findViewById(R.id.attendance_1_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_2_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_3_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_4_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_5_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_6_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				break;
			case 7:
				((ImageView)ll.findViewById(R.id.attendance_2_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_3_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_4_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_5_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_6_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_7_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((TextView)ll.findViewById(R.id.attendance_1_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_2_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_3_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_4_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_5_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_6_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_7_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				break;
			case 8:
				((ImageView)ll.findViewById(R.id.attendance_2_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_3_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_4_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_5_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_6_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_7_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_8_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((TextView)ll.findViewById(R.id.attendance_1_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_2_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_3_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_4_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_5_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_6_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_7_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_8_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				break;
			case 9:
				((ImageView)ll.findViewById(R.id.attendance_2_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_3_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_4_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_5_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_6_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_7_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_8_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_9_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((TextView)ll.findViewById(R.id.attendance_1_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_2_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_3_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_4_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_5_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_6_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_7_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_8_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_9_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				break;
			// Day 10 is the last case handled: stamps 2 to 10 are checked and all ten rewards are
			// white.
			case 10:
				((ImageView)ll.findViewById(R.id.attendance_2_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_3_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_4_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_5_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_6_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_7_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_8_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_9_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((ImageView)ll.findViewById(R.id.attendance_10_stamp)).setImageResource(R.drawable.attendance_check_circle);
				((TextView)ll.findViewById(R.id.attendance_1_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_2_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_3_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_4_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_5_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_6_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_7_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_8_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_9_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				((TextView)ll.findViewById(R.id.attendance_10_reward)).setTextColor(ctx.getResources().getColor(R.color.color_white));
				break;
		}

		((TextView)ll.findViewById(R.id.dialog_attendance_btn)).setText(str_btn);
		((TextView)ll.findViewById(R.id.dialog_attendance_btn)).setOnClickListener(click);

		// 90 percent of the screen width, wider than any other dialog here, to fit the ten-cell
		// grid.
		return makeDialog(ctx, ll, dialog, 0.9f, false);
	}

	/**
	 * Single message with one labelled button, built on the one-button layout; the second line is
	 * set to GONE, so it takes no space. The dialog is returned unshown, so the caller must show
	 * it.
	 */
	public static Dialog oneButtonDialogShow(Context ctx, String text, String btn, OnClickListener action) {
		Dialog dialog = new Dialog(ctx, R.style.Theme_Dialog);
		LinearLayout ll = (LinearLayout) ((LayoutInflater) ctx.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_twoline_onebtn, null);

		((TextView)ll.findViewById(R.id.twoline_twobtn_dlgtext1)).setText(text);
		((TextView)ll.findViewById(R.id.twoline_twobtn_dlgtext2)).setVisibility(View.GONE);
		((TextView)ll.findViewById(R.id.twoline_twobtn_dlgbtn1)).setText(btn);
		((TextView)ll.findViewById(R.id.twoline_twobtn_dlgbtn1)).setOnClickListener(action);

		return makeDialog(ctx, ll, dialog, 0.8f, false);
	}

	/**
	 * Reuses the two-button layout but hides the first text line and the right button, leaving one
	 * message line and one button; GONE takes both out of the layout so they leave no gaps.
	 */
	public static Dialog oneButtonBoldTextDialogShow(Context ctx, String text, String btn, OnClickListener action) {
		Dialog dialog = new Dialog(ctx, R.style.Theme_Dialog);
		LinearLayout ll = (LinearLayout) ((LayoutInflater) ctx.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_twoline_twobtn, null);

		((TextView)ll.findViewById(R.id.twoline_twobtn_dlgtext1)).setVisibility(View.GONE);
		((TextView)ll.findViewById(R.id.twoline_twobtn_dlgtext2)).setText(text);
		((TextView)ll.findViewById(R.id.twoline_twobtn_dlgbtn1)).setText(btn);
		((TextView)ll.findViewById(R.id.twoline_twobtn_dlgbtn1)).setOnClickListener(action);
		((TextView)ll.findViewById(R.id.twoline_twobtn_dlgbtn2)).setVisibility(View.GONE);

		return makeDialog(ctx, ll, dialog, 0.8f, false);
	}

	/**
	 * Fixed-text prompt from its layout, with an image that runs close and a text button that runs
	 * action; not cancelable.
	 */
	public static Dialog useLocationDialog(Context ctx, OnClickListener close, OnClickListener action) {
		Dialog dialog = new Dialog(ctx, R.style.Theme_Dialog);
		LinearLayout ll = (LinearLayout) ((LayoutInflater) ctx.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_use_location_confirm, null);

		((ImageView)ll.findViewById(R.id.dialog_location_close_btn)).setOnClickListener(close);
		((TextView)ll.findViewById(R.id.dialog_use_location_btn)).setOnClickListener(action);

		return makeDialog(ctx, ll, dialog, 0.8f, false);
	}

	/**
	 * Both button texts come from the layout; only the two listeners are attached here. Not
	 * cancelable.
	 */
	public static Dialog DeleteAccountDialog(Context ctx, OnClickListener leftClick, OnClickListener rightClick) {
		Dialog dialog = new Dialog(ctx, R.style.Theme_Dialog);
		LinearLayout ll = (LinearLayout) ((LayoutInflater) ctx.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_delete_account, null);

		((TextView)ll.findViewById(R.id.twoline_twobtn_dlgbtn1)).setOnClickListener(leftClick);
		((TextView)ll.findViewById(R.id.twoline_twobtn_dlgbtn2)).setOnClickListener(rightClick);

		return makeDialog(ctx, ll, dialog, 0.8f, false);
	}

	/**
	 * Same shape as twoLineTwoButtonDialog, built on the contact-invite layout with its own ids.
	 */
	public static Dialog contactSMSInviteDialog(Context ctx, String text1, String text2, String leftBtn, String rightBtn, OnClickListener leftClick, OnClickListener rightClick) {
		Dialog dialog = new Dialog(ctx, R.style.Theme_Dialog);
		LinearLayout ll = (LinearLayout) ((LayoutInflater) ctx.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_contact_invite, null);

		((TextView)ll.findViewById(R.id.invite_sms_dlgtext1)).setText(text1);
		((TextView)ll.findViewById(R.id.invite_sms_dlgtext2)).setText(text2);
		((TextView)ll.findViewById(R.id.invite_sms_dlgbtn1)).setText(leftBtn);
		((TextView)ll.findViewById(R.id.invite_sms_dlgbtn1)).setOnClickListener(leftClick);
		((TextView)ll.findViewById(R.id.invite_sms_dlgbtn2)).setText(rightBtn);
		((TextView)ll.findViewById(R.id.invite_sms_dlgbtn2)).setOnClickListener(rightClick);

		return makeDialog(ctx, ll, dialog, 0.8f, false);
	}

	/**
	 * Keeps at most one progress dialog: a showing one is dismissed through progressDialogClose,
	 * and a hidden one is simply dropped. Unlike the builders, this method shows the new dialog
	 * itself. Like all view work, call it on the UI thread.
	 */
	public static void progressDialogShow(Context ctx) {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				progressDialogClose();
			} else {
				mDialog = null;
			}
		}

		LinearLayout ll = (LinearLayout) ((LayoutInflater) ctx.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_view_progress, null);

		final ImageView progressImg = (ImageView) ll.findViewById(R.id.progress_circle);
		// Spins the indicator about its own centre: 0.5f of its own size puts the pivot in the
		// middle. One sweep takes 1200 ms and repeats without end at
		// constant speed because of the linear interpolator.
		RotateAnimation anim = new RotateAnimation(0.0f, 350.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(1200);
		// setAnimation only attaches the animation; with no start time set, it begins when the
		// view is first drawn, which is once the dialog is shown below.
		progressImg.setAnimation(anim);

		// Stored in the static field so progressDialogClose can reach it from anywhere.
		mDialog = new Dialog(ctx, R.style.Theme_Dialog);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(ll);
		WindowManager.LayoutParams wl = mDialog.getWindow().getAttributes();
		// No dimming, so the spinner floats over the screen without darkening it; the width below
		// is 80 percent of the screen.
		wl.dimAmount = 0f;

		DisplayMetrics dm = new DisplayMetrics();
		int width = 0;
		((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		mDialog.getWindow().setLayout((int)(width * 0.8f), LayoutParams.WRAP_CONTENT);

		// Not cancelable, so the back key cannot hide the spinner; only progressDialogClose or
		// another dismiss on mDialog can.
		mDialog.setCancelable(false);

		mDialog.show();
	}

	/**
	 * Does nothing when mDialog is null or not showing; a hidden but non-null dialog stays
	 * referenced until the next progressDialogShow drops it.
	 */
	public static void progressDialogClose() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			// Clearing the field lets the next progressDialogShow skip its checks and build a new
			// spinner.
			mDialog = null;
		}
	}

}
