/*
 * Shows pictures in ImageViews. It looks first in a memory cache bounded by bytes, then in a file
 * cache, and last downloads the picture on a pool of three threads that all instances share. The
 * cache directory, file names, download and decoding all come from the package helpers of
 * RemotePictureManager. mWanted holds the latest URL for each view and is written on the main
 * thread. A finished load is posted back to the main thread and shown only if that URL is still
 * the one the view wants.
 */
package solrinor.app.xfb.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import solrinor.app.xfb.utils.StringUtils;

/**
 * Loads pictures by URL straight into ImageViews (list rows, detail pictures): from memory, else
 * from the file cache (xfbang/res/cache/image), else over HTTP in the background. The view shows
 * the default picture meanwhile and keeps it when the picture cannot be had. When a view is given
 * another URL before the first arrives (recycled rows), only the last one is shown.
 */
public class RemoteImageManager {
	/**
	 * The pool is static, so every RemoteImageManager queues its work onto the same three threads.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private final File mDir;
	private final LruCache<String, Bitmap> mMemory;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** 每个 ImageView 最后要显示的 URL */
	private final Map<ImageView, String> mWanted = new WeakHashMap<ImageView, String>();

	public RemoteImageManager(Context context) {
		mDir = RemotePictureManager.cacheDir(context, "image");
		mMemory = RemotePictureManager.newMemoryCache();
	}

	/**
	 * Shows the picture at url in imageView, defaultResId until it is there (or for good when url
	 * is null or empty or the picture cannot be loaded). Call on the main thread.
	 */
	public void download(final String url, final ImageView imageView, final int defaultResId) {
		if (StringUtils.isNullOrEmpty(url)) {
			// Dropping the entry makes any load still running for this view discard its result.
			mWanted.remove(imageView);
			imageView.setImageResource(defaultResId);
			return;
		}
		mWanted.put(imageView, url);
		Bitmap cached = mMemory.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(defaultResId);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Two requests for the same URL are not merged here; each one runs its own file
				// check and download.
				File file = new File(mDir, RemotePictureManager.fileName(url));
				Bitmap bitmap = null;
				if (file.exists()) {
					bitmap = RemotePictureManager.decode(file);
				}
				if (bitmap == null && RemotePictureManager.fetch(url, file)) {
					bitmap = RemotePictureManager.decode(file);
				}
				if (bitmap == null) {
					// On failure nothing is posted, so the default picture set earlier stays in
					// the view.
					return;
				}
				mMemory.put(url, bitmap);
				final Bitmap result = bitmap;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// This check runs on the main thread, where download also writes mWanted,
						// so it compares against the latest call for this view.
						if (url.equals(mWanted.get(imageView))) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}
}
