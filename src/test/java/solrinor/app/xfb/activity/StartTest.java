/*
 * Walks the app's start-up path under the manifest's AgentApp, printing each screen reached. The
 * splash screen is timed by the main looper, and with no saved version number it goes to the intro
 * screen, then login, then home. A second splash launch, after the login is saved, goes straight
 * home. A wrong password keeps the login screen open and shows the error in a custom toast view.
 * next() both checks which screen was launched and builds it, so each step's screen comes from the
 * previous one's intent.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/**
 * 启动:启动页 ->(初次运行的介绍页)-> 登录页 -> 首页;登录保存后再启动直接进首页。在清单里的 AgentApp 下运行。
 * 每一步打印落在哪个界面(README 的启动命令就是运行这个测试)。
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Server server;
	private Map<String, String> account;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		// No login is done in setup; the tests log in through the screen with this account's
		// username and password.
		account = AppTests.account(server);
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	/** 下一个被启动的界面:必须是 expected,把它建起来(onCreate..onResume) */
	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A null intent means the screen launched nothing, and the message names which screen that
		// was.
		assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		System.out.println("start: " + from.getClass().getSimpleName() + " -> " + expected.getSimpleName());
		// setup() runs the new screen through create, start and resume, so it may launch its own
		// next screen at once.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static LoginActivity typeAndLogin(LoginActivity login, String username, String password) {
		((EditText) login.findViewById(R.id.et_username)).setText(username);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		((Button) login.findViewById(R.id.btn_login)).performClick();
		return login;
	}

	@Test
	public void launcherThroughIntroAndLoginReachesHome() throws Exception {
		// 清单里的 Application
		assertTrue(RuntimeEnvironment.getApplication() instanceof AgentApp);
		final MainSplashActivity splash = Robolectric.buildActivity(MainSplashActivity.class).setup().get();
		// 启动动画 3 秒
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertTrue(splash.isFinishing());
		// 初次运行:没有保存的版本号,先到介绍页,"跳过"去登录页
		IntroductActivity intro = next(splash, IntroductActivity.class);
		// The intro screen's pending main-thread work is run before the skip button is clicked.
		ShadowLooper.idleMainLooper();
		intro.findViewById(R.id.btn_jump).performClick();
		final LoginActivity login = typeAndLogin(next(intro, LoginActivity.class),
				account.get("username"), account.get("password"));
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		IndexActivity home = next(login, IndexActivity.class);
		// After login, the application holds the logged-in user, whose userid must match the
		// server account.
		assertEquals(account.get("userid"), AgentApp.getSelf().getUserInfo_Xfb().userid);
		System.out.println("start: lands on " + home.getClass().getSimpleName());

		// 再次启动:登录已保存,启动页直接进首页
		MainSplashActivity again = Robolectric.buildActivity(MainSplashActivity.class).setup().get();
		// This second splash shares saved state with the first run, so after the same delay it
		// launches home directly.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		next(again, IndexActivity.class);
	}

	@Test
	public void wrongPasswordStaysOnLoginWithTheMessage() throws Exception {
		final LoginActivity login = typeAndLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(),
				account.get("username"), account.get("password") + "x");
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The login request runs in the background; a shown toast marks its end before the
				// screen is checked.
				return ShadowToast.shownToastCount() > 0;
			}
		});
		assertFalse(login.isFinishing());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		// The toast uses a custom layout, so the message is read from its tv_toast view, not from
		// the toast's own text.
		TextView shown = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
		assertEquals("用户名或密码错误", shown.getText().toString());
	}
}
