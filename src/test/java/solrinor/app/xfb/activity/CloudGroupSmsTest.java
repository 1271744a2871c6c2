/*
 * Covers two ways a text message leaves the app. Group sending ticks two customers in the message
 * list and hands their numbers to the SMS app with an ACTION_SENDTO intent. The single send screen
 * sends through SmsManager on the device, and Robolectric's shadow records the message.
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
import org.robolectric.shadows.ShadowSmsManager;

import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/** 群发:勾两位客户,交给短信应用;发短信界面由本机发出。 */
@RunWith(RobolectricTestRunner.class)
public class CloudGroupSmsTest {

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
	public void groupSmsGoesToTheSmsAppAndSendMsgSendsOnTheDevice() throws Exception {
		AllMessageCustomerListActivity a = Robolectric.buildActivity(AllMessageCustomerListActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.list_client);
		// Waits until the list has two rows loaded from the server before any row is read.
		CloudSmsTest.waitCount(list, 2);
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Rows are built fresh from the adapter, not taken from the attached list, so a tick
			// counts only if the checkbox click changes state that the adapter keeps.
			row.findViewById(R.id.cb_push).performClick();
		}
		String first = (String) ((android.widget.TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.tv_telphone_number)).getText();
		String second = (String) ((android.widget.TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.tv_telphone_number)).getText();
		a.findViewById(R.id.btn_send).performClick();
		Intent sms = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The numbers follow smsto: in list order, joined by a semicolon, as in smsto:A;B.
		assertEquals("smsto:" + first + ";" + second, sms.getData().toString());

		final SendMsgActivity s = Robolectric
				.buildActivity(SendMsgActivity.class, new Intent().putExtra("phone", "13900000011")).setup().get();
		((EditText) s.findViewById(R.id.et_content)).setText("您好,样板间已开放");
		s.findViewById(R.id.btn_sub).performClick();
		// The default SmsManager's shadow records the last text sent; the send may happen after
		// the click returns, so the test polls for it.
		final ShadowSmsManager shadow = Shadows.shadowOf(SmsManager.getDefault());
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadow.getLastSentTextMessageParams() != null;
			}
		});
		assertEquals("13900000011", shadow.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("您好,样板间已开放", shadow.getLastSentTextMessageParams().getText());
	}
}
