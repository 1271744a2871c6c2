package com.solvivo.solrinor.activity;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.content.ContextWrapper;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShellShadows.class)
public class ShellMainTest {
	private Server server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		ShellLogin.login(server);
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	@Test
	public void mainTab() {
		MainTabActivity m = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		System.out.println("CURRENT " + m.getClass().getSimpleName() + " " + m.getCurrentActivity() + " idx=" + m.getLocalActivityManager().getActivity("100") + " tab=" + m.getLocalActivityManager().getActivity("tab_index"));
	}
	@Test
	public void main() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("CURRENT " + m.getClass().getSimpleName() + " " + m.getCurrentActivity() + " idx=" + m.getLocalActivityManager().getActivity("100") + " tab=" + m.getLocalActivityManager().getActivity("tab_index"));
	}
}
