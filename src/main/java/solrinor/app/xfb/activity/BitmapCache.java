/*
 * Loads picker thumbnails off the main thread and hands them to an ImageCallback on the main
 * thread. displyImage checks the soft cache first; on a miss it blanks the cell, decodes the
 * thumbnail file or else the source picture on a new thread, caches the result and posts the
 * callback. decode keeps memory low by sampling down by powers of two and using RGB_565.
 */
package solrinor.app.xfb.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import solrinor.app.xfb.utils.StringUtils;

/**
 * Grid thumbnails for the picture picker. A picture is shown from its system thumbnail when one
 * exists, otherwise decoded from the picture itself at most 256 px on its longer side. Bitmaps are kept softly,
 * keyed by the picture's path, and loaded off the main thread.
 */
public class BitmapCache {

	/**
	 * Called on the main thread with the loaded bitmap; params[0] is the picture's path given to
	 * displyImage, so a recycled cell can check it still shows that picture.
	 */
	public interface ImageCallback {
		void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	private static final int THUMB_SIZE = 256;

	/**
	 * Soft references let the garbage collector reclaim bitmaps under memory pressure; a cleared
	 * entry reads as a miss and is decoded again.
	 */
	private final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Bound to the main looper, so callbacks posted from loader threads run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Shows the picture sourcePath in imageView through callback; thumbPath (may be empty) is its
	 * thumbnail. A cached bitmap is handed over at once, otherwise once it is loaded; nothing is
	 * handed over when neither file can be decoded.
	 */
	public void displyImage(final ImageView imageView, final String thumbPath, final String sourcePath,
			final ImageCallback callback) {
		if (StringUtils.isNullOrEmpty(thumbPath) && StringUtils.isNullOrEmpty(sourcePath)) {
			return;
		}
		// The source path is the cache key whenever it is given, so the same picture maps to one
		// entry whether or not it has a thumbnail.
		final String key = !StringUtils.isNullOrEmpty(sourcePath) ? sourcePath : thumbPath;
		Bitmap cached = get(key);
		// On a cache hit the callback runs at once on the caller's thread, before displyImage
		// returns.
		if (cached != null) {
			if (callback != null) {
				callback.imageLoad(imageView, cached, sourcePath);
			}
			return;
		}
		// Clears the cell so a recycled view does not keep showing its previous picture while
		// loading.
		imageView.setImageBitmap(null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				// The thumbnail is preferred when its file exists. If it is missing or will not
				// decode, the full picture is decoded instead.
				if (!StringUtils.isNullOrEmpty(thumbPath) && new File(thumbPath).exists()) {
					bitmap = decode(thumbPath);
				}
				if (bitmap == null && !StringUtils.isNullOrEmpty(sourcePath)) {
					bitmap = decode(sourcePath);
				}
				// With nothing decodable, no callback is made and the cell stays blank.
				if (bitmap == null) {
					return;
				}
				put(key, bitmap);
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							// params[0] is sourcePath, which may be empty when only a thumbnail
							// was given.
							callback.imageLoad(imageView, result, sourcePath);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Synchronized because loader threads call put while the main thread calls get.
	 */
	private synchronized Bitmap get(String key) {
		SoftReference<Bitmap> ref = imageCache.get(key);
		return ref == null ? null : ref.get();
	}

	private synchronized void put(String key, Bitmap bitmap) {
		imageCache.put(key, new SoftReference<Bitmap>(bitmap));
	}

	/**
	 * Decodes path sampled down by a power of two until its longer side is at most 256 px.
	 */
	private static Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds only the header is read; for a file that is not a readable image
		// the sizes stay non-positive, and null is returned.
		BitmapFactory.decodeFile(path, opts);
		int longer = Math.max(opts.outWidth, opts.outHeight);
		if (longer <= 0) {
			return null;
		}
		int sample = 1;
		// Example: for a 3000 px side the sample goes 1, 2, 4, 8, 16; 3000 / 16 = 187, which is
		// not above 256, so the picture is decoded at 1/16.
		while (longer / sample > THUMB_SIZE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		// RGB_565 uses two bytes per pixel and has no alpha channel.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(path, opts);
	}
}
