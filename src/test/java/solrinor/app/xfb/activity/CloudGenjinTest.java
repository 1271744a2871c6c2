/*
 * Robolectric tests of the customer follow-up flow against a per-test server with a logged-in
 * user. The main test opens a customer's detail page, records a voice note by holding the voice
 * button, and saves a visit follow-up. It then reopens the detail page to check the follow-up
 * count and newest entry. After that it puts a subscription draft straight into the server's
 * cloudgenjins table and completes it through the subscription form, picking commission and
 * subsidy rows via pickHuxing. Another test checks that the follow-up page closes when no customer
 * is passed.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.view.PopWindow;
import stubserver.Server;

/** 从订单详情写一条到访跟进(先按住语音键录音):保存后订单状态变为到访,详情的跟进记录里有它。 */
@RunWith(RobolectricTestRunner.class)
public class CloudGenjinTest {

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

	static CloudCustomerDetailActivity openDetail(String contactid) throws Exception {
		// The detail screen loads its data from the contactid extra, and a non-empty customer name
		// is the sign that loading finished.
		Intent intent = new Intent().putExtra("contactid", contactid);
		final CloudCustomerDetailActivity d = Robolectric.buildActivity(CloudCustomerDetailActivity.class, intent)
				.setup().get();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) d.findViewById(R.id.tv_customer_name)).getText().length() > 0;
			}
		});
		return d;
	}

	@Test
	public void writesAVisitFollowUp() throws Exception {
		CloudCustomerDetailActivity d = openDetail("50001");
		d.findViewById(R.id.btn_genjin).performClick();
		Intent next = Shadows.shadowOf(d).getNextStartedActivity();
		assertEquals(CloudCustomerGenJinActivity.class.getName(), next.getComponent().getClassName());

		final CloudCustomerGenJinActivity g = Robolectric.buildActivity(CloudCustomerGenJinActivity.class, next)
				.setup().get();
		// 按住语音键:600 毫秒后开始录音,录音弹框的音量动画随每秒的计时转起来,松开结束
		android.view.View voice = g.findViewById(R.id.btn_video_submit);
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Moves the main looper clock forward 600 ms so the delayed recording start runs.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// PopWindow.animationDrawable is static, so the check works without a reference to
				// the popup.
				return PopWindow.animationDrawable != null && PopWindow.animationDrawable.isRunning();
			}
		});
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		((EditText) g.findViewById(R.id.et_cloud_genjin)).setText("带客户看了三居样板间");
		// Choosing the visit status before saving is what makes the customer's salestatus become
		// the visit value.
		g.findViewById(R.id.btn_cloud_genjin_comein).performClick();
		g.findViewById(R.id.ll_header_right).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return g.isFinishing();
			}
		});
		Map<String, String> c = server.state.find("cloudcustomers", "contactid", "50001");
		assertEquals("到访", c.get("salestatus"));

		CloudCustomerDetailActivity again = openDetail("50001");
		// The expected label includes its trailing space exactly as the screen formats it.
		assertEquals("跟进记录（2） ", ((TextView) again.findViewById(R.id.tv_genjin_msg)).getText().toString());
		android.widget.ListView list = (android.widget.ListView) again.findViewById(R.id.listview_genjin);
		// The test reads position 1 as the entry it just saved and checks its text and status.
		android.view.View first = list.getAdapter().getView(1, null, list);
		assertEquals("带客户看了三居样板间", ((TextView) first.findViewById(R.id.tv_genjin_content)).getText().toString());
		assertEquals("到访", ((TextView) first.findViewById(R.id.tv_genjin_state)).getText().toString());

		// 认购表单:打开一条认购草稿,按成交价选户型佣金和补贴,提交审核
		Map<String, String> draft = new java.util.LinkedHashMap<String, String>();
		String[][] fields = { { "t_id", "70005" }, { "contactid", "50001" }, { "t_text", "认购草稿" }, { "remarks", "认购草稿" },
				{ "t_status", "认购" }, { "draft", "1" }, { "lounum", "1号楼" }, { "danyuan", "1单元" }, { "louceng", "6" },
				{ "fangnum", "602" }, { "area", "128" }, { "total", "3000000" }, { "butie", "0" }, { "rengoumoney", "50000" },
				{ "rengou_time", "2026-12-10 15:00:00" }, { "rengouimages", "http://127.0.0.1/stubfiles/9" },
				{ "dangfangimages", "http://127.0.0.1/stubfiles/8" } };
		for (String[] f : fields) {
			draft.put(f[0], f[1]);
		}
		// Adding the draft row straight to the server table lets the form open an existing draft
		// by its t_id.
		server.state.table("cloudgenjins").add(draft);
		// The customer info extra from the first follow-up intent is reused so the form has the
		// same customer.
		Intent input = new Intent().putExtra("info", next.getSerializableExtra("info")).putExtra("tid", "70005")
				.putExtra("t_status", "认购");
		final CloudCustomerGenJinRengouInputActivity r = Robolectric
				.buildActivity(CloudCustomerGenJinRengouInputActivity.class, input).setup().get();
		// The form body becomes visible only after the draft has loaded, which is the signal to
		// start checking fields.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return r.findViewById(R.id.sv_body).getVisibility() == android.view.View.VISIBLE;
			}
		});
		assertEquals("602", ((TextView) r.findViewById(R.id.tv_house_num)).getText().toString());
		((EditText) r.findViewById(R.id.et_cloud_genjin)).setText("客户已交定金5万");
		pickHuxing(r, R.id.ll_commission, 1);
		assertEquals("36000.00元", ((TextView) r.findViewById(R.id.tv_commission)).getText().toString());
		pickHuxing(r, R.id.ll_allowance, 1);
		// The subsidy is shown as whole yuan but saved with two decimals, as the later "3000.00"
		// assertion shows.
		assertEquals("3000元", ((TextView) r.findViewById(R.id.tv_allowance)).getText().toString());
		r.findViewById(R.id.ll_header_right).performClick();
		CloudEntryTest.pick(1);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return r.isFinishing();
			}
		});
		assertEquals("认购", c.get("salestatus"));
		Map<String, String> saved = server.state.find("cloudgenjins", "t_id", "70005");
		assertEquals("客户已交定金5万", saved.get("t_text"));
		assertEquals("36000.00", saved.get("commission"));
		assertEquals("3000.00", saved.get("ying_butie"));
		// A submitted draft loses its draft field on the server.
		assertEquals(null, saved.get("draft"));
	}

	/** 点开户型佣金/补贴列表,选第 index 项,把结果交回表单 */
	static void pickHuxing(android.app.Activity form, int row, int index) throws Exception {
		form.findViewById(row).performClick();
		// The row starts its list with startActivityForResult, so the intent is taken from the
		// for-result queue.
		org.robolectric.shadows.ShadowActivity.IntentForResult started = Shadows.shadowOf(form)
				.getNextStartedActivityForResult();
		final CloudCustomerGenjinhuxingListActivity h = Robolectric
				.buildActivity(CloudCustomerGenjinhuxingListActivity.class, started.intent).setup().get();
		final android.widget.ListView lv = (android.widget.ListView) h.findViewById(R.id.lv_huxing);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list fills asynchronously, so the click waits for at least one item.
				return lv.getAdapter().getCount() > 0;
			}
		});
		lv.performItemClick(lv.getAdapter().getView(index, null, lv), index, index);
		// The list screen's result code and intent are handed to the form as if the system
		// delivered them.
		Shadows.shadowOf(form).receiveResult(started.intent, Shadows.shadowOf(h).getResultCode(),
				Shadows.shadowOf(h).getResultIntent());
	}

	@Test
	public void withoutACustomerTheFollowUpPageCloses() throws Exception {
		// With no customer extras the follow-up page finishes during setup.
		CloudCustomerGenJinActivity g = Robolectric.buildActivity(CloudCustomerGenJinActivity.class, new Intent())
				.setup().get();
		assertTrue(g.isFinishing());
	}
}
