/*
 * Tests giving up an intention customer. The detail screen, opened by phone and newcode, loads the
 * customer, and the give-up button asks for a reason on a wheel dialog. After the activity
 * finishes, the stub server's row must have no seller and must hold the chosen reason, and the
 * give-up record screen must list the customer.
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
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/** 意向客户详情,选原因放弃客户:客户回到公客池,放弃记录里有他。 */
@RunWith(RobolectricTestRunner.class)
public class CustGiveUpJobTest {

	private Server server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		// 电商渠道的置业顾问
		AppTests.login(server, "agent03");
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	@Test
	public void giveUpWithAReason() throws Exception {
		Intent intent = new Intent().putExtra("phone", "13900000011").putExtra("newcode", "1010000001");
		final CustomerNewDetailActivity a = Robolectric.buildActivity(CustomerNewDetailActivity.class, intent).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listview_cusomter);
		// A visible list with an adapter means the customer has loaded; the first adapter row is
		// the header with name, project and price.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE && list.getAdapter() != null;
			}
		});
		View header = list.getAdapter().getView(0, null, list);
		assertEquals("王丽", ((TextView) header.findViewById(R.id.tv_customer_name)).getText().toString());
		assertEquals("阳光花园", ((TextView) header.findViewById(R.id.tv_projname)).getText().toString());
		// The price is shown as a range per unit.
		assertEquals("300-400万/套", ((TextView) header.findViewById(R.id.tv_price)).getText().toString());

		// 放弃客户:服务器要原因,弹出原因转轮,取第二个原因
		a.findViewById(R.id.ll_list_giveup).performClick();
		// The dialog appears only after a server reply, so the test waits for it; checking for the
		// wheel makes sure it is the reason dialog and not another one.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.wheel_room) != null;
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		((solrinor.app.xfb.widget.wheel.WheelView) d.findViewById(R.id.wheel_room)).setCurrentItem(1);
		d.findViewById(R.id.btn_ok).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		Map<String, String> c = server.state.find("intentcustomers", "mobile", "13900000011");
		// An empty sellerid means the customer is back in the public pool.
		assertEquals("", c.get("sellerid"));
		assertEquals("客户无购房意向", c.get("giveupreason"));

		// 放弃记录
		GiveUpCustomerActivity record = Robolectric.buildActivity(GiveUpCustomerActivity.class).setup().get();
		final ListView records = (ListView) record.findViewById(R.id.lv_give_up_customer);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return records.getVisibility() == View.VISIBLE && records.getAdapter().getCount() >= 1;
			}
		});
		View row = records.getAdapter().getView(0, null, records);
		// The row joins the name, the project and the masked phone with a comma and a space.
		assertTrue(((TextView) row.findViewById(R.id.tv_giveup_customer_info)).getText().toString().startsWith("王丽, 阳光花园, 139****0011"));
	}
}
