package stubserver;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 账户区:登录(149)、首页资料(169)、退出(53)、注册(31~34、30、151)、完善资料(150)、找回密码(152、153)、
 * 短信验证码(45、49)、改资料(40、43)、头像(38)、改密码(messagename editpwd)、身份认证(118、36、158)。
 * 账户在表 accounts 里(数据文件的 <accounts><account .../></accounts>),字段名就是 UserInfo 的字段名。
 * 注销置业顾问身份(242)、首页广告(表 ads,211)、首页同步私客到本机(376)、
 * 推送设置(246、247 同行新消息 y/n;messagename getConfig/setConfig 应答请求;371、370 房屋调价提醒),
 * 设置记在账户的 config_<项名>、sendflag、onsale_push 字段里(没有时为打开)。
 * 意见反馈(messagename feeback)记进表 feedbacks。检查更新(1)按表 appversions 答复,安装包由服务器提供下载。
 * 我的二维码(192):店铺地址的二维码图片由服务器生成(QrCode)。
 * 短信验证码不发出去:发给哪个手机号的码记在表 smscodes(telephone、code)里,测试从这里读。
 */
public class AccountArea {

	/** 登录后要有的资料:为空的字段名列在 emptyFieldStr 里,应用据此转去完善信息 */
	private static final String[] REQUIRED = { "username", "realname", "telephone", "city", "newcode" };

	private State state;
	private Server server;
	private final Random random = new Random();
	/** 每个版本的安装包在 State 文件里的编号(第一次检查更新时生成) */
	private final Map<String, Integer> packages = new LinkedHashMap<String, Integer>();
	/** 每个店铺地址的二维码图片在 State 文件里的编号 */
	private final Map<String, Integer> qrcodes = new LinkedHashMap<String, Integer>();

	public void register(Server s) {
		state = s.state;
		server = s;
		s.on("149.aspx", this::login);
		s.on("169.aspx", this::index);
		s.on("53.aspx", this::logout);
		s.on("31.aspx", this::phoneTaken);
		s.on("34.aspx", this::usernameTaken);
		s.on("32.aspx", this::sendRegisterCode);
		s.on("33.aspx", this::checkRegisterCode);
		s.on("30.aspx", this::registerAccount);
		s.on("151.aspx", p -> complement(p, "6800"));
		s.on("150.aspx", p -> complement(p, "6900"));
		s.on("152.aspx", this::sendResetCode);
		s.on("153.aspx", this::resetPassword);
		s.on("45.aspx", this::sendCode);
		s.on("49.aspx", this::checkCode);
		s.on("40.aspx", p -> saveInfo(p, "2700"));
		s.on("43.aspx", p -> saveInfo(p, "3400"));
		s.on("38.aspx", this::avatar);
		s.on("editpwd", this::editPassword);
		s.on("118.aspx", this::attestStatus);
		s.on("36.aspx", this::searchProjects);
		s.on("158.aspx", this::attest);
		s.on("242.aspx", this::cancelConsultant);
		s.on("211.aspx", this::ads);
		s.on("376.aspx", this::homeCustomers);
		s.on("246.aspx", this::getPushConfig);
		s.on("247.aspx", this::setPushConfig);
		s.on("getConfig", this::getAnswerConfig);
		s.on("setConfig", this::setAnswerConfig);
		s.on("371.aspx", this::getOnsalePush);
		s.on("370.aspx", this::setOnsalePush);
		s.on("feeback", this::feedback);
		s.on("1.aspx", this::checkUpdate);
		s.on("192.aspx", this::myQrCode);
	}

	/** 用户名或手机号对应的账户 */
	private Map<String, String> byName(String name) {
		Map<String, String> account = state.find("accounts", "username", name);
		return account != null ? account : state.find("accounts", "telephone", name);
	}

	private static boolean isMobile(String phone) {
		return phone != null && phone.matches("\\d{11}");
	}

	/** 给手机号发一个新的 6 位验证码(记进 smscodes,同一号码只留最新的) */
	private void newCode(String phone) {
		Map<String, String> row = state.find("smscodes", "telephone", phone);
		if (row == null) {
			row = new LinkedHashMap<String, String>();
			row.put("telephone", phone);
			state.table("smscodes").add(row);
		}
		row.put("code", String.format("%06d", random.nextInt(1000000)));
	}

	private boolean codeRight(String phone, String code) {
		Map<String, String> row = state.find("smscodes", "telephone", phone);
		return row != null && code != null && code.equals(row.get("code"));
	}

	/** 验证码用过后作废 */
	private void dropCode(String phone) {
		state.table("smscodes").remove(state.find("smscodes", "telephone", phone));
	}

	/** 非空的参数写进账户(sex 的 男/女 记作 1/0) */
	private static void put(Map<String, String> account, Map<String, String> p, String... fields) {
		for (String f : fields) {
			String v = p.get(f);
			if (v != null && v.trim().length() > 0) {
				account.put(f, "sex".equals(f) ? v.replace("男", "1").replace("女", "0") : v.trim());
			}
		}
	}

	/**
	 * 149 登录:参数 username(用户名或手机号)、password(应用按输入原样发送)。对上时答复账户的字段(密码除外),
	 * passportResultCode 为 1,绑定的楼盘(表 userprojects)为条目 usernewcode(newcode_、projname_);
	 * 否则 result 000 和 message,passportResultCode 为 0。
	 */
	String login(Map<String, String> p) {
		Map<String, String> account = byName(p.get("username"));
		if (account == null || !account.get("password").equals(p.get("password"))) {
			return Xml.root().add("result", "000").add("message", "用户名或密码错误")
					.add("passportResultCode", "0").add("passportResultMsg", "用户名或密码错误").end();
		}
		StringBuilder empty = new StringBuilder();
		for (String field : REQUIRED) {
			String v = account.get(field);
			if (v == null || v.trim().length() == 0) {
				empty.append(empty.length() == 0 ? "" : ",").append(field);
			}
		}
		Xml x = Xml.root().add("result", "100").add("message", "登录成功")
				.add("passportResultCode", "1").add("passportResultMsg", "登录成功")
				.add("emptyFieldStr", empty).add("score_all", account.get("score"));
		for (Map.Entry<String, String> e : account.entrySet()) {
			if (!"password".equals(e.getKey())) {
				x.add(e.getKey(), e.getValue());
			}
		}
		for (Map<String, String> up : state.table("userprojects")) {
			if (up.get("userid").equals(account.get("userid"))) {
				Map<String, String> item = new LinkedHashMap<String, String>();
				item.put("newcode_", up.get("newcode"));
				item.put("projname_", up.get("projname"));
				x.item("usernewcode", item);
			}
		}
		return x.end();
	}

	/** 169 首页资料(IndexInfo):参数 userid;成功 8500 */
	String index(Map<String, String> p) {
		Map<String, String> a = state.find("accounts", "userid", p.get("userid"));
		if (a == null) {
			return Xml.root().add("result", "000").add("message", "用户不存在").end();
		}
		return Xml.root().add("result", "8500").add("message", "成功")
				.add("username", a.get("username")).add("realname", a.get("realname"))
				.add("license_url", a.get("license_url")).add("wallet_info_score", a.get("score"))
				.add("isApproved", a.get("isApproved")).add("NewisApproved", a.get("isApproved"))
				.add("approveStatus", a.get("approveStatus")).add("xfbUserType", a.get("xfbUserType"))
				.add("xfbUserTypeCn", a.get("xfbUserTypeCn")).add("guwen_channel", a.get("guwen_channel"))
				.add("is_qdds", a.get("is_qdds")).add("city", a.get("city")).end();
	}

	/** 53 退出登录(ExitResult):参数 userid;成功 100 */
	String logout(Map<String, String> p) {
		boolean known = state.find("accounts", "userid", p.get("userid")) != null;
		return Xml.root().add("result", known ? "100" : "000").end();
	}

	/** 31 手机号是否已注册(RegisterContents):未注册 000,已注册 100 */
	String phoneTaken(Map<String, String> p) {
		boolean taken = state.find("accounts", "telephone", p.get("mobilephone")) != null;
		return Xml.root().add("return_result", taken ? "100" : "000")
				.add("error_reason", taken ? "该手机号已被绑定" : "").end();
	}

	/** 34 用户名是否已注册(RegisterContents):未注册 000,已注册 100 */
	String usernameTaken(Map<String, String> p) {
		boolean taken = state.find("accounts", "username", p.get("username")) != null;
		return Xml.root().add("return_result", taken ? "100" : "000")
				.add("error_reason", taken ? "该用户名已被注册" : "").end();
	}

	/** 32 发注册验证码(RegisterContents):参数 mobilephone;发出 100 */
	String sendRegisterCode(Map<String, String> p) {
		String phone = p.get("mobilephone");
		if (!isMobile(phone)) {
			return Xml.root().add("return_result", "000").add("error_reason", "手机号码格式不正确").end();
		}
		newCode(phone);
		return Xml.root().add("return_result", "100").add("error_reason", "").end();
	}

	/** 33 核对注册验证码(RegisterContents):参数 mobilephone、verificationcode;对上 100 */
	String checkRegisterCode(Map<String, String> p) {
		boolean right = codeRight(p.get("mobilephone"), p.get("verificationcode"));
		return Xml.root().add("return_result", right ? "100" : "000")
				.add("error_reason", right ? "" : "验证码错误").end();
	}

	/**
	 * 30 注册(RegisterContentsResult):参数 mobilephone、verificationcode、username、password。
	 * 建一个经纪人账户(未认证,城市、楼盘待补),答复 return_result 100 和新 userid。
	 */
	String registerAccount(Map<String, String> p) {
		String phone = p.get("mobilephone");
		String reason = !codeRight(phone, p.get("verificationcode")) ? "验证码错误"
				: state.find("accounts", "username", p.get("username")) != null ? "该用户名已被注册"
				: state.find("accounts", "telephone", phone) != null ? "该手机号已被绑定"
				: p.get("password") == null || p.get("password").length() < 6 ? "密码太短" : null;
		if (reason != null) {
			return Xml.root().add("return_result", "000").add("error_reason", reason).end();
		}
		dropCode(phone);
		int max = 10000;
		for (Map<String, String> a : state.table("accounts")) {
			max = Math.max(max, Integer.parseInt(a.get("userid")));
		}
		Map<String, String> a = new LinkedHashMap<String, String>();
		a.put("userid", String.valueOf(max + 1));
		a.put("agentid", String.valueOf(max + 10001));
		a.put("username", p.get("username"));
		a.put("password", p.get("password"));
		a.put("telephone", phone);
		a.put("ismobilevalid", "1");
		a.put("isXfbUser", "1");
		a.put("xfbUserType", "0");
		a.put("xfbUserTypeCn", "经纪人");
		a.put("isApproved", "N");
		state.table("accounts").add(a);
		return Xml.root().add("return_result", "100").add("userid", a.get("userid"))
				.add("username", a.get("username")).add("mobilephone", phone).add("ismobilevalid", "1").end();
	}

	/**
	 * 151(注册第二步、通行证用户补资料,成功 6800,之后重新登录)和 150(补资料,成功 6900):
	 * 参数 userid、realname、telephone,151 还可带 username。151 之后账户成为本应用的用户。
	 */
	String complement(Map<String, String> p, String ok) {
		Map<String, String> a = state.find("accounts", "userid", p.get("userid"));
		if (a == null) {
			return Xml.root().add("result", "000").add("message", "用户不存在").end();
		}
		Map<String, String> other = state.find("accounts", "telephone", p.get("telephone"));
		if (other != null && other != a) {
			return Xml.root().add("result", "000").add("message", "该手机号已被绑定").end();
		}
		put(a, p, "username", "realname", "telephone");
		if ("6800".equals(ok)) {
			a.put("isXfbUser", "1");
			if (a.get("xfbUserType") == null) {
				a.put("xfbUserType", "0");
			}
		}
		return Xml.root().add("result", ok).add("message", "保存成功").add("userid", a.get("userid")).end();
	}

	/** 152 找回密码发验证码(Projname):参数 phone(已注册的手机号);发出 7000 */
	String sendResetCode(Map<String, String> p) {
		String phone = p.get("phone");
		if (state.find("accounts", "telephone", phone) == null) {
			return Xml.root().add("result", "000").add("message", "该手机号未注册").end();
		}
		newCode(phone);
		return Xml.root().add("result", "7000").add("message", "发送成功").end();
	}

	/** 153 重设密码(Projname):参数 phone、valcode、password;成功 7100 */
	String resetPassword(Map<String, String> p) {
		Map<String, String> a = state.find("accounts", "telephone", p.get("phone"));
		if (a == null || !codeRight(p.get("phone"), p.get("valcode"))) {
			return Xml.root().add("result", "000").add("message", "验证码错误").end();
		}
		dropCode(p.get("phone"));
		a.put("password", p.get("password"));
		return Xml.root().add("result", "7100").add("message", "密码重置成功").end();
	}

	/** 45 给手机号发验证码(Projname):参数 telephone;发出 2600 */
	String sendCode(Map<String, String> p) {
		String phone = p.get("telephone");
		if (!isMobile(phone)) {
			return Xml.root().add("result", "000").add("message", "手机号码格式不正确").end();
		}
		newCode(phone);
		return Xml.root().add("result", "2600").add("message", "发送成功").end();
	}

	/** 49 核对验证码(Projname):参数 telephone、valcode;对上 2800 */
	String checkCode(Map<String, String> p) {
		if (!codeRight(p.get("telephone"), p.get("valcode"))) {
			return Xml.root().add("result", "000").add("message", "验证码错误").end();
		}
		dropCode(p.get("telephone"));
		return Xml.root().add("result", "2800").add("message", "验证成功").end();
	}

	/**
	 * 40(本应用用户,成功 2700)和 43(其他用户,成功 3400)改资料:参数 userid、realname、telephone、mail(记作 email)、city、sex,
	 * 绑定楼盘的增删 AddNewCodeList、DelNewCodeList(逗号分隔的 newcode,记在表 userprojects)。
	 */
	String saveInfo(Map<String, String> p, String ok) {
		Map<String, String> a = state.find("accounts", "userid", p.get("userid"));
		if (a == null) {
			return Xml.root().add("result", "000").add("message", "用户不存在").end();
		}
		put(a, p, "realname", "telephone", "city", "sex");
		if (p.get("mail") != null && p.get("mail").trim().length() > 0) {
			a.put("email", p.get("mail").trim());
		}
		for (String code : p.getOrDefault("DelNewCodeList", "").split(",")) {
			state.table("userprojects").removeIf(r -> r.get("userid").equals(a.get("userid")) && r.get("newcode").equals(code));
		}
		for (String code : p.getOrDefault("AddNewCodeList", "").split(",")) {
			Map<String, String> project = state.find("projects", "newcode", code);
			if (project != null) {
				bind(a, project);
			}
		}
		return Xml.root().add("result", ok).add("message", "修改成功").end();
	}

	/** 38 头像(Projname):参数 userid、url(上传后的文件地址);成功 2100 */
	String avatar(Map<String, String> p) {
		Map<String, String> a = state.find("accounts", "userid", p.get("userid"));
		if (a == null || p.get("url") == null) {
			return Xml.root().add("result", "000").add("message", "头像上传失败").end();
		}
		a.put("license_url", p.get("url"));
		return Xml.root().add("result", "2100").add("message", "头像修改成功").end();
	}

	/** messagename=editpwd 改密码(PasswordInfo):参数 username、pwdold、pwdnew;成功 100 */
	String editPassword(Map<String, String> p) {
		Map<String, String> a = state.find("accounts", "username", p.get("username"));
		if (a == null || !a.get("password").equals(p.get("pwdold"))) {
			return Xml.root().add("return_result", "000").add("error_reason", "旧密码输入错误").end();
		}
		a.put("password", p.get("pwdnew"));
		return Xml.root().add("return_result", "100").add("error_reason", "").end();
	}

	/**
	 * 118 认证状态(QueryResult,列表根 usernewcode):参数 userid;成功 5400,带已提交的资料和一项绑定楼盘。
	 * isApproved/isSubmited 为 1/0,楼盘的 is_zygw_house_approve 为 Y/N。
	 */
	String attestStatus(Map<String, String> p) {
		Map<String, String> a = state.find("accounts", "userid", p.get("userid"));
		if (a == null) {
			return Xml.root().add("result", "000").add("message", "用户不存在").end();
		}
		boolean approved = "Y".equals(a.get("isApproved"));
		Map<String, String> bound = new LinkedHashMap<String, String>();
		bound.put("projname", a.get("bindprojname"));
		bound.put("newcode", a.get("bindnewcode"));
		bound.put("is_zygw_house_approve", approved ? "Y" : "N");
		return Xml.root().add("result", "5400").add("message", "成功")
				.add("isApproved", approved ? "1" : "0").add("isSubmited", a.get("approveStatus") != null || approved ? "1" : "0")
				.add("id_card_url", a.get("id_card_url")).add("card_url", a.get("card_url"))
				.add("license_url", a.get("license_url")).add("enter_invite_code", a.get("invite_code"))
				.add("city", a.get("city")).add("company", a.get("company")).add("sex", a.get("sex"))
				.item("usernewcode", bound).end();
	}

	/** 36 按名称找城市里的楼盘(OfProjectInfoTishi,列表根 house):参数 pname、city;括号里显示区域 */
	String searchProjects(Map<String, String> p) {
		String name = p.get("pname") == null ? "" : p.get("pname").trim();
		Xml x = Xml.root().add("result", "100");
		for (Map<String, String> pr : state.table("projects")) {
			if (pr.get("city").equals(p.get("city")) && pr.get("projname").contains(name)) {
				Map<String, String> house = new LinkedHashMap<String, String>();
				house.put("newcode", pr.get("newcode"));
				house.put("projname", pr.get("projname"));
				house.put("address", pr.get("address"));
				house.put("operastion_cn", pr.get("district"));
				x.item("house", house);
			}
		}
		return x.end();
	}

	/**
	 * 158 提交身份认证(Attest):参数 userid、realname、sex、city、company、newcode、invite_code 和三张照片的地址
	 * (id_card_url、card_url、license_url)。楼盘须在所选城市;成功 3500,账户进入审核中(approving)并绑定该楼盘(bindnewcode 和表 userprojects)。
	 */
	String attest(Map<String, String> p) {
		Map<String, String> a = state.find("accounts", "userid", p.get("userid"));
		Map<String, String> project = state.find("projects", "newcode", p.get("newcode"));
		String error = a == null ? "用户不存在"
				: project == null || !project.get("city").equals(p.get("city")) ? "请选择所在城市的楼盘"
				: p.get("id_card_url") == null || p.get("card_url") == null || p.get("license_url") == null ? "请先上传图片" : null;
		if (error != null) {
			return Xml.root().add("result", "000").add("message", error).end();
		}
		put(a, p, "realname", "sex", "city", "company", "newcode", "invite_code", "id_card_url", "card_url", "license_url");
		Map<String, String> city = state.find("cities", "city", p.get("city"));
		if (city != null) {
			a.put("citysuo", city.get("citysuo"));
		}
		a.put("projname", project.get("projname"));
		a.put("bindnewcode", project.get("newcode"));
		a.put("bindprojname", project.get("projname"));
		bind(a, project);
		a.put("isApproved", "N");
		a.put("approveStatus", "approving");
		return Xml.root().add("result", "3500").add("message", "提交成功").end();
	}

	/** 账户绑定楼盘:表 userprojects 里还没有这一行就加一行 */
	private void bind(Map<String, String> a, Map<String, String> project) {
		for (Map<String, String> r : state.table("userprojects")) {
			if (r.get("userid").equals(a.get("userid")) && r.get("newcode").equals(project.get("newcode"))) {
				return;
			}
		}
		Map<String, String> up = new LinkedHashMap<String, String>();
		up.put("userid", a.get("userid"));
		up.put("newcode", project.get("newcode"));
		up.put("projname", project.get("projname"));
		state.table("userprojects").add(up);
	}

	/**
	 * 242 注销置业顾问身份(Result):参数 userid;只有已认证(isApproved 为 Y)的经纪人能注销。
	 * 成功 13400,账户回到未认证、解除绑定的楼盘,要用时重新认证。
	 */
	String cancelConsultant(Map<String, String> p) {
		Map<String, String> a = state.find("accounts", "userid", p.get("userid"));
		if (a == null || !"Y".equals(a.get("isApproved"))) {
			return Xml.root().add("result", "000").add("message", a == null ? "用户不存在" : "您还不是置业顾问").end();
		}
		a.put("isApproved", "N");
		a.remove("approveStatus");
		a.put("hasbind", "0");
		a.put("bindnewcode", "");
		a.put("bindprojname", "");
		return Xml.root().add("result", "13400").add("message", "注销成功").end();
	}

	/** 211 首页广告(AdInfo,列表根 one):参数 userid;用户所在城市的和不限城市(city 为空)的广告,成功 11300 */
	String ads(Map<String, String> p) {
		Map<String, String> a = state.find("accounts", "userid", p.get("userid"));
		if (a == null) {
			return Xml.root().add("result", "000").add("message", "用户不存在").end();
		}
		Xml x = Xml.root().add("result", "11300").add("message", "成功");
		for (Map<String, String> ad : state.table("ads")) {
			String city = ad.get("city");
			if (city == null || city.length() == 0 || city.equals(a.get("city"))) {
				Map<String, String> one = new LinkedHashMap<String, String>();
				one.put("title", ad.get("title"));
				one.put("pic", ad.get("pic"));
				one.put("link", ad.get("link"));
				x.item("one", one);
			}
		}
		return x.end();
	}

	/** 376 置业顾问在服务器上的私客(CustomerInfo,列表根 client),首页据此补进本机客户:参数 zygwid;成功 19401 */
	String homeCustomers(Map<String, String> p) {
		if (state.find("accounts", "userid", p.get("zygwid")) == null) {
			return Xml.root().add("result", "000").add("message", "用户不存在").end();
		}
		Xml x = Xml.root().add("result", "19401").add("message", "成功");
		for (Map<String, String> c : state.table("customers")) {
			if (p.get("zygwid").equals(c.get("zygw_id"))) {
				Map<String, String> client = new LinkedHashMap<String, String>();
				client.put("clientid", c.get("clientid"));
				client.put("realname", c.get("realname"));
				client.put("mobile", c.get("mobile"));
				client.put("sex", c.get("gender"));
				client.put("chatusername", c.get("im_username"));
				client.put("status", c.get("status"));
				client.put("add_time", c.get("addtime"));
				client.put("update_time", c.get("updatetime"));
				client.put("zygwid", c.get("zygw_id"));
				x.item("client", client);
			}
		}
		return x.end();
	}

	/** 246 读推送设置(Result):参数 userid、itemname;configvalue 为 y/n,成功 11500 */
	String getPushConfig(Map<String, String> p) {
		Map<String, String> a = state.find("accounts", "userid", p.get("userid"));
		if (a == null || p.get("itemname") == null) {
			return Xml.root().add("result", "000").add("message", "参数错误").end();
		}
		String v = a.get("config_" + p.get("itemname"));
		return Xml.root().add("result", "11500").add("message", "成功").add("configvalue", v == null ? "y" : v).end();
	}

	/** 247 改推送设置(Result):参数 userid、itemname、itemvalue(y/n);成功 11600 */
	String setPushConfig(Map<String, String> p) {
		Map<String, String> a = state.find("accounts", "userid", p.get("userid"));
		String v = p.get("itemvalue");
		if (a == null || p.get("itemname") == null || !("y".equals(v) || "n".equals(v))) {
			return Xml.root().add("result", "000").add("message", "参数错误").end();
		}
		a.put("config_" + p.get("itemname"), v);
		return Xml.root().add("result", "11600").add("message", "设置成功").end();
	}

	/** messagename=getConfig 是否接收应答请求(AnswerSettingInfo):参数 userid;sendflag 1/0 */
	String getAnswerConfig(Map<String, String> p) {
		Map<String, String> a = state.find("accounts", "userid", p.get("userid"));
		if (a == null) {
			return Xml.root().add("root", "0").end();
		}
		return Xml.root().add("sendflag", a.get("sendflag") == null ? "1" : a.get("sendflag")).end();
	}

	/** messagename=setConfig 改应答请求(AnswerSettingInfo):参数 userid、sendflag(1/0);root 为 1 成功、0 失败 */
	String setAnswerConfig(Map<String, String> p) {
		Map<String, String> a = state.find("accounts", "userid", p.get("userid"));
		String v = p.get("sendflag");
		if (a == null || !("1".equals(v) || "0".equals(v))) {
			return Xml.root().add("root", "0").end();
		}
		a.put("sendflag", v);
		return Xml.root().add("root", "1").end();
	}

	/** 371 房屋调价提醒(OnsaleProjSet):参数 userid;关闭时 outcode 100、outmessage have,打开时 101、no */
	String getOnsalePush(Map<String, String> p) {
		Map<String, String> a = state.find("accounts", "userid", p.get("userid"));
		if (a == null) {
			return Xml.root().add("outcode", "000").add("outmessage", "用户不存在").end();
		}
		boolean off = "0".equals(a.get("onsale_push"));
		return Xml.root().add("outcode", off ? "100" : "101").add("outmessage", off ? "have" : "no").end();
	}

	/** 370 开关房屋调价提醒(OnsaleProjSet):参数 UserID、Type(1 打开、0 关闭);成功 outcode 100 */
	String setOnsalePush(Map<String, String> p) {
		Map<String, String> a = state.find("accounts", "userid", p.get("UserID"));
		String type = p.get("Type");
		if (a == null || !("1".equals(type) || "0".equals(type))) {
			return Xml.root().add("outcode", "000").add("outmessage", "参数错误").end();
		}
		a.put("onsale_push", type);
		return Xml.root().add("outcode", "100").add("outmessage", "设置成功").end();
	}

	/**
	 * messagename=feeback 意见反馈(QueryResult):参数 username、city、email、tel、comment 和手机信息,原样记进 feedbacks。
	 * 成功 100;没有内容 000;同一用户相同内容 002。
	 */
	String feedback(Map<String, String> p) {
		String comment = p.get("comment") == null ? "" : p.get("comment").trim();
		if (comment.length() == 0) {
			return Xml.root().add("result", "000").add("message", "请输入反馈内容").end();
		}
		for (Map<String, String> f : state.table("feedbacks")) {
			if (comment.equals(f.get("comment")) && String.valueOf(p.get("username")).equals(f.get("username"))) {
				return Xml.root().add("result", "002").add("message", "相同内容不能重复提交").end();
			}
		}
		Map<String, String> f = new LinkedHashMap<String, String>(p);
		f.remove("messagename");
		f.put("comment", comment);
		state.table("feedbacks").add(f);
		return Xml.root().add("result", "100").add("message", "提交成功").end();
	}

	/** 点分版本号比较:"1.10" 比 "1.9" 新 */
	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "")) : 0)
					- (i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "")) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/**
	 * 版本的安装包:服务器上没有真实的 apk,生成一个 zip(内含版本号和更新说明)代替,放进 State 的文件里供下载。
	 */
	private int packageOf(Map<String, String> v) throws Exception {
		Integer id = packages.get(v.get("version"));
		if (id == null) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write((v.get("version") + "\n" + v.get("description") + "\n").getBytes("UTF-8"));
			zip.closeEntry();
			zip.close();
			id = state.putFile(bytes.toByteArray());
			packages.put(v.get("version"), id);
		}
		return id;
	}

	/**
	 * 1 检查更新(Upgrade):参数 os、av(客户端版本)。表 appversions 里比 av 新的最高版本:HasNew true 及其版本、
	 * 大小、说明和下载地址(http://本服务器/stubfiles/编号/文件名);其间有强制版本(force 1)时 IsUpdate 为 1。
	 * 没有更新时 HasNew false;av 低于 minversion(停用的旧版本)时再加 AllEnd true。
	 */
	String checkUpdate(Map<String, String> p) throws Exception {
		String av = p.get("av");
		if (!"android".equals(p.get("os")) || av == null || !av.matches("[\\d.]+")) {
			return Xml.root().add("HasNew", "").add("message", "参数错误").end();
		}
		Map<String, String> latest = null;
		boolean force = false;
		for (Map<String, String> v : state.table("appversions")) {
			if (compareVersion(v.get("version"), av) > 0) {
				force |= "1".equals(v.get("force"));
				if (latest == null || compareVersion(v.get("version"), latest.get("version")) > 0) {
					latest = v;
				}
			}
		}
		if (latest == null) {
			boolean ended = false;
			for (Map<String, String> v : state.table("appversions")) {
				ended |= v.get("minversion") != null && compareVersion(av, v.get("minversion")) < 0;
			}
			return Xml.root().add("HasNew", "false").add("AllEnd", ended ? "true" : "false").end();
		}
		int id = packageOf(latest);
		// Size is that of the generated zip, not of a real installer, so it stays small and is
		// often shown in B.
		long size = state.file(id).length;
		return Xml.root().add("HasNew", "true").add("NewVersion", latest.get("version"))
				.add("IsUpdate", force ? "1" : "0").add("Size", size < 1024 ? size + "B" : size / 1024 + "KB")
				.add("Description", latest.get("description")).add("AllEnd", "false")
				.add("Url", server.address() + Server.FILES + id + "/" + latest.get("file")).end();
	}

	/**
	 * 192 我的二维码(MyscanningInfo):参数 userid;已绑定楼盘的置业顾问才有店铺。dianpu_url 为店铺(绑定楼盘页带上置业顾问)地址,
	 * dianpu_qrcode_url 为它的二维码图片地址;成功 9500。
	 */
	String myQrCode(Map<String, String> p) throws Exception {
		Map<String, String> a = state.find("accounts", "userid", p.get("userid"));
		if (a == null || a.get("bindnewcode") == null || a.get("bindnewcode").length() == 0) {
			return Xml.root().add("result", "000").add("message", a == null ? "用户不存在" : "绑定楼盘后才有店铺二维码").end();
		}
		String shop = "http://m.newhomes.example/xf/" + a.get("citysuo") + "/" + a.get("bindnewcode") + ".html?zygwId=" + a.get("userid");
		Integer id = qrcodes.get(shop);
		if (id == null) {
			id = state.putFile(QrCode.png(shop));
			qrcodes.put(shop, id);
		}
		return Xml.root().add("result", "9500").add("message", "成功").add("dianpu_url", shop)
				.add("dianpu_qrcode_url", server.address() + Server.FILES + id).add("license_url", a.get("license_url")).end();
	}
}
