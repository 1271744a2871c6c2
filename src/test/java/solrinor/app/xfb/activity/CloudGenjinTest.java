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

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/** 从订单详情写一条到访跟进:保存后订单状态变为到访,详情的跟进记录里有它。 */
@RunWith(RobolectricTestRunner.class)
public class CloudGenjinTest {

	private Server server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		CloudLogin.login(server);
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	static CloudCustomerDetailActivity openDetail(String contactid) throws Exception {
		Intent intent = new Intent().putExtra("contactid", contactid);
		final CloudCustomerDetailActivity d = Robolectric.buildActivity(CloudCustomerDetailActivity.class, intent)
				.setup().get();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) d.findViewById(R.id.tv_customer_name)).getText().length() > 0;
			}
		});
		return d;
	}

	@Test
	public void writesAVisitFollowUp() throws Exception {
		CloudCustomerDetailActivity d = openDetail("50001");
		d.findViewById(R.id.btn_genjin).performClick();
		Intent next = Shadows.shadowOf(d).getNextStartedActivity();
		assertEquals(CloudCustomerGenJinActivity.class.getName(), next.getComponent().getClassName());

		final CloudCustomerGenJinActivity g = Robolectric.buildActivity(CloudCustomerGenJinActivity.class, next)
				.setup().get();
		((EditText) g.findViewById(R.id.et_cloud_genjin)).setText("带客户看了三居样板间");
		g.findViewById(R.id.btn_cloud_genjin_comein).performClick();
		g.findViewById(R.id.ll_header_right).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return g.isFinishing();
			}
		});
		Map<String, String> c = server.state.find("cloudcustomers", "contactid", "50001");
		assertEquals("到访", c.get("salestatus"));

		CloudCustomerDetailActivity again = openDetail("50001");
		assertEquals("跟进记录（2） ", ((TextView) again.findViewById(R.id.tv_genjin_msg)).getText().toString());
		android.widget.ListView list = (android.widget.ListView) again.findViewById(R.id.listview_genjin);
		android.view.View first = list.getAdapter().getView(1, null, list);
		assertEquals("带客户看了三居样板间", ((TextView) first.findViewById(R.id.tv_genjin_content)).getText().toString());
		assertEquals("到访", ((TextView) first.findViewById(R.id.tv_genjin_state)).getText().toString());
	}
}
