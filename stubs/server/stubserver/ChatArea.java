/*
 * Imitates a chat backend in memory: register binds the shared state and routes the HTTP handlers,
 * and start must run before transit can hand out keys, because transit answers with state 0 while
 * relay is null. A key issued by transit stays in keys for the life of the object, even across
 * stop, so open accepts any later handshake that carries it for the same name. Every outgoing chat
 * or push goes through deliver. Deliver numbers the frame from one counter shared by all accounts
 * and stores it in the recipient's pending box before sending it. That frame is therefore resent
 * on each open until the client answers with its messageid. Buddies and collections are rows in
 * state tables. A new cid is the largest existing cid plus one, so an emptied table starts again
 * at 1.
 */
package stubserver;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

/**
 * 聊天区:中转请求(HttpConnection)、聊天长连接(WebSocket,和 HTTP 一起在 127.0.0.1 的空闲端口启动)、
 * 好友资料(198)、收藏(380 收藏、381 列表、378 详情、379 删除)。
 * <ul>
 * <li>中转:账户名(x:用户名)和密码对上时发一个 publickey,答复 JSON(wsurl 指向本地长连接)。</li>
 * <li>长连接:握手头 username(URL 编码的 x:用户名)和 Sec-WebSocket-Protocol(publickey)对上才留下;
 * 同一账户再连上时给旧连接发 "break"。客户端每条 JSON 都回 "messagekey=键";聊天(chat/img/voice/video)
 * 转给 sendto 的账户,加上 messageid 和 messagetime;收方回 "messageid=编号" 前消息一直留着,重连时再发。
 * getbuddy 答复好友关系(表 buddies:owner、friend、groupname),addbuddy 互加好友并给对方发 addbuddy_ret。</li>
 * <li>推送(后台发的通知,xf_notice、xf_sendannounce、comp_msg、xf_wenda):push(用户名, 字段)。</li>
 * </ul>
 * 长连接在自己的线程上,所以本区的数据都在 this 上同步;它读写 state 时先取 state 的锁(和 HTTP 同一把,顺序 state、this)。
 */
public class ChatArea {

	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	private State state;
	private Relay relay;
	private int seq = 0;
	/** publickey -> 用户名 */
	private final Map<String, String> keys = new HashMap<String, String>();
	/** 用户名 -> 在线连接 */
	private final Map<String, WebSocket> online = new HashMap<String, WebSocket>();
	/** 用户名 -> 还没回执的消息(messageid -> JSON) */
	private final Map<String, Map<String, String>> pending = new HashMap<String, Map<String, String>>();

	public void register(Server s) {
		state = s.state;
		s.on("HttpConnection", this::transit);
		s.on("198.aspx", this::friendInfo);
		s.on("380.aspx", this::collect);
		s.on("381.aspx", this::collections);
		s.on("378.aspx", this::collection);
		s.on("379.aspx", this::uncollect);
	}

	/** 在 127.0.0.1 的空闲端口启动长连接 */
	public void start() throws InterruptedException {
		relay = new Relay();
		relay.setReuseAddr(true);
		relay.start();
		if (!relay.started.await(10, TimeUnit.SECONDS)) {
			throw new IllegalStateException("websocket server did not start");
		}
	}

	public void stop() {
		if (relay != null) {
			try {
				relay.stop(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			relay = null;
		}
	}

	private static String strip(String name) {
		return name != null && name.startsWith("x:") ? name.substring(2) : name;
	}

	private static String now() {
		return new SimpleDateFormat(TIME).format(new Date());
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s == null ? "" : s, "utf-8");
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s == null ? "" : s, "utf-8");
		} catch (Exception e) {
			return s;
		}
	}

	/**
	 * 中转请求:参数 username(x:用户名)、password 等。对上时答复长连接地址和这次登录的 publickey,
	 * state 为 1;否则 wsurl 为空、state 为 0。
	 */
	synchronized String transit(Map<String, String> p) throws Exception {
		String name = strip(p.get("username"));
		Map<String, String> account = state.find("accounts", "username", name);
		JSONObject o = new JSONObject();
		if (account == null || relay == null || !account.get("password").equals(p.get("password"))) {
			o.put("wsurl", "").put("desc", "用户名或密码错误").put("publickey", "").put("ip", "").put("port", "")
					.put("state", "0").put("username", p.get("username") == null ? "" : p.get("username"));
			return o.toString();
		}
		String key = UUID.randomUUID().toString().replace("-", "");
		keys.put(key, name);
		int port = relay.getPort();
		o.put("wsurl", "ws://127.0.0.1:" + port + "/").put("desc", "成功").put("publickey", key)
				.put("ip", "127.0.0.1").put("port", String.valueOf(port)).put("state", "1").put("username", "x:" + name);
		return o.toString();
	}

	/** 账户是否在线 */
	public synchronized boolean isOnline(String username) {
		return online.containsKey(username);
	}

	/**
	 * 后台推送给一个账户:fields 里是 command(xf_notice、xf_sendannounce、comp_msg、xf_wenda)和其内容
	 * (purpose、msgContent、message、business_id…);form 没给时为 x:系统。不在线时重连后收到。
	 */
	public synchronized void push(String username, Map<String, String> fields) throws Exception {
		JSONObject o = new JSONObject();
		o.put("form", enc("x:系统"));
		o.put("type", "xf");
		for (Map.Entry<String, String> e : fields.entrySet()) {
			o.put(e.getKey(), enc(e.getValue()));
		}
		deliver(username, o);
	}

	/** 加上 messageid、messagetime、sendto,记为待回执,在线时发出 */
	private void deliver(String username, JSONObject o) throws Exception {
		String id = String.valueOf(++seq);
		o.put("messageid", id);
		o.put("messagetime", enc(now()));
		o.put("sendto", enc("x:" + username));
		Map<String, String> box = pending.get(username);
		if (box == null) {
			box = new LinkedHashMap<String, String>();
			pending.put(username, box);
		}
		box.put(id, o.toString());
		WebSocket conn = online.get(username);
		if (conn != null && conn.isOpen()) {
			conn.send(o.toString());
		}
	}

	/** 一个账户的好友关系行 */
	private List<Map<String, String>> buddies(String owner) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : state.table("buddies")) {
			if (owner.equals(row.get("owner"))) {
				rows.add(row);
			}
		}
		return rows;
	}

	private void addBuddy(String owner, String friend) {
		for (Map<String, String> row : buddies(owner)) {
			if (friend.equals(row.get("friend"))) {
				row.put("groupname", "我的好友");
				return;
			}
		}
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("owner", owner);
		row.put("friend", friend);
		row.put("groupname", "我的好友");
		row.put("addtime", now());
		state.table("buddies").add(row);
	}

	/** 客户端发来的一帧 */
	synchronized void receive(WebSocket conn, String text) throws Exception {
		String me = conn.getAttachment();
		if (me == null || "t".equals(text)) {
			return;
		}
		if (text.startsWith("messageid=")) {
			Map<String, String> box = pending.get(me);
			if (box != null) {
				box.remove(text.substring("messageid=".length()));
			}
			return;
		}
		JSONObject in = new JSONObject(text);
		String command = dec(in.optString("command"));
		String messagekey = dec(in.optString("messagekey"));
		String to = strip(dec(in.optString("sendto")));
		if ("getbuddy".equals(command)) {
			StringBuilder sb = new StringBuilder();
			for (Map<String, String> row : buddies(me)) {
				String friend = row.get("friend");
				sb.append(sb.length() == 0 ? "" : "\t").append("x:").append(friend).append(',')
						.append(row.get("groupname")).append(',').append(online.containsKey(friend) ? "1" : "0");
			}
			JSONObject o = new JSONObject();
			o.put("command", "getbuddy").put("messagekey", enc(messagekey)).put("form", enc("x:" + me))
					.put("sendto", enc("x:" + me)).put("message", enc(sb.toString())).put("messagetime", enc(now()));
			conn.send(o.toString());
		} else if ("addbuddy".equals(command) && state.find("accounts", "username", to) != null && !to.equals(me)) {
			addBuddy(me, to);
			addBuddy(to, me);
			Map<String, String> account = state.find("accounts", "username", me);
			JSONObject o = new JSONObject();
			o.put("command", "addbuddy_ret").put("form", enc("x:" + me)).put("type", "xf")
					.put("agentname", enc(account.get("realname"))).put("agentId", enc(account.get("userid")))
					.put("message", enc(account.get("realname") + "已加您为好友"));
			deliver(to, o);
		} else if (state.find("accounts", "username", to) != null) {
			// 聊天:发方的字段原样转给收方,form 以连接的账户为准
			JSONObject o = new JSONObject(text);
			o.put("form", enc("x:" + me));
			o.remove("messageid");
			deliver(to, o);
		}
		if (messagekey.length() > 0) {
			conn.send("messagekey=" + messagekey);
		}
	}

	synchronized void open(WebSocket conn, ClientHandshake hs) {
		String name = strip(dec(hs.getFieldValue("username")));
		String key = hs.getFieldValue("Sec-WebSocket-Protocol");
		if (name.length() == 0 || !name.equals(keys.get(key))) {
			conn.close();
			return;
		}
		conn.setAttachment(name);
		WebSocket old = online.put(name, conn);
		if (old != null && old != conn && old.isOpen()) {
			old.send("break");
			old.close();
		}
		Map<String, String> box = pending.get(name);
		if (box != null) {
			for (String json : box.values()) {
				conn.send(json);
			}
		}
	}

	synchronized void close(WebSocket conn) {
		String name = conn.getAttachment();
		if (name != null && online.get(name) == conn) {
			online.remove(name);
		}
	}

	/** 长连接服务 */
	private class Relay extends WebSocketServer {
		final CountDownLatch started = new CountDownLatch(1);

		Relay() {
			super(new InetSocketAddress("127.0.0.1", 0));
		}

		@Override
		public void onOpen(WebSocket conn, ClientHandshake handshake) {
			synchronized (state) {
				open(conn, handshake);
			}
		}

		@Override
		public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			close(conn);
		}

		@Override
		public void onMessage(WebSocket conn, String message) {
			try {
				synchronized (state) {
					receive(conn, message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(WebSocket conn, Exception ex) {
			ex.printStackTrace();
		}

		@Override
		public void onStart() {
			started.countDown();
		}
	}

	/** 198 好友资料(FriendAgentInfo,列表在 one 下):参数 usernames 或 userids,逗号分隔;成功 10000 */
	String friendInfo(Map<String, String> p) {
		String field = p.get("usernames") != null ? "username" : "userid";
		String names = p.get("usernames") != null ? p.get("usernames") : p.get("userids");
		if (names == null || names.trim().length() == 0) {
			return Xml.root().add("result", "000").add("message", "参数错误").end();
		}
		Xml x = Xml.root().add("result", "10000").add("message", "成功");
		for (String n : names.split(",")) {
			Map<String, String> a = state.find("accounts", field, n.trim());
			if (a != null) {
				Map<String, String> f = new LinkedHashMap<String, String>();
				f.put("user_id", a.get("userid"));
				f.put("username", a.get("username"));
				f.put("realname", a.get("realname"));
				f.put("sex", a.get("sex"));
				f.put("city", a.get("city"));
				f.put("newcode", a.get("newcode"));
				f.put("projname", a.get("projname"));
				f.put("license_url", a.get("license_url"));
				x.item("one", f);
			}
		}
		return x.end();
	}

	/**
	 * 380 收藏:userid(收藏者)、c_body、c_type(image、text、voice、video)、c_from(im、tonghangquan)、
	 * c_userid、c_tempname(内容的作者);成功 18900
	 */
	synchronized String collect(Map<String, String> p) {
		if (state.find("accounts", "userid", p.get("userid")) == null || p.get("c_body") == null
				|| p.get("c_type") == null) {
			return Xml.root().add("result", "000").add("message", "收藏失败").end();
		}
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("cid", String.valueOf(nextId("collections", "cid")));
		row.put("userid", p.get("userid"));
		row.put("c_type", p.get("c_type"));
		row.put("c_body", p.get("c_body"));
		row.put("c_from", p.get("c_from") == null ? "" : p.get("c_from"));
		row.put("c_userid", p.get("c_userid") == null ? "" : p.get("c_userid"));
		row.put("c_tempname", p.get("c_tempname") == null ? "" : p.get("c_tempname"));
		row.put("add_time", now());
		state.table("collections").add(row);
		return Xml.root().add("result", "18900").add("message", "收藏成功").end();
	}

	private int nextId(String table, String field) {
		int max = 0;
		for (Map<String, String> row : state.table(table)) {
			max = Math.max(max, Integer.parseInt(row.get(field)));
		}
		return max + 1;
	}

	/** 作者的头像 */
	private String icon(Map<String, String> row) {
		Map<String, String> a = state.find("accounts", "userid", row.get("c_userid"));
		return a == null ? "" : a.get("license_url");
	}

	/**
	 * 381 收藏列表(MyCollectionInfo,列表在 collect 下):userid、page、pagesize、keyword(在内容和作者名里找),
	 * 新的在前;成功 19200,count 为总数
	 */
	synchronized String collections(Map<String, String> p) {
		String keyword = p.get("keyword") == null ? "" : p.get("keyword").trim();
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : state.table("collections")) {
			if (row.get("userid").equals(p.get("userid")) && (keyword.length() == 0
					|| row.get("c_body").contains(keyword) || row.get("c_tempname").contains(keyword))) {
				found.add(0, row);
			}
		}
		int page = Math.max(1, Integer.parseInt(p.get("page") == null ? "1" : p.get("page")));
		int size = Math.max(1, Integer.parseInt(p.get("pagesize") == null ? "20" : p.get("pagesize")));
		Xml x = Xml.root().add("result", "19200").add("message", "成功").add("count", found.size());
		for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
			Map<String, String> row = found.get(i);
			Map<String, String> c = new LinkedHashMap<String, String>();
			c.put("cid", row.get("cid"));
			c.put("type", row.get("c_type"));
			c.put("nickname", row.get("c_tempname"));
			c.put("collectuserimg", icon(row));
			c.put("content", row.get("c_body"));
			c.put("add_time", row.get("add_time"));
			x.item("collect", c);
		}
		return x.end();
	}

	/** 378 收藏详情(CollectionDetailInfo):userid、collectid;成功 19100 */
	synchronized String collection(Map<String, String> p) {
		Map<String, String> row = state.find("collections", "cid", p.get("collectid"));
		if (row == null || !row.get("userid").equals(p.get("userid"))) {
			return Xml.root().add("result", "000").add("message", "收藏不存在").end();
		}
		return Xml.root().add("result", "19100").add("message", "成功").addAll(row).add("iconurl", icon(row)).end();
	}

	/** 379 删除收藏:userid、collectid(逗号分隔);成功 19000 */
	synchronized String uncollect(Map<String, String> p) {
		if (p.get("collectid") == null || p.get("collectid").length() == 0) {
			return Xml.root().add("result", "000").add("message", "请选择要删除的收藏").end();
		}
		int n = 0;
		for (String cid : p.get("collectid").split(",")) {
			for (Iterator<Map<String, String>> it = state.table("collections").iterator(); it.hasNext();) {
				Map<String, String> row = it.next();
				if (row.get("cid").equals(cid.trim()) && row.get("userid").equals(p.get("userid"))) {
					it.remove();
					n++;
				}
			}
		}
		return n == 0 ? Xml.root().add("result", "000").add("message", "收藏不存在").end()
				: Xml.root().add("result", "19000").add("message", "删除成功").end();
	}
}
