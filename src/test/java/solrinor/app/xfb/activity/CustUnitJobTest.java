package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.entity.HouseResourceDetail;
import solrinor.app.xfb.entity.SaleHouseResource;
import stubserver.Server;

/** 可售房源:本城的房源,按楼盘查;点开一套看匹配的客户;"我有房源"按总价和户型找客户。 */
@RunWith(RobolectricTestRunner.class)
public class CustUnitJobTest {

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
	 * Returns -1 while there is no adapter, so waits cannot match early. Header and footer views
	 * are not counted as data rows.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? -1
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void waitRows(final ListView list, final int n) throws Exception {
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE && rows(list) == n;
			}
		});
	}

	/**
	 * Takes the first data item after the headers; both match lists hold HouseResourceDetail
	 * items.
	 */
	private static HouseResourceDetail first(ListView list) {
		return (HouseResourceDetail) list.getAdapter().getItem(list.getHeaderViewsCount());
	}

	/** 户型对话框里选第 i 项 */
	private static void pickHuxing(MyHouseResourceActivity a, int i) {
		// The layout picker is an AlertDialog, and item i is clicked through its shadow.
		a.findViewById(R.id.ll_huxing).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
	}

	@Test
	public void unitsAndMatchingCustomers() throws Exception {
		HouseManagerActivity units = Robolectric.buildActivity(HouseManagerActivity.class).setup().get();
		ListView list = (ListView) units.findViewById(R.id.lv_list);
		// 北京的两套,新开售的在前;上海的不列
		waitRows(list, 2);
		assertEquals("阳光花园", ((SaleHouseResource) list.getAdapter().getItem(0)).projname);
		((EditText) units.findViewById(R.id.et_search)).setText("滨江");
		waitRows(list, 1);
		assertEquals("滨江名苑", ((SaleHouseResource) list.getAdapter().getItem(0)).projname);
		((EditText) units.findViewById(R.id.et_search)).setText("");
		waitRows(list, 2);

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("3号楼2单元1501", ((TextView) row.findViewById(R.id.tv_loupanhouse)).getText().toString());
		// The row's inner layout opens the unit detail, passing the layout as the "Room" extra.
		row.findViewById(R.id.ll_layout).performClick();
		Intent open = Shadows.shadowOf(units).getNextStartedActivity();
		assertEquals("3室2厅1卫", open.getStringExtra("Room"));

		// 这套房源:同楼盘、价位、户型都对上的客户
		HouseResourceDetailActivity detail = Robolectric.buildActivity(HouseResourceDetailActivity.class, open).setup().get();
		ListView matches = (ListView) detail.findViewById(R.id.lv_list);
		waitRows(matches, 1);
		assertEquals("王丽", first(matches).realnames);
		assertEquals("100%", first(matches).score);

		// 我有房源:250 万的二居没有客户要,350 万的三居有
		units.findViewById(R.id.ll_header_right).performClick();
		Intent mine = Shadows.shadowOf(units).getNextStartedActivity();
		assertEquals(MyHouseResourceActivity.class.getName(), mine.getComponent().getClassName());
		final MyHouseResourceActivity my = Robolectric.buildActivity(MyHouseResourceActivity.class, mine).setup().get();
		EditText price = (EditText) my.findViewById(R.id.et_price);
		// The first search, at 250 with layout item 1, must find no customer.
		price.setText("250");
		pickHuxing(my, 1);
		my.findViewById(R.id.bt_pipei).performClick();
		// The no-match result appears as a toast with a custom view, so its text is read from
		// tv_toast.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null && "暂无匹配的客户".equals(
						((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
			}
		});
		// The second search reuses the same screen. Layout item 2 is shown as "三居", and one
		// matching customer is found with a score of 100%.
		price.setText("350");
		pickHuxing(my, 2);
		assertEquals("三居", ((TextView) my.findViewById(R.id.tv_type)).getText().toString());
		my.findViewById(R.id.bt_pipei).performClick();
		ListView found = (ListView) my.findViewById(R.id.lv_list);
		waitRows(found, 1);
		assertEquals("王丽", first(found).realnames);
		assertEquals("100%", first(found).score);
	}
}
