/*
 * A Robolectric test that starts a stub server, logs in, and seeds two reminders for one contact
 * in both the server table and the local database. The test opens the first reminder from the
 * to-do list adapter and checks the contact details and the dial and SMS intents. It then marks
 * that reminder done and checks the server row, the result code and the local row. Finally it
 * opens the second reminder directly by extras and deletes it through the confirm dialog. Each
 * cross-side result is awaited with AppTests.waitFor rather than asserted at once.
 */
package com.solvivo.solrinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.solvivo.app.activity.adapter.CustomerWaitProcessListviewAdapter;
import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.entity.DaibanCustomerItem;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.entity.RemindInfo;
import stubserver.Server;

/** 客户待办:从待办列表点开,拨号、短信,标为已完成(本地提醒随之删掉);另一条删除。 */
@RunWith(RobolectricTestRunner.class)
public class CustTodoJobTest {

	private Server server;
	private AgentApp app;

	@Before
	public void setUp() throws Exception {
		// Login needs the running server, so the server starts first; tearDown stops it.
		server = AppTests.startServer();
		app = AppTests.login(server);
		// 云客户区给订单 50001 设过的两条提醒
		remind("91001", "回访:问问贷款批下来没有");
		remind("91002", "提醒带身份证");
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	/**
	 * Writes the same sid to the server's cloudreminds table and to the local database, so the
	 * done step can be checked on both sides.
	 */
	private void remind(String sid, String content) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put("sid", sid);
		r.put("userid", app.getUserInfo_Xfb().userid);
		r.put("contactid", "50001");
		r.put("content", content);
		r.put("alert_time", "2026-12-10 09:00:00");
		r.put("msgtime", "2026-12-09 18:00:00");
		r.put("finished", "0");
		r.put("status", "回访");
		server.state.table("cloudreminds").add(r);
		RemindInfo local = new RemindInfo();
		local.sid = sid;
		local.userid = app.getUserInfo_Xfb().userid;
		local.contactid = "50001";
		local.content = content;
		app.getDb_Xfb().addNoThread(local);
	}

	/**
	 * The list item carries only the sid, contact, name and status; everything else on the detail
	 * screen has to be loaded.
	 */
	private DaibanCustomerItem item(String sid) {
		DaibanCustomerItem i = new DaibanCustomerItem();
		i.id = sid;
		i.contactid = "50001";
		i.realname = "王丽";
		i.status = "回访";
		return i;
	}

	private CustomerBacklogDetailActivity open(Intent intent) throws Exception {
		final CustomerBacklogDetailActivity a = Robolectric.buildActivity(CustomerBacklogDetailActivity.class, intent)
				.setup().get();
		// The name field showing the expected name is the signal that the detail data has arrived.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "王丽".equals(((TextView) a.findViewById(R.id.tv_name)).getText().toString());
			}
		});
		return a;
	}

	@Test
	public void callSmsDoneAndDelete() throws Exception {
		// 待办列表:逾期未跟进一组两条,点第一条
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		QueryScoreResult<DaibanCustomerItem> group = new QueryScoreResult<DaibanCustomerItem>();
		group.groupname = "逾期未跟进";
		group.count = "2";
		List<DaibanCustomerItem> children = new ArrayList<DaibanCustomerItem>();
		children.add(item("91001"));
		children.add(item("91002"));
		List<QueryScoreResult<DaibanCustomerItem>> groups = new ArrayList<QueryScoreResult<DaibanCustomerItem>>();
		groups.add(group);
		List<List<DaibanCustomerItem>> childData = new ArrayList<List<DaibanCustomerItem>>();
		childData.add(children);
		CustomerWaitProcessListviewAdapter adapter = new CustomerWaitProcessListviewAdapter(host, groups, childData);
		// Clicking the first child row should start the detail screen; its intent is captured and
		// reused later for the reopen check.
		adapter.getChildView(0, 0, false, null, null).performClick();
		Intent detail = Shadows.shadowOf(host).getNextStartedActivity();

		final CustomerBacklogDetailActivity a = open(detail);
		// Gender, phone and content are not set on the list item, so these checks prove the
		// activity loaded the details for that sid.
		assertEquals("女士", ((TextView) a.findViewById(R.id.tv_sex)).getText().toString());
		assertEquals("13900000011", ((TextView) a.findViewById(R.id.tv_phoneNum)).getText().toString());
		assertEquals("回访:问问贷款批下来没有", ((TextView) a.findViewById(R.id.tv_content)).getText().toString());

		a.findViewById(R.id.iv_daiban_phone).performClick();
		Intent dial = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000011", dial.getDataString());
		a.findViewById(R.id.iv_daiban_message).performClick();
		assertEquals("smsto:13900000011", Shadows.shadowOf(a).getNextStartedActivity().getDataString());

		// 标为已完成:服务器记下,本地提醒删掉
		a.findViewById(R.id.btn_alreadycomplete).performClick();
		// Two waits: first the server row's finished field becomes "1", then the activity sets
		// result code 1. Only after both is the local row checked.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(server.state.find("cloudreminds", "sid", "91001").get("finished"));
			}
		});
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Shadows.shadowOf(a).getResultCode() == 1;
			}
		});
		assertTrue(app.getDb_Xfb().queryAll(RemindInfo.class, "sid = '91001'").isEmpty());
		// 再打开:已完成的不再有按钮
		CustomerBacklogDetailActivity again = open(detail);
		assertEquals(android.view.View.GONE, again.findViewById(R.id.btn_alreadycomplete).getVisibility());

		// 第二条:删除
		final CustomerBacklogDetailActivity b = open(new Intent().putExtra("sid", "91002").putExtra("contactid", "50001"));
		b.findViewById(R.id.ll_header_right).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Deletion takes effect only after confirming in the latest dialog. The test waits for the
		// activity to finish, then checks that the server row is gone.
		confirm.findViewById(R.id.positiveButton).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return b.isFinishing();
			}
		});
		assertNull(server.state.find("cloudreminds", "sid", "91002"));
	}
}
