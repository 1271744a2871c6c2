/*
 * Checks the login request 149.aspx, made through HttpApi, against a stub server started fresh for
 * each test. setUp starts the server on a free port, points NetConstants.SERVER_PROPERTY at it and
 * takes the first account row as the expected data; tearDown clears the property and stops the
 * server. The three tests cover the right password, a wrong password and an unknown user.
 */
package solrinor.app.xfb.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.utils.StringUtils;
import stubserver.Server;

/**
 * 登录 149.aspx:HttpApi 经 solvivo.server 访问本地服务器(stubs/server),账户来自 stubs/server-data.xml。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpApiLoginTest {

	private Server server;
	private Map<String, String> account;

	@Before
	public void setUp() throws Exception {
		server = new Server();
		// Port 0 lets the system choose; the port actually bound is returned and put into the
		// address.
		int port = server.start(0);
		System.setProperty(NetConstants.SERVER_PROPERTY, "http://127.0.0.1:" + port);
		account = server.state.table("accounts").get(0);
	}

	@After
	public void tearDown() {
		// The property is cleared before the server stops, so nothing after this test reaches the
		// dead address through it.
		System.clearProperty(NetConstants.SERVER_PROPERTY);
		server.stop();
	}

	private UserInfo login(String username, String password) throws Exception {
		// 和登录界面一样的参数
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		map.put("password", password);
		// The answer comes back parsed into a UserInfo, whose fields the tests compare with the
		// account row.
		return HttpApi.getBeanByPullXml("149.aspx", map, UserInfo.class);
	}

	@Test
	public void rightPasswordGivesTheAccount() throws Exception {
		UserInfo u = login(account.get("username"), account.get("password"));
		assertNotNull(u);
		// "1" marks a good login; the wrong-password test expects any other value.
		assertEquals("1", u.passportResultCode);
		assertEquals(account.get("userid"), u.userid);
		assertEquals(account.get("username"), u.username);
		assertEquals(account.get("realname"), u.realname);
		assertEquals(account.get("telephone"), u.telephone);
		assertEquals(account.get("city"), u.city);
		assertEquals(account.get("isXfbUser"), u.isXfbUser);
		assertEquals(account.get("xfbUserType"), u.xfbUserType);
		// 资料齐全:登录界面直接进首页
		assertTrue(StringUtils.isNullOrEmpty(u.emptyFieldStr));
		// 答复里没有密码
		assertTrue(StringUtils.isNullOrEmpty(u.password));
	}

	@Test
	public void wrongPasswordGivesTheError() throws Exception {
		UserInfo u = login(account.get("username"), account.get("password") + "x");
		assertNotNull(u);
		assertFalse("1".equals(u.passportResultCode));
		// A refused login still yields a UserInfo, carrying result "000" and the message, with
		// userid left empty.
		assertEquals("000", u.result);
		assertEquals("用户名或密码错误", u.message);
		assertTrue(StringUtils.isNullOrEmpty(u.userid));
	}

	@Test
	public void unknownUserGivesTheError() throws Exception {
		UserInfo u = login(account.get("username") + "x", account.get("password"));
		assertNotNull(u);
		// An unknown name gets the same "000" result; its message is not checked.
		assertEquals("000", u.result);
		assertTrue(StringUtils.isNullOrEmpty(u.userid));
	}
}
