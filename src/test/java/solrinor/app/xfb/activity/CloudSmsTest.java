/*
 * Walks the free SMS flow: open a cloud customer's detail, go to the send page, create a template
 * from the template list, choose it and send, then view the SMS record and delete the custom
 * template with a long press. Robolectric does not launch started activities itself, so each
 * screen is built by hand from the intent the previous one started. The result from the template
 * list is handed back to the send page with receiveResult. The stub server holds the templates and
 * sent messages that the asserts read.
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/** 免费短信:新建模板,选它发给客户,在短信记录里看到;删掉自定义模板。 */
@RunWith(RobolectricTestRunner.class)
public class CloudSmsTest {

	private Server server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		// The account's guwen_channel is set before login so the logged-in session carries it; the
		// free SMS path here runs under that channel.
		AppTests.account(server).put("guwen_channel", "dianshang");
		AppTests.login(server);
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	/**
	 * Polls until the list holds at least n data rows; using ">=" lets a caller wait for a minimum
	 * while more rows may still arrive. Example: one footer and 2 data rows give getCount 3, and 3
	 * - 0 - 1 = 2 meets n = 2.
	 */
	static void waitCount(final ListView lv, final int n) throws Exception {
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 不算页脚(加载更多)和页眉:数据没到时页脚也占一行
				return lv.getAdapter() != null
						&& lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() >= n;
			}
		});
	}

	@Test
	public void sendsAFreeSmsFromANewTemplate() throws Exception {
		// openDetail from CloudGenjinTest supplies a loaded detail activity for the given contact
		// id.
		CloudCustomerDetailActivity d = CloudGenjinTest.openDetail("50001");
		d.findViewById(R.id.ll_free_message).performClick();
		final CloudCustomerSendMsgActivity s = Robolectric
				.buildActivity(CloudCustomerSendMsgActivity.class, Shadows.shadowOf(d).getNextStartedActivity()).setup()
				.get();
		final EditText content = (EditText) s.findViewById(R.id.et_msg_content);
		// The content field is filled with the default template text asynchronously, so the test
		// waits for it before going on.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return content.getText().toString().startsWith("您好,欢迎您关注我们的楼盘");
			}
		});

		// 模板列表 -> 新建模板
		s.findViewById(R.id.rl_msg).performClick();
		// The template list is started for result; the IntentForResult is kept so its intent can
		// be matched when the result is fed back.
		ShadowActivity.IntentForResult forModel = Shadows.shadowOf(s).getNextStartedActivityForResult();
		ActivityController<CloudCustomerMsgModellistActivity> mc = Robolectric
				.buildActivity(CloudCustomerMsgModellistActivity.class, forModel.intent).setup();
		CloudCustomerMsgModellistActivity m = mc.get();
		ListView models = (ListView) m.findViewById(R.id.listview_cloud_msg);
		// Two templates exist before the new one, so the list must show both before adding.
		waitCount(models, 2);
		m.findViewById(R.id.tv_add_model).performClick();
		final CloudCustomerMsgAddModelActivity add = Robolectric
				.buildActivity(CloudCustomerMsgAddModelActivity.class, Shadows.shadowOf(m).getNextStartedActivity())
				.setup().get();
		((EditText) add.findViewById(R.id.et_msg_model_name)).setText("周末看房");
		((EditText) add.findViewById(R.id.et_msg_content)).setText("周末有看房团,欢迎报名");
		add.findViewById(R.id.ll_header_right).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		// Pausing and resuming the list activity makes it reload, which picks up the template just
		// saved on the server and brings the list to 3 rows.
		mc.pause().resume();
		waitCount(models, 3);
		// Position 2 is the third row, the new template, since the list has no header views here.
		models.performItemClick(models.getAdapter().getView(2, null, models), 2, 2);
		// Hands the list activity's result code and intent back to the send page as the platform
		// would; without this the send page keeps the default template name.
		Shadows.shadowOf(s).receiveResult(forModel.intent, Shadows.shadowOf(m).getResultCode(),
				Shadows.shadowOf(m).getResultIntent());
		assertEquals("周末看房", ((TextView) s.findViewById(R.id.tv_msg)).getText().toString());

		s.findViewById(R.id.ll_header_right).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return s.isFinishing();
			}
		});
		// Only one SMS is sent in this test, so the first row of the cloudsms table is the one to
		// check.
		Map<String, String> sent = server.state.table("cloudsms").get(0);
		assertEquals("13900000011", sent.get("receiverphone"));
		assertEquals("周末有看房团,欢迎报名", sent.get("content"));

		// 短信记录
		s.findViewById(R.id.btn_msg).performClick();
		CloudCustomerMsgRecordllistActivity r = Robolectric
				.buildActivity(CloudCustomerMsgRecordllistActivity.class, Shadows.shadowOf(s).getNextStartedActivity())
				.setup().get();
		ListView records = (ListView) r.findViewById(R.id.listview_cloud_msg);
		waitCount(records, 1);
		assertEquals("周末有看房团,欢迎报名", ((TextView) records.getAdapter().getView(0, null, records)
				.findViewById(R.id.tv_msg_record_content)).getText().toString());

		// 长按删掉自定义模板
		CloudCustomerMsgModellistActivity m2 = Robolectric.buildActivity(CloudCustomerMsgModellistActivity.class)
				.setup().get();
		final ListView models2 = (ListView) m2.findViewById(R.id.listview_cloud_msg);
		waitCount(models2, 3);
		// The long-press listener is called directly with a null view; position 2 is again the
		// custom template.
		models2.getOnItemLongClickListener().onItemLongClick(models2, null, 2, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// After the delete, the adapter count must equal the two remaining templates plus
				// any footer rows, and the server table must also drop back to two.
				return models2.getAdapter().getCount() == 2 + models2.getFooterViewsCount();
			}
		});
		assertEquals(2, server.state.table("cloudsmstemplates").size());
	}
}
