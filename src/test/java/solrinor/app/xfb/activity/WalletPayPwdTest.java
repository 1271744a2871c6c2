/*
 * Sets the payment password through the SMS flow, then changes it, checking the stub server's
 * stored value after each step. payPasswordFromWallet opens a fresh wallet, waits until the app's
 * cached wallet info reports the expected set state, and follows the header menu's
 * payment-password entry; which screen starts depends on that state. The change step first uses a
 * wrong old password, which must leave the stored value untouched, then retries with the right
 * one.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.content.Intent;
import android.widget.EditText;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/** 支付密码:钱包里凭短信验证码设置,回到钱包后改成新的(旧密码不对时不改)。 */
@RunWith(RobolectricTestRunner.class)
public class WalletPayPwdTest {

	private Server server;
	private AgentApp app;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		// The app is kept so the menu popup and the cached wallet info can be read through it.
		app = AppTests.login(server);
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	/** 打开钱包,等钱包信息到了,从右上角菜单点“支付密码”,返回下一个界面 */
	private Intent payPasswordFromWallet(final String isSet) throws Exception {
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		// Waiting for the exact flag makes the menu route on fresh data; after the password is
		// set, the second call waits for "true".
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app.getMyWalletInfo() != null && isSet.equals(app.getMyWalletInfo().UserPayPasswordIsSet);
			}
		});
		wallet.findViewById(R.id.ll_header_right).performClick();
		// The menu opens as a popup window, which is found through the application's shadow.
		Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rl_paypassword)
				.performClick();
		return WalletLogin.waitStarted(wallet);
	}

	@Test
	public void setsThePasswordBySmsThenChangesIt() throws Exception {
		Intent next = payPasswordFromWallet("false");
		assertEquals("setpwd", next.getStringExtra("from"));
		MyMoneyPayPwdActivity set = Robolectric.buildActivity(MyMoneyPayPwdActivity.class, next).setup().get();
		((EditText) set.findViewById(R.id.et_pwd)).setText("135790");
		((EditText) set.findViewById(R.id.et_again_pwd)).setText("135790");
		set.findViewById(R.id.btn_code).performClick();
		// The countdown confirms the code request reached the server before its code is read.
		WalletLogin.waitText(set, R.id.btn_code, "(60)重新获取");
		((EditText) set.findViewById(R.id.et_code))
				.setText(server.state.find("walletcodes", "MobilePhone", "13800000001").get("Code"));
		set.findViewById(R.id.btn_pay_pwd).performClick();
		// 设好后回到钱包
		assertEquals(MyWalletActivity.class.getName(), WalletLogin.waitStarted(set).getComponent().getClassName());
		// The later assertions read this same map, so they rely on the server updating the row in
		// place.
		Map<String, String> w = server.state.find("wallets", "userid", "10001");
		assertEquals("135790", w.get("paypwd"));

		final UpdatePayPwdActivity change = Robolectric.buildActivity(UpdatePayPwdActivity.class, payPasswordFromWallet("true"))
				.setup().get();
		((EditText) change.findViewById(R.id.et_old_pwd)).setText("000000");
		((EditText) change.findViewById(R.id.et_new_pay_pwd)).setText("246801");
		((EditText) change.findViewById(R.id.et_again_pay_pwd)).setText("246801");
		change.findViewById(R.id.btn_update_success).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls the toast text for the rejection message.
				return "旧密码不正确".equals(WalletLogin.lastToast());
			}
		});
		// The failed attempt must leave the stored password unchanged.
		assertEquals("135790", w.get("paypwd"));
		((EditText) change.findViewById(R.id.et_old_pwd)).setText("135790");
		change.findViewById(R.id.btn_update_success).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return change.isFinishing();
			}
		});
		assertEquals("246801", w.get("paypwd"));
	}
}
