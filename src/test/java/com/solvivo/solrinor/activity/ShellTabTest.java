/*
 * Seeds two unread incoming chat rows in the local chat database, then builds the four-tab main
 * activity and waits until its unread badge shows their count. A second instance, opened with
 * switchid 1, must land on the find tab with its radio button checked. Once that tab's activity is
 * started by hand, its calculator row must launch the loan calculator. The rows are inserted
 * before the activity is built, because the badge is filled from them, and the count is polled
 * with waitFor.
 */
package com.solvivo.solrinor.activity;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowTabHost;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.activity.IndexActivity;
import solrinor.app.xfb.activity.LoanComputeActivity;
import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import stubserver.Server;

/** 四个页签的主界面:未读消息数角标;发现页签打开房贷计算器。 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShellShadows.class)
public class ShellTabTest {

	private Server server;
	private AgentApp app;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		app = AppTests.login(server);
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	@Test
	public void unreadBadgeAndFindTab() throws Exception {
		// 收到的两条未读消息(聊天服务收到消息时这样存)
		ChatDbManager chats = new ChatDbManager(app);
		// Two rows give the expected badge text "2". The loop index gives each row its own message
		// and messagekey, "k0" and "k1".
		for (int i = 0; i < 2; i++) {
			Chat c = new Chat();
			c.command = "chat";
			c.form = "x:13700000001";
			c.username = "x:" + app.getUserInfo().username;
			// The key joins username, "_", form and "chat", for example
			// "x:<username>_x:13700000001chat", matching the way the comment above says received
			// messages are stored.
			c.user_key = c.username + "_" + c.form + "chat";
			c.message = "请问还有三居吗" + i;
			c.messagekey = "k" + i;
			c.state = "1";
			c.isComMsg = 1;
			chats.insert(c);
		}

		final MainTabActivity m = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// 首页页签是工作台
		ShadowTabHost tabs = Shadows.shadowOf(m.getTabHost());
		// The index tab is checked through its spec's content intent, because the shadow TabHost
		// records tabs without launching them.
		assertEquals(IndexActivity.class.getName(),
				Shadows.shadowOf(tabs.getSpecByTag(MainTabActivity.TAB_INDEX)).getContentAsIntent().getComponent().getClassName());
		final TextView badge = (TextView) m.findViewById(R.id.tv_message_count);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return badge.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("2", badge.getText().toString());

		// 打开时停在发现页签(switchid 1):房贷计算器由外壳打开。Robolectric 的 TabHost 只记下页签、不启动页签界面,
		// 这里像 TabHost 那样用页签的 intent 启动它
		final MainTabActivity m2 = Robolectric.buildActivity(MainTabActivity.class, new Intent().putExtra("switchid", 1)).setup().get();
		tabs = Shadows.shadowOf(m2.getTabHost());
		assertEquals(MainTabActivity.TAB_FIND, m2.getTabHost().getCurrentTabTag());
		// The checked button's tag "radio_button1" matches the switchid 1 passed in the intent.
		assertTrue(((RadioButton) m2.findViewById(R.id.radio_group).findViewWithTag("radio_button1")).isChecked());
		Intent tab = Shadows.shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent();
		// Starting the tab intent under the tag TAB_FIND is what lets getActivity(TAB_FIND) return
		// it on the next line.
		m2.getLocalActivityManager().startActivity(MainTabActivity.TAB_FIND, tab);
		Activity find = m2.getLocalActivityManager().getActivity(MainTabActivity.TAB_FIND);
		assertTrue(find instanceof FindActivity);
		find.findViewById(R.id.rl_calculator).performClick();
		// The started intent is read from m2, because the shell, not the hosted tab, opens the
		// calculator.
		Intent next = Shadows.shadowOf(m2).getNextStartedActivity();
		assertEquals(LoanComputeActivity.class.getName(), next.getComponent().getClassName());
	}
}
