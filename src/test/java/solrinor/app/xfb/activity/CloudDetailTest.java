/*
 * Checks that the order detail screen shows the customer and the follow-up records held by the
 * test server. Each test starts a fresh server and logs in before it runs, and stops the server
 * afterwards. The test adds one follow-up row for contact 50001 before it builds the activity, so
 * the screen's first load picks that row up. It then waits for the load to fill in the name field
 * and reads the list through its adapter.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/** 订单详情:客户资料和跟进记录(新的在前)来自服务器的状态。 */
@RunWith(RobolectricTestRunner.class)
public class CloudDetailTest {

	/**
	 * A new server per test: setUp creates it and tearDown stops it, so rows a test adds are never
	 * seen by another test.
	 */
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

	@Test
	public void showsTheOrderAndItsFollowUps() throws Exception {
		Map<String, String> g = new LinkedHashMap<String, String>();
		g.put("t_id", "70002");
		g.put("contactid", "50001");
		g.put("t_text", "客户已到访售楼处");
		g.put("t_status", "到访");
		g.put("t_datetime", "2026-12-05 11:00:00");
		// The row has to be in the table before the activity is built, because the screen fetches
		// its follow-ups during setup.
		server.state.table("cloudgenjins").add(g);

		Intent intent = new Intent().putExtra("contactid", "50001");
		final CloudCustomerDetailActivity a = Robolectric
				.buildActivity(CloudCustomerDetailActivity.class, intent).setup().get();
		final TextView name = (TextView) a.findViewById(R.id.tv_customer_name);
		// The detail is filled in from a server response some time after setup, so the name text
		// changing is the sign that the response has been applied.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "王丽".equals(name.getText().toString());
			}
		});
		assertEquals("13900000011", ((TextView) a.findViewById(R.id.tv_customer_phone)).getText().toString());
		// The header counts two records: the row added above and the one the server already holds
		// for this contact. The full-width parentheses and the trailing space are part of the
		// expected text.
		assertEquals("跟进记录（2） ", ((TextView) a.findViewById(R.id.tv_genjin_msg)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.listview_genjin);
		// The adapter has one more row than the count in the header, and the test reads position 1
		// as the newest record, which is the row added above.
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("客户已到访售楼处", ((TextView) first.findViewById(R.id.tv_genjin_content)).getText().toString());
		assertEquals("到访", ((TextView) first.findViewById(R.id.tv_genjin_state)).getText().toString());
	}
}
