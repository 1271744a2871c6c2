/*
 * Robolectric tests that drive the chat extras against a stub server and a connected peer client.
 * setUp starts the server, logs in, prepares the sdcard, starts chat and connects the peer, and
 * tearDown undoes these in reverse. Each test clicks real views or dialogs and fetches private
 * popup fields by reflection. It checks either what the peer received through peer.next() or the
 * rows the server stored in server.state tables.
 */
package solrinor.app.xfb.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.activity.ContactPersonActivity;
import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.entity.ImContact;
import solrinor.app.xfb.view.EditReplyDialog;
import stubserver.Server;

/**
 * 聊天的附带功能:快捷回复(编辑后在聊天里选用)、聊天图片收藏、选好友来 @、把一条内容转发给最近的联系人。
 */
@RunWith(RobolectricTestRunner.class)
public class ImChatExtrasTest {

	private Server server;
	private ImSupport.Peer peer;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		ImSupport.login(server);
		ImSupport.sdcard();
		ImSupport.startChat(server);
		peer = ImSupport.Peer.connect(server, 1);
	}

	@After
	public void tearDown() throws Exception {
		// The peer is still null if setUp failed before connecting, so only a live peer is closed
		// before chat and server stop.
		if (peer != null) {
			peer.closeBlocking();
		}
		ImSupport.stopChat();
		AppTests.stop(server);
	}

	/**
	 * Reads the newest chat row; the adapter must be non-empty, otherwise getItem is called with
	 * -1.
	 */
	private static Chat last(ListView lv) {
		return (Chat) lv.getAdapter().getItem(lv.getAdapter().getCount() - 1);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void quickReplyAlbumMentionAndForward() throws Exception {
		// 快捷回复:新增一条
		EditReplyActivity edit = Robolectric.buildActivity(EditReplyActivity.class).setup().get();
		edit.findViewById(R.id.btn_add_new_reply).performClick();
		// The add button opens the dialog, so the latest dialog is the one to fill in.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.ed_content)).setText("您好,楼盘资料马上发您");
		d.findViewById(R.id.btn_ok).performClick();
		assertEquals("您好,楼盘资料马上发您", ((android.widget.TextView) edit.findViewById(R.id.tv_text1)).getText().toString());

		// 聊天里选用快捷回复发出
		Intent open = new Intent().putExtra("username", "agent02").putExtra("isagent", "1").putExtra("realname", "李华");
		final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		ImSupport.front(chat);
		final ListView lv = (ListView) chat.findViewById(R.id.lv_chat);
		chat.findViewById(R.id.ll_quick_reply).performClick();
		AlertDialog replies = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is the reply added above; choosing it fills the input, and btn_send then delivers
		// it to the peer.
		shadowOf(replies).clickOnItem(0);
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("您好,楼盘资料马上发您", peer.next().message);

		// 对方发来的图片:打开相册页收藏
		String url = System.getProperty("solvivo.server") + "/stubfiles/" + server.state.putFile(new byte[] { 1, 2, 3 });
		peer.say("img", "agent01", url);
		AppTests.waitFor(() -> "img".equals(last(lv).command));
		// getView builds a fresh row for the last item, and clicking its image starts the album;
		// the started intent is only captured, so the test builds the album activity from it by
		// hand.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.mm_iv_img).performClick();
		Intent albumIntent = shadowOf(chat).getNextStartedActivity();
		ChatPicAlbumActivity album = Robolectric.buildActivity(ChatPicAlbumActivity.class, albumIntent).setup().get();
		final android.widget.TextView save = (android.widget.TextView) album.findViewById(R.id.tv_header_right);
		// The header reads 保存 only once the album is ready, and the menu is clicked after that.
		AppTests.waitFor(() -> "保存".equals(save.getText().toString()));
		album.findViewById(R.id.ll_header_right).performClick();
		((android.view.View) ReflectionHelpers.getField(album, "btn_pop_collection")).performClick();
		final List<Map<String, String>> saved = server.state.table("collections");
		// The collection is appended to the table, so the check is on the last row, and it must
		// carry c_from "im".
		AppTests.waitFor(() -> url.equals(saved.get(saved.size() - 1).get("c_body")));
		assertEquals("im", saved.get(saved.size() - 1).get("c_from"));

		// 选好友来 @
		Intent mention = new Intent().putExtra("count", 0).putExtra("resultList", new java.util.ArrayList<ImContact>());
		ContactPersonActivity contacts = Robolectric.buildActivity(ContactPersonActivity.class, mention).setup().get();
		final ListView friends = (ListView) contacts.findViewById(R.id.lv_add_friends);
		AppTests.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
		shadowOf(friends).performItemClick(0);
		contacts.findViewById(R.id.tv_finish).performClick();
		// The finish button returns result code 10086 with the picked contacts under "data".
		assertEquals(10086, shadowOf(contacts).getResultCode());
		List<ImContact> picked = (List<ImContact>) shadowOf(contacts).getResultIntent().getSerializableExtra("data");
		assertEquals("agent02", picked.get(0).username);

		// 转发一条文字给最近发来文字的联系人
		peer.say("chat", "agent01", "收到");
		// The incoming text message gives the recent-contacts list its entry.
		AppTests.waitFor(() -> "收到".equals(last(lv).message));
		Chat item = new Chat();
		item.command = "chat";
		item.message = "滨江名苑认购享9.9折";
		ChatSelectPersonActivity select = Robolectric.buildActivity(ChatSelectPersonActivity.class,
				new Intent().putExtra("message", item)).setup().get();
		final ListView recent = (ListView) select.findViewById(R.id.lv);
		AppTests.waitFor(() -> recent.getAdapter().getCount() > 0);
		shadowOf(recent).performItemClick(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
		Intent forward = shadowOf(select).getNextStartedActivity();
		assertNotNull(forward);
		// The started forward intent only sends once a ChatActivity is built from it, and then the
		// peer receives the forwarded text.
		Robolectric.buildActivity(ChatActivity.class, forward).setup();
		assertEquals("滨江名苑认购享9.9折", peer.next().message);
	}

	@Test
	public void albumSavesThePictureOnScreen() throws Exception {
		// 对方先后发来两张图,第二张的地址已打不开
		final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("username", "agent02").putExtra("isagent", "1").putExtra("realname", "李华")).setup().get();
		ImSupport.front(chat);
		final ListView lv = (ListView) chat.findViewById(R.id.lv_chat);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		// A real 30x20 PNG is used so the first picture can be loaded, unlike the second one.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(30, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		final String first = System.getProperty("solvivo.server") + "/stubfiles/" + server.state.putFile(png.toByteArray());
		// File id 999999 was never stored with putFile, so downloading this URL fails.
		final String gone = System.getProperty("solvivo.server") + "/stubfiles/999999";
		peer.say("img", "agent01", first);
		AppTests.waitFor(() -> lv.getAdapter().getCount() > 0 && first.equals(last(lv).message));
		peer.say("img", "agent01", gone);
		AppTests.waitFor(() -> gone.equals(last(lv).message));

		// 从第一张打开相册,滑到第二张再保存:存的是屏幕上的这张,它下载不到
		lv.getAdapter().getView(lv.getAdapter().getCount() - 2, null, lv).findViewById(R.id.mm_iv_img).performClick();
		ChatPicAlbumActivity album = Robolectric.buildActivity(ChatPicAlbumActivity.class, shadowOf(chat).getNextStartedActivity())
				.setup().get();
		final android.widget.TextView save = (android.widget.TextView) album.findViewById(R.id.tv_header_right);
		AppTests.waitFor(() -> "保存".equals(save.getText().toString()));
		// The album's gesture listener is read by reflection from the detector's mListener field
		// so a fling can be simulated directly.
		android.view.GestureDetector.OnGestureListener swipe = ReflectionHelpers.getField(
				ReflectionHelpers.getField(album, "detector"), "mListener");
		// Moving from x 300 to x 100 with a velocity of -1000 is a leftward fling, which moves to
		// the second picture.
		swipe.onFling(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 300, 100, 0),
				android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 100, 100, 0), -1000, 0);
		album.findViewById(R.id.ll_header_right).performClick();
		((android.view.View) ReflectionHelpers.getField(album, "btn_pop_save")).performClick();
		// Saving the picture on screen fails to download, and the custom toast view shows 请检查网络.
		AppTests.waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null
				&& "请检查网络".equals(((android.widget.TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()
						.findViewById(R.id.tv_toast)).getText().toString()));
	}

	@Test
	public void aReplyDialogWithoutAnIconStillOpens() throws Exception {
		EditReplyActivity edit = Robolectric.buildActivity(EditReplyActivity.class).setup().get();
		// The dialog is built with only a title and no icon and must still show.
		Dialog d = new EditReplyDialog.Builder(edit).setTitle("添加").show();
		assertTrue(d.isShowing());
	}
}
