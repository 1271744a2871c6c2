/*
 * Bids for the top slot starting from the home page. It picks a red packet on the coupon page,
 * enters cash, and fails then passes the payment password. It then checks the result page, the
 * wallet and coupon rows on the stub server, the bid history and finally the winners list once the
 * result time has passed. The bidtimes row held in times is changed twice: once in setUp to open
 * bidding all day, and once mid-test to publish the result.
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
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/** 从首页进竞标榜首:用钱包现金加一张红包出价,确认支付密码,看出价结果和竞标历史;开标后在榜首 400 来电里看到自己。 */
@RunWith(RobolectricTestRunner.class)
public class BidTopSlotTest {

	private Server server;
	/**
	 * Holds the first bidtimes row so the test can move its result time after bidding.
	 */
	private Map<String, String> times;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		AppTests.login(server);
		// 竞价时段放到全天,公布时间在最后一秒
		times = server.state.table("bidtimes").get(0);
		times.put("begin", "00:00:00");
		times.put("end", "23:59:58");
		times.put("result", "23:59:59");
		// The payment password is set here so the test knows the correct one to enter after a
		// wrong one.
		server.state.find("wallets", "userid", "10001").put("paypwd", "135790");
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	@Test
	public void bidsWithMoneyAndARedPacketThenSeesResultHistoryAndWinners() throws Exception {
		// 首页的榜首竞标:参加竞标的楼盘的经纪人(isAllowBid 为 Y)能进
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		home.findViewById(R.id.ll_topbid).performClick();
		final BiddingActivity bidding = Robolectric.buildActivity(BiddingActivity.class, WalletLogin.waitStarted(home)).setup().get();
		// "竞标出价"是布局里原有的字:先等 120 的答复处理完(出价框的提示换成可用金额),再看按钮
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((EditText) bidding.findViewById(R.id.et_score)).getHint().toString().startsWith("可用金额");
			}
		});
		WalletLogin.waitText(bidding, R.id.btn_submit, "竞标出价");
		assertEquals("未使用(1张可用)", ((TextView) bidding.findViewById(R.id.hongbao_input_tv_rl_bidding)).getText().toString());
		// 选那张 20 元的红包
		bidding.findViewById(R.id.hongbao_input_rl_bidding).performClick();
		Intent toBonus = WalletLogin.waitStarted(bidding);
		final MyBonusActivity bonus = Robolectric.buildActivity(MyBonusActivity.class, toBonus).setup().get();
		final ListView coupons = (ListView) bonus.findViewById(R.id.lv_bonus);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The coupon list has two entries, while the bid page counted one usable; clicking
				// row 0 must pick the packet that shows as 20 below.
				return coupons.getAdapter().getCount() == 2;
			}
		});
		coupons.performItemClick(null, 0, 0);
		// MyBonusActivity is built separately, so its result code and Intent are handed back to
		// the bid page by hand.
		Shadows.shadowOf(bidding).receiveResult(toBonus, Shadows.shadowOf(bonus).getResultCode(), Shadows.shadowOf(bonus).getResultIntent());
		assertEquals("20元红包", ((TextView) bidding.findViewById(R.id.hongbao_input_tv_rl_bidding)).getText().toString());
		((EditText) bidding.findViewById(R.id.et_score)).setText("30");
		bidding.findViewById(R.id.btn_submit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

		final TransactionPasswordActivity pwd = Robolectric
				.buildActivity(TransactionPasswordActivity.class, WalletLogin.waitStarted(bidding)).setup().get();
		((EditText) pwd.findViewById(R.id.et_transaction_password)).setText("000000");
		// A wrong password must first produce the error toast and leave the page open for a retry.
		pwd.findViewById(R.id.bt_transaction).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "支付密码错误,请重新输入".equals(WalletLogin.lastToast());
			}
		});
		((EditText) pwd.findViewById(R.id.et_transaction_password)).setText("135790");
		pwd.findViewById(R.id.bt_transaction).performClick();
		Intent next = WalletLogin.waitStarted(pwd);
		BiddingResultActivity result = Robolectric.buildActivity(BiddingResultActivity.class, next).setup().get();
		// The bid shown is 50: the 30 typed plus the 20 red packet.
		assertEquals("50", ((TextView) result.findViewById(R.id.tv_score_num)).getText().toString());
		assertEquals("元", ((TextView) result.findViewById(R.id.tv_type)).getText().toString());
		Map<String, String> w = server.state.find("wallets", "userid", "10001");
		// Only the cash part leaves the available balance: 70.00 remains and 30.00 is frozen, the
		// packet's 20.00 is frozen separately, and the coupon moves to history.
		assertEquals("70.00", w.get("avaliable_money"));
		assertEquals("30.00", w.get("frozen_money"));
		assertEquals("20.00", w.get("frozen_money_hb"));
		assertEquals("history", server.state.find("coupons", "coupon_id", "1").get("type"));

		result.findViewById(R.id.btn_header_right).performClick();
		((View) findInPopup(result, R.id.btn_search)).performClick();
		BidhistoryListActivity history = Robolectric.buildActivity(BidhistoryListActivity.class, WalletLogin.waitStarted(result))
				.setup().get();
		final ListView lv = (ListView) history.findViewById(R.id.lv_history);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == 1;
			}
		});
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("50.00", ((TextView) row.findViewById(R.id.tv_bid_num)).getText().toString());
		// The history row shows the combined 50.00 still pending, because the result time is still
		// the last second of the day.
		assertEquals("等待结果", ((TextView) row.findViewById(R.id.tv_bid_result)).getText().toString());

		// 开标:唯一的出价中标,冻结的现金扣掉
		times.put("result", "00:00:00");
		BidEffectActivity winners = Robolectric.buildActivity(BidEffectActivity.class).setup().get();
		final ListView infos = (ListView) winners.findViewById(R.id.lv_infos);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return infos.getAdapter() != null && infos.getAdapter().getCount() == 1;
			}
		});
		row = infos.getAdapter().getView(0, null, infos);
		assertEquals("张明 ", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("50.00元", ((TextView) row.findViewById(R.id.tv_bid_num)).getText().toString());
		// w was fetched before the result and is not looked up again, so this check relies on the
		// server updating that same row map; frozen cash drops to 0.00 once the bid wins.
		assertEquals("0.00", w.get("frozen_money"));
	}

	private static View findInPopup(BiddingResultActivity a, int id) {
		// The latest popup window is looked up through the application shadow, and its content
		// view is searched for the id.
		return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(id);
	}
}
