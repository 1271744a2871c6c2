/*
 * Checks the mortgage calculator against a logged-in stub server. The calculator fetches rate
 * tables from the server and saves them in "loan_info" preferences. A combined loan on equal
 * principal repayment is then computed, and the result intent's totals and monthly list are
 * compared with figures worked out by formula in the test. The result screen is built from that
 * intent and checked. With the server stopped, a new calculator still shows the saved rate table.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/**
 * 房贷计算器:利率来自服务器(并存进本地),取不到服务器时用存下的;
 * 组合贷款、等额本金的结果和每月还款列表,与按公式独立算出的数对照。
 */
@RunWith(RobolectricTestRunner.class)
public class ToolLoanTest {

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

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Strips thousands separators and the 元 suffix before parsing, so "11,391.67元" becomes
	 * 11391.67.
	 */
	private static double number(String s) {
		return Double.parseDouble(s.replace(",", "").replace("元", ""));
	}

	@Test
	public void combinedEqualPrincipalLoanWithServerRates() throws Exception {
		// 服务器的利率表里默认的一期是 2024年5月18日起(5年以上公积金 2.85%)
		final LoanComputeActivity a = Robolectric.buildActivity(LoanComputeActivity.class).setup().get();
		// Rates arrive asynchronously, and the rate description line is polled until it names the
		// default period with the 4.90% commercial rate.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.tv_ratedirection).startsWith("2024年5月18日起20年商业贷款基准利率4.90%");
			}
		});
		// The fetched table is also saved under loan_name, which is what the offline check at the
		// end depends on.
		assertTrue(a.getSharedPreferences("loan_info", Context.MODE_PRIVATE).getString("loan_name", "")
				.contains("2024年5月18日起基准利率"));

		// 组合贷款:公积金 60 万、商贷 40 万,10 年,等额本金
		a.findViewById(R.id.btn_loan_mix).performClick();
		// Switching to a combined loan fills the provident-fund rate from the server table.
		assertEquals("2.85", text(a, R.id.et_rate_g));
		((EditText) a.findViewById(R.id.et_price_g)).setText("60");
		((EditText) a.findViewById(R.id.et_price_s)).setText("40");
		a.findViewById(R.id.btn_years).performClick();
		// Called after the year button opens its chooser; the result screen below shows the pick
		// as 10 years, 120 periods.
		ToolTests.pick(9);
		a.findViewById(R.id.loan_captial).performClick();
		a.findViewById(R.id.btn_compute).performClick();
		Intent result = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(LoanResultActivity.class.getName(), result.getComponent().getClassName());

		// 等额本金:第 i 月(从 0 起)还 P/n + (P - i·P/n)·r,总额 P + P·r·(n+1)/2
		int n = 120;
		// Annual percentage rates are divided by 1200 for a monthly rate: 2.85/1200 = 0.002375 and
		// 4.90/1200 ≈ 0.0040833.
		double pg = 600000, rg = 2.85 / 1200, ps = 400000, rs = 4.90 / 1200;
		// Interest is 600000·0.002375·60.5 = 86212.5 plus 400000·0.0040833·60.5 ≈ 98816.67, so the
		// total is about 1185029.17 yuan.
		double total = pg + pg * rg * (n + 1) / 2 + ps + ps * rs * (n + 1) / 2;
		// The amounts are given in units of ten thousand yuan, so a tolerance of 0.0006 allows
		// about 6 yuan: 118.5029 against the computed total.
		assertEquals(total / 10000, number(result.getStringExtra("payTotalMoney")), 0.0006);
		assertEquals((total - pg - ps) / 10000, number(result.getStringExtra("interest")), 0.0006);
		ArrayList<String> avg = result.getStringArrayListExtra("avg");
		assertEquals(n, avg.size());
		// First month: 5000 + 1425 + 3333.33 + 1633.33 ≈ 11391.67 yuan, with principal shares and
		// interest on the full balances.
		assertEquals(pg / n + pg * rg + ps / n + ps * rs, number(avg.get(0)), 0.006);
		// Last month: only one principal share is left owing, so 5000·1.002375 + 3333.33·1.0040833
		// ≈ 8358.82 yuan.
		assertEquals((pg / n) * (1 + rg) + (ps / n) * (1 + rs), number(avg.get(n - 1)), 0.006);

		LoanResultActivity r = Robolectric.buildActivity(LoanResultActivity.class, result).setup().get();
		assertEquals("等额本金", text(r, R.id.tv_type));
		assertEquals("10年(120期)", text(r, R.id.tv_years));
		assertEquals("100.000万元", text(r, R.id.tv_loantotal));
		assertEquals(avg.get(0) + "元", text(r, R.id.tv_first_pay));
		ListView months = (ListView) r.findViewById(R.id.lv);
		// The monthly list is hidden until the first-month row is clicked.
		assertEquals(View.GONE, months.getVisibility());
		r.findViewById(R.id.rl_firstmonth).performClick();
		assertEquals(View.VISIBLE, months.getVisibility());
		// 首月和尾月单列,列表是第 2 月到第 119 月
		assertEquals(n - 2, months.getAdapter().getCount());
		// Rows start at month 2, so list item 0 pairs "2月" with avg.get(1), the second payment.
		assertEquals("2月" + avg.get(1) + "元", months.getAdapter().getItem(0));

		// 服务器又不通:用存下的利率表
		server.stop();
		// The server is stopped, so this calculator can only show the rate table saved in
		// preferences by the first one.
		LoanComputeActivity cached = Robolectric.buildActivity(LoanComputeActivity.class).setup().get();
		assertTrue(text(cached, R.id.tv_ratedirection).startsWith("2024年5月18日起"));
	}
}
