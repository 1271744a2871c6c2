/*
 * Checks both backup routes for the logged-in account's local customers and follow-up logs. One
 * route exports to and imports from an encrypted file on external storage; the other uploads to
 * and restores from the stub server. setUp writes two customers and one log straight into the
 * local database. confirm clicks a page button until a new dialog shows and then presses its OK,
 * waitTitle waits for that dialog's result title, and local checks for exactly one row per phone.
 * Further tests check that emoji survive both routes, and that the cloud page shows the server's
 * backup time, including after a cancelled backup.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.entity.Customer;
import solrinor.app.xfb.entity.CustomerLog;
import solrinor.app.xfb.utils.ShareUtils;
import stubserver.Server;

/** 本地客户和跟进:导出成加密文件再导入;备份到云端再恢复。备份页显示两次备份的时间。 */
@RunWith(RobolectricTestRunner.class)
public class CustBackupJobTest {

	private Server server;
	private AgentApp app;
	private DB db;
	private String uid;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		app = AppTests.login(server);
		db = app.getDb_Xfb();
		uid = app.getUserInfo_Xfb().userid;
		// Marked as mounted so the export can use its file path under the external storage root,
		// which is read back below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		customer("b-1", "王备份", "13900000011");
		customer("b-2", "赵备份", "13900000012");
		CustomerLog log = new CustomerLog();
		log.customerID = "b-1";
		log.userID = uid;
		log.content = "看过样板间";
		log.week = "星期一";
		log.fid = "f-1";
		log.createtime = "2026-12-01 10:00:00";
		// The log is written directly so it exists before any page opens. Its customerID ties it
		// to the first customer.
		db.addNoThread(log);
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	/**
	 * Every customer shares room, type and times, and differs only in id, name and phone. The type
	 * is checked again after the cloud restore.
	 */
	private void customer(String id, String name, String phone) {
		Customer c = new Customer();
		c.customerID = id;
		c.userid = uid;
		c.name = name;
		c.phone = phone;
		c.room = "2";
		c.type = "2室1厅1卫";
		c.input_time = "2026-12-01 09:00:00";
		c.last_fllow_time = "2026-12-01 10:00:00";
		db.addNoThread(c);
	}

	/**
	 * True only for exactly one matching row of this user, so a restore that duplicates a customer
	 * also fails.
	 */
	private boolean local(String phone) {
		return db.queryAll(Customer.class, "phone = '" + phone + "' and userid = " + uid).size() == 1;
	}

	/** 客户读进来之前点它只提示;点到出现对话框,再点对话框里的确定 */
	private Dialog confirm(final Activity a, final int button) throws Exception {
		// The dialog that was latest before the clicks is remembered, so an older one still
		// showing is not taken for the new one.
		final Dialog before = ShadowDialog.getLatestDialog();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Clicking inside the poll repeats the click until the page answers with a dialog.
				a.findViewById(button).performClick();
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d != before && d.isShowing();
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		// OK is pressed on the same dialog that is returned, so the caller can then wait for its
		// title to change.
		d.findViewById(R.id.btn_ok).performClick();
		return d;
	}

	private static void waitTitle(final Dialog d, final String title) throws Exception {
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return title.equals(((TextView) d.findViewById(R.id.tv_title)).getText().toString());
			}
		});
	}

	@Test
	public void exportImportAndCloud() throws Exception {
		BackUpActivity menu = Robolectric.buildActivity(BackUpActivity.class).setup().get();
		menu.findViewById(R.id.ll_location).performClick();
		Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
		assertEquals(LocationBackUpActivity.class.getName(), next.getComponent().getClassName());

		// 导出到存储卡:文件是密文
		final LocationBackUpActivity loc = Robolectric.buildActivity(LocationBackUpActivity.class, next).setup().get();
		// 跟进记录在客户之后另行读入,读进来之前导出的文件里没有它们
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The export is held back until the log list is loaded; otherwise the log checked
				// after import would be missing.
				return loc.CustommerFollowUp != null;
			}
		});
		Dialog d = confirm(loc, R.id.ll_location_up);
		waitTitle(d, "导出成功");
		// The file path is the external storage root, a fixed name, and the user id with a .dat
		// suffix.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/xfbangcusbackup" + uid + ".dat");
		String text = new String(Files.readAllBytes(file.toPath()), Charset.forName("UTF-8"));
		// The saved text must contain the | separator and no customer name in plain form.
		assertTrue(text.contains("|"));
		assertFalse(text.contains("王备份"));

		// 删掉一个客户和跟进后从文件导入:回来了
		db.delete(Customer.class, "customerID = 'b-2'");
		db.delete(CustomerLog.class, "customerID = 'b-1'");
		d = confirm(loc, R.id.ll_location_dowm);
		// The poll waits for the deleted customer; the kept customer is then checked for exactly
		// one row.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return local("13900000012");
			}
		});
		assertTrue(local("13900000011"));
		assertEquals("看过样板间", db.queryFirst(CustomerLog.class, "customerID = 'b-1'").content);

		// 云备份:服务器存下密文
		YunBackUpActivity<?> yun = Robolectric.buildActivity(YunBackUpActivity.class).setup().get();
		d = confirm(yun, R.id.ll_yun_up);
		waitTitle(d, "备份成功");
		Map<String, String> b = server.state.find("yunbackups", "userid", uid);
		// The stored server data must not show the second customer's name in plain form.
		assertFalse(b.get("data").contains("赵备份"));

		// 本地丢了一个客户,从云端恢复
		db.delete(Customer.class, "customerID = 'b-1'");
		d = confirm(yun, R.id.ll_yun_dowm);
		// A successful restore ends with the 提示 title, not a success title, so the rows are polled
		// afterwards.
		waitTitle(d, "提示");
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return local("13900000011");
			}
		});
		Customer back = db.queryFirst(Customer.class, "customerID = 'b-1'");
		assertEquals("王备份", back.name);
		assertEquals("2室1厅1卫", back.type);
		assertTrue(local("13900000012"));

		// 备份页:两个备份时间
		menu = Robolectric.buildActivity(BackUpActivity.class).setup().get();
		assertTrue(((TextView) menu.findViewById(R.id.location_last_backup)).getText().toString().startsWith("最近备份"));
		assertTrue(((TextView) menu.findViewById(R.id.yun_last_backup)).getText().toString().startsWith("最近备份"));
	}

	/** 两串表情,中间隔一个字:无论落在哪,总有一串跨过 300 字一块的分界 */
	private static final String EMOJI = new String(new char[200]).replace("\0", "\uD83D\uDE00") + "x"
			+ new String(new char[200]).replace("\0", "\uD83D\uDE00");

	/** 导出再导入:跨块分界的表情不变成问号 */
	@Test
	public void exportImportKeepsEmojiAcrossBlocks() throws Exception {
		emojiSurvives(LocationBackUpActivity.class, R.id.ll_location_up, "导出成功", R.id.ll_location_dowm);
	}

	/** 云备份再恢复:跨块分界的表情不变成问号 */
	@Test
	public void cloudBackupRestoreKeepsEmojiAcrossBlocks() throws Exception {
		emojiSurvives(YunBackUpActivity.class, R.id.ll_yun_up, "备份成功", R.id.ll_yun_dowm);
	}

	/** 存下带表情的客户,删掉后从存下的数据取回,表情原样 */
	private void emojiSurvives(Class<? extends Activity> c, int save, String saved, int restore) throws Exception {
		// follow is set by raw SQL, so the emoji reach the database without going through any
		// page.
		db.updateData("update Customer set follow = '" + EMOJI + "' where customerID = 'b-1'");
		Activity page = Robolectric.buildActivity(c).setup().get();
		// Waiting for the saved title makes sure the data is stored before the customer is
		// deleted.
		waitTitle(confirm(page, save), saved);
		db.delete(Customer.class, "customerID = 'b-1'");
		// No title is awaited after the restore; polling for the row covers both routes.
		confirm(page, restore);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return local("13900000011");
			}
		});
		// Comparing the whole string catches both lost characters and replaced ones.
		assertEquals(EMOJI, db.queryFirst(Customer.class, "customerID = 'b-1'").follow);
	}

	/** 服务器上已有这个账户 2026-11-30 08:15 的一份云备份;返回那一行 */
	private Map<String, String> storedCloudBackup() {
		// Adds a server row with a placeholder payload and a fixed backtime, so any time the page
		// shows can only come from the server.
		Map<String, String> b = new LinkedHashMap<String, String>();
		b.put("userid", uid);
		b.put("data", "x|");
		b.put("backtime", "2026-11-30 08:15");
		server.state.table("yunbackups").add(b);
		return b;
	}

	@Test
	public void cloudPageShowsServerBackupTime() throws Exception {
		storedCloudBackup();
		final YunBackUpActivity<?> yun = Robolectric.buildActivity(YunBackUpActivity.class).setup().get();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "最近备份：2026-11-30 08:15".equals(((TextView) yun.findViewById(R.id.last_yun_backup)).getText().toString());
			}
		});
	}

	/** 点备份又取消,回到页面时的检查答复不算一次备份:仍显示服务器上的时间 */
	@Test
	public void cancelledCloudBackupIsNotShownAsDone() throws Exception {
		Map<String, String> b = storedCloudBackup();
		ActivityController<YunBackUpActivity> c = Robolectric.buildActivity(YunBackUpActivity.class).setup();
		final YunBackUpActivity<?> yun = c.get();
		final Callable<Boolean> shown = new Callable<Boolean>() {
			public Boolean call() {
				return "最近备份：2026-11-30 08:15".equals(((TextView) yun.findViewById(R.id.last_yun_backup)).getText().toString());
			}
		};
		AppTests.waitFor(shown);
		final Dialog before = ShadowDialog.getLatestDialog();
		// Clicks until a different dialog appears, then cancels it, so no backup is sent.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				yun.findViewById(R.id.ll_yun_up).performClick();
				return ShadowDialog.getLatestDialog() != before;
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		// The server time changes only after the cancel, so the resumed page can show it only by
		// asking the server again.
		b.put("backtime", "2026-11-30 09:40");
		// pause and resume repeat the page's check. Its reply must not be stored as a local backup
		// time.
		c.pause().resume();
		final ShareUtils share = new ShareUtils(app);
		// Waits for either outcome: a stored lastyunbackup key means the reply was taken as a
		// backup, and a label ending in 09:40 means it was taken as the server's time. The asserts
		// then tell which of the two happened.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return share.getStringForShare("lastyunbackup" + uid, uid) != null
						|| ((TextView) yun.findViewById(R.id.last_yun_backup)).getText().toString().endsWith("09:40");
			}
		});
		assertEquals(null, share.getStringForShare("lastyunbackup" + uid, uid));
		assertEquals("最近备份：2026-11-30 09:40", ((TextView) yun.findViewById(R.id.last_yun_backup)).getText().toString());
	}
}
