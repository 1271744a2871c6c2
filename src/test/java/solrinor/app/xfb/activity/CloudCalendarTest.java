/*
 * Takes a calendar reminder through its whole life: it adds one from the month view, opens its
 * detail, edits it, finds the new text in the full list and deletes it. Screens are chained by
 * taking the Intent each one started from its shadow. The month view is paused and resumed so it
 * reloads after the add screen finishes.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/** 日程提醒:月视图里新建,看详情,编辑,在列表里看到,删除。 */
@RunWith(RobolectricTestRunner.class)
public class CloudCalendarTest {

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
	public void addsEditsAndDeletesAReminder() throws Exception {
		Robolectric.buildActivity(CalendarRemindTabActivity.class).setup();
		ActivityController<CalendarRemindActivity> mc = Robolectric.buildActivity(CalendarRemindActivity.class).setup();
		CalendarRemindActivity month = mc.get();
		month.findViewById(R.id.btn_add_remind).performClick();
		CalendarRemindUpdateOrAddActivity add = Robolectric.buildActivity(CalendarRemindUpdateOrAddActivity.class,
				Shadows.shadowOf(month).getNextStartedActivity()).setup().get();
		((EditText) add.findViewById(R.id.et_input_content)).setText("下午带王丽看房");
		add.findViewById(R.id.ll_header_right).performClick();
		// Saving from the header button finishes the add screen at once, before the month view is
		// checked.
		assertEquals(true, add.isFinishing());

		mc.pause().resume();
		ListView day = (ListView) month.findViewById(R.id.lv_day_remind);
		// No wait is used here, unlike in the server-backed steps, so the count must be in place
		// right after resume.
		assertEquals(1, day.getAdapter().getCount());
		day.performItemClick(null, 0, 0);
		CalenderRemindDetailActivity detail = Robolectric.buildActivity(CalenderRemindDetailActivity.class,
				Shadows.shadowOf(month).getNextStartedActivity()).setup().get();
		assertEquals("下午带王丽看房", ((TextView) detail.findViewById(R.id.tv_input_content)).getText().toString());

		// 编辑
		detail.findViewById(R.id.ll_header_right).performClick();
		// The detail page starts the editor for a result, so its Intent comes from
		// getNextStartedActivityForResult, not getNextStartedActivity.
		Intent editIntent = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
		CalendarRemindUpdateOrAddActivity edit = Robolectric
				.buildActivity(CalendarRemindUpdateOrAddActivity.class, editIntent).setup().get();
		((EditText) edit.findViewById(R.id.et_input_content)).setText("下午带王丽看三号楼");
		edit.findViewById(R.id.ll_header_right).performClick();

		ListView all = (ListView) Robolectric.buildActivity(CalendarRemindListActivty.class).setup().get()
				.findViewById(R.id.lv_remind);
		assertEquals(1, all.getAdapter().getCount());
		// The count of 1 and the new title together show that the edit replaced the stored
		// reminder rather than adding another.
		assertEquals("下午带王丽看三号楼", ((solrinor.app.xfb.entity.CalendarRemindInfo) all.getAdapter().getItem(0)).title);

		// 删除
		CalendarRemindUpdateOrAddActivity del = Robolectric
				.buildActivity(CalendarRemindUpdateOrAddActivity.class, editIntent).setup().get();
		del.findViewById(R.id.btn_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper is drained so that work posted by the confirm button runs before the
		// list is rebuilt.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		ListView after = (ListView) Robolectric.buildActivity(CalendarRemindListActivty.class).setup().get()
				.findViewById(R.id.lv_remind);
		assertEquals(0, after.getAdapter().getCount());
	}
}
