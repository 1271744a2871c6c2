/*
 * Exercises the collections page against the two collections the stub server holds at the start:
 * listing newest first, filtering by a keyword, opening the top item's detail and forwarding it,
 * and deleting one by multi-select. Only login is needed, with no chat connection. rows and text
 * read the list through its adapter, and each step waits for the asynchronous reload before it
 * asserts.
 */
package solrinor.app.xfb.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.activity.MyCollectionDetailActivity;
import solrinor.app.xfb.activity.MyCollectionPageActivity;
import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.entity.MyCollectionInfo;
import stubserver.Server;

/**
 * 我的收藏:列表(新的在前)、搜索、打开详情、从详情转发给好友、多选删除。
 */
@RunWith(RobolectricTestRunner.class)
public class ImCollectionTest {

	private Server server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		ImSupport.login(server);
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	/**
	 * Footer views are counted by the adapter, so they are subtracted; a null adapter means
	 * nothing has loaded yet and counts as 0.
	 */
	private static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	private static String text(ListView lv, int position) {
		// The item is cast to MyCollectionInfo, so the position must be a data row, not the
		// footer.
		return ((MyCollectionInfo) lv.getAdapter().getItem(position)).content;
	}

	@Test
	public void listSearchOpenForwardDelete() throws Exception {
		final MyCollectionPageActivity a = Robolectric.buildActivity(MyCollectionPageActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.lv_list);
		AppTests.waitFor(() -> rows(lv) == 2);
		assertEquals("滨江名苑认购享9.9折", text(lv, 0));

		// 搜索
		a.findViewById(R.id.rl_search).performClick();
		((EditText) a.findViewById(R.id.et_search)).setText("开盘");
		// Only the second collection contains the keyword, so a single row remains.
		AppTests.waitFor(() -> rows(lv) == 1 && "阳光花园周末开盘,到访送家电".equals(text(lv, 0)));
		a.findViewById(R.id.tv_cancle).performClick();
		// Cancelling clears the filter, and both rows come back.
		AppTests.waitFor(() -> rows(lv) == 2);

		// 打开详情,转发给好友
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_wenzi).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		final MyCollectionDetailActivity d = Robolectric.buildActivity(MyCollectionDetailActivity.class, open).setup().get();
		final TextView body = (TextView) d.findViewById(R.id.tv_collection_detail_text);
		AppTests.waitFor(() -> "滨江名苑认购享9.9折".equals(body.getText().toString()));
		assertEquals("李华", ((TextView) d.findViewById(R.id.tv_collection_detail_name)).getText().toString());
		// Clicking iv_detail_del first makes the share button available; that button is reached
		// through the btn_share field.
		d.findViewById(R.id.iv_detail_del).performClick();
		((View) ReflectionHelpers.getField(d, "btn_share")).performClick();
		Intent forward = shadowOf(d).getNextStartedActivity();
		assertEquals(ChatSelectPersonActivity.class.getName(), forward.getComponent().getClassName());
		// The forward intent carries a Chat with command chat and the collection text as its
		// message.
		Chat item = (Chat) forward.getSerializableExtra("message");
		assertEquals("chat", item.command);
		assertEquals("滨江名苑认购享9.9折", item.message);

		// 多选删除
		a.findViewById(R.id.tv_header_right).performClick();
		((CheckBox) lv.getAdapter().getView(0, null, lv).findViewById(R.id.cb_del)).setChecked(true);
		a.findViewById(R.id.tv_del).performClick();
		// Waiting on both the list and the server table confirms that the delete reached the
		// server, leaving only the older item.
		AppTests.waitFor(() -> rows(lv) == 1 && server.state.table("collections").size() == 1);
		assertEquals("阳光花园周末开盘,到访送家电", text(lv, 0));
	}
}
