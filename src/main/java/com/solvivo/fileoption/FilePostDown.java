/*
 * Downloads one URL to a local path on a background thread, then reports back on the main thread.
 * doInBackground streams the response into a sibling ".tmp" file and only moves it into place
 * after the whole body is read. The finally block deletes any leftover temp file, so a failed
 * download never leaves partial data at the target path. onPostExecute hides the optional progress
 * view and passes the local path, a success flag and the caller's ext object to FileBackDataI.
 */
package com.solvivo.fileoption;

import solrinor.app.xfb.net.NetConstants;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.solvivo.interfaces.FileBackDataI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载：execute(网络地址, 本地保存路径)。结束后隐藏进度view，并以本地路径回调FileBackDataI
 */
public class FilePostDown extends AsyncTask<String, Void, Boolean> {
	private static final String TAG = "FilePostDown";
	private final FileBackDataI backData;
	private final View progressView;
	private final Object ext;
	/**
	 * Set from params[1] on the background thread and read in onPostExecute, which AsyncTask runs
	 * only after doInBackground has returned.
	 */
	private String localPath;

	public FilePostDown(FileBackDataI backData) {
		this(backData, null, null);
	}

	/**
	 * @param progressView
	 *            下载中显示的进度，结束后隐藏；可为null
	 * @param ext
	 *            原样交给回调
	 */
	public FilePostDown(FileBackDataI backData, View progressView, Object ext) {
		this.backData = backData;
		this.progressView = progressView;
		this.ext = ext;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// execute must be given both the URL and the local path; a shorter array throws here,
		// before the try block, so no failure callback is made.
		String url = params[0];
		localPath = params[1];
		File file = new File(localPath);
		// 先写入临时文件，下载完整后再改名，失败时不留下半个文件
		File temp = new File(localPath + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			// Missing parent directories are created first; a path with no parent component skips
			// this step.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			conn = (HttpURLConnection) new URL(NetConstants.resolveUrl(url)).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setInstanceFollowRedirects(true);
			// Any status other than 200 counts as failure and returns before the temp file is
			// created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "下载失败 " + conn.getResponseCode() + " " + url);
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] b = new byte[4096];
			int len;
			while ((len = in.read(b)) != -1) {
				out.write(b, 0, len);
			}
			// The stream is closed and set to null before the rename, so the data is flushed and
			// the finally block does not close it a second time.
			out.close();
			out = null;
			// An existing target is deleted first because File.renameTo onto an existing file is
			// platform-dependent. The rename's result becomes the task result.
			if (file.exists()) {
				file.delete();
			}
			return temp.renameTo(file);
		} catch (Exception e) {
			Log.e(TAG, "下载异常 " + url, e);
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
			// After a successful rename the temp file no longer exists, so this only removes data
			// from a failed or partial download.
			if (temp.exists()) {
				temp.delete();
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (progressView != null) {
			progressView.setVisibility(View.GONE);
		}
		if (backData != null) {
			// localPath is passed even on failure. A null result is treated as false.
			backData.onPostBack(localPath, result != null && result, ext);
		}
	}
}
