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
 * 店铺区测试共用:经真实的登录接口(149)登录,并像登录界面那样保存用户。
 */
final class ShopLogin {

	private ShopLogin() {
	}

	static UserInfo login(Server server) throws Exception {
		Map<String, String> account = AppTests.account(server);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", account.get("username"));
		map.put("password", account.get("password"));
		UserInfo u = XmlParserManager.getBean(HttpApi.getString("149.aspx", map), UserInfo.class);
		u.password = account.get("password");
		u.city = u.city.trim();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		app.setUserInfo_Xfb(u);
		app.getSettingManager_Xfb().saveLoginInfo(account.get("username"), account.get("password"), true);
		app.setLogined(true);
		return u;
	}
}
