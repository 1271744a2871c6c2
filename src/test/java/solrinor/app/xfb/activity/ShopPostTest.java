/*
 * Publishes a shop post with one photo and checks that it reaches the server, shows in the post
 * list and opens in detail, against a stub server that is logged into before each test. The list
 * screen is kept through its controller so it can be paused and resumed later to reload. The album
 * pick is skipped by feeding the write screen the same result the album list would return. The
 * server's stored post is then used to find the uploaded file and compare its size.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.entity.ImageInfo;
import solrinor.app.xfb.entity.MyShopDynamicInfo;
import stubserver.Server;

/**
 * 店铺动态:列表,带相册照片发布一条,回到列表看到它,打开详情。
 */
@RunWith(RobolectricTestRunner.class)
public class ShopPostTest {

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
	public void publishWithPhotoShowsInList() throws Exception {
		ActivityController<MyDynamicOfShopActivity> c = Robolectric.buildActivity(MyDynamicOfShopActivity.class).setup();
		final MyDynamicOfShopActivity list = c.get();
		final ListView lv = (ListView) list.findViewById(R.id.pullToRefreshListView);
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Counts only data rows by subtracting header and footer views; the account starts
				// with one post.
				return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 1;
			}
		});

		// 发布:从相册选一张照片
		list.findViewById(R.id.ll_header_right).performClick();
		Intent write = shadowOf(list).getNextStartedActivity();
		final ShopInfoSpeechActivity speech = Robolectric.buildActivity(ShopInfoSpeechActivity.class, write).setup().get();
		speech.findViewById(R.id.iv_shop_pic1).performClick();
		ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the picture-source dialog is the album choice, which the next assertion
		// confirms by the started activity's class.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = shadowOf(speech).getNextStartedActivity();
		assertEquals(AblumsListActivity.class.getName(), album.getComponent().getClassName());
		File photo = File.createTempFile("shop", ".jpg");
		Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(photo);
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ImageInfo info = new ImageInfo();
		info.imagePath = photo.getAbsolutePath();
		info.thumbnailPath = photo.getAbsolutePath();
		info.isSelected = true;
		ArrayList<ImageInfo> picked = new ArrayList<ImageInfo>();
		picked.add(info);
		// Result code 2 with an imageinfo list is the same contract the album list returns after a
		// pick.
		shadowOf(speech).receiveResult(album, 2, new Intent().putExtra("imageinfo", picked));

		((EditText) speech.findViewById(R.id.et_title_speech)).setText("周末看房团");
		((EditText) speech.findViewById(R.id.et_build_info)).setText("本周六上午十点集合,带看三个楼盘");
		// The header's right text submits the post, and finishing is the sign that the upload and
		// save both completed.
		speech.findViewById(R.id.tv_header_right_shop_speech).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return speech.isFinishing();
			}
		});
		// 服务器存下了照片,动态带着它的地址
		List<Map<String, String>> posts = server.state.table("shopposts");
		// The newest row is last in the table; its pics field holds the uploaded photo's address.
		String pics = posts.get(posts.size() - 1).get("pics");
		assertTrue(pics, pics.startsWith("http://") && pics.contains("/stubfiles/"));
		// The stored file id is the path segment after the last slash, and the bytes stored under
		// that id must be as long as the local JPEG.
		int id = Integer.parseInt(pics.substring(pics.lastIndexOf('/') + 1));
		assertEquals(photo.length(), server.state.file(id).length);

		// Passes the write screen's result to the list, then pauses and resumes it so it reloads
		// from the server.
		shadowOf(list).receiveResult(write, shadowOf(speech).getResultCode(), shadowOf(speech).getResultIntent());
		c.pause().resume();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 2;
			}
		});
		// The first data row, just after the headers, must be the new post, because newer posts
		// come first.
		MyShopDynamicInfo first = (MyShopDynamicInfo) lv.getAdapter().getItem(lv.getHeaderViewsCount());
		assertEquals("周末看房团", first.title);
		assertEquals(pics, first.pics);
		// 点开看详情
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).performClick();
		final ShopInfoDetailActivity detail = Robolectric.buildActivity(ShopInfoDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "本周六上午十点集合,带看三个楼盘".equals(((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
			}
		});
		// One picture was uploaded, so the detail shows one child in its picture row.
		assertEquals(1, ((LinearLayout) detail.findViewById(R.id.ll_pics)).getChildCount());
	}
}
