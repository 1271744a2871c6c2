/*
 * Shared setup for the chat tests, all run against the stub server. login() wipes the static state
 * that an earlier test in the same JVM left behind, logs the app in and marks the launcher as the
 * top task; front() later moves an activity there. startChat() then builds ChatService with
 * Robolectric and blocks until its socket is up, and stopChat() must follow at the end of each
 * test. Peer plays the second agent on its own socket: connect() logs in over HTTP and opens the
 * WebSocket, say() sends one chat, and next() waits for one, acknowledges it and decodes it.
 */
package solrinor.app.xfb.activity.chat;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import com.solvivo.solrinor.AgentApp;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.chatManager.tools.Tools;
import solrinor.app.xfb.service.ChatService;
import stubserver.Server;

/**
 * 聊天测试共用:经 149 登录数据文件里的第一个经纪人(像登录界面那样保存),启动 ChatService 连上长连接;
 * 第二个经纪人是另一台手机(Peer):自己做中转请求、连长连接、收发 JSON。
 */
final class ImSupport {

	private ImSupport() {
	}

	static AgentApp login(Server server) throws Exception {
		// 每个测试是一次新安装:单例里留着的上一个测试的数据库和消息盒子的页签不带过来
		org.robolectric.util.ReflectionHelpers.setStaticField(
				solrinor.app.xfb.chatManager.tools.DatabaseManager.class, "mDbManager", null);
		org.robolectric.util.ReflectionHelpers.setStaticField(solrinor.app.xfb.db.DB.class, "instance", null);
		// Static fields outside the singletons are set back to their start values too: the chat
		// list page goes to 0 and the SynchImService flag to false.
		ChatListActivity.currentPage = 0;
		solrinor.app.xfb.service.SynchImService.flag = false;
		AgentApp app = AppTests.login(server);
		// 设备上总有一个任务在最前面:默认是桌面(应用在后台),要应用在前台的测试再调 front()
		top(app, new android.content.ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
		return app;
	}

	/** 让 ChatService 看到 activity 在最前面(应用在前台) */
	static void front(android.app.Activity activity) {
		top(activity, activity.getComponentName());
	}

	/**
	 * The shadow's task list is replaced, not added to, so the last call to top() alone decides
	 * which component counts as the front one.
	 */
	private static void top(android.content.Context context, android.content.ComponentName component) {
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		task.topActivity = component;
		android.app.ActivityManager am = (android.app.ActivityManager) context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		org.robolectric.Shadows.shadowOf(am).setTasks(java.util.Collections.singletonList(task));
	}

	/** 有 SD 卡:聊天文件缓存(单例)按这次测试的外部存储重建 */
	static void sdcard() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Nulling the cached instance makes its next use build it afresh, now that storage reports
		// mounted; otherwise one built in an earlier test would stay in the static field.
		org.robolectric.util.ReflectionHelpers.setStaticField(
				solrinor.app.xfb.chatManager.tools.ChatFileCacheManager.class, "chatImgCache", null);
	}

	/**
	 * Static so that stopChat() can find the controller startChat() made; it holds at most one
	 * running service.
	 */
	private static org.robolectric.android.controller.ServiceController<ChatService> chat;

	/** 启动聊天服务,等它连上长连接 */
	static void startChat(final Server server) throws Exception {
		chat = Robolectric.buildService(ChatService.class).create().startCommand(0, 1);
		// Both sides must agree: the stub server lists agent01 online, and the service has set its
		// static client. AppTests.waitFor decides how long to wait.
		AppTests.waitFor(() -> server.chat.isOnline("agent01") && ChatService.client != null);
	}

	/** 停掉聊天服务(不然它会去连下一个测试的服务器) */
	static void stopChat() {
		// The null check lets stopChat() run in teardown even when startChat() was never called,
		// or when it is called twice.
		if (chat != null) {
			chat.destroy();
			chat = null;
		}
	}

	/** 另一台手机上的经纪人 */
	static class Peer extends WebSocketClient {
		/**
		 * Filled by onMessage on the socket's thread and drained by next() on the test thread,
		 * hence a blocking queue.
		 */
		final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<JSONObject>();
		/**
		 * Bare account name; say() and connect() add the "x:" prefix themselves.
		 */
		final String username;

		private Peer(URI uri, Map<String, String> headers, String username) {
			super(uri, headers);
			this.username = username;
		}

		/**
		 * index picks a row of the server's accounts table. Login takes two steps, as in the app:
		 * a form POST to /HttpConnection answers JSON with wsurl and publickey, then the socket
		 * opens to wsurl with publickey in the Sec-WebSocket-Protocol header.
		 */
		static Peer connect(Server server, int index) throws Exception {
			Map<String, String> a = server.state.table("accounts").get(index);
			String form = "imei=peer&os=android&usertype=xf&username=" + URLEncoder.encode("x:" + a.get("username"), "utf-8")
					+ "&password=" + URLEncoder.encode(a.get("password"), "utf-8");
			// solvivo.server must hold the stub server's base address; if it is unset, the URL
			// reads "null/HttpConnection" and new URL throws MalformedURLException.
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("solvivo.server") + "/HttpConnection")
					.openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = c.getOutputStream();
			os.write(form.getBytes("utf-8"));
			os.close();
			// The \\A delimiter matches only at the start of input, so next() returns the whole
			// body as one token.
			JSONObject t = new JSONObject(new Scanner(c.getInputStream(), "utf-8").useDelimiter("\\A").next());
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("username", URLEncoder.encode("x:" + a.get("username"), "utf-8"));
			headers.put("city", URLEncoder.encode(a.get("city"), "utf-8"));
			headers.put("imeinew", "peer");
			headers.put("Sec-WebSocket-Protocol", t.getString("publickey"));
			Peer p = new Peer(URI.create(t.getString("wsurl")), headers, a.get("username"));
			// A false result after 10 seconds means no handshake; failing here keeps the error
			// from surfacing later inside a send.
			if (!p.connectBlocking(10, TimeUnit.SECONDS)) {
				throw new AssertionError("peer not connected");
			}
			return p;
		}

		/** 发一条聊天(command chat/img/voice),值按应用的方式编码 */
		void say(String command, String to, String message) throws Exception {
			Map<String, String> m = new HashMap<String, String>();
			m.put("command", command);
			m.put("form", "x:" + username);
			m.put("sendto", "x:" + to);
			m.put("message", message);
			m.put("msgContent", message);
			m.put("agentname", "李华");
			m.put("agentId", "10002");
			m.put("clienttype", "phone");
			m.put("type", "xf");
			m.put("city", "北京");
			m.put("housetype", "");
			m.put("business_id", "");
			// A fresh key per call keeps two identical texts apart.
			m.put("messagekey", UUID.randomUUID().toString());
			send(Tools.getJsonForMap(m));
		}

		/** 收到的下一条 JSON(解码成 Chat),并回执 */
		Chat next() throws Exception {
			JSONObject o = null;
			// 应用那边的异步任务(上传等)要主 looper 空闲才走完
			for (long end = System.currentTimeMillis() + 15000; o == null && System.currentTimeMillis() < end;) {
				org.robolectric.shadows.ShadowLooper.idleMainLooper();
				o = received.poll(20, TimeUnit.MILLISECONDS);
			}
			if (o == null) {
				throw new AssertionError("peer received nothing");
			}
			// The receipt goes out as plain text before decoding; a message lacking messageid
			// throws before any receipt is sent.
			send("messageid=" + o.getString("messageid"));
			Chat c = new Chat();
			c.command = o.getString("command");
			// form and message arrive URL-encoded and are decoded as UTF-8; the JSON's other
			// fields are dropped.
			c.form = java.net.URLDecoder.decode(o.getString("form"), "utf-8");
			c.message = java.net.URLDecoder.decode(o.getString("message"), "utf-8");
			return c;
		}

		@Override
		public void onOpen(ServerHandshake h) {
		}

		@Override
		public void onMessage(String message) {
			// Only frames starting with '{' are queued, so next() never sees plain-text frames.
			if (message.startsWith("{")) {
				try {
					received.add(new JSONObject(message));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		/**
		 * Errors are ignored, so a broken socket shows up as next() failing with "peer received
		 * nothing".
		 */
		@Override
		public void onError(Exception ex) {
		}
	}
}
