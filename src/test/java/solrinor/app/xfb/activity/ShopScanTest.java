/*
 * Checks where a scan result leads, with no server involved. scan() puts the code into the
 * "solvivo.scan" system property, builds the capture screen, and returns the intent it launches;
 * each result screen is then built from that intent. A contact card leads to a screen with call
 * and address actions, a web address loads in a web view, and plain text is shown as text.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.view.MyWebView;

/**
 * 扫一扫:名片码到扫描结果(拨打电话),网址码到详细资料页,文字码显示文字。
 */
@RunWith(RobolectricTestRunner.class)
public class ShopScanTest {

	/**
	 * The scan property is process-wide, so it is cleared after each test to keep it from reaching
	 * other tests.
	 */
	@After
	public void tearDown() {
		System.clearProperty("solvivo.scan");
	}

	/** 取景页扫到 code 后转去的页面 */
	private static Intent scan(String code) {
		// The property must be set before the capture screen is built, since the launched intent
		// is read right after setup.
		System.setProperty("solvivo.scan", code);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		return shadowOf(capture).getNextStartedActivity();
	}

	@Test
	public void cardUrlAndText() throws Exception {
		// The card code carries name, phone, URL and organisation fields, which the scan screen
		// shows and acts on below.
		Intent card = scan("MECARD:N:刘伟;TEL:13912345678;URL:http://card.example/liuwei;ORG:阳光置业;;");
		ScanActivity sa = Robolectric.buildActivity(ScanActivity.class, card).setup().get();
		assertEquals("刘伟", ((TextView) sa.findViewById(R.id.tv_name1)).getText().toString());
		assertEquals("阳光置业", ((TextView) sa.findViewById(R.id.tv_company1)).getText().toString());
		sa.findViewById(R.id.rl_phone).performClick();
		// Calling asks for confirmation first; only the positive button leads to a dial intent
		// carrying the card's number as a tel: URI.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Intent dial = shadowOf(sa).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13912345678", dial.getDataString());
		sa.findViewById(R.id.rl_address).performClick();
		assertEquals("http://card.example/liuwei", shadowOf(sa).getNextStartedActivity().getDataString());

		ScanResultActivity web = Robolectric.buildActivity(ScanResultActivity.class, scan("http://m.example/p/9")).setup().get();
		assertEquals("http://m.example/p/9", shadowOf((MyWebView) web.findViewById(R.id.wv_wap)).getLastLoadedUrl());
		// Text that is not a web address goes to the same result screen, but shows up in the
		// visible text view instead of loading in the web view.
		ScanResultActivity text = Robolectric.buildActivity(ScanResultActivity.class, scan("楼盘编号 1010000001")).setup().get();
		TextView tv = (TextView) text.findViewById(R.id.tv_wap);
		assertEquals(View.VISIBLE, tv.getVisibility());
		assertEquals("楼盘编号 1010000001", tv.getText().toString());
	}
}
