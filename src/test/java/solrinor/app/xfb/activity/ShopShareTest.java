/*
 * Checks the sharing paths: text handed to other apps through a chooser, the in-app browser's
 * copy-link and SMS actions, and the shop share through WeChat, whose success callback raises the
 * account score. A stub server is started and logged into for each test. The static
 * WXEntryActivity.isShared flag outlives the activities, so tearDown resets it. Further tests
 * cover a JavaScript alert closed with the back key and a tel: link that opens the dialer.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.webkit.JsResult;
import android.widget.EditText;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.solvivo.solrinor.R;
import com.solvivo.solrinor.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.view.MyWebView;
import stubserver.Server;

/**
 * 分享:分享文字给设备上的应用;内置浏览器里复制链接、短信分享;微信分享成功的回调让店铺分享加分。
 */
@RunWith(RobolectricTestRunner.class)
public class ShopShareTest {

	private Server server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		AppTests.login(server);
	}

	@After
	public void tearDown() {
		// isShared is static; without this reset, a true left over from one test would break the
		// assertFalse in the next.
		WXEntryActivity.isShared = false;
		AppTests.stop(server);
	}

	@Test
	public void shareTextBrowserAndWechatCallback() throws Exception {
		// 设备上有一个能接收文字的应用
		Intent probe = new Intent(Intent.ACTION_SEND).setType("text/plain");
		ResolveInfo notes = new ResolveInfo();
		notes.activityInfo = new ActivityInfo();
		notes.activityInfo.packageName = "com.example.notes";
		notes.activityInfo.name = "com.example.notes.Share";
		// Registers one receiver for text/plain ACTION_SEND with the package manager, so the share
		// screen finds a target and starts a chooser.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(probe, notes);

		ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
				new Intent().putExtra("content", "阳光花园本周开放").putExtra("type", "3")).setup().get();
		((EditText) share.findViewById(R.id.et_share)).append(",欢迎预约");
		// The joined text is 13 characters, so 127 remaining points to a limit of 140.
		assertEquals("还可以输入127个字", ((TextView) share.findViewById(R.id.tv_total)).getText().toString());
		share.findViewById(R.id.btn_sub).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent in EXTRA_INTENT, and its text must be the
		// edited content, not only the extra passed in.
		Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("阳光花园本周开放,欢迎预约", target.getStringExtra(Intent.EXTRA_TEXT));

		// 内置浏览器:打开链接,复制、短信分享
		XfWapDetailActivity wap = Robolectric.buildActivity(XfWapDetailActivity.class,
				new Intent().putExtra("xf_url", "m.news.example/a/1.html").putExtra("from", "zixun")).setup().get();
		MyWebView wv = (MyWebView) wap.findViewById(R.id.wv_wap);
		assertEquals("http://m.news.example/a/1.html", shadowOf(wv).getLastLoadedUrl());
		wap.findViewById(R.id.ll_header_right).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.iv_copylink).performClick();
		ClipboardManager cb = (ClipboardManager) wap.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://m.news.example/a/1.html", cb.getPrimaryClip().getItemAt(0).getText().toString());
		wap.findViewById(R.id.ll_header_right).performClick();
		// The header button is clicked again and the newest popup is looked up afresh before the
		// SMS action.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.iv_share_sms).performClick();
		Intent sms = shadowOf(wap).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// sms_body holds the link among other text, so only containment is checked.
		assertTrue(sms.getStringExtra("sms_body").contains("http://m.news.example/a/1.html"));

		// 店铺分享到微信:没有微信客户端时不交出;微信回调成功后回到店铺加分
		ActivityController<MyShopActivity> c = Robolectric.buildActivity(MyShopActivity.class).setup();
		final MyShopActivity shop = c.get();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the shop page shows the user name from the server, so its data is
				// loaded before the share.
				return "张明".equals(((TextView) shop.findViewById(R.id.tv_username)).getText().toString());
			}
		});
		shop.findViewById(R.id.ll_share_recommend).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.iv_wechat_friends).performClick();
		// Nothing is started, so the callback is driven by hand below by building WXEntryActivity
		// directly.
		assertEquals(null, shadowOf(shop).getNextStartedActivity());
		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		assertFalse(WXEntryActivity.isShared);
		BaseResp ok = new BaseResp() {
			public int getType() {
				return 2;
			}
		};
		// The response is built by hand with type 2 and ERR_OK; onResp must then set isShared and
		// finish the activity.
		ok.errCode = BaseResp.ErrCode.ERR_OK;
		wx.onResp(ok);
		assertTrue(WXEntryActivity.isShared && wx.isFinishing());
		// Pausing and resuming the shop runs its resume handling, after which the stub account's
		// score must reach 122.
		c.pause().resume();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "122".equals(AppTests.account(server).get("score"));
			}
		});
	}

	/** 网页的 alert:用返回键关掉提示框,也交回网页 */
	@Test
	public void browserAlertClosedWithBackStillAnswersThePage() throws Exception {
		XfWapDetailActivity wap = Robolectric.buildActivity(XfWapDetailActivity.class,
				new Intent().putExtra("xf_url", "m.news.example/a/1.html")).setup().get();
		MyWebView wv = (MyWebView) wap.findViewById(R.id.wv_wap);
		// A one-element array lets the anonymous receiver record the callback, since captured
		// locals must be effectively final.
		final boolean[] answered = new boolean[1];
		JsResult result = new JsResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult r) {
				answered[0] = true;
			}
		});
		// Returning true from onJsAlert means the client shows its own dialog for the page's
		// alert.
		assertTrue(shadowOf(wv).getWebChromeClient().onJsAlert(wv, "http://m.news.example/a/1.html", "已报名", result));
		Dialog alert = ShadowDialog.getLatestDialog();
		alert.onBackPressed();
		// Idling the main looper runs the dismissal and cancel work queued by the back press
		// before the checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse("showing", alert.isShowing());
		// The JsResult must still be completed, or the page's alert call would never get its
		// answer.
		assertTrue("answered", answered[0]);
	}

	@Test
	public void browserPhoneLinkOpensTheDialer() throws Exception {
		XfWapDetailActivity wap = Robolectric.buildActivity(XfWapDetailActivity.class,
				new Intent().putExtra("xf_url", "m.news.example/a/1.html").putExtra("from", "zixun")).setup().get();
		MyWebView wv = (MyWebView) wap.findViewById(R.id.wv_wap);
		// The tel: URL goes through the client's override; the started intent must be ACTION_DIAL
		// with the same URI.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "tel:4008108888");
		Intent dial = shadowOf(wap).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008108888", dial.getDataString());
	}
}
