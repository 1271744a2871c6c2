/*
 * Walks the wallet bank-card flow against a stub server. In setUp, the wallet row for user 10001
 * is marked verified. The card page first shows its no-card row. A card is then added with a
 * chosen bank and an SMS code read from the server, the list shows it masked, and deleting it
 * brings the no-card row back. Each screen is built from the intent the last one started, and
 * results are carried back with receiveResult. A second test checks that the submit task's
 * progress dialog closes when the server is down.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/** 银行卡:选银行、凭短信验证码添加一张卡,我的银行卡列出它,再删除它。 */
@RunWith(RobolectricTestRunner.class)
public class WalletBankCardTest {

	private Server server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		AppTests.login(server);
		// 已实名认证
		Map<String, String> w = server.state.find("wallets", "userid", "10001");
		w.put("verified", "true");
		w.put("realname", "张明");
		w.put("idnumber", "11010519491231002X");
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	/**
	 * Returns the list once its adapter exists and its full count, header rows included, equals
	 * count.
	 */
	private static ListView waitRows(final android.app.Activity a, int listId, final int count) throws Exception {
		final ListView lv = (ListView) a.findViewById(listId);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == count;
			}
		});
		return lv;
	}

	/** 等银行卡页的"数据获取中"对话框关掉,即列表已取到并摆好各栏 */
	private static void waitLoaded() throws Exception {
		// Takes the latest dialog at the moment of the call, so it must run right after the page
		// that shows the loading dialog is built or resumed.
		final android.app.Dialog loading = ShadowDialog.getLatestDialog();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !loading.isShowing();
			}
		});
	}

	@Test
	public void addsACardWithAnSmsCodeListsAndDeletesIt() throws Exception {
		// 钱包取到的认证状态决定银行卡页的内容
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		// Waiting for the balance makes sure the wallet has fetched its state before the card page
		// opens.
		WalletLogin.waitText(wallet, R.id.tv_money_num, "100.0");

		// 还没有卡:空列表显示"没有银行卡"栏
		MyBankCard cards = Robolectric.buildActivity(MyBankCard.class).setup().get();
		waitLoaded();
		assertEquals(View.GONE, cards.findViewById(R.id.ll_weirenzheng).getVisibility());
		assertEquals(View.VISIBLE, cards.findViewById(R.id.ll_nobankcard).getVisibility());
		// 认证成功页上添加银行卡
		Intent passed = new Intent(cards, CertificationSuccessActivity.class).putExtra("Name", "张明").putExtra("ID",
				"11010519491231002X");
		CertificationSuccessActivity ok = Robolectric.buildActivity(CertificationSuccessActivity.class, passed).setup().get();
		ok.findViewById(R.id.bt_add_bankcard).performClick();
		AddBankCardActivity add = Robolectric.buildActivity(AddBankCardActivity.class, WalletLogin.waitStarted(ok))
				.setup().get();
		add.findViewById(R.id.rl_choseBanks).performClick();
		Intent choose = WalletLogin.waitStarted(add);
		ChoseBankActivity banks = Robolectric.buildActivity(ChoseBankActivity.class, choose).setup().get();
		// Six banks are expected, and row 1 is clicked through its own view.
		ListView lv = waitRows(banks, R.id.lv_banks, 6);
		lv.getAdapter().getView(1, null, lv).performClick();
		assertTrue(banks.isFinishing());
		// Results are not passed between separately built activities, so the chooser's result code
		// and intent are forwarded by hand.
		Shadows.shadowOf(add).receiveResult(choose, Shadows.shadowOf(banks).getResultCode(),
				Shadows.shadowOf(banks).getResultIntent());
		assertEquals("中国建设银行", ((EditText) add.findViewById(R.id.et_chosebanks)).getText().toString());

		((EditText) add.findViewById(R.id.et_cardNum)).setText("6217000010001234567");
		((EditText) add.findViewById(R.id.et_username)).setText("张明");
		add.findViewById(R.id.btn_send_code).performClick();
		// The button switching to the 60-second countdown shows that the code request went
		// through; the code is then read from the server's walletcodes row for the account's
		// phone.
		WalletLogin.waitText(add, R.id.btn_send_code, "60秒后重新发送");
		String code = server.state.find("walletcodes", "MobilePhone", "13800000001").get("Code");
		((EditText) add.findViewById(R.id.et_yanzhengma)).setText(code);
		add.findViewById(R.id.btn_commit).performClick();
		final AddBankCardActivity adding = add;
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return adding.isFinishing();
			}
		});

		// The controller is kept so the page can be paused and resumed later to reload.
		ActivityController<MyBankCard> againC = Robolectric.buildActivity(MyBankCard.class).setup();
		MyBankCard again = againC.get();
		lv = waitRows(again, R.id.lv_myBanks, 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("中国建设银行", ((TextView) row.findViewById(R.id.tv_bankName)).getText().toString());
		// Of 6217000010001234567, only the last four digits, 4567, show; the name shows only its
		// last character, after one *.
		assertEquals("**** **** **** 4567", ((TextView) row.findViewById(R.id.tv_cardNum)).getText().toString());
		assertEquals("*明", ((TextView) row.findViewById(R.id.tv_userName)).getText().toString());
		row.performClick();
		final AlterBankCardActivity alter = Robolectric
				.buildActivity(AlterBankCardActivity.class, WalletLogin.waitStarted(again)).setup().get();
		alter.findViewById(R.id.btn_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return alter.isFinishing();
			}
		});
		assertTrue(server.state.table("bankcards").isEmpty());

		// 删掉最后一张卡回到银行卡页:又见"没有银行卡"栏,可从它添加银行卡
		againC.pause().resume();
		waitLoaded();
		assertEquals(View.GONE, again.findViewById(R.id.ll_banks).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.ll_nobankcard).getVisibility());
		assertTrue(again.findViewById(R.id.btn_addBankCard_nocard).isShown());
	}

	@Test
	public void aFailedSubmitClosesItsProgressDialog() throws Exception {
		AddBankCardActivity add = Robolectric.buildActivity(AddBankCardActivity.class).setup().get();
		// The server is stopped before the task runs, so its request fails.
		server.stop();
		final AddBankCardActivity.AsyCommitBankCard submit = add.new AsyCommitBankCard();
		// The task is created as an inner instance of the add screen and run with 277.aspx as its
		// argument.
		submit.execute("277.aspx");
		android.app.Dialog submitting = ShadowDialog.getLatestDialog();
		AppTests.waitFor(() -> submit.getStatus() == AsyncTask.Status.FINISHED);
		// The dialog shown when the task started must be closed even though the request failed.
		assertFalse(submitting.isShowing());
	}
}
