package co.kr.ixmenex.frnz.custom.wheelpicker;

import android.content.Context;

/**
 * Wheel adapter for the numbers minValue to maxValue, in order.
 */
public class NumericWheelAdapter extends ArrayWheelAdapter<String> {

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context, range(minValue, maxValue));
	}

	private static String[] range(int minValue, int maxValue) {
		String[] values = new String[Math.max(0, maxValue - minValue + 1)];
		for (int i = 0; i < values.length; i++) {
			values[i] = String.valueOf(minValue + i);
		}
		return values;
	}
}
