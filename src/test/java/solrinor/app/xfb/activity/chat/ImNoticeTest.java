/*
 * Pushes server messages of several kinds to agent01 through the stub chat server and checks where
 * they land. Radar and prospect chats and the secretary and news notices go to the message box and
 * the per-category lists; announcement, news and Q&A notices become status bar notifications that
 * resolve to their target pages. message builds the shared fields, openFirst opens one category
 * list and follows its single row, and opens finds a notification by the action of its content
 * intent. No peer is connected, because every push comes from the server side.
 */
package solrinor.app.xfb.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.activity.AnnouncementActivity;
import solrinor.app.xfb.activity.MyScoreActivity;
import solrinor.app.xfb.activity.RadarAndRecommandListActivity;
import solrinor.app.xfb.activity.SecretaryActivity;
import solrinor.app.xfb.activity.XfWapDetailActivity;
import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import stubserver.Server;

/**
 * 找房雷达、潜客推荐的消息、小秘书通知和资讯:服务器推来后进消息盒子,各自的列表列出,点开进聊天或通知的目标页;
 * 应用在后台时公告和资讯的通知点开公告页和资讯详情。
 */
@RunWith(RobolectricTestRunner.class)
public class ImNoticeTest {

	private Server server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		ImSupport.login(server);
		ImSupport.startChat(server);
	}

	@After
	public void tearDown() {
		ImSupport.stopChat();
		AppTests.stop(server);
	}

	/**
	 * Builds a push as an ordered map; the text goes under both message and msgContent, and type
	 * is always client. Callers add housetype or purpose to choose the category.
	 */
	private static Map<String, String> message(String command, String form, String text) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("command", command);
		m.put("form", form);
		m.put("message", text);
		m.put("msgContent", text);
		m.put("type", "client");
		return m;
	}

	/** 打开一个分类的列表,等它列出一条,点开 */
	private static Intent openFirst(String from, String text) throws Exception {
		final RadarAndRecommandListActivity a = Robolectric.buildActivity(RadarAndRecommandListActivity.class,
				new Intent().putExtra("from", from)).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.lv);
		// Exactly one row is expected, so each category must list only its own push.
		AppTests.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals(text, ((Chat) lv.getAdapter().getItem(0)).message);
		shadowOf(lv).performItemClick(0);
		// Returns the intent started by the row click, or null if the click started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void radarProspectAndSecretary() throws Exception {
		// housetype callXF and qianke choose the radar and prospect categories, the same values
		// openFirst later passes as from; only the radar push carries business_id.
		Map<String, String> radar = message("chat", "l:buyer01", "想看望京的三居");
		radar.put("housetype", "callXF");
		radar.put("business_id", "9001");
		server.chat.push("agent01", radar);
		Map<String, String> prospect = message("chat", "l:buyer02", "滨江名苑还有两居吗");
		prospect.put("housetype", "qianke");
		server.chat.push("agent01", prospect);
		// Notices use command xf_notice, with purpose score or zixun choosing the kind.
		Map<String, String> notice = message("xf_notice", "x:系统", "签到奖励10积分");
		notice.put("purpose", "score");
		notice.put("housetitle", "积分通知");
		server.chat.push("agent01", notice);
		Map<String, String> news = message("xf_notice", "x:系统", "本周楼市资讯");
		news.put("purpose", "zixun");
		news.put("housetitle", "楼市资讯");
		server.chat.push("agent01", news);
		// 应用在后台时消息盒子不随推送刷新,只在打开时读库:等 ChatService 把四条推送都存进本地库再打开
		AppTests.waitFor(() -> new ChatDbManager(RuntimeEnvironment.getApplication()).getAllListNotBackup(Long.MAX_VALUE).size() == 4);

		// 消息盒子里四类各一行(资讯和小秘书同一个 user_key,各占一行),资讯一条未读
		final ChatListActivity box = Robolectric.buildActivity(ChatListActivity.class).setup().get();
		final ListView lv = (ListView) box.findViewById(R.id.lv);
		AppTests.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
		// Rows come in no fixed order, so the loop scans for the zixun row; it assumes such a row
		// exists, otherwise getItem runs past the end.
		int z = 0;
		while (!"zixun".equals(((Chat) lv.getAdapter().getItem(z)).purpose)) {
			z++;
		}
		// tv_pic is the unread badge; it must be visible and show 1 for the single news item.
		TextView badge = (TextView) lv.getAdapter().getView(z, null, lv).findViewById(R.id.tv_pic);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());

		Intent chat = openFirst("callXF", "想看望京的三居");
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		chat = openFirst("qianke", "滨江名苑还有两居吗");
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());

		// The score notice is listed under secretary; following it opens SecretaryActivity, whose
		// one row opens MyScoreActivity.
		Intent secretary = openFirst("secretary", "签到奖励10积分");
		assertEquals(SecretaryActivity.class.getName(), secretary.getComponent().getClassName());
		SecretaryActivity s = Robolectric.buildActivity(SecretaryActivity.class, secretary).setup().get();
		final ListView notices = (ListView) s.findViewById(R.id.lv);
		AppTests.waitFor(() -> notices.getAdapter() != null && notices.getAdapter().getCount() == 1);
		shadowOf(notices).performItemClick(0);
		assertEquals(MyScoreActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

		// 应用在后台:公告和资讯发成通知栏通知,点开是公告页和资讯详情
		server.chat.push("agent01", message("xf_sendannounce", "x:新房帮_xf_sendannounce", "今晚22点系统维护"));
		// opens stays null until the announcement notification is posted; the news notice pushed
		// earlier is also expected in the status bar, under its own action.
		AppTests.waitFor(() -> opens("com.solvivo.xf.intent.chat_announce.refresh") != null);
		assertEquals(AnnouncementActivity.class.getName(), opens("com.solvivo.xf.intent.chat_announce.refresh"));
		assertEquals(XfWapDetailActivity.class.getName(), opens("com.solvivo.xf.intent.zixun_detail.refresh"));
	}

	@Test
	public void askNoticeWithoutContentOpensAskList() throws Exception {
		// 应用在后台:问答通知没带 msgContent,通知点开问答列表
		Map<String, String> ask = message("xf_notice", "x:系统", "有新的问答");
		// Without msgContent, the notice must still post a notification that opens the ask list.
		ask.remove("msgContent");
		ask.put("purpose", "xfbwenda");
		server.chat.push("agent01", ask);
		AppTests.waitFor(() -> opens("com.solvivo.xf.intent.asklist.refresh") != null);
	}

	/** 通知栏里动作为 action 的通知点开的界面(没有这条通知时为 null) */
	private static String opens(String action) {
		Context app = RuntimeEnvironment.getApplication();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications()) {
			// getSavedIntent gives the intent wrapped by the PendingIntent; the first notification
			// with a matching action is used.
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			if (action.equals(open.getAction())) {
				ResolveInfo r = app.getPackageManager().resolveActivity(open, 0);
				// An action that resolves to no activity gives an empty string, which is distinct
				// from the null returned when no notification matches.
				return r == null ? "" : r.activityInfo.name;
			}
		}
		return null;
	}
}
