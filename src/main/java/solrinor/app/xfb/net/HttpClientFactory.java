/*
 * Builds Apache HttpClient instances with one 20-second limit for connecting, for socket reads and
 * for waiting on a pooled connection. Each call gets a new builder and a new client, so callers
 * share no state.
 */
package solrinor.app.xfb.net;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * HttpClient 工厂
 * 
 * 每次调用返回一个新的客户端(连接、读取超时 20 秒,跟随重定向),调用方不必归还或共用连接。
 */
public class HttpClientFactory {

	private static final int TIMEOUT = 20 * 1000;

	public static HttpClient getHttpClient() {
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(TIMEOUT)
				.setSocketTimeout(TIMEOUT)
				.setConnectionRequestTimeout(TIMEOUT)
				.build();
		return HttpClientBuilder.create()
				.setDefaultRequestConfig(config)
				.build();
	}
}
