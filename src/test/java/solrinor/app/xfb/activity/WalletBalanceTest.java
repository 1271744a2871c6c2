/*
 * Checks the wallet screen against the stub server's seeded account, then walks into the statement
 * list and one statement's detail, and finally switches the same list to the red-packet tab. Each
 * screen is built from the intent the previous one started, found through WalletLogin.waitStarted.
 * Every server-backed value is polled because loading is asynchronous. The list view is reused
 * across tabs, so the row count is the signal that the second data set has replaced the first.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/** 钱包:余额和红包来自服务器;资金明细列出服务器的明细,点一条看详情;红包明细标签列出红包收支。 */
@RunWith(RobolectricTestRunner.class)
public class WalletBalanceTest {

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
	public void showsBalanceStatementsAndOneDetail() throws Exception {
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		// 可用余额 100 加可用红包 20(历史红包不算)
		WalletLogin.waitText(wallet, R.id.tv_total, "120.0");
		// Once the total shows, both parts it was summed from are already set, so these are
		// asserted without waiting.
		assertEquals("100.0", ((TextView) wallet.findViewById(R.id.tv_money_num)).getText().toString());
		assertEquals("20.0", ((TextView) wallet.findViewById(R.id.tv_red_pac_num)).getText().toString());

		wallet.findViewById(R.id.rl_financial_details).performClick();
		Intent next = WalletLogin.waitStarted(wallet);
		final FinancialListActivity list = Robolectric.buildActivity(FinancialListActivity.class, next).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.lv_financial);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 1;
			}
		});
		// Rows are built through the adapter with no convert view, giving a fresh row for the
		// field checks and for the click.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("+100.00", ((TextView) row.findViewById(R.id.tv_score)).getText().toString());
		row.performClick();
		FinancialDetailsActivity detail = Robolectric
				.buildActivity(FinancialDetailsActivity.class, WalletLogin.waitStarted(list)).setup().get();
		assertEquals("订单类型：入账-充值", ((TextView) detail.findViewById(R.id.tv_type)).getText().toString());
		assertEquals("交易单号：20261201102000001", ((TextView) detail.findViewById(R.id.tv_number)).getText().toString());

		// The list view stays the same after the tab switch; a count of 2 tells the red-packet
		// entries apart from the single statement.
		list.findViewById(R.id.btn_redbag).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 2;
			}
		});
		// 新的在前:竞价用掉的 5 元
		row = lv.getAdapter().getView(0, null, lv);
		assertEquals("竞价使用红包", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("-5.00", ((TextView) row.findViewById(R.id.tv_score)).getText().toString());
	}
}
