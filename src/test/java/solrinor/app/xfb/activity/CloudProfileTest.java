/*
 * Edits a customer's profile and marks the customer invalid in two ways, checking the
 * cloudcustomers row each time. openProfile builds the profile screen for an intent and waits
 * until its body shows, which means the profile has loaded. The invalid page is submitted with a
 * reason; the row's status is then reset to 1, so the second way, choosing none as the intent
 * strength on the profile, must set it back to 0 with its own reason. A second test checks how an
 * income label is saved.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/** 修改客户资料(签名的 261),在置无效页、再在资料页把意向强度选为无置为无效(250):改动都存进服务器的订单。 */
@RunWith(RobolectricTestRunner.class)
public class CloudProfileTest {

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

	/** 打开资料页,等资料读进来(页面显示出来) */
	private static CloudCustomerInputActivity openProfile(Intent intent) throws Exception {
		final CloudCustomerInputActivity a = Robolectric.buildActivity(CloudCustomerInputActivity.class, intent)
				.setup().get();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.sv_body).getVisibility() == View.VISIBLE;
			}
		});
		return a;
	}

	@Test
	public void editsTheProfileThenMarksTheCustomerInvalid() throws Exception {
		Intent intent = new Intent().putExtra("contactid", "50001");
		final CloudCustomerInputActivity a = openProfile(intent);
		assertEquals("王丽", ((EditText) a.findViewById(R.id.et_name)).getText().toString());
		((EditText) a.findViewById(R.id.et_sleep_place)).setText("望京");
		a.findViewById(R.id.ll_header_right).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		Map<String, String> c = server.state.find("cloudcustomers", "contactid", "50001");
		assertEquals("望京", c.get("live_area"));

		// 置无效页:选原因提交
		final CloudCustomerInvalidActivity v = Robolectric
				.buildActivity(CloudCustomerInvalidActivity.class, intent).setup().get();
		// Clicking this row picks the reason, and the deny_source asserted below shows which
		// reason it is.
		v.findViewById(R.id.rl_cloud_genjin_projname).performClick();
		v.findViewById(R.id.btn_invalid_submit).performClick();
		// The submit asks for confirmation first; the save starts only after the positive button
		// is clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v.isFinishing();
			}
		});
		assertEquals("0", c.get("status"));
		assertEquals("楼盘原因", c.get("deny_source"));
		// Writing straight to the stored row resets it, so the second way's assertions cannot pass
		// on the first way's result.
		c.put("status", "1");

		// 资料页选意向强度"无",选无效原因后经 250 置为无效
		final CloudCustomerInputActivity b = openProfile(intent);
		b.findViewById(R.id.ll_yixiang).performClick();
		// Item 3 of the intent strength list is the choice that opens the invalid-reason dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		Dialog d = ShadowDialog.getLatestDialog();
		((ListView) d.findViewById(R.id.lv_wuxiao)).performItemClick(null, 1, 1);
		d.findViewById(R.id.wuxiao_btn_ok).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return b.isFinishing();
			}
		});
		assertEquals("0", c.get("status"));
		assertEquals("错号", c.get("deny_source"));
	}

	@Test
	public void incomeAboveIsSavedAsTheMinimum() throws Exception {
		Intent intent = new Intent().putExtra("contactid", "50001");
		final CloudCustomerInputActivity a = openProfile(intent);
		((TextView) a.findViewById(R.id.tv_income)).setText("100万以上");
		a.findViewById(R.id.ll_header_right).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		assertEquals("100", server.state.find("cloudcustomers", "contactid", "50001").get("income_min"));
	}
}
