/*
 * Checks the loan channel web page's bridge to the app. The page's "app" JavaScript interface
 * starts the camera, the photo is uploaded to the stub server, and the page is told through a
 * javascript: URL. Share requests show copy-link and SMS actions. A second test checks that the
 * WebViewClient keeps links on the loan site inside the web view and hands other sites to an
 * external browser. setUp also marks external storage as mounted for the camera's output file.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/** 贷款频道网页:页面经桥 "app" 要照片(拍照后上传 267,地址交回页面)和分享(复制链接、短信)。 */
@RunWith(RobolectricTestRunner.class)
public class ToolLoanWebTest {

	private Server server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		AppTests.login(server);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	@Test
	public void pageGetsAnUploadedPhotoAndSharesItsLink() throws Exception {
		final LoanWebViewActivity a = Robolectric.buildActivity(LoanWebViewActivity.class).setup().get();
		final ShadowWebView web = Shadows.shadowOf((WebView) a.findViewById(R.id.wv));
		assertEquals("http://loan.example/ChannelPage/index.html", web.getLastLoadedUrl());
		// The bridge object is taken straight from the web view, and its methods are called from
		// Java the way the page would call them.
		LoanWebViewActivity.runJavaScript app = (LoanWebViewActivity.runJavaScript) web.getJavascriptInterface("app");
		app.ready();
		// ready() answers by loading a javascript: URL that calls appsub.ready(), which is how the
		// activity talks back to the page.
		assertTrue(web.getLastLoadedUrl().endsWith("appsub.ready();"));

		// 拍照:相机把照片写进给它的文件,回来后上传,页面收到地址
		app.invokeCamera();
		// invokeCamera first shows a choice, and picking entry 0 leads to the capture intent
		// checked next.
		ToolTests.pick(0);
		ShadowActivity.IntentForResult shot = Shadows.shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// The capture intent names its output file in EXTRA_OUTPUT, and the test writes a real
		// JPEG there as a camera would.
		File photo = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(photo);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// RESULT_OK comes with no data, as from a camera that wrote to EXTRA_OUTPUT; the activity
		// then uploads that file.
		Shadows.shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "javascript:appsub.cameraInvoked()".equals(web.getLastLoadedUrl());
			}
		});
		assertNotNull(server.state.file(0));
		// File slot 0 on the fresh server must hold the uploaded, non-empty photo.
		assertTrue(server.state.file(0).length > 0);

		// 分享:复制链接,短信
		app.invokeShare("http://loan.example/ChannelPage/share.html;;天下贷,放款快");
		Shadows.shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_copylink).performClick();
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://loan.example/ChannelPage/share.html", clip.getPrimaryClip().getItemAt(0).getText().toString());
		// invokeShare is called again so that a popup is showing for the SMS action.
		app.invokeShare("http://loan.example/ChannelPage/share.html;;天下贷,放款快");
		Shadows.shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_share_sms).performClick();
		Intent sms = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("天下贷,放款快http://loan.example/ChannelPage/share.html", sms.getStringExtra("sms_body"));
	}

	@Test
	public void aLinkToAnotherSiteOpensInTheBrowserNotInTheBridgedPage() throws Exception {
		LoanWebViewActivity a = Robolectric.buildActivity(LoanWebViewActivity.class).setup().get();
		WebView wv = (WebView) a.findViewById(R.id.wv);
		ShadowWebView web = Shadows.shadowOf(wv);
		web.getWebViewClient().shouldOverrideUrlLoading(wv, "http://loan.example/ChannelPage/apply.html");
		assertEquals("http://loan.example/ChannelPage/apply.html", web.getLastLoadedUrl());
		// A link to another host is not loaded, so the last URL stays the apply page and an
		// ACTION_VIEW intent carries the link out.
		web.getWebViewClient().shouldOverrideUrlLoading(wv, "http://news.example/a.html");
		assertEquals("http://loan.example/ChannelPage/apply.html", web.getLastLoadedUrl());
		Intent browser = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://news.example/a.html", browser.getDataString());
	}
}
