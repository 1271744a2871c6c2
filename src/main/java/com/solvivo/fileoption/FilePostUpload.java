/*
 * Uploads a local file as the raw POST body and returns the server's reply as text. Headers come
 * from the caller's map plus an optional city, and each value is URL-encoded as UTF-8 in
 * addHeader. The file is streamed in 4 KB chunks, then the reply is read line by line, stripped of
 * tags and trimmed. onPostExecute hides the optional progress view and reports success only when
 * that text starts with "http". The city comes from the first constructor or from a third execute
 * argument, which overrides it.
 */
package com.solvivo.fileoption;

import solrinor.app.xfb.net.NetConstants;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.solvivo.interfaces.FileBackDataI;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 文件上传：execute(上传地址, 本地文件路径[, 城市])。与HttpApi.uploadFile同样的方式提交到上传接口
 * （267.aspx）：请求体为文件内容，参数（公共头、city）放在请求头里，值按UTF-8做URL编码。
 * 应答去掉标签后是文件的网络地址，以http开头为成功；结束后隐藏进度view并回调FileBackDataI
 */
public class FilePostUpload extends AsyncTask<String, Void, String> {
	private static final String TAG = "FilePostUpload";
	private final FileBackDataI backData;
	private final Map<String, String> heads;
	private final View progressView;
	private final Object ext;
	/**
	 * Not final because doInBackground may replace it with params[2]. With the second constructor
	 * it stays null unless execute supplies a city.
	 */
	private String city;

	/**
	 * @param heads
	 *            请求头（Apn.getHeadsNoZip()）
	 * @param city
	 *            用户所在城市
	 */
	public FilePostUpload(FileBackDataI backData, Map<String, String> heads, String city) {
		this.backData = backData;
		this.heads = heads;
		this.city = city;
		this.progressView = null;
		this.ext = null;
	}

	/**
	 * 城市由execute的第三个参数给出
	 *
	 * @param progressView
	 *            上传中显示的进度，结束后隐藏；可为null
	 * @param ext
	 *            原样交给回调
	 */
	public FilePostUpload(FileBackDataI backData, Map<String, String> heads, View progressView, Object ext) {
		this.backData = backData;
		this.heads = heads;
		this.progressView = progressView;
		this.ext = ext;
	}

	@Override
	protected String doInBackground(String... params) {
		String url = params[0];
		String filePath = params[1];
		// A third argument always replaces the constructor's city, even when it is empty; in that
		// case no city header is sent.
		if (params.length > 2) {
			city = params[2];
		}
		HttpURLConnection conn = null;
		InputStream fis = null;
		try {
			conn = (HttpURLConnection) new URL(NetConstants.resolveUrl(url)).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data");
			// A null map just means no common headers are sent.
			if (heads != null) {
				for (Entry<String, String> entry : heads.entrySet()) {
					addHeader(conn, entry.getKey(), entry.getValue());
				}
			}
			// A null or empty city adds no header at all, whereas map entries are added even when
			// their value is empty.
			if (city != null && city.length() > 0) {
				addHeader(conn, "city", city);
			}
			// A missing file throws here; the catch below returns null, so the callback gets null
			// data and false.
			fis = new FileInputStream(filePath);
			OutputStream os = conn.getOutputStream();
			byte[] b = new byte[4096];
			int len;
			while ((len = fis.read(b)) != -1) {
				os.write(b, 0, len);
			}
			// Closing the body stream completes the request; getInputStream then waits for the
			// reply and throws on an error status, which also ends in the catch.
			os.close();

			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = rd.readLine()) != null) {
				// Lines are rejoined with '\n' so that trim can remove the last one. For example,
				// "<r>ok</r>\n" becomes "ok".
				sb.append(line).append('\n');
			}
			rd.close();
			// 去掉标签，"%amp"还原为"&"
			return sb.toString().replaceAll("<.*?>", "").trim().replaceAll("[%]amp", "&");
		} catch (Exception e) {
			Log.e(TAG, "上传异常 " + filePath, e);
			return null;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Null or empty values are added unencoded. Other values get form encoding, so "a b&c" is sent
	 * as "a+b%26c".
	 */
	private static void addHeader(HttpURLConnection conn, String key, String value) throws Exception {
		if (value != null && value.length() > 0) {
			value = URLEncoder.encode(value, "UTF-8");
		}
		conn.addRequestProperty(key, value);
	}

	@Override
	protected void onPostExecute(String result) {
		if (progressView != null) {
			progressView.setVisibility(View.GONE);
		}
		if (backData != null) {
			// data is the stripped reply even when it does not start with "http", and null after
			// an exception.
			backData.onPostBack(result, result != null && result.startsWith("http"), ext);
		}
	}
}
