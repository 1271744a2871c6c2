/*
 * A Gallery that turns each fling into a single left or right key step, so a swipe moves one item
 * whatever its speed.
 */
package solrinor.app.xfb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class ApartmentGallery extends Gallery {

	public ApartmentGallery(Context context) {
		super(context);
	}

	public ApartmentGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ApartmentGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Fling velocity is ignored. Only the direction from the start point to the end point
		// decides, and equal X values fall to the right-key branch.
		if (e2.getX() > e1.getX()) { // 向左滚
			return super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else { // 向右滚
			return super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
	}
}
