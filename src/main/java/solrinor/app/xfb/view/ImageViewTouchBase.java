/*
 * Shows a bitmap through a matrix built from two parts: a base matrix that fits the image into the
 * view, and a supplementary matrix for the user's zoom and pan. Every change rebuilds the display
 * matrix as base followed by supplementary and applies it. A bitmap set before the view has a
 * width is deferred to the next layout pass, and every layout refits the base matrix to the new
 * size. After a zoom, center keeps the image from showing gaps at the edges.
 */
package solrinor.app.xfb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放、拖动的图片控件。基础矩阵把图片按比例放进控件并居中，
 * 在其上叠加用户的缩放和平移（SolvivoGallery通过zoomTo、postTranslate、center操作）。
 */
public class ImageViewTouchBase extends ImageView {

	/** 把图片放进控件的矩阵 */
	protected Matrix mBaseMatrix = new Matrix();
	/** 用户的缩放与平移 */
	protected Matrix mSuppMatrix = new Matrix();
	/**
	 * One matrix is reused for every call to getImageViewMatrix, so callers must not keep the
	 * returned object: the next call overwrites it.
	 */
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];

	protected Bitmap mBitmapDisplayed;
	/** 最大放大倍数 */
	private float mMaxZoom = 3f;
	/** 控件尚未布局时，等布局后再设置图片 */
	private Runnable mOnLayoutRunnable;

	public ImageViewTouchBase(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The pending runnable is cleared before it runs, so it runs only once even if it triggers
		// another layout.
		Runnable r = mOnLayoutRunnable;
		if (r != null) {
			mOnLayoutRunnable = null;
			r.run();
		}
		// The base matrix is refitted on every layout, while the user's zoom and pan in the
		// supplementary matrix are kept.
		if (mBitmapDisplayed != null) {
			getProperBaseMatrix(mBitmapDisplayed, mBaseMatrix);
			setImageMatrix(getImageViewMatrix());
		}
	}

	/**
	 * 显示图片并重算基础矩阵；resetSupp为true时清除用户的缩放和平移。
	 */
	public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp) {
		// Before layout the view has no width to fit against, so the call is stored and replayed
		// by onLayout; only the latest such call is kept.
		if (getWidth() <= 0) {
			mOnLayoutRunnable = new Runnable() {
				public void run() {
					setImageBitmapResetBase(bitmap, resetSupp);
				}
			};
			return;
		}
		if (bitmap != null) {
			getProperBaseMatrix(bitmap, mBaseMatrix);
		} else {
			mBaseMatrix.reset();
		}
		mBitmapDisplayed = bitmap;
		setImageBitmap(bitmap);
		if (resetSupp) {
			mSuppMatrix.reset();
		}
		setImageMatrix(getImageViewMatrix());
	}

	/** 按比例缩小（不放大）放进控件并居中 */
	private void getProperBaseMatrix(Bitmap bitmap, Matrix matrix) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		matrix.reset();
		// The scale is capped at 1, so images never grow past their real size. With a 1080x1920
		// view and a 2160x1080 bitmap, scale = min(0.5, 1.78, 1) = 0.5, giving a 1080x540 image
		// moved down by (1920 - 540) / 2 = 690.
		float scale = Math.min(Math.min(viewWidth / w, viewHeight / h), 1f);
		matrix.postScale(scale, scale);
		matrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
	}

	protected Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	/** 用户缩放倍数，1为未缩放 */
	public float getScale() {
		// The X scale of the supplementary matrix alone is read as the zoom level; this holds as
		// long as only uniform scaling and translation are applied to it.
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	/** 当前图片在控件中的位置，无图片时为null */
	public RectF getBitmapRect() {
		if (mBitmapDisplayed == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, mBitmapDisplayed.getWidth(), mBitmapDisplayed.getHeight());
		getImageViewMatrix().mapRect(rect);
		return rect;
	}

	/** 以(centerX, centerY)为中心缩放到scale倍，限制在1到最大倍数之间 */
	public void zoomTo(float scale, float centerX, float centerY) {
		if (scale > mMaxZoom) {
			scale = mMaxZoom;
		} else if (scale < 1f) {
			scale = 1f;
		}
		// The matrix stores an absolute scale, so only the ratio is applied: going from 2x to 3x
		// posts a scale of 1.5 about the given point.
		float deltaScale = scale / getScale();
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		// Zooming about an off-centre point can open gaps at the edges, which center then closes.
		center(true, true);
	}

	/** 平移图片 */
	public void postTranslate(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * 让图片不留空：比控件小的方向居中，比控件大的方向贴住边缘。
	 */
	public void center(boolean horizontal, boolean vertical) {
		RectF rect = getBitmapRect();
		if (rect == null) {
			return;
		}
		float height = rect.height();
		float width = rect.width();
		float deltaX = 0, deltaY = 0;
		if (vertical) {
			int viewHeight = getHeight();
			// With a view 1920 tall and an image 540 tall whose top is at 600, deltaY = (1920 -
			// 540) / 2 - 600 = 90, which centres it at top 690.
			if (height < viewHeight) {
				deltaY = (viewHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
		}
		if (horizontal) {
			int viewWidth = getWidth();
			if (width < viewWidth) {
				deltaX = (viewWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}
		postTranslate(deltaX, deltaY);
	}
}
