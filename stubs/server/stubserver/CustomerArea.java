/*
 * Answers the app's customer-area requests from in-memory tables. register stores the Server's
 * State and maps each page name to a handler, so it must run before any handler is called. Every
 * handler takes the request parameters as a string map, reads or changes rows (string maps) in
 * State tables, and returns an XML reply built with Xml that carries a result code and a message.
 * Intent customers are joined to their orders in cloudcustomers by phone plus newcode, and an
 * empty sellerid marks a customer as being in the pool. Shared helpers parse numbers (giving -1 on
 * failure), page lists and format the current time.
 */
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
 * <li>意向客户(表 intentcustomers):按楼盘(newcode)和电话(mobile)区分,字段名同 MyCustomerInfo,
 * sellerid 是绑定的置业顾问,为空时在公客池里。订单来自云客户区的表 cloudcustomers(同电话同楼盘)。
 * 放弃记录在表 giveups(sellerid、realname、phone、projname、createtime、reason)。
 * 434 详情,435 放弃,430 放弃记录。</li>
 * <li>订单和客户管理:259/396 订单(表 cloudcustomers,zygwid 为置业顾问),436 意向客户,260 经纪人的楼盘
 * (表 userprojects),437 渠道客户总览。订单状态代码见 SALE_STATUS。</li>
 * <li>公客池:sellerid 为空的意向客户。431 列表,432 最近捞到的,448 客户详情,453 跟进(云客户区的表 cloudgenjins),
 * 429 外呼(服务器代拨:记下次数,给一个标识 biaoshi),428 凭标识捞客,438 客户上限检查,433 快捷捞客(核对电话后绑定),
 * 427 捞客记录(表 laokes:sellerid、_newcode、realname、phone、projname、state、createtime)。</li>
 * <li>抢客户:推送的订单在云客户区的表 roborders(字段同 RobOrderInfo;userid 是抢到的置业顾问;deliver_status 存
 * delivered 待抢、hold_me 抢到待确认、confirmed 已成客户、not_soufun 非搜房渠道,答复时按看的人换成 _me/_other)。
 * 254 推给置业顾问的订单(他的楼盘里的),225 抢单(订单存为他的云客户),286 抢单记录。</li>
 * <li>委托和外呼:表 entrusts(新房委托)、outbatches/outtasks(外呼批次和任务)。394 委托列表,368 委托详情,
 * 443 批次,444 批次的任务,439 代拨,445 任务资料,440 标为无效,441 邀约,442 保存资料。</li>
 * <li>潜客推荐:表 prospects。176 潜客,177 推荐历史,178 记下推荐,191 推荐楼盘的话术。</li>
 * <li>可售房源:表 saleunits。393 房源列表,388 房源匹配的客户(订单)。</li>
 * <li>客户待办:云客户区的表 cloudreminds。263 待办详情,257 标记完成与否,264 删除。</li>
 * <li>云备份:表 yunbackups(应用加密好的客户和跟进)。80 备份、恢复、检查。</li>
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
		s.on("434.aspx", this::intentDetail);
		s.on("435.aspx", this::giveUp);
		s.on("430.aspx", this::giveUps);
		s.on("259.aspx", this::orderList);
		s.on("396.aspx", this::orderList);
		s.on("436.aspx", this::intentCustomers);
		s.on("260.aspx", this::projects);
		s.on("437.aspx", this::overview);
		s.on("431.aspx", this::pool);
		s.on("432.aspx", this::poolRoll);
		s.on("448.aspx", this::poolDetail);
		s.on("453.aspx", this::poolGenjins);
		s.on("429.aspx", this::outCall);
		s.on("428.aspx", this::scoopByCall);
		s.on("438.aspx", this::limitCheck);
		s.on("433.aspx", this::scoop);
		s.on("427.aspx", this::scoops);
		s.on("254.aspx", this::pushedOrders);
		s.on("225.aspx", this::grab);
		s.on("286.aspx", this::grabRecords);
		s.on("394.aspx", this::entrusts);
		s.on("368.aspx", this::entrustDetail);
		s.on("443.aspx", this::outBatches);
		s.on("444.aspx", this::outTasks);
		s.on("439.aspx", this::outTaskCall);
		s.on("445.aspx", this::outTaskDetail);
		s.on("440.aspx", this::outTaskInvalid);
		s.on("441.aspx", this::outTaskInvite);
		s.on("442.aspx", this::outTaskSave);
		s.on("393.aspx", this::saleUnits);
		s.on("388.aspx", this::unitMatches);
		s.on("176.aspx", this::prospects);
		s.on("177.aspx", this::prospectHistory);
		s.on("178.aspx", this::recommendTo);
		s.on("191.aspx", this::recommendText);
		s.on("80.aspx", this::yunBackup);
		s.on("263.aspx", this::todo);
		s.on("257.aspx", this::todoFinished);
		s.on("264.aspx", this::todoDelete);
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
		sort(rows, "add_time".equals(p.get("sort")) ? "addtime" : "updatetime", false);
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

	/* ---------------- 意向客户 ---------------- */

	/** 已认购/签约的订单状态 */
	private static final String[] SUBSCRIBED = { "认购", "签约", "成交" };

	/** 楼盘 newcode、电话 phone 的意向客户 */
	private Map<String, String> intent(String newcode, String phone) {
		for (Map<String, String> c : state.table("intentcustomers")) {
			if (c.get("newcode").equals(newcode) && c.get("mobile").equals(phone)) {
				return c;
			}
		}
		return null;
	}

	/** 意向客户在云客户区的订单(同电话同楼盘) */
	private List<Map<String, String>> orders(Map<String, String> c) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> o : state.table("cloudcustomers")) {
			if (c.get("mobile").equals(o.get("mobile")) && c.get("newcode").equals(o.get("newcode"))) {
				list.add(o);
			}
		}
		return list;
	}

	/**
	 * 434 意向客户详情:NewCode、Phone。result 100;maininfo(客户字段,楼盘在 _newcode,iscangiveup 为 1),
	 * indent(订单:projname、huxing、sellername、state、createtime),没有时 result 101。
	 */
	String intentDetail(Map<String, String> p) {
		Map<String, String> c = intent(p.get("NewCode"), p.get("Phone"));
		if (c == null || empty(c.get("sellerid"))) {
			return Xml.root().add("result", "101").add("message", "客户不存在或已放弃").end();
		}
		Map<String, String> main = new LinkedHashMap<String, String>(c);
		main.remove("newcode");
		main.remove("sellerid");
		main.put("_newcode", c.get("newcode"));
		main.put("iscangiveup", "1");
		Xml x = Xml.root().add("result", "100").add("message", "成功").item("maininfo", main);
		for (Map<String, String> o : orders(c)) {
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("projname", o.get("projname"));
			item.put("huxing", o.get("require_huxing"));
			Map<String, String> seller = state.find("accounts", "userid", o.get("zygwid"));
			item.put("sellername", seller == null ? "" : seller.get("realname"));
			item.put("state", empty(o.get("salestatus")) ? "报备" : o.get("salestatus"));
			item.put("createtime", o.get("add_time"));
			x.item("indent", item);
		}
		return x.end();
	}

	/**
	 * 435 放弃客户:phone、newCode,先只带 checkState=1:客户有认购/签约的订单时答 301(先确认),否则 300(选原因);
	 * 带 sellerID 和 giveUpReason 时放弃:客户回到公客池,记一条放弃记录,答 200。
	 */
	String giveUp(Map<String, String> p) {
		Map<String, String> c = intent(p.get("newCode"), p.get("phone"));
		if (c == null || empty(c.get("sellerid"))) {
			return Xml.root().add("result", "400").add("message", "客户不存在或已放弃").end();
		}
		if ("1".equals(p.get("checkState"))) {
			for (Map<String, String> o : orders(c)) {
				for (String s : SUBSCRIBED) {
					if (s.equals(o.get("salestatus"))) {
						return Xml.root().add("result", "301").add("message", "该客户已认购").end();
					}
				}
			}
			return Xml.root().add("result", "300").add("message", "请选择放弃原因").end();
		}
		if (!c.get("sellerid").equals(p.get("sellerID")) || empty(p.get("giveUpReason"))) {
			return Xml.root().add("result", "400").add("message", "不能放弃别人的客户").end();
		}
		Map<String, String> g = new LinkedHashMap<String, String>();
		g.put("sellerid", c.get("sellerid"));
		g.put("realname", c.get("realname"));
		g.put("phone", c.get("mobile"));
		g.put("projname", c.get("projname"));
		g.put("createtime", now());
		g.put("reason", p.get("giveUpReason"));
		state.table("giveups").add(g);
		c.put("sellerid", "");
		c.put("giveupreason", p.get("giveUpReason"));
		c.put("createtime", g.get("createtime"));
		return Xml.root().add("result", "200").add("message", "放弃成功").end();
	}

	/** 430 放弃记录:SellerId、CurrentPage、PageSize;新的在前,result 100(count 为总数),没有时 101。条目根 maininfo */
	String giveUps(Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> g : state.table("giveups")) {
			if (g.get("sellerid").equals(p.get("SellerId"))) {
				rows.add(0, g);
			}
		}
		if (rows.isEmpty()) {
			return Xml.root().add("result", "101").add("message", "暂无放弃客户记录").add("count", "0").end();
		}
		Xml x = Xml.root().add("result", "100").add("message", "成功").add("count", rows.size());
		for (Map<String, String> g : page(rows, p.get("CurrentPage"), p.get("PageSize"))) {
			Map<String, String> item = new LinkedHashMap<String, String>(g);
			item.remove("sellerid");
			item.remove("reason");
			x.item("maininfo", item);
		}
		return x.end();
	}

	/* ---------------- 订单和客户管理 ---------------- */

	/** 每个置业顾问最多绑定的意向客户数 */
	static final int CUSTOMER_LIMIT = 50;

	/**
	 * 订单状态代码 -> 订单的 salestatus(云客户区写跟进时记的阶段名,到访的阶段键也是 2):6 未到访(还没有阶段),
	 * 7 订单(任何订单),2 到访,3 办卡,4 认购,5 签约(成交),8 退认购。
	 */
	private static final String[][] SALE_STATUS = { { "6", "" }, { "7", null }, { "2", "到访" }, { "3", "办卡" },
			{ "4", "认购" }, { "5", "签约", "成交" }, { "8", "退认购" } };

	/** 订单的状态是否合代码 code(code 为空或不认识时都合) */
	private static boolean saleStatus(Map<String, String> order, String code) {
		for (String[] s : SALE_STATUS) {
			if (s[0].equals(code)) {
				for (int i = 1; i < s.length; i++) {
					if (s[i] == null || s[i].equals(value(order.get("salestatus")))) {
						return true;
					}
				}
				return false;
			}
		}
		return true;
	}

	private static final String[] INTENT = { "", "强", "中", "弱" };

	/** 意向代码 1 强 2 中 3 弱(也收文字) */
	private static String intentText(String code) {
		int i = number(code);
		return i > 0 && i < INTENT.length ? INTENT[i] : value(code);
	}

	/** 字段 field 是否合参数 param(参数为空时都合) */
	private static boolean match(Map<String, String> row, String field, Map<String, String> p, String param) {
		return empty(p.get(param)) || p.get(param).equals(row.get(field));
	}

	/**
	 * 259/396 订单:userid 的订单,可按 realname(姓名或电话含有)、newcode、sale_status(状态代码)、
	 * customer_intent、intent_circle、require_huxing 筛选;datetimeOrderType 1 为下单时间正序,否则倒序。
	 * 有订单 12300(count 为总数),没有时也是 12300 和空列表。条目根 one,字段同 MyCustomerInfo。
	 */
	String orderList(Map<String, String> p) {
		if (state.find("accounts", "userid", p.get("userid")) == null) {
			return Xml.root().add("result", "12301").add("message", "经纪人不存在").end();
		}
		String key = p.get("realname");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> o : state.table("cloudcustomers")) {
			if (p.get("userid").equals(o.get("zygwid"))
					&& (empty(key) || value(o.get("realname")).contains(key) || value(o.get("mobile")).contains(key))
					&& match(o, "newcode", p, "newcode") && saleStatus(o, p.get("sale_status"))
					&& (empty(p.get("customer_intent")) || intentText(p.get("customer_intent")).equals(o.get("customer_intent")))
					&& match(o, "intent_circle", p, "intent_circle") && match(o, "require_huxing", p, "require_huxing")) {
				rows.add(o);
			}
		}
		sort(rows, "add_time", "1".equals(p.get("datetimeOrderType")));
		Xml x = Xml.root().add("result", "12300").add("message", "成功").add("count", rows.size());
		for (Map<String, String> o : page(rows, p.get("page"), p.get("pagesize"))) {
			x.item("one", o);
		}
		return x.end();
	}

	/**
	 * 436 意向客户:Sellerid 绑定的客户,可按 name(姓名或电话含有)、customerState(有这个状态的订单;currentall 为全部)、
	 * todayNewCustomer(今天绑定的)、customer_intent(1 强 2 中 3 弱)、newcode、intent_circle、require_huxing、
	 * intent_area、house_pattern、family_structure、profession、buy_motive、pay_ability、focus、
	 * require_price_min/max 筛选;OrderBy 1、3 为绑定时间正序,否则倒序。result 100,条目根 one(bindtime 为绑定时间)。
	 */
	String intentCustomers(Map<String, String> p) {
		String seller = p.get("Sellerid");
		if (empty(seller) || state.find("accounts", "userid", seller) == null) {
			return Xml.root().add("result", "101").add("message", "经纪人不存在").end();
		}
		String key = p.get("name");
		String today = now().substring(0, 10);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : state.table("intentcustomers")) {
			if (!seller.equals(c.get("sellerid"))
					|| !empty(key) && !c.get("realname").contains(key) && !c.get("mobile").contains(key)
					|| "1".equals(p.get("todayNewCustomer")) && !c.get("createtime").startsWith(today)
					|| !empty(p.get("customer_intent")) && !intentText(p.get("customer_intent")).equals(c.get("customer_intent"))
					|| !inPrice(c, p.get("require_price_min"), p.get("require_price_max"))) {
				continue;
			}
			boolean ok = true;
			for (String f : new String[] { "newcode", "intent_circle", "require_huxing", "intent_area", "house_pattern",
					"family_structure", "profession", "buy_motive", "pay_ability", "focus" }) {
				ok &= match(c, f, p, f);
			}
			String st = p.get("customerState");
			if (ok && !empty(st) && !"currentall".equals(st)) {
				ok = false;
				for (Map<String, String> o : orders(c)) {
					ok |= saleStatus(o, st);
				}
			}
			if (ok) {
				rows.add(c);
			}
		}
		sort(rows, "createtime", "1".equals(p.get("OrderBy")) || "3".equals(p.get("OrderBy")));
		Xml x = Xml.root().add("result", "100").add("message", "成功").add("count", rows.size());
		for (Map<String, String> c : page(rows, p.get("page"), p.get("pagesize"))) {
			Map<String, String> item = new LinkedHashMap<String, String>(c);
			item.remove("sellerid");
			item.put("bindtime", c.get("createtime"));
			x.item("one", item);
		}
		return x.end();
	}

	/** 意向价位(万)与 min~max 有交集;两头都空时都合 */
	private static boolean inPrice(Map<String, String> c, String min, String max) {
		double lo = decimal(min, 0), hi = decimal(max, 0);
		double cLo = decimal(c.get("require_price_min"), 0), cHi = decimal(c.get("require_price_max"), Double.MAX_VALUE);
		return (hi <= 0 || cLo <= hi) && (lo <= 0 || cHi >= lo);
	}

	private static double decimal(String s, double dflt) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	/** 260 经纪人的楼盘:userid。14800,条目根 one(newcode、projname) */
	String projects(Map<String, String> p) {
		Xml x = Xml.root().add("result", "14800").add("message", "成功");
		for (Map<String, String> up : state.table("userprojects")) {
			if (up.get("userid").equals(p.get("userid"))) {
				Map<String, String> item = new LinkedHashMap<String, String>();
				item.put("newcode", up.get("newcode"));
				item.put("projname", up.get("projname"));
				x.item("one", item);
			}
		}
		return x.end();
	}

	/**
	 * 437 渠道客户总览:Sellerid。当前/上限客户数,今日新增/放弃,客户数,订单总数和各状态数
	 * (订单、到访、认购、签约),意向强/中/弱的客户数。result 100。
	 */
	String overview(Map<String, String> p) {
		String seller = p.get("Sellerid");
		if (empty(seller) || state.find("accounts", "userid", seller) == null) {
			return Xml.root().add("result", "101").add("message", "经纪人不存在").end();
		}
		String today = now().substring(0, 10);
		int customers = 0, todayNew = 0, todayGiveUp = 0;
		int[] intents = new int[INTENT.length];
		for (Map<String, String> c : state.table("intentcustomers")) {
			if (seller.equals(c.get("sellerid"))) {
				customers++;
				todayNew += c.get("createtime").startsWith(today) ? 1 : 0;
				for (int i = 1; i < INTENT.length; i++) {
					intents[i] += INTENT[i].equals(c.get("customer_intent")) ? 1 : 0;
				}
			}
		}
		for (Map<String, String> g : state.table("giveups")) {
			todayGiveUp += seller.equals(g.get("sellerid")) && g.get("createtime").startsWith(today) ? 1 : 0;
		}
		int orders = 0, visited = 0, subscribed = 0, signed = 0;
		for (Map<String, String> o : state.table("cloudcustomers")) {
			if (seller.equals(o.get("zygwid"))) {
				orders++;
				visited += saleStatus(o, "2") ? 1 : 0;
				subscribed += saleStatus(o, "4") ? 1 : 0;
				signed += saleStatus(o, "5") ? 1 : 0;
			}
		}
		return Xml.root().add("result", "100").add("message", "成功")
				.add("currentcustomercount", customers).add("limitcustomercount", CUSTOMER_LIMIT)
				.add("jinrikehu", todayNew).add("jinrifangqi", todayGiveUp).add("kehushu", customers)
				.add("dingdanzongshu", orders).add("dingdanshu", orders).add("daofangshu", visited)
				.add("rengoushu", subscribed).add("qianyueshu", signed)
				.add("yixiangqiang", intents[1]).add("yixiangzhong", intents[2]).add("yixiangruo", intents[3]).end();
	}

	/** 按字段 field(时间文字)排序,asc 为正序 */
	private static void sort(List<Map<String, String>> rows, final String field, final boolean asc) {
		Collections.sort(rows, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				int c = value(a.get(field)).compareTo(value(b.get(field)));
				return asc ? c : -c;
			}
		});
	}

	/* ---------------- 公客池 ---------------- */

	/** 每周最多外呼次数,每月最多捞客次数 */
	private static final int CALLS_PER_WEEK = 2, SCOOPS_PER_MONTH = 80;

	/** 公客池状态代码 -> 文字 */
	private static final String[][] POOL_STATE = { { "1", "未到访" }, { "0", "订单" }, { "2", "到访" }, { "3", "办卡" },
			{ "4", "认购" } };

	/** 客户在池里的状态:没有订单为未到访,订单没有阶段为订单,否则为订单的阶段 */
	private String poolState(Map<String, String> c) {
		String st = "未到访";
		for (Map<String, String> o : orders(c)) {
			st = empty(o.get("salestatus")) ? "订单" : o.get("salestatus");
		}
		return st;
	}

	/** 楼盘所在城市 */
	private String city(String newcode) {
		Map<String, String> proj = state.find("projects", "newcode", newcode);
		return proj == null ? "" : proj.get("city");
	}

	/**
	 * 431 公客池:city 里没有绑定置业顾问的意向客户,可按 NewCode、live_area、huxing、state(状态代码)、
	 * Message(姓名或电话含有)筛选,新进池的在前;CurrentPage/PageSize。result 100,counts 为总数,条目根 maininfo。
	 */
	String pool(Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		String key = p.get("Message");
		String stateText = null;
		for (String[] st : POOL_STATE) {
			stateText = st[0].equals(p.get("state")) ? st[1] : stateText;
		}
		for (Map<String, String> c : state.table("intentcustomers")) {
			if (empty(c.get("sellerid")) && city(c.get("newcode")).equals(value(p.get("city")).trim())
					&& match(c, "newcode", p, "NewCode") && match(c, "live_area", p, "live_area")
					&& match(c, "require_huxing", p, "huxing")
					&& (empty(key) || c.get("realname").contains(key) || c.get("mobile").contains(key))
					&& (stateText == null || stateText.equals(poolState(c)))) {
				rows.add(c);
			}
		}
		sort(rows, "createtime", false);
		Xml x = Xml.root().add("result", "100").add("message", "成功").add("counts", rows.size());
		for (Map<String, String> c : page(rows, p.get("CurrentPage"), p.get("PageSize"))) {
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("customerid", c.get("contactid"));
			item.put("realname", c.get("realname"));
			item.put("phone", c.get("mobile"));
			item.put("projname", c.get("projname"));
			item.put("_newcode", c.get("newcode"));
			item.put("huxing", c.get("require_huxing"));
			item.put("live_area", c.get("live_area"));
			item.put("state", poolState(c));
			item.put("oneweekcallcount", value(c.get("callcount")));
			item.put("createtime", c.get("createtime"));
			x.item("maininfo", item);
		}
		return x.end();
	}

	/** 432 city 里最近一次捞客:realname(捞到客户的置业顾问)、createtime。result 100,条目根 maininfo */
	String poolRoll(Map<String, String> p) {
		Xml x = Xml.root().add("result", "100").add("message", "成功");
		List<Map<String, String>> laokes = state.table("laokes");
		for (int i = laokes.size() - 1; i >= 0; i--) {
			Map<String, String> l = laokes.get(i);
			Map<String, String> seller = state.find("accounts", "userid", l.get("sellerid"));
			if (seller != null && city(l.get("_newcode")).equals(value(p.get("city")).trim())) {
				Map<String, String> item = new LinkedHashMap<String, String>();
				item.put("realname", seller.get("realname"));
				item.put("createtime", l.get("createtime"));
				return x.item("maininfo", item).end();
			}
		}
		return x.end();
	}

	/** 同一电话是否已在另一个楼盘绑定了置业顾问 */
	private boolean boundElsewhere(Map<String, String> c) {
		for (Map<String, String> o : state.table("intentcustomers")) {
			if (o != c && o.get("mobile").equals(c.get("mobile")) && !empty(o.get("sellerid"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 448 池里客户的详情:newcode、phone、sellerid。客户字段(gender 1 男 0 女)、contactid、oneweekcallcount、
	 * isothernewcode(1 为在别的楼盘已绑定)、giveupreason、biaoshi(这位置业顾问外呼得到的标识);
	 * 记录列表(条目根 maininfo,mainid),count 为记录数。result 100。
	 */
	String poolDetail(Map<String, String> p) {
		Map<String, String> c = intent(p.get("newcode"), p.get("phone"));
		if (c == null || !empty(c.get("sellerid"))) {
			return Xml.root().add("result", "101").add("message", "客户不在公客池里").end();
		}
		Xml x = Xml.root().add("result", "100").add("message", "成功");
		for (String f : new String[] { "contactid", "realname", "mobile", "projname", "intent_circle", "intent_area",
				"require_price_min", "require_price_max", "require_huxing", "buy_motive", "customer_intent",
				"customer_source", "giveupreason", "income", "pay_ability", "family_structure", "qualification",
				"live_area", "focus", "profession", "house_pattern", "hukou" }) {
			x.add(f, c.get(f));
		}
		x.add("gender", "男".equals(c.get("gender")) ? "1" : "女".equals(c.get("gender")) ? "0" : "");
		x.add("oneweekcallcount", empty(c.get("callcount")) ? "0" : c.get("callcount"));
		x.add("isothernewcode", boundElsewhere(c) ? "1" : "0");
		if (value(p.get("sellerid")).equals(c.get("callseller"))) {
			x.add("biaoshi", c.get("biaoshi"));
		}
		x.add("count", 1);
		Map<String, String> main = new LinkedHashMap<String, String>();
		main.put("mainid", c.get("mainid"));
		return x.item("maininfo", main).end();
	}

	/** 453 记录的跟进:contactid(或 mainid)。result 100,条目根 trail_one,字段同 CloudGenjinInfo */
	String poolGenjins(Map<String, String> p) {
		Map<String, String> c = state.find("intentcustomers", "contactid", p.get("contactid"));
		if (c == null) {
			c = state.find("intentcustomers", "mainid", p.get("mainid"));
		}
		if (c == null) {
			return Xml.root().add("result", "101").add("message", "记录不存在").end();
		}
		Xml x = Xml.root().add("result", "100").add("message", "成功");
		for (Map<String, String> g : state.table("cloudgenjins")) {
			if (c.get("contactid").equals(g.get("contactid"))) {
				x.item("trail_one", g);
			}
		}
		return x.end();
	}

	/**
	 * 429 外呼:SellerId、SellerPhone、NewCode、Phone。服务器代拨:本周次数到 2 次时 103;参数不全 102;
	 * 否则次数加一,答 100 和标识 biaoshi(凭它捞客不用再输号码)。
	 */
	String outCall(Map<String, String> p) {
		Map<String, String> c = intent(p.get("NewCode"), p.get("Phone"));
		if (c == null || empty(p.get("SellerPhone")) || state.find("accounts", "userid", p.get("SellerId")) == null) {
			return Xml.root().add("result", "102").add("message", "验证参数不完整").end();
		}
		int calls = Math.max(number(c.get("callcount")), 0);
		if (calls >= CALLS_PER_WEEK) {
			return Xml.root().add("result", "103").add("message", "客户本星期外呼次数已超过两次").end();
		}
		c.put("callcount", String.valueOf(calls + 1));
		c.put("callseller", p.get("SellerId"));
		c.put("biaoshi", UUID.randomUUID().toString());
		return Xml.root().add("result", "100").add("message", "外呼中，请稍后..").add("biaoshi", c.get("biaoshi")).end();
	}

	/** 428 凭外呼的标识捞客:对上时 100(直接用客户的号码),否则 101(要手动输入号码) */
	String scoopByCall(Map<String, String> p) {
		Map<String, String> c = empty(p.get("biaoshi")) ? null : state.find("intentcustomers", "biaoshi", p.get("biaoshi"));
		return c != null && empty(c.get("sellerid")) ? Xml.root().add("result", "100").add("message", "允许捞客").end()
				: Xml.root().add("result", "101").add("message", "请输入号码").end();
	}

	/** 本月 seller 捞客的次数 */
	private int scoopsThisMonth(String seller) {
		int n = 0;
		String month = now().substring(0, 7);
		for (Map<String, String> l : state.table("laokes")) {
			n += seller.equals(l.get("sellerid")) && l.get("createtime").startsWith(month) ? 1 : 0;
		}
		return n;
	}

	/** 绑定了 seller 的意向客户数 */
	private int boundCount(String seller) {
		int n = 0;
		for (Map<String, String> c : state.table("intentcustomers")) {
			n += seller.equals(c.get("sellerid")) ? 1 : 0;
		}
		return n;
	}

	/** 438 客户上限检查:SellerId。100 可以;101 已到客户上限;102 本月捞客已满 80 次;103 没有这位置业顾问 */
	String limitCheck(Map<String, String> p) {
		String seller = p.get("SellerId");
		if (empty(seller) || state.find("accounts", "userid", seller) == null) {
			return Xml.root().add("result", "103").add("message", "不存在该顾问信息").end();
		}
		if (boundCount(seller) >= CUSTOMER_LIMIT) {
			return Xml.root().add("result", "101").add("message", "当前客户超过客户上限").end();
		}
		if (scoopsThisMonth(seller) >= SCOOPS_PER_MONTH) {
			return Xml.root().add("result", "102").add("message", "本月已捞客超过80次").end();
		}
		return Xml.root().add("result", "100").add("message", "可以捞客").end();
	}

	/**
	 * 433 快捷捞客:Sellerid、Phone(完整号码)、NewCode。参数不全 103;没有这位置业顾问 102;池里没有这个号码的客户 101;
	 * 在别的楼盘已绑定 105;否则绑定到这位置业顾问,记一条捞客记录,答 100。
	 */
	String scoop(Map<String, String> p) {
		if (empty(p.get("Sellerid")) || empty(p.get("Phone")) || empty(p.get("NewCode"))) {
			return Xml.root().add("result", "103").add("message", "参数不完整").end();
		}
		if (state.find("accounts", "userid", p.get("Sellerid")) == null) {
			return Xml.root().add("result", "102").add("message", "不存在置业顾问信息").end();
		}
		Map<String, String> c = intent(p.get("NewCode"), p.get("Phone"));
		if (c == null || !empty(c.get("sellerid"))) {
			return Xml.root().add("result", "101").add("message", "手机号码输入不正确").end();
		}
		if (boundElsewhere(c)) {
			return Xml.root().add("result", "105").add("message", "该客户在其他楼盘绑定过置业顾问").end();
		}
		Map<String, String> l = new LinkedHashMap<String, String>();
		l.put("sellerid", p.get("Sellerid"));
		l.put("_newcode", c.get("newcode"));
		l.put("realname", c.get("realname"));
		l.put("phone", c.get("mobile"));
		l.put("projname", c.get("projname"));
		l.put("state", poolState(c));
		l.put("createtime", now());
		state.table("laokes").add(l);
		c.put("sellerid", p.get("Sellerid"));
		c.put("createtime", l.get("createtime"));
		c.remove("biaoshi");
		c.remove("callseller");
		return Xml.root().add("result", "100").add("message", "绑定成功").end();
	}

	/** 427 捞客记录:Sellerid、CurrentPage、PageSize;新的在前,result 100,counts 为总数,条目根 maininfo */
	String scoops(Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> l : state.table("laokes")) {
			if (l.get("sellerid").equals(value(p.get("Sellerid")).trim())) {
				rows.add(0, l);
			}
		}
		Xml x = Xml.root().add("result", "100").add("message", "成功").add("counts", rows.size());
		for (Map<String, String> l : page(rows, p.get("CurrentPage"), p.get("PageSize"))) {
			Map<String, String> item = new LinkedHashMap<String, String>(l);
			item.remove("sellerid");
			x.item("maininfo", item);
		}
		return x.end();
	}

	/* ---------------- 抢客户 ---------------- */

	/** 推送的订单是否推给 userid:订单的楼盘是他的楼盘,或订单在他手里 */
	static boolean pushedTo(State state, Map<String, String> r, String userid) {
		if (userid.equals(r.get("userid"))) {
			return true;
		}
		for (Map<String, String> up : state.table("userprojects")) {
			if (userid.equals(up.get("userid")) && up.get("newcode").equals(r.get("newcode"))) {
				return true;
			}
		}
		return false;
	}

	/** 看的人 userid 眼里的订单状态 */
	private static String deliverStatus(Map<String, String> r, String userid) {
		String st = value(r.get("deliver_status"));
		String who = userid.equals(r.get("userid")) ? "_me" : "_other";
		if (st.equals("hold_me")) {
			return "hold" + who;
		}
		if (st.equals("confirmed")) {
			return "confirmed" + who;
		}
		if (st.equals("not_soufun")) {
			return "cancelled" + who;
		}
		return st;
	}

	/**
	 * 254 推给 userid 的订单(新的在前;page/pagesize):result 11700,max_did(最大的订单号),count,
	 * confirmed_count_me/total/yesterday(已成客户的订单数:他的、全部、昨天的),条目根 one。
	 */
	String pushedOrders(Map<String, String> p) {
		String userid = p.get("userid");
		if (empty(userid) || state.find("accounts", "userid", userid) == null) {
			return Xml.root().add("result", "11701").add("message", "经纪人不存在").end();
		}
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		int me = 0, total = 0, yest = 0, maxDid = 0;
		for (Map<String, String> r : state.table("roborders")) {
			if ("confirmed".equals(r.get("deliver_status"))) {
				total++;
				me += userid.equals(r.get("userid")) ? 1 : 0;
				yest += value(r.get("order_time")).startsWith(yesterday) ? 1 : 0;
			}
			if (pushedTo(state, r, userid)) {
				rows.add(r);
				maxDid = Math.max(maxDid, number(r.get("deliid")));
			}
		}
		sort(rows, "order_time", false);
		Xml x = Xml.root().add("result", "11700").add("message", "成功").add("max_did", maxDid).add("count", rows.size())
				.add("confirmed_count_me", me).add("confirmed_count_total", total).add("confirmed_count_yesterday", yest);
		List<Map<String, String>> shown = empty(p.get("page")) ? rows : page(rows, p.get("page"), p.get("pagesize"));
		for (Map<String, String> r : shown) {
			Map<String, String> item = new LinkedHashMap<String, String>(r);
			item.remove("userid");
			item.put("deliver_status", deliverStatus(r, userid));
			item.put("current_time", now());
			if (empty(r.get("delivered_time"))) {
				item.put("delivered_time", r.get("order_time"));
			}
			Map<String, String> holder = state.find("accounts", "userid", r.get("userid"));
			if (holder != null) {
				item.put("agent_id", holder.get("agentid"));
				item.put("agent_username", holder.get("username"));
				item.put("agent_realname", holder.get("realname"));
			}
			x.item("one", item);
		}
		return x.end();
	}

	/**
	 * 225 抢单:userid、deliid。订单还待抢时归他,存为他的云客户(字段同 MyCustomerInfo),
	 * 答 11800 和 contactid;被别人抢走或不是推给他的答 11801。
	 */
	String grab(Map<String, String> p) {
		Map<String, String> r = state.find("roborders", "deliid", p.get("deliid"));
		String userid = p.get("userid");
		if (r == null || empty(userid) || !"delivered".equals(r.get("deliver_status")) || !pushedTo(state, r, userid)) {
			return Xml.root().add("result", "11801").add("message", "很遗憾，客户没抢到").end();
		}
		int contactid = 50000, mainid = 60000;
		for (Map<String, String> c : state.table("cloudcustomers")) {
			contactid = Math.max(contactid, number(c.get("contactid")));
			mainid = Math.max(mainid, number(c.get("mainid")));
		}
		Map<String, String> proj = state.find("projects", "newcode", r.get("newcode"));
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("contactid", String.valueOf(contactid + 1));
		c.put("mainid", String.valueOf(mainid + 1));
		c.put("mallid", "");
		c.put("zygwid", userid);
		c.put("realname", r.get("realname"));
		c.put("gender", "");
		c.put("mobile", r.get("mobile"));
		c.put("newcode", r.get("newcode"));
		c.put("projname", r.get("projname"));
		c.put("aid", r.get("newcode"));
		c.put("city", proj == null ? "" : proj.get("city"));
		c.put("salestatus", "");
		c.put("contact_type", empty(r.get("order_type")) ? "qdds" : r.get("order_type"));
		c.put("orgin", value(r.get("origin")));
		c.put("status", "1");
		c.put("require_projname", r.get("projname"));
		c.put("add_time", now());
		c.put("bindtime", c.get("add_time"));
		state.table("cloudcustomers").add(c);
		r.put("userid", userid);
		r.put("deliver_status", "confirmed");
		r.put("contact_id", c.get("contactid"));
		r.put("order_time", c.get("add_time"));
		return Xml.root().add("result", "11800").add("message", "抢单成功").add("contactid", c.get("contactid")).end();
	}

	/**
	 * 286 抢单记录:userid、type(me 自己的,other 别人的)、page/pagesize。result 16600,count,条目根 item:
	 * contactid、projname、mobile、zygw_name、message、hold_text、hold_time、isinvalid(1 客户还在抢到的人手里,0 已流转)。
	 */
	String grabRecords(Map<String, String> p) {
		String userid = value(p.get("userid"));
		boolean mine = !"other".equals(p.get("type"));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : state.table("roborders")) {
			if ("confirmed".equals(r.get("deliver_status")) && userid.equals(r.get("userid")) == mine) {
				rows.add(r);
			}
		}
		sort(rows, "order_time", false);
		Xml x = Xml.root().add("result", "16600").add("message", "成功").add("count", rows.size());
		for (Map<String, String> r : page(rows, p.get("page"), p.get("pagesize"))) {
			Map<String, String> holder = state.find("accounts", "userid", r.get("userid"));
			Map<String, String> c = state.find("cloudcustomers", "contactid", r.get("contact_id"));
			String mobile = value(r.get("mobile"));
			if (!mine && mobile.length() >= 7) {
				mobile = mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
			}
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("contactid", r.get("contact_id"));
			item.put("projname", r.get("projname"));
			item.put("mobile", mobile);
			item.put("zygw_name", holder == null ? "" : holder.get("realname"));
			item.put("message", (mine ? "你" : item.get("zygw_name")) + "抢到了" + r.get("projname") + "的客户 "
					+ r.get("realname") + " " + mobile);
			item.put("hold_text", "已抢到");
			item.put("hold_time", r.get("order_time"));
			item.put("isinvalid", c != null && value(r.get("userid")).equals(c.get("zygwid")) ? "1" : "0");
			x.item("item", item);
		}
		return x.end();
	}

	/* ---------------- 委托和外呼任务 ---------------- */

	/**
	 * 394 新房委托:zygw_id 的委托(新的在前),mobile 为电话含有;page/pagesize。result 20000,count 为总数,
	 * 条目根 one(did、realname、sex 1 男 0 女、mobile、add_time)。没有这个经纪人 20001。
	 */
	String entrusts(Map<String, String> p) {
		if (state.find("accounts", "userid", p.get("zygw_id")) == null) {
			return Xml.root().add("result", "20001").add("message", "经纪人不存在").end();
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> e : state.table("entrusts")) {
			if (e.get("zygw_id").equals(p.get("zygw_id")) && (empty(p.get("mobile")) || e.get("mobile").contains(p.get("mobile").trim()))) {
				rows.add(e);
			}
		}
		sort(rows, "add_time", false);
		Xml x = Xml.root().add("result", "20000").add("message", "成功").add("count", rows.size());
		for (Map<String, String> e : page(rows, p.get("page"), p.get("pagesize"))) {
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("did", e.get("did"));
			item.put("realname", e.get("realname"));
			item.put("sex", "男".equals(e.get("sex")) ? "1" : "女".equals(e.get("sex")) ? "0" : "");
			item.put("mobile", e.get("mobile"));
			item.put("add_time", e.get("add_time"));
			x.item("one", item);
		}
		return x.end();
	}

	/** 368 委托详情:cid(委托编号)、zygw_id。result 18700 和委托的字段(sex 为文字),不是他的委托 18701 */
	String entrustDetail(Map<String, String> p) {
		Map<String, String> e = state.find("entrusts", "did", p.get("cid"));
		if (e == null || !e.get("zygw_id").equals(p.get("zygw_id"))) {
			return Xml.root().add("result", "18701").add("message", "委托不存在").end();
		}
		Map<String, String> d = new LinkedHashMap<String, String>(e);
		d.remove("did");
		d.remove("zygw_id");
		d.remove("add_time");
		return Xml.root().add("result", "18700").add("message", "成功").addAll(d).end();
	}

	/** 外呼任务的状态:空为未处理;saved 已保存资料、ordered 已邀约、invalid 无效,三者都算已完成 */
	private static boolean taskDone(Map<String, String> t) {
		return !empty(t.get("state"));
	}

	private List<Map<String, String>> batchTasks(String batchId) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> t : state.table("outtasks")) {
			if (t.get("BatchID").equals(batchId)) {
				list.add(t);
			}
		}
		return list;
	}

	/** 批次的统计:任务总数、已完成、已邀约、标为无效 */
	private static int[] batchCounts(List<Map<String, String>> tasks) {
		int[] n = new int[4];
		for (Map<String, String> t : tasks) {
			n[0]++;
			n[1] += taskDone(t) ? 1 : 0;
			n[2] += "ordered".equals(t.get("state")) ? 1 : 0;
			n[3] += "invalid".equals(t.get("state")) ? 1 : 0;
		}
		return n;
	}

	/**
	 * 443 外呼批次:userid 的批次,page(每页 20)。ResultCode 100,TotalCount、TotalBatchCount、FinishedBatchCount
	 * (任务都已完成的批次)、UnFinishedBatchCount、LastEffectEndTime(最晚的截止时间);条目根 BatchInfo,字段同 OutboundTask。
	 * 没有这个经纪人 101。
	 */
	String outBatches(Map<String, String> p) {
		if (empty(p.get("userid")) || state.find("accounts", "userid", p.get("userid")) == null) {
			return Xml.root().add("ResultCode", "101").add("ResultMsg", "参数不完整").end();
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		int finished = 0;
		String last = "";
		for (Map<String, String> b : state.table("outbatches")) {
			if (b.get("userid").equals(p.get("userid"))) {
				rows.add(b);
				int[] n = batchCounts(batchTasks(b.get("BatchID")));
				finished += n[0] == n[1] ? 1 : 0;
				last = b.get("EffectEndTime").compareTo(last) > 0 ? b.get("EffectEndTime") : last;
			}
		}
		Xml x = Xml.root().add("ResultCode", "100").add("ResultMsg", "成功").add("TotalCount", rows.size())
				.add("TotalBatchCount", rows.size()).add("FinishedBatchCount", finished)
				.add("UnFinishedBatchCount", rows.size() - finished).add("LastEffectEndTime", last);
		for (Map<String, String> b : page(rows, p.get("page"), "20")) {
			int[] n = batchCounts(batchTasks(b.get("BatchID")));
			Map<String, String> item = new LinkedHashMap<String, String>(b);
			item.remove("userid");
			item.put("TotalTaskCount", String.valueOf(n[0]));
			item.put("FinishedTaskCount", String.valueOf(n[1]));
			item.put("OrderedCount", String.valueOf(n[2]));
			item.put("MarkedNoEffectCount", String.valueOf(n[3]));
			x.item("BatchInfo", item);
		}
		return x.end();
	}

	/**
	 * 444 批次的任务:userid、batchId、page(每页 20)。ResultCode 100,BatchName、各数目、EffectStartT/EffectEndTime、
	 * TotalCount;条目根 TaskInfo(TaskID、CustomerID、UserName、UserMobile、Sex、EffectStartTime),未处理的在前。
	 * 参数不全 101,没有这个批次 103。
	 */
	String outTasks(Map<String, String> p) {
		if (empty(p.get("userid")) || empty(p.get("batchId"))) {
			return Xml.root().add("ResultCode", "101").add("ResultMsg", "参数不完整").end();
		}
		Map<String, String> b = state.find("outbatches", "BatchID", p.get("batchId"));
		if (b == null || !b.get("userid").equals(p.get("userid"))) {
			return Xml.root().add("ResultCode", "103").add("ResultMsg", "暂无分配批次信息").end();
		}
		List<Map<String, String>> tasks = batchTasks(b.get("BatchID"));
		int[] n = batchCounts(tasks);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>(), done = new ArrayList<Map<String, String>>();
		for (Map<String, String> t : tasks) {
			(taskDone(t) ? done : rows).add(t);
		}
		rows.addAll(done);
		Xml x = Xml.root().add("ResultCode", "100").add("ResultMsg", "成功").add("BatchName", b.get("BatchName"))
				.add("TotalTaskCount", n[0]).add("FinishedTaskCount", n[1]).add("OrderedTaskCount", n[2])
				.add("MarkedNoEffectTaskCount", n[3]).add("EffectStartT", b.get("EffectStartTime"))
				.add("EffectEndTime", b.get("EffectEndTime")).add("TotalCount", rows.size());
		for (Map<String, String> t : page(rows, p.get("page"), "20")) {
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("TaskID", t.get("TaskID"));
			item.put("CustomerID", t.get("UserSolvivoCardID"));
			item.put("UserName", t.get("UserName"));
			item.put("UserMobile", t.get("UserMobile"));
			item.put("Sex", t.get("Sex"));
			item.put("EffectStartTime", t.get("EffectStartTime"));
			x.item("TaskInfo", item);
		}
		return x.end();
	}

	/** taskId 是 userid 的批次里的任务时返回它 */
	private Map<String, String> outTask(String userid, String taskId) {
		Map<String, String> t = state.find("outtasks", "TaskID", taskId);
		Map<String, String> b = t == null ? null : state.find("outbatches", "BatchID", t.get("BatchID"));
		return b != null && b.get("userid").equals(userid) ? t : null;
	}

	private static String taskError() {
		return Xml.root().add("ResultCode", "101").add("ResultMsg", "任务不存在").end();
	}

	/**
	 * 439 外呼:CustomerPhone、AdvisorPhone(经纪人的电话)、CustomerID。服务器先拨经纪人再接通客户:记下次数,
	 * 答 ResultCode 100;对不上的 101。
	 */
	String outTaskCall(Map<String, String> p) {
		Map<String, String> t = state.find("outtasks", "UserSolvivoCardID", p.get("CustomerID"));
		Map<String, String> seller = state.find("accounts", "telephone", p.get("AdvisorPhone"));
		Map<String, String> b = t == null ? null : state.find("outbatches", "BatchID", t.get("BatchID"));
		if (b == null || seller == null || !seller.get("userid").equals(b.get("userid"))
				|| !t.get("UserMobile").equals(p.get("CustomerPhone"))) {
			return Xml.root().add("ResultCode", "101").add("ResultMsg", "外呼失败,参数不正确").end();
		}
		t.put("calls", String.valueOf(Math.max(number(t.get("calls")), 0) + 1));
		return Xml.root().add("ResultCode", "100").add("ResultMsg", "外呼中，请稍后接听..").end();
	}

	/** 任务资料的字段(445 答、442 存) */
	private static final String[] TASK_FIELDS = { "UserName", "Sex", "Profession", "LivingArea", "FamilyStruct",
			"PurchaseMotive", "IntentionHouses", "IntentionRank", "IntentionTotalPrice", "IntentionHouseType",
			"IntentionAcreage", "AttentionFocus", "Remark" };

	/** 445 任务详情:userId、taskId。ResultCode 100,UserSolvivoCardID 和资料字段 */
	String outTaskDetail(Map<String, String> p) {
		Map<String, String> t = outTask(p.get("userId"), p.get("taskId"));
		if (t == null) {
			return taskError();
		}
		Xml x = Xml.root().add("ResultCode", "100").add("ResultMsg", "成功").add("UserSolvivoCardID", t.get("UserSolvivoCardID"));
		for (String f : TASK_FIELDS) {
			x.add(f, t.get(f));
		}
		return x.end();
	}

	/** 440 标为无效:userId、taskId、reason。100;没有原因 102 */
	String outTaskInvalid(Map<String, String> p) {
		Map<String, String> t = outTask(p.get("userId"), p.get("taskId"));
		if (t == null) {
			return taskError();
		}
		if (empty(p.get("reason"))) {
			return Xml.root().add("ResultCode", "102").add("ResultMsg", "请输入无效原因").end();
		}
		t.put("state", "invalid");
		t.put("reason", p.get("reason"));
		return Xml.root().add("ResultCode", "100").add("ResultMsg", "已标记为无效").end();
	}

	/** 441 邀约:userId、taskId。100(应用接着录入订单);已标为无效的 102 */
	String outTaskInvite(Map<String, String> p) {
		Map<String, String> t = outTask(p.get("userId"), p.get("taskId"));
		if (t == null) {
			return taskError();
		}
		if ("invalid".equals(t.get("state"))) {
			return Xml.root().add("ResultCode", "102").add("ResultMsg", "该任务已标记为无效").end();
		}
		t.put("state", "ordered");
		return Xml.root().add("ResultCode", "100").add("ResultMsg", "邀约成功").end();
	}

	/** 442 保存资料:SellerID、ID(任务)、UserSolvivoCardID 和资料字段。100;姓名为空 102 */
	String outTaskSave(Map<String, String> p) {
		Map<String, String> t = outTask(p.get("SellerID"), p.get("ID"));
		if (t == null || !t.get("UserSolvivoCardID").equals(p.get("UserSolvivoCardID"))) {
			return taskError();
		}
		if (empty(p.get("UserName"))) {
			return Xml.root().add("ResultCode", "102").add("ResultMsg", "请填写客户姓名").end();
		}
		for (String f : TASK_FIELDS) {
			t.put(f, value(p.get(f)));
		}
		if (!taskDone(t)) {
			t.put("state", "saved");
		}
		return Xml.root().add("ResultCode", "100").add("ResultMsg", "保存成功").end();
	}

	/* ---------------- 可售房源和匹配客户 ---------------- */

	/**
	 * 393 可售房源:userid、city 里的房源(新开售的在前),projname 为楼盘名含有;pageindex/pagecount 分页。
	 * outcode 100,count 为总数,条目根 fangyuaninfo(字段同 SaleHouseResource,mybind 1 为经纪人的楼盘)。没有这个经纪人 101。
	 */
	String saleUnits(Map<String, String> p) {
		String userid = value(p.get("userid")).trim();
		if (state.find("accounts", "userid", userid) == null) {
			return Xml.root().add("outcode", "101").add("outmessage", "经纪人不存在").end();
		}
		String key = value(p.get("projname")).trim();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> u : state.table("saleunits")) {
			if (u.get("city").equals(value(p.get("city")).trim()) && u.get("projname").contains(key)) {
				rows.add(u);
			}
		}
		sort(rows, "dtbegin", false);
		Xml x = Xml.root().add("outcode", "100").add("outmessage", "成功").add("count", rows.size());
		for (Map<String, String> u : page(rows, p.get("pageindex"), p.get("pagecount"))) {
			Map<String, String> item = new LinkedHashMap<String, String>(u);
			item.remove("city");
			boolean mine = false;
			for (Map<String, String> up : state.table("userprojects")) {
				mine |= userid.equals(up.get("userid")) && up.get("newcode").equals(u.get("newcode"));
			}
			item.put("mybind", mine ? "1" : "0");
			x.item("fangyuaninfo", item);
		}
		return x.end();
	}

	private static final String ROOMS = "零一二三四五六七八九";

	/** 户型里的室数:"3室2厅1卫" 为 3,"三居"、"两居" 为 3、2,"五居以上" 为 6;认不出(别墅、不限)为 -1 */
	private static int rooms(String huxing) {
		String h = value(huxing).trim().replace("两", "二");
		if (h.endsWith("以上")) {
			return rooms(h.substring(0, h.length() - 2)) + 1;
		}
		if (h.length() > 1 && (h.charAt(1) == '室' || h.charAt(1) == '居')) {
			char c = h.charAt(0);
			return Character.isDigit(c) ? c - '0' : ROOMS.indexOf(c);
		}
		return -1;
	}

	/**
	 * 388 房源匹配客户:zygwid 的订单(云客户区的表 cloudcustomers)和房源特征比:auto 为 y 时(可售房源)楼盘 newcode
	 * 要相同;price(总价 万)落在意向价位里;huxing 室数相同;district 在意向区域、商圈里。两边都有的特征才比,
	 * 匹配度为对上的占比,全对不上的不列。result 19701,条目根 contact,匹配度高的在前;没有匹配的 19702。
	 */
	String unitMatches(Map<String, String> p) {
		String seller = p.get("zygwid");
		if (empty(seller) || state.find("accounts", "userid", seller.trim()) == null) {
			return Xml.root().add("result", "19703").add("message", "经纪人不存在").end();
		}
		boolean auto = "y".equals(p.get("auto"));
		double price = decimal(p.get("price"), -1);
		int room = rooms(p.get("huxing"));
		String district = value(p.get("district")).trim();
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		for (Map<String, String> o : state.table("cloudcustomers")) {
			if (!seller.trim().equals(o.get("zygwid"))) {
				continue;
			}
			int asked = 0, hit = 0;
			if (auto && !empty(p.get("newcode"))) {
				asked++;
				hit += p.get("newcode").equals(o.get("newcode")) ? 1 : 0;
			}
			if (price > 0 && (!empty(o.get("require_price_min")) || !empty(o.get("require_price_max")))) {
				asked++;
				hit += price >= decimal(o.get("require_price_min"), 0)
						&& price <= decimal(o.get("require_price_max"), Double.MAX_VALUE) ? 1 : 0;
			}
			if (room > 0 && rooms(o.get("require_huxing")) > 0) {
				asked++;
				hit += room == rooms(o.get("require_huxing")) ? 1 : 0;
			}
			if (district.length() > 0 && (!empty(o.get("intent_area")) || !empty(o.get("intent_circle")))) {
				asked++;
				hit += district.equals(o.get("intent_area")) || district.equals(o.get("intent_circle")) ? 1 : 0;
			}
			if (hit == 0) {
				continue;
			}
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("cid", o.get("contactid"));
			item.put("mainid", o.get("mainid"));
			item.put("projname", o.get("projname"));
			item.put("huxing", o.get("require_huxing"));
			item.put("area", value(o.get("intent_area")));
			String min = value(o.get("require_price_min")), max = value(o.get("require_price_max"));
			item.put("price", min.length() + max.length() == 0 ? "" : min + "-" + max + "万");
			item.put("score", hit * 100 / asked + "%");
			item.put("status", empty(o.get("salestatus")) ? "未到访" : o.get("salestatus"));
			item.put("realnames", o.get("realname"));
			item.put("mobile", o.get("mobile"));
			item.put("chatusername", value(o.get("c_username")));
			item.put("updatetime", o.get("add_time"));
			items.add(item);
		}
		Collections.sort(items, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				return number(b.get("score").replace("%", "")) - number(a.get("score").replace("%", ""));
			}
		});
		if (items.isEmpty()) {
			return Xml.root().add("result", "19702").add("message", "暂无匹配的客户").end();
		}
		Xml x = Xml.root().add("result", "19701").add("message", "成功").add("count", items.size());
		for (Map<String, String> item : items) {
			x.item("contact", item);
		}
		return x.end();
	}

	/* ---------------- 潜客推荐 ---------------- */

	/** userid 的潜客,新的在前;sentOnly 时只要已推荐的(按推荐时间) */
	private List<Map<String, String>> prospects(String userid, boolean sentOnly) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> q : state.table("prospects")) {
			if (q.get("userid").equals(userid) && (!sentOnly || "1".equals(q.get("if_send")))) {
				rows.add(q);
			}
		}
		sort(rows, sentOnly ? "send_time" : "add_time", false);
		return rows;
	}

	private static Map<String, String> prospectItem(Map<String, String> q) {
		Map<String, String> item = new LinkedHashMap<String, String>(q);
		item.remove("userid");
		return item;
	}

	/** 176 潜客:userid。result 8800,条目根 one(字段同 RecommendedCustomerInfo);没有这个经纪人 8801 */
	String prospects(Map<String, String> p) {
		if (state.find("accounts", "userid", p.get("userid")) == null) {
			return Xml.root().add("result", "8801").add("message", "经纪人不存在").end();
		}
		List<Map<String, String>> rows = prospects(p.get("userid"), false);
		Xml x = Xml.root().add("result", "8800").add("message", "成功").add("count", rows.size());
		for (Map<String, String> q : rows) {
			x.item("one", prospectItem(q));
		}
		return x.end();
	}

	/** 177 推荐历史:userid、page/pagesize,已推荐的潜客(新推荐的在前)。result 8900,count 为总数,条目根 one */
	String prospectHistory(Map<String, String> p) {
		if (state.find("accounts", "userid", p.get("userid")) == null) {
			return Xml.root().add("result", "8901").add("message", "经纪人不存在").end();
		}
		List<Map<String, String>> rows = prospects(p.get("userid"), true);
		Xml x = Xml.root().add("result", "8900").add("message", "成功").add("count", rows.size());
		for (Map<String, String> q : page(rows, p.get("page"), p.get("pagesize"))) {
			x.item("one", prospectItem(q));
		}
		return x.end();
	}

	/** 178 记下向潜客推荐了楼盘:userid、id、type=send、tempname;潜客在聊天里回话时 type=answer(不带 id),记下已回复。result 9000;对不上 9001 */
	String recommendTo(Map<String, String> p) {
		for (Map<String, String> q : "answer".equals(p.get("type")) ? prospects(value(p.get("userid")), true)
				: new ArrayList<Map<String, String>>()) {
			if (q.get("user_tempname").equals(p.get("tempname"))) {
				q.put("answer_time", "1".equals(q.get("if_answer")) ? q.get("answer_time") : now());
				q.put("if_answer", "1");
				return Xml.root().add("result", "9000").add("message", "已回复").end();
			}
		}
		Map<String, String> q = state.find("prospects", "id", p.get("id"));
		if (q == null || !q.get("userid").equals(p.get("userid")) || !"send".equals(p.get("type"))
				|| !q.get("user_tempname").equals(p.get("tempname"))) {
			return Xml.root().add("result", "9001").add("message", "推荐失败").end();
		}
		q.put("if_send", "1");
		q.put("send_time", now());
		return Xml.root().add("result", "9000").add("message", "推荐成功").end();
	}

	/** 191 推荐楼盘的话术:userid、newcode,用经纪人和楼盘的资料拼成。result 9400,content;没有这个楼盘 9401 */
	String recommendText(Map<String, String> p) {
		Map<String, String> seller = state.find("accounts", "userid", p.get("userid"));
		Map<String, String> proj = state.find("projects", "newcode", p.get("newcode"));
		if (seller == null || proj == null) {
			return Xml.root().add("result", "9401").add("message", "楼盘不存在").end();
		}
		String content = "您好,我是" + proj.get("projname") + "的置业顾问" + seller.get("realname") + "。"
				+ proj.get("projname") + "位于" + proj.get("address") + ",欢迎来看房,电话 " + seller.get("telephone") + "。";
		return Xml.root().add("result", "9400").add("message", "成功").add("content", content).end();
	}

	/* ---------------- 云备份 ---------------- */

	/**
	 * 80 云备份:UserID、Action。set 存下应用加密好的 CustomerListXML(每人一份,新的覆盖旧的),答 result 1 和
	 * backtime;get 答 result 为存下的密文(没有备份时 000);check 答 1 和上次的 backtime(没有时 000)。
	 * 没有这个经纪人或参数不全时 result 0。服务器不解密(表 yunbackups:userid、data、backtime)。
	 */
	String yunBackup(Map<String, String> p) {
		String userid = p.get("UserID");
		if (empty(userid) || state.find("accounts", "userid", userid) == null) {
			return Xml.root().add("result", "0").add("message", "经纪人不存在").end();
		}
		Map<String, String> b = state.find("yunbackups", "userid", userid);
		String action = value(p.get("Action"));
		if (action.equals("set")) {
			if (empty(p.get("CustomerListXML"))) {
				return Xml.root().add("result", "0").add("message", "没有要备份的客户").end();
			}
			if (b == null) {
				b = new LinkedHashMap<String, String>();
				b.put("userid", userid);
				state.table("yunbackups").add(b);
			}
			b.put("data", p.get("CustomerListXML"));
			b.put("backtime", now().substring(0, 16));
			return Xml.root().add("result", "1").add("message", "备份成功").add("backtime", b.get("backtime")).end();
		}
		if (action.equals("get") || action.equals("check")) {
			if (b == null) {
				return Xml.root().add("result", "000").add("message", "您还没有备份过客户哦！").end();
			}
			return Xml.root().add("result", action.equals("get") ? b.get("data") : "1").add("message", "成功")
					.add("backtime", b.get("backtime")).end();
		}
		return Xml.root().add("result", "0").add("message", "未知操作").end();
	}

	/* ---------------- 客户待办 ---------------- */

	/** userid 给订单 contactid 设的提醒 sid(云客户区的表 cloudreminds,finished 1 已完成 0 未完成) */
	private Map<String, String> todo(String userid, String contactid, String sid) {
		Map<String, String> r = state.find("cloudreminds", "sid", sid);
		return r != null && value(contactid).equals(r.get("contactid")) && value(userid).equals(r.get("userid")) ? r : null;
	}

	/**
	 * 263 待办详情:userid、contactid、sid。result 14900;custname、sex(1 男 0 女,订单里是文字时换成代码)、mobile、projname、salestatus 取自订单,
	 * status(提醒类型)、content、msgtime(提醒时间)、finished(y/n)取自提醒。没有时 14901。
	 */
	String todo(Map<String, String> p) {
		Map<String, String> r = todo(p.get("userid"), p.get("contactid"), p.get("sid"));
		Map<String, String> c = state.find("cloudcustomers", "contactid", p.get("contactid"));
		if (r == null || c == null) {
			return Xml.root().add("result", "14901").add("message", "待办不存在").end();
		}
		return Xml.root().add("result", "14900").add("message", "成功").add("sid", r.get("sid"))
				.add("contactid", r.get("contactid")).add("custname", c.get("realname"))
				.add("sex", "男".equals(c.get("gender")) ? "1" : "女".equals(c.get("gender")) ? "0" : value(c.get("gender")))
				.add("mobile", c.get("mobile")).add("projname", c.get("projname")).add("status", r.get("status"))
				.add("salestatus", c.get("salestatus")).add("content", r.get("content"))
				.add("msgtime", empty(r.get("alert_time")) ? r.get("msgtime") : r.get("alert_time"))
				.add("finished", "1".equals(r.get("finished")) ? "y" : "n").end();
	}

	/** 257 标记待办:userid、contactid、id(提醒 sid)、finished(y 已完成,n 未完成)。成功 14500,参数不对 14502,没有时 14501 */
	String todoFinished(Map<String, String> p) {
		String finished = p.get("finished");
		if (!"y".equals(finished) && !"n".equals(finished)) {
			return Xml.root().add("result", "14502").add("message", "参数错误").end();
		}
		Map<String, String> r = todo(p.get("userid"), p.get("contactid"), p.get("id"));
		if (r == null) {
			return Xml.root().add("result", "14501").add("message", "待办不存在").end();
		}
		r.put("finished", "y".equals(finished) ? "1" : "0");
		return Xml.root().add("result", "14500").add("message", "成功").end();
	}

	/** 264 删除待办:userid、contactid、sid。成功 15000,没有时 15001 */
	String todoDelete(Map<String, String> p) {
		Map<String, String> r = todo(p.get("userid"), p.get("contactid"), p.get("sid"));
		if (r == null) {
			return Xml.root().add("result", "15001").add("message", "待办不存在").end();
		}
		state.table("cloudreminds").remove(r);
		return Xml.root().add("result", "15000").add("message", "删除成功").end();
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
