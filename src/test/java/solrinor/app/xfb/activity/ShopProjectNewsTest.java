/*
 * Drives the project-news screens end to end against a stub server that is started and logged into
 * before each test and stopped after it. The single test publishes a post from the list, then
 * checks the server's blogs table and the list's count label. It edits the post through the row's
 * edit button, then reopens the list and deletes the post from its detail screen. Each screen is
 * built from the intent the previous one launched, and server state is read only after the acting
 * screen has finished.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;

import com.solvivo.solrinor.R;
import com.solvivo.solrinor.activity.DynamicDetailActivity;
import com.solvivo.solrinor.activity.PublishDynamicActivity;
import com.solvivo.solrinor.activity.PublishDynamicListActivity;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.entity.DynamicInfo;
import stubserver.Server;

/**
 * 楼盘动态(另一版本的界面):发布、列表、编辑、详情里删除。
 */
@RunWith(RobolectricTestRunner.class)
public class ShopProjectNewsTest {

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
	 * Polling condition for AppTests.waitFor that turns true once the given activity has called
	 * finish. The publish, edit and detail screens are checked against the server only after it
	 * holds.
	 */
	private static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	@Test
	public void publishListEditDelete() throws Exception {
		PublishDynamicListActivity list = Robolectric.buildActivity(PublishDynamicListActivity.class,
				new Intent().putExtra("from", 1)).setup().get();
		list.findViewById(R.id.ll_header_right).performClick();
		Intent write = shadowOf(list).getNextStartedActivity();
		PublishDynamicActivity pub = Robolectric.buildActivity(PublishDynamicActivity.class, write).setup().get();
		((EditText) pub.findViewById(R.id.et_title)).setText("3号楼加推");
		((EditText) pub.findViewById(R.id.et_content)).setText("本周六3号楼加推80套,均价52000元");
		// The header's right button submits the post, and the wait below keeps the table check
		// from running before the screen finishes.
		pub.findViewById(R.id.ll_header_right).performClick();
		AppTests.waitFor(finishing(pub));
		// This same list object is checked again after the edit and after the delete, so those
		// assertions rely on it following the server's rows.
		List<Map<String, String>> blogs = server.state.table("blogs");
		assertEquals(1, blogs.size());
		assertEquals("1010000001", blogs.get(0).get("newcode"));
		// The publish screen's result is handed back to the list by hand; the count label reads
		// one post only after the list has received it.
		shadowOf(list).receiveResult(write, shadowOf(pub).getResultCode(), shadowOf(pub).getResultIntent());
		assertEquals("共1条动态", ((TextView) list.findViewById(R.id.tv_count)).getText().toString());

		// 编辑
		ListView lv = (ListView) list.findViewById(R.id.lv_list);
		// The row view for position 0 is built straight from the adapter so that its edit button
		// can be clicked.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_edit).performClick();
		Intent editIntent = shadowOf(list).getNextStartedActivity();
		PublishDynamicActivity edit = Robolectric.buildActivity(PublishDynamicActivity.class, editIntent).setup().get();
		// The edit screen opens already holding the stored title, which shows that the launching
		// intent carries the existing post.
		assertEquals("3号楼加推", ((EditText) edit.findViewById(R.id.et_title)).getText().toString());
		((EditText) edit.findViewById(R.id.et_title)).setText("3号楼加推80套");
		edit.findViewById(R.id.ll_header_right).performClick();
		AppTests.waitFor(finishing(edit));
		assertEquals("3号楼加推80套", blogs.get(0).get("title"));

		// 再打开列表,从详情删除
		final PublishDynamicListActivity again = Robolectric.buildActivity(PublishDynamicListActivity.class,
				new Intent().putExtra("from", 1)).setup().get();
		final ListView lv2 = (ListView) again.findViewById(R.id.lv_list);
		// The wait checks that the first item is a DynamicInfo, not only that a row exists,
		// because it is cast and passed as the detail screen's extra.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv2.getAdapter().getCount() > 0 && lv2.getAdapter().getItem(0) instanceof DynamicInfo;
			}
		});
		DynamicInfo info = (DynamicInfo) lv2.getAdapter().getItem(0);
		assertEquals("3号楼加推80套", info.title);
		DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class,
				new Intent().putExtra("dynamicInfo", info)).setup().get();
		detail.findViewById(R.id.btn_delete).performClick();
		// Delete asks for confirmation first; clicking the latest dialog's positive button
		// confirms it, after which the detail screen finishes and the blogs table is empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		AppTests.waitFor(finishing(detail));
		assertTrue(blogs.isEmpty());
	}
}
