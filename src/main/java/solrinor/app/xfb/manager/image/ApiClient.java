/*
 * Fetches one picture for the image code and turns it into a Bitmap. Every failure is logged under
 * the tag "image" and returned as null rather than thrown. The finally block closes the stream and
 * disconnects on every exit, including the early return for a non-200 status.
 */
package solrinor.app.xfb.manager.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.UtilsLog;

/**
 * Network access for BitmapManager.
 */
public class ApiClient {

	/**
	 * Fetches the picture at url over HTTP (GET) and decodes it. Null for an empty url, a status
	 * other than 200, a network failure or a body that is not a picture. Call off the main
	 * thread.
	 */
	public static Bitmap getNetBitmap(String url) {
		if (StringUtils.isNullOrEmpty(url)) {
			return null;
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// getResponseCode sends the request and reads the status line, so this is the first
			// point where connecting can fail; it is called again only to build the log text.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				UtilsLog.e("image", "HTTP " + conn.getResponseCode() + " " + url);
				return null;
			}
			is = conn.getInputStream();
			// decodeStream returns null for a body it cannot decode, and the caller receives that
			// null unchanged.
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			UtilsLog.e("image", "download failed " + url + ": " + e);
			return null;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
			if (conn != null)
				conn.disconnect();
		}
	}
}
