/*
 * Gallery for full-size images that adds zooming and panning on the ImageViewTouchBase found
 * inside the selected item. Every touch goes to a double-tap detector, which toggles between scale
 * 1 and 2, and to a pinch detector, which multiplies the current scale. Multi-finger events stop
 * there, so the gallery does not move. onScroll pans a zoomed image until its edge meets the view
 * edge and only then lets the gallery scroll. onFling advances exactly one item, unless the zoomed
 * image can still move that way.
 */
package solrinor.app.xfb.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

/**
 * 看大图用的Gallery：一次翻一张；当前图片可双指或双击缩放，放大后先拖动图片，
 * 拖到图片边缘再翻页。
 */
@SuppressWarnings("deprecation")
public class SolvivoGallery extends Gallery {

	/** 双击放大的倍数 */
	private static final float DOUBLE_TAP_SCALE = 2f;

	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;

	public SolvivoGallery(Context context) {
		super(context);
		init(context);
	}

	public SolvivoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SolvivoGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				ImageViewTouchBase image = getCurrentImage();
				if (image != null) {
					if (image.getScale() > 1f) {
						// If the image is already zoomed, it resets to 1 about its center.
						// Otherwise it zooms to 2 about the tap point.
						image.zoomTo(1f, image.getWidth() / 2f, image.getHeight() / 2f);
					} else {
						image.zoomTo(DOUBLE_TAP_SCALE, e.getX(), e.getY());
					}
				}
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				ImageViewTouchBase image = getCurrentImage();
				if (image != null) {
					// Scale factors compound across events, so 1.5 followed by 1.2 gives 1.8.
					image.zoomTo(image.getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				}
				return true;
			}
		});
	}

	/** 当前选中项中的图片控件 */
	private ImageViewTouchBase getCurrentImage() {
		return findImage(getSelectedView());
	}

	/**
	 * Depth-first search that returns the first ImageViewTouchBase, or null when there is none or
	 * there is no selected view.
	 */
	private static ImageViewTouchBase findImage(View view) {
		if (view instanceof ImageViewTouchBase) {
			return (ImageViewTouchBase) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ImageViewTouchBase image = findImage(group.getChildAt(i));
				if (image != null) {
					return image;
				}
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		scaleDetector.onTouchEvent(event);
		// While pinching, or with more than one finger down, the gallery never sees the event, so
		// it does not scroll.
		if (scaleDetector.isInProgress() || event.getPointerCount() > 1) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		ImageViewTouchBase image = getCurrentImage();
		if (image != null && image.getScale() > 1f) {
			RectF rect = image.getBitmapRect();
			if (rect != null) {
				int width = image.getWidth();
				// 向左拖且图片右边还在控件外，或向右拖且左边还在控件外：拖动图片
				boolean canMoveLeft = distanceX > 0 && rect.right > width;
				boolean canMoveRight = distanceX < 0 && rect.left < 0;
				if (canMoveLeft || canMoveRight) {
					float dx = -distanceX;
					if (canMoveLeft) {
						// The step is clamped so the image stops at the edge. Example: width 480,
						// rect.right 500, finger moving 30 px left (distanceX 30): dx is max(-30,
						// -20), which is -20, so the right edge lands on 480.
						dx = Math.max(dx, width - rect.right);
					} else {
						dx = Math.min(dx, -rect.left);
					}
					float dy = 0;
					// Vertical panning applies only when the image is taller than the view. It is
					// clamped so the top stays at or above 0 and the bottom at or below the view
					// height.
					if (rect.height() > image.getHeight()) {
						dy = -distanceY;
						dy = Math.min(dy, -rect.top);
						dy = Math.max(dy, image.getHeight() - rect.bottom);
					}
					image.postTranslate(dx, dy);
					return true;
				}
				// If the image cannot move horizontally, a mainly vertical drag still pans it
				// vertically. Otherwise the gallery scrolls.
				if (rect.height() > image.getHeight() && Math.abs(distanceY) > Math.abs(distanceX)) {
					float dy = Math.max(Math.min(-distanceY, -rect.top), image.getHeight() - rect.bottom);
					image.postTranslate(0, dy);
					return true;
				}
			}
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A finger moving right means going to the previous item. Missing events count as moving
		// to the next item.
		boolean toPrevious = e2 != null && e1 != null && e2.getX() > e1.getX();
		// 放大的图片还没拖到边缘时不翻页
		ImageViewTouchBase image = getCurrentImage();
		if (image != null && image.getScale() > 1f) {
			RectF rect = image.getBitmapRect();
			// A zoomed image that still extends past the edge in the fling direction absorbs the
			// fling, and the page stays put.
			if (rect != null && (toPrevious ? rect.left < 0 : rect.right > image.getWidth())) {
				return true;
			}
		}
		// 一次只翻一张
		int keyCode = toPrevious ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		// Feeding a D-pad key moves the selection by exactly one item. Returning true keeps
		// Gallery's own fling, which could travel several items, from running.
		onKeyDown(keyCode, null);
		return true;
	}
}
