/*
 * Resizes pictures: builds sized addresses for server images, decodes files down to a bounded
 * size, and renders drawables into bitmaps. The rounded and circle crops clip the same way: they
 * paint an opaque shape on a cleared transparent bitmap, then draw the source with SRC_IN so only
 * the pixels under the shape remain.
 */
package solrinor.app.xfb.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;

/**
 * 图片工具: 缩略图地址、按屏幕缩放、圆角和圆形裁剪、Drawable 转 Bitmap。
 */
public class ImageUtils {

	/**
	 * Longest side, in pixels, that fitSizeImg decodes to.
	 */
	private static final int FIT_SIZE = 1024;

	/**
	 * Address of the picture sized width x height on the image server: the size goes before the
	 * extension, so "http://h/p/a.jpg" at 200 x 150 becomes "http://h/p/a_200x150.jpg". An address
	 * without an extension in its last segment gets the size at its end. Null or empty stays as
	 * given.
	 */
	public static String getImgPath(String url, int width, int height) {
		if (StringUtils.isNullOrEmpty(url)) {
			return url;
		}
		String size = "_" + width + "x" + height;
		int slash = url.lastIndexOf('/');
		int dot = url.lastIndexOf('.');
		if (dot > slash && dot > 0) {
			return url.substring(0, dot) + size + url.substring(dot);
		}
		return url + size;
	}

	/**
	 * Decodes the file sampled down by a power of two so that its longer side is at most 1024 px.
	 * Null when the file cannot be decoded.
	 */
	public static Bitmap fitSizeImg(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass reads only the dimensions and allocates no pixels. If the file cannot be
		// decoded the sizes are -1, the loop below never runs and the second decode returns null.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int longer = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		// Doubles the sample until the longer side fits. For 3000 x 2000 the checks are 3000 >
		// 1024, then 1500 > 1024, then 750, so sample is 4 and the result is about 750 x 500.
		while (longer / sample > FIT_SIZE) {
			sample *= 2;
		}
		// A new Options object is needed because the old one still has inJustDecodeBounds set.
		// RGB_565 uses two bytes per pixel but keeps no transparency.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Centre-cropped thumbnail of the given size; options as for ThumbnailUtils (e.g.
	 * OPTIONS_RECYCLE_INPUT recycles the source).
	 */
	public static Bitmap extractThumbnail(Bitmap source, int width, int height, int options) {
		return ThumbnailUtils.extractThumbnail(source, width, height, options);
	}

	/**
	 * Draws the drawable at its intrinsic size (1 x 1 when it has none) into a new bitmap. A
	 * BitmapDrawable gives its own bitmap.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// The returned bitmap is the drawable's own, so altering or recycling it also affects the
		// drawable.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size, such as a plain colour, report -1, and createBitmap
		// rejects sizes below 1.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** 按资源 id 取 Bitmap */
	public static Bitmap drawableToBitmap2(Context context, int resId) {
		// decodeResource reads only bitmap files and returns null for XML drawables, which are
		// then rendered through drawableToBitmap.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		if (bitmap == null) {
			bitmap = drawableToBitmap(context.getResources().getDrawable(resId));
		}
		return bitmap;
	}

	/**
	 * A copy with its corners rounded by roundPx pixels, outside the corners transparent.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * The largest centred circle of the bitmap, as a square bitmap with a transparent outside.
	 */
	public static Bitmap getCircleBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int d = Math.min(w, h);
		Bitmap output = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(d / 2f, d / 2f, d / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centres the square on the source: 300 x 200 gives d = 200 and src (50, 0, 250, 200),
		// copied 1:1 into the output.
		Rect src = new Rect((w - d) / 2, (h - d) / 2, (w - d) / 2 + d, (h - d) / 2 + d);
		canvas.drawBitmap(bitmap, src, new Rect(0, 0, d, d), paint);
		return output;
	}
}
