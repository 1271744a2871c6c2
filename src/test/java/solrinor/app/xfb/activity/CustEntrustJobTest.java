/*
 * Covers entrusted leads and outbound call tasks against a stub server. The leads list filters by
 * phone digits, and a lead opens a detail that masks the phone and can pass the lead to the
 * customer input screen. The outbound tab lists batches, and a batch opens its tasks. A task can
 * be dialled, opened and saved with notes, or marked invalid with a reason. Each screen is built
 * from the intent the previous one started, and the batch is reopened at the end to check that its
 * counts follow the task changes.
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/** 委托:列表按电话查,看详情,转成客户;外呼任务:批次、任务,代拨,保存资料,标为无效,批次里的完成数跟着变。 */
@RunWith(RobolectricTestRunner.class)
public class CustEntrustJobTest {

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

	/**
	 * Counts data rows only and returns -1 while no adapter is set, so a wait never matches before
	 * data arrives. Example: getCount 4 with one header and one footer gives 2.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? -1
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Also requires the list to be visible, since the screen hides it while loading.
	 */
	private static void waitRows(final ListView list, final int n) throws Exception {
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE && rows(list) == n;
			}
		});
	}

	private static void waitText(final View v, final String text) throws Exception {
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) v).getText().toString());
			}
		});
	}

	/** 列表的第 i 个头部(下拉刷新的头部是第 0 个) */
	private static TextView header(ListView list, int i, int id) {
		return (TextView) list.getAdapter().getView(i, null, list).findViewById(id);
	}

	private Map<String, String> task(String id) {
		return server.state.find("outtasks", "TaskID", id);
	}

	@Test
	public void leadsAndOutboundTasks() throws Exception {
		EntrustListActivity list = Robolectric.buildActivity(EntrustListActivity.class).setup().get();
		ListView leads = (ListView) list.findViewById(R.id.pull_list_entrust);
		waitRows(leads, 2);
		((EditText) list.findViewById(R.id.et_search)).setText("0031");
		waitRows(leads, 1);
		// The position passed skips the headers, so it hits the first data row; that lead's id
		// comes back as the "cid" extra.
		leads.performItemClick(null, leads.getHeaderViewsCount(), 0);
		Intent open = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals("30001", open.getStringExtra("cid"));

		// 委托详情:电话中间打星;转成客户时带上整理好的需求
		EntrustDetailActivity detail = Robolectric.buildActivity(EntrustDetailActivity.class, open).setup().get();
		// The phone is shown masked, keeping the first three and the last four digits.
		waitText(detail.findViewById(R.id.tv_telephone), "137****0031");
		assertEquals("阳光花园", ((TextView) detail.findViewById(R.id.tv_projname)).getText().toString());
		assertEquals("添加客户", ((TextView) detail.findViewById(R.id.iv_customer)).getText().toString());
		detail.findViewById(R.id.iv_customer).performClick();
		Intent input = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(CustomerInputActivity.class.getName(), input.getComponent().getClassName());
		assertEquals("13700000031", input.getStringExtra("telephone"));
		// The remark is built from the lead's city, district, business area and project, in that
		// order, each ending with a full stop.
		assertTrue(input.getStringExtra("remark").startsWith("城市北京。区域朝阳。商圈望京。楼盘阳光花园。"));

		// 外呼任务:一个批次,点开
		list.findViewById(R.id.btn_outbound_task).performClick();
		ListView batches = (ListView) list.findViewById(R.id.pull_list_outbound);
		waitRows(batches, 1);
		// Before any task is worked, the summary header shows one incomplete batch.
		assertEquals("1", header(batches, 1, R.id.tv_incomplete).getText().toString());
		// Position 2 is the first batch, after the two headers.
		batches.performItemClick(null, 2, 0);
		Intent batchIntent = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals("40001", batchIntent.getStringExtra("batchId"));

		BatchNameActivity batch = Robolectric.buildActivity(BatchNameActivity.class, batchIntent).setup().get();
		final ListView tasks = (ListView) batch.findViewById(R.id.pull_list_batch);
		waitRows(tasks, 2);
		// 代拨第一位客户
		tasks.getAdapter().getView(tasks.getHeaderViewsCount(), null, tasks).findViewById(R.id.iv_list_phone).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait needs both the call count on the server and the dialog closed, so the
				// next click does not land on the dialog.
				return "1".equals(task("41001").get("calls")) && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		tasks.performItemClick(null, 2, 0);
		Intent taskIntent = Shadows.shadowOf(batch).getNextStartedActivity();
		// The task detail receives the task id under the "batchId" key.
		assertEquals("41001", taskIntent.getStringExtra("batchId"));

		// 任务详情:补上备注,保存
		OutCallDetailActivity one = Robolectric.buildActivity(OutCallDetailActivity.class, taskIntent).setup().get();
		waitText(one.findViewById(R.id.et_customername), "何平");
		((EditText) one.findViewById(R.id.et_notes)).setText("想换三居");
		one.findViewById(R.id.btn_save).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "saved".equals(task("41001").get("state"));
			}
		});
		assertEquals("想换三居", task("41001").get("Remark"));

		// 第二位:标为无效,写原因
		Intent second = new Intent().putExtra("batchId", "41002").putExtra("UserMobile", "13700000042");
		final OutCallDetailActivity two = Robolectric.buildActivity(OutCallDetailActivity.class, second).setup().get();
		waitText(two.findViewById(R.id.et_customername), "吴敏");
		two.findViewById(R.id.btn_wuxiao).performClick();
		// Marking invalid uses two popups in a row, a confirm popup and then a reason popup; each
		// is read as the latest popup after the click that opens it.
		PopupWindow choose = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		choose.getContentView().findViewById(R.id.wuxiao_btn_ok).performClick();
		PopupWindow reason = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) reason.getContentView().findViewById(R.id.et_content)).setText("号码是空号");
		reason.getContentView().findViewById(R.id.editwuxiao_btn_ok).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return two.isFinishing();
			}
		});
		assertEquals("invalid", task("41002").get("state"));
		assertEquals("号码是空号", task("41002").get("reason"));

		// 批次:两个都完成了,一个无效
		BatchNameActivity again = Robolectric.buildActivity(BatchNameActivity.class, batchIntent).setup().get();
		final ListView after = (ListView) again.findViewById(R.id.pull_list_batch);
		waitRows(after, 2);
		assertEquals("2", header(after, 1, R.id.tv_show_batch).getText().toString());
		assertEquals("1", header(after, 1, R.id.tv_mark_invalid).getText().toString());
	}
}
