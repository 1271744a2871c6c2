/*
 * Drives the customer reminder screen end to end against a stub server. setUp starts the server
 * and logs in. The test fills in a reminder and saves it, then checks the server's reminder row
 * and the one local reminder record that must mirror it. tearDown stops the server so each test
 * starts from fresh state.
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

import android.content.Intent;
import android.widget.EditText;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.entity.RemindInfo;
import stubserver.Server;

/** 给客户设提醒:服务器记下提醒,本地库存一条供提醒服务轮询。 */
@RunWith(RobolectricTestRunner.class)
public class CloudRemindTest {

	private Server server;
	private AgentApp app;

	@Before
	public void setUp() throws Exception {
		// The server must be started before login, because login talks to it; the returned app is
		// kept so the test can read the local database later.
		server = AppTests.startServer();
		app = AppTests.login(server);
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	@Test
	public void setsAReminderForTheCustomer() throws Exception {
		MyCustomerInfo info = new MyCustomerInfo();
		info.contactid = "50001";
		info.realname = "王丽";
		info.require_projname = "阳光花园";
		// The customer is passed as the "info" extra, which tells the activity whom the reminder
		// is for; its project name and real name come back in the local reminder text checked at
		// the end.
		final CloudCustomerTixingActivity a = Robolectric
				.buildActivity(CloudCustomerTixingActivity.class, new Intent().putExtra("info", info)).setup().get();
		// Picks the appointment reminder type; the server row's status is expected to carry this
		// type's label.
		a.findViewById(R.id.btn_cloud_tixing_yuecustomer).performClick();
		((EditText) a.findViewById(R.id.et_cloud_tixing)).setText("周六上午约看三号楼");
		a.findViewById(R.id.ll_header_right).performClick();
		// The activity finishes only once the save completes, so isFinishing signals that the
		// server row exists.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		Map<String, String> r = server.state.find("cloudreminds", "contactid", "50001");
		assertEquals("周六上午约看三号楼", r.get("content"));
		assertEquals("约看客户", r.get("status"));
		// The local record is written apart from the server call, so it gets its own wait instead
		// of being read as soon as the activity finishes.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app.getDb_Xfb().queryAll(RemindInfo.class).size() == 1;
			}
		});
		RemindInfo local = app.getDb_Xfb().queryAll(RemindInfo.class).get(0);
		// sid and alert_time must be copied from the server row, which ties the local reminder to
		// the server's one.
		assertEquals(r.get("sid"), local.sid);
		assertEquals(r.get("alert_time"), local.msgtime);
		assertTrue(local.content.startsWith("阳光花园的客户王丽有一条待办事项：周六上午约看三号楼"));
	}
}
