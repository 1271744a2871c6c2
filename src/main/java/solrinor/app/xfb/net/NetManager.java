/*
 * Sends GET and POST requests with HttpURLConnection and returns the raw response stream,
 * unwrapped when the server gzipped it. Every request goes through open, which rewrites the
 * address with NetConstants.resolveUrl, sets the timeouts and Apn headers, and stores the
 * connection in conn. Because conn holds only the latest connection, one instance serves one
 * request at a time. The caller reads the stream, for example with getContentByString, and then
 * calls close.
 */
package solrinor.app.xfb.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;

import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.UtilsLog;

/**
 * 网络请求:HttpURLConnection 发 GET/POST,返回响应流。
 * <ul>
 * <li>HandlerRequest(map):GET NetConstants.HTTP_URL + "?" + 参数(messagename 在参数里)</li>
 * <li>HandlerRequest_XF(method, map):GET NetConstants.HTTP_URL_XF + method + "?" + 参数</li>
 * <li>createPostRequest(url, map):POST url,参数放在表单体里(application/x-www-form-urlencoded)</li>
 * <li>createGetRequest(url):GET url</li>
 * </ul>
 * 参数值按 UTF-8 URL 编码,每个请求都带 Apn.getHeads() 的请求头。出错时返回 null。
 */
public class NetManager {

	private static final String TAG = "NetManager";
	private static final int TIMEOUT = 20 * 1000;

	/** 当前连接,close 时断开 */
	private HttpURLConnection conn;

	public NetManager() {
	}

	/**
	 * messagename 接口
	 * @param map 参数,含 messagename
	 * @return 响应流,失败为 null
	 */
	public InputStream HandlerRequest(Map<String, String> map) {
		// HTTP_URL is read at call time, so a changed base address applies from the next request
		// on.
		return createGetRequest(NetConstants.HTTP_URL + buildUrl(map));
	}

	/**
	 * 新房帮接口
	 * @param method 接口名,例如 "45.aspx"
	 * @param map 参数
	 * @return 响应流,method 为空或失败时为 null
	 */
	public InputStream HandlerRequest_XF(String method, Map<String, String> map) {
		if (StringUtils.isNullOrEmpty(method)) {
			return null;
		}
		// HTTP_URL_XF is not final and is read here at call time; method follows it directly,
		// giving for example base + "45.aspx" + "?a=1".
		return createGetRequest(NetConstants.HTTP_URL_XF + method + buildUrl_XF(map));
	}

	/**
	 * 拼接查询串:"?k1=v1&k2=v2",值按 UTF-8 编码,null 值当作空串。map 为空时返回 ""。
	 */
	public String buildUrl(Map<String, String> map) {
		String query = encodeParams(map);
		// A null or empty map gives "" rather than a lone "?", so the URL stays bare.
		return query.length() == 0 ? "" : "?" + query;
	}

	/**
	 * 新房帮接口的查询串,规则同 buildUrl
	 */
	public String buildUrl_XF(Map<String, String> map) {
		return buildUrl(map);
	}

	/**
	 * GET 请求
	 * @param url 完整地址
	 * @return 响应流,失败为 null
	 */
	public InputStream createGetRequest(String url) {
		try {
			// An IOException while connecting or reading the status is logged and becomes null.
			// That is the same result as a non-200 status, so callers cannot tell the two apart.
			HttpURLConnection c = open(url, "GET");
			return getResponse(c);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * POST 请求,参数作为表单体发送
	 * @param url 完整地址
	 * @param map 参数
	 * @return 响应流,失败为 null
	 */
	public InputStream createPostRequest(String url, Map<String, String> map) {
		try {
			HttpURLConnection c = open(url, "POST");
			// The body's exact byte count is fixed before sending, so the connection streams it
			// instead of buffering it. For example "a=1&b=x y" is sent as the 9 bytes of
			// "a=1&b=x+y".
			byte[] body = encodeParams(map).getBytes("UTF-8");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			c.setFixedLengthStreamingMode(body.length);
			// The method, headers and streaming mode must be set before this call, which connects
			// and sends them; closing the stream ends the body before getResponse reads the
			// status.
			OutputStream os = c.getOutputStream();
			os.write(body);
			os.flush();
			os.close();
			return getResponse(c);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把响应流读成字符串(UTF-8)并关闭流
	 * @return 流为 null 或读取失败时返回 null
	 */
	public String getContentByString(InputStream is) {
		return StringUtils.getStringByStream(is);
	}

	/**
	 * 断开当前连接
	 */
	public void close() {
		if (conn != null) {
			conn.disconnect();
			conn = null;
		}
	}

	private HttpURLConnection open(String url, String requestMethod) throws IOException {
		String realUrl = NetConstants.resolveUrl(url);
		// Every request is logged at error level, showing the address after resolveUrl has
		// rewritten it.
		UtilsLog.e(TAG, requestMethod + " " + realUrl);
		HttpURLConnection c = (HttpURLConnection) new URL(realUrl).openConnection();
		c.setConnectTimeout(TIMEOUT);
		c.setReadTimeout(TIMEOUT);
		c.setUseCaches(false);
		c.setRequestMethod(requestMethod);
		// The header values follow the current Apn fields and include Accept-Encoding gzip, which
		// is why getResponse checks for a gzip body.
		for (Entry<String, String> head : Apn.getHeads().entrySet()) {
			c.setRequestProperty(head.getKey(), head.getValue());
		}
		conn = c;
		return c;
	}

	/**
	 * 200 时返回响应流(gzip 时解压),其他状态码返回 null
	 */
	private InputStream getResponse(HttpURLConnection c) throws IOException {
		int code = c.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			UtilsLog.e(TAG, "response code " + code);
			return null;
		}
		InputStream is = c.getInputStream();
		// Only a Content-Encoding of gzip, in any case, is unwrapped; any other encoding is
		// returned as sent.
		if ("gzip".equalsIgnoreCase(c.getContentEncoding())) {
			is = new GZIPInputStream(is);
		}
		return is;
	}

	private String encodeParams(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		if (map == null) {
			return "";
		}
		try {
			for (Entry<String, String> entry : map.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value becomes an empty string, so its key is still sent: {"a": null}
				// gives "a=". Keys and values are form-encoded in UTF-8, so a space becomes "+".
				// The pairs follow the map's iteration order.
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
