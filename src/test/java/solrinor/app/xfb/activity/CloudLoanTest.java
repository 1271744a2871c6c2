/*
 * Drives the loan card on a channel order's detail page against the stub server. setUp sets the
 * account's channel value and gives contact 50001 a mall id. detailWithLoanCard opens that detail
 * page and waits for the card, and the tests then follow button clicks into the web pages the card
 * launches. The main test moves the card from apply to progress by adding a loan row whose order
 * id matches the mall id, then opens the follow-up page through the stage popup. The second test
 * checks that only the back key closes the loan page.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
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
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/** 渠道订单的贷款卡片:未报单时申请贷款,打开贷款方的报单页(页面经桥 "app" 调应用);报单后看进度;添加跟进选阶段打开跟进页(也经桥 "app")。 */
@RunWith(RobolectricTestRunner.class)
public class CloudLoanTest {

	/**
	 * A fresh stub server is started for each test. Rows put into its state tables before a page
	 * opens change what that page shows.
	 */
	private Server server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		// The account row is changed before AppTests.login runs, so login sees the guwen_channel
		// value.
		AppTests.account(server).put("guwen_channel", "dianshang");
		AppTests.login(server);
		// This mall id comes back twice: as the mallid parameter of the apply URL, and as the
		// xfOrderID that marks the loan as filed.
		server.state.find("cloudcustomers", "contactid", "50001").put("mallid", "M9001");
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	/**
	 * Opens contact 50001 through CloudGenjinTest.openDetail and blocks until the loan card view
	 * is visible. It can be called again for a fresh page, which then reads the server's current
	 * loan rows.
	 */
	static CloudCustomerDetailActivity detailWithLoanCard() throws Exception {
		final CloudCustomerDetailActivity d = CloudGenjinTest.openDetail("50001");
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return d.findViewById(R.id.rl_jinrong).getVisibility() == View.VISIBLE;
			}
		});
		return d;
	}

	@Test
	public void appliesForALoanThenChecksProgress() throws Exception {
		CloudCustomerDetailActivity d = detailWithLoanCard();
		assertEquals("月息0.6%起", ((TextView) d.findViewById(R.id.tv_jinrong_yuexi)).getText().toString());
		Button btn = (Button) d.findViewById(R.id.btn_jinrong);
		assertEquals("申请贷款", btn.getText().toString());
		btn.performClick();
		Intent apply = Shadows.shadowOf(d).getNextStartedActivity();
		// The -1 default makes a missing flag extra fail here, and 0 is what the apply button
		// sends.
		assertEquals(0, apply.getIntExtra("flag", -1));
		// setup() runs create, start and resume, so the WebView has already loaded its URL when
		// the shadow is read.
		CloudJinrongWebViewActivity w = Robolectric.buildActivity(CloudJinrongWebViewActivity.class, apply).setup().get();
		String url = Shadows.shadowOf((WebView) w.findViewById(R.id.wv)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://wap.lending.example//Declaration/Index.html?pageType=2&city=北京&loupanID=1010000001"));
		// Each parameter is matched with an ampersand on both sides, so only an exact value in the
		// middle of the URL passes.
		assertTrue(url, url.contains("&jkrPhone=13900000011&") && url.contains("&mallid=M9001&"));
		// 页面经桥 "app" 调应用:目标 SDK 34 只让页面调带 @JavascriptInterface 的方法;ready 关掉加载框
		Object app = Shadows.shadowOf((WebView) w.findViewById(R.id.wv)).getJavascriptInterface("app");
		// getDeclaredMethods lists every method the bridge class declares, so the bridge may hold
		// no method at all without the annotation.
		for (Method m : app.getClass().getDeclaredMethods()) {
			assertTrue(m.getName(), m.isAnnotationPresent(JavascriptInterface.class));
		}
		((CloudJinrongWebViewActivity.runJavaScript) app).ready();
		// ready() must dismiss the loading dialog the page opened when it started.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// 贷款方那边报了单:卡片变成查看进度
		java.util.Map<String, String> loan = new java.util.LinkedHashMap<String, String>();
		loan.put("xfOrderID", "M9001");
		// A loan row whose xfOrderID equals the contact's mallid is what turns the button into the
		// progress button.
		server.state.table("cloudloans").add(loan);
		// A new detail page is needed because the first one already read the loan state before the
		// row existed.
		CloudCustomerDetailActivity d2 = detailWithLoanCard();
		Button btn2 = (Button) d2.findViewById(R.id.btn_jinrong);
		assertEquals("查看贷款进度", btn2.getText().toString());
		btn2.performClick();
		Intent progress = Shadows.shadowOf(d2).getNextStartedActivity();
		CloudJinrongWebViewActivity w2 = Robolectric.buildActivity(CloudJinrongWebViewActivity.class, progress).setup()
				.get();
		assertTrue(Shadows.shadowOf((WebView) w2.findViewById(R.id.wv)).getLastLoadedUrl()
				.startsWith("http://wap.lending.example//QuerySchedule/Index.html?ConsultantId=10001"));

		// 添加跟进:弹出的阶段里点到访,374 答可以跟进后打开跟进页,页面经同一个桥 "app" 调应用;showBack 关页
		d2.findViewById(R.id.btn_genjin).performClick();
		GridView stages = (GridView) Shadows.shadowOf(d2.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.gridview_show_genjin);
		// getView with a null convertView builds cell 1 on demand, and clicking it runs its
		// listener directly.
		stages.getAdapter().getView(1, null, stages).performClick();
		// The follow-up page opens only after the server answers, so the test peeks without
		// consuming the intent. It then takes the intent with getNextStartedActivity.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Shadows.shadowOf(d2).peekNextStartedActivity() != null;
			}
		});
		CloudCustomerGenjinWebActivity g = Robolectric
				.buildActivity(CloudCustomerGenjinWebActivity.class, Shadows.shadowOf(d2).getNextStartedActivity()).setup().get();
		WebView gwv = (WebView) g.findViewById(R.id.wv);
		// Picking cell 1 must put followuptype=2 into the page URL.
		assertTrue(Shadows.shadowOf(gwv).getLastLoadedUrl().contains("&followuptype=2&"));
		Object genjin = Shadows.shadowOf(gwv).getJavascriptInterface("app");
		for (Method m : genjin.getClass().getDeclaredMethods()) {
			assertTrue(m.getName(), m.isAnnotationPresent(JavascriptInterface.class));
		}
		((CloudCustomerGenjinWebActivity.runJavaScript) genjin).showBack();
		assertTrue(g.isFinishing());
	}

	@Test
	public void aKeyOtherThanBackLeavesTheLoanPageOpen() throws Exception {
		CloudCustomerDetailActivity d = detailWithLoanCard();
		d.findViewById(R.id.btn_jinrong).performClick();
		CloudJinrongWebViewActivity w = Robolectric
				.buildActivity(CloudJinrongWebViewActivity.class, Shadows.shadowOf(d).getNextStartedActivity()).setup().get();
		// A volume key passes through onKeyDown and leaves the page open; only KEYCODE_BACK then
		// finishes it.
		w.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(w.isFinishing());
		w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(w.isFinishing());
	}
}
