/*
 * Places a recharge order and confirms the app hands it to the external payment app, while the
 * stub server keeps it unpaid and the balance unchanged. The test then records the payment on the
 * server itself. The payment-result screen is driven directly through onResp; it finishes and
 * opens the statement list, which must then show the new credit at the top. The balance is checked
 * on the server row both before and after.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.R;
import com.solvivo.solrinor.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import solrinor.app.xfb.AppTests;
import stubserver.Server;
import stubserver.WalletArea;

/** 充值:下单后订单未支付、余额不变;测试自己记为已支付后,支付结果页转到资金明细,列出这笔充值。 */
@RunWith(RobolectricTestRunner.class)
public class WalletRechargeTest {

	private Server server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		AppTests.login(server);
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	@Test
	public void orderStaysUnpaidUntilPaidThenTheStatementShows() throws Exception {
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		((EditText) recharge.findViewById(R.id.et_money)).setText("50");
		recharge.findViewById(R.id.rl_app_pay).performClick();
		// 订单交给支付宝
		Intent pay = WalletLogin.waitStarted(recharge);
		// The payment leaves the app as an intent action, not as one of the app's own activities.
		assertEquals("com.alipay.mobilepay.android", pay.getAction());
		Map<String, String> order = server.state.table("payorders").get(0);
		// The order number ties the order info handed out to the server's order row.
		assertTrue(pay.getStringExtra("order_info").contains(order.get("orderNo")));
		assertEquals("unpaid", order.get("status"));
		assertEquals("50.00", order.get("amount"));
		assertEquals("100.00", server.state.find("wallets", "userid", "10001").get("avaliable_money"));

		// The test records the payment on the server side, and the call must report success.
		assertTrue(WalletArea.markPaid(server.state, order.get("orderNo")));
		WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		result.onResp(new BaseResp() {
			public int getType() {
				return 5;
			}
		});
		assertTrue(result.isFinishing());
		FinancialListActivity list = Robolectric.buildActivity(FinancialListActivity.class, WalletLogin.waitStarted(result))
				.setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.lv_financial);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Two rows are expected: the seeded statement plus the new recharge, with the
				// newest at row 0.
				return lv.getAdapter().getCount() == 2;
			}
		});
		TextView money = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_score);
		assertEquals("+50.00", money.getText().toString());
		// The server balance must now be 100 + 50 = 150.
		assertEquals("150.00", server.state.find("wallets", "userid", "10001").get("avaliable_money"));
	}
}
