package solrinor.app.xfb.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import solrinor.app.xfb.utils.StringUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetManagerTest {

	private HttpServer server;

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// 回显:方法 路径?查询串 |请求体|imei 头
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				String body = StringUtils.getStringByStream(ex.getRequestBody());
				String echo = ex.getRequestMethod() + " " + ex.getRequestURI() + "|" + body + "|"
						+ ex.getRequestHeaders().getFirst("imei");
				byte[] bytes = echo.getBytes("UTF-8");
				ex.sendResponseHeaders(200, bytes.length);
				OutputStream os = ex.getResponseBody();
				os.write(bytes);
				os.close();
			}
		});
		server.start();
		System.setProperty(NetConstants.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
		Apn.imei = "dev1";
	}

	@After
	public void stop() {
		System.clearProperty(NetConstants.SERVER_PROPERTY);
		server.stop(0);
	}

	@Test
	public void requestsGoToTheConfiguredServer() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("userid", "1");
		map.put("name", "张 三");
		NetManager nm = new NetManager();
		assertEquals("GET /45.aspx?userid=1&name=%E5%BC%A0+%E4%B8%89||dev1",
				nm.getContentByString(nm.HandlerRequest_XF("45.aspx", map)));
		map.put("messagename", "scorelist");
		assertEquals("GET /http/?userid=1&name=%E5%BC%A0+%E4%B8%89&messagename=scorelist||dev1",
				nm.getContentByString(nm.HandlerRequest(map)));
		assertEquals("POST /362.aspx|userid=1&name=%E5%BC%A0+%E4%B8%89&messagename=scorelist|dev1",
				nm.getContentByString(nm.createPostRequest(NetConstants.HTTP_URL_XF + "362.aspx", map)));
		nm.close();
		assertEquals("https://api.example/app/1.aspx", withoutServer("https://api.example/app/1.aspx"));
	}

	private String withoutServer(String url) {
		System.clearProperty(NetConstants.SERVER_PROPERTY);
		return NetConstants.resolveUrl(url);
	}
}
