/*
 * Robolectric tests of the peer circle against a stub server, run after a login in setUp. They
 * reach adapters, feed lists and popup buttons by reflection, click rows built through
 * adapter.getView, and check results either on screen or in server.state tables. Several steps
 * pass intents between activities by hand, because each activity is built separately.
 */
package solrinor.app.xfb.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.activity.FriendsDetailActivity;
import solrinor.app.xfb.activity.PeerActivity;
import solrinor.app.xfb.activity.PeerPicDetailActivity;
import solrinor.app.xfb.activity.PeerTopicActivity;
import solrinor.app.xfb.activity.SpeechActivity;
import solrinor.app.xfb.adapter.FriendsCommentAdapter;
import solrinor.app.xfb.adapter.PeerAdapter;
import solrinor.app.xfb.entity.PeerInfo;
import stubserver.Server;

/**
 * 同行圈:所有帖子,一个话题的帖子,参与话题发帖,赞,打开帖子详情回复,看帖子的图片并收藏。
 */
@RunWith(RobolectricTestRunner.class)
public class ImPeerTest {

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

	@SuppressWarnings("unchecked")
	private static List<PeerInfo> feed(PeerTopicActivity t) {
		// Reads the topic activity's private post list, where the newest post is at index 0.
		return (List<PeerInfo>) ReflectionHelpers.getField(t, "list");
	}

	@Test
	public void topicPostLikeReplyAndPicture() throws Exception {
		// 首页同行圈:所有帖子
		PeerActivity all = Robolectric.buildActivity(PeerActivity.class).setup().get();
		final PeerAdapter posts = (PeerAdapter) ReflectionHelpers.getField(all, "adapter");
		AppTests.waitFor(() -> posts.getCount() == 2);

		// The topic name travels in the "from" extra, and the topic page lists only that topic's
		// posts.
		Intent topic = new Intent().putExtra("from", "#周末带看#");
		ActivityController<PeerTopicActivity> tc = Robolectric.buildActivity(PeerTopicActivity.class, topic).setup();
		final PeerTopicActivity t = tc.get();
		final PeerAdapter adapter = (PeerAdapter) ReflectionHelpers.getField(t, "adapter");
		AppTests.waitFor(() -> adapter.getCount() == 1);

		// 参与话题:发一条
		t.findViewById(R.id.ll_header_right).performClick();
		// The compose page may start after the click returns, so the test waits for the intent
		// before taking it.
		AppTests.waitFor(() -> shadowOf(t).peekNextStartedActivity() != null);
		Intent write = shadowOf(t).getNextStartedActivity();
		assertEquals(SpeechActivity.class.getName(), write.getComponent().getClassName());
		final SpeechActivity s = Robolectric.buildActivity(SpeechActivity.class, write).setup().get();
		EditText et = (EditText) s.findViewById(R.id.et_speech);
		// The compose box is prefilled with the topic tag, so the appended text makes the full
		// post content.
		assertEquals("#周末带看#", et.getText().toString());
		et.append("阳光花园今天到访十组客户");
		s.findViewById(R.id.tv_header_right_speech).performClick();
		AppTests.waitFor(() -> s.isFinishing());
		// Separately built activities do not pass results to each other, so SpeechActivity's
		// result is handed back by hand, and the pause and resume then make the list show the new
		// post.
		shadowOf(t).receiveResult(write, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		tc.pause().resume();
		AppTests.waitFor(() -> adapter.getCount() == 2);
		assertEquals("#周末带看#阳光花园今天到访十组客户", feed(t).get(0).content);

		// 赞
		FrameLayout parent = new FrameLayout(t);
		adapter.getView(0, null, parent).findViewById(R.id.rl_peer_like).performClick();
		// A like succeeds only when the count and the user's own flag both become "1".
		AppTests.waitFor(() -> "1".equals(feed(t).get(0).agree_num) && "1".equals(feed(t).get(0).my_agreed));

		// 帖子详情:回复
		adapter.getView(0, null, parent).performClick();
		Intent detail = shadowOf(t).getNextStartedActivity();
		final FriendsDetailActivity d = Robolectric.buildActivity(FriendsDetailActivity.class, detail).setup().get();
		final TextView content = (TextView) ReflectionHelpers.getField(d, "tv_friends_content");
		final TextView likes = (TextView) d.findViewById(R.id.tv_friends_comment_likeNum);
		AppTests.waitFor(() -> "#周末带看#阳光花园今天到访十组客户".equals(content.getText().toString())
				&& "1".equals(likes.getText().toString()));
		d.findViewById(R.id.ll_comment_circle).performClick();
		((EditText) d.findViewById(R.id.et_comment_content)).setText("辛苦了");
		d.findViewById(R.id.iv_comment_ok).performClick();
		final TextView replies = (TextView) d.findViewById(R.id.tv_friends_comment_c);
		AppTests.waitFor(() -> "1".equals(replies.getText().toString()));
		// Index 1 is the new reply, appended after the seeded reply at index 0, and it must belong
		// to user 10001, the logged-in account.
		Map<String, String> reply = server.state.table("peerreplies").get(1);
		assertEquals("辛苦了", reply.get("content"));
		assertEquals("10001", reply.get("user_id"));

		// 另一个话题里带图的帖子:看图并收藏
		server.state.find("peerposts", "tid", "2").put("picurls", "http://img.example/peer/2-1.jpg,http://img.example/peer/2-2.jpg");
		final PeerTopicActivity t2 = Robolectric.buildActivity(PeerTopicActivity.class,
				new Intent().putExtra("from", "#楼市观察#")).setup().get();
		final PeerAdapter a2 = (PeerAdapter) ReflectionHelpers.getField(t2, "adapter");
		AppTests.waitFor(() -> a2.getCount() == 1);
		a2.getView(0, null, new FrameLayout(t2)).findViewById(R.id.riv02).performClick();
		Intent pic = shadowOf(t2).getNextStartedActivity();
		PeerPicDetailActivity p = Robolectric.buildActivity(PeerPicDetailActivity.class, pic).setup().get();
		assertEquals("2/2", ((TextView) p.findViewById(R.id.tv_peerPicDetail_right)).getText().toString());
		p.findViewById(R.id.tv_save).performClick();
		((View) ReflectionHelpers.getField(p, "btn_pop_collection")).performClick();
		AppTests.waitFor(() -> server.state.find("collections", "c_body", "http://img.example/peer/2-2.jpg") != null);
		Map<String, String> c = server.state.find("collections", "c_body", "http://img.example/peer/2-2.jpg");
		assertEquals("image", c.get("c_type"));
		// Pictures saved from this page are stored as type image with c_from tonghangquan.
		assertEquals("tonghangquan", c.get("c_from"));
	}

	/** 打开有一条回复的帖子 2 的详情,等那条回复列出来 */
	private static FriendsDetailActivity openRepliedPost() throws Exception {
		// Opens post 2 as viewed by user 10003 and waits until its single reply is listed.
		FriendsDetailActivity d = Robolectric.buildActivity(FriendsDetailActivity.class,
				new Intent().putExtra("userid", "10003").putExtra("tid", "2")).setup().get();
		AppTests.waitFor(() -> replies(d) != null && replies(d).getCount() == 1);
		return d;
	}

	private static FriendsCommentAdapter replies(FriendsDetailActivity d) {
		return ReflectionHelpers.getField(d, "commentAdapter");
	}

	@Test
	public void likeNotAllowedKeepsReplies() throws Exception {
		// 没通过认证的经纪人点赞:提示升级,回复列表不动
		server.state.find("accounts", "userid", "10001").put("isApproved", "N");
		AppTests.login(server);
		FriendsDetailActivity d = openRepliedPost();
		d.findViewById(R.id.ll_friends_right).performClick();
		// The refused like must not clear or reload the reply list.
		assertEquals(1, replies(d).getCount());
	}

	@Test
	public void likeRefusedKeepsReplies() throws Exception {
		// 打开详情后在另一台手机上赞过了,服务器不让再赞:回复列表不动
		FriendsDetailActivity d = openRepliedPost();
		Map<String, String> like = new LinkedHashMap<String, String>();
		like.put("tid", "2");
		like.put("userid", "10001");
		// The like row is added after the detail page is open, so the page still offers the like
		// and the server then refuses it.
		server.state.table("peerlikes").add(like);
		d.findViewById(R.id.ll_friends_right).performClick();
		AppTests.waitFor(() -> ShadowToast.showedToast("您已经赞过了"));
		assertEquals(1, replies(d).getCount());
	}
}
