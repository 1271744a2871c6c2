/*
 * Covers daily sign-in for user 10001 against the stub server. One sign-in stores a row and raises
 * the account score. A second visit finds the button disabled, and today's ranking shows the 2
 * points. The second test checks that turning the reminder off is stored per user. Each test gets
 * its own server, so both start from zero sign-ins.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.utils.ShareUtils;
import stubserver.Server;

/** 签到:今天签一次得 2 积分;再进签到页是已签到,今日积分排行里有这 2 分。 */
@RunWith(RobolectricTestRunner.class)
public class BidSignInTest {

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
	public void signsInOnceADayForPoints() throws Exception {
		SignInActivity sign = Robolectric.buildActivity(SignInActivity.class).setup().get();
		// The expected text ends in two newlines and must match exactly, counts included.
		WalletLogin.waitText(sign, R.id.tv_people, "今天已有0人签到，您已连续签到0天\n\n");
		sign.findViewById(R.id.btn_signin).performClick();
		WalletLogin.waitText(sign, R.id.btn_signin, "已签到");
		Map<String, String> row = server.state.find("signins", "userid", "10001");
		assertFalse(row.get("content").isEmpty());
		assertEquals("0", row.get("synchronous"));
		// The account score, read back as text, must be 122 once the sign-in's 2 points are added.
		assertEquals("122", server.state.find("accounts", "userid", "10001").get("score"));

		SignInActivity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
		// A fresh activity is built rather than reusing the first, so the signed-in state has to
		// come from the server, not from leftover view state.
		WalletLogin.waitText(again, R.id.tv_people, "今天已有1人签到，您已连续签到1天\n\n");
		assertEquals("已签到", ((TextView) again.findViewById(R.id.btn_signin)).getText().toString());
		assertFalse(again.findViewById(R.id.btn_signin).isEnabled());

		ScoreListActivity rank = Robolectric.buildActivity(ScoreListActivity.class).setup().get();
		rank.findViewById(R.id.ll_today_rank).performClick();
		final ListView lv = (ListView) rank.findViewById(R.id.lv_list1);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == 1
						&& "2".equals(((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_item_score)).getText()
								.toString());
			}
		});
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("张明", ((TextView) first.findViewById(R.id.tv_item_name)).getText().toString());
	}

	@Test
	public void reminderTurnedOffStaysOff() throws Exception {
		SignInActivity sign = Robolectric.buildActivity(SignInActivity.class).setup().get();
		WalletLogin.waitText(sign, R.id.tv_people, "今天已有0人签到，您已连续签到0天\n\n");
		sign.findViewById(R.id.ib_notice).performClick();
		assertEquals("已关闭签到提醒", ((TextView) sign.findViewById(R.id.tv_notice_tishi)).getText().toString());

		// 再进签到页:今天还能签到,提醒仍是关的
		SignInActivity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
		WalletLogin.waitText(again, R.id.tv_people, "今天已有0人签到，您已连续签到0天\n\n");
		// The reminder flag is stored under key notice10001, with 10001 as the second argument,
		// and 0 means off; opening the page again must not reset it.
		assertEquals("0", new ShareUtils(again).getStringForShare("notice10001", "10001"));
	}
}
