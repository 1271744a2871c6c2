/*
 * Drives the on-sale project screens under Robolectric against a stub server. Each test starts the
 * server and logs in during setUp, and stops it in tearDown. The main test follows one path: the
 * list loads three projects, a type filter and then a search narrow it, a row opens the web
 * detail, the map shows three markers and a tap opens one project, and the native detail leads to
 * the project news list. Screens fill asynchronously, so each step polls a visible result with
 * AppTests.waitFor instead of asserting at once. Two smaller tests check the adapter's update and
 * the map's back button on their own.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.baidu.mapapi.map.MapView;
import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.adapter.OnsaleProAdapter;
import solrinor.app.xfb.entity.OnsaleInfo;
import solrinor.app.xfb.view.MyWebView;
import stubserver.Server;

/**
 * 在售项目:列表、搜索、筛选、地图、详情、楼盘动态、网页详情。
 */
@RunWith(RobolectricTestRunner.class)
public class ShopOnSaleTest {

	/**
	 * A new server is made for each test, so tests share no server state.
	 */
	private Server server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		// Login takes the running server, so it can only happen after startServer returns.
		AppTests.login(server);
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	/**
	 * Joins the projname of each adapter item that is an OnsaleInfo, each followed by a comma, so
	 * three rows give "A,B,C,". Items of any other type, and null items, add nothing, which lets
	 * tests compare whole strings without counting header rows.
	 */
	private static String names(ListView lv) {
		StringBuilder sb = new StringBuilder();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof OnsaleInfo) {
				sb.append(((OnsaleInfo) a.getItem(i)).projname).append(',');
			}
		}
		return sb.toString();
	}

	@Test
	public void listSearchFilterMapDetailNews() throws Exception {
		final OnSaleProjectActivity list = Robolectric.buildActivity(OnSaleProjectActivity.class).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.pulltorefreshlistview_onseale);
		// The list fills asynchronously, so this waits until all three projects show in this
		// order, trailing comma included.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return names(lv).equals("阳光花园,滨江名苑,望京公寓,");
			}
		});
		// 类型筛选:公寓
		list.findViewById(R.id.rl_leixing_bg).performClick();
		// The type filter opens a PopupWindow, and the application shadow returns the newest one
		// so its inner list can be reached.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView types = (ListView) pop.getContentView().findViewById(R.id.lv);
		// Position and id 3 pick the fourth type entry, and the wait below expects a single
		// project to remain.
		types.performItemClick(null, 3, 3);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return names(lv).equals("望京公寓,");
			}
		});
		// Picking the first type entry again before searching keeps the search result below from
		// being limited to the one filtered row.
		types.performItemClick(null, 0, 0);
		// 搜索
		list.findViewById(R.id.rl_search).performClick();
		((EditText) list.findViewById(R.id.et_search)).setText("滨江");
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return names(lv).equals("滨江名苑,");
			}
		});
		// 点开列表项:网页详情带项目编号
		int row = lv.getHeaderViewsCount();
		// The row's view is built and clicked directly, so the row's own click handling is what
		// starts the detail.
		lv.getAdapter().getView(row, null, lv).performClick();
		Intent web = shadowOf(list).getNextStartedActivity();
		assertEquals(WebOnSaleProDetailsActivity.class.getName(), web.getComponent().getClassName());
		WebOnSaleProDetailsActivity wa = Robolectric.buildActivity(WebOnSaleProDetailsActivity.class, web).setup().get();
		MyWebView wv = (MyWebView) wa.findViewById(R.id.score_wap);
		// The web detail must load a URL ending in the searched project's id, 502 here.
		assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith("Detail.html?id=502"));

		// 地图:标出城市的三个在售楼盘,点中心的标注打开它的详情
		OnSaleProjectMapActivity ma = Robolectric.buildActivity(OnSaleProjectMapActivity.class).setup().get();
		final MapView map = (MapView) ma.findViewById(R.id.bmapView);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Met only when there is exactly one overlay and it holds exactly three items.
				return map.getOverlays().size() == 1 && map.getOverlays().get(0).size() == 3;
			}
		});
		// The map is laid out by hand at 480x800 so touch coordinates land on it; (240,395) is
		// near the center, where project 501's marker is expected.
		map.layout(0, 0, 480, 800);
		long t = SystemClock.uptimeMillis();
		// Only an ACTION_UP is sent, with equal down and event times.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 240, 395, 0));
		Intent tapped = shadowOf(ma).getNextStartedActivity();
		assertEquals("501", tapped.getStringExtra("id"));

		// 原生详情与楼盘动态
		final OnSaleProDetailsActivity da = Robolectric.buildActivity(OnSaleProDetailsActivity.class,
				new Intent().putExtra("id", "501").putExtra("name", "阳光花园")).setup().get();
		// The detail fills from the server after setup, so this waits for the news line before the
		// other fields are checked.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "3号楼今日加推,均价52000元/平米".equals(((TextView) da.findViewById(R.id.tv_loupandongtai)).getText().toString());
			}
		});
		assertEquals("刚需住宅-朝阳区", ((TextView) da.findViewById(R.id.tv_propertytype)).getText().toString());
		assertEquals("首付分期,团购9.8折", ((TextView) da.findViewById(R.id.tv_favourableinfo)).getText().toString());
		da.findViewById(R.id.rl_loupandynamic).performClick();
		Intent news = shadowOf(da).getNextStartedActivity();
		// The news screen is opened with the Newcode extra, and its list is expected to hold two
		// entries.
		assertEquals("1010000001", news.getStringExtra("Newcode"));
		LouPanDynamicActivity na = Robolectric.buildActivity(LouPanDynamicActivity.class, news).setup().get();
		final ListView nl = (ListView) na.findViewById(R.id.lv_list);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return nl.getAdapter().getCount() == 2;
			}
		});
	}

	@Test
	public void listKeepsItsRowsWhenHandedItsOwnList() throws Exception {
		// The adapter is handed the same list object it was built with, and its count must still
		// be 1 afterwards.
		List<OnsaleInfo> rows = new ArrayList<OnsaleInfo>();
		rows.add(new OnsaleInfo());
		OnsaleProAdapter adapter = new OnsaleProAdapter(RuntimeEnvironment.getApplication(), rows);
		adapter.updateDatas(rows);
		assertEquals(1, adapter.getCount());
	}

	@Test
	public void mapBackButtonOnlyClosesTheMap() throws Exception {
		OnSaleProjectMapActivity ma = Robolectric.buildActivity(OnSaleProjectMapActivity.class).setup().get();
		ma.findViewById(R.id.iv_header_left).performClick();
		// The left header icon must finish the map and start nothing, so getNextStartedActivity
		// returns null.
		assertTrue(ma.isFinishing());
		assertNull(shadowOf(ma).getNextStartedActivity());
	}
}
