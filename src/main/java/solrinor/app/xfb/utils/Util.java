/*
 * Converts dp values to pixels for the current display, adding 0.5 before truncating so that
 * positive results round to nearest.
 */
package solrinor.app.xfb.utils;

import android.content.Context;

public class Util {

	/**
	 * dp to whole pixels for the screen's density, rounded: 10 dp at density 1.5 gives 15 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
