/*
 * Runs the side-menu shell activity against the stub server after a login done in code. It checks
 * the welcome text, then checks that the index screen's window sits in the container flipper. It
 * then switches windows through the expandable menu and logs out through a confirm dialog. setUp
 * must log in before the activity is built, because the shell reads the stored user. The log-out
 * is awaited, and the looper is idled before the stored user is read, because the click's effects
 * run later on the main looper.
 */
package com.solvivo.solrinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.activity.IndexActivity;
import solrinor.app.xfb.activity.LoginActivity;
import solrinor.app.xfb.activity.MoreActivity;
import stubserver.Server;

/** 侧滑菜单外壳:首页在窗口里,菜单换窗口,设置里退出登录(53)回到登录页。 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShellShadows.class)
public class ShellMainTest {

	private Server server;
	private AgentApp app;

	@Before
	public void setUp() throws Exception {
		// The server has to be running first, because login posts to it.
		server = AppTests.startServer();
		app = AppTests.login(server);
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	@Test
	public void menuSwitchesWindowsAndLogsOut() throws Exception {
		// setup() carries the activity through create, start and resume, so the menu and the first
		// hosted window exist before any assertion.
		final MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("张明，欢迎您", ((TextView) m.findViewById(R.id.tv_welcome)).getText().toString());
		assertTrue(m.getLocalActivityManager().getActivity("100") instanceof IndexActivity);
		ViewFlipper container = m.container;
		// The hosted activity's decor view being child 0 proves the shell placed that local window
		// in the flipper instead of starting a separate screen.
		assertEquals(m.getLocalActivityManager().getActivity("100").getWindow().getDecorView(), container.getChildAt(0));

		// 菜单的"更多"(第 11 组)换成更多页
		ExpandableListView menu = (ExpandableListView) m.findViewById(R.id.elv_menu);
		// Position 10 with id 10 is the eleventh group in the flat list, since groups count from
		// 0.
		menu.performItemClick(null, 10, 10);
		assertTrue(m.getLocalActivityManager().getActivity("117") instanceof MoreActivity);
		assertEquals(m.getLocalActivityManager().getActivity("117").getWindow().getDecorView(), container.getChildAt(0));
		assertEquals("更多", ((TextView) m.findViewById(R.id.tv_header_middle)).getText().toString().trim());

		// 设置(第 10 组)展开,第 4 项退出登录
		menu.performItemClick(null, 9, 9);
		// Once group 9 is expanded, its children take flat positions 10 to 13, so position 9 + 4
		// is the fourth child, child index 3.
		menu.performItemClick(null, 9 + 4, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// The activity does not finish on the click itself, so the main looper is drained until
		// isFinishing turns true.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return m.isFinishing();
			}
		});
		Intent next = Shadows.shadowOf(m).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Idling 100 ms of looper time lets the remaining posted work run before the stored user
		// is read back.
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		// 存下的用户只留用户名
		assertEquals("agent01", app.getUserInfoManager().getUserInfo().username);
		// A null password with the username kept shows that log-out cleared only the password.
		assertNull(app.getUserInfoManager().getUserInfo().password);
	}
}
