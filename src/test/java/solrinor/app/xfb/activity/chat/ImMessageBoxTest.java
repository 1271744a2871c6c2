/*
 * Tests the message box with two peers, indexes 1 and 2, connected as other agents. Conversations
 * from their messages appear and can be searched and deleted; the friends tab lists contacts added
 * over the connection; and a checkbox cleared by cancelling edit mode is not deleted later.
 * tearDown closes both peers before stopping chat and the server.
 */
package solrinor.app.xfb.activity.chat;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.chatManager.tools.ImDbManager;
import stubserver.Server;

/**
 * 消息盒子:另一个经纪人发来的消息出现在会话列表里,能搜索、删除;好友页从长连接取好友关系,经 198 取资料后按拼音列出。
 */
@RunWith(RobolectricTestRunner.class)
public class ImMessageBoxTest {

	private Server server;
	private ImSupport.Peer peer;
	private ImSupport.Peer peer3;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		ImSupport.login(server);
		ImSupport.startChat(server);
		peer = ImSupport.Peer.connect(server, 1);
		peer3 = ImSupport.Peer.connect(server, 2);
	}

	@After
	public void tearDown() throws Exception {
		if (peer != null) {
			peer.closeBlocking();
		}
		if (peer3 != null) {
			peer3.closeBlocking();
		}
		ImSupport.stopChat();
		AppTests.stop(server);
	}

	/**
	 * Always renders row 0 fresh, whatever id is passed, and reads the given TextView from it.
	 */
	private static String rowText(ListView lv, int id) {
		View row = lv.getAdapter().getView(0, null, lv);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void conversationsSearchDeleteAndFriends() throws Exception {
		final ChatListActivity a = Robolectric.buildActivity(ChatListActivity.class).setup().get();
		ImSupport.front(a);
		final ListView lv = (ListView) a.findViewById(R.id.lv);
		peer.say("chat", "agent01", "周末看房吗");
		AppTests.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		assertEquals("周末看房吗", rowText(lv, R.id.tv_message));

		// 搜索
		a.findViewById(R.id.rl_search).performClick();
		EditText keyword = (EditText) a.findViewById(R.id.et_keyword_input_search);
		keyword.setText("不存在");
		// A keyword with no match shows the ll_nodata view.
		AppTests.waitFor(() -> a.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
		keyword.setText("看房");
		// A matching keyword makes the list visible again with its one conversation.
		AppTests.waitFor(() -> lv.getVisibility() == View.VISIBLE && lv.getAdapter().getCount() == 1);
		a.findViewById(R.id.tv_cancel).performClick();
		// 取消搜索后列表重读(PAGE_INDEX 归 0,读完为 1):等它读完再编辑,免得晚到的结果把删掉的一行又放回来
		AppTests.waitFor(() -> lv.getAdapter().getCount() == 1 && a.PAGE_INDEX == 1);

		// 删除:编辑 -> 勾选 -> 删除
		a.findViewById(R.id.ll_header_right).performClick();
		View row = lv.getAdapter().getView(0, null, lv);
		((CheckBox) row.findViewById(R.id.cb_del)).setChecked(true);
		a.findViewById(R.id.ll_header_right).performClick();
		AppTests.waitFor(() -> a.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
		// Switching back to the messages tab leaves the list hidden, because nothing is left in
		// it.
		a.findViewById(R.id.tv_chatlist_message).performClick();
		AppTests.waitFor(() -> lv.getVisibility() == View.GONE);

		// 好友:第三个经纪人加我为好友,两个好友同在一组,按姓名拼音排
		peer3.say("addbuddy", "agent01", "");
		AppTests.waitFor(() -> new ImDbManager(a).getImContactContent("agent03") != null);
		a.findViewById(R.id.tv_chatlist_friend).performClick();
		// 在线/全部:两人都在线
		final TextView num = (TextView) a.findViewById(R.id.tv_myfriend_num);
		// The text reads online over total; the list must be visible before row 0 is checked, and
		// that row is the friend whose name sorts first by pinyin.
		AppTests.waitFor(() -> "2/2".equals(num.getText().toString()) && lv.getVisibility() == View.VISIBLE);
		assertEquals("李华", new ImDbManager(a).getImContactContent("agent02").realname);
		assertEquals("陈芳", rowText(lv, R.id.tv_friend_name));
	}

	@Test
	public void cancelledCheckIsNotDeletedLater() throws Exception {
		final ChatListActivity a = Robolectric.buildActivity(ChatListActivity.class).setup().get();
		ImSupport.front(a);
		final ListView lv = (ListView) a.findViewById(R.id.lv);
		peer.say("chat", "agent01", "甲");
		AppTests.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		peer3.say("chat", "agent01", "乙");
		AppTests.waitFor(() -> lv.getAdapter().getCount() == 2);
		// The two conversations can come in either order, so first is the row showing 甲 and 1 -
		// first is the other row.
		int first = "甲".equals(rowText(lv, R.id.tv_message)) ? 0 : 1;

		// 勾选"甲"后取消编辑,再只勾选"乙"删除:"甲"留下
		a.findViewById(R.id.ll_header_right).performClick();
		((CheckBox) lv.getAdapter().getView(first, null, lv).findViewById(R.id.cb_del)).setChecked(true);
		// ll_header_left2 leaves edit mode; the check made on 甲 must be dropped, so the later
		// delete removes only 乙.
		a.findViewById(R.id.ll_header_left2).performClick();
		a.findViewById(R.id.ll_header_right).performClick();
		((CheckBox) lv.getAdapter().getView(1 - first, null, lv).findViewById(R.id.cb_del)).setChecked(true);
		a.findViewById(R.id.ll_header_right).performClick();
		// Exactly one row must remain, and it must be 甲.
		AppTests.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("甲", rowText(lv, R.id.tv_message));
	}
}
