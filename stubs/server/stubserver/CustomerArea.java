package stubserver;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 客户区。
 * <ul>
 * <li>私客(表 customers):经纪人自己录入的客户,字段名同 CustomerEntity,另有 zygw_id(所属经纪人)、
 * room/hall/toilet(户型数字)。跟进在表 follows(clientid、content、addtime、week)。
 * 362 录入,363 列表,364 删除,365 写跟进,366 详情,367 修改。</li>
 * </ul>
 */
public class CustomerArea {

	private static final String[] STATUS = { "无效", "有效", "暂缓", "成交" };
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private State state;

	public void register(Server s) {
		state = s.state;
		s.on("362.aspx", this::addCustomer);
		s.on("363.aspx", this::customers);
		s.on("364.aspx", this::deleteCustomer);
		s.on("365.aspx", this::addFollow);
		s.on("366.aspx", this::customerDetail);
		s.on("367.aspx", this::editCustomer);
	}

	/* ---------------- 私客 ---------------- */

	/**
	 * 362 录入:POST 参数 clientdata 是应用拼好的 xml(root/list/client 客户字段,FollowList/CustommerFollowUp 跟进)。
	 * 成功 18001。
	 */
	String addCustomer(Map<String, String> p) throws Exception {
		String data = p.get("clientdata");
		if (data == null) {
			return Xml.root().add("result", "18002").add("message", "缺少客户资料").end();
		}
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(data))).getDocumentElement();
		Element client = child(root, "client");
		String userid = text(client, "addUserid");
		String name = text(client, "name");
		if (client == null || state.find("accounts", "userid", userid) == null || name.length() == 0) {
			return Xml.root().add("result", "18002").add("message", "客户资料不完整").end();
		}
		String id = text(client, "clientId");
		if (id.length() == 0 || state.find("customers", "clientid", id) != null) {
			id = UUID.randomUUID().toString();
		}
		String now = now();
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("clientid", id);
		c.put("zygw_id", userid);
		c.put("realname", name);
		c.put("mobile", text(client, "mobile"));
		c.put("gender", text(client, "sex"));
		c.put("purpose", text(client, "propertyType"));
		c.put("room", text(client, "room"));
		c.put("hall", text(client, "hall"));
		c.put("toilet", text(client, "toilet"));
		c.put("min_price", text(client, "minHousePrice"));
		c.put("max_price", text(client, "maxHousePrice"));
		c.put("remark", text(client, "note"));
		c.put("status", statusCode(text(client, "cStatus")));
		c.put("addtime", now);
		c.put("updatetime", now);
		state.table("customers").add(c);
		Element follows = child(root, "FollowList");
		for (Node n = follows == null ? null : follows.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && text((Element) n, "note").length() > 0) {
				follow(id, text((Element) n, "note"));
			}
		}
		return Xml.root().add("result", "18001").add("message", "保存成功").end();
	}

	/**
	 * 363 列表:zygw_id 的客户,可按 nameormobile(姓名或电话含有)、huxing(室数,5 为四室以上)、purpose、
	 * status(代码)筛选,sort 为 add_time 时按录入时间,否则按更新时间倒序;page/pagesize 分页。
	 * 有数据 18402(count 为总数),没有 18401。条目根 clientlist。
	 */
	String customers(Map<String, String> p) {
		if (state.find("accounts", "userid", p.get("zygw_id")) == null) {
			return Xml.root().add("result", "18403").add("message", "经纪人不存在").end();
		}
		String key = p.get("nameormobile");
		String huxing = p.get("huxing");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : state.table("customers")) {
			if (!c.get("zygw_id").equals(p.get("zygw_id"))
					|| !empty(key) && !c.get("realname").contains(key) && !c.get("mobile").contains(key)
					|| !empty(p.get("purpose")) && !p.get("purpose").equals(c.get("purpose"))
					|| !empty(p.get("status")) && !p.get("status").equals(c.get("status"))) {
				continue;
			}
			if (!empty(huxing)) {
				int room = number(c.get("room"));
				int want = number(huxing);
				if (want >= 5 ? room < 5 : room != want) {
					continue;
				}
			}
			rows.add(c);
		}
		final String sort = "add_time".equals(p.get("sort")) ? "addtime" : "updatetime";
		Collections.sort(rows, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				return b.get(sort).compareTo(a.get(sort));
			}
		});
		if (rows.isEmpty()) {
			return Xml.root().add("result", "18401").add("message", "没有客户").add("count", "0").end();
		}
		Xml x = Xml.root().add("result", "18402").add("message", "成功").add("count", rows.size());
		for (Map<String, String> c : page(rows, p.get("page"), p.get("pagesize"))) {
			Map<String, String> item = new LinkedHashMap<String, String>();
			for (String f : new String[] { "clientid", "realname", "mobile", "gender", "purpose", "min_price",
					"max_price", "remark", "status", "addtime", "updatetime", "im_username" }) {
				item.put(f, c.get(f));
			}
			item.put("huxing", huxing(c));
			x.item("clientlist", item);
		}
		return x.end();
	}

	/** 364 删除:cid、zygwid,成功 18101 */
	String deleteCustomer(Map<String, String> p) {
		Map<String, String> c = own(p.get("cid"), p.get("zygwid"));
		if (c == null) {
			return Xml.root().add("result", "18102").add("message", "客户不存在").end();
		}
		state.table("customers").remove(c);
		state.table("follows").removeIf(f -> c.get("clientid").equals(f.get("clientid")));
		return Xml.root().add("result", "18101").add("message", "删除成功").end();
	}

	/** 365 写跟进:zygwid、cid、content,成功 18501 */
	String addFollow(Map<String, String> p) {
		Map<String, String> c = own(p.get("cid"), p.get("zygwid"));
		if (c == null || empty(p.get("content"))) {
			return Xml.root().add("result", "18502").add("message", c == null ? "客户不存在" : "请填写跟进信息").end();
		}
		follow(c.get("clientid"), p.get("content"));
		c.put("updatetime", now());
		return Xml.root().add("result", "18501").add("message", "添加跟进成功").end();
	}

	/**
	 * 366 详情:zygwid、cid。客户字段(gender、status 为文字,huxing 为"2室1厅1卫")、
	 * 跟进列表(follow,新的在前)、订单列表(order)。
	 */
	String customerDetail(Map<String, String> p) {
		Map<String, String> c = own(p.get("cid"), p.get("zygwid"));
		if (c == null) {
			return Xml.root().add("result", "18302").add("message", "客户不存在").end();
		}
		Xml x = Xml.root().add("result", "18301").add("message", "成功")
				.add("clientid", c.get("clientid")).add("zygwid", c.get("zygw_id"))
				.add("realname", c.get("realname")).add("gender", c.get("gender")).add("mobile", c.get("mobile"))
				.add("huxing", huxing(c)).add("price_min", c.get("min_price")).add("price_max", c.get("max_price"))
				.add("purpose", c.get("purpose")).add("status", statusText(c.get("status")))
				.add("remark", c.get("remark"));
		List<Map<String, String>> follows = new ArrayList<Map<String, String>>();
		for (Map<String, String> f : state.table("follows")) {
			if (c.get("clientid").equals(f.get("clientid"))) {
				follows.add(0, f);
			}
		}
		for (Map<String, String> f : follows) {
			Map<String, String> item = new LinkedHashMap<String, String>(f);
			item.remove("clientid");
			x.item("follow", item);
		}
		return x.end();
	}

	/**
	 * 367 修改:zygwid、cid、realname、mobile、gender(0 男 1 女)、avaliable(状态代码)、purpose、
	 * room/hall/toilet、price_min/price_max、remark。成功 18201。
	 */
	String editCustomer(Map<String, String> p) {
		Map<String, String> c = own(p.get("cid"), p.get("zygwid"));
		if (c == null || empty(p.get("realname")) || empty(p.get("mobile"))) {
			return Xml.root().add("result", "18202").add("message", c == null ? "客户不存在" : "姓名和电话为必填项").end();
		}
		c.put("realname", p.get("realname"));
		c.put("mobile", p.get("mobile"));
		c.put("gender", "0".equals(p.get("gender")) ? "男" : "1".equals(p.get("gender")) ? "女" : "");
		c.put("status", value(p.get("avaliable")));
		c.put("purpose", value(p.get("purpose")));
		c.put("room", value(p.get("room")));
		c.put("hall", value(p.get("hall")));
		c.put("toilet", value(p.get("toilet")));
		c.put("min_price", value(p.get("price_min")));
		c.put("max_price", value(p.get("price_max")));
		c.put("remark", value(p.get("remark")));
		c.put("updatetime", now());
		return Xml.root().add("result", "18201").add("message", "保存成功").end();
	}

	/** zygwid 名下编号为 cid 的私客 */
	private Map<String, String> own(String cid, String zygwid) {
		Map<String, String> c = state.find("customers", "clientid", cid);
		return c != null && c.get("zygw_id").equals(zygwid) ? c : null;
	}

	private void follow(String clientid, String content) {
		Map<String, String> f = new LinkedHashMap<String, String>();
		f.put("clientid", clientid);
		f.put("content", content);
		f.put("addtime", now());
		f.put("week", WEEK[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]);
		state.table("follows").add(f);
	}

	private static String huxing(Map<String, String> c) {
		if (empty(c.get("room"))) {
			return "";
		}
		return c.get("room") + "室" + value(c.get("hall")) + "厅" + value(c.get("toilet")) + "卫";
	}

	/** 状态文字 -> 代码(无效 0,有效 1,暂缓 2,成交 3),没有时为有效 */
	private static String statusCode(String text) {
		for (int i = 0; i < STATUS.length; i++) {
			if (STATUS[i].equals(text)) {
				return String.valueOf(i);
			}
		}
		return "1";
	}

	private static String statusText(String code) {
		int i = number(code);
		return i >= 0 && i < STATUS.length ? STATUS[i] : "";
	}

	/* ---------------- 共用 ---------------- */

	/** 第 page 页(从 1 起),每页 pagesize 条(默认 20) */
	static <T> List<T> page(List<T> rows, String page, String pagesize) {
		int size = number(pagesize) > 0 ? number(pagesize) : 20;
		int from = (Math.max(number(page), 1) - 1) * size;
		return from >= rows.size() ? new ArrayList<T>() : rows.subList(from, Math.min(rows.size(), from + size));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	static String value(String s) {
		return s == null ? "" : s;
	}

	static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/** parent 下(任意层)第一个名为 name 的元素 */
	private static Element child(Element parent, String name) {
		NodeList list = parent.getElementsByTagName(name);
		return list.getLength() > 0 ? (Element) list.item(0) : null;
	}

	/** 子元素 name 的文字(CDATA 合在一起),没有时为 "" */
	private static String text(Element parent, String name) {
		if (parent == null) {
			return "";
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) {
				return n.getTextContent().trim();
			}
		}
		return "";
	}
}
