package stubserver;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 钱包区:余额与红包、资金明细、充值下单、提现、银行卡、短信验证码、实名认证、支付密码;
 * 竞标榜首、积分、签到、成交认证、排行榜。
 * <ul>
 * <li>表 wallets:每个用户一条(userid、avaliable_money、frozen_money、frozen_money_hb、money_out_sum_ing、
 * money_out_sum_ed、paypwd、verified、realname、idnumber、verifytime、counter、score_used 竞标用掉的积分),没有时按 0 建一条。</li>
 * <li>表 statements:资金明细(userid 和 FinancialDetails 的字段 type、money、addTime、orderNo)。</li>
 * <li>表 redbags:红包明细(userid 和 RedBagInfo 的字段);表 coupons:红包(userid 和 HongBaoInfo 的字段),
 * type 不是 history 的红包金额之和就是可用红包金额。</li>
 * <li>表 bankcards:银行卡(ID、userid、BankID、CardNumber、Name);表 banks:银行(数据文件)。</li>
 * <li>表 walletcodes:发出的短信验证码(userid、MobilePhone、Code、time、checked)。短信服务是替身:
 * 验证码只存在这里,测试自己从这里读。验证码校验过(289)之后,认证(273)、加银行卡(277)、
 * 设支付密码(280)各用掉一个校验过的验证码。</li>
 * <li>表 payorders:充值订单(orderNo、userid、amount、payType、status)。支付渠道是替身:订单一律未支付,
 * 只有测试自己调用 {@link #markPaid} 才记为已支付并入账。</li>
 * <li>表 appeals:人工审核的申诉。</li>
 * <li>竞标榜首:表 bidtimes、bids(见 {@link #bid});积分明细表 scorelogs,电商积分表 dspoints;签到表 signins;成交认证表 deals。</li>
 * </ul>
 * 出错时按界面的写法答复:Message 为 "ERROR：说明"(全角冒号),界面只显示冒号后面的说明。
 */
public class WalletArea {

	/** 实名认证最多自动验证几次 */
	private static final int MAX_VERIFY = 3;
	/** 验证码有效期(毫秒) */
	private static final long CODE_LIFE = 10 * 60 * 1000L;
	private static final SecureRandom RANDOM = new SecureRandom();

	private State state;

	public void register(Server s) {
		state = s.state;
		s.on("120.aspx", this::biddingInfo);
		s.on("272.aspx", this::walletInfo);
		s.on("285.aspx", this::statements);
		s.on("271.aspx", this::redbags);
		s.on("275.aspx", this::coupons);
		s.on("123.aspx", this::order);
		s.on("288.aspx", this::sendCode);
		s.on("289.aspx", this::checkCode);
		s.on("273.aspx", this::certify);
		s.on("274.aspx", this::appeal);
		s.on("284.aspx", this::certified);
		s.on("276.aspx", this::cards);
		s.on("277.aspx", this::addCard);
		s.on("278.aspx", this::banks);
		s.on("279.aspx", this::deleteCard);
		s.on("280.aspx", this::setPayPassword);
		s.on("281.aspx", this::changePayPassword);
		s.on("282.aspx", this::checkPayPassword);
		s.on("283.aspx", this::takeCash);
		s.on("179.aspx", this::boundCard);
		s.on("180.aspx", this::bindCard);
		s.on("181.aspx", this::modifyCard);
		s.on("182.aspx", this::cash);
		s.on("209.aspx", this::bid);
		s.on("197.aspx", this::bidHistory);
		s.on("200.aspx", this::bidWinners);
		s.on("72.aspx", this::scoreList);
		s.on("269.aspx", this::dianshangScoreList);
		s.on("270.aspx", this::dianshangScore);
		s.on("68.aspx", this::scoreRanking);
		s.on("70.aspx", this::projectInfo);
		s.on("79.aspx", this::signStatus);
		s.on("66.aspx", this::signIn);
		s.on("145.aspx", this::addDeal);
		s.on("147.aspx", this::deals);
		s.on("148.aspx", this::deal);
		s.on("170.aspx", this::visitorHeroes);
		s.on("171.aspx", this::visitorProjects);
		s.on("301.aspx", this::dianshangHeroes);
		s.on("300.aspx", this::dianshangProjects);
		s.on("390.aspx", this::topTenSellers);
	}

	/* ---------------- 余额、明细、红包 ---------------- */

	/**
	 * 120 竞价详情(userid、newcode):result 5200,当天的竞价时段和公布时间、出价下限、我今天的出价、
	 * 已公布的中标者,以及钱包的 myinfo_* 金额和积分(myinfo_score 可用积分,myinfo_score_all 总积分)。
	 * 用户不存在时 result 000。
	 */
	String biddingInfo(Map<String, String> p) {
		Map<String, String> account = state.find("accounts", "userid", p.get("userid"));
		if (account == null) {
			return Xml.root().add("result", "000").add("message", "用户不存在").end();
		}
		settleBids();
		String userid = account.get("userid");
		Map<String, String> w = wallet(userid);
		String today = today();
		Map<String, String> bt = bidTime();
		Map<String, String> mine = todayBid(userid);
		Map<String, String> winner = null;
		for (Map<String, String> b : state.table("bids")) {
			if ("success".equals(b.get("bidstatus")) && b.get("biddate").startsWith(today)
					&& b.get("newcode").equals(p.get("newcode"))) {
				winner = b;
			}
		}
		int coupons = 0;
		for (Map<String, String> c : rowsOf("coupons", userid)) {
			if (!"history".equals(c.get("type"))) {
				coupons++;
			}
		}
		Xml x = Xml.root().add("result", "5200").add("message", "成功").add("serverCurrentTime", now())
				.add("bidDate", tomorrow()).add("bidBeginTime", today + " " + bt.get("begin"))
				.add("bidEndTime", today + " " + bt.get("end")).add("bidResultTime", today + " " + bt.get("result"))
				.add("minScore", bt.get("minScore")).add("minMoney", bt.get("minMoney"))
				.add("scorePerMoney", bt.get("scorePerMoney"))
				.add("allowNow", mine == null && p.get("newcode") != null && p.get("newcode").equals(account.get("bindnewcode")) ? "1" : "0")
				.add("coupons_num", coupons)
				.add("tip_tiptext", "每天" + bt.get("begin").substring(0, 5) + "-" + bt.get("end").substring(0, 5) + "竞标，"
						+ bt.get("result").substring(0, 5) + "公布中标者，出价最高者获得明天楼盘详情页置业顾问排行榜的榜首位置，未中标的出价全额退还。");
		if (mine != null) {
			x.add("mybidinfo_bidstatus", mine.get("bidstatus")).add("mybidinfo_score", mine.get("score"))
					.add("mybidinfo_money", bidMoney(mine)).add("mybidinfo_biddate", mine.get("biddate"));
		}
		if (winner != null) {
			Map<String, String> wa = state.find("accounts", "userid", winner.get("userid"));
			x.add("bidres_score", winner.get("score")).add("bidres_money", bidMoney(winner))
					.add("bidres_userid", winner.get("userid")).add("bidres_username", wa.get("username"))
					.add("bidres_realname", wa.get("realname")).add("bidres_biddate", winner.get("biddate"));
		}
		return x.add("myinfo_score", availableScore(account)).add("myinfo_score_all", account.get("score"))
				.add("myinfo_avaliable_money", w.get("avaliable_money"))
				.add("myinfo_avaliable_money_hb", couponMoney(userid))
				.add("myinfo_frozen_money", w.get("frozen_money"))
				.add("myinfo_frozen_money_hb", w.get("frozen_money_hb"))
				.add("myinfo_money_out_sum_ing", w.get("money_out_sum_ing"))
				.add("myinfo_money_out_sum_ed", w.get("money_out_sum_ed"))
				.add("myinfo_wallet_status", "1").end();
	}

	/** 272 钱包信息(PassportID):实名认证状态、支付密码是否已设、余额 */
	String walletInfo(Map<String, String> p) {
		if (state.find("accounts", "userid", p.get("PassportID")) == null) {
			return Xml.root().add("Message", "ERROR：用户不存在").end();
		}
		Map<String, String> w = wallet(p.get("PassportID"));
		boolean verified = "true".equals(w.get("verified"));
		return Xml.root().add("IsUserIdCardVerified", verified ? "true" : "false")
				.add("UserPayPasswordIsSet", empty(w.get("paypwd")) ? "false" : "true")
				.add("UserInfo_Name", verified ? w.get("realname") : "")
				.add("UserInfo_IDNumber", verified ? maskId(w.get("idnumber")) : "")
				.add("UserInfo_VerifyTime", verified ? w.get("verifytime") : "")
				.add("userBalance", w.get("avaliable_money")).end();
	}

	/** 285 资金明细(PassportID):条目 Item,新的在前 */
	String statements(Map<String, String> p) {
		return list(p.get("PassportID"), "statements", "Item", "addTime");
	}

	/** 271 红包明细(PassportID):条目 one,新的在前 */
	String redbags(Map<String, String> p) {
		return list(p.get("PassportID"), "redbags", "one", "addtime");
	}

	/** 275 我的红包(PassportID):条目 one */
	String coupons(Map<String, String> p) {
		return list(p.get("PassportID"), "coupons", "one", null);
	}

	private String list(String userid, String table, String item, String timeField) {
		if (state.find("accounts", "userid", userid) == null) {
			return Xml.root().add("result", "000").add("message", "用户不存在").end();
		}
		List<Map<String, String>> rows = rowsOf(table, userid);
		if (timeField != null) {
			final String f = timeField;
			Collections.sort(rows, new Comparator<Map<String, String>>() {
				@Override
				public int compare(Map<String, String> a, Map<String, String> b) {
					return String.valueOf(b.get(f)).compareTo(String.valueOf(a.get(f)));
				}
			});
		}
		Xml x = Xml.root().add("result", "100").add("count", rows.size());
		for (Map<String, String> row : rows) {
			x.item(item, without(row, "userid"));
		}
		return x.end();
	}

	/* ---------------- 充值 ---------------- */

	/**
	 * 123 充值下单(sAmount、cCode、userName、userId、payType 1 支付宝 / 10 银行卡 / 9 微信):
	 * 记一张未支付的订单,resultCode 100,postContent 是交给支付渠道的订单内容。
	 */
	String order(Map<String, String> p) {
		Map<String, String> account = state.find("accounts", "userid", p.get("userId"));
		if (account == null || !account.get("username").equals(p.get("userName"))) {
			return Xml.root().add("resultCode", "000").add("resultMsg", "用户信息有误").end();
		}
		BigDecimal amount = money(p.get("sAmount"));
		if (amount == null || amount.compareTo(new BigDecimal("2")) < 0) {
			return Xml.root().add("resultCode", "001").add("resultMsg", "充值金额不能少于2元").end();
		}
		String type = p.get("payType");
		if (!"1".equals(type) && !"10".equals(type) && !"9".equals(type)) {
			return Xml.root().add("resultCode", "002").add("resultMsg", "不支持的支付方式").end();
		}
		String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (state.table("payorders").size() + 1);
		Map<String, String> o = new LinkedHashMap<String, String>();
		o.put("orderNo", orderNo);
		o.put("userid", account.get("userid"));
		o.put("amount", amount.toPlainString());
		o.put("payType", type);
		o.put("status", "unpaid");
		// No payment channel is contacted here. The order is only stored as unpaid, and nothing
		// reachable over HTTP ever marks it paid, so the balance never changes from this request
		// alone.
		state.table("payorders").add(o);
		String content;
		if ("1".equals(type)) {
			// The payment content is built locally and carries only the order number, subject and
			// amount, with no signature.
			content = "out_trade_no=\"" + orderNo + "\"&subject=\"钱包充值\"&total_fee=\"" + amount.toPlainString() + "\"";
		} else if ("10".equals(type)) {
			content = "{\"no_order\":\"" + orderNo + "\",\"money_order\":\"" + amount.toPlainString() + "\",\"user_id\":\""
					+ account.get("userid") + "\"}";
		} else {
			// The appId and partnerId are the fixed text "stub", the nonce reuses the order
			// number, and the sign is left empty rather than computed.
			content = "{\"appId\":\"stub\",\"partnerId\":\"stub\",\"prepayId\":\"" + orderNo + "\",\"nonceStr\":\"" + orderNo
					+ "\",\"timeStamp\":\"" + System.currentTimeMillis() / 1000 + "\",\"packageValue\":\"Sign=WXPay\",\"sign\":\"\"}";
		}
		return Xml.root().add("resultCode", "100").add("resultMsg", "下单成功").add("orderNo", orderNo)
				.add("postContent", content).end();
	}

	/**
	 * 支付渠道通知订单已支付:只由测试自己调用。未支付的订单记为已支付,金额进入可用余额并记一条资金明细。
	 * @return 订单存在且原来未支付
	 */
	public static boolean markPaid(State state, String orderNo) {
		// No route is registered for this in register, so only code that holds the State (the
		// tests) can turn an unpaid order into credited balance.
		Map<String, String> o = state.find("payorders", "orderNo", orderNo);
		if (o == null || !"unpaid".equals(o.get("status"))) {
			return false;
		}
		o.put("status", "paid");
		WalletArea area = new WalletArea();
		area.state = state;
		Map<String, String> w = area.wallet(o.get("userid"));
		w.put("avaliable_money", add(w.get("avaliable_money"), o.get("amount")));
		area.statement(o.get("userid"), "入账-充值", o.get("amount"), orderNo);
		return true;
	}

	/* ---------------- 短信验证码 ---------------- */

	/** 288 发验证码(PassportID、MobilePhone):记下 6 位验证码,Content success */
	String sendCode(Map<String, String> p) {
		if (state.find("accounts", "userid", p.get("PassportID")) == null) {
			return error("用户不存在");
		}
		String phone = p.get("MobilePhone");
		if (phone == null || !phone.matches("1\\d{10}")) {
			return error("手机号码格式不正确");
		}
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("userid", p.get("PassportID"));
		c.put("MobilePhone", phone);
		// No text message is sent. The six-digit code is only stored in walletcodes with checked
		// 0, and the reply reports success in every case, so a test must read the code from that
		// table to go on to 289.
		c.put("Code", String.format("%06d", RANDOM.nextInt(1000000)));
		c.put("time", String.valueOf(System.currentTimeMillis()));
		c.put("checked", "0");
		state.table("walletcodes").add(c);
		return Xml.root().add("Content", "success").add("Message", "发送成功").add("ServerTime", now()).end();
	}

	/** 289 校验验证码(PassportID、MobilePhone、Code):对上最近一次发给这个号码的、未过期的验证码时 Content true */
	String checkCode(Map<String, String> p) {
		Map<String, String> c = lastCode(p.get("PassportID"), p.get("MobilePhone"));
		if (c == null || System.currentTimeMillis() - Long.parseLong(c.get("time")) > CODE_LIFE) {
			return Xml.root().add("Content", "false").add("Message", "ERROR：验证码已失效，请重新获取").end();
		}
		if (!c.get("Code").equals(p.get("Code"))) {
			return Xml.root().add("Content", "false").add("Message", "ERROR：验证码错误").end();
		}
		c.put("checked", "1");
		return Xml.root().add("Content", "true").add("Message", "验证通过").add("ServerTime", now()).end();
	}

	/** 用掉用户一个校验过的验证码;没有时返回 false */
	private boolean useCheckedCode(String userid) {
		for (Map<String, String> c : state.table("walletcodes")) {
			if (userid != null && userid.equals(c.get("userid")) && "1".equals(c.get("checked"))) {
				c.put("checked", "used");
				return true;
			}
		}
		return false;
	}

	private Map<String, String> lastCode(String userid, String phone) {
		Map<String, String> last = null;
		for (Map<String, String> c : state.table("walletcodes")) {
			if (userid != null && userid.equals(c.get("userid")) && phone != null && phone.equals(c.get("MobilePhone"))
					&& "0".equals(c.get("checked"))) {
				last = c;
			}
		}
		return last;
	}

	/* ---------------- 实名认证 ---------------- */

	/**
	 * 273 实名认证(PassportID、RealName、IdCardNumber …)。认证服务是替身:身份证号的校验位对、
	 * 姓名与账户的真实姓名相同时通过(VerifyFlag true),否则 VerifyFlag false,Counter 为已失败次数;
	 * 失败满 3 次后不再验证(只能申请人工审核)。
	 */
	String certify(Map<String, String> p) {
		Map<String, String> account = state.find("accounts", "userid", p.get("PassportID"));
		if (account == null) {
			return error("用户不存在");
		}
		Map<String, String> w = wallet(account.get("userid"));
		if ("true".equals(w.get("verified"))) {
			return error("您已通过实名认证");
		}
		int counter = Integer.parseInt(w.get("counter"));
		if (counter >= MAX_VERIFY) {
			return Xml.root().add("Message", "验证次数已用完，请申请人工审核").add("Counter", counter).end();
		}
		if (!useCheckedCode(account.get("userid"))) {
			return error("请先获取并填写验证码");
		}
		String id = p.get("IdCardNumber");
		// No identity service is consulted. Verification passes only when the 18-digit number's
		// check character is right and RealName equals the realname already stored on the account.
		if (idValid(id) && p.get("RealName") != null && p.get("RealName").equals(account.get("realname"))) {
			w.put("verified", "true");
			w.put("realname", p.get("RealName"));
			w.put("idnumber", id);
			w.put("verifytime", now());
			return Xml.root().add("VerifyFlag", "true").add("Message", "认证成功").add("Counter", counter)
					.add("ServerTime", now()).end();
		}
		counter++;
		w.put("counter", String.valueOf(counter));
		return Xml.root().add("VerifyFlag", "false").add("Message", "姓名与身份证号不符").add("Counter", counter)
				.add("ServerTime", now()).end();
	}

	/** 274 申请人工审核(PassportID、RealName、CardType、CardNumber、FImgUrl、BImgUrl、MobilePhone):记下申诉,Content true */
	String appeal(Map<String, String> p) {
		if (state.find("accounts", "userid", p.get("PassportID")) == null) {
			return error("用户不存在");
		}
		if (empty(p.get("RealName")) || empty(p.get("CardNumber"))) {
			return error("请填写姓名和证件号码");
		}
		if (empty(p.get("FImgUrl")) || empty(p.get("BImgUrl"))) {
			return error("请上传证件正反面照片");
		}
		Map<String, String> a = new LinkedHashMap<String, String>();
		for (String k : new String[] { "PassportID", "RealName", "CardType", "CardNumber", "FImgUrl", "BImgUrl", "MobilePhone" }) {
			a.put(k, p.get(k));
		}
		a.put("status", "审核中");
		a.put("time", now());
		// The appeal is only stored with the status 审核中. Nothing in this server changes that
		// status or marks the wallet verified afterwards.
		state.table("appeals").add(a);
		return Xml.root().add("Content", "true").add("Message", "申请已提交，我们将尽快审核").add("ServerTime", now()).end();
	}

	/** 284 认证结果(PassportID):已认证时答复遮挡后的姓名和身份证号 */
	String certified(Map<String, String> p) {
		Map<String, String> w = state.find("wallets", "userid", p.get("PassportID"));
		if (w == null || !"true".equals(w.get("verified"))) {
			return Xml.root().add("Name", "").add("IDNumber", "").end();
		}
		String name = w.get("realname");
		StringBuilder masked = new StringBuilder(name.substring(0, 1));
		for (int i = 1; i < name.length(); i++) {
			masked.append('*');
		}
		return Xml.root().add("Name", masked).add("IDNumber", maskId(w.get("idnumber"))).end();
	}

	/* ---------------- 银行卡 ---------------- */

	/** 276 我的银行卡(PassportID):未实名认证时 result 000;条目 Item,卡号只露后四位 */
	String cards(Map<String, String> p) {
		String userid = p.get("PassportID");
		if (state.find("accounts", "userid", userid) == null) {
			return Xml.root().add("result", "000").add("message", "用户不存在").end();
		}
		if (!"true".equals(wallet(userid).get("verified"))) {
			return Xml.root().add("result", "000").add("message", "请先进行实名认证").end();
		}
		Xml x = Xml.root().add("result", "100");
		for (Map<String, String> card : rowsOf("bankcards", userid)) {
			Map<String, String> bank = state.find("banks", "ID", card.get("BankID"));
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("ID", card.get("ID"));
			item.put("BankID", card.get("BankID"));
			item.put("BankName", bank == null ? "" : bank.get("Name"));
			item.put("CardNumber", maskCard(card.get("CardNumber")));
			item.put("Name", card.get("Name"));
			item.put("Icon", "");
			x.item("Item", item);
		}
		return x.end();
	}

	/**
	 * 277 添加银行卡(PassportID、Name、BankID、CardNumber):需已实名认证、持卡人为本人、
	 * 刚校验过验证码;卡号 16-19 位数字且未添加过。Content success。
	 */
	String addCard(Map<String, String> p) {
		String userid = p.get("PassportID");
		if (state.find("accounts", "userid", userid) == null) {
			return error("用户不存在");
		}
		Map<String, String> w = wallet(userid);
		String err = cardError(w, p.get("Name"), p.get("BankID"), p.get("CardNumber"));
		if (err != null) {
			return error(err);
		}
		if (!useCheckedCode(userid)) {
			return error("请先获取并填写验证码");
		}
		newCard(userid, p.get("BankID"), p.get("CardNumber"), p.get("Name"));
		return Xml.root().add("Content", "success").add("Message", "添加成功").add("ServerTime", now()).end();
	}

	/** 278 银行列表:条目 Item,按 ShowOrder */
	String banks(Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>(state.table("banks"));
		Collections.sort(rows, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				return Integer.parseInt(a.get("ShowOrder")) - Integer.parseInt(b.get("ShowOrder"));
			}
		});
		Xml x = Xml.root().add("result", "100");
		for (Map<String, String> bank : rows) {
			Map<String, String> item = new LinkedHashMap<String, String>(bank);
			item.put("Icon", "");
			x.item("Item", item);
		}
		return x.end();
	}

	/** 279 删除银行卡(PassportID、ID):Content success */
	String deleteCard(Map<String, String> p) {
		Map<String, String> card = state.find("bankcards", "ID", p.get("ID"));
		if (card == null || !card.get("userid").equals(p.get("PassportID"))) {
			return error("银行卡不存在");
		}
		state.table("bankcards").remove(card);
		return Xml.root().add("Content", "success").add("Message", "删除成功").add("ServerTime", now()).end();
	}

	/** 179 提现银行卡(userid):result 100,用户的第一张银行卡(没有时各字段为空) */
	String boundCard(Map<String, String> p) {
		String userid = p.get("userid");
		if (state.find("accounts", "userid", userid) == null) {
			return Xml.root().add("result", "000").add("message", "用户不存在").end();
		}
		List<Map<String, String>> cards = rowsOf("bankcards", userid);
		Xml x = Xml.root().add("result", "100").add("message", "成功");
		if (!cards.isEmpty()) {
			Map<String, String> card = cards.get(0);
			Map<String, String> bank = state.find("banks", "ID", card.get("BankID"));
			x.add("realName", card.get("Name")).add("bankCard", card.get("CardNumber"))
					.add("bankName", bank == null ? "" : bank.get("Name")).add("createTime", card.get("createTime"));
		}
		return x.end();
	}

	/** 180 绑定提现银行卡(userid、realName、bankName、bankCard):result 100 */
	String bindCard(Map<String, String> p) {
		return saveCard(p, false);
	}

	/** 181 修改提现银行卡:改用户的第一张银行卡,result 100 */
	String modifyCard(Map<String, String> p) {
		return saveCard(p, true);
	}

	private String saveCard(Map<String, String> p, boolean modify) {
		String userid = p.get("userid");
		if (state.find("accounts", "userid", userid) == null) {
			return Xml.root().add("result", "000").add("message", "用户不存在").end();
		}
		Map<String, String> bank = state.find("banks", "Name", p.get("bankName"));
		List<Map<String, String>> cards = rowsOf("bankcards", userid);
		Map<String, String> old = modify && !cards.isEmpty() ? cards.get(0) : null;
		if (modify && old == null) {
			return Xml.root().add("result", "000").add("message", "还没有银行卡").end();
		}
		if (old != null) {
			// 改卡时先把旧卡放到一边,免得和自己重复
			state.table("bankcards").remove(old);
		}
		String err = cardError(wallet(userid), p.get("realName"), bank == null ? null : bank.get("ID"), p.get("bankCard"));
		if (err != null) {
			if (old != null) {
				state.table("bankcards").add(0, old);
			}
			return Xml.root().add("result", "000").add("message", err).end();
		}
		if (old != null) {
			old.put("BankID", bank.get("ID"));
			old.put("CardNumber", p.get("bankCard"));
			old.put("Name", p.get("realName"));
			state.table("bankcards").add(0, old);
		} else {
			newCard(userid, bank.get("ID"), p.get("bankCard"), p.get("realName"));
		}
		return Xml.root().add("result", "100").add("message", "保存成功").end();
	}

	/** 银行卡各项的错误说明,没有错误时为 null */
	private String cardError(Map<String, String> w, String name, String bankId, String number) {
		if (!"true".equals(w.get("verified"))) {
			return "请先进行实名认证";
		}
		if (name == null || !name.equals(w.get("realname"))) {
			return "持卡人须与实名认证的姓名一致";
		}
		if (bankId == null || state.find("banks", "ID", bankId) == null) {
			return "请选择银行";
		}
		if (number == null || !number.matches("\\d{16,19}")) {
			return "请输入正确的储蓄卡号";
		}
		if (state.find("bankcards", "CardNumber", number) != null) {
			return "该银行卡已添加";
		}
		return null;
	}

	private void newCard(String userid, String bankId, String number, String name) {
		int id = 0;
		for (Map<String, String> c : state.table("bankcards")) {
			id = Math.max(id, Integer.parseInt(c.get("ID")));
		}
		Map<String, String> card = new LinkedHashMap<String, String>();
		card.put("ID", String.valueOf(id + 1));
		card.put("userid", userid);
		card.put("BankID", bankId);
		card.put("CardNumber", number);
		card.put("Name", name);
		card.put("createTime", now());
		state.table("bankcards").add(card);
	}

	/* ---------------- 支付密码 ---------------- */

	/** 280 设置支付密码(PassportID、Password):刚校验过验证码,密码至少 6 位;Content success */
	String setPayPassword(Map<String, String> p) {
		String userid = p.get("PassportID");
		if (state.find("accounts", "userid", userid) == null) {
			return error("用户不存在");
		}
		String pwd = p.get("Password");
		if (pwd == null || pwd.length() < 6) {
			return error("支付密码至少6位");
		}
		if (!useCheckedCode(userid)) {
			return error("请先获取并填写验证码");
		}
		wallet(userid).put("paypwd", pwd);
		return Xml.root().add("Content", "success").add("Message", "设置成功").add("ServerTime", now()).end();
	}

	/** 281 修改支付密码(PassportID、OldPassword、NewPassword):旧密码对上时 Content success */
	String changePayPassword(Map<String, String> p) {
		Map<String, String> w = state.find("wallets", "userid", p.get("PassportID"));
		if (w == null || empty(w.get("paypwd")) || !w.get("paypwd").equals(p.get("OldPassword"))) {
			return Xml.root().add("Content", "false").add("Message", "ERROR：旧密码不正确").end();
		}
		String pwd = p.get("NewPassword");
		if (pwd == null || pwd.length() < 6) {
			return Xml.root().add("Content", "false").add("Message", "ERROR：支付密码至少6位").end();
		}
		w.put("paypwd", pwd);
		return Xml.root().add("Content", "success").add("Message", "修改成功").add("ServerTime", now()).end();
	}

	/** 282 校验支付密码(PassportID、Password):对上时 Content true */
	String checkPayPassword(Map<String, String> p) {
		Map<String, String> w = state.find("wallets", "userid", p.get("PassportID"));
		boolean right = w != null && !empty(w.get("paypwd")) && w.get("paypwd").equals(p.get("Password"));
		return Xml.root().add("Content", right ? "true" : "false").add("Message", right ? "" : "支付密码错误").end();
	}

	/* ---------------- 提现 ---------------- */

	/** 283 提现到银行卡(PassportID、Money、BankCardID):Content true */
	String takeCash(Map<String, String> p) {
		String userid = p.get("PassportID");
		Map<String, String> card = state.find("bankcards", "ID", p.get("BankCardID"));
		if (card == null || !card.get("userid").equals(userid)) {
			return Xml.root().add("Content", "false").add("Message", "请选择银行卡").end();
		}
		String err = withdraw(userid, p.get("Money"));
		return err == null ? Xml.root().add("Content", "true").add("Message", "提现申请已提交").end()
				: Xml.root().add("Content", "false").add("Message", err).end();
	}

	/**
	 * 182 提现到绑定的银行卡(userid、money):result 9200;9202 超出可提现金额,9203 没有绑定银行卡,
	 * 9204 金额无效,9205 用户不存在。
	 */
	String cash(Map<String, String> p) {
		String userid = p.get("userid");
		if (state.find("accounts", "userid", userid) == null) {
			return Xml.root().add("result", "9205").add("message", "用户不存在").end();
		}
		if (rowsOf("bankcards", userid).isEmpty()) {
			return Xml.root().add("result", "9203").add("message", "请先添加银行卡").end();
		}
		BigDecimal amount = money(p.get("money"));
		if (amount == null || amount.signum() <= 0) {
			return Xml.root().add("result", "9204").add("message", "输入金额无效").end();
		}
		String err = withdraw(userid, p.get("money"));
		if (err != null) {
			return Xml.root().add("result", "9202").add("message", err).end();
		}
		return Xml.root().add("result", "9200").add("message", "提现申请已提交").end();
	}

	/** 从可用余额转入提现中并记一条明细;不够或金额无效时返回说明 */
	private String withdraw(String userid, String money) {
		BigDecimal amount = money(money);
		if (amount == null || amount.signum() <= 0) {
			return "输入金额无效";
		}
		Map<String, String> w = wallet(userid);
		if (amount.compareTo(new BigDecimal(w.get("avaliable_money"))) > 0) {
			return "提现金额超出可提现金额";
		}
		// The withdrawal is only moved from avaliable_money into money_out_sum_ing and logged. No
		// transfer is made, and nothing here ever moves the amount on to money_out_sum_ed.
		w.put("avaliable_money", add(w.get("avaliable_money"), amount.negate().toPlainString()));
		w.put("money_out_sum_ing", add(w.get("money_out_sum_ing"), amount.toPlainString()));
		statement(userid, "出账-提取现金", amount.toPlainString(), "TX" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ (state.table("statements").size() + 1));
		return null;
	}

	/* ---------------- 竞标榜首 ---------------- */

	/**
	 * 表 bids:出价(tid、userid、newcode、projname、score、money、hongbao、hongbaoid、hongbaotype_old、biddate、
	 * bidstatus wait / success / payback)。出价时积分记为已用、现金转入冻结、红包记为已用;
	 * 公布时间过后开标:每个楼盘当天出价最高的中标(积分按 scorePerMoney 折成元,同价先出价的优先),
	 * 中标的冻结金额扣掉,其余的全额退还。
	 */

	/** 竞价时段:表 bidtimes 第一条(begin、end、result 公布时间、minScore、minMoney、scorePerMoney) */
	private Map<String, String> bidTime() {
		return state.table("bidtimes").isEmpty() ? new LinkedHashMap<String, String>() : state.table("bidtimes").get(0);
	}

	/** 用户今天的出价,没有时为 null */
	private Map<String, String> todayBid(String userid) {
		for (Map<String, String> b : rowsOf("bids", userid)) {
			if (b.get("biddate").startsWith(today())) {
				return b;
			}
		}
		return null;
	}

	/** 出价的现金加红包 */
	private static String bidMoney(Map<String, String> b) {
		return add(b.get("money"), b.get("hongbao"));
	}

	/** 出价折成的元数 */
	private BigDecimal bidValue(Map<String, String> b) {
		BigDecimal perMoney = new BigDecimal(bidTime().get("scorePerMoney"));
		return new BigDecimal(bidMoney(b)).add(new BigDecimal(b.get("score")).divide(perMoney, 2, BigDecimal.ROUND_DOWN));
	}

	/** 可用积分:总积分减去竞标用掉的 */
	private String availableScore(Map<String, String> account) {
		int used = Integer.parseInt(wallet(account.get("userid")).get("score_used"));
		return String.valueOf(Integer.parseInt(account.get("score")) - used);
	}

	/** 公布时间已过的、还在等待结果的出价开标 */
	private void settleBids() {
		String now = now();
		String result = bidTime().get("result");
		Map<String, Map<String, String>> winners = new LinkedHashMap<String, Map<String, String>>();
		List<Map<String, String>> due = new ArrayList<Map<String, String>>();
		for (Map<String, String> b : state.table("bids")) {
			if (!"wait".equals(b.get("bidstatus")) || now.compareTo(b.get("biddate").substring(0, 10) + " " + result) < 0) {
				continue;
			}
			due.add(b);
			String key = b.get("newcode") + " " + b.get("biddate").substring(0, 10);
			Map<String, String> best = winners.get(key);
			if (best == null || bidValue(b).compareTo(bidValue(best)) > 0) {
				winners.put(key, b);
			}
		}
		for (Map<String, String> b : due) {
			Map<String, String> w = wallet(b.get("userid"));
			boolean won = winners.containsValue(b);
			b.put("bidstatus", won ? "success" : "payback");
			w.put("frozen_money", add(w.get("frozen_money"), new BigDecimal(b.get("money")).negate().toPlainString()));
			w.put("frozen_money_hb", add(w.get("frozen_money_hb"), new BigDecimal(b.get("hongbao")).negate().toPlainString()));
			if (won) {
				continue;
			}
			if (new BigDecimal(b.get("money")).signum() > 0) {
				w.put("avaliable_money", add(w.get("avaliable_money"), b.get("money")));
				statement(b.get("userid"), "入账-竞标未中标退还", b.get("money"), "JB" + b.get("tid"));
			}
			Map<String, String> coupon = state.find("coupons", "coupon_id", b.get("hongbaoid"));
			if (coupon != null) {
				coupon.put("type", b.get("hongbaotype_old"));
				redbag(b.get("userid"), "in", "竞标未中标退还红包", coupon.get("money"));
			}
			int score = Integer.parseInt(b.get("score"));
			if (score > 0) {
				w.put("score_used", String.valueOf(Integer.parseInt(w.get("score_used")) - score));
				scoreLog(b.get("userid"), "竞标未中标退还积分", score, b.get("projname"));
			}
		}
	}

	/**
	 * 209 竞标出价(userid、newcode;积分 score,或现金 money 加红包 hongbao、hongbaoid、hongbaotype;
	 * 只出红包时只有 hongbao):在竞价时段内、每天一次,result 5300;不成时 result 5301,errReasonMsg 说明。
	 */
	String bid(Map<String, String> p) {
		Map<String, String> account = state.find("accounts", "userid", p.get("userid"));
		String err = null;
		Map<String, String> bt = bidTime();
		String now = now();
		int score = 0;
		BigDecimal money = empty(p.get("money")) ? BigDecimal.ZERO.setScale(2) : money(p.get("money"));
		// 没选红包时应用把红包栏的文字(“未使用(1张可用)”、“无可用红包”)原样发来:不是金额就是不用红包
		BigDecimal hongbao = money(p.get("hongbao")) == null ? BigDecimal.ZERO.setScale(2) : money(p.get("hongbao"));
		Map<String, String> coupon = null;
		if (account == null) {
			err = "用户不存在";
		} else if (p.get("newcode") == null || !p.get("newcode").equals(account.get("bindnewcode"))) {
			err = "对不起，您还没有绑定该楼盘";
		} else if (now.compareTo(today() + " " + bt.get("begin")) < 0 || now.compareTo(today() + " " + bt.get("end")) > 0) {
			err = "当前不在竞标时间内";
		} else if (todayBid(account.get("userid")) != null) {
			err = "您今天已经出过价了";
		} else if (!empty(p.get("score")) && !p.get("score").matches("\\d{1,9}")) {
			err = "请输入正确的积分数";
		} else if (money == null) {
			err = "请输入正确的金额";
		} else {
			score = empty(p.get("score")) ? 0 : Integer.parseInt(p.get("score"));
			BigDecimal total = money.add(hongbao);
			if (score > 0 && total.signum() > 0) {
				err = "积分和现金不能同时出价";
			} else if (score > 0) {
				if (score < Integer.parseInt(bt.get("minScore"))) {
					err = "您一次最低使用" + bt.get("minScore") + "积分";
				} else if (score > Integer.parseInt(availableScore(account))) {
					err = "您的可用积分不足";
				}
			} else if (total.signum() == 0) {
				err = "请输入出价";
			} else if (total.compareTo(new BigDecimal(bt.get("minMoney"))) < 0) {
				err = "竞标最小金额不能低于" + bt.get("minMoney") + "元";
			} else if (money.compareTo(new BigDecimal(wallet(account.get("userid")).get("avaliable_money"))) > 0) {
				err = "您的钱包余额不足，请充值后参与竞标";
			} else if (hongbao.signum() > 0) {
				// 选了红包时用那一个,只出红包时用金额相同的一个可用红包
				for (Map<String, String> c : rowsOf("coupons", account.get("userid"))) {
					if (!"history".equals(c.get("type")) && new BigDecimal(c.get("money")).compareTo(hongbao) == 0
							&& (empty(p.get("hongbaoid")) || p.get("hongbaoid").equals(c.get("coupon_id")))) {
						coupon = c;
						break;
					}
				}
				if (coupon == null) {
					err = "红包不可用";
				}
			}
		}
		if (err != null) {
			return Xml.root().add("result", "5301").add("message", "竞标失败").add("errReasonNo", "1").add("errReasonMsg", err).end();
		}
		String userid = account.get("userid");
		Map<String, String> w = wallet(userid);
		Map<String, String> project = state.find("projects", "newcode", p.get("newcode"));
		Map<String, String> b = new LinkedHashMap<String, String>();
		b.put("tid", String.valueOf(state.table("bids").size() + 1));
		b.put("userid", userid);
		b.put("newcode", p.get("newcode"));
		b.put("projname", project == null ? account.get("bindprojname") : project.get("projname"));
		b.put("score", String.valueOf(score));
		b.put("money", money.toPlainString());
		b.put("hongbao", hongbao.toPlainString());
		b.put("hongbaoid", coupon == null ? "" : coupon.get("coupon_id"));
		b.put("hongbaotype_old", coupon == null ? "" : coupon.get("type"));
		b.put("biddate", now);
		b.put("bidstatus", "wait");
		state.table("bids").add(b);
		if (score > 0) {
			w.put("score_used", String.valueOf(Integer.parseInt(w.get("score_used")) + score));
			scoreLog(userid, "竞标榜首", -score, b.get("projname"));
		}
		if (money.signum() > 0) {
			w.put("avaliable_money", add(w.get("avaliable_money"), money.negate().toPlainString()));
			w.put("frozen_money", add(w.get("frozen_money"), money.toPlainString()));
			statement(userid, "出账-竞标榜首", money.toPlainString(), "JB" + b.get("tid"));
		}
		if (coupon != null) {
			coupon.put("type", "history");
			w.put("frozen_money_hb", add(w.get("frozen_money_hb"), hongbao.toPlainString()));
			redbag(userid, "out", "竞标使用红包", hongbao.toPlainString());
		}
		return Xml.root().add("result", "5300").add("message", "出价成功，" + bt.get("result").substring(0, 5) + "公布中标者")
				.add("tid", b.get("tid")).end();
	}

	/**
	 * 197 我的竞标历史(userid、page、pagesize):result 9900,bid_count,中标的现金和积分合计,
	 * 中标期间的 400 来电数(表 tel400calls:userid、calltime);条目 one,新的在前。
	 */
	String bidHistory(Map<String, String> p) {
		String userid = p.get("userid");
		if (state.find("accounts", "userid", userid) == null) {
			return Xml.root().add("result", "000").add("message", "用户不存在").end();
		}
		settleBids();
		List<Map<String, String>> bids = rowsOf("bids", userid);
		Collections.reverse(bids);
		BigDecimal moneySum = BigDecimal.ZERO.setScale(2);
		int scoreSum = 0;
		int calls = 0;
		for (Map<String, String> b : bids) {
			if ("success".equals(b.get("bidstatus"))) {
				moneySum = moneySum.add(new BigDecimal(bidMoney(b)));
				scoreSum += Integer.parseInt(b.get("score"));
				calls += calls(userid, b);
			}
		}
		Xml x = Xml.root().add("result", "9900").add("message", "成功").add("bid_count", bids.size())
				.add("success_money_sum", moneySum.toPlainString() + "元").add("success_score_sum", scoreSum + "积分")
				.add("tel400_sum", calls);
		for (Map<String, String> b : page(bids, p)) {
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("projname", b.get("projname"));
			item.put("moneyscore", Integer.parseInt(b.get("score")) > 0 ? b.get("score") + "积分" : bidMoney(b) + "元");
			item.put("create_time", b.get("biddate"));
			item.put("bid_status_cn", "success".equals(b.get("bidstatus")) ? "中标" : "payback".equals(b.get("bidstatus")) ? "未中标" : "等待结果");
			x.item("one", item);
		}
		return x.end();
	}

	/**
	 * 200 榜首 400 来电(action 2014bidtop、page、pagesize):result 10200,date 最近一次开标得到的榜首日,
	 * 条目 one 为那天各楼盘的榜首,按 400 来电数从多到少。
	 */
	String bidWinners(Map<String, String> p) {
		if (!"2014bidtop".equals(p.get("action"))) {
			return Xml.root().add("result", "000").add("message", "参数错误").end();
		}
		settleBids();
		String last = null;
		for (Map<String, String> b : state.table("bids")) {
			if ("success".equals(b.get("bidstatus")) && (last == null || b.get("biddate").compareTo(last) > 0)) {
				last = b.get("biddate");
			}
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> b : state.table("bids")) {
			if (last != null && "success".equals(b.get("bidstatus")) && b.get("biddate").startsWith(last.substring(0, 10))) {
				Map<String, String> a = state.find("accounts", "userid", b.get("userid"));
				Map<String, String> item = new LinkedHashMap<String, String>();
				item.put("user_id", a.get("userid"));
				item.put("newcode", b.get("newcode"));
				item.put("username", a.get("username"));
				item.put("city", a.get("city"));
				item.put("tel400_sum", String.valueOf(calls(a.get("userid"), b)));
				item.put("money", Integer.parseInt(b.get("score")) > 0 ? b.get("score") + "积分" : bidMoney(b) + "元");
				item.put("realname", a.get("realname"));
				item.put("projname", b.get("projname"));
				item.put("license_url", a.get("license_url"));
				rows.add(item);
			}
		}
		Collections.sort(rows, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				return Integer.parseInt(b.get("tel400_sum")) - Integer.parseInt(a.get("tel400_sum"));
			}
		});
		Xml x = Xml.root().add("result", "10200").add("message", "成功").add("count", rows.size())
				.add("date", last == null ? tomorrow() : nextDay(last.substring(0, 10)));
		for (Map<String, String> row : page(rows, p)) {
			x.item("one", row);
		}
		return x.end();
	}

	/** 中标的出价得到的榜首日里,用户的 400 来电数 */
	private int calls(String userid, Map<String, String> b) {
		String day = nextDay(b.get("biddate").substring(0, 10));
		int n = 0;
		for (Map<String, String> c : rowsOf("tel400calls", userid)) {
			if (c.get("calltime").startsWith(day)) {
				n++;
			}
		}
		return n;
	}

	/** 第 page 页(从 1 起,每页 pagesize 条) */
	static <T> List<T> page(List<T> rows, Map<String, String> p) {
		int page = p.get("page") != null && p.get("page").matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(p.get("page"))) : 1;
		int size = p.get("pagesize") != null && p.get("pagesize").matches("\\d{1,4}") ? Integer.parseInt(p.get("pagesize")) : 10;
		int from = Math.min(rows.size(), (page - 1) * size);
		return rows.subList(from, Math.min(rows.size(), from + size));
	}

	private void redbag(String userid, String action, String desc, String money) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put("userid", userid);
		r.put("money_action", action);
		r.put("desc", desc);
		r.put("addtime", now());
		r.put("money", new BigDecimal(money).setScale(2).toPlainString());
		state.table("redbags").add(r);
	}

	/** 积分明细记一条(表 scorelogs:userid 和 Score 的字段 action、score、projname、createtime) */
	void scoreLog(String userid, String action, int score, String projname) {
		Map<String, String> s = new LinkedHashMap<String, String>();
		s.put("userid", userid);
		s.put("action", action);
		s.put("score", String.valueOf(score));
		s.put("projname", projname);
		s.put("createtime", now());
		state.table("scorelogs").add(s);
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static String tomorrow() {
		return nextDay(today());
	}

	private static String nextDay(String day) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			return f.format(new Date(f.parse(day).getTime() + 36 * 3600 * 1000L));
		} catch (java.text.ParseException e) {
			return day;
		}
	}

	/* ---------------- 积分 ---------------- */

	/** 72 积分明细(userid、page、pagesize):result 1800,count,条目 list(Score:action、score、projname、createtime),新的在前 */
	String scoreList(Map<String, String> p) {
		if (state.find("accounts", "userid", p.get("userid")) == null) {
			return Xml.root().add("result", "000").add("message", "用户不存在").end();
		}
		List<Map<String, String>> rows = newestFirst(rowsOf("scorelogs", p.get("userid")), "createtime");
		Xml x = Xml.root().add("result", "1800").add("message", "成功").add("count", rows.size());
		for (Map<String, String> row : page(rows, p)) {
			x.item("list", without(row, "userid"));
		}
		return x.end();
	}

	/**
	 * 269 电商积分明细(userid、index 页码、pagesize):result 16300,count,条目 list
	 * (表 dspoints:userid 和 Score 的字段 operation、points、operatime、custname、projname、telephone),新的在前。
	 */
	String dianshangScoreList(Map<String, String> p) {
		if (state.find("accounts", "userid", p.get("userid")) == null) {
			return Xml.root().add("result", "000").add("message", "用户不存在").end();
		}
		List<Map<String, String>> rows = newestFirst(rowsOf("dspoints", p.get("userid")), "operatime");
		Map<String, String> paging = new LinkedHashMap<String, String>(p);
		paging.put("page", p.get("index"));
		Xml x = Xml.root().add("result", "16300").add("message", "成功").add("count", rows.size());
		for (Map<String, String> row : page(rows, paging)) {
			x.item("list", without(row, "userid"));
		}
		return x.end();
	}

	/** 270 电商积分合计(userid):result 16200,totalpoints */
	String dianshangScore(Map<String, String> p) {
		if (state.find("accounts", "userid", p.get("userid")) == null) {
			return Xml.root().add("result", "000").add("message", "用户不存在").end();
		}
		int sum = 0;
		for (Map<String, String> row : rowsOf("dspoints", p.get("userid"))) {
			sum += Integer.parseInt(row.get("points"));
		}
		return Xml.root().add("result", "16200").add("message", "成功").add("totalpoints", sum).end();
	}

	/**
	 * 68 楼盘积分排行(newcode):result 4300,绑定这个楼盘的经纪人近 7 天(list_day7_one)和今天(list_today_one)
	 * 得到的积分(ScoreRanking:realname、score、rank),从高到低。
	 */
	String scoreRanking(Map<String, String> p) {
		if (state.find("projects", "newcode", p.get("newcode")) == null) {
			return Xml.root().add("result", "000").add("message", "楼盘不存在").end();
		}
		String today = today();
		String weekAgo = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 6 * 24 * 3600 * 1000L));
		Xml x = Xml.root().add("result", "4300").add("message", "成功");
		for (String list : new String[] { "list_day7_one", "list_today_one" }) {
			String from = list.equals("list_today_one") ? today : weekAgo;
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> a : state.table("accounts")) {
				if (!p.get("newcode").equals(a.get("bindnewcode"))) {
					continue;
				}
				int sum = 0;
				for (Map<String, String> s : rowsOf("scorelogs", a.get("userid"))) {
					int score = Integer.parseInt(s.get("score"));
					if (score > 0 && s.get("createtime").compareTo(from) >= 0) {
						sum += score;
					}
				}
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("realname", a.get("realname"));
				row.put("score", String.valueOf(sum));
				rows.add(row);
			}
			Collections.sort(rows, new Comparator<Map<String, String>>() {
				@Override
				public int compare(Map<String, String> a, Map<String, String> b) {
					return Integer.parseInt(b.get("score")) - Integer.parseInt(a.get("score"));
				}
			});
			for (int i = 0; i < rows.size(); i++) {
				rows.get(i).put("rank", String.valueOf(i + 1));
				x.item(list, rows.get(i));
			}
		}
		return x.end();
	}

	/** 70 楼盘信息(newcode):result 4500,ProjName、City、District、ComArea、Address,Url 为楼盘的手机页 */
	String projectInfo(Map<String, String> p) {
		Map<String, String> project = state.find("projects", "newcode", p.get("newcode"));
		if (project == null) {
			return Xml.root().add("result", "4501").add("message", "楼盘不存在").end();
		}
		Map<String, String> city = state.find("cities", "city", project.get("city"));
		// The page address is built on the reserved example host, so it never leads to a real
		// project page.
		return Xml.root().add("result", "4500").add("message", "成功").add("ProjName", project.get("projname"))
				.add("City", project.get("city")).add("District", project.get("district")).add("ComArea", project.get("comarea"))
				.add("Address", project.get("address"))
				.add("Url", "http://m.example/xf/" + (city == null ? "" : city.get("citysuo")) + "/" + project.get("newcode") + ".htm")
				.end();
	}

	private static List<Map<String, String>> newestFirst(List<Map<String, String>> rows, final String timeField) {
		Collections.sort(rows, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				return String.valueOf(b.get(timeField)).compareTo(String.valueOf(a.get(timeField)));
			}
		});
		return rows;
	}

	/* ---------------- 签到 ---------------- */

	/** 每天签到得的积分(认证过的置业顾问才得) */
	private static final int SIGN_SCORE = 2;

	/**
	 * 79 今天的签到状态(userid):result 4700;今天还没签到时 allowdate 为今天的日期,签过时为空;
	 * hint1 为今天签到的人数和连续签到天数。用户不存在时 result 4702。
	 * 表 signins:userid、signdate、emotion、content、pics、channel、synchronous(同步到同行圈)。
	 */
	String signStatus(Map<String, String> p) {
		Map<String, String> account = state.find("accounts", "userid", p.get("userid"));
		if (account == null) {
			return Xml.root().add("result", "4702").add("message", "用户不存在").end();
		}
		Map<String, String> last = lastSignin(account.get("userid"));
		boolean signed = last != null && last.get("signdate").startsWith(today());
		int days = continueDays(account.get("userid"));
		return Xml.root().add("result", "4700").add("message", "成功").add("allowdate", signed ? "" : today())
				.add("signdate", last == null ? "" : last.get("signdate")).add("continue_days", days)
				.add("hint1", "今天已有" + signedToday() + "人签到，您已连续签到" + days + "天").end();
	}

	/**
	 * 66 签到(userid、emotion、channel、content、pics、synchronous):每天一次,result 4100;
	 * 认证过的置业顾问得 2 积分(记入积分明细),token 说明得分。今天已签过时 result 4101。
	 */
	String signIn(Map<String, String> p) {
		Map<String, String> account = state.find("accounts", "userid", p.get("userid"));
		if (account == null) {
			return Xml.root().add("result", "4102").add("message", "用户不存在").end();
		}
		String userid = account.get("userid");
		Map<String, String> last = lastSignin(userid);
		if (last != null && last.get("signdate").startsWith(today())) {
			return Xml.root().add("result", "4101").add("message", "您今天已经签到过了").end();
		}
		if (empty(p.get("emotion"))) {
			return Xml.root().add("result", "4103").add("message", "请选择今天的心情").end();
		}
		Map<String, String> s = new LinkedHashMap<String, String>();
		s.put("userid", userid);
		s.put("signdate", now());
		for (String k : new String[] { "emotion", "content", "pics", "channel", "synchronous" }) {
			s.put(k, p.get(k) == null ? "" : p.get(k));
		}
		state.table("signins").add(s);
		boolean approved = "Y".equals(account.get("isApproved"));
		if (approved) {
			account.put("score", String.valueOf(Integer.parseInt(account.get("score")) + SIGN_SCORE));
			scoreLog(userid, "每日签到", SIGN_SCORE, account.get("bindprojname"));
		}
		int days = continueDays(userid);
		return Xml.root().add("result", "4100").add("message", "签到成功，已连续签到" + days + "天")
				.add("token", approved ? "积分+" + SIGN_SCORE : "").add("addscore", approved ? SIGN_SCORE : 0)
				.add("continue_days", days).add("signdate", s.get("signdate")).end();
	}

	private Map<String, String> lastSignin(String userid) {
		Map<String, String> last = null;
		for (Map<String, String> s : rowsOf("signins", userid)) {
			if (last == null || s.get("signdate").compareTo(last.get("signdate")) > 0) {
				last = s;
			}
		}
		return last;
	}

	/** 到今天(今天没签时到昨天)为止连续签到的天数 */
	private int continueDays(String userid) {
		Set<String> days = new HashSet<String>();
		for (Map<String, String> s : rowsOf("signins", userid)) {
			days.add(s.get("signdate").substring(0, 10));
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		if (!days.contains(f.format(c.getTime()))) {
			c.add(Calendar.DATE, -1);
		}
		int n = 0;
		while (days.contains(f.format(c.getTime()))) {
			n++;
			c.add(Calendar.DATE, -1);
		}
		return n;
	}

	private int signedToday() {
		Set<String> users = new HashSet<String>();
		for (Map<String, String> s : state.table("signins")) {
			if (s.get("signdate").startsWith(today())) {
				users.add(s.get("userid"));
			}
		}
		return users.size();
	}

	/* ---------------- 成交认证 ---------------- */

	/**
	 * 145 提交成交认证(userid、newcode 认证的楼盘、client_realname、client_telephone、deal_date、room_number、
	 * deal_price、contract_number、contract_pic 上传后的合同图片地址):result 6400,orderno;不成时 6401,message 说明。
	 * 表 deals:order_no、userid 和 TransactionInfo 的其余字段;客户确认前 client_confirmed 为 n。
	 */
	String addDeal(Map<String, String> p) {
		Map<String, String> account = state.find("accounts", "userid", p.get("userid"));
		String err = null;
		String date = dealDate(p.get("deal_date"));
		if (account == null) {
			err = "用户不存在";
		} else if (p.get("newcode") == null || !p.get("newcode").equals(account.get("bindnewcode"))) {
			err = "请先认证楼盘";
		} else if (empty(p.get("client_realname"))) {
			err = "请输入客户姓名";
		} else if (p.get("client_telephone") == null || !p.get("client_telephone").matches("1\\d{10}")) {
			err = "请输入正确的手机号";
		} else if (date == null || date.compareTo(today()) > 0) {
			err = "请选择正确的成交日期";
		} else if (empty(p.get("room_number"))) {
			err = "请输入房号";
		} else if (money(p.get("deal_price")) == null || money(p.get("deal_price")).signum() <= 0) {
			err = "请输入正确的价格";
		} else if (empty(p.get("contract_number"))) {
			err = "请输入合同编号";
		} else if (state.find("deals", "contract_number", p.get("contract_number")) != null) {
			err = "该合同编号已认证过";
		} else if (p.get("contract_pic") == null || !p.get("contract_pic").startsWith("http://")) {
			err = "请上传购房合同图片";
		}
		if (err != null) {
			return Xml.root().add("result", "6401").add("message", err).end();
		}
		Map<String, String> project = state.find("projects", "newcode", p.get("newcode"));
		Map<String, String> d = new LinkedHashMap<String, String>();
		d.put("order_no", "CJ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (state.table("deals").size() + 1));
		d.put("userid", account.get("userid"));
		d.put("newcode", p.get("newcode"));
		d.put("projname", project == null ? account.get("bindprojname") : project.get("projname"));
		d.put("client_realname", p.get("client_realname").trim());
		d.put("client_telephone", p.get("client_telephone"));
		d.put("deal_date", date);
		d.put("room_number", p.get("room_number").trim());
		d.put("deal_price", money(p.get("deal_price")).toPlainString());
		d.put("contract_number", p.get("contract_number").trim());
		d.put("contract_pic", p.get("contract_pic"));
		d.put("client_confirmed", "n");
		d.put("qrcode", "");
		d.put("create_time", now());
		state.table("deals").add(d);
		return Xml.root().add("result", "6400").add("message", "添加成功").add("orderno", d.get("order_no")).end();
	}

	/** 147 我的成交(userid、page、pagesize):result 100,count,条目 one(TransactionInfo 的字段),新提交的在前 */
	String deals(Map<String, String> p) {
		if (state.find("accounts", "userid", p.get("userid")) == null) {
			return Xml.root().add("result", "000").add("message", "用户不存在").end();
		}
		List<Map<String, String>> rows = newestFirst(rowsOf("deals", p.get("userid")), "create_time");
		Xml x = Xml.root().add("result", "100").add("message", "成功").add("count", rows.size());
		for (Map<String, String> row : page(rows, p)) {
			x.item("one", dealFields(row));
		}
		return x.end();
	}

	/** 148 一条成交的详情(userid、orderno):result 100 和 TransactionInfo 的字段;不是自己的时 result 000 */
	String deal(Map<String, String> p) {
		Map<String, String> d = state.find("deals", "order_no", p.get("orderno"));
		if (d == null || !d.get("userid").equals(p.get("userid"))) {
			return Xml.root().add("result", "000").add("message", "成交记录不存在").end();
		}
		return Xml.root().add("result", "100").add("message", "成功").addAll(dealFields(d)).end();
	}

	private static Map<String, String> dealFields(Map<String, String> d) {
		Map<String, String> item = without(d, "userid");
		item.remove("create_time");
		return item;
	}

	/** "2026-3-5" 这样的日期改成 yyyy-MM-dd,不是日期时为 null */
	private static String dealDate(String s) {
		if (s == null || !s.trim().matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
			return null;
		}
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
			f.setLenient(false);
			return new SimpleDateFormat("yyyy-MM-dd").format(f.parse(s.trim()));
		} catch (java.text.ParseException e) {
			return null;
		}
	}

	/* ---------------- 排行榜 ---------------- */

	/** 近 7 天(含今天)的起点 yyyy-MM-dd */
	private static String weekStart() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 6 * 24 * 3600 * 1000L));
	}

	/** 用户所在城市,用户不存在时为 null */
	private String cityOf(String userid) {
		Map<String, String> a = state.find("accounts", "userid", userid);
		return a == null ? null : a.get("city");
	}

	/**
	 * 170 个人访客榜(userid):result 8200,用户所在城市的经纪人近 7 天得到的访客咨询(分到名下的云客户订单,
	 * cloudcustomers 的 zygwid、add_time)条数,前 10 名,条目 one(Heroes:userid、realname、projname、license_url、chatnum、rank)。
	 */
	String visitorHeroes(Map<String, String> p) {
		String city = cityOf(p.get("userid"));
		if (city == null) {
			return Xml.root().add("result", "8201").add("message", "用户不存在").end();
		}
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (Map<String, String> c : state.table("cloudcustomers")) {
			Map<String, String> a = state.find("accounts", "userid", c.get("zygwid"));
			if (a != null && city.equals(a.get("city")) && String.valueOf(c.get("add_time")).compareTo(weekStart()) >= 0) {
				counts.put(a.get("userid"), (counts.containsKey(a.get("userid")) ? counts.get(a.get("userid")) : 0) + 1);
			}
		}
		Xml x = Xml.root().add("result", "8200").add("message", "成功");
		int rank = 0;
		for (String userid : topTen(counts)) {
			Map<String, String> a = state.find("accounts", "userid", userid);
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("userid", userid);
			item.put("realname", a.get("realname"));
			item.put("projname", a.get("bindprojname"));
			item.put("license_url", a.get("license_url"));
			item.put("chatnum", String.valueOf(counts.get(userid)));
			item.put("rank", String.valueOf(++rank));
			x.item("one", item);
		}
		return x.end();
	}

	/** 171 楼盘访客榜(userid):result 8300,用户所在城市的楼盘近 7 天的访客咨询条数,前 10 名(projname、chatnum、rank) */
	String visitorProjects(Map<String, String> p) {
		String city = cityOf(p.get("userid"));
		if (city == null) {
			return Xml.root().add("result", "8301").add("message", "用户不存在").end();
		}
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (Map<String, String> c : state.table("cloudcustomers")) {
			Map<String, String> project = state.find("projects", "newcode", c.get("newcode"));
			if (project != null && city.equals(project.get("city")) && String.valueOf(c.get("add_time")).compareTo(weekStart()) >= 0) {
				counts.put(c.get("newcode"), (counts.containsKey(c.get("newcode")) ? counts.get(c.get("newcode")) : 0) + 1);
			}
		}
		Xml x = Xml.root().add("result", "8300").add("message", "成功");
		int rank = 0;
		for (String newcode : topTen(counts)) {
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("projname", state.find("projects", "newcode", newcode).get("projname"));
			item.put("chatnum", String.valueOf(counts.get(newcode)));
			item.put("smallhousepic", "");
			item.put("rank", String.valueOf(++rank));
			x.item("one", item);
		}
		return x.end();
	}

	/**
	 * 301 电商个人榜(userid):result 8200,用户所在城市的经纪人近 7 天得到的电商积分(dspoints),前 10 名
	 * (userid、realname、projname、license_url、chatnum 为积分、rank)。
	 */
	String dianshangHeroes(Map<String, String> p) {
		String city = cityOf(p.get("userid"));
		if (city == null) {
			return Xml.root().add("result", "8201").add("message", "用户不存在").end();
		}
		Map<String, Integer> points = new LinkedHashMap<String, Integer>();
		for (Map<String, String> d : state.table("dspoints")) {
			Map<String, String> a = state.find("accounts", "userid", d.get("userid"));
			if (a != null && city.equals(a.get("city")) && d.get("operatime").compareTo(weekStart()) >= 0) {
				points.put(a.get("userid"), (points.containsKey(a.get("userid")) ? points.get(a.get("userid")) : 0)
						+ Integer.parseInt(d.get("points")));
			}
		}
		Xml x = Xml.root().add("result", "8200").add("message", "成功");
		int rank = 0;
		for (String userid : topTen(points)) {
			Map<String, String> a = state.find("accounts", "userid", userid);
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("userid", userid);
			item.put("realname", a.get("realname"));
			item.put("projname", a.get("bindprojname"));
			item.put("license_url", a.get("license_url"));
			item.put("chatnum", String.valueOf(points.get(userid)));
			item.put("rank", String.valueOf(++rank));
			x.item("one", item);
		}
		return x.end();
	}

	/**
	 * 300 房客联盟楼盘榜(city):result 8300,这个城市的楼盘近 7 天的电商订单(roborders 的 newcode、order_time)数,
	 * 前 10 名(projname、ordercount、imageUrl、Paiming)。
	 */
	String dianshangProjects(Map<String, String> p) {
		String city = p.get("city") == null ? null : p.get("city").trim();
		if (city == null || state.find("cities", "city", city) == null) {
			return Xml.root().add("result", "8301").add("message", "城市不存在").end();
		}
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (Map<String, String> o : state.table("roborders")) {
			Map<String, String> project = state.find("projects", "newcode", o.get("newcode"));
			if (project != null && city.equals(project.get("city")) && o.get("order_time").compareTo(weekStart()) >= 0) {
				counts.put(o.get("newcode"), (counts.containsKey(o.get("newcode")) ? counts.get(o.get("newcode")) : 0) + 1);
			}
		}
		Xml x = Xml.root().add("result", "8300").add("message", "成功");
		int rank = 0;
		for (String newcode : topTen(counts)) {
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("projname", state.find("projects", "newcode", newcode).get("projname"));
			item.put("ordercount", String.valueOf(counts.get(newcode)));
			item.put("imageUrl", "");
			item.put("Paiming", String.valueOf(++rank));
			x.item("one", item);
		}
		return x.end();
	}

	/**
	 * 390 十佳置业顾问(City 可选,没有时全国):result 100,本月云客户跟进(cloudgenjins 的 t_status、t_datetime,
	 * 经订单 contactid 归到置业顾问)里成交、认购、到访最多的前 10 名,条目 one(TenRankInfo:SellerName、SellerPlace、
	 * City、HeadPic、QianYueCount、RenGouCount、DaoFangCount)。
	 */
	String topTenSellers(Map<String, String> p) {
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		final Map<String, int[]> counts = new LinkedHashMap<String, int[]>();
		for (Map<String, String> g : state.table("cloudgenjins")) {
			Map<String, String> c = state.find("cloudcustomers", "contactid", g.get("contactid"));
			Map<String, String> a = c == null ? null : state.find("accounts", "userid", c.get("zygwid"));
			int stage = "成交".equals(g.get("t_status")) ? 0 : "认购".equals(g.get("t_status")) ? 1 : "到访".equals(g.get("t_status")) ? 2 : -1;
			if (a == null || stage < 0 || "1".equals(g.get("draft")) || !String.valueOf(g.get("t_datetime")).startsWith(month)
					|| !empty(p.get("City")) && !p.get("City").trim().equals(a.get("city"))) {
				continue;
			}
			if (!counts.containsKey(a.get("userid"))) {
				counts.put(a.get("userid"), new int[3]);
			}
			counts.get(a.get("userid"))[stage]++;
		}
		List<String> sellers = new ArrayList<String>(counts.keySet());
		Collections.sort(sellers, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				int[] x = counts.get(a);
				int[] y = counts.get(b);
				return y[0] != x[0] ? y[0] - x[0] : y[1] != x[1] ? y[1] - x[1] : y[2] - x[2];
			}
		});
		Xml x = Xml.root().add("result", "100").add("message", "成功");
		for (String userid : sellers.subList(0, Math.min(10, sellers.size()))) {
			Map<String, String> a = state.find("accounts", "userid", userid);
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("SellerName", a.get("realname"));
			item.put("SellerPlace", a.get("bindprojname"));
			item.put("City", a.get("city"));
			item.put("HeadPic", a.get("license_url"));
			item.put("QianYueCount", String.valueOf(counts.get(userid)[0]));
			item.put("RenGouCount", String.valueOf(counts.get(userid)[1]));
			item.put("DaoFangCount", String.valueOf(counts.get(userid)[2]));
			x.item("one", item);
		}
		return x.end();
	}

	/** 计数最多的前 10 个(同数按先出现的) */
	private static List<String> topTen(final Map<String, Integer> counts) {
		List<String> keys = new ArrayList<String>(counts.keySet());
		Collections.sort(keys, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return counts.get(b) - counts.get(a);
			}
		});
		return keys.subList(0, Math.min(10, keys.size()));
	}

	/* ---------------- 共用 ---------------- */

	/** 用户的钱包,没有时建一条 0 元的 */
	Map<String, String> wallet(String userid) {
		Map<String, String> w = state.find("wallets", "userid", userid);
		if (w == null) {
			w = new LinkedHashMap<String, String>();
			w.put("userid", userid);
			state.table("wallets").add(w);
		}
		for (String k : new String[] { "avaliable_money", "frozen_money", "frozen_money_hb", "money_out_sum_ing", "money_out_sum_ed" }) {
			if (empty(w.get(k))) {
				w.put(k, "0.00");
			}
		}
		if (empty(w.get("counter"))) {
			w.put("counter", "0");
		}
		if (empty(w.get("score_used"))) {
			w.put("score_used", "0");
		}
		return w;
	}

	private void statement(String userid, String type, String money, String orderNo) {
		Map<String, String> s = new LinkedHashMap<String, String>();
		s.put("userid", userid);
		s.put("type", type);
		s.put("money", new BigDecimal(money).setScale(2).toPlainString());
		s.put("addTime", now());
		s.put("orderNo", orderNo);
		state.table("statements").add(s);
	}

	/** 可用红包金额:type 不是 history 的红包之和 */
	private String couponMoney(String userid) {
		BigDecimal sum = new BigDecimal("0.00");
		for (Map<String, String> c : rowsOf("coupons", userid)) {
			if (!"history".equals(c.get("type"))) {
				sum = sum.add(new BigDecimal(c.get("money")));
			}
		}
		return sum.setScale(2).toPlainString();
	}

	private List<Map<String, String>> rowsOf(String table, String userid) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : state.table(table)) {
			if (userid != null && userid.equals(row.get("userid"))) {
				rows.add(row);
			}
		}
		return rows;
	}

	private static Map<String, String> without(Map<String, String> row, String field) {
		Map<String, String> copy = new LinkedHashMap<String, String>(row);
		copy.remove(field);
		return copy;
	}

	/** 18 位身份证号,校验位按 GB 11643 计算 */
	static boolean idValid(String id) {
		if (id == null || !id.matches("\\d{17}[0-9X]")) {
			return false;
		}
		int[] w = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * w[i];
		}
		return "10X98765432".charAt(sum % 11) == id.charAt(17);
	}

	private static String maskId(String id) {
		return id == null || id.length() < 2 ? "" : id.charAt(0) + "****************" + id.charAt(id.length() - 1);
	}

	private static String maskCard(String number) {
		return number.length() <= 4 ? number : "**** **** **** " + number.substring(number.length() - 4);
	}

	/** 金额:最多两位小数的正数文本,否则 null */
	private static BigDecimal money(String s) {
		if (s == null || !s.trim().matches("\\d+(\\.\\d{1,2})?")) {
			return null;
		}
		return new BigDecimal(s.trim()).setScale(2);
	}

	private static String add(String a, String b) {
		return new BigDecimal(a).add(new BigDecimal(b)).setScale(2).toPlainString();
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static String error(String msg) {
		return Xml.root().add("Content", "false").add("Message", "ERROR：" + msg).add("ServerTime", now()).end();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
