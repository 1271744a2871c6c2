/*
 * Caches pictures by URL in three tiers: an LruCache bounded by bytes, files in a cache directory,
 * and HTTP downloads on a static pool of three threads. getPicture answers at once from the first
 * two tiers. Otherwise it returns null, and a background task fetches, decodes and stores the
 * picture, then notifies the observers. mPending turns concurrent requests for one URL into a
 * single fetch. RemoteImageManager also uses the static helpers cacheDir, newMemoryCache,
 * fileName, fetch and decode.
 */
package solrinor.app.xfb.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.UtilsLog;

/**
 * Pictures by URL for RemoteImageView: from memory, else from the file cache, else fetched in the
 * background. Each finished fetch, good or bad, is announced to the observers with a Request.
 * Pictures are kept as files under xfbang/res/cache/picture on the SD card (in the app's cache
 * directory without one), named by the MD5 of their URL.
 */
public class RemotePictureManager extends Observable {

	/**
	 * Outcome of one fetch: the URL asked for, the picture (null on failure) and whether it came.
	 */
	public static class Request {
		public String url;
		public Bitmap image;
		public boolean success;

		public Request(String url, Bitmap image, boolean success) {
			this.url = url;
			this.image = image;
			this.success = success;
		}
	}

	/** 图片最长边上限(px), 更大的图按 2 的幂缩小解码 */
	static final int MAX_SIZE = 1024;

	/**
	 * Static, so all instances share these three threads.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private final File mDir;
	private final LruCache<String, Bitmap> mMemory;
	/**
	 * Holds the URLs whose fetch is queued or running. Every access synchronizes on the set
	 * itself, because pool threads remove entries.
	 */
	private final Set<String> mPending = new HashSet<String>();

	public RemotePictureManager(Context context) {
		mDir = cacheDir(context, "picture");
		mMemory = newMemoryCache();
	}

	/**
	 * The picture if it is at hand (memory or file), else null; the fetch then starts unless it
	 * is already running, and its Request goes to the observers. Null or empty url: null, nothing
	 * fetched.
	 */
	public Bitmap getPicture(final String url) {
		if (StringUtils.isNullOrEmpty(url)) {
			return null;
		}
		Bitmap bitmap = mMemory.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		final File file = new File(mDir, fileName(url));
		if (file.exists()) {
			// A file that fails to decode falls through to a fresh download, which replaces it.
			bitmap = decode(file);
			if (bitmap != null) {
				mMemory.put(url, bitmap);
				return bitmap;
			}
		}
		synchronized (mPending) {
			// add returns false when the URL is already pending, so a second caller gets null and
			// relies on the same notification.
			if (!mPending.add(url)) {
				return null;
			}
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap image = null;
				if (fetch(url, file)) {
					image = decode(file);
				}
				if (image != null) {
					mMemory.put(url, image);
				}
				// The URL is removed before observers are notified, so an observer that calls
				// getPicture again after a failure can start a new fetch.
				synchronized (mPending) {
					mPending.remove(url);
				}
				// Observable notifies only after setChanged. The observers run on this pool
				// thread, not on the main thread.
				setChanged();
				notifyObservers(new Request(url, image, image != null));
			}
		});
		return null;
	}

	/**
	 * Memory cache sized to an eighth of the heap, counted in bytes.
	 */
	static LruCache<String, Bitmap> newMemoryCache() {
		// One eighth of maxMemory in bytes, capped at Integer.MAX_VALUE; for example, a 256 MB
		// heap gives a 32 MB cache.
		int max = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
		return new LruCache<String, Bitmap>(max) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counts bytes as rowBytes × height. For example, a 1024×768 ARGB_8888 bitmap
				// counts 4096 × 768 = 3,145,728 bytes.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * xfbang/res/cache/<name> on the SD card, or <app cache>/<name> without one; created if
	 * missing.
	 */
	static File cacheDir(Context context, String name) {
		File dir;
		// The storage state is read on every call, so managers built at different times can use
		// different directories.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(Environment.getExternalStorageDirectory(), "xfbang/res/cache/" + name);
		} else {
			dir = new File(context.getApplicationContext().getCacheDir(), name);
		}
		// The result of mkdirs is ignored. A directory that could not be made shows up later as an
		// IOException in fetch, which then returns false.
		dir.mkdirs();
		return dir;
	}

	/** URL 的 MD5(十六进制)作文件名 */
	static String fileName(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two lowercase hex digits, so the 16-byte digest gives 32
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// When MD5 or UTF-8 is not available, the name is the decimal hashCode of the URL.
			// That value can be negative, and two URLs can share it.
			return String.valueOf(url.hashCode());
		}
	}

	/**
	 * Downloads url into file over HTTP (GET). The body goes to "<file>.tmp" first and replaces
	 * file only when complete, so a broken transfer leaves no half picture. False on any failure
	 * or a status other than 200.
	 */
	static boolean fetch(String url, File file) {
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		File tmp = new File(file.getPath() + ".tmp");
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Timeouts are in milliseconds: 15 s to connect and 30 s for each read.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				UtilsLog.e("image", "HTTP " + conn.getResponseCode() + " " + url);
				return false;
			}
			is = conn.getInputStream();
			os = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			// The stream is closed and nulled before the rename, so the temp file is complete and
			// finally does not close it a second time.
			os.close();
			os = null;
			// A false from renameTo counts as a failed download.
			return tmp.renameTo(file);
		} catch (IOException e) {
			UtilsLog.e("image", "download failed " + url + ": " + e);
			return false;
		} finally {
			try {
				if (os != null)
					os.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
			if (conn != null)
				conn.disconnect();
			// This runs on every path. After a successful rename the temp file is already gone, so
			// it only clears partial downloads.
			tmp.delete();
		}
	}

	/**
	 * Decodes the file sampled down by a power of two until its longer side is at most MAX_SIZE.
	 * Null when it is not a picture.
	 */
	static Bitmap decode(File file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions. They stay non-positive when the file is not a
		// picture, and the check below then returns null.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		int longer = Math.max(opts.outWidth, opts.outHeight);
		if (longer <= 0) {
			return null;
		}
		int sample = 1;
		// The sample doubles until the scaled longer side fits. For a 3000 px side, 3000/2 = 1500
		// is still over 1024 and 3000/4 = 750 fits, so the sample is 4.
		while (longer / sample > MAX_SIZE) {
			sample *= 2;
		}
		// New options turn inJustDecodeBounds off again, so the second pass decodes the pixels.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}
}
