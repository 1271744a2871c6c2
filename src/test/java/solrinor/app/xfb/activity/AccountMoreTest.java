package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
 * 账户的其余工作:注销置业顾问身份、首页与"我的"、消息设置、关于与反馈、检查更新、我的二维码。
 * 每个测试先在登录页登录数据文件里的账户。
 */
@RunWith(RobolectricTestRunner.class)
public class AccountMoreTest {

	private Server server;
	private Map<String, String> account;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		account = AppTests.account(server);
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_username, account.get("username"));
		type(login, R.id.et_password, account.get("password"));
		click(login, R.id.btn_login);
		started(login, IndexActivity.class);
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	private static <T extends Activity> T open(Class<T> c) {
		return open(c, new Intent());
	}

	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 等 from 启动下一个界面,它必须是 expected(Object.class:交给设备的隐式 intent) */
	private static Intent started(final Activity from, Class<?> expected) throws Exception {
		final Intent[] next = new Intent[1];
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		if (expected != Object.class) {
			assertEquals(expected.getName(), next[0].getComponent().getClassName());
		}
		return next[0];
	}

	private static void finished(final Activity a) throws Exception {
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	@Test
	public void cancelConsultantIdentityFromSettings() throws Exception {
		MoreActivity more = open(MoreActivity.class);
		assertEquals(View.VISIBLE, more.findViewById(R.id.ll_cancle_attest_id).getVisibility());
		click(more, R.id.rl_cancle_attest_id);
		CancleConsultantActivity cancel = open(CancleConsultantActivity.class, started(more, CancleConsultantActivity.class));
		click(cancel, R.id.btn_cancle);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		finished(cancel);
		assertEquals("N", account.get("isApproved"));
		assertEquals("", account.get("bindnewcode"));
		// 设置页重新取资料后不再给出注销
		final MoreActivity again = open(MoreActivity.class);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return again.findViewById(R.id.ll_cancle_attest_id).getVisibility() == View.GONE;
			}
		});
		assertEquals("N", AgentApp.getSelf().getUserInfo_Xfb().isApproved);
	}
}
