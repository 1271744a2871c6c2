/*
 * Exercises the photo album screens: the picture type list, publishing a picked photo as a floor
 * plan, the list for that type, and deleting a picture from its detail. Each test gets its own
 * stub server, started and logged into in setUp. Assertions read the server's tables and stored
 * files directly to see what the app uploaded or removed. Activities are built one at a time from
 * the intents the previous screen started, so the chain follows the app's own handoffs. The second
 * test checks that a delete the server refuses leaves the detail open.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.solvivo.solrinor.R;
import com.solvivo.solrinor.activity.PicDetailsActivity;
import com.solvivo.solrinor.activity.PicListActivity;
import com.solvivo.solrinor.activity.PicManagerActivity;
import com.solvivo.solrinor.activity.PicPublishActivity;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.entity.ImageInfo;
import solrinor.app.xfb.entity.PicList;
import stubserver.Server;

/**
 * 楼盘相册(另一版本的界面):图片类型、从相册选图发布为户型图、类型下的列表、详情里删除。
 */
@RunWith(RobolectricTestRunner.class)
public class ShopProjectPhotoTest {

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
	 * Wraps isFinishing as a poll condition, because the screens close only after their request
	 * returns, so tests wait on it instead of asserting straight away.
	 */
	private static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	@Test
	public void typesPublishListDelete() throws Exception {
		PicManagerActivity manager = Robolectric.buildActivity(PicManagerActivity.class).setup().get();
		final ListView types = (ListView) manager.findViewById(R.id.lv_pic);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter can still be null until the types arrive; five data rows must remain
				// after headers are subtracted.
				return types.getAdapter() != null && types.getAdapter().getCount() - types.getHeaderViewsCount() == 5;
			}
		});
		// 上传:从手机相册选一张
		manager.findViewById(R.id.ll_header_right).performClick();
		// Item 1 of the upload dialog leads to the album, and the intent it starts is kept so a
		// result can be returned to it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = shadowOf(manager).getNextStartedActivity();
		File photo = File.createTempFile("plan", ".jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// A real 30x30 JPEG is written so that the upload has bytes whose length can be compared
		// with what the server stored.
		Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ImageInfo info = new ImageInfo();
		info.name = "plan.jpg";
		info.imagePath = photo.getAbsolutePath();
		info.isSelected = true;
		ArrayList<ImageInfo> picked = new ArrayList<ImageInfo>();
		picked.add(info);
		// The second argument of receiveResult is the result code, so the manager gets result code
		// 10 with the picked list under imageinfo; it then starts the publish screen read on the
		// next line.
		shadowOf(manager).receiveResult(album, 10, new Intent().putExtra("imageinfo", picked));
		Intent publishIntent = shadowOf(manager).getNextStartedActivity();

		PicPublishActivity publish = Robolectric.buildActivity(PicPublishActivity.class, publishIntent).setup().get();
		publish.findViewById(R.id.rl_select).performClick();
		// Item 2 of the type dialog picks the picture type; the stored row below must carry
		// huxingtu.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		((EditText) publish.findViewById(R.id.et_name)).setText("C户型");
		publish.findViewById(R.id.btn_publish).performClick();
		AppTests.waitFor(finishing(publish));
		// This list is kept and checked again after the delete at the end of the test.
		List<Map<String, String>> pics = server.state.table("pics");
		assertEquals(1, pics.size());
		assertEquals("huxingtu", pics.get(0).get("pictype"));
		assertEquals("C户型", pics.get(0).get("title"));
		String url = pics.get(0).get("url");
		// The stored file's id is the text after the last slash in the URL, so a URL ending in /0
		// reads file 0; its byte count must equal the temp JPEG's size.
		assertEquals(photo.length(), server.state.file(Integer.parseInt(url.substring(url.lastIndexOf('/') + 1))).length);

		// 户型图列表,详情里删除
		PicListActivity list = Robolectric.buildActivity(PicListActivity.class,
				new Intent().putExtra("title", "户型图").putExtra("pictype", "huxingtu")).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.lv_pic);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == 1;
			}
		});
		// The row's view is passed along, so the item click handler receives a real view for
		// position 0.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent detailIntent = shadowOf(list).getNextStartedActivity();
		assertEquals("C户型", ((PicList) detailIntent.getSerializableExtra("PicList")).title);
		PicDetailsActivity detail = Robolectric.buildActivity(PicDetailsActivity.class, detailIntent).setup().get();
		detail.findViewById(R.id.btn_delete).performClick();
		// The delete waits for confirmation in a dialog, and its positiveButton sends the request.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		AppTests.waitFor(finishing(detail));
		assertTrue(pics.isEmpty());
	}

	@Test
	public void refusedDeleteKeepsDetailOpen() throws Exception {
		PicList gone = new PicList();
		// A fresh server holds no pictures, so this id has no row and the delete request is
		// refused.
		gone.picid = "999";
		gone.title = "C户型";
		final PicDetailsActivity detail = Robolectric.buildActivity(PicDetailsActivity.class,
				new Intent().putExtra("PicList", gone).putExtra("title", "户型图")).setup().get();
		detail.findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// Stops on either outcome, the detail finishing or the failure toast, so a detail that
		// closes fails the assert below without waiting for the poll to run out.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing() || "删除图片失败".equals(WalletLogin.lastToast());
			}
		});
		assertFalse(detail.isFinishing());
	}
}
