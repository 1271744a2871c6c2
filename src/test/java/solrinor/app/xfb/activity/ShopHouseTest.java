/*
 * Drives the sale-listing screens and the shop notice end to end against a stub server started and
 * logged into before each test and stopped after it. A listing is entered with a presale licence
 * chosen from a server-fed dialog, checked in the server's houses table, then found in the list,
 * opened in detail and deleted. The shop notice is opened from the main menu, submitted, and
 * reopened to show the saved text. Each step waits on AppTests.waitFor because server replies
 * arrive asynchronously, and later steps rely on rows that earlier steps created or removed.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.solvivo.solrinor.R;
import com.solvivo.solrinor.activity.CSHouseListActivity;
import com.solvivo.solrinor.activity.CSInputActivity;
import com.solvivo.solrinor.activity.HouseDetailActivity;
import com.solvivo.solrinor.activity.MainActivity;
import com.solvivo.solrinor.activity.ShellShadows;
import com.solvivo.solrinor.activity.ShopNoticeActivity;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/**
 * 出售房源(另一版本的界面):录入(预售证从服务器取)、列表、详情、删除;店铺公告的修改。
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShellShadows.class)
public class ShopHouseTest {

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
	 * Gives waitFor a condition that turns true once the activity has called finish(), which these
	 * screens do after a successful save or delete.
	 */
	private static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	/**
	 * Types into an EditText by id; it throws ClassCastException if the id belongs to another view
	 * type.
	 */
	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void enterListDetailDeleteAndNotice() throws Exception {
		// The "from" extra is set to 1 for both the input and list screens, so the list reads the
		// same kind of listing that was just entered.
		final CSInputActivity input = Robolectric.buildActivity(CSInputActivity.class, new Intent().putExtra("from", 1)).setup().get();
		input.findViewById(R.id.rl_license).performClick();
		// The licence choices come from the server, so the test polls until a dialog with a list
		// view is showing rather than clicking straight away.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null;
			}
		});
		// Picks the second licence in the dialog; the assertion below checks that it was copied
		// into the licence field.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("京房售证字(2026)第0188号", ((TextView) input.findViewById(R.id.tv_license)).getText().toString());
		fill(input, R.id.et_loudong_name, "3");
		fill(input, R.id.et_floor, "8");
		fill(input, R.id.et_allfloor, "18");
		fill(input, R.id.et_fanghao, "801");
		fill(input, R.id.et_room, "2");
		fill(input, R.id.et_hall, "1");
		fill(input, R.id.et_toilet, "1");
		fill(input, R.id.et_kitchen, "1");
		fill(input, R.id.et_price, "52000");
		fill(input, R.id.et_buildarea, "89");
		fill(input, R.id.et_usearea, "72");
		// The header's right button submits the form.
		input.findViewById(R.id.ll_header_right).performClick();
		// Finishing is the only sign the save succeeded; if it never happens, waitFor ends the
		// test.
		AppTests.waitFor(finishing(input));
		List<Map<String, String>> houses = server.state.table("houses");
		assertEquals(1, houses.size());
		assertEquals("京房售证字(2026)第0188号", houses.get(0).get("preselling"));
		// The total is derived from unit price times building area, in units of ten thousand:
		// 52000 × 89 = 4,628,000, shown as 462.80 with two decimals.
		assertEquals("462.80", houses.get(0).get("price_t"));

		CSHouseListActivity list = Robolectric.buildActivity(CSHouseListActivity.class, new Intent().putExtra("from", 1)).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.lv_list);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Footer rows are subtracted, so the wait ends once exactly one real listing is
				// shown.
				return lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getFooterViewsCount() == 1;
			}
		});
		// Builds row 0 and clicks its view button; the click only records a started intent, which
		// is then used to build the detail screen by hand.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_view).performClick();
		Intent detailIntent = shadowOf(list).getNextStartedActivity();
		final HouseDetailActivity detail = Robolectric.buildActivity(HouseDetailActivity.class, detailIntent).setup().get();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the detail request to fill the total price, which is the same 462.80
				// figure with its unit added.
				return "462.80万/套".equals(((TextView) detail.findViewById(R.id.tv_totalprice)).getText().toString());
			}
		});
		// Floor is shown as floor/total floors, taken from the 8 and 18 typed earlier.
		assertEquals("8/18", ((TextView) detail.findViewById(R.id.tv_floor)).getText().toString());
		detail.findViewById(R.id.btn_delete).performClick();
		// Delete first shows a confirmation dialog; only its positive button sends the request.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		AppTests.waitFor(finishing(detail));
		assertTrue(houses.isEmpty());

		// 店铺公告:从主界面菜单(第 5 组)打开,改了回到首页,再打开看到它
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.elv_menu);
		// Group position 4 and id 4 select the menu entry that opens the notice screen inside the
		// main screen.
		menu.performItemClick(null, 4, 4);
		ShopNoticeActivity notice = (ShopNoticeActivity) main.getLocalActivityManager().getActivity("1044");
		// LocalActivityManager 把主界面交给 attach(mParent),Robolectric 的 getParent() 却只答 ShadowActivity 自己的字段
		assertEquals(main, ReflectionHelpers.getField(notice, "mParent"));
		// Without this, getParent() on the notice screen would return null under the shadow, even
		// though the real parent field holds the main screen.
		shadowOf(notice).setParent(main);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the most recently shown dialog is dismissed before typing into the
				// form.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		fill(notice, R.id.et_content, "本周末3号楼开放参观");
		notice.findViewById(R.id.btn_sub).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// After a successful submit, the main screen switches its embedded activity back
				// to IndexActivity, so that switch marks completion.
				return main.getLocalActivityManager().getCurrentActivity() instanceof IndexActivity;
			}
		});
		assertEquals(1, server.state.table("shopnotices").size());
		menu.performItemClick(null, 4, 4);
		// Reopening the menu entry gives the embedded notice activity under the same id, and the
		// saved text must come back into its content field.
		final EditText content = (EditText) main.getLocalActivityManager().getActivity("1044").findViewById(R.id.et_content);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "本周末3号楼开放参观".equals(content.getText().toString());
			}
		});
	}
}
