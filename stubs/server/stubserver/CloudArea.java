package stubserver;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 云客户区:订单详情和跟进记录、录入订单(短信验证手机)、确认抢到的订单、修改客户资料、置为无效、
 * 按阶段写跟进(认购表单、户型佣金/补贴)、看跟进、提醒、免费短信和模板、订单的贷款卡片。
 * <ul>
 * <li>表 cloudcustomers:订单,字段名同 MyCustomerInfo;zygwid 是所属置业顾问的 userid,aid 是楼盘。</li>
 * <li>表 cloudgenjins:跟进,字段名同 CloudGenjinInfo,contactid 指向订单。</li>
 * <li>表 cloudreminds:提醒,字段名同 RemindInfo。</li>
 * <li>表 roborders:抢到的订单(RobOrderInfo);smscodes:发出的验证码(测试从这里读)。</li>
 * <li>表 cloudsmstemplates、cloudsms:短信模板和发出的短信(SmsInfo)。</li>
 * <li>表 anchangs、cloudbuildings、floorplans:案场人员、楼栋、户型(佣金比例和补贴);cloudpriceranges:意向总价选项。</li>
 * <li>表 cloudloanproducts、cloudloans:各城市的贷款产品,已报单的订单。</li>
 * </ul>
 */
public class CloudArea {

	/** 跟进阶段:st_key -> 名称(常规的 st_key 为空) */
	static final String[][] STAGES = { { "", "常规跟进" }, { "2", "到访" }, { "4", "认购" }, { "8", "退认购" },
			{ "5", "成交" } };

	private State state;

	public void register(Server s) {
		state = s.state;
		s.on("243.aspx", this::detail);
		s.on("374.aspx", this::canGenjin);
		s.on("268.aspx", this::callLog);
		s.on("309.aspx", this::projects);
		s.on("454.aspx", this::priceRange);
		s.on("375.aspx", this::defaultSms);
		s.on("377.aspx", this::sendSms);
		s.on("311.aspx", this::sendCode);
		s.on("312.aspx", this::checkCode);
		s.on("307.aspx", this::bindCheck);
		s.on("308.aspx", this::enterOrder);
		s.on("392.aspx", this::clientInfo);
		s.on("227.aspx", this::robOrder);
		s.on("226.aspx", this::robOrderYes);
		s.on("228.aspx", this::robOrderNo);
		s.on("261.aspx", this::saveProfile);
		s.on("250.aspx", this::setInvalid);
		s.on("244.aspx", this::saveGenjin);
		s.on("287.aspx", this::stageInfo);
		s.on("372.aspx", this::anchangPersons);
		s.on("310.aspx", this::buildings);
		s.on("384.aspx", this::genjinDetail);
		s.on("385.aspx", this::huxingMoney);
		s.on("256.aspx", this::remind);
		s.on("407.aspx", this::defaultTemplates);
		s.on("404.aspx", this::sendFreeSms);
		s.on("399.aspx", this::templates);
		s.on("401.aspx", this::addTemplate);
		s.on("403.aspx", this::deleteTemplate);
		s.on("405.aspx", this::smsLog);
		s.on("395.aspx", this::loanStatus);
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** 经纪人自己的订单:按 contactid,渠道模式下也可按 mainid */
	Map<String, String> order(Map<String, String> p, String useridParam) {
		String userid = p.get(useridParam);
		for (Map<String, String> c : state.table("cloudcustomers")) {
			if (userid == null || !userid.equals(c.get("zygwid"))) {
				continue;
			}
			String contactid = p.get("contactid");
			String mainid = p.get("mainid");
			if (contactid != null && contactid.length() > 0 ? contactid.equals(c.get("contactid"))
					: mainid != null && mainid.length() > 0 && mainid.equals(c.get("mainid"))) {
				return c;
			}
		}
		return null;
	}

	/** 订单的跟进,新的在前 */
	List<Map<String, String>> genjins(String contactid) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> g : state.table("cloudgenjins")) {
			if (g.get("contactid").equals(contactid)) {
				list.add(0, g);
			}
		}
		return list;
	}

	/**
	 * 243 订单详情:userid、contactid(渠道模式加 mainid)。成功 result 13500,订单字段在根下,
	 * trail_count 和跟进 trail_one、未完成/已完成提醒 unfinished/finished、可写的跟进阶段 st_one。
	 */
	String detail(Map<String, String> p) {
		Map<String, String> c = order(p, "userid");
		if (c == null) {
			return Xml.root().add("result", "13501").add("message", "订单不存在").end();
		}
		List<Map<String, String>> trails = genjins(c.get("contactid"));
		Xml x = Xml.root().add("result", "13500").add("message", "获取成功").addAll(c)
				.add("trail_count", trails.size());
		for (Map<String, String> g : trails) {
			x.item("trail_one", g);
		}
		for (Map<String, String> r : state.table("cloudreminds")) {
			if (c.get("contactid").equals(r.get("contactid"))) {
				x.item("1".equals(r.get("finished")) ? "finished" : "unfinished", r);
			}
		}
		for (String[] stage : STAGES) {
			Map<String, String> tag = new LinkedHashMap<String, String>();
			tag.put("st_key", stage[0]);
			tag.put("st_title", stage[1]);
			x.item("st_one", tag);
		}
		return x.end();
	}

	/**
	 * 374 能否添加跟进:newcode、phone、mainid。订单已无效时 101 和原因,否则 100。
	 */
	String canGenjin(Map<String, String> p) {
		for (Map<String, String> c : state.table("cloudcustomers")) {
			if (c.get("mainid").equals(p.get("mainid")) && c.get("mobile").equals(p.get("phone"))) {
				if ("0".equals(c.get("status"))) {
					return Xml.root().add("result", "101").add("message", "该客户已无效,不能添加跟进").end();
				}
				return Xml.root().add("result", "100").add("message", "可以跟进").end();
			}
		}
		return Xml.root().add("result", "000").add("message", "订单不存在").end();
	}

	/** 268 拨打电话的记录(应用不读答复) */
	String callLog(Map<String, String> p) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (String k : new String[] { "user_id", "newcode", "mobile", "type", "projname", "realname" }) {
			row.put(k, p.get(k));
		}
		row.put("time", now("yyyy-MM-dd HH:mm:ss"));
		state.table("cloudcalls").add(row);
		return Xml.root().add("result", "100").add("message", "成功").end();
	}

	/** 新编号:表里 field 的最大值加一 */
	int nextId(String table, String field, int start) {
		int max = start;
		for (Map<String, String> r : state.table(table)) {
			try {
				max = Math.max(max, Integer.parseInt(r.get(field)));
			} catch (Exception e) {
			}
		}
		return max + 1;
	}

	/** 309 城市的楼盘:city。列表项 projInfo(id、projName、newCode) */
	String projects(Map<String, String> p) {
		Xml x = Xml.root().add("result", "100").add("message", "成功");
		for (Map<String, String> r : state.table("projects")) {
			if (r.get("city").equals(p.get("city"))) {
				Map<String, String> item = new LinkedHashMap<String, String>();
				item.put("id", r.get("newcode"));
				item.put("projName", r.get("projname"));
				item.put("newCode", r.get("newcode"));
				x.item("projInfo", item);
			}
		}
		return x.end();
	}

	/** 454 城市的意向总价选项:city -> pricerange(分号分隔) */
	String priceRange(Map<String, String> p) {
		Map<String, String> r = state.find("cloudpriceranges", "city", p.get("city"));
		if (r == null) {
			return Xml.root().add("result", "000").add("message", "该城市暂无价格区间").end();
		}
		return Xml.root().add("result", "100").add("pricerange", r.get("pricerange")).end();
	}

	/** 375 录入订单后发给客户的默认短信模板 */
	String defaultSms(Map<String, String> p) {
		Map<String, String> t = state.find("cloudsmstemplates", "isdefault", "1");
		if (t == null) {
			return Xml.root().add("result", "000").add("message", "暂无短信模板").end();
		}
		return Xml.root().add("result", "100").add("template", t.get("content")).end();
	}

	/** 记一条发出的短信(cloudsms,字段同 SmsInfo,另有发送人和接收人) */
	void logSms(String senduserid, String sendphone, String receiverphone, String receivername, String title,
			String content, String templateid, String newcode, String aid, String mallid) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("senduserid", senduserid);
		row.put("senduserphone", sendphone);
		row.put("receiverphone", receiverphone);
		row.put("receiverrealname", receivername);
		row.put("title", title);
		row.put("content", content);
		row.put("templateid", templateid);
		row.put("newcode", newcode);
		row.put("aid", aid);
		row.put("mallid", mallid);
		row.put("senddate", now("yyyy-MM-dd HH:mm:ss"));
		state.table("cloudsms").add(row);
	}

	static boolean isMobile(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	/** 377 录入订单后给客户发短信:customerphone、content、aid、sellerid、newcode */
	String sendSms(Map<String, String> p) {
		String content = p.get("content");
		if (!isMobile(p.get("customerphone")) || content == null || content.trim().length() == 0) {
			return Xml.root().add("result", "000").add("message", "手机号或短信内容有误").end();
		}
		Map<String, String> seller = state.find("accounts", "userid", p.get("sellerid"));
		logSms(p.get("sellerid"), seller == null ? "" : seller.get("telephone"), p.get("customerphone"), "", "录入订单",
				content, "", p.get("newcode"), p.get("aid"), "");
		return Xml.root().add("result", "100").add("message", "发送成功").end();
	}

	/** 311 给手机发验证码:mobilephone、city。验证码存进 smscodes(测试从这里读) */
	String sendCode(Map<String, String> p) {
		String mobile = p.get("mobilephone");
		if (!isMobile(mobile)) {
			return Xml.root().add("return_result", "000").add("error_reason", "手机号格式不正确").end();
		}
		String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
		Map<String, String> row = state.find("smscodes", "mobile", mobile);
		if (row == null) {
			row = new LinkedHashMap<String, String>();
			row.put("mobile", mobile);
			state.table("smscodes").add(row);
		}
		row.put("code", code);
		return Xml.root().add("return_result", "100").add("error_reason", "").end();
	}

	/** 312 校验验证码:mobilephone、verificationcode。对上时答复该手机的通行证 userid */
	String checkCode(Map<String, String> p) {
		Map<String, String> row = state.find("smscodes", "mobile", p.get("mobilephone"));
		if (row == null || !row.get("code").equals(p.get("verificationcode"))) {
			return Xml.root().add("return_result", "000").add("error_reason", "验证码错误").end();
		}
		state.table("smscodes").remove(row);
		return Xml.root().add("return_result", "100").add("userid", "9" + p.get("mobilephone")).end();
	}

	/** 307 录入前查重:newcode、mobile、userid。别人的客户 16803 请确认;自己的 16801;否则 16800 */
	String bindCheck(Map<String, String> p) {
		for (Map<String, String> c : state.table("cloudcustomers")) {
			if (c.get("mobile").equals(p.get("mobile")) && c.get("newcode").equals(p.get("newcode"))) {
				if (c.get("zygwid").equals(p.get("userid"))) {
					return Xml.root().add("result", "16801").add("message", "该客户已在您的订单中").end();
				}
				return Xml.root().add("result", "16803").add("message", "该客户已被其他置业顾问录入,确定继续录入吗?").end();
			}
		}
		return Xml.root().add("result", "16800").add("message", "可以录入").end();
	}

	/** 308 保存录入的订单,成功 16700 */
	String enterOrder(Map<String, String> p) {
		Map<String, String> proj = state.find("projects", "newcode", p.get("newcode"));
		String realname = p.get("realname");
		if (proj == null || realname == null || realname.trim().length() == 0 || p.get("mobile") == null) {
			return Xml.root().add("result", "16701").add("message", "订单信息不完整").end();
		}
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("contactid", String.valueOf(nextId("cloudcustomers", "contactid", 50000)));
		c.put("mainid", String.valueOf(nextId("cloudcustomers", "mainid", 60000)));
		c.put("mallid", "");
		c.put("zygwid", p.get("order_zygwid"));
		c.put("realname", realname);
		c.put("gender", p.containsKey("gender") ? p.get("gender") : "");
		c.put("mobile", p.get("mobile"));
		c.put("newcode", p.get("newcode"));
		c.put("projname", proj.get("projname"));
		c.put("aid", p.get("newcode"));
		c.put("city", proj.get("city"));
		c.put("salestatus", "");
		c.put("contact_type", "ptds");
		c.put("orgin", p.get("order_from"));
		c.put("status", "1");
		c.put("passport_id", p.get("passport_id"));
		c.put("require_projname", proj.get("projname"));
		c.put("require_huxing", p.get("require_huxing"));
		c.put("require_price_min", p.get("require_price_min"));
		c.put("require_price_max", p.get("require_price_max"));
		c.put("customer_intent", p.get("customer_intent"));
		c.put("require_remark", p.get("require_remark"));
		c.put("add_time", p.get("order_time"));
		c.put("bindtime", p.get("order_time"));
		state.table("cloudcustomers").add(c);
		return Xml.root().add("result", "16700").add("message", "保存成功").add("contactid", c.get("contactid")).end();
	}

	/** 392 按手机号取置业顾问的客户资料:zygwid、mobile。有时 19901 和 clientinfo */
	String clientInfo(Map<String, String> p) {
		Xml x = Xml.root();
		for (Map<String, String> c : state.table("cloudcustomers")) {
			if (c.get("zygwid").equals(p.get("zygwid")) && c.get("mobile").equals(p.get("mobile"))) {
				Map<String, String> item = new LinkedHashMap<String, String>();
				item.put("realname", c.get("realname"));
				item.put("sex", "1".equals(c.get("gender")) ? "男" : "0".equals(c.get("gender")) ? "女" : "不详");
				item.put("huxing", c.get("require_huxing"));
				item.put("remark", c.get("require_remark"));
				item.put("price_min", c.get("require_price_min"));
				item.put("price_max", c.get("require_price_max"));
				return x.add("result", "19901").add("message", "成功").item("clientinfo", item).end();
			}
		}
		return x.add("result", "19900").add("message", "没有该客户").end();
	}

	/** 抢到的订单:userid、deliid */
	Map<String, String> rob(Map<String, String> p) {
		Map<String, String> r = state.find("roborders", "deliid", p.get("deliid"));
		return r != null && r.get("userid").equals(p.get("userid")) ? r : null;
	}

	/** 227 抢到的订单详情:成功 12000,列表项 info */
	String robOrder(Map<String, String> p) {
		Map<String, String> r = rob(p);
		if (r == null) {
			return Xml.root().add("result", "12001").add("message", "订单不存在").end();
		}
		return Xml.root().add("result", "12000").add("message", "成功").item("info", r).end();
	}

	/** 226 确认是搜房渠道:订单存为置业顾问的客户,11900 和 contactid(接着去完善客户资料);推给他还待抢的订单(联动、普通电商、普通优惠)也在这里抢 */
	String robOrderYes(Map<String, String> p) {
		Map<String, String> r = state.find("roborders", "deliid", p.get("deliid"));
		if (r != null && !CustomerArea.empty(p.get("userid")) && "delivered".equals(r.get("deliver_status"))
				&& CustomerArea.pushedTo(state, r, p.get("userid"))) {
			r.put("userid", p.get("userid"));
			r.put("deliver_status", "hold_me");
		}
		r = rob(p);
		if (r == null || !"hold_me".equals(r.get("deliver_status"))) {
			return Xml.root().add("result", "12101").add("message", "发布已过期,请选择其他客户!").end();
		}
		Map<String, String> proj = state.find("projects", "newcode", r.get("newcode"));
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("contactid", String.valueOf(nextId("cloudcustomers", "contactid", 50000)));
		c.put("mainid", String.valueOf(nextId("cloudcustomers", "mainid", 60000)));
		c.put("mallid", "");
		c.put("zygwid", r.get("userid"));
		c.put("realname", r.get("realname"));
		c.put("gender", "");
		c.put("mobile", r.get("mobile"));
		c.put("newcode", r.get("newcode"));
		c.put("projname", r.get("projname"));
		c.put("aid", r.get("newcode"));
		c.put("city", proj == null ? "" : proj.get("city"));
		c.put("salestatus", "");
		c.put("contact_type", CustomerArea.empty(r.get("order_type")) ? "ptds" : r.get("order_type"));
		c.put("orgin", r.get("origin"));
		c.put("status", "1");
		c.put("require_projname", r.get("projname"));
		c.put("add_time", now("yyyy-MM-dd HH:mm:ss"));
		c.put("bindtime", c.get("add_time"));
		state.table("cloudcustomers").add(c);
		r.put("deliver_status", "confirmed");
		r.put("contact_id", c.get("contactid"));
		return Xml.root().add("result", "11900").add("message", "已保存到您的客户").add("contactid", c.get("contactid")).end();
	}

	/** 228 非搜房渠道:订单释放,12100 */
	String robOrderNo(Map<String, String> p) {
		Map<String, String> r = rob(p);
		if (r == null || !"hold_me".equals(r.get("deliver_status"))) {
			return Xml.root().add("result", "12101").add("message", "发布已过期,请选择其他客户!").end();
		}
		r.put("deliver_status", "not_soufun");
		return Xml.root().add("result", "12100").add("message", "已确认非搜房渠道").end();
	}

	/** 261 的参数名 -> 订单字段名 */
	static final String[][] PROFILE = { { "realname", "realname" }, { "gender", "gender" }, { "huxing", "require_huxing" },
			{ "pricemin", "require_price_min" }, { "pricemax", "require_price_max" }, { "intentarea", "intent_area" },
			{ "familystructure", "family_structure" }, { "profession", "profession" }, { "livearea", "live_area" },
			{ "buymotive", "buy_motive" }, { "payability", "pay_ability" }, { "focus", "focus" },
			{ "customerintent", "customer_intent" }, { "intent_circle", "intent_circle" },
			{ "house_pattern", "house_pattern" }, { "customer_source", "customer_source" }, { "hukou", "hukou" },
			{ "max_income", "income_max" }, { "min_income", "income_min" }, { "qualification", "qualification" } };

	/** 应用给 261 的签名:查询串(按发送的顺序,不含 wirelesscode)加盐的 MD5 */
	static String sign(Map<String, String> p) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if ("wirelesscode".equals(e.getKey())) {
				continue;
			}
			String v = e.getValue();
			sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=')
					.append(v.length() == 0 ? v : URLEncoder.encode(v, "UTF-8"));
		}
		byte[] d = MessageDigest.getInstance("MD5").digest((sb + "SIGN_SALT_PLACEHOLDER").getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : d) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/** 261 修改客户资料(只带改了的字段,签名在 wirelesscode):userid、contactid、mainid。成功 14700 */
	String saveProfile(Map<String, String> p) throws Exception {
		if (!sign(p).equals(p.get("wirelesscode"))) {
			return Xml.root().add("result", "14701").add("message", "签名错误").end();
		}
		Map<String, String> c = order(p, "userid");
		if (c == null) {
			return Xml.root().add("result", "14702").add("message", "订单不存在").end();
		}
		for (String[] f : PROFILE) {
			// 来源不在应用的对照表里时,应用发的是 "null"
			if (p.containsKey(f[0]) && !"null".equals(p.get(f[0]))) {
				c.put(f[1], p.get(f[0]));
			}
		}
		return Xml.root().add("result", "14700").add("message", "保存成功").end();
	}

	/** 250 置为无效:zygwid、contactid、reason。成功 13900 */
	String setInvalid(Map<String, String> p) {
		Map<String, String> c = order(p, "zygwid");
		String reason = p.get("reason");
		if (c == null) {
			return Xml.root().add("result", "13901").add("message", "订单不存在").end();
		}
		if (reason == null || reason.trim().length() == 0) {
			return Xml.root().add("result", "13902").add("message", "请选择无效原因").end();
		}
		c.put("status", "0");
		c.put("customer_intent", "无");
		c.put("deny_source", reason);
		return Xml.root().add("result", "13900").add("message", "设置无效成功").end();
	}

	/** st_key -> 阶段名(常规为空) */
	static String stageName(String key) {
		if (key == null || key.length() == 0 || "0".equals(key)) {
			return "";
		}
		for (String[] stage : STAGES) {
			if (stage[0].equals(key)) {
				return stage[1];
			}
		}
		return null;
	}

	/** 244 的参数名 -> 跟进字段名(同名的不列) */
	static final String[][] GENJIN = { { "desc_text", "t_text" }, { "voice", "t_voice" }, { "rengou", "rengoumoney" },
			{ "rengoutime", "rengou_time" }, { "serviceMoney", "servicemoney" }, { "dealprice", "dealmoney" },
			{ "qianyuetime", "qianyue_time" } };
	static final String[] GENJIN_SAME = { "voice", "draft", "area", "total", "commission", "butie", "danyuan", "louceng",
			"fangnum", "lounum", "ying_butie", "is_other", "qkdimg", "com_huxing", "butie_huxing", "HuXing_Combo",
			"ChannelMemberIncome", "ChannelEnterpriseIncome", "ChannelActualIncome", "paytype", "paymoney", "special_img" };

	/**
	 * 244 写跟进(POST):userid、contactid、desc_text、voice("地址|秒数")、pic_url、salestatus(阶段 st_key)
	 * 及认购/签约各项。成功 13600;草稿(draft=1)只存不改订单状态,再存时覆盖同一条草稿。
	 */
	String saveGenjin(Map<String, String> p) {
		Map<String, String> c = order(p, "userid");
		if (c == null) {
			return Xml.root().add("result", "13601").add("message", "订单不存在").end();
		}
		if ("0".equals(c.get("status"))) {
			return Xml.root().add("result", "13602").add("message", "该客户已无效,不能添加跟进").end();
		}
		String text = p.get("desc_text");
		String voice = p.get("voice");
		if ((text == null || text.trim().length() == 0) && (voice == null || voice.length() == 0)) {
			return Xml.root().add("result", "13603").add("message", "跟进内容不能为空").end();
		}
		String stage = stageName(p.get("salestatus"));
		if (stage == null) {
			return Xml.root().add("result", "13604").add("message", "跟进状态有误").end();
		}
		boolean draft = "1".equals(p.get("draft"));
		Map<String, String> g = null;
		for (Map<String, String> old : genjins(c.get("contactid"))) {
			if ("1".equals(old.get("draft"))) {
				g = old;
			}
		}
		if (g == null) {
			g = new LinkedHashMap<String, String>();
			g.put("t_id", String.valueOf(nextId("cloudgenjins", "t_id", 70000)));
			g.put("contactid", c.get("contactid"));
			state.table("cloudgenjins").add(g);
		}
		Map<String, String> agent = state.find("accounts", "userid", p.get("userid"));
		g.put("t_text", text == null || text.length() == 0 ? "语音跟进" : text);
		g.put("remarks", text);
		g.put("t_status", stage);
		g.put("t_date", now("yyyy-MM-dd"));
		g.put("t_datetime", now("yyyy-MM-dd HH:mm:ss"));
		g.put("t_editor", agent == null ? "" : agent.get("realname"));
		g.put("t_editable", draft ? "1" : "0");
		for (String[] f : GENJIN) {
			if (p.containsKey(f[0])) {
				g.put(f[1], p.get(f[0]));
			}
		}
		for (String f : GENJIN_SAME) {
			if (p.containsKey(f)) {
				g.put(f, p.get(f));
			}
		}
		String pics = p.containsKey("pic_url") ? p.get("pic_url") : "";
		g.put("t_images", pics);
		g.put("images", pics);
		String[][] stageImages = { { "到访", "dangfangimages" }, { "认购", "rengouimages" }, { "退认购", "tuirengouimages" },
				{ "成交", "qianyueimages" } };
		for (String[] si : stageImages) {
			if (si[0].equals(stage)) {
				g.put(si[1], pics);
			}
		}
		if (!draft) {
			g.remove("draft");
			if (stage.length() > 0) {
				c.put("salestatus", stage);
			}
		}
		return Xml.root().add("result", "13600").add("message", "添加跟进成功").end();
	}

	/** 订单:按渠道订单号 mainid 和客户手机 */
	Map<String, String> orderByMain(Map<String, String> p) {
		for (Map<String, String> c : state.table("cloudcustomers")) {
			if (c.get("mainid").equals(p.get("mainid")) && c.get("mobile").equals(p.get("phone"))) {
				return c;
			}
		}
		return null;
	}

	/**
	 * 287 认购/签约页要的资料:newcode、phone、mainid、salestatus。成功 16500,一项 info:该阶段最近的一条
	 * (认购时先取草稿),没有时为空白的一条。认购时 is_rengou 为 100 表示可以认购,否则 rengou_message 说明原因。
	 */
	String stageInfo(Map<String, String> p) {
		Map<String, String> c = orderByMain(p);
		String stage = stageName(p.get("salestatus"));
		if (c == null || stage == null) {
			return Xml.root().add("result", "16501").add("message", "订单不存在").end();
		}
		Map<String, String> found = null;
		String last = null;
		for (Map<String, String> g : genjins(c.get("contactid"))) {
			String st = g.get("t_status");
			if (found == null && (stage.equals(st) || "认购".equals(st) && "成交".equals(stage))) {
				found = g;
			}
			if (last == null && !"1".equals(g.get("draft")) && ("认购".equals(st) || "退认购".equals(st))) {
				last = st;
			}
		}
		Map<String, String> item = new LinkedHashMap<String, String>();
		item.put("butie", "0");
		item.put("rengoumoney", "0");
		item.put("ying_butie", "0");
		if (found != null) {
			item.putAll(found);
		}
		item.put("mallid", c.get("mallid"));
		if ("认购".equals(stage)) {
			boolean done = "认购".equals(last);
			item.put("is_rengou", done ? "101" : "100");
			item.put("rengou_message", done ? "该客户已认购,请勿重复认购" : "");
		}
		return Xml.root().add("result", "16500").add("message", "成功").item("info", item).end();
	}

	/** 372 案场人员:aid(楼盘)。有人时 100,没有时 102 */
	String anchangPersons(Map<String, String> p) {
		Xml x = Xml.root();
		int n = 0;
		for (Map<String, String> a : state.table("anchangs")) {
			if (a.get("AID").equals(p.get("aid"))) {
				x.item("item", a);
				n++;
			}
		}
		return n == 0 ? Xml.root().add("result", "102").add("message", "该楼盘暂无案场人员").end()
				: x.add("result", "100").add("message", "成功").end();
	}

	/**
	 * 310 楼盘的楼栋、楼层:newcode、city,带 dongid 和 danyuan 时答该单元的楼层(louceng 及该层房号 fanghao),
	 * 否则答楼栋(dongid、dongname、单元 danyuan 以 | 分隔)。列表项 one,成功 100
	 */
	String buildings(Map<String, String> p) {
		Xml x = Xml.root().add("result", "100").add("message", "成功");
		for (Map<String, String> b : state.table("cloudbuildings")) {
			if (!b.get("newcode").equals(p.get("newcode"))) {
				continue;
			}
			if (p.get("dongid") == null || p.get("danyuan") == null) {
				Map<String, String> item = new LinkedHashMap<String, String>();
				item.put("dongid", b.get("dongid"));
				item.put("dongname", b.get("dongname"));
				item.put("danyuan", b.get("danyuan"));
				x.item("one", item);
			} else if (b.get("dongid").equals(p.get("dongid"))
					&& java.util.Arrays.asList(b.get("danyuan").split("\\|")).contains(p.get("danyuan"))) {
				int rooms = Integer.parseInt(b.get("rooms"));
				for (int f = 1; f <= Integer.parseInt(b.get("floors")); f++) {
					StringBuilder fanghao = new StringBuilder();
					for (int r = 1; r <= rooms; r++) {
						fanghao.append(r == 1 ? "" : "|").append(f * 100 + r);
					}
					Map<String, String> item = new LinkedHashMap<String, String>();
					item.put("louceng", String.valueOf(f));
					item.put("fanghao", fanghao.toString());
					x.item("one", item);
				}
			}
		}
		return x.end();
	}

	/** 384 一条跟进:tid。成功 19501,一项 userbehavior */
	String genjinDetail(Map<String, String> p) {
		Map<String, String> g = state.find("cloudgenjins", "t_id", p.get("tid"));
		if (g == null) {
			return Xml.root().add("result", "19500").add("message", "跟进不存在").end();
		}
		// 认购/签约表单把这几项当数字读,没填过的算 0
		Map<String, String> item = new LinkedHashMap<String, String>();
		for (String f : new String[] { "total", "commission", "butie", "rengoumoney", "ying_butie" }) {
			item.put(f, "0");
		}
		item.putAll(g);
		return Xml.root().add("result", "19501").add("message", "成功").item("userbehavior", item).end();
	}

	/**
	 * 385 楼盘各户型的佣金或补贴:mallid、aid(楼盘)、money(成交价,元)、area、time(实际认购/签约时间)、
	 * flag(1 佣金,2 补贴)。户型在表 floorplans(newcode、huXing、area、yongjin_rate 佣金百分比、
	 * butiemoney 每套补贴、btime/etime 补贴期、isOnline)。列表项 one(huXing、yongjin 或 butiemoney),成功 100。
	 */
	String huxingMoney(Map<String, String> p) {
		double money;
		try {
			money = Double.parseDouble(p.get("money"));
		} catch (Exception e) {
			return Xml.root().add("result", "000").add("message", "成交价有误").end();
		}
		String time = p.get("time") == null ? "" : p.get("time");
		boolean commission = "1".equals(p.get("flag"));
		Xml x = Xml.root();
		String online = "0";
		int n = 0;
		for (Map<String, String> f : state.table("floorplans")) {
			if (!f.get("newcode").equals(p.get("aid"))) {
				continue;
			}
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("huXing", f.get("huXing"));
			item.put("newcode", f.get("newcode"));
			if (commission) {
				double yongjin = money * Double.parseDouble(f.get("yongjin_rate")) / 100;
				item.put("yongjin", String.format("%.2f", yongjin));
			} else {
				boolean inTime = time.compareTo(f.get("btime")) >= 0 && time.compareTo(f.get("etime")) <= 0;
				item.put("butiemoney", inTime ? f.get("butiemoney") : "0");
				online = f.get("isOnline");
			}
			x.item("one", item);
			n++;
		}
		if (n == 0) {
			return Xml.root().add("result", "101").add("message", "该楼盘暂无户型").end();
		}
		return x.add("result", "100").add("message", "成功").add("isOnline", online).end();
	}

	/** 256 给客户设提醒:userid、contactid、status(类型)、content、alerttime。成功 14400 */
	String remind(Map<String, String> p) {
		Map<String, String> c = order(p, "userid");
		String content = p.get("content");
		String time = p.get("alerttime");
		if (c == null) {
			return Xml.root().add("result", "14401").add("message", "订单不存在").end();
		}
		if (content == null || content.trim().length() == 0 || time == null || time.length() == 0) {
			return Xml.root().add("result", "14402").add("message", "提醒内容和时间不能为空").end();
		}
		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put("sid", String.valueOf(nextId("cloudreminds", "sid", 90000)));
		r.put("userid", p.get("userid"));
		r.put("contactid", c.get("contactid"));
		r.put("content", content);
		r.put("alert_time", time);
		r.put("msgtime", now("yyyy-MM-dd HH:mm:ss"));
		r.put("finished", "0");
		r.put("status", p.get("status"));
		state.table("cloudreminds").add(r);
		return Xml.root().add("result", "14400").add("message", "设置成功").add("sid", r.get("sid")).end();
	}

	/** 分页:PageSiz、CurrentPage(从 1 起),列表项放在 item 名下,总数 totalcount。成功 100 */
	static String page(Map<String, String> p, List<Map<String, String>> rows, String item) {
		int size = 20, page = 1;
		try {
			size = Integer.parseInt(p.get("PageSiz"));
			page = Integer.parseInt(p.get("CurrentPage"));
		} catch (Exception e) {
		}
		Xml x = Xml.root().add("result", "100").add("message", "成功").add("totalcount", rows.size());
		for (int i = (page - 1) * size; i >= 0 && i < rows.size() && i < page * size; i++) {
			x.item(item, rows.get(i));
		}
		return x.end();
	}

	/** 407 默认短信模板:Code。列表项 template,没有时 103 */
	String defaultTemplates(Map<String, String> p) {
		Xml x = Xml.root();
		int n = 0;
		for (Map<String, String> t : state.table("cloudsmstemplates")) {
			if ("1".equals(t.get("isdefault"))) {
				x.item("template", t);
				n++;
			}
		}
		return n == 0 ? Xml.root().add("result", "103").add("message", "暂无短信模板").end()
				: x.add("result", "100").add("message", "成功").end();
	}

	/**
	 * 404 免费短信(POST,由服务器代发):SendUserID、SendUserName、SendUserPhone、ReceiverPhone、ReceiverRealname、
	 * TemplateID、Title、Content、Newcode、AID、MallID。成功 100,列表项 list 为这条短信
	 */
	String sendFreeSms(Map<String, String> p) {
		String content = p.get("Content");
		if (state.find("accounts", "userid", p.get("SendUserID")) == null) {
			return Xml.root().add("result", "101").add("message", "发送人不存在").end();
		}
		if (!isMobile(p.get("ReceiverPhone"))) {
			return Xml.root().add("result", "102").add("message", "客户手机号有误").end();
		}
		if (content == null || content.trim().length() == 0) {
			return Xml.root().add("result", "103").add("message", "短信内容不能为空").end();
		}
		logSms(p.get("SendUserID"), p.get("SendUserPhone"), p.get("ReceiverPhone"), p.get("ReceiverRealname"),
				p.get("Title"), content, p.get("TemplateID"), p.get("Newcode"), p.get("AID"), p.get("MallID"));
		List<Map<String, String>> log = state.table("cloudsms");
		return Xml.root().add("result", "100").add("message", "发送成功").item("list", log.get(log.size() - 1)).end();
	}

	/** 399 置业顾问能用的短信模板(系统的和自己的):CreatedUserID,分页。列表项 template */
	String templates(Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> t : state.table("cloudsmstemplates")) {
			if ("1".equals(t.get("type")) || t.get("createduserid").equals(p.get("CreatedUserID"))) {
				rows.add(t);
			}
		}
		return page(p, rows, "template");
	}

	/** 401 新建自定义模板(POST):CreatedUserID、CreatedUserName、Title、Content、Type。成功 100 */
	String addTemplate(Map<String, String> p) {
		String title = p.get("Title");
		String content = p.get("Content");
		if (title == null || title.trim().length() == 0 || content == null || content.trim().length() == 0) {
			return Xml.root().add("result", "101").add("message", "模板名称和内容不能为空").end();
		}
		if (state.find("accounts", "userid", p.get("CreatedUserID")) == null) {
			return Xml.root().add("result", "102").add("message", "用户不存在").end();
		}
		Map<String, String> t = new LinkedHashMap<String, String>();
		t.put("templateid", String.valueOf(nextId("cloudsmstemplates", "templateid", 0)));
		t.put("type", p.get("Type"));
		t.put("isdefault", "0");
		t.put("createduserid", p.get("CreatedUserID"));
		t.put("title", title);
		t.put("content", content);
		state.table("cloudsmstemplates").add(t);
		return Xml.root().add("result", "100").add("message", "保存成功").item("list", t).end();
	}

	/** 403 删除自定义模板:ID。系统模板不能删 */
	String deleteTemplate(Map<String, String> p) {
		Map<String, String> t = state.find("cloudsmstemplates", "templateid", p.get("ID"));
		if (t == null || !"2".equals(t.get("type"))) {
			return Xml.root().add("result", "101").add("message", "非自定义模板不能删除").end();
		}
		state.table("cloudsmstemplates").remove(t);
		return Xml.root().add("result", "100").add("message", "删除成功").end();
	}

	/** 405 置业顾问发给某客户的短信,新的在前:SendUserID、SendUserPhone、ReceiverPhone,分页。列表项 log */
	String smsLog(Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : state.table("cloudsms")) {
			if (m.get("senduserid").equals(p.get("SendUserID")) && m.get("receiverphone").equals(p.get("ReceiverPhone"))) {
				rows.add(0, m);
			}
		}
		return page(p, rows, "log");
	}

	/**
	 * 395 订单的贷款卡片:xfOrderID、city、louPanID、clientName、clientPhoneNo、zygwID、orderID。
	 * 城市没有贷款产品时 Status 1(不显示);已报单 2(查看进度);否则 3(申请),带该城市的 Rate 和 Bonus
	 */
	String loanStatus(Map<String, String> p) {
		Map<String, String> product = state.find("cloudloanproducts", "city", p.get("city"));
		String orderId = p.get("xfOrderID");
		if (product == null || orderId == null || orderId.length() == 0) {
			return Xml.root().add("result", "100").add("Status", "1").end();
		}
		String status = state.find("cloudloans", "xfOrderID", orderId) != null ? "2" : "3";
		return Xml.root().add("result", "100").add("Status", status).add("Rate", product.get("Rate"))
				.add("Bonus", product.get("Bonus")).end();
	}
}
