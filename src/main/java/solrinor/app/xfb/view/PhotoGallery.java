/*
 * Gallery subclass that turns each horizontal fling into a one-item step, as if the left or right
 * D-pad key had been pressed, and reports gestures to an optional IPhotoGalleryListener. A tap
 * calls handleAnim and then runs the normal Gallery tap handling. A rightward fling calls
 * cancelLogic and steps left. A leftward fling calls handleLogic and steps right. Every callback
 * is skipped while no listener is set.
 */
package solrinor.app.xfb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class PhotoGallery extends Gallery{
	/**
	 * Optional callback target; while it is null, gestures are still handled but no notifications
	 * are sent.
	 */
	private IPhotoGalleryListener mListener;

	public void setPhotoGalleryListener(IPhotoGalleryListener listener){
		mListener = listener;
	}
	
	public PhotoGallery(Context context) {
		super(context);
	}

	public PhotoGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PhotoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if(mListener != null)
			mListener.handleAnim();
		// Gallery's own tap handling still runs after the listener is notified.
		return super.onSingleTapUp(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean result = true;
		// A fling pages only if the finger moved more than 5 px horizontally; smaller horizontal
		// motion is consumed without paging.
		if(Math.abs(e2.getX() - e1.getX()) > 5){
			// e2 is the later event, so a larger x means the finger moved right: e1.x=100,
			// e2.x=180 goes to the previous item.
			if (e2.getX() > e1.getX()) {
				if(mListener !=null)
					mListener.cancelLogic();
		        // Replaying a key press, instead of calling super.onFling, moves exactly one item
		        // whatever the velocity.
		        result = super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		    } else if (e2.getX() < e1.getX()) {
		    	if(mListener !=null)
					mListener.handleLogic();
				result = super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		    } else {
		        result = false;
		    }
		}else{
			result =true;
		}
		return result;

	}
	
	public interface IPhotoGalleryListener{
		public void handleAnim();
		public void handleLogic();
		public void cancelLogic();
	}
}
