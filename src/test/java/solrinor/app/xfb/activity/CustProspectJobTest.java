/*
 * Tests the prospect recommendation screens. The list shows two prospects. "Recommend" fetches a
 * project pitch and opens chat with it as a prepared message. "Locate" opens a map with the
 * prospect's places marked. The header opens the history of past recommendations. Every next
 * screen is reached through the intent the previous one recorded.
 */
package solrinor.app.xfb.activity;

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

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.activity.chat.ChatActivity;
import solrinor.app.xfb.chatManager.tools.Chat;
import stubserver.Server;

/** 潜客推荐:列表,向潜客推荐楼盘(带着话术进聊天),看他的位置,推荐历史。 */
@RunWith(RobolectricTestRunner.class)
public class CustProspectJobTest {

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

	/**
	 * Footer views are subtracted, but header views are not.
	 */
	private static void waitRows(final ListView list, final int n) throws Exception {
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE && list.getAdapter() != null
						&& list.getAdapter().getCount() - list.getFooterViewsCount() == n;
			}
		});
	}

	@Test
	public void recommendLocateAndHistory() throws Exception {
		final RecommendedCustomerListActivity a = Robolectric.buildActivity(RecommendedCustomerListActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_history);
		waitRows(list, 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("客户52817", ((TextView) row.findViewById(R.id.tv_username)).getText().toString());
		assertEquals("向TA推荐", ((TextView) row.findViewById(R.id.btn_recommend)).getText().toString());

		// 向TA推荐:取楼盘话术,带着它进聊天
		row.findViewById(R.id.btn_recommend).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = Shadows.shadowOf(a).peekNextStartedActivity();
				return next != null && ChatActivity.class.getName().equals(next.getComponent().getClassName());
			}
		});
		Intent chat = Shadows.shadowOf(a).getNextStartedActivity();
		// The chat intent carries a serialized Chat: sendto is the prospect's username, and the
		// message text begins with the pitch.
		Chat message = (Chat) chat.getSerializableExtra("message");
		assertEquals("客户52817", message.sendto);
		assertTrue(message.message.startsWith("您好,我是阳光花园的置业顾问张明。阳光花园位于朝阳区望京路1号"));
		assertEquals("80001", chat.getStringExtra("recommendID"));

		// 客户定位:居住、工作、到访三处标在地图上
		ViewGroup locate = (ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.ll_location);
		assertEquals("客户定位", ((TextView) locate.getChildAt(0)).getText().toString());
		locate.performClick();
		Intent where = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(RecommendedLocationActivity.class.getName(), where.getComponent().getClassName());
		RecommendedLocationActivity map = Robolectric.buildActivity(RecommendedLocationActivity.class, where).setup().get();
		// The map's first overlay holds the markers: one each for home, work and visit, three in
		// all.
		ItemizedOverlay marks = ((MapView) map.findViewById(R.id.bmapView)).getOverlays().get(0);
		assertEquals(3, marks.size());

		// 推荐历史:已推荐过的那位,已回应
		a.findViewById(R.id.ll_header_right).performClick();
		Intent history = Shadows.shadowOf(a).getNextStartedActivity();
		RecommendedHistoryActivity h = Robolectric.buildActivity(RecommendedHistoryActivity.class, history).setup().get();
		ListView sent = (ListView) h.findViewById(R.id.lv_history);
		waitRows(sent, 1);
		View item = sent.getAdapter().getView(0, null, sent);
		// In the history list, the username field shows this value, and the button text says the
		// prospect has responded.
		assertEquals("60342", ((TextView) item.findViewById(R.id.tv_username)).getText().toString());
		assertEquals("已回应，去聊天", ((TextView) item.findViewById(R.id.btn_recommend)).getText().toString());
	}
}
