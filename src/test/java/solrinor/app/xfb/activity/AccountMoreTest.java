/*
 * Exercises the account screens beyond login against the stub server. Every test first logs in
 * through the real login screen. It then opens activities directly, clicks their views, builds the
 * next activity from each recorded intent, and checks both the screen and the server's account
 * row. Asynchronous replies are awaited through the helpers started, finished, serverHas and
 * shows. Each of them polls AppTests.waitFor until its condition holds or 30 s pass.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/**
 * 账户的其余工作:注销置业顾问身份、首页与"我的"、消息设置、关于与反馈、检查更新、我的二维码。
 * 每个测试先在登录页登录数据文件里的账户。
 */
@RunWith(RobolectricTestRunner.class)
public class AccountMoreTest {

	private Server server;
	/**
	 * This is the server's row itself, so the assertions on it see what the server wrote.
	 */
	private Map<String, String> account;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		account = AppTests.account(server);
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_username, account.get("username"));
		type(login, R.id.et_password, account.get("password"));
		click(login, R.id.btn_login);
		// Waiting for the index screen to start makes sure the login reply has been handled before
		// any test body runs.
		started(login, IndexActivity.class);
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	private static <T extends Activity> T open(Class<T> c) {
		return open(c, new Intent());
	}

	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 等 from 启动下一个界面,它必须是 expected(Object.class:交给设备的隐式 intent) */
	private static Intent started(final Activity from, Class<?> expected) throws Exception {
		// A one-element array lets the anonymous Callable hand back the intent, since a captured
		// local must be final.
		final Intent[] next = new Intent[1];
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity takes the intent off Robolectric's queue, so each start
				// is consumed once, and the first start after the click is returned.
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// Passing Object.class skips the component check; it is used for implicit intents, which
		// have no component.
		if (expected != Object.class) {
			assertEquals(expected.getName(), next[0].getComponent().getClassName());
		}
		return next[0];
	}

	private static void finished(final Activity a) throws Exception {
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	@Test
	public void cancelConsultantIdentityFromSettings() throws Exception {
		MoreActivity more = open(MoreActivity.class);
		assertEquals(View.VISIBLE, more.findViewById(R.id.ll_cancle_attest_id).getVisibility());
		click(more, R.id.rl_cancle_attest_id);
		// The intent that was started is passed to open, so the new activity receives its extras.
		CancleConsultantActivity cancel = open(CancleConsultantActivity.class, started(more, CancleConsultantActivity.class));
		click(cancel, R.id.btn_cancle);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		finished(cancel);
		assertEquals("N", account.get("isApproved"));
		// Cancelling must clear the bound project code as well as set approval to "N".
		assertEquals("", account.get("bindnewcode"));
		// 设置页重新取资料后不再给出注销
		final MoreActivity again = open(MoreActivity.class);
		// The row changes only after the freshly fetched profile arrives, hence the wait for GONE.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return again.findViewById(R.id.ll_cancle_attest_id).getVisibility() == View.GONE;
			}
		});
		assertEquals("N", AgentApp.getSelf().getUserInfo_Xfb().isApproved);
	}

	@Test
	public void homeShowsBannerCountsAndMenuAndMePages() throws Exception {
		final IndexActivity home = open(IndexActivity.class);
		// 广告位:北京的一条;侧边的积分和钱包(可用余额加红包)
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.findViewById(R.id.rl_ad).getVisibility() == View.VISIBLE
						&& "120.0".equals(text(home, R.id.tv_top_wallet));
			}
		});
		android.widget.AdapterView<?> banner = (android.widget.AdapterView<?>) home.findViewById(R.id.ad_gallery);
		assertEquals(1, banner.getAdapter().getCount());
		assertEquals("阳光花园年终特惠", ((solrinor.app.xfb.entity.AdInfo) banner.getAdapter().getItem(0)).title);
		// Clicking banner item 0 opens the web detail page, with the ad's link in the "xf_url"
		// extra.
		banner.performItemClick(null, 0, 0);
		assertEquals("http://news.example/ad/1010000001.html",
				started(home, XfWapDetailActivity.class).getStringExtra("xf_url"));
		assertEquals(account.get("score"), text(home, R.id.tv_top_score));
		// 服务器上的私客补进了本机客户表
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AgentApp.getSelf().getDb_Xfb().queryAll(solrinor.app.xfb.entity.Customer.class,
						"userid=" + account.get("userid")).size() == 3;
			}
		});
		// 侧边菜单:设置
		click(home, R.id.iv_header_right);
		click(home, R.id.rl_setting);
		started(home, MoreActivity.class);
		// "我":资料、认证状态、积分和钱包
		final MyInfoActivity me = open(MyInfoActivity.class);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(me, R.id.tv_mywallet_num).equals("120.0元");
			}
		});
		assertEquals(account.get("realname"), text(me, R.id.tv_realname));
		assertEquals("已认证", text(me, R.id.tv_isattest));
		assertEquals(account.get("score") + "分", text(me, R.id.tv_scroe_num));
		click(me, R.id.rl_myinfo);
		started(me, UserInfoNewActivity.class);
		MyAccountActivity mine = open(MyAccountActivity.class);
		assertEquals(account.get("score"), text(mine, R.id.tv_score_number));
		click(mine, R.id.rl_packet);
		started(mine, MyWalletActivity.class);
	}

	/** 等服务器上账户的某个字段变成 value */
	private void serverHas(final String field, final String value) throws Exception {
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return value.equals(account.get(field));
			}
		});
	}

	/** 等开关按钮换上 drawable 这张背景 */
	private static void shows(final View button, final int drawable) throws Exception {
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The null check covers a background that is not set yet; getCreatedFromResId
				// tells which drawable resource it came from.
				return button.getBackground() != null && shadowOf(button.getBackground()).getCreatedFromResId() == drawable;
			}
		});
	}

	@Test
	public void notificationSwitchesAndHoursAreKept() throws Exception {
		// The controller is kept so the activity can later be paused, stopped and destroyed; the
		// time is checked only after that teardown.
		org.robolectric.android.controller.ActivityController<MessageNotificationActivity> c =
				Robolectric.buildActivity(MessageNotificationActivity.class, new Intent()).setup();
		MessageNotificationActivity n = c.get();
		// 等服务器上的两项设置读回来(都是开)
		shows(n.findViewById(R.id.btn_peer), R.drawable.xfb_checkpwd_s);
		shows(n.findViewById(R.id.cb_answer), R.drawable.xfb_checkpwd_s);
		click(n, R.id.btn_peer);
		// Each click reaches the server, which is awaited before the button's new drawable is
		// checked.
		serverHas("config_tonghang_newmsg", "n");
		shows(n.findViewById(R.id.btn_peer), R.drawable.xfb_checkpwd_n);
		click(n, R.id.cb_answer);
		serverHas("sendflag", "0");
		shows(n.findViewById(R.id.cb_answer), R.drawable.xfb_checkpwd_n);
		((android.widget.CheckBox) n.findViewById(R.id.cb_shock)).setChecked(false);
		((android.widget.Spinner) n.findViewById(R.id.beginTime)).setSelection(8);
		((android.widget.Spinner) n.findViewById(R.id.endTime)).setSelection(22);
		c.pause().stop().destroy();
		// Spinner positions 8 and 22 come back as the stored two-digit range "08-22".
		assertEquals("08-22", AgentApp.getSelf().getSettingManager_Xfb().getMsgSetTime());
		// 旧的消息盒子设置页显示同一时段,在这里关掉消息盒子
		org.robolectric.android.controller.ActivityController<MsgBoxSettingActivity> b =
				Robolectric.buildActivity(MsgBoxSettingActivity.class, new Intent()).setup();
		// The older settings page reads the same stored range, so it opens at positions 8 and 22.
		assertEquals(8, ((android.widget.Spinner) b.get().findViewById(R.id.beginTime)).getSelectedItemPosition());
		assertEquals(22, ((android.widget.Spinner) b.get().findViewById(R.id.endTime)).getSelectedItemPosition());
		((android.widget.CheckBox) b.get().findViewById(R.id.cb_msg_set)).setChecked(false);
		b.pause().stop().destroy();
		// 再打开:开关与时段照旧,同行提醒从服务器读回(关),再点一次即打开
		MessageNotificationActivity again = open(MessageNotificationActivity.class);
		// This switch is off because cb_msg_set was cleared on the older page, showing that both
		// pages share the one setting.
		assertFalse(((android.widget.CheckBox) again.findViewById(R.id.cb_message_setting)).isChecked());
		assertFalse(((android.widget.CheckBox) again.findViewById(R.id.cb_shock)).isChecked());
		assertTrue(((android.widget.CheckBox) again.findViewById(R.id.cb_sound)).isChecked());
		assertEquals(8, ((android.widget.Spinner) again.findViewById(R.id.beginTime)).getSelectedItemPosition());
		shows(again.findViewById(R.id.btn_peer), R.drawable.xfb_checkpwd_n);
		shows(again.findViewById(R.id.cb_answer), R.drawable.xfb_checkpwd_n);
		click(again, R.id.btn_peer);
		// The peer switch was read back as off, so one more click sends "y".
		serverHas("config_tonghang_newmsg", "y");
	}

	@Test
	public void aboutThenHelpThenFeedbackIsSent() throws Exception {
		MoreActivity more = open(MoreActivity.class);
		click(more, R.id.rl_about);
		AboutActivity about = open(AboutActivity.class, started(more, AboutActivity.class));
		assertEquals("1.0", text(about, R.id.tv_versionName));
		click(about, R.id.rl_feedback);
		Intent toHelp = started(about, ScoreRulesActivity.class);
		assertEquals("ishelp", toHelp.getStringExtra("from"));
		// 使用帮助页的"意见反馈"
		ScoreRulesActivity help = open(ScoreRulesActivity.class, toHelp);
		click(help, R.id.ll_header_right);
		FeedbackActivity feedback = open(FeedbackActivity.class, started(help, FeedbackActivity.class));
		type(feedback, R.id.et_feedback, "客户列表希望能按楼盘筛选");
		click(feedback, R.id.iv_header_right);
		finished(feedback);
		// With no contact typed, the stored feedback takes the account's username and its
		// telephone as tel.
		Map<String, String> sent = server.state.table("feedbacks").get(0);
		assertEquals("客户列表希望能按楼盘筛选", sent.get("comment"));
		assertEquals(account.get("username"), sent.get("username"));
		assertEquals(account.get("telephone"), sent.get("tel"));
	}

	@Test
	public void feedbackSendsTheTypedContact() throws Exception {
		FeedbackActivity feedback = open(FeedbackActivity.class);
		type(feedback, R.id.et_feedback, "希望能导出客户");
		type(feedback, R.id.et_emailorphone, "13900001111");
		click(feedback, R.id.iv_header_right);
		finished(feedback);
		// A typed contact replaces the account's telephone in tel.
		assertEquals("13900001111", server.state.table("feedbacks").get(0).get("tel"));
	}

	@Test
	public void checkForUpdateDownloadsItAndHandsItToTheInstaller() throws Exception {
		// 应用的版本号(启动页读出的那样)
		solrinor.app.xfb.net.Apn.init();
		MoreActivity more = open(MoreActivity.class);
		click(more, R.id.rl_update);
		// 手动检查(1003):服务器有 1.1,应用是 1.0
		Intent toUpdate = started(more, UpdateActivity.class);
		assertEquals("1.1", toUpdate.getStringExtra("app_version"));
		assertEquals("agent_1.1.apk", toUpdate.getStringExtra("app_name"));
		assertEquals("1.首页新增广告位;2.修复Android消息提醒时段不生效的问题", toUpdate.getStringExtra("update_describe"));
		UpdateActivity update = open(UpdateActivity.class, toUpdate);
		// The first confirmation leads to the install page, and the confirmation there starts the
		// implicit view intent checked below.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		InstallActivity install = open(InstallActivity.class, started(update, InstallActivity.class));
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Intent installer = started(install, Object.class);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The file named in the intent data is opened as a zip, and its version.txt must begin
		// with "1.1", proving the package came from the server.
		java.io.File apk = new java.io.File(installer.getData().getPath());
		assertEquals("agent_1.1.apk", apk.getName());
		java.util.zip.ZipFile zip = new java.util.zip.ZipFile(apk);
		java.util.Scanner in = new java.util.Scanner(zip.getInputStream(zip.getEntry("version.txt")), "UTF-8");
		assertEquals("1.1", in.nextLine());
		zip.close();
	}

	@Test
	public void myQrCodeFromProfileAndTheAppCodeFromInvite() throws Exception {
		UserInfoNewActivity info = open(UserInfoNewActivity.class);
		click(info, R.id.rl_myscan);
		final MyScanningActivity mine = open(MyScanningActivity.class, started(info, MyScanningActivity.class));
		assertEquals(account.get("realname"), text(mine, R.id.tv_name));
		// 服务器生成的店铺二维码图片:33 个模块加白边,每模块 8 像素;左上角是黑色的位置探测图形
		final android.widget.ImageView scan = (android.widget.ImageView) mine.findViewById(R.id.iv_scan);
		// The wait ends at a width of 328 px: 328 / 8 = 41 modules, which is 33 plus a 4-module
		// white border on each side.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return scan.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
						&& ((android.graphics.drawable.BitmapDrawable) scan.getDrawable()).getBitmap().getWidth() == 328;
			}
		});
		android.graphics.Bitmap qr = ((android.graphics.drawable.BitmapDrawable) scan.getDrawable()).getBitmap();
		// Pixel (4, 4) lies in the first border module, so it is white. Pixel (36, 36) lies in
		// module 4, the first module of the finder pattern, so it is black.
		assertEquals(android.graphics.Color.WHITE, qr.getPixel(4, 4));
		assertEquals(android.graphics.Color.BLACK, qr.getPixel(36, 36));
		// 邀请页的"扫描二维码"显示应用自己的二维码
		InviteActivity invite = open(InviteActivity.class);
		click(invite, R.id.rl_scan);
		ScanningActivity app = open(ScanningActivity.class, started(invite, ScanningActivity.class));
		// The app's own code is a fixed drawable, so it is compared by resource id.
		assertEquals(R.drawable.xfb_xinfangbang_code,
				shadowOf(app.findViewById(R.id.iv_scan).getBackground()).getCreatedFromResId());
	}
}
