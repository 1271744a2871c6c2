/*
 * Robolectric tests of the deal-recording flow with a logged-in user against a per-test server:
 * open the deal list, fill the form, pick a date, take and upload a contract photo, submit, then
 * see and open the new entry. Shared helpers fill the text fields, open the camera through the
 * photo chooser, and act as the camera by writing a JPEG and returning RESULT_OK, then wait for
 * the upload toast. Other tests cover a server that rejects the picture, a cancelled second shot,
 * and a photo returned to a recreated screen. WalletLogin supplies the waits for started
 * activities, text and the last toast.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.net.NetConstants;
import stubserver.Server;

/** 成交:从"我"页进我的成交,提交一条成交认证(拍合同照片上传),回到列表看到它待客户确认,点开查看。 */
@RunWith(RobolectricTestRunner.class)
public class BidDealTest {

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
	public void submitsADealThenListsAndViewsIt() throws Exception {
		// Mounted external storage lets the form create the file the camera is asked to write.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// "我"页的"我的成交"
		MyInfoActivity me = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		me.findViewById(R.id.rl_mytransaction).performClick();
		Intent toDeals = WalletLogin.waitStarted(me);
		assertEquals(MyTransactionActivity.class.getName(), toDeals.getComponent().getClassName());
		ActivityController<MyTransactionActivity> c = Robolectric.buildActivity(MyTransactionActivity.class, toDeals).setup();
		final MyTransactionActivity list = c.get();
		// The empty-list prompt shows that the first load finished before the add button is
		// pressed.
		WalletLogin.waitText(list, R.id.tv_tishi, "您还没有成交记录");
		list.findViewById(R.id.ll_header_right).performClick();
		final TransactionActivity add = Robolectric.buildActivity(TransactionActivity.class, WalletLogin.waitStarted(list))
				.setup().get();
		fill(add);
		add.findViewById(R.id.rl_date).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar today = Calendar.getInstance();
		// Picks day 1 of the current month so the expected stored value can be built from today.
		// In March this gives the current year, then "-03-01".
		date.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// 拍合同照片:像相机那样把一张 JPEG 写到界面给的文件里
		shoot(add, openCamera(add), "上传图片成功");

		add.findViewById(R.id.btn_submit).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The submit button being hidden is taken as the sign that the server accepted the deal.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.findViewById(R.id.btn_submit).getVisibility() == View.GONE;
			}
		});
		Map<String, String> deal = server.state.find("deals", "contract_number", "HT-2026-001");
		// %tY and %<tm format the same Calendar as a four-digit year and a two-digit month.
		assertEquals(String.format("%tY-%<tm-01", today), deal.get("deal_date"));
		assertEquals("http://", deal.get("contract_pic").substring(0, 7));

		// Pausing and resuming the list screen is expected to make it reload and show the new
		// deal.
		c.pause().resume();
		final ListView lv = (ListView) list.findViewById(R.id.lv_transaction);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == 1;
			}
		});
		// Builds row 0 straight from the adapter so its text can be read without a layout pass.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("客户:王先生", ((TextView) row.findViewById(R.id.trans_customer)).getText().toString());
		assertEquals("待确认", ((TextView) row.findViewById(R.id.trans_status)).getText().toString());
		lv.performItemClick(row, 0, 0);
		TransactionActivity view = Robolectric.buildActivity(TransactionActivity.class, WalletLogin.waitStarted(list)).setup()
				.get();
		assertEquals("3号楼1201", ((EditText) view.findViewById(R.id.et_room_num)).getText().toString());
		// A deal opened from the list is read-only, so its submit button is hidden.
		assertEquals(View.GONE, view.findViewById(R.id.btn_submit).getVisibility());
	}

	/** 填客户、电话、房号、价格和合同号 */
	private static void fill(TransactionActivity add) {
		((EditText) add.findViewById(R.id.et_name)).setText("王先生");
		((EditText) add.findViewById(R.id.et_phonenum)).setText("13900000031");
		((EditText) add.findViewById(R.id.et_room_num)).setText("3号楼1201");
		((EditText) add.findViewById(R.id.et_price)).setText("3200000");
		((EditText) add.findViewById(R.id.et_contract_num)).setText("HT-2026-001");
	}

	/** 直接打开成交认证,填好除合同图片外的各项 */
	private static TransactionActivity filledForm() {
		// Used by the tests that start from a blank form without going through the list.
		TransactionActivity add = Robolectric.buildActivity(TransactionActivity.class).setup().get();
		fill(add);
		add.findViewById(R.id.rl_date).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return add;
	}

	/** 点合同图片选拍照,返回相机的 intent */
	private static Intent openCamera(TransactionActivity add) throws Exception {
		add.findViewById(R.id.rl_contract).performClick();
		// Item 0 of the chooser is the camera option.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		return WalletLogin.waitStarted(add);
	}

	/** 像相机那样写一张 JPEG 并交回,等上传后的提示 */
	private static void shoot(Activity add, Intent camera, final String toast) throws Exception {
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The 64x48 image is written to the file path the app passed in EXTRA_OUTPUT.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg",
				new java.io.File(out.getPath()));
		Shadows.shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		// Waits until the last toast equals the expected text, which tells success from rejection.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toast.equals(WalletLogin.lastToast());
			}
		});
	}

	@Test
	public void refusedPictureIsNotSubmitted() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		TransactionActivity add = filledForm();
		// 上传服务器嫌图片太小,答一句说明而不是图片地址
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		refusing.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				// The reply is valid XML with a message and no picture address, which the app is
				// expected to show as a size error.
				byte[] b = "<root><message>图片尺寸太小</message></root>".getBytes("UTF-8");
				ex.sendResponseHeaders(200, b.length);
				OutputStream os = ex.getResponseBody();
				os.write(b);
				os.close();
			}
		});
		refusing.start();
		System.setProperty(NetConstants.SERVER_PROPERTY, "http://127.0.0.1:" + refusing.getAddress().getPort());
		try {
			shoot(add, openCamera(add), "图片尺寸小于640x480像素，请重新上传");
		} finally {
			System.setProperty(NetConstants.SERVER_PROPERTY, server.address());
			refusing.stop(0);
		}
		add.findViewById(R.id.btn_submit).performClick();
		// A rejected upload leaves no picture, so submit is refused with a prompt to upload one.
		assertEquals("请上传购房合同图片", WalletLogin.lastToast());
	}

	@Test
	public void cancelledCameraKeepsUploadedPicture() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		TransactionActivity add = filledForm();
		shoot(add, openCamera(add), "上传图片成功");
		// 再开相机又取消;等可能开始的上传结束
		Shadows.shadowOf(add).receiveResult(openCamera(add), Activity.RESULT_CANCELED, null);
		// Waits for any dialog from a possible upload to close before submitting.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		add.findViewById(R.id.btn_submit).performClick();
		// Seeing the final confirmation dialog shows the first picture was kept after the
		// cancelled shot.
		assertEquals("请确认认证信息准确无误,提交后将不能修改。", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void photoTakenWhileScreenRecreatedIsUploaded() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		ActivityController<TransactionActivity> c = Robolectric.buildActivity(TransactionActivity.class).setup();
		// The camera intent comes from the first instance, and the result is delivered to the
		// instance rebuilt by recreate().
		Intent camera = openCamera(c.get());
		c.recreate();
		shoot(c.get(), camera, "上传图片成功");
	}
}
