/*
 * Downloads a URL into an app-private file and reports progress through a Handler, alongside a
 * factory for a matching horizontal progress dialog. downLoadWithHandlerFromUrl runs blocking I/O
 * on the caller's thread. It sends DOWNLOADING messages carrying a 0–100 len value, then one of
 * DOWNLOADOVER, DOWNLOADINTERRUPT or DOWNLOADERROR. The static isStop flag, read before each chunk
 * is written, lets other code cancel.
 */
package solrinor.app.xfb.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import solrinor.app.xfb.net.HttpClientFactory;

public class FileUtils {
	public static final int DOWNLOADING = 0;
	public static final int DOWNLOADINTERRUPT = 1;
	public static final int DOWNLOADOVER = 2;
	public static final int DOWNLOADERROR = 3;
	/**
	 * Shared by all downloads and never reset here, so once it is set, every later download stops
	 * at its first chunk until it is cleared.
	 */
	public static boolean isStop = false;
	public static ProgressDialog getDownProgress(Context context,String title,String msg,DialogInterface.OnCancelListener listener){
		ProgressDialog mDownProgress = new ProgressDialog(context);
		mDownProgress
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDownProgress.setTitle(title);
		mDownProgress.setMessage(msg);
		mDownProgress.setIndeterminate(false);
		mDownProgress.setCancelable(true);
		mDownProgress.setOnCancelListener(listener);
		// A maximum of 100 matches the percentage sent in len.
		mDownProgress.setMax(100);		
		return mDownProgress;
	}
	public static void downLoadWithHandlerFromUrl(final Context context,final String strPath,
			final String filename, final Handler downloadhandler) {
		HttpClient client = HttpClientFactory.getHttpClient();
		HttpGet request = new HttpGet(strPath.trim());
		InputStream inputStream = null;
		try {
			URL url = new URL(strPath);
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();

			// The content length comes from the HttpClient response entity (-1 when unknown),
			// while the bytes are read from url.openStream.
			inputStream = url.openStream();
			int filesize = (int) entity.getContentLength();

			// A zero length skips writing entirely and goes straight to DOWNLOADOVER.
			if (filesize != 0) {
				FileOutputStream os = context.openFileOutput(filename.trim(),
						Context.MODE_WORLD_READABLE);
				int numRead;
				int downloadfilesize = 0;

				byte[] data = new byte[1024];
				while (true) {
					if ((numRead = inputStream.read(data)) == -1) {
						os.close();
						break;
					}
					// Progress is sent after every read of up to 1024 bytes: with filesize 2048
					// and 512 bytes read, len is 25, and with an unknown size len stays 0.
					if (!isStop) {
						os.write(data, 0, numRead);
						downloadfilesize += numRead;
						Message message = new Message();
						message.what = DOWNLOADING;
						Bundle bundle = new Bundle();
						// 用long计算百分比，避免大文件溢出
						bundle.putInt("len", filesize > 0 ? (int) (downloadfilesize * 100L / filesize) : 0);
						message.setData(bundle);
						downloadhandler.sendMessage(message);
					} else {
						// On cancel, the partial file is closed and kept and the method returns;
						// finally still closes the stream and aborts the request.
						os.close();
						Message message = new Message();
						message.what = DOWNLOADINTERRUPT;
						downloadhandler.sendMessage(message);
						return;
					}
				}
			}
			Message message = new Message();
			message.what = DOWNLOADOVER;
			downloadhandler.sendMessage(message);

		} catch (Exception e) {
			// Any failure, such as a bad URL or an I/O error, is reported as a single
			// DOWNLOADERROR.
			e.printStackTrace();
			Message message = new Message();
			message.what = DOWNLOADERROR;
			downloadhandler.sendMessage(message);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The request is aborted on every path, including success and cancel.
			request.abort();
		}
	}
}
