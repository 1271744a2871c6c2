/*
 * Drives the order entry screen against the test server, and then the screen that confirms a
 * grabbed order. Entry fills in a name and phone, picks a project and a source from single-choice
 * dialogs through pick, and asks for an SMS code. It then reads the code the server stored in its
 * smscodes table, saves, and checks the new row in cloudcustomers. The second part opens the
 * submit screen for deliid 80001, confirms it, and checks that the next screen is the profile
 * screen, started with the contactid the server gave the saved customer.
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/** 录入订单(短信验证手机),确认抢到的订单:保存的订单进了服务器的订单表。 */
@RunWith(RobolectricTestRunner.class)
public class CloudEntryTest {

	/**
	 * Created in setUp and stopped in tearDown, so no rows carry over between tests.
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

	/** 等单选对话框出来,选第 index 项 */
	static void pick(final int index) throws Exception {
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// ProgressDialog is a subclass of AlertDialog, so without the instanceof check a
				// loading dialog could be taken for the list.
				return d != null && !(d instanceof ProgressDialog) && d.isShowing() && d.getListView() != null
						&& d.getListView().getCount() > index;
			}
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The row view is passed as null, so the click depends only on the position and the id,
		// both set to index.
		d.getListView().performItemClick(null, index, index);
		ShadowAlertDialog.reset();
	}

	@Test
	public void entersAnOrderWithACheckedPhoneAndConfirmsAGrabbedOne() throws Exception {
		final CloudCustomerEntryActivity a = Robolectric.buildActivity(CloudCustomerEntryActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_name)).setText("刘洋");
		((EditText) a.findViewById(R.id.et_phone)).setText("13600000033");
		a.findViewById(R.id.ll_projname).performClick();
		// Item 1 of the project list is the project whose name is asserted on the next line.
		pick(1);
		assertEquals("滨江名苑", ((TextView) a.findViewById(R.id.tv_projname)).getText().toString());
		a.findViewById(R.id.ll_customer_from).performClick();
		pick(0);
		// Asks the server to send a code to the phone typed above; the server records it in
		// smscodes under that mobile number, which is where the code is read from below.
		a.findViewById(R.id.btn_sure_code).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 码进了服务器之后,还要等 311 的回复处理完(按钮倒计时),否则它会关掉保存的进度框
				return server.state.find("smscodes", "mobile", "13600000033") != null
						&& ((TextView) a.findViewById(R.id.btn_sure_code)).getText().toString().endsWith("秒后重新发送");
			}
		});
		((EditText) a.findViewById(R.id.et_sure_code))
				.setText(server.state.find("smscodes", "mobile", "13600000033").get("code"));
		// The header's right button saves the order.
		a.findViewById(R.id.ll_header_right).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The activity finishing is the sign that the save round trip succeeded; the row
				// is checked only after that.
				return a.isFinishing();
			}
		});
		Map<String, String> c = server.state.find("cloudcustomers", "mobile", "13600000033");
		assertNotNull(c);
		assertEquals("刘洋", c.get("realname"));
		assertEquals("1010000002", c.get("newcode"));
		assertEquals("appluru_pyjs", c.get("orgin"));
		// Worked value: the phone 13600000033 with a 9 in front gives 913600000033.
		assertEquals("913600000033", c.get("passport_id"));

		// 抢到的订单:确认是搜房渠道后存为客户,转去完善资料
		Intent intent = new Intent().putExtra("deliid", "80001");
		// Built with only a deliid, so everything the screen shows comes from the server's answer
		// for order 80001.
		final CloudCustomerDetailSubmitActivity s = Robolectric
				.buildActivity(CloudCustomerDetailSubmitActivity.class, intent).setup().get();
		final TextView name = (TextView) s.findViewById(R.id.tv_customer_name);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "陈晨".equals(name.getText().toString());
			}
		});
		s.findViewById(R.id.btn_cloud_customer_yes).performClick();
		// The confirmation dialog comes up after the yes click; its positive button starts the
		// save.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Uses peek so that polling does not take the intent that getNextStartedActivity
				// reads just after.
				return Shadows.shadowOf(s).peekNextStartedActivity() != null;
			}
		});
		Intent next = Shadows.shadowOf(s).getNextStartedActivity();
		assertEquals(CloudCustomerInputActivity.class.getName(), next.getComponent().getClassName());
		// The grabbed order's phone; the contactid the server assigned when it saved this row has
		// to be the one passed to the profile screen.
		Map<String, String> saved = server.state.find("cloudcustomers", "mobile", "13900000022");
		assertEquals(saved.get("contactid"), next.getStringExtra("contactid"));
		assertTrue("hold_me" != server.state.find("roborders", "deliid", "80001").get("deliver_status"));
	}
}
