/*
 * Walks the public customer pool as agent03. The test filters the pool by district, opens a
 * customer, and scoops it with the full phone number. It then checks the scoop in the server's
 * intent-customer table, in the scoop record list, and on the rules page. Each screen is built
 * from the intent the previous one recorded, and every load from the stub server is polled.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.entity.PublicCustomerPool;
import stubserver.Server;

/** 公客池:按区域筛选,打开一个客户,补全号码捞到自己名下;捞客记录里有他;规则页。 */
@RunWith(RobolectricTestRunner.class)
public class CustPoolJobTest {

	private Server server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		AppTests.login(server, "agent03");
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	/**
	 * Returns -1 while there is no adapter, so no wait can match before the list has loaded.
	 * Headers and footers are subtracted to count only data rows.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? -1
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void filterScoopAndRecord() throws Exception {
		final PublicCustomerPoolActivity pool = Robolectric.buildActivity(PublicCustomerPoolActivity.class).setup().get();
		final ListView list = (ListView) pool.findViewById(R.id.lv_list);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 2;
			}
		});
		// 区域:海淀(区域表:不限、朝阳、海淀)
		pool.findViewById(R.id.rl_02).performClick();
		PopupWindow pop = Shadows.shadowOf(pool.getApplication()).getLatestPopupWindow();
		((ListView) pop.getContentView().findViewById(R.id.lv_02)).performItemClick(null, 2, 2);
		assertEquals("海淀", ((TextView) pool.findViewById(R.id.tv_02)).getText().toString());
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 1;
			}
		});
		// Data rows start after the header views.
		int first = list.getHeaderViewsCount();
		assertEquals("郑凯", ((PublicCustomerPool) list.getAdapter().getItem(first)).realname);
		list.getAdapter().getView(first, null, list).performClick();
		Intent detail = Shadows.shadowOf(pool).getNextStartedActivity();

		// 详情:捞客,补全被遮住的号码
		final ScoopUpCustomerDetailActivity s = Robolectric.buildActivity(ScoopUpCustomerDetailActivity.class, detail)
				.setup().get();
		final ExpandableListView records = (ExpandableListView) s.findViewById(R.id.exlistview_tixing);
		// The detail page adds its single header view once the customer has loaded, and only then
		// is it ready to scoop.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return records.getHeaderViewsCount() == 1;
			}
		});
		// The scoop button opens a dialog containing a phone field; the wait requires that dialog
		// to be showing with that field.
		s.findViewById(R.id.ll_laoke).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.dialog_phone) != null;
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		EditText phone = (EditText) d.findViewById(R.id.dialog_phone);
		// The dialog pre-fills a masked number: the first three and last four digits with spaces
		// between. The full number must be typed before confirming.
		assertEquals("139    0014", phone.getText().toString());
		phone.setText("13900000014");
		d.findViewById(R.id.positiveButton).performClick();
		// The detail screen finishes after a successful scoop, so finishing is the signal that the
		// request completed.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return s.isFinishing();
			}
		});
		// The scooped customer now appears on the server under the mobile number that was typed.
		assertEquals("10003", server.state.find("intentcustomers", "mobile", "13900000014").get("sellerid"));

		// 捞客记录
		LaoKeRecordActivity record = Robolectric.buildActivity(LaoKeRecordActivity.class).setup().get();
		final ListView scooped = (ListView) record.findViewById(R.id.lv_list);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(scooped) == 1;
			}
		});
		View row = scooped.getAdapter().getView(scooped.getHeaderViewsCount(), null, scooped);
		// A record row joins the name, the project and the full phone number with ", ".
		assertEquals("郑凯, 滨江名苑, 13900000014", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());

		// 规则页
		pool.findViewById(R.id.iv_header_right).performClick();
		Shadows.shadowOf(pool.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_laokeguize).performClick();
		Intent rules = Shadows.shadowOf(pool).getNextStartedActivity();
		WebPubCPGuiZeActivity w = Robolectric.buildActivity(WebPubCPGuiZeActivity.class, rules).setup().get();
		// Only the page name at the end of the loaded URL is checked.
		String url = Shadows.shadowOf((WebView) w.findViewById(R.id.score_wap)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("customer_rule.html"));
	}
}
