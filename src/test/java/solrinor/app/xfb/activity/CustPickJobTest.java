/*
 * Seeds three customers straight into the local database, with no server involved, then tests the
 * picker screen that searches them by name or phone as the keyword changes. Customers with the
 * same name appear as one row. Clicking a row ends the picker with RESULT_OK and returns the name
 * and local _id.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.entity.Customer;
import stubserver.Server;

/** 选本地客户:按姓名或电话边输边查,同名的只列一次;点一个,带回姓名和编号。 */
@RunWith(RobolectricTestRunner.class)
public class CustPickJobTest {

	private Server server;
	private AgentApp app;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		app = AppTests.login(server);
		// Two customers share a name but differ in phone and last follow-up time; the third has
		// its own name and the latest time.
		customer("孙选", "13900000021", "2026-12-02 10:00:00");
		customer("孙选", "13900000022", "2026-12-01 10:00:00");
		customer("周选", "13900000023", "2026-12-03 10:00:00");
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	/**
	 * addNoThread writes synchronously, so the rows exist before the picker is built. The userid
	 * is the logged-in user's, so the rows belong to them.
	 */
	private void customer(String name, String phone, String last) {
		Customer c = new Customer();
		c.userid = app.getUserInfo_Xfb().userid;
		c.name = name;
		c.phone = phone;
		c.last_fllow_time = last;
		app.getDb_Xfb().addNoThread(c);
	}

	/**
	 * Counts every adapter item; this list has no header or footer views to subtract.
	 */
	private static void waitRows(final ListView list, final int n) throws Exception {
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		});
	}

	@Test
	public void pickByNameOrPhone() throws Exception {
		SelectClientNameActivity a = Robolectric.buildActivity(SelectClientNameActivity.class).setup().get();
		EditText key = (EditText) a.findViewById(R.id.et_keyword);
		final ListView list = (ListView) a.findViewById(R.id.list_client);

		// 电话里有 1390000002 的三个客户,两个同名
		key.setText("1390000002");
		// The phone prefix matches all three customers, but the two with the same name collapse
		// into one row, leaving two. The customer with the latest follow-up time is listed first.
		waitRows(list, 2);
		assertEquals("周选", ((Customer) list.getAdapter().getItem(0)).name);
		assertEquals("孙选", ((Customer) list.getAdapter().getItem(1)).name);

		key.setText("周");
		waitRows(list, 1);
		// The row view is built from the adapter, so its label can be checked and its own click
		// listener run.
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name);
		assertEquals("周选", row.getText().toString());
		Customer picked = (Customer) list.getAdapter().getItem(0);
		// The row view's listener is clicked directly, not performItemClick, and it is what
		// finishes the picker with a result.
		list.getAdapter().getView(0, null, list).performClick();
		ShadowActivity shadow = Shadows.shadowOf(a);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("周选", shadow.getResultIntent().getStringExtra("CLIENTNAME"));
		assertEquals(picked._id, shadow.getResultIntent().getStringExtra("_id"));
	}
}
