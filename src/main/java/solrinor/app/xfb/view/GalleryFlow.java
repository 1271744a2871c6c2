/*
 * Draws a Gallery as a cover flow by giving each child a static 3D matrix transform. Each time a
 * child is drawn, its distance from the cached horizontal centre gives a Y-axis turn capped at 60
 * degrees and a depth offset. Both come from one shared Camera, which is saved and restored around
 * every use. The centre is recomputed only when the view's size changes.
 */
package solrinor.app.xfb.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 立体效果的Gallery：中间的项正对屏幕，两边的项按离中心的距离转向并缩远。
 */
@SuppressWarnings("deprecation")
public class GalleryFlow extends Gallery {

	/**
	 * A single Camera is reused for every child; transformImageBitmap saves and restores it so one
	 * child's transform never carries over into the next.
	 */
	private Camera mCamera = new Camera();
	/** 两侧最大转角 */
	private int mMaxRotationAngle = 60;
	/** 两侧最大后移距离 */
	private int mMaxZoom = -120;
	/** Gallery的水平中心 */
	private int mCoveflowCenter;

	public GalleryFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	/**
	 * This is the midpoint of the area inside the padding; with width 720 and padding 20 on each
	 * side it gives 680 / 2 + 20 = 360.
	 */
	private int getCenterOfCoverflow() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	private static int getCenterOfView(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		final int childCenter = getCenterOfView(child);
		final int childWidth = child.getWidth();
		int rotationAngle = 0;
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		// Zero width is treated like dead centre, which also avoids dividing by zero in the angle
		// formula.
		if (childCenter == mCoveflowCenter || childWidth == 0) {
			transformImageBitmap(child, t, 0);
		} else {
			// A child 200 px wide whose centre is 100 px left of the gallery centre gets (100 /
			// 200) * 60 = 30 degrees; children to the right get negative angles.
			rotationAngle = (int) (((float) (mCoveflowCenter - childCenter) / childWidth) * mMaxRotationAngle);
			// Anything more than one child width from the centre is held at plus or minus 60
			// degrees.
			if (Math.abs(rotationAngle) > mMaxRotationAngle) {
				rotationAngle = (rotationAngle < 0) ? -mMaxRotationAngle : mMaxRotationAngle;
			}
			transformImageBitmap(child, t, rotationAngle);
		}
		// 新系统只在子项重绘时重新取变换
		child.invalidate();
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The centre is cached here; until the first size change it stays 0.
		mCoveflowCenter = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/** 按转角把子项绕竖轴转动，并按转角大小往后移 */
	private void transformImageBitmap(View child, Transformation t, int rotationAngle) {
		mCamera.save();
		final Matrix imageMatrix = t.getMatrix();
		// The height and width from the layout params are preferred when positive, so the pivot
		// does not depend on whether the child has been measured yet.
		final int imageHeight = child.getLayoutParams() != null && child.getLayoutParams().height > 0
				? child.getLayoutParams().height : child.getHeight();
		final int imageWidth = child.getLayoutParams() != null && child.getLayoutParams().width > 0
				? child.getLayoutParams().width : child.getWidth();
		final int rotation = Math.abs(rotationAngle);
		// The net depth comes from the base offset of 100 plus the zoom: 0 degrees gives 100 - 120
		// = -20 and 30 degrees gives 100 - 75 = 25, so side items sit further back. At exactly 60
		// degrees the zoom step is skipped and the depth is 100.
		mCamera.translate(0.0f, 0.0f, 100.0f);
		if (rotation < mMaxRotationAngle) {
			float zoomAmount = (float) (mMaxZoom + (rotation * 1.5));
			mCamera.translate(0.0f, 0.0f, zoomAmount);
		}
		mCamera.rotateY(rotationAngle);
		mCamera.getMatrix(imageMatrix);
		// Moving the pivot to the child's centre before the camera matrix, and back afterwards,
		// makes the child turn about its middle rather than its top-left corner.
		imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
		mCamera.restore();
	}
}
