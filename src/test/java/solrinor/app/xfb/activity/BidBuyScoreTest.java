/*
 * Checks two screens against a stub server that is started and logged in before each test and
 * stopped after it. The first is the buy-points page's price and success toast. The second is the
 * duration wheel on BindPhoneActivity, which must keep its choice between openings of the picker
 * dialog.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.widget.wheel.WheelView;
import stubserver.Server;

/** 购买积分页按积分算价钱,购买只提示成功;绑定 400 页选的时长留到下次打开选择框。 */
@RunWith(RobolectricTestRunner.class)
public class BidBuyScoreTest {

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
	public void pricesPointsAndKeepsTheChosenMonths() throws Exception {
		BuyScoreActivity buy = Robolectric.buildActivity(BuyScoreActivity.class).setup().get();
		((EditText) buy.findViewById(R.id.et_score)).setText("250");
		// Typing 250 points shows 2.5, so the price is the number of points divided by 100.
		assertEquals("2.5", ((TextView) buy.findViewById(R.id.tv_balance)).getText().toString());
		buy.findViewById(R.id.btn_buy).performClick();
		// The toast uses a custom view with its text in the first child of the first child, so
		// these casts break if that layout changes.
		ViewGroup shown = (ViewGroup) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
		assertEquals("购买成功", ((TextView) shown.getChildAt(0)).getText().toString());

		BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		bind.findViewById(R.id.rl_time).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		WheelView wheel = (WheelView) d.findViewById(R.id.wheel_room);
		assertEquals(0, wheel.getCurrentItem());
		wheel.setCurrentItem(2);
		d.findViewById(R.id.tv_sure).performClick();
		assertFalse(d.isShowing());
		// The picker is opened again on the same activity, so it must show item 2 to prove the
		// confirmed choice survived the dialog closing.
		bind.findViewById(R.id.rl_time).performClick();
		assertEquals(2, ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_room)).getCurrentItem());
	}
}
