/*
 * Static helpers shared by the Robolectric tests. They start the stub server on a free port and
 * point the app at it through a system property. They log in an account from the data file the way
 * the login screen does. They also poll a condition while draining the main looper. The expected
 * order is startServer, then login or the login screen, then stop in tearDown.
 */
package solrinor.app.xfb;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.solvivo.solrinor.AgentApp;

import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.net.NetConstants;
import stubserver.Server;

/**
 * 测试共用:启动本地服务器(stubs/server)并让应用指向它;等待异步任务的结果。
 */
public final class AppTests {

	private AppTests() {
	}

	/** 在空闲端口启动服务器,并用 solvivo.server 把应用的请求指向它。用完调用 stop()。 */
	public static Server startServer() throws Exception {
		Server server = new Server();
		int port = server.start(0);
		System.setProperty(NetConstants.SERVER_PROPERTY, "http://127.0.0.1:" + port);
		return server;
	}

	public static void stop(Server server) {
		// The property is cleared even when server is null, so a later test never sees an address
		// left over from this one.
		System.clearProperty(NetConstants.SERVER_PROPERTY);
		if (server != null) {
			server.stop();
		}
	}

	/** 数据文件里的经纪人账户 */
	public static Map<String, String> account(Server server) {
		// The row returned is the server's own map, so tests that put into it change the server
		// data, and they see the server's later writes.
		return server.state.table("accounts").get(0);
	}

	/**
	 * AsyncTask 的结果在其线程结束、主线程 looper 空闲之后才到:反复让主 looper 空闲,直到条件成立(最多 30 秒)。
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Each round drains the main looper so posted results run, then checks the condition.
			// Between rounds it sleeps 20 ms so background threads can progress, and it gives up
			// after 30000 ms with an AssertionError.
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 30 s");
			}
			Thread.sleep(20);
		}
	}

	/** 经登录接口 149 登录数据文件里的经纪人,并像登录界面那样保存用户 */
	public static AgentApp login(Server server) throws Exception {
		return login(server, account(server).get("username"));
	}

	/** 以数据文件里用户名为 username 的账户登录 */
	public static AgentApp login(Server server, String username) throws Exception {
		Map<String, String> account = server.state.find("accounts", "username", username);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", account.get("username"));
		map.put("password", account.get("password"));
		// Only username and password are sent, and the reply is parsed into a UserInfo.
		UserInfo u = HttpApi.getBeanByPullXml("149.aspx", map, UserInfo.class);
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		// The stored user gets the data file's plain password and a trimmed city before it is
		// handed to the app.
		u.password = account.get("password");
		u.city = u.city.trim();
		app.setUserInfo_Xfb(u);
		app.getSettingManager_Xfb().saveLoginInfo(account.get("username"), account.get("password"), true);
		app.setLogined(true);
		return app;
	}
}
