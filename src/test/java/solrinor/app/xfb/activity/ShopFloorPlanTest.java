/*
 * Tests the floor-plan flow in the shop. The agent picks a room count from the shop screen,
 * chooses a floor-plan image from the album, and fills in and publishes the plan. The test then
 * sees the plan in the recommended list, edits its price, takes it offline, and finds it under the
 * offline tab. Activities are built one at a time from the intents they record, and album results
 * are passed back by hand. Server-side effects are checked on the stub server's apartments table.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/**
 * 户型:从店铺按居室挑楼盘户型图,填写后发布;户型推荐里列出;详情里编辑、下架,下架的列在已下架里。
 */
@RunWith(RobolectricTestRunner.class)
public class ShopFloorPlanTest {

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

	/** 逐字输入 */
	private static void type(EditText et, String text) {
		for (char c : text.toCharArray()) {
			et.append(String.valueOf(c));
		}
	}

	private static void confirm() {
		// Clicks the positive button of the most recent dialog, so it must be called right after
		// the action that opened that dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
	}

	/**
	 * Lets waitFor poll until the given activity is finishing, which each save or take-offline
	 * step uses as its completion signal.
	 */
	private static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	/**
	 * The view must be visible and hold exactly n adapter items, headers included when there are
	 * any.
	 */
	private static Callable<Boolean> rows(final AdapterView<?> v, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return v.getVisibility() == android.view.View.VISIBLE && v.getAdapter().getCount() == n;
			}
		};
	}

	@Test
	public void pickPublishEditAndTakeOffline() throws Exception {
		final MyShopActivity shop = Robolectric.buildActivity(MyShopActivity.class).setup().get();
		// The shop loads the agent's profile asynchronously, so the recommend button is used only
		// after the name has appeared.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "张明".equals(((TextView) shop.findViewById(R.id.tv_username)).getText().toString());
			}
		});
		// 立即推荐:选二居
		shop.findViewById(R.id.btn_recommend).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null;
			}
		});
		// Item 0 is the two-room choice, which the album intent carries as selectRoom "2".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent albumIntent = shadowOf(shop).getNextStartedActivity();
		assertEquals("2", albumIntent.getStringExtra("selectRoom"));
		ApartmentAblumListActivity album = Robolectric.buildActivity(ApartmentAblumListActivity.class, albumIntent).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.gv_piclist);
		AppTests.waitFor(rows(grid, 2));
		// Clicking the second floor plan opens the image selector.
		grid.getAdapter().getView(1, null, grid).performClick();
		Intent selectIntent = shadowOf(album).getNextStartedActivity();
		ApartmentAblumSelectActivity select = Robolectric.buildActivity(ApartmentAblumSelectActivity.class, selectIntent).setup().get();
		AdapterView<?> gallery = (AdapterView<?>) select.findViewById(R.id.gallery);
		// Ticks the second image, then the header button confirms the choice and sets the
		// selector's result.
		gallery.getAdapter().getView(1, null, gallery).findViewById(R.id.iv_select).performClick();
		select.findViewById(R.id.ll_header_right).performClick();
		// Separately built activities do not pass results to each other, so the selector's result
		// is handed to the album here. The album then starts the add screen and finishes itself.
		shadowOf(album).receiveResult(selectIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		Intent addIntent = shadowOf(album).getNextStartedActivity();
		assertTrue(album.isFinishing());

		// 添加户型:名称、居室、面积来自户型图,填单价、精装修
		ApartmentAddActivity add = Robolectric.buildActivity(ApartmentAddActivity.class, addIntent).setup().get();
		// The name and the area come from the chosen floor plan, not from typing.
		assertEquals("B户型", ((EditText) add.findViewById(R.id.et_apartment_name)).getText().toString());
		assertEquals("98", ((EditText) add.findViewById(R.id.et_apartment_square)).getText().toString());
		type((EditText) add.findViewById(R.id.et_apartment_unit_price), "52000");
		// Worked example: 52000 yuan per square metre times 98 square metres is 5,096,000 yuan,
		// shown as 509.6 万元.
		assertEquals("509.6万元", ((TextView) add.findViewById(R.id.tv_apartment_total_price)).getText().toString());
		add.findViewById(R.id.rbtn_jingzhuang).performClick();
		add.findViewById(R.id.iv_header_right).performClick();
		confirm();
		AppTests.waitFor(finishing(add));
		// The server starts empty, so the published plan is row 0. Later checks reuse this map
		// without fetching it again, so they rely on the stub server updating this row in place.
		Map<String, String> saved = server.state.table("apartments").get(0);
		assertEquals("http://img.example/huxing/1010000001-b.jpg", saved.get("url"));
		assertEquals("y", saved.get("is_jingzhuang"));

		// 户型推荐:上线的列表
		RecommenApartmentdActivity rec = Robolectric.buildActivity(RecommenApartmentdActivity.class).setup().get();
		ListView lv = (ListView) rec.findViewById(R.id.lv_detail);
		// Header views are added to the expected count, because rows() counts every adapter item.
		AppTests.waitFor(rows(lv, 1 + lv.getHeaderViewsCount()));

		// 详情:编辑单价,再下架
		Intent detailIntent = new Intent().putExtra("hid", saved.get("hid")).putExtra("currentTag", 0);
		final ApartmentDetailActivity detail = Robolectric.buildActivity(ApartmentDetailActivity.class, detailIntent).setup().get();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "精装修".equals(((TextView) detail.findViewById(R.id.tv_apartment_jingzhuang)).getText().toString());
			}
		});
		detail.findViewById(R.id.ll_header_right).performClick();
		ApartmentAddActivity edit = Robolectric.buildActivity(ApartmentAddActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.et_apartment_unit_price)).setText("50000");
		edit.findViewById(R.id.iv_header_right).performClick();
		confirm();
		AppTests.waitFor(finishing(edit));
		// The edited unit price is stored in price_num on the same server row.
		assertEquals("50000", saved.get("price_num"));

		// Taking the plan offline asks for confirmation, and the detail screen finishes once the
		// server marks it "off".
		detail.findViewById(R.id.btn_down_line).performClick();
		confirm();
		AppTests.waitFor(finishing(detail));
		assertEquals("off", saved.get("state"));
		RecommenApartmentdActivity rec2 = Robolectric.buildActivity(RecommenApartmentdActivity.class).setup().get();
		// The middle header opens a popup, and its offline entry switches the list to plans that
		// have been taken offline.
		rec2.findViewById(R.id.ll_header_middle).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.rl_apartment_down).performClick();
		ListView lv2 = (ListView) rec2.findViewById(R.id.lv_detail);
		AppTests.waitFor(rows(lv2, 1 + lv2.getHeaderViewsCount()));
	}
}
