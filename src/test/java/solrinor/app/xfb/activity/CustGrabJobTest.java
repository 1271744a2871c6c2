/*
 * Tests grabbing pushed orders. The channel list shows two pushed orders, and the grab screen
 * shows the current one. Grabbing it turns the order into a cloud customer of the logged-in agent.
 * The result dialog leads to that customer's detail, and the grab record lists the order. The stub
 * server's roborders and cloudcustomers tables are read to check the outcome.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.entity.RobOrderInfo;
import stubserver.Server;

/** 抢客户:推送的订单列表;抢下一单,成了自己的云客户;抢单记录里有它。 */
@RunWith(RobolectricTestRunner.class)
public class CustGrabJobTest {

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
	 * Counts data rows only and returns -1 before an adapter exists, so the waits below never pass
	 * on an empty list.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? -1
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void grabAPushedOrder() throws Exception {
		ChannelCustomerActivity channel = Robolectric.buildActivity(ChannelCustomerActivity.class).setup().get();
		final ListView pushed = (ListView) channel.findViewById(R.id.lv_detail);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pushed.getVisibility() == View.VISIBLE && rows(pushed) == 2;
			}
		});
		// 新推送的在前:待抢;另一单已在自己手里待确认
		RobOrderInfo first = (RobOrderInfo) pushed.getAdapter().getItem(pushed.getHeaderViewsCount());
		assertEquals("黄蕾", first.realname);
		assertEquals("delivered", first.deliver_status);
		// The second order is already held by this agent, so its deliver_status differs from the
		// first.
		assertEquals("hold_me", ((RobOrderInfo) pushed.getAdapter().getItem(pushed.getHeaderViewsCount() + 1)).deliver_status);

		// 抢客户页:当前这一单,点"抢"
		final RobCustomerActivity rob = Robolectric.buildActivity(RobCustomerActivity.class).setup().get();
		// The grab button must be visible and the waiting view gone, which means a grabbable order
		// has loaded.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rob.findViewById(R.id.ll_rob).getVisibility() == View.VISIBLE
						&& rob.findViewById(R.id.ll_waiting).getVisibility() == View.GONE;
			}
		});
		rob.findViewById(R.id.ll_rob).performClick();
		// The grab request ends with a dialog that has a confirm button; the server state is read
		// only after it shows.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.btn_sure) != null;
			}
		});
		// Order 80002 is the one the grab screen offered, and its status must change to confirmed.
		Map<String, String> order = server.state.find("roborders", "deliid", "80002");
		assertEquals("confirmed", order.get("deliver_status"));
		// The grab creates a cloud customer linked through contact_id, and its zygwid must be
		// 10001.
		Map<String, String> customer = server.state.find("cloudcustomers", "contactid", order.get("contact_id"));
		assertNotNull(customer);
		assertEquals("10001", customer.get("zygwid"));
		// 确定:去看这个客户
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		// Confirming starts the cloud customer detail with the new contact id.
		Intent detail = Shadows.shadowOf(rob).getNextStartedActivity();
		assertEquals(CloudCustomerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(order.get("contact_id"), detail.getStringExtra("contactid"));

		// 抢单记录
		RobRecordActivity record = Robolectric.buildActivity(RobRecordActivity.class).setup().get();
		final ListView records = (ListView) record.findViewById(R.id.lv_list);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(records) == 1;
			}
		});
		// The record row's text must contain the grabbed customer's name.
		View row = records.getAdapter().getView(records.getHeaderViewsCount(), null, records);
		assertTrue(((TextView) row.findViewById(R.id.tv_content)).getText().toString().contains("黄蕾"));
	}
}
