/*
 * Checks that announcements and news stored in the local message database are listed by their
 * screens and open web pages. The test writes Chat records itself through ChatDbManager, then
 * builds each list screen and waits for the rows it reads back from that database. An announcement
 * link is followed by clicking its app-added clickable span, and a news row by clicking the item;
 * both must start an activity carrying the address in the xf_url extra.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import stubserver.Server;

/**
 * 公告与资讯:消息服务收到后存进本地消息库(和 ChatService 一样),列表从库里读出;点链接、点资讯打开网页。
 */
@RunWith(RobolectricTestRunner.class)
public class ShopNoticeTest {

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
	 * Builds an incoming message record (isComMsg 1) with fixed sender fields; callers vary only
	 * the command, key, text and time.
	 */
	private static Chat message(String command, String userKey, String text, String time) {
		Chat c = new Chat();
		c.command = command;
		c.form = "x:新房帮";
		c.username = "x:agent01";
		c.user_key = userKey;
		c.message = text;
		c.messagetime = time;
		c.isComMsg = 1;
		c.state = "1";
		return c;
	}

	/**
	 * Gives waitFor a condition that is true once the list has an adapter holding exactly n items;
	 * it stays false while the adapter is still null.
	 */
	private static Callable<Boolean> rows(final ListView lv, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == n;
			}
		};
	}

	@Test
	public void announcementsAndNews() throws Exception {
		ChatDbManager db = new ChatDbManager(RuntimeEnvironment.getApplication());
		// Both announcements share the same command and user key, which are the values the screen
		// is opened with below, so both must appear.
		db.insertgonggao(message("xf_sendannounce", "x:新房帮_xf_sendannounce", "系统维护通知:今晚22点停机一小时", "2026-12-10 18:00:00"));
		db.insertgonggao(message("xf_sendannounce", "x:新房帮_xf_sendannounce", "新功能上线,详见 http://m.news.example/notice/2", "2026-12-11 09:00:00"));

		AnnouncementActivity a = Robolectric.buildActivity(AnnouncementActivity.class, new Intent()
				.putExtra("command", "xf_sendannounce").putExtra("user_key", "x:新房帮_xf_sendannounce")).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv);
		AppTests.waitFor(rows(lv, 2));
		// 新的在前;消息里的链接在内置网页里打开
		TextView body = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_massagecontent);
		assertEquals("新功能上线,详见 http://m.news.example/notice/2", body.getText().toString());
		Spanned s = (Spanned) body.getText();
		// URLSpan instances are skipped because their onClick opens the address through an
		// external view intent. Clicking only the other clickable spans makes the next started
		// activity the in-app page.
		for (ClickableSpan link : s.getSpans(0, s.length(), ClickableSpan.class)) {
			if (!(link instanceof URLSpan)) {
				link.onClick(body);
			}
		}
		assertEquals("http://m.news.example/notice/2", shadowOf(a).getNextStartedActivity().getStringExtra("xf_url"));

		// 资讯
		Chat news = message("xf_notice", "x:新房帮_zixun", "楼市周报:本周成交回暖", "2026-12-12 08:00:00");
		// Purpose and msgContent mark the record as news and carry the address that a click must
		// open.
		news.purpose = "zixun";
		news.msgContent = "http://m.news.example/zixun/12";
		// The news record is stored through both insert and insertSecretary before the list is
		// built.
		db.insert(news);
		db.insertSecretary(news);
		ZiXunListActivity z = Robolectric.buildActivity(ZiXunListActivity.class, new Intent().putExtra("message", news)).setup().get();
		ListView zl = (ListView) z.findViewById(R.id.lv);
		AppTests.waitFor(rows(zl, 1));
		// Position 0 is the only row, so the click opens the news page.
		zl.performItemClick(null, 0, 0);
		Intent open = shadowOf(z).getNextStartedActivity();
		assertEquals(XfWapDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://m.news.example/zixun/12", open.getStringExtra("xf_url"));
	}
}
