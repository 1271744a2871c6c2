/*
 * Splits each CountDownTimer tick into a progress percent, worked out from the stored total, and a
 * formatted clock. Both go through the two-argument onTick, which subclasses extend.
 */
package solrinor.app.xfb.utils;

import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

/**
 * Countdown for one row of the order list: every tick shows the time left as "HH : mm : ss" in
 * textView and passes on how far the countdown has run, in percent (0 at the start, 100 at the
 * end); when it runs out the row's two buttons stop taking clicks. Subclasses override
 * onTick(long, int) and onFinish() and call super to keep this.
 */
public class MyCount extends CountDownTimer {
	/**
	 * Total duration, kept so that each tick can work out its percent.
	 */
	private final long mMillisInFuture;
	protected TextView textView;
	protected int position;
	protected Button btn_giveup, btn_accept;

	/**
	 * @param millisInFuture 总时长(毫秒)
	 * @param countDownInterval 间隔(毫秒)
	 * @param position 行号
	 */
	public MyCount(long millisInFuture, long countDownInterval, TextView textView, int position, Button btn_giveup,
			Button btn_accept) {
		super(millisInFuture, countDownInterval);
		mMillisInFuture = millisInFuture;
		this.textView = textView;
		this.position = position;
		this.btn_giveup = btn_giveup;
		this.btn_accept = btn_accept;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// A zero or negative total reports 100 instead of dividing by zero. Multiplying before
		// dividing keeps precision: a 60000 total with 45000 left gives 15000 * 100 / 60000 = 25.
		int percent = mMillisInFuture <= 0 ? 100
				: (int) ((mMillisInFuture - millisUntilFinished) * 100 / mMillisInFuture);
		onTick(millisUntilFinished, percent);
	}

	public void onTick(long millisUntilFinished, int percent) {
		if (textView != null) {
			long seconds = millisUntilFinished / 1000;
			// 3725000 ms left is 3725 s, shown as "01 : 02 : 05". Hours are not wrapped at 24.
			textView.setText(String.format("%02d : %02d : %02d", seconds / 3600, seconds % 3600 / 60, seconds % 60));
		}
	}

	@Override
	public void onFinish() {
		if (textView != null) {
			textView.setText("00 : 00 : 00");
		}
		if (btn_giveup != null) {
			btn_giveup.setClickable(false);
		}
		if (btn_accept != null) {
			btn_accept.setClickable(false);
		}
	}
}
