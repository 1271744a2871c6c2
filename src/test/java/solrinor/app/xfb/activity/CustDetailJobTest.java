/*
 * Tests the local customer detail screen against a stub server. The screen loads customer c-0001,
 * and the test adds a follow-up through a dialog. It then edits the name, top price, status and
 * property type and saves. The asserts read the server's customers row to confirm every field
 * sent, including fields left unchanged.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;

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

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.widget.wheel.WheelView;
import stubserver.Server;

/** 客户详情:写一条跟进(MyDialog),改资料、状态和类型后保存;服务器记下,详情再打开时看得到。 */
@RunWith(RobolectricTestRunner.class)
public class CustDetailJobTest {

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
	public void followUpAndEdit() throws Exception {
		// The detail activity takes the customer id from the "cid" extra.
		Intent intent = new Intent().putExtra("cid", "c-0001");
		final CustomerDetailActivity a = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
		final EditText name = (EditText) a.findViewById(R.id.name_et_rl_ll_customer_detail_id);
		// The name appearing in its field is the sign that the customer has loaded; the other
		// fields are read only after that.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "李华".equals(name.getText().toString());
			}
		});
		assertEquals("2室1厅1卫", ((TextView) a.findViewById(R.id.apartment_input_tv_rl_ll_customer_detail_id)).getText().toString());
		assertEquals("有效", ((TextView) a.findViewById(R.id.status_input_tv_rl_ll_customer_detail_id)).getText().toString());
		final LinearLayout follows = (LinearLayout) a.findViewById(R.id.ll_genjin);
		// The customer starts with one follow-up entry.
		assertEquals(1, follows.getChildCount());

		// 跟进:对话框里写一句,点确定
		a.findViewById(R.id.iv_genjin_ll_customer_detail_id).performClick();
		// Clicking the follow-up icon opens the dialog at once, so the latest dialog is read
		// without waiting.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editText)).setText("约了周六看样板间");
		d.findViewById(R.id.button_sure).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return follows.getChildCount() == 2;
			}
		});
		// A new follow-up is placed first, at child 0, above the existing one.
		assertEquals("约了周六看样板间", ((TextView) follows.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());

		// 改资料后保存:状态选第二项"暂缓",类型选第二项"别墅"
		name.setText("李华强");
		((EditText) a.findViewById(R.id.et_price_max)).setText("350");
		a.findViewById(R.id.status_input_rl_ll_customer_detail_id).performClick();
		// The status list is an AlertDialog; item index 1 is the second status, which the server
		// stores as status "2".
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		a.findViewById(R.id.property_type_input_rl_ll_customer_detail_id).performClick();
		Dialog type = ShadowDialog.getLatestDialog();
		((WheelView) type.findViewById(R.id.wheel_room)).setCurrentItem(1);
		type.findViewById(R.id.btn_ok).performClick();
		a.findViewById(R.id.ll_header_right).performClick();
		// The wait needs both the saved name on the server and the progress dialog closed, so the
		// asserts below do not race the save.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "李华强".equals(server.state.find("customers", "clientid", "c-0001").get("realname"))
						&& !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Map<String, String> c = server.state.find("customers", "clientid", "c-0001");
		assertEquals("350", c.get("max_price"));
		assertEquals("2", c.get("status"));
		assertEquals("别墅", c.get("purpose"));
		// gender and room were not touched; they must be sent back with the values that were
		// loaded.
		assertEquals("男", c.get("gender"));
		assertEquals("2", c.get("room"));
	}
}
