package stubserver;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 钱包区:余额与红包、资金明细、充值下单、提现、银行卡、短信验证码、实名认证、支付密码。
 * <ul>
 * <li>表 wallets:每个用户一条(userid、avaliable_money、frozen_money、frozen_money_hb、money_out_sum_ing、
 * money_out_sum_ed、paypwd、verified、realname、idnumber、verifytime、counter),没有时按 0 建一条。</li>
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
	}

	/* ---------------- 余额、明细、红包 ---------------- */

	/**
	 * 120 竞价详情(userid、newcode):result 5200,当天的竞价时段,以及钱包的 myinfo_* 金额和积分。
	 * 用户不存在时 result 000。
	 */
	String biddingInfo(Map<String, String> p) {
		Map<String, String> account = state.find("accounts", "userid", p.get("userid"));
		if (account == null) {
			return Xml.root().add("result", "000").add("message", "用户不存在").end();
		}
		Map<String, String> w = wallet(account.get("userid"));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Map<String, String> bid = state.table("bidtimes").isEmpty() ? new LinkedHashMap<String, String>()
				: state.table("bidtimes").get(0);
		return Xml.root().add("result", "5200").add("message", "成功").add("serverCurrentTime", now())
				.add("bidDate", today).add("bidBeginTime", today + " " + bid.get("begin"))
				.add("bidEndTime", today + " " + bid.get("end"))
				.add("myinfo_score", account.get("score"))
				.add("myinfo_avaliable_money", w.get("avaliable_money"))
				.add("myinfo_avaliable_money_hb", couponMoney(account.get("userid")))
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
		state.table("payorders").add(o);
		String content;
		if ("1".equals(type)) {
			content = "out_trade_no=\"" + orderNo + "\"&subject=\"钱包充值\"&total_fee=\"" + amount.toPlainString() + "\"";
		} else if ("10".equals(type)) {
			content = "{\"no_order\":\"" + orderNo + "\",\"money_order\":\"" + amount.toPlainString() + "\",\"user_id\":\""
					+ account.get("userid") + "\"}";
		} else {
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
		w.put("avaliable_money", add(w.get("avaliable_money"), amount.negate().toPlainString()));
		w.put("money_out_sum_ing", add(w.get("money_out_sum_ing"), amount.toPlainString()));
		statement(userid, "出账-提取现金", amount.toPlainString(), "TX" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ (state.table("statements").size() + 1));
		return null;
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
