package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/**
 * 账户的各项工作,各走一遍真实界面:登录与退出、注册、找回密码、改密码……
 * 短信验证码由服务器保存,测试从服务器状态(表 smscodes)里读。
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private Server server;
	private Map<String, String> account;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		account = AppTests.account(server);
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	private static <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c, new Intent()).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** 等 from 启动下一个界面,它必须是 expected */
	private static Intent started(final Activity from, Class<?> expected) throws Exception {
		final Intent[] next = new Intent[1];
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** 服务器给这个手机号发的验证码(等它发出) */
	private String smsCode(final String phone) throws Exception {
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.state.find("smscodes", "telephone", phone) != null;
			}
		});
		return server.state.find("smscodes", "telephone", phone).get("code");
	}

	/** 在登录页输入数据文件里的账户登录,到首页 */
	private void login() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_username, account.get("username"));
		type(login, R.id.et_password, account.get("password"));
		click(login, R.id.btn_login);
		started(login, IndexActivity.class);
	}

	@Test
	public void logInThenLogOutFromSettings() throws Exception {
		login();
		assertEquals(true, AgentApp.getSelf().isLogined());
		final MoreActivity more = open(MoreActivity.class);
		click(more, R.id.btn_exit1);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		started(more, LoginActivity.class);
		assertFalse(AgentApp.getSelf().isLogined());
	}

	@Test
	public void registerWithSmsCodeIsLoggedIn() throws Exception {
		final RegisterNewActivity reg = open(RegisterNewActivity.class);
		String phone = "13900000009";
		type(reg, R.id.et_username, "newagent");
		// 离开用户名一栏时查用户名是否已注册
		reg.findViewById(R.id.et_username).requestFocus();
		reg.findViewById(R.id.et_password).requestFocus();
		type(reg, R.id.et_password, "pass1234");
		type(reg, R.id.et_name, "李华");
		type(reg, R.id.et_phone, phone);
		click(reg, R.id.btn_send_code);
		type(reg, R.id.et_code, smsCode(phone));
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reg.usernameRight && reg.sendCodeRight;
			}
		});
		click(reg, R.id.btn_submit);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AgentApp.getSelf().isLogined();
			}
		});
		Map<String, String> created = server.state.find("accounts", "username", "newagent");
		assertNotNull(created);
		assertEquals("李华", created.get("realname"));
		assertEquals(phone, created.get("telephone"));
		assertEquals(created.get("userid"), AgentApp.getSelf().getUserInfo_Xfb().userid);
		// 注册成功的提示:"取消"去个人资料
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		started(reg, UserInfoNewActivity.class);
	}

	@Test
	public void resetPasswordWithSmsCodeThenLogsIn() throws Exception {
		ResetPasswordActivity reset = open(ResetPasswordActivity.class);
		String phone = account.get("telephone");
		type(reset, R.id.et_phone, phone);
		click(reset, R.id.btn_send_code);
		type(reset, R.id.et_code, smsCode(phone));
		type(reset, R.id.et_password, "newpass99");
		click(reset, R.id.btn_submit);
		started(reset, IndexActivity.class);
		assertEquals("newpass99", account.get("password"));
		assertEquals(account.get("userid"), AgentApp.getSelf().getUserInfo_Xfb().userid);
	}

	@Test
	public void changePasswordFromSettings() throws Exception {
		login();
		final UpdatePwdActivity upd = open(UpdatePwdActivity.class);
		type(upd, R.id.et_old_pwd, account.get("password"));
		type(upd, R.id.et_new_pwd, "changed77");
		type(upd, R.id.et_confirm, "changed77");
		click(upd, R.id.btn_sub);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return upd.isFinishing();
			}
		});
		assertEquals("changed77", account.get("password"));
		assertEquals("changed77", AgentApp.getSelf().getUserInfo_Xfb().password);
	}
}
