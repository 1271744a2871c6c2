/*
 * Covers real-name verification in two tests. The first submits a bad ID, lands on the failure
 * page, goes back to edit and then passes; the second starts on a failure page with no tries left
 * and files a manual appeal with two photos. submit requests an SMS code and reads it from the
 * stub server before submitting, and shoot imitates the camera by writing a JPEG to the output
 * file the app asks for. Each upload is polled on both the server's stored file and the progress
 * dialog closing, so the app has handled one response before the next step.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

/**
 * 实名认证:身份证号不对时到失败页(还剩 2 次),返回修改后通过,成功页显示遮挡后的姓名和身份证号;
 * 失败页申请人工审核:拍下证件正反面上传,申诉交到服务器。
 */
@RunWith(RobolectricTestRunner.class)
public class WalletCertificationTest {

	private Server server;
	private AgentApp app;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		// The login result is kept so the test can read the app's cached wallet info after
		// verification.
		app = AppTests.login(server);
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	/** 取验证码、填上并提交,返回下一个界面 */
	private Intent submit(CertificationActivity a) throws Exception {
		a.findViewById(R.id.bt_send_code).performClick();
		WalletLogin.waitText(a, R.id.bt_send_code, "60秒后重新发送");
		String code = null;
		// Keeps the last row of walletcodes, which is the code just issued; an empty table leaves
		// code null.
		for (java.util.Map<String, String> c : server.state.table("walletcodes")) {
			code = c.get("Code");
		}
		((EditText) a.findViewById(R.id.et_code)).setText(code);
		a.findViewById(R.id.bt_submit).performClick();
		// Returns whichever screen the submit starts, success or failure.
		return WalletLogin.waitStarted(a);
	}

	@Test
	public void failsOnAWrongIdThenPassesAfterTheFix() throws Exception {
		CertificationActivity first = Robolectric.buildActivity(CertificationActivity.class).setup().get();
		((EditText) first.findViewById(R.id.et_username)).setText("张明");
		// 校验位不对
		((EditText) first.findViewById(R.id.et_userID)).setText("110105194912310021");
		((EditText) first.findViewById(R.id.et_confirmID)).setText("110105194912310021");
		CertificationFailActivity fail = Robolectric.buildActivity(CertificationFailActivity.class, submit(first)).setup().get();
		assertTrue(((TextView) fail.findViewById(R.id.tv_content)).getText().toString().contains("您还有2次验证机会"));

		fail.findViewById(R.id.bt_modify).performClick();
		CertificationActivity second = Robolectric
				.buildActivity(CertificationActivity.class, WalletLogin.waitStarted(fail)).setup().get();
		// The name carries back from the failure page to the new form, so only the ID fields are
		// typed again.
		assertEquals("张明", ((EditText) second.findViewById(R.id.et_username)).getText().toString());
		((EditText) second.findViewById(R.id.et_userID)).setText("11010519491231002X");
		((EditText) second.findViewById(R.id.et_confirmID)).setText("11010519491231002X");
		CertificationSuccessActivity ok = Robolectric.buildActivity(CertificationSuccessActivity.class, submit(second))
				.setup().get();
		WalletLogin.waitText(ok, R.id.tv_name, "张*");
		// The masked ID keeps only the first and last characters, with 16 stars between them for
		// an 18-character number.
		assertEquals("1****************X", ((TextView) ok.findViewById(R.id.tv_ID)).getText().toString());
		// 认证后钱包信息随之更新
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app.getMyWalletInfo() != null && "true".equals(app.getMyWalletInfo().IsUserIdCardVerified);
			}
		});
	}

	/** 点开拍照,像相机那样把一张 JPEG 写到界面给的文件里并返回 */
	private void shoot(CertificationApplyActivity a, int viewId) throws Exception {
		a.findViewById(viewId).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the source dialog has to start the camera, because the next lines read
		// EXTRA_OUTPUT from the started intent.
		d.getListView().performItemClick(null, 0, 0);
		Intent camera = WalletLogin.waitStarted(a);
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A blank 40×30 image is enough to give the app a real JPEG to read from the file.
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(img, "jpg", new java.io.File(out.getPath()));
		// The app reads the photo from the file itself, so no result data is passed back.
		Shadows.shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
	}

	@Test
	public void appealsWithPhotosOfTheId() throws Exception {
		// External storage is set to mounted so the app can create the photo file.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Intent failed = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CertificationFailActivity.class).putExtra("Counter", "3");
		CertificationFailActivity fail = Robolectric.buildActivity(CertificationFailActivity.class, failed).setup().get();
		// With Counter "3" the modify button must be disabled, which leaves appeal as the only way
		// forward.
		assertTrue(!fail.findViewById(R.id.bt_modify).isEnabled());
		fail.findViewById(R.id.bt_appeal).performClick();
		final CertificationApplyActivity apply = Robolectric
				.buildActivity(CertificationApplyActivity.class, WalletLogin.waitStarted(fail)).setup().get();
		((EditText) apply.findViewById(R.id.et_username)).setText("张明");
		((EditText) apply.findViewById(R.id.et_userID)).setText("11010519491231002X");
		shoot(apply, R.id.iv_ID_front);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 文件到了服务器,且应用已收到答复(上传进度框已关)
				return server.state.file(0) != null && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing();
			}
		});
		shoot(apply, R.id.iv_ID_back);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 文件到了服务器,且应用已收到答复(上传进度框已关)
				return server.state.file(1) != null && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing();
			}
		});
		apply.findViewById(R.id.bt_submit).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return apply.findViewById(R.id.ll_applysuccess).getVisibility() == View.VISIBLE;
			}
		});
		java.util.Map<String, String> appeal = server.state.table("appeals").get(0);
		assertEquals("11010519491231002X", appeal.get("CardNumber"));
		// The back photo is the second upload, file 1 on the server, so its stored URL must end
		// with that id.
		assertTrue(appeal.get("BImgUrl").endsWith("/stubfiles/1"));
	}
}
