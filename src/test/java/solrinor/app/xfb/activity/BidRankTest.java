/*
 * Seeds the stub server so exactly one consultation falls in the current week and one deal
 * follow-up in the current month. It then checks that three ranking lists each show that single
 * entry: the agent board, the project board reached by its tab, and the nationwide page of the
 * top-ten pager.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.R;
import com.solvivo.solrinor.activity.TopTenRankActivity;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/** 排行榜:本周分到的访客咨询进个人和楼盘访客榜;本月的成交跟进进十佳置业顾问榜。 */
@RunWith(RobolectricTestRunner.class)
public class BidRankTest {

	private Server server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		AppTests.login(server);
		// 数据文件里的两张云客户订单:一张今天分给张明,另一张是很久以前的;张明今天记了一条成交跟进
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// Customer 50001 gets the current time and 50002 gets a fixed earlier time, leaving one
		// recent consultation; this is why each board expects a count of 1.
		server.state.find("cloudcustomers", "contactid", "50001").put("add_time", now);
		server.state.find("cloudcustomers", "contactid", "50002").put("add_time", "2026-01-05 09:00:00");
		Map<String, String> genjin = new LinkedHashMap<String, String>();
		genjin.put("t_id", "70100");
		genjin.put("contactid", "50001");
		genjin.put("t_text", "客户签约");
		genjin.put("t_status", "成交");
		genjin.put("t_datetime", now);
		// This follow-up on the same contact, with status 成交, is what the top-ten row counts as
		// one signing.
		server.state.table("cloudgenjins").add(genjin);
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	@Test
	public void ranksAgentsAndProjects() throws Exception {
		HeroesActivity heroes = Robolectric.buildActivity(HeroesActivity.class).setup().get();
		ListView lv = (ListView) heroes.findViewById(R.id.lv_herolist);
		View row = rowWhen(lv);
		assertEquals("张明", ((TextView) row.findViewById(R.id.tv_heroes_item_name)).getText().toString());
		assertEquals("访客咨询 : 1条", ((TextView) row.findViewById(R.id.tv_heroes_item_visitorNum)).getText().toString());
		heroes.findViewById(R.id.tv_heroes_builiding).performClick();
		// The tab switch reuses the same ListView, so the wait is for the first row to carry the
		// project name rather than the old agent row.
		row = rowWhen(lv, "阳光花园");
		assertEquals("访客咨询 : 1条", ((TextView) row.findViewById(R.id.tv_hero_build_visitor_a)).getText().toString());

		TopTenRankActivity top = Robolectric.buildActivity(TopTenRankActivity.class).setup().get();
		// 全国页是看板的第一页(排在最左边的那页)
		ViewPager pager = (ViewPager) top.findViewById(R.id.viewpage_top);
		ListView nation = null;
		// Pager children are not necessarily in page order, so the first page is taken as the
		// child laid out at left 0; if no child is there, nation stays null and rowWhen fails.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == 0) {
				nation = (ListView) pager.getChildAt(i).findViewById(R.id.lv_toprank);
			}
		}
		row = rowWhen(nation);
		assertEquals("张明", ((TextView) row.findViewById(R.id.tv_rank_name)).getText().toString());
		assertEquals("认购0套  签约1套  到访0组", ((TextView) row.findViewById(R.id.tv_rank_count)).getText().toString());
	}

	/** 等列表只有一行,返回它 */
	private static View rowWhen(final ListView lv) throws Exception {
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == 1;
			}
		});
		// Calling getView with a null convertView inflates a fresh row to read, leaving the list's
		// own views untouched.
		return lv.getAdapter().getView(0, null, lv);
	}

	/** 等列表只有一行、第一个文字是 text(楼盘榜),返回它 */
	private static View rowWhen(final ListView lv, final String text) throws Exception {
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == 1 && text.equals(
						((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_hero_build_a)).getText().toString());
			}
		});
		return lv.getAdapter().getView(0, null, lv);
	}
}
