/*
 * Tests the channel customer dashboard and the MyCustomersActivity lists against the stub server.
 * The first test logs in as agent03 and waits for the seven-cell summary grid. It opens the fifth
 * cell's customer list, then switches to orders and narrows them by status and by a row of the
 * side filter. The second logs in as agent01, copies the first order and customer twenty times
 * each, and checks while switching tabs that only the shown list carries the load-more footer.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.entity.MyCustomerInfo;
import stubserver.Server;

/** 渠道客户总览:点"强"打开意向强的客户;切到订单,按状态筛选,再在侧滑筛选里按意向户型筛选。 */
@RunWith(RobolectricTestRunner.class)
public class CustManagerJobTest {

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

	/**
	 * A ListView with headers or footers wraps its adapter, so the count includes those views;
	 * subtracting them leaves the data rows, and an added footer does not change n.
	 */
	private static void waitCount(final ListView list, final int n) throws Exception {
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE && list.getAdapter() != null
						&& list.getAdapter().getCount() - ((ListView) list).getHeaderViewsCount()
								- list.getFooterViewsCount() == n;
			}
		});
	}

	@Test
	public void dashboardThenFilteredLists() throws Exception {
		CustomerManagerActivity m = Robolectric.buildActivity(CustomerManagerActivity.class).setup().get();
		final GridView grid = (GridView) m.findViewById(R.id.gv_customer_select);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// All seven cells must be present before cell 4 is built.
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 7;
			}
		});
		assertEquals("2", ((TextView) m.findViewById(R.id.tv_customer_manager_mycustomer)).getText().toString());
		assertEquals("1", ((TextView) m.findViewById(R.id.tv_customer_manager_myorder)).getText().toString());
		// 第 5 格"强"
		View strong = grid.getAdapter().getView(4, null, grid);
		assertEquals("1", ((TextView) strong.findViewById(R.id.tv_customer_manager_gv_number)).getText().toString());
		// Running the item click with the built view acts as a tap on position 4.
		grid.performItemClick(strong, 4, 4);
		Intent next = Shadows.shadowOf(m).getNextStartedActivity();
		assertEquals(MyCustomersActivity.class.getName(), next.getComponent().getClassName());

		final MyCustomersActivity a = Robolectric.buildActivity(MyCustomersActivity.class, next).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list_client);
		waitCount(list, 1);
		// Header views shift positions, so the first data row sits at getHeaderViewsCount().
		assertEquals("王丽", ((MyCustomerInfo<?>) list.getAdapter().getItem(list.getHeaderViewsCount())).realname);

		// 切到订单:刘洋的订单已到访
		a.findViewById(R.id.btn_rob_customer).performClick();
		waitCount(list, 1);
		assertEquals("刘洋", ((MyCustomerInfo<?>) list.getAdapter().getItem(list.getHeaderViewsCount())).realname);
		// 状态筛选:认购 -> 没有;到访 -> 有
		pickStatus(a, 5);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) a.findViewById(R.id.tv_none)).getText().toString().startsWith("没有符合条件的订单");
			}
		});
		pickStatus(a, 3);
		waitCount(list, 1);

		// 筛选:意向户型(第 4 行)选"两居"(全部、一居、两居),刘洋的订单要两居
		a.findViewById(R.id.rl_from_bg).performClick();
		((ListView) a.findViewById(R.id.lv_order_senior)).performItemClick(null, 3, 3);
		// Idling lets the option list for row 3 fill before option 2 is picked.
		ShadowLooper.idleMainLooper();
		((ListView) a.findViewById(R.id.list_order_senior_item)).performItemClick(null, 2, 2);
		ShadowLooper.idleMainLooper();
		// Confirming applies the filter; the single order must still be listed afterwards.
		a.findViewById(R.id.tv_order_senior_sure).performClick();
		waitCount(list, 1);
	}

	/** 普通置业顾问的订单和客户都多于一页:来回切换,"加载更多"只挂在正显示的列表上,不同时挂在两个列表上 */
	@Test
	public void moreFooterOnShownListOnly() throws Exception {
		// This second login switches the session to agent01, whose lists are filled below.
		AppTests.login(server, "agent01");
		// Each copy gets a new contactid or clientid. With twenty extra rows, the first page shows
		// twenty rows and more remain.
		for (int i = 0; i < 20; i++) {
			Map<String, String> order = new HashMap<String, String>(server.state.table("cloudcustomers").get(0));
			order.put("contactid", "5100" + i);
			server.state.table("cloudcustomers").add(order);
			Map<String, String> customer = new HashMap<String, String>(server.state.table("customers").get(0));
			customer.put("clientid", "c-01" + i);
			server.state.table("customers").add(customer);
		}
		MyCustomersActivity a = Robolectric.buildActivity(MyCustomersActivity.class).setup().get();
		ListView orders = (ListView) a.findViewById(R.id.list_client);
		ListView customers = (ListView) a.findViewById(R.id.expandable_listview);
		waitCount(orders, 20);
		assertTrue(orders.isShown());
		assertEquals(1, orders.getFooterViewsCount());

		// Switching to customers must move the footer: one on customers, none on orders.
		a.findViewById(R.id.btn_customer_yun).performClick();
		waitCount(customers, 20);
		assertEquals(1, customers.getFooterViewsCount());
		assertEquals(0, orders.getFooterViewsCount());

		// Switching back must move the footer to orders again.
		a.findViewById(R.id.btn_rob_customer).performClick();
		waitCount(orders, 20);
		assertEquals(1, orders.getFooterViewsCount());
		assertEquals(0, customers.getFooterViewsCount());
	}

	/** 点"状态",在弹出的列表里选第 position 项(MyCustomersActivity.STATUS) */
	private static void pickStatus(MyCustomersActivity a, int position) {
		a.findViewById(R.id.rl_status_bg).performClick();
		ListView states = (ListView) Shadows.shadowOf(a.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv);
		// The position also serves as the id, and no row view is passed.
		states.performItemClick(null, position, position);
	}
}
