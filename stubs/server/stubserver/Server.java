/* Stand-in for the company's backend, which can't be had: a small local server (HTTP + WebSocket chat) with in-memory state seeded from stubs/server-data.xml; see the README. */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * 本地服务器:代替应用的后台,只监听 127.0.0.1。应用通过系统属性 solvivo.server 指向它。
 * <ul>
 * <li>路由:路径最后一段以 .aspx 结尾时按它(例如 /xfappjk/149.aspx -> "149.aspx"),否则按参数 messagename;
 * 路径前缀不论。</li>
 * <li>参数:查询串,加上 POST 的表单体(application/x-www-form-urlencoded)。</li>
 * <li>上传:应用以 "multipart/form-data"(不带 boundary)把文件原样作为请求体发来;服务器把它存进 State,
 * 文件地址放进参数 file(http://本服务器/stubfiles/编号),GET 这个地址(后面可再带 /文件名)取回文件。</li>
 * <li>各区(每区一个文件)在 registerAreas 里登记自己的接口。</li>
 * </ul>
 * 启动:java stubserver.Server [端口],默认 8123。
 */
public class Server {

	public static final int DEFAULT_PORT = 8123;
	/** 上传文件的地址前缀 */
	public static final String FILES = "/stubfiles/";
	/** 上传的文件地址所在的参数 */
	public static final String FILE_PARAM = "file";

	public final State state;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	/** 聊天区:它的长连接和 HTTP 一起启动、停止 */
	public final ChatArea chat = new ChatArea();
	private HttpServer http;

	public Server() throws Exception {
		this(new State(new File(State.DATA_FILE)));
	}

	public Server(State state) {
		this.state = state;
		registerAreas();
	}

	/** 各区:每区一个文件,一行登记 */
	private void registerAreas() {
		new AccountArea().register(this);
		new UploadArea().register(this);
		new WalletArea().register(this);
		new CustomerArea().register(this);
		new ShopArea().register(this);
		new CloudArea().register(this);
		chat.register(this);
		new ToolArea().register(this);
		new PeerArea().register(this);
	}

	/** 登记一个接口:"149.aspx" 这样的名字,或 messagename 的值 */
	public void on(String key, Handler handler) {
		if (handlers.put(key, handler) != null) {
			throw new IllegalStateException("接口重复登记: " + key);
		}
	}

	/**
	 * 在 127.0.0.1:port 上启动,port 为 0 时用一个空闲端口。
	 * @return 实际端口
	 */
	public int start(int port) throws IOException, InterruptedException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} catch (Exception e) {
					e.printStackTrace();
					send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
				} finally {
					ex.close();
				}
			}
		});
		http.start();
		chat.start();
		return http.getAddress().getPort();
	}

	/** 启动后本服务器的地址,如 http://127.0.0.1:8123 */
	public String address() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
		chat.stop();
	}

	private void serve(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getRawPath();
		Map<String, String> p = new LinkedHashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, "UTF-8"), p);
			} else if (body.length > 0) {
				int id = state.putFile(body);
				p.put(FILE_PARAM, "http://" + ex.getRequestHeaders().getFirst("Host") + FILES + id);
			}
		}
		String last = path.substring(path.lastIndexOf('/') + 1);
		String key = last.endsWith(".aspx") || handlers.containsKey(last) ? last : p.get("messagename");
		if (key == null && path.startsWith(FILES)) {
			// /stubfiles/编号,或 /stubfiles/编号/文件名(下载时按文件名存)
			String id = path.substring(FILES.length()).split("/")[0];
			byte[] data = id.matches("\\d{1,9}") ? state.file(Integer.parseInt(id)) : null;
			if (data == null) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				String type = URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream(data));
				send(ex, 200, type == null ? "application/octet-stream" : type, data);
			}
			return;
		}
		Handler handler = key == null ? null : handlers.get(key);
		String answer;
		synchronized (state) { // 长连接线程也读写 state(见 ChatArea)
			answer = handler == null ? null : handler.handle(p);
		}
		System.err.println("stubserver: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> "
				+ (handler == null ? "no handler" : answer == null ? "no answer" : "ok"));
		if (answer == null) {
			send(ex, 404, "text/plain", new byte[0]);
		} else {
			send(ex, 200, "text/xml; charset=utf-8", answer.getBytes("UTF-8"));
		}
	}

	/** "k1=v1&k2=v2"(UTF-8 URL 编码)放进 p */
	private static void parseForm(String form, Map<String, String> p) throws IOException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq == -1 ? pair : pair.substring(0, eq);
			String v = eq == -1 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		Server server = new Server();
		port = server.start(port);
		System.out.println("stubserver: http://127.0.0.1:" + port + "  (应用侧: -Dsolvivo.server=http://127.0.0.1:" + port + ")");
	}
}
