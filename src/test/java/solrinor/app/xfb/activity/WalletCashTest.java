/*
 * Withdraws part of the balance to a card seeded directly into the stub server in setUp, then
 * checks that the app and the server agree. The wallet screen is opened first so the app holds
 * current wallet info before the cash screen loads the bound card. After submitting, the withdrawn
 * sum appears on the cash screen and in the server's pending-withdrawal field. A freshly built
 * wallet screen then shows the reduced balance.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.solrinor.R;
import com.solvivo.solrinor.activity.CashActivity;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/** 提现到绑定的银行卡:提现界面显示绑定的卡,提交后余额减少,钱包显示新的余额。 */
@RunWith(RobolectricTestRunner.class)
public class WalletCashTest {

	private Server server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		AppTests.login(server);
		// 已实名认证并绑了一张卡
		Map<String, String> w = server.state.find("wallets", "userid", "10001");
		w.put("verified", "true");
		w.put("realname", "张明");
		w.put("idnumber", "11010519491231002X");
		// BankID 1 is the bank the cash screen is expected to name.
		Map<String, String> card = new LinkedHashMap<String, String>();
		card.put("ID", "1");
		card.put("userid", "10001");
		card.put("BankID", "1");
		card.put("CardNumber", "6222020200001234567");
		card.put("Name", "张明");
		server.state.table("bankcards").add(card);
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	@Test
	public void withdrawsToTheBoundCard() throws Exception {
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		WalletLogin.waitText(wallet, R.id.tv_money_num, "100.0");

		CashActivity cash = Robolectric.buildActivity(CashActivity.class).setup().get();
		WalletLogin.waitText(cash, R.id.tv_bankname, "中国工商银行");
		// The displayed number keeps the leading digits and the last three, with four masked in
		// between.
		assertEquals("622202020000****567", ((TextView) cash.findViewById(R.id.tv_bankcard)).getText().toString());
		((EditText) cash.findViewById(R.id.et_areadycash)).setText("10");
		cash.findViewById(R.id.btn_cash).performClick();
		WalletLogin.waitText(cash, R.id.tv_hascash, "10.0");
		// The 10 typed into the form is stored by the server with two decimals as "10.00".
		assertEquals("10.00", server.state.find("wallets", "userid", "10001").get("money_out_sum_ing"));

		MyWalletActivity again = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		// The new wallet instance makes its own fetch, so it must show 100 − 10 = 90.
		WalletLogin.waitText(again, R.id.tv_money_num, "90.0");
	}
}
