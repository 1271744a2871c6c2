/*
 * Robolectric tests that drive the real account screens (login, logout, registration, password
 * reset and change, profile edits and identity verification) against a test server that each test
 * starts and stops. account holds the logged-in account's record. Tests edit it before logging in
 * to change where login leads, and read it afterwards to check what was saved. Small helpers open
 * activities, type text, click views, wait for the next started activity, and read SMS codes from
 * the server's smscodes table. Screens that another screen starts are built from the captured
 * intent, and results are passed back by hand with receiveResult.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.activity.AccountActivity;
import com.solvivo.solrinor.activity.MainActivity;
import com.solvivo.solrinor.activity.UserInfoActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/**
 * 账户的各项工作,各走一遍真实界面:登录与退出、注册、找回密码、改密码……
 * 短信验证码由服务器保存,测试从服务器状态(表 smscodes)里读。
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * A fresh server is started for each test in setUp and stopped in tearDown, so no state
	 * carries over between tests.
	 */
	private Server server;
	private Map<String, String> account;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		account = AppTests.account(server);
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	private static <T extends Activity> T open(Class<T> c) {
		// setup() takes the activity through create, start and resume, so the views and listeners
		// exist when the helpers touch them.
		return Robolectric.buildActivity(c, new Intent()).setup().get();
	}

	/**
	 * The view with the id must be an EditText, or the cast throws ClassCastException.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** 等 from 启动下一个界面,它必须是 expected(Object.class:交给设备的隐式 intent) */
	private static Intent started(final Activity from, Class<?> expected) throws Exception {
		// A one-element array lets the anonymous Callable hand the captured intent back out,
		// because captured locals must be effectively final.
		final Intent[] next = new Intent[1];
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// Object.class skips the class check for implicit intents such as the camera's, whose
		// getComponent() is null and would throw here.
		if (expected != Object.class) {
			assertEquals(expected.getName(), next[0].getComponent().getClassName());
		}
		return next[0];
	}

	/** 服务器给这个手机号发的验证码(等它发出,且 page 已处理发送的答复:发送按钮开始倒数) */
	private String smsCode(final Activity page, final String phone) throws Exception {
		// Waiting on both conditions ensures the page has also handled the send reply, not just
		// that the server stored a code. Otherwise typing the code could race the page's own
		// update.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.state.find("smscodes", "telephone", phone) != null
						&& "60秒后重新发送".equals(text(page, R.id.btn_send_code));
			}
		});
		// The smscodes row is looked up again, and its code field is what the page expects the
		// user to type.
		return server.state.find("smscodes", "telephone", phone).get("code");
	}

	/** 在登录页输入数据文件里的账户登录,到 expected(资料齐全时是首页) */
	private Intent login(Class<?> expected) throws Exception {
		// Logs in with the account's username and password and returns the intent the login screen
		// started, after checking its class is expected.
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_username, account.get("username"));
		type(login, R.id.et_password, account.get("password"));
		click(login, R.id.btn_login);
		return started(login, expected);
	}

	private void login() throws Exception {
		login(IndexActivity.class);
	}

	@Test
	public void logInThenLogOutFromSettings() throws Exception {
		login();
		assertEquals(true, AgentApp.getSelf().isLogined());
		final MoreActivity more = open(MoreActivity.class);
		click(more, R.id.btn_exit1);
		// The exit button opens a confirmation dialog, and its positiveButton confirms the logout.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		started(more, LoginActivity.class);
		assertFalse(AgentApp.getSelf().isLogined());
	}

	@Test
	public void registerWithSmsCodeIsLoggedIn() throws Exception {
		final RegisterNewActivity reg = open(RegisterNewActivity.class);
		String phone = "13900000009";
		type(reg, R.id.et_username, "newagent");
		// 离开用户名一栏时查用户名是否已注册
		reg.findViewById(R.id.et_username).requestFocus();
		reg.findViewById(R.id.et_password).requestFocus();
		type(reg, R.id.et_password, "pass1234");
		type(reg, R.id.et_name, "李华");
		type(reg, R.id.et_phone, phone);
		click(reg, R.id.btn_send_code);
		type(reg, R.id.et_code, smsCode(reg, phone));
		// Submit only works after the page has set both flags: the username check from the focus
		// change and a successful code send.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reg.usernameRight && reg.sendCodeRight;
			}
		});
		click(reg, R.id.btn_submit);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AgentApp.getSelf().isLogined();
			}
		});
		// The new account is read from the server's accounts table, and the logged-in user id must
		// match the one the server created.
		Map<String, String> created = server.state.find("accounts", "username", "newagent");
		assertNotNull(created);
		assertEquals("李华", created.get("realname"));
		assertEquals(phone, created.get("telephone"));
		assertEquals(created.get("userid"), AgentApp.getSelf().getUserInfo_Xfb().userid);
		// 注册成功的提示:"取消"去个人资料
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		started(reg, UserInfoNewActivity.class);
	}

	/** 登录之前:登录页的"功能介绍"和注册页的"用户协议"打开网页,不被送回登录页 */
	@Test
	public void functionAndProtocolPagesOpenBeforeLogin() throws Exception {
		opensBeforeLogin(open(LoginActivity.class), R.id.iv_login_function, "http://xinfangbangjk.wap.fang.com/386.aspx");
		opensBeforeLogin(open(RegisterNewActivity.class), R.id.tv_protocol, "http://passport.solvivo.com/serviceinfo.aspx");
	}

	private static void opensBeforeLogin(Activity from, int link, String url) throws Exception {
		// The opened page must stay open (not finishing) and load the given address in its
		// score_wap WebView.
		click(from, link);
		ScoreRulesActivity page = Robolectric.buildActivity(ScoreRulesActivity.class,
				started(from, ScoreRulesActivity.class)).setup().get();
		assertFalse(page.isFinishing());
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.score_wap)).getLastLoadedUrl());
	}

	@Test
	public void resetPasswordWithSmsCodeThenLogsIn() throws Exception {
		ResetPasswordActivity reset = open(ResetPasswordActivity.class);
		String phone = account.get("telephone");
		type(reset, R.id.et_phone, phone);
		click(reset, R.id.btn_send_code);
		type(reset, R.id.et_code, smsCode(reset, phone));
		type(reset, R.id.et_password, "newpass99");
		click(reset, R.id.btn_submit);
		started(reset, IndexActivity.class);
		// account reflects the server's stored password, so the new one shows up here after the
		// reset.
		assertEquals("newpass99", account.get("password"));
		assertEquals(account.get("userid"), AgentApp.getSelf().getUserInfo_Xfb().userid);
	}

	@Test
	public void changePasswordFromSettings() throws Exception {
		login();
		final UpdatePwdActivity upd = open(UpdatePwdActivity.class);
		type(upd, R.id.et_old_pwd, account.get("password"));
		type(upd, R.id.et_new_pwd, "changed77");
		type(upd, R.id.et_confirm, "changed77");
		click(upd, R.id.btn_sub);
		// The update screen finishing is the signal that the server accepted the change.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return upd.isFinishing();
			}
		});
		assertEquals("changed77", account.get("password"));
		assertEquals("changed77", AgentApp.getSelf().getUserInfo_Xfb().password);
	}

	@Test
	public void complementMissingNameAndPhoneAfterLogin() throws Exception {
		// With real name and telephone blanked, login is expected to route to the completion
		// screen instead of the home screen.
		account.put("realname", "");
		account.put("telephone", "");
		Intent intent = login(ComplementUserInfoActivity.class);
		final ComplementUserInfoActivity c = Robolectric.buildActivity(ComplementUserInfoActivity.class, intent).setup().get();
		String phone = "13700000007";
		type(c, R.id.et_name, "王芳");
		type(c, R.id.et_phone, phone);
		click(c, R.id.btn_send_code);
		type(c, R.id.et_code, smsCode(c, phone));
		click(c, R.id.btn_submit);
		started(c, IndexActivity.class);
		assertEquals("王芳", account.get("realname"));
		assertEquals(phone, account.get("telephone"));
		assertEquals("王芳", AgentApp.getSelf().getUserInfo_Xfb().realname);
	}

	@Test
	public void changePhoneFromProfileWithSmsCode() throws Exception {
		login();
		UserInfoNewActivity info = open(UserInfoNewActivity.class);
		assertEquals(account.get("realname"), ((TextView) info.findViewById(R.id.tv_realname)).getText().toString());
		click(info, R.id.rl_phone);
		Intent toChange = started(info, UserChangePhoneActivity.class);
		// The change screen is built from the captured intent so its extras match what the profile
		// screen sent.
		UserChangePhoneActivity change = Robolectric.buildActivity(UserChangePhoneActivity.class, toChange).setup().get();
		String phone = "13600000006";
		type(change, R.id.et_new_phone, phone);
		click(change, R.id.iv_header_right);
		Intent toVerify = started(change, UserVerificationActivity.class);
		final UserVerificationActivity verify = Robolectric.buildActivity(UserVerificationActivity.class, toVerify).setup().get();
		// 验证页是发送的答复打开的:验证码已在服务器上
		type(verify, R.id.et_verification, server.state.find("smscodes", "telephone", phone).get("code"));
		click(verify, R.id.iv_header_right);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return verify.isFinishing();
			}
		});
		assertEquals(phone, account.get("telephone"));
		// 结果一路交回个人资料页,它显示新号码
		shadowOf(change).receiveResult(toVerify, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
		shadowOf(info).receiveResult(toChange, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
		assertEquals(phone, ((TextView) info.findViewById(R.id.tv_phone)).getText().toString());
	}

	@Test
	public void genderPickedWithoutPhoneLeavesThePhoneEmpty() throws Exception {
		// With no telephone, login goes to the completion screen. This test ignores that screen
		// and opens the profile page directly.
		account.put("telephone", "");
		login(ComplementUserInfoActivity.class);
		UserInfoNewActivity info = open(UserInfoNewActivity.class);
		click(info, R.id.rl_gender);
		// The gender list item at position 1 is expected to be stored as sex "0" on the server.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "0".equals(account.get("sex"));
			}
		});
		// 没有手机号时"输入手机号"只是提示,不当号码存
		assertEquals("", account.get("telephone"));
	}

	/** 服务器上这个账户是否绑定了该楼盘(表 userprojects,登录时答复的就是它) */
	private boolean bound(String newcode) {
		// Scans every userprojects row. Each row needs userid and newcode values, or equals throws
		// NullPointerException.
		for (Map<String, String> r : server.state.table("userprojects")) {
			if (r.get("userid").equals(account.get("userid")) && r.get("newcode").equals(newcode)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void otherVersionProfileSavesEmailWithBoundProjects() throws Exception {
		login();
		AccountActivity manage = open(AccountActivity.class);
		click(manage, R.id.rl_info);
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
				started(manage, UserInfoActivity.class)).setup().get();
		type(info, R.id.tv_email, "zhangming@example.com");
		// 删掉第二个绑定楼盘(滨江名苑)再保存;第一次保存(43)转去首页
		ListView projects = (ListView) info.findViewById(R.id.projectInfos);
		// Child 1 is the second bound project row, and its btn_proj deletes it after the
		// confirmation on the next line.
		projects.getChildAt(1).findViewById(R.id.btn_proj).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-thread tasks queued by the deletion so the list is updated before
		// committing.
		ShadowLooper.idleMainLooper();
		click(info, R.id.btn_commit);
		started(info, MainActivity.class);
		assertEquals("zhangming@example.com", account.get("email"));
		assertFalse(bound("1010000002"));

		// 从账户管理再进来,添加楼盘那一行输入楼盘名:提示列表列出服务器找到的楼盘,点一条填进这一行,添加后保存(40)回到账户管理
		click(manage, R.id.rl_info);
		final UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class,
				started(manage, UserInfoActivity.class)).setup().get();
		projects = (ListView) again.findViewById(R.id.projectInfos);
		// The last list row is the add row, whose project-name field takes the search text.
		View last = projects.getChildAt(projects.getChildCount() - 1);
		EditText add = (EditText) last.findViewById(R.id.tv_projname);
		add.setText("滨江");
		final ListView tishi = (ListView) again.findViewById(R.id.projectInfos_tishi);
		// Exactly one suggestion is expected for this search before picking it.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tishi.getChildCount() == 1;
			}
		});
		shadowOf(tishi).performItemClick(0);
		assertEquals("滨江名苑", add.getText().toString());
		// Here btn_proj on the add row adds the chosen project, and idling the looper lets the
		// list refresh before commit.
		last.findViewById(R.id.btn_proj).performClick();
		ShadowLooper.idleMainLooper();
		click(again, R.id.btn_commit);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return again.isFinishing();
			}
		});
		assertTrue(bound("1010000002"));
	}

	/** 拍一张照:相机把图片写进界面给它的文件,再把结果交回界面;等上传结束 */
	private void takePhoto(AttestStatusActivity attest, int row) throws Exception {
		// Opens the photo chooser for the row and picks item 0, which the test treats as the
		// camera.
		click(attest, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The camera intent is implicit, so no class check is made.
		Intent shot = started(attest, Object.class);
		Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 640x480 JPEG to the file path the app put in EXTRA_OUTPUT, standing in for the
		// camera app.
		BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(img, "jpg", new File(out.getPath()));
		shadowOf(attest).receiveResult(shot, Activity.RESULT_OK, null);
		// The newest dialog after the result is treated as the upload progress dialog, and the
		// helper returns once it is hidden.
		final Dialog uploading = ShadowDialog.getLatestDialog();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !uploading.isShowing();
			}
		});
	}

	@Test
	public void identityVerificationWithCityProjectAndPhotos() throws Exception {
		// Mounted external storage is set up before the screen opens so the photo flow can create
		// its output file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 还没绑定楼盘:登录后转去身份认证
		account.put("isApproved", "N");
		account.put("newcode", "");
		account.put("bindnewcode", "");
		account.put("bindprojname", "");
		final AttestStatusActivity attest = Robolectric.buildActivity(AttestStatusActivity.class,
				login(AttestStatusActivity.class)).setup().get();
		// The city label is filled in asynchronously, so the test waits until it matches the
		// account's city.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(attest, R.id.tv_city).equals(account.get("city"));
			}
		});
		// 换城市
		click(attest, R.id.rl_city);
		Intent toCity = started(attest, SelectCityActivity.class);
		SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, toCity).setup().get();
		ListView cities = (ListView) select.findViewById(R.id.lv_city);
		// Scans every adapter item and clicks the one whose item equals the wanted city.
		for (int i = 0; i < cities.getAdapter().getCount(); i++) {
			if ("上海".equals(cities.getAdapter().getItem(i))) {
				cities.performItemClick(null, i, i);
			}
		}
		// The selection screen's result is delivered to the verification screen, standing in for
		// the system's result delivery.
		shadowOf(attest).receiveResult(toCity, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("上海", text(attest, R.id.tv_city));
		// 找楼盘并绑定
		click(attest, R.id.rl_projname);
		Intent toProject = started(attest, BindProjectActivity.class);
		BindProjectActivity bind = Robolectric.buildActivity(BindProjectActivity.class, toProject).setup().get();
		type(bind, R.id.et_name, "锦绣");
		final ListView found = (ListView) bind.findViewById(R.id.iv_associate);
		// Search results arrive asynchronously, so the test waits for a non-null adapter with at
		// least one item before picking the first.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return found.getAdapter() != null && found.getAdapter().getCount() > 0;
			}
		});
		found.performItemClick(null, 0, 0);
		shadowOf(attest).receiveResult(toProject, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		assertEquals("锦绣华庭", text(attest, R.id.tv_select_loupan));
		type(attest, R.id.et_company, "锦绣置业");
		takePhoto(attest, R.id.rl_id_attest);
		takePhoto(attest, R.id.ll_card_attest);
		takePhoto(attest, R.id.rl_license_attest);
		click(attest, R.id.btn_submit);
		// Submitting shows a confirmation dialog, and its positiveButton sends the form.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		started(attest, IndexActivity.class);
		assertEquals("3110000001", account.get("bindnewcode"));
		assertEquals("上海", account.get("city"));
		assertEquals("锦绣置业", account.get("company"));
		assertEquals("approving", account.get("approveStatus"));
		assertNotNull(server.state.file(2));
		// The uploaded ID card image is saved as an http address on the account.
		assertTrue(account.get("id_card_url").startsWith("http://"));
	}

	private static String text(Activity a, int id) {
		// The view must be a TextView, and its current text is returned as a String.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
