/*
 * Debug, info and error wrappers around Android Log that write only while isTest is true. The
 * class also holds the server address constants for production and test hosts.
 */
package solrinor.app.xfb.utils;

import android.util.Log;

public class UtilsLog {

	/**
	 * Defaults to false, so d, i and e drop every message until something sets this flag to true.
	 */
	public static boolean isTest = false;

	public static void d(String url, String urlBind) {
		if (isTest) {
			Log.d(url, urlBind);
		}
	}

	public static void i(String url, String urlBind) {
		if (isTest) {
			Log.i(url, urlBind);
		}
	}

	public static void e(String url, String urlBind) {
		if (isTest) {
			Log.e(url, urlBind);
		}
	}

	/**
	 * Some hosts carry no scheme and end in a slash, while the *_TEST and HTTP_HOST_CESHI values
	 * point at test servers.
	 */
	public final static String HTTP_HOST = "client.3g.portal.example/http/";

	public static final String IMG_UPLOAD_URL = "https://jk.pay.portal.example/xfappjk/267.aspx";
	public static final String UPLOAD_URL = "https://jk.pay.portal.example/xfappjk/267.aspx";
	public static final String UPLOAD_URL_TEST = "http://xinfangbangjk.test.estate.example/267.aspx";
	public static final String IMG_UPLOAD_URL_TEST = "http://xinfangbangjk.test.estate.example/267.aspx";

	public static final String CHAT_URL= "http://chat.client.3g.portal.example/HttpConnection";

	public static final String HTTP_HOST_XF = "xinfangbangjk.wap.estate.example/";
	public static final String HTTP_HOST_XF_NEW = "jk.pay.estate.example/xfappjk/";
	public static final String HTTP_HOST_XF_CESHI = "xinfangbangjk.test.estate.example/";

	public static final String HTTP_HOST_CESHI = "http://203.0.113.171:9082/http/";

}
