/*
 * Holds the two base addresses that request URLs are built on. It also rewrites a full URL to a
 * server named in a Java system property, and NetManager applies that rewrite to every request
 * before opening it.
 */
package solrinor.app.xfb.net;

/**
 * 网络地址常量
 */
public class NetConstants {

	/**
	 * 新房帮接口地址,NNN.aspx 接在后面(例如 HTTP_URL_XF + "45.aspx")。不是 final:测试地址开关会改写它。
	 */
	public static String HTTP_URL_XF = "http://xinfangbangjk.wap.estate.example/";

	/**
	 * messagename 接口地址:messagename 和其余参数都放在查询串里。
	 */
	public static String HTTP_URL = "http://client.3g.portal.example/http/";

	/**
	 * 服务器设置:Java 系统属性 solvivo.server(例如 "http://127.0.0.1:8123")。
	 */
	public static final String SERVER_PROPERTY = "solvivo.server";

	/**
	 * 设置了 solvivo.server 时,把 url 的 scheme://host[:port] 换成它,路径和查询串不变;
	 * 没设置时原样返回。例如 "https://upload.example/xfappjk/267.aspx?a=1" 变成
	 * "http://127.0.0.1:8123/xfappjk/267.aspx?a=1"。
	 */
	public static String resolveUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (url == null || server == null || server.trim().length() == 0) {
			return url;
		}
		server = server.trim();
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		// A URL without "://" has no host part to replace, so it passes through unchanged.
		int scheme = url.indexOf("://");
		if (scheme == -1) {
			return url;
		}
		int path = url.length();
		for (char c : new char[] { '/', '?', '#' }) {
			int i = url.indexOf(c, scheme + 3);
			if (i != -1 && i < path) {
				path = i;
			}
		}
		return server + url.substring(path);
	}
}
