package stubserver;

import java.util.Map;

/**
 * 账户区:登录(149)。账户在表 accounts 里(数据文件的 <accounts><account .../></accounts>),
 * 字段名就是 UserInfo 的字段名。
 */
public class AccountArea {

	/** 登录后要有的资料:为空的字段名列在 emptyFieldStr 里,应用据此转去完善信息 */
	private static final String[] REQUIRED = { "username", "realname", "telephone", "city", "newcode" };

	private State state;

	public void register(Server s) {
		state = s.state;
		s.on("149.aspx", this::login);
	}

	/**
	 * 149 登录:参数 username、password(应用按输入原样发送)。对上时答复账户的字段(密码除外),
	 * passportResultCode 为 1;否则 result 000 和 message,passportResultCode 为 0。
	 */
	String login(Map<String, String> p) {
		Map<String, String> account = state.find("accounts", "username", p.get("username"));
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
				.add("emptyFieldStr", empty);
		for (Map.Entry<String, String> e : account.entrySet()) {
			if (!"password".equals(e.getKey())) {
				x.add(e.getKey(), e.getValue());
			}
		}
		return x.end();
	}
}
