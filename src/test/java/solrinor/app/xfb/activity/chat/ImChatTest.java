/*
 * Walks one chat through text, picture and voice using a stub server and a peer connected as the
 * other agent, then checks that the friend sync service restores a deleted contact. Each step
 * builds on the same ChatActivity list: what the app sends is read with peer.next, and what the
 * peer says is awaited as the last row. Login, sdcard and chat start must come before the peer
 * connects, and tearDown closes the peer before stopping chat and the server.
 */
package solrinor.app.xfb.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.chatManager.tools.ImDbManager;
import solrinor.app.xfb.service.SynchImService;
import stubserver.Server;

/**
 * 和一个经纪人聊天:发文字、图片(相册)、语音(按住说话),对方收到;对方发来的文字、图片出现在会话里。
 * 好友同步服务从长连接取好友关系,经 198 存进本地联系人。
 */
@RunWith(RobolectricTestRunner.class)
public class ImChatTest {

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
		if (peer != null) {
			peer.closeBlocking();
		}
		ImSupport.stopChat();
		AppTests.stop(server);
	}

	/**
	 * Returns the newest row; on an empty adapter the index would be -1, so every use sits behind
	 * a wait for the expected row.
	 */
	private static Chat last(ListView lv) {
		return (Chat) lv.getAdapter().getItem(lv.getAdapter().getCount() - 1);
	}

	@Test
	public void textPictureAndVoice() throws Exception {
		Intent open = new Intent().putExtra("username", "agent02").putExtra("isagent", "1").putExtra("realname", "李华");
		final ChatActivity a = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		ImSupport.front(a);
		final ListView lv = (ListView) a.findViewById(R.id.lv_chat);

		// 文字:发出,对方收到;对方回的出现在会话里
		((EditText) a.findViewById(R.id.et_content)).setText("今天有空看房吗");
		a.findViewById(R.id.btn_send).performClick();
		Chat got = peer.next();
		assertEquals("chat", got.command);
		// form is the sender with an x: prefix, here the logged-in agent01.
		assertEquals("x:agent01", got.form);
		assertEquals("今天有空看房吗", got.message);
		peer.say("chat", "agent01", "下午三点可以");
		// A count of 2 means the sent text followed by the reply.
		AppTests.waitFor(() -> lv.getAdapter().getCount() == 2 && "下午三点可以".equals(last(lv).message));

		// 图片:相册选一张,上传后把地址发给对方
		File jpg = new File(a.getCacheDir(), "pick.jpg");
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(jpg);
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		a.findViewById(R.id.ll_send_pic).performClick();
		Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
		// The album result hands back the file Uri as if the user had picked it.
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
		// The last row is rendered before peer.next, which then waits for an img message whose
		// body is the stub file address.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		got = peer.next();
		assertEquals("img", got.command);
		assertTrue(got.message, got.message.contains("/stubfiles/"));
		// 对方发来图片:显示时下载到本地
		peer.say("img", "agent01", got.message);
		AppTests.waitFor(() -> "img".equals(last(lv).command) && last(lv).isComMsg == 1);
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		AppTests.waitFor(() -> last(lv).dataname != null && new File(last(lv).dataname).length() > 0);

		// 语音:按住说话一秒多,松开后上传并发出 "地址;大小;秒数;经度;纬度"
		MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
		a.findViewById(R.id.btn_press_talk).dispatchTouchEvent(down);
		// voicePath is read only after ACTION_DOWN; the bytes written there become the voice file
		// that is uploaded on release.
		String voicePath = ReflectionHelpers.getField(a, "voicePath");
		FileOutputStream voice = new FileOutputStream(voicePath); // 麦克风录下的内容
		voice.write("#!AMR\n0123456789".getBytes("utf-8"));
		voice.close();
		// The button is held for over a second before ACTION_UP; afterwards the row's message
		// holds the uploaded address, and the peer must receive that same string.
		Thread.sleep(1100);
		MotionEvent up = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
		a.findViewById(R.id.btn_press_talk).dispatchTouchEvent(up);
		AppTests.waitFor(() -> "voice".equals(last(lv).command) && last(lv).message.contains("/stubfiles/"));
		got = peer.next();
		assertEquals("voice", got.command);
		assertEquals(last(lv).message, got.message);

		// 好友同步:收到消息时已把 agent02 记为联系人,先删掉,要同步从服务器的好友关系里再加回来
		new ImDbManager(a).daleteContact(new ImDbManager(a).getImContactContent("agent02"));
		SynchImService.flag = true; // 首页启动同步服务前先置上,服务见到它才去取好友
		org.robolectric.android.controller.ServiceController<SynchImService> sync = Robolectric
				.buildService(SynchImService.class).create().startCommand(0, 1);
		AppTests.waitFor(() -> new ImDbManager(a).getImContactContent("agent02") != null);
		assertNotNull(new ImDbManager(a).getImContactContent("agent02").realname);
		sync.destroy();
	}
}
