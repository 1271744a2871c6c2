package solrinor.app.xfb.activity;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import com.solvivo.solrinor.AgentApp;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.HttpApi;
import stubserver.Server;

/**
 * 客户测试共用:经登录接口 149 登录数据文件里的经纪人,并像登录界面那样保存用户。
 */
public final class CustLogin {

	private CustLogin() {
	}

	public static AgentApp login(Server server) throws Exception {
		return login(server, AppTests.account(server).get("username"));
	}

	/** 以数据文件里用户名为 username 的账户登录 */
	static AgentApp login(Server server, String username) throws Exception {
		Map<String, String> account = server.state.find("accounts", "username", username);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", account.get("username"));
		map.put("password", account.get("password"));
		UserInfo u = XmlParserManager.getBean(HttpApi.getString("149.aspx", map), UserInfo.class);
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		u.password = account.get("password");
		u.city = u.city.trim();
		app.setUserInfo_Xfb(u);
		app.getSettingManager_Xfb().saveLoginInfo(account.get("username"), account.get("password"), true);
		app.setLogined(true);
		return app;
	}
}
