/*
 * Walks from the channel points page to its detail list, then to the general points page and its
 * detail, ranking and rules screens. It checks each first row against the stub server's data.
 * Every child screen is built from the Intent its parent started. firstRow waits for an exact row
 * count so that a partial load is never read.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/** 积分:电商积分合计和明细,转到普通积分看总积分、可用积分、明细、楼盘排行和规则页。 */
@RunWith(RobolectricTestRunner.class)
public class BidScoreTest {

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
	public void showsChannelPointsThenPointsDetailRankingAndRules() throws Exception {
		DianShangScoreActivity ds = Robolectric.buildActivity(DianShangScoreActivity.class).setup().get();
		WalletLogin.waitText(ds, R.id.tv_dianshang_score, "80");
		ds.findViewById(R.id.rl_score_list).performClick();
		// Both detail lists are ScoreDetailActivity; which points they show depends on the Intent
		// from the page that started them, which is why these two rows differ.
		View row = firstRow(Robolectric.buildActivity(ScoreDetailActivity.class, WalletLogin.waitStarted(ds)).setup().get(),
				R.id.lv_list, 2);
		assertEquals("电商客户成交", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("+50", ((TextView) row.findViewById(R.id.tv_score)).getText().toString());

		ds.findViewById(R.id.ll_header_right).performClick();
		MyScoreActivity my = Robolectric.buildActivity(MyScoreActivity.class, WalletLogin.waitStarted(ds)).setup().get();
		// The total label is checked without waiting, so it must already be set when setup
		// returns; the user score field is filled later and needs waitText.
		assertEquals("总积分：120分", ((TextView) my.findViewById(R.id.tv_all_score)).getText().toString());
		WalletLogin.waitText(my, R.id.tv_user_score, "120");

		my.findViewById(R.id.rl_score_list).performClick();
		row = firstRow(Robolectric.buildActivity(ScoreDetailActivity.class, WalletLogin.waitStarted(my)).setup().get(),
				R.id.lv_list, 2);
		assertEquals("认证楼盘", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("+100", ((TextView) row.findViewById(R.id.tv_score)).getText().toString());

		my.findViewById(R.id.rl_score_rank).performClick();
		row = firstRow(Robolectric.buildActivity(ScoreListActivity.class, WalletLogin.waitStarted(my)).setup().get(),
				R.id.lv_list1, 1);
		assertEquals("张明", ((TextView) row.findViewById(R.id.tv_item_name)).getText().toString());

		my.findViewById(R.id.rl_rules).performClick();
		Intent rules = WalletLogin.waitStarted(my);
		// The rules page learns which rule set to show from the from extra; building it and
		// finding it not finishing shows it accepts that value.
		assertEquals("putongjifenguize", rules.getStringExtra("from"));
		assertFalse(Robolectric.buildActivity(ScoreRulesActivity.class, rules).setup().get().isFinishing());
	}

	/** 等列表有 n 行,返回第一行 */
	private static View firstRow(Activity a, int listId, final int n) throws Exception {
		final ListView lv = (ListView) a.findViewById(listId);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The test requires a count equal to n, not at least n, so the wait never succeeds
				// if the server returns extra rows.
				return lv.getAdapter() != null && lv.getAdapter().getCount() == n;
			}
		});
		return lv.getAdapter().getView(0, null, lv);
	}
}
