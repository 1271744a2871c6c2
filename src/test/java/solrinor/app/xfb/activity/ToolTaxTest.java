/*
 * Drives the tax calculator end to end. Price and area are typed into the compute screen, the
 * click must start the result screen, and that screen is built from the captured intent. Expected
 * figures are recomputed here from the rates row the stub server holds, so the test follows
 * whatever the server table carries rather than fixed amounts. The deed tax is polled because the
 * rates arrive asynchronously; once it matches, the remaining fields are read directly.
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

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/** 税费计算器:单价和面积算出的各项税费,税率取自服务器并存下,与按公式独立算出的数对照。 */
@RunWith(RobolectricTestRunner.class)
public class ToolTaxTest {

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

	/**
	 * Strips thousands separators and the currency suffix before parsing, so "1,566,000.00元"
	 * becomes 1566000.0; any other text left in the view makes parseDouble throw.
	 */
	private static double number(TextView v) {
		return Double.parseDouble(v.getText().toString().replace(",", "").replace("元", ""));
	}

	@Test
	public void taxesAndFeesWithTheServersRates() throws Exception {
		TaxComputeActivity a = Robolectric.buildActivity(TaxComputeActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_price)).setText("12000");
		((EditText) a.findViewById(R.id.et_area)).setText("130.5");
		a.findViewById(R.id.btn_compute).performClick();
		Intent next = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(TaxResultActivity.class.getName(), next.getComponent().getClassName());

		final TaxResultActivity r = Robolectric.buildActivity(TaxResultActivity.class, next).setup().get();
		// Reading row 0 assumes the server holds exactly the one rate row the screen fetched.
		Map<String, String> rates = server.state.table("taxrates").get(0);
		// 单价 12000 超过 9432:契税按 BigQiShui;面积 120 到 5000 之间:手续费 1500
		final double total = 12000 * 130.5;
		final double deed = total * Double.parseDouble(rates.get("BigQiShui"));
		// Waits on the deed tax because it is the field that depends on the fetched rates; the
		// 0.006 tolerance allows for rounding the display to two decimals.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Math.abs(number((TextView) r.findViewById(R.id.tv_qishui)) - deed) < 0.006;
			}
		});
		assertEquals(total, number((TextView) r.findViewById(R.id.tv_fangdai)), 0.006);
		assertEquals(total * Double.parseDouble(rates.get("YinHua")), number((TextView) r.findViewById(R.id.tv_yinhua)), 0.006);
		double notary = total * Double.parseDouble(rates.get("GongZheng"));
		assertEquals(notary, number((TextView) r.findViewById(R.id.tv_gongzheng)), 0.006);
		// The commission field is expected to equal the notary fee.
		assertEquals(notary, number((TextView) r.findViewById(R.id.tv_weituo)), 0.006);
		assertEquals(1500, number((TextView) r.findViewById(R.id.tv_shouxu)), 0.006);
		// 税率存下,一天内再算不必再取
		assertEquals(rates.get("BigQiShui"),
				r.getSharedPreferences("tax_info", Context.MODE_PRIVATE).getString("BigQiShui", null));
	}
}
