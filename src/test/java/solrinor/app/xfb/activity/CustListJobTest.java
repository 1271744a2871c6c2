/*
 * Exercises the private customer list against the stub server's customers table. The list loads
 * three rows; the search box and the status popup narrow it; a left swipe reveals a delete button
 * that removes the row on the server; and the more popup opens the input page. waitCount polls
 * until the list is visible with a given adapter count, since every change reloads from the
 * server. A second test sends raw touch events and checks that both tap and long press report the
 * adapter's item id.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.entity.CustomerEntity;
import stubserver.Server;

/** 私客列表:列出、搜索、按状态筛选、滑动删除,都来自服务器的状态;更多里的添加客户。 */
@RunWith(RobolectricTestRunner.class)
public class CustListJobTest {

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
	 * The list must be visible as well as hold exactly n adapter rows.
	 */
	private static void waitCount(final ListView list, final int n) throws Exception {
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == n;
			}
		});
	}

	@Test
	public void listSearchFilterAndDelete() throws Exception {
		CustomerListActivity a = Robolectric.buildActivity(CustomerListActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.list_client);
		waitCount(list, 3);
		// 按更新时间倒序
		assertEquals("李华", ((CustomerEntity) list.getAdapter().getItem(0)).realname);

		TextView search = (TextView) a.findViewById(R.id.et_customer_search);
		// The full phone number narrows the list to one row, and the cancel button brings back all
		// three.
		search.setText("1370000000" + "2");
		waitCount(list, 1);
		assertEquals("赵静", ((CustomerEntity) list.getAdapter().getItem(0)).realname);
		a.findViewById(R.id.tv_customer_cancle).performClick();
		waitCount(list, 3);

		// 状态筛选:点"状态",在弹出的列表里选"成交"
		a.findViewById(R.id.rl_CLIENT_bg).performClick();
		ListView states = (ListView) Shadows.shadowOf(a.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv);
		// Position 3 of the status popup is 成交. performItemClick passes the same value as id and
		// no row view.
		states.performItemClick(null, 3, 3);
		waitCount(list, 1);
		assertEquals("孙强", ((CustomerEntity) list.getAdapter().getItem(0)).realname);
		assertEquals("成交", ((TextView) a.findViewById(R.id.tv_CLIENT_bg)).getText().toString());

		// 左滑这一行,点滑出的"删除"
		ShadowLooper.idleMainLooper();
		View row = list.getChildAt(0);
		// The swipe starts at 80% of the list width, at the row's vertical centre.
		float x = list.getWidth() * 0.8f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Five moves of 40 px each, 10 ms apart, drag the touch 200 px left. The UP at x-200 ends
		// where the last move did.
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 200, y, 0));
		ShadowLooper.idleMainLooper();
		((View) row.getTag(R.id.listview_right)).findViewById(R.id.right_btn1).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 0;
			}
		});
		// The delete reaches the server: its table drops from three rows to two, and the filtered
		// list empties.
		assertEquals(2, server.state.table("customers").size());
		assertNull(server.state.find("customers", "realname", "孙强"));

		// 更多:两项各有字,点"添加客户"打开录入页
		a.findViewById(R.id.ll_header_right).performClick();
		View more = Shadows.shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("群发短信", word(more.findViewById(R.id.iv_pop1)));
		assertEquals("添加客户", word(more.findViewById(R.id.iv_pop3)));
		more.findViewById(R.id.iv_pop3).performClick();
		assertEquals(CustomerInputActivity.class.getName(),
				Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tapAndLongPressReportTheAdapterId() throws Exception {
		CustomerListActivity a = Robolectric.buildActivity(CustomerListActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.list_client);
		waitCount(list, 3);
		ShadowLooper.idleMainLooper();
		final List<Long> ids = new ArrayList<Long>();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ids.add(id);
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ids.add(id);
				return true;
			}
		});
		// The first child exists only because of the idle after waitCount.
		View row = list.getChildAt(0);
		float x = list.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// 点一下第一行
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// A one-second idle lets the tap's pending click run before the next gesture starts.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// 长按第一行
		t = SystemClock.uptimeMillis();
		// A DOWN with no UP, followed by a one-second idle, passes the long-press timeout. The
		// listener returns true, so no click follows it.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		long id = list.getAdapter().getItemId(0);
		// Each callback must fire once, both with the id the adapter gives for position 0.
		assertEquals(Arrays.asList(id, id), ids);
	}

	/** 按钮上的字:和按钮叠在一起的文字 */
	private static String word(View button) {
		// The label is taken as the second child of the button's parent.
		return ((TextView) ((ViewGroup) button.getParent()).getChildAt(1)).getText().toString();
	}
}
