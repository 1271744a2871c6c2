/*
 * Checks the shop review screen reached from the shop page, against a logged-in stub server
 * holding three reviews. The test waits for the shop's review count, follows the review entry, and
 * then switches between all, bad and good filters. Each switch reloads the list, and rows() is
 * polled until the expected count appears.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.entity.ShopMyAppraiseInfo;
import stubserver.Server;

/**
 * 店铺评价:从我的店铺打开,全部、好评、差评。
 */
@RunWith(RobolectricTestRunner.class)
public class ShopReviewTest {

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
	 * Counts rows without footer views, so a load-more footer does not inflate the number; it
	 * stays false until an adapter is set.
	 */
	private static Callable<Boolean> rows(final ListView lv, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getFooterViewsCount() == n;
			}
		};
	}

	@Test
	public void allGoodAndBadReviews() throws Exception {
		final MyShopActivity shop = Robolectric.buildActivity(MyShopActivity.class).setup().get();
		// The shop page loads asynchronously; "(3)" in the reply count shows the review data has
		// arrived before the review entry is clicked.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "(3)".equals(((TextView) shop.findViewById(R.id.tv_reply_num)).getText().toString());
			}
		});
		shop.findViewById(R.id.my_pingjia).performClick();
		Intent open = shadowOf(shop).getNextStartedActivity();
		ShopMyAppraiseActivity a = Robolectric.buildActivity(ShopMyAppraiseActivity.class, open).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_myappraiselist);
		AppTests.waitFor(rows(lv, 3));
		assertEquals("全部评价(3)", ((TextView) a.findViewById(R.id.tv_myappraise_all)).getText().toString());
		// The tab labels split the three reviews as two good and one bad, matching the row counts
		// checked after each filter switch.
		assertEquals("好评(2)", ((TextView) a.findViewById(R.id.tv_myappraise_good)).getText().toString());
		assertEquals("差评(1)", ((TextView) a.findViewById(R.id.tv_myappraise_bad)).getText().toString());

		// The same ListView is reused across filters, so each wait polls it for the new row count
		// rather than a new view.
		a.findViewById(R.id.ll_myappraise_bad).performClick();
		AppTests.waitFor(rows(lv, 1));
		assertEquals("王先生", ((ShopMyAppraiseInfo) lv.getAdapter().getItem(0)).username);
		a.findViewById(R.id.ll_myappraise_good).performClick();
		AppTests.waitFor(rows(lv, 2));
		assertEquals("赵先生", ((ShopMyAppraiseInfo) lv.getAdapter().getItem(0)).username);
	}
}
