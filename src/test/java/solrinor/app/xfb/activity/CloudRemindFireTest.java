/*
 * Covers the reminder path from boot to dialog. A boot broadcast must start RemindService, and
 * reminders stored in the local calendar table for the minute the service first checks are picked
 * up. With the app's index activity reported as the top task, the service must start
 * DialogRemindActivity, whose show-event button leads to the calendar detail of one of those
 * reminders. The manifest must also route both notification actions to their detail screens. Two
 * short tests check that a reminder dialog stays open after recreation, and that a later one opens
 * after an earlier one was destroyed.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.activity.CustomerBacklogDetailActivity;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.entity.CalendarRemindInfo;
import solrinor.app.xfb.manager.CalendarRemindInfoDbManager;
import solrinor.app.xfb.service.RemindService;
import stubserver.Server;

/**
 * 提醒在后台到点触发:开机广播拉起提醒服务;到点时本应用在前台,弹出提醒对话框,点“显示事件”看详情;
 * 在后台时发的通知打开各自的详情。
 * 提醒服务每分钟查一次,所以这个测试要等一分多钟。
 */
@RunWith(RobolectricTestRunner.class)
public class CloudRemindFireTest {

	private Server server;
	/**
	 * Kept so tearDown can destroy the service. It stays null in tests that never build one, hence
	 * the check there.
	 */
	private ServiceController<RemindService> service;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		AppTests.login(server);
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		AppTests.stop(server);
	}

	@Test
	public void aDueReminderOpensTheDialogWhenTheAppIsInFront() throws Exception {
		AgentApp app = AgentApp.getSelf();
		// 前台是本应用的首页
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app.getPackageName(), IndexActivity.class.getName());
		// Only the running-task list is faked; with the index activity as the top task, the app
		// counts as being in front.
		Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling delivers the broadcast to its receiver. The service start it triggers is only
		// recorded on the shadow application, so the service is built separately below.
		ShadowLooper.idleMainLooper();
		ShadowApplication shadowApp = Shadows.shadowOf(app);
		assertEquals(RemindService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

		// 服务起来一分钟后第一次查:把那一分钟(前后各半秒)的提醒存进日程
		CalendarRemindActivity.listAllRecords = null;
		long start = System.currentTimeMillis();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Set<String> minutes = new LinkedHashSet<String>();
		// The first check falls about one minute after start, so every half second from start+59.5
		// s to start+61.5 s is formatted to its minute. For example, a start at 10:00:59.8 gives
		// 10:01:59.3 through 10:02:01.3, so both 10:01 and 10:02; the set drops duplicates.
		for (long t = start + 59500; t <= start + 61500; t += 500) {
			minutes.add(df.format(new Date(t)));
		}
		CalendarRemindInfoDbManager dcm = new CalendarRemindInfoDbManager(app);
		for (String minute : minutes) {
			CalendarRemindInfo info = new CalendarRemindInfo();
			// The eventId is "ev-" plus the minute, so dropping its first three characters later
			// yields the minute back.
			info.eventId = "ev-" + minute;
			info.agentid = app.getUserInfo_Xfb().userid;
			info.title = "带王丽看三号楼";
			info.beginDate = minute;
			info.enddate = minute;
			dcm.insert(info);
		}
		// create() alone starts the service; its first check then runs by itself in real time.
		service = Robolectric.buildService(RemindService.class).create();

		Intent dialog = null;
		// Polls every 200 ms until 75 s after start, leaving a margin beyond the one-minute first
		// check.
		while (dialog == null && System.currentTimeMillis() < start + 75000) {
			Thread.sleep(200);
			dialog = shadowApp.getNextStartedActivity();
		}
		assertNotNull("no reminder dialog", dialog);
		assertEquals(DialogRemindActivity.class.getName(), dialog.getComponent().getClassName());

		// DialogRemindActivity reads this static flag, and every test here sets it to true before
		// building one.
		DialogRemindActivity.finished = true;
		DialogRemindActivity d = Robolectric.buildActivity(DialogRemindActivity.class, dialog).setup().get();
		android.app.Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) shown.findViewById(R.id.tv_remind_message)).getText().toString().contains("带王丽看三号楼"));
		shown.findViewById(R.id.btn_remind_right).performClick();
		ShadowLooper.idleMainLooper();
		Intent detail = Shadows.shadowOf(d).getNextStartedActivity();
		assertEquals(CalenderRemindDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The "ev-" prefix is cut off, and the rest must be one of the minutes stored above.
		assertTrue(minutes.contains(detail.getStringExtra("eventId").substring(3)));

		// 在后台时提醒发成通知:通知的动作打开待办详情和日程详情
		assertEquals(CustomerBacklogDetailActivity.class.getName(), app.getPackageManager()
				.resolveActivity(new Intent("com.solvivo.xf.intent.customer_remind.refresh"), 0).activityInfo.name);
		assertEquals(CalenderRemindDetailActivity.class.getName(), app.getPackageManager()
				.resolveActivity(new Intent("com.solvivo.xf.intent.calender_remind.refresh"), 0).activityInfo.name);
	}

	/**
	 * Builds a DialogRemindActivity intent with one minimal reminder in the message extra.
	 */
	private static Intent reminder() {
		CalendarRemindInfo info = new CalendarRemindInfo();
		info.eventId = "ev-1";
		info.title = "带王丽看三号楼";
		info.enddate = "2026-12-10 15:00";
		return new Intent(AgentApp.getSelf(), DialogRemindActivity.class).putExtra("message", info);
	}

	@Test
	public void anOpenReminderStaysOpenWhenItsScreenIsRecreated() throws Exception {
		DialogRemindActivity.finished = true;
		ActivityController<DialogRemindActivity> c = Robolectric.buildActivity(DialogRemindActivity.class, reminder()).setup();
		// recreate() destroys the activity and rebuilds it from saved state; the rebuilt instance
		// must not finish itself.
		c.recreate();
		assertFalse(c.get().isFinishing());
	}

	@Test
	public void aLaterReminderOpensAfterAnOpenOneWasDestroyed() throws Exception {
		DialogRemindActivity.finished = true;
		// After the first dialog is destroyed, a second launch under the same flag must stay open.
		Robolectric.buildActivity(DialogRemindActivity.class, reminder()).setup().destroy();
		assertFalse(Robolectric.buildActivity(DialogRemindActivity.class, reminder()).setup().get().isFinishing());
	}
}
