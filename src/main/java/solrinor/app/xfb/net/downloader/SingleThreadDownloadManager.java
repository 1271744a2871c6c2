/*
 * download starts a thread named "download" that runs transfer, so every listener call arrives off
 * the main thread. Subclasses can change two steps: canResume decides whether bytes already on
 * disk are kept, and onFileComplete runs once the file is whole. onFileComplete always runs before
 * onDownloadFinish, including when the file on disk is already complete. The fields are set once
 * in the constructor and only read afterwards.
 */
package solrinor.app.xfb.net.downloader;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import solrinor.app.xfb.utils.UtilsLog;

/**
 * Downloads one file over HTTP on one background thread into a directory, under the last segment
 * of the URL ("http://h/x/app.apk" gives "app.apk"). A part already in the directory is resumed
 * with a Range request; a server that answers with the whole file makes it start over. Progress
 * goes to the listener: the full size first, then the bytes held so far at most every 100 ms, then
 * finish or failure.
 */
public class SingleThreadDownloadManager {
	private static final int BUFFER = 8192;

	protected Context mContext;
	protected DownloadListener mListener;
	protected String mUrl;
	protected File mDir;

	public SingleThreadDownloadManager(Context context, DownloadListener listener, String url, File dir) {
		mContext = context;
		mListener = listener;
		mUrl = url;
		mDir = dir;
	}

	/**
	 * Starts the download and returns at once.
	 */
	public void download() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					transfer();
					// This is reached only when transfer returns normally, after onFileComplete.
					// Only IOException is caught, so an unchecked exception ends the thread
					// without either callback.
					mListener.onDownloadFinish();
				} catch (IOException e) {
					UtilsLog.e("download", "failed " + mUrl + ": " + e);
					mListener.onDownloadFailure();
				}
			}
		}, "download").start();
	}

	/**
	 * The target file: the URL's last segment in the directory.
	 */
	protected File getTargetFile() {
		String name = mUrl.substring(mUrl.lastIndexOf('/') + 1);
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		return new File(mDir, name);
	}

	/**
	 * Whether a part already on disk is continued.
	 */
	protected boolean canResume() {
		return true;
	}

	/**
	 * Called once the file is complete.
	 */
	protected void onFileComplete(File file) {
	}

	private void transfer() throws IOException {
		// A missing directory is created; if it cannot be created, the download ends with
		// onDownloadFailure.
		if (!mDir.exists() && !mDir.mkdirs()) {
			throw new IOException("cannot create " + mDir);
		}
		File file = getTargetFile();
		// The resume point is the current file length. For example, 40000 bytes on disk sends
		// "bytes=40000-". With resume off the point is 0 and no Range header is sent.
		long have = canResume() && file.exists() ? file.length() : 0;
		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
		RandomAccessFile out = null;
		InputStream is = null;
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (have > 0) {
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = conn.getResponseCode();
			// HTTP 416 (range not satisfiable) is taken as a finished file. The listener gets the
			// size without any transfer, and the finally block still disconnects.
			if (code == 416 && have > 0) {
				// The part on disk is already the whole file.
				mListener.onGetFileSize((int) have);
				mListener.onDownloadSize((int) have);
				onFileComplete(file);
				return;
			}
			// A 200 means the server ignored the range and is sending the whole file, so writing
			// restarts at byte 0. Any status other than 200 or 206 fails.
			if (code == HttpURLConnection.HTTP_OK) {
				have = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code);
			}
			// Content-Length counts only this response, so the total adds the bytes already kept:
			// 40000 on disk plus 60000 sent gives 100000. An unknown length (-1) makes the total
			// -1, which the listener receives as is, and the completeness check is skipped.
			long rest = conn.getContentLength();
			long total = rest >= 0 ? have + rest : -1;
			mListener.onGetFileSize((int) total);
			out = new RandomAccessFile(file, "rw");
			// setLength cuts off anything past the resume point. After a 200 reset, have is 0, so
			// an older, longer file cannot keep stale bytes past the new end.
			out.setLength(have);
			out.seek(have);
			is = conn.getInputStream();
			byte[] buffer = new byte[BUFFER];
			long last = 0;
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				have += len;
				long now = System.currentTimeMillis();
				// Progress is reported at most once per 100 ms. last starts at 0, so the first
				// chunk always reports.
				if (now - last >= 100) {
					last = now;
					mListener.onDownloadSize((int) have);
				}
			}
			// One last report after the loop gives the exact count that the 100 ms limit may have
			// skipped.
			mListener.onDownloadSize((int) have);
			// A short body with a known length fails. The partial file stays on disk, so a later
			// run with resume on continues from it.
			if (total >= 0 && have != total) {
				throw new IOException("incomplete: " + have + " of " + total);
			}
		} finally {
			if (is != null)
				is.close();
			if (out != null)
				out.close();
			conn.disconnect();
		}
		// This runs only after the streams are closed and the connection released, so the hook
		// sees the finished file on disk.
		onFileComplete(file);
	}
}
