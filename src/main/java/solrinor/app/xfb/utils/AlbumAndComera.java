/*
 * Helpers for pictures taken with the camera or picked from the album; they fit together through
 * file paths. getTempPath gives the camera a target file, and convertStream2File copies a picked
 * picture into a similar file. rotate90 and compressForupload then rewrite such a file in place.
 * getImageClipIntentBySystem1 hands a Uri to the system crop screen. The class holds no state.
 */
package solrinor.app.xfb.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 相册和相机取图: 临时文件、格式判断、转正、压缩、系统裁剪。
 */
public class AlbumAndComera {

	/**
	 * Request code the crop screen answers with (see getImageClipIntentBySystem1).
	 */
	private static final int REQUEST_CLIP = 106;

	/**
	 * Longest side, in pixels, of a picture prepared for upload.
	 */
	private static final int UPLOAD_SIZE = 1280;

	/**
	 * Directory on the SD card for camera shots and album copies.
	 */
	private static String getTempDir() {
		// This does not check that a card is mounted; getTempPath does that before using it.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/xfbang/temp";
	}

	/**
	 * A new, not yet existing file "<time>.jpg" in the temp directory on the SD card, for the
	 * camera to write into. Null when no SD card is mounted.
	 */
	public static File getTempPath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(getTempDir());
		// A missing directory that cannot be created gives null, the same as having no card.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		// The name is the current millisecond, so two calls in the same millisecond return the
		// same file.
		return new File(dir, System.currentTimeMillis() + ".jpg");
	}

	/**
	 * Judged by the text of the path or Uri only: a gallery Uri (its path has "images"), or a
	 * name ending in .jpg, .jpeg or .png (any case). Null counts as an image.
	 */
	public static boolean isImage(String url) {
		if (url == null) {
			return true;
		}
		// "images" counts anywhere in the text, so "/x/images/a.bmp" passes while "b.gif" fails.
		String lower = url.toLowerCase();
		return lower.indexOf("images") >= 0 || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
				|| lower.endsWith(".png");
	}

	/**
	 * Turns the picture at path upright: when its EXIF orientation says it was shot turned by 90,
	 * 180 or 270 degrees, the pixels are rotated, written back over the file as JPEG and the
	 * orientation reset. Upright pictures are left untouched.
	 */
	public static void rotate90(String path) throws IOException {
		ExifInterface exif = new ExifInterface(path);
		// A missing orientation tag counts as normal, so such a file returns below without being
		// decoded.
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		int degree;
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degree = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degree = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degree = 270;
			break;
		// Normal, mirrored and transposed orientations all land here and leave the file untouched.
		default:
			return;
		}
		// The picture is decoded at full size. A file that cannot be decoded is left as it is.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// createBitmap may return the source itself, so the source is recycled only when a new
		// bitmap was made.
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		// The file is rewritten from pixels alone. Its orientation tag is then written as normal
		// so that nothing rotates the picture a second time.
		writeJpeg(rotated, path, 100);
		rotated.recycle();
		ExifInterface out = new ExifInterface(path);
		out.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
		out.saveAttributes();
	}

	/**
	 * Copies a picked picture (e.g. from ContentResolver.openInputStream) into a new file in the
	 * temp directory, or in the system temp directory without an SD card, and closes the stream.
	 * Returns the file's path, or null if the copy failed.
	 */
	public static String convertStream2File(InputStream is) {
		File file = getTempPath();
		if (file == null) {
			// Without a usable card directory, the copy goes to java.io.tmpdir under the same
			// time-based name.
			file = new File(System.getProperty("java.io.tmpdir"), System.currentTimeMillis() + ".jpg");
		}
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Both streams are closed here on every path, so the caller must not use is again.
			try {
				is.close();
				if (os != null)
					os.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Makes the picture at path fit for upload, in place: one larger than 1280 px on its longer
	 * side is scaled down to that and saved as JPEG at quality 80. Smaller pictures stay as they
	 * are.
	 */
	public static void compressForupload(String path) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// Only the size is read. A file that cannot be decoded leaves outWidth and outHeight at
		// -1, so longer is at most -1 and the method returns.
		BitmapFactory.decodeFile(path, opts);
		int longer = Math.max(opts.outWidth, opts.outHeight);
		if (longer <= UPLOAD_SIZE) {
			return;
		}
		int sample = 1;
		// The sample size is the largest power of two that keeps the longer side at least 1280.
		// For example, 4000 px: 4000/2 = 2000 passes and 4000/4 = 1000 fails, so sample is 2 and
		// decoding gives 2000 px.
		while (longer / (sample * 2) >= UPLOAD_SIZE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			throw new IOException("cannot decode " + path);
		}
		// The exact scale is applied after sampling. For example, 1280/2000 = 0.64 turns 2000x1500
		// into 1280x960.
		float scale = (float) UPLOAD_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
		Bitmap scaled = bitmap;
		// If the decoder already lands at or below 1280, the decoded bitmap is written unchanged.
		if (scale < 1f) {
			scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			bitmap.recycle();
		}
		// This overwrites the original file, so the full-size picture is gone afterwards.
		writeJpeg(scaled, path, 80);
		scaled.recycle();
	}

	/**
	 * Opens the system crop screen on uri with the aspect ratio aspectX:aspectY. The crop is
	 * written back over uri; returnData also asks for it in the result's "data" extra. The
	 * activity gets the result with request code 106, result code 0 when cancelled.
	 */
	public static void getImageClipIntentBySystem1(Uri uri, Activity activity, int aspectX, int aspectY,
			boolean returnData) {
		// This crop action is not guaranteed to exist. If no activity handles it,
		// startActivityForResult throws ActivityNotFoundException.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", returnData);
		// The output goes back to the same Uri, so the crop replaces the source picture.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, REQUEST_CLIP);
	}

	private static void writeJpeg(Bitmap bitmap, String path, int quality) throws IOException {
		// Opening the stream truncates the file at path before compressing, and the finally block
		// closes it whatever the outcome.
		FileOutputStream fos = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}
}
