/*
 * Covers the shop overview, the copied share link, switching projects, and editing the profile
 * along with its main-sale project picker, all against a stub server that is logged into before
 * each test. The overview is built twice, before and after the edits, to check that the switch and
 * the saved profile both reach the server. Results between screens are handed on by hand with
 * receiveResult, because the test runner does not deliver them itself. The second test opens the
 * picker directly, with no project list loaded earlier.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/**
 * 我的店铺:概况、分享链接、切换楼盘、编辑基本信息与主售楼盘。
 */
@RunWith(RobolectricTestRunner.class)
public class ShopMyShopTest {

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
	 * Gives waitFor a condition that turns true once the TextView with this id shows exactly the
	 * given text; the first overview field is used to detect that the overview request has
	 * finished.
	 */
	private static Callable<Boolean> shows(final Activity a, final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) a.findViewById(id)).getText().toString());
			}
		};
	}

	@Test
	public void overviewShareSwitchAndEditInfo() throws Exception {
		MyShopActivity shop = Robolectric.buildActivity(MyShopActivity.class).setup().get();
		AppTests.waitFor(shows(shop, R.id.tv_username, "张明"));
		assertEquals("阳光花园", ((TextView) shop.findViewById(R.id.tv_proname)).getText().toString());
		// Reply and post counts are shown in parentheses, and the good-rating figure carries its
		// percent sign, all as the overview returns them.
		assertEquals("(3)", ((TextView) shop.findViewById(R.id.tv_reply_num)).getText().toString());
		assertEquals("好评率67%", ((TextView) shop.findViewById(R.id.tv_good)).getText().toString());
		assertEquals("(1)", ((TextView) shop.findViewById(R.id.tv_dongtai_num)).getText().toString());

		// 分享:复制店铺链接
		shop.findViewById(R.id.ll_share_recommend).performClick();
		// The share button opens a popup window, not an activity, so it is taken from the
		// application's latest popup.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		share.getContentView().findViewById(R.id.iv_copy).performClick();
		ClipboardManager cb = (ClipboardManager) shop.getSystemService(Context.CLIPBOARD_SERVICE);
		String link = cb.getPrimaryClip().getItemAt(0).getText().toString();
		// The link is passed as the failure message, so a mismatch prints the copied text; both
		// the shop page path and the agent id query parameter must appear.
		assertTrue(link, link.contains("/bj/1010000001.html") && link.contains("zygwId=10001"));

		// 切换楼盘(同时取回绑定的楼盘,首页也是这样取的)
		final MyShopProjnameChangeActivity change = Robolectric.buildActivity(MyShopProjnameChangeActivity.class).setup().get();
		final ListView names = (ListView) change.findViewById(R.id.listview_myshop_projname);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Two rows means both projects bound to the account have been loaded.
				return names.getAdapter().getCount() == 2;
			}
		});
		// Choosing the second project finishes the switch screen straight away, with no
		// confirmation.
		names.getAdapter().getView(1, null, names).performClick();
		assertTrue(change.isFinishing());

		// 编辑基本信息:主售楼盘从绑定的楼盘里选
		shop.findViewById(R.id.ll_my_infos).performClick();
		Intent edit = shadowOf(shop).getNextStartedActivity();
		MyShopInfosActivity infos = Robolectric.buildActivity(MyShopInfosActivity.class, edit).setup().get();
		// The edit screen is prefilled from the stored profile before anything is changed.
		assertEquals("3", ((EditText) infos.findViewById(R.id.et_experience)).getText().toString());
		infos.findViewById(R.id.rl_sales).performClick();
		Intent pick = shadowOf(infos).getNextStartedActivity();
		final MyShopInfosSaleActivity sale = Robolectric.buildActivity(MyShopInfosSaleActivity.class, pick).setup().get();
		final ListView projs = (ListView) sale.findViewById(R.id.lv_myshop_infos);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return projs.getAdapter().getCount() == 2;
			}
		});
		projs.performItemClick(null, 1, 1);
		sale.findViewById(R.id.ll_header_right).performClick();
		assertTrue(sale.isFinishing());
		// Passes the picker's result back to the edit screen, which updates its main-sale field
		// from it.
		shadowOf(infos).receiveResult(pick, Activity.RESULT_OK, shadowOf(sale).getResultIntent());
		// Both chosen projects are listed, separated by a space.
		assertEquals("阳光花园 滨江名苑", ((TextView) infos.findViewById(R.id.tv_xiaoshou)).getText().toString());
		((EditText) infos.findViewById(R.id.et_experience)).setText("5");
		((EditText) infos.findViewById(R.id.et_evaluation)).setText("专注改善型住宅");
		infos.findViewById(R.id.ll_header_right).performClick();
		// A final copy is needed so the anonymous Callable can use it.
		final MyShopInfosActivity submitted = infos;
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return submitted.isFinishing();
			}
		});

		// A fresh overview screen reloads from the server, so its fields show what was saved
		// there.
		MyShopActivity again = Robolectric.buildActivity(MyShopActivity.class).setup().get();
		AppTests.waitFor(shows(again, R.id.tv_saledhouse, "阳光花园 滨江名苑"));
		// The current project is the one picked on the switch screen earlier, not the first one.
		assertEquals("滨江名苑", ((TextView) again.findViewById(R.id.tv_proname)).getText().toString());
		assertEquals("5年", ((TextView) again.findViewById(R.id.tv_experience)).getText().toString());
		assertEquals("(0)", ((TextView) again.findViewById(R.id.tv_dongtai_num)).getText().toString());
	}

	@Test
	public void salePickerKeepsSavedProjectsAfterFetch() throws Exception {
		// 楼盘列表尚未取过:进入选择页时现取,已存的主售楼盘仍是选中的
		Intent pick = new Intent().putExtra("saledhouse", "阳光花园");
		final MyShopInfosSaleActivity sale = Robolectric.buildActivity(MyShopInfosSaleActivity.class, pick).setup().get();
		final ListView projs = (ListView) sale.findViewById(R.id.lv_myshop_infos);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return projs.getAdapter().getCount() == 2;
			}
		});
		sale.findViewById(R.id.ll_header_right).performClick();
		// Confirming without touching any row must still return the saved project as the result.
		assertEquals("阳光花园", shadowOf(sale).getResultIntent().getStringExtra("projname"));
	}
}
