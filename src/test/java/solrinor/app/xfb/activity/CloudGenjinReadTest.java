/*
 * Opens a subscription follow-up from the order detail timeline in channel mode and checks the
 * read-only view. setUp sets the account's guwen_channel before login, so the logged-in user is in
 * that mode. Voice and photo bytes go into the test server's file store, and the URLs it returns
 * are put on the added follow-up. The test then follows the intents: a detail row opens the
 * follow-up detail, play downloads the voice into the voice cache, and tapping the first photo
 * opens the picture viewer.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.chatManager.tools.ChatFileCacheManager;
import solrinor.app.xfb.net.NetConstants;
import stubserver.Server;

/** 渠道模式下从订单详情的时间轴打开一条认购跟进:看内容,下载并播放语音,看照片。 */
@RunWith(RobolectricTestRunner.class)
public class CloudGenjinReadTest {

	private Server server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		// Changed before login so that the login response already carries the channel value.
		AppTests.account(server).put("guwen_channel", "dianshang");
		AppTests.login(server);
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	@Test
	public void readsAFollowUpWithVoiceAndPhotos() throws Exception {
		// The bytes only have to match the downloaded file byte for byte at the end.
		final byte[] voice = "#!AMR\n voice of the follow-up".getBytes("UTF-8");
		// Builds the file base URL from the same system property the app uses to reach the server,
		// so the app downloads these files from the test server.
		String files = System.getProperty(NetConstants.SERVER_PROPERTY) + Server.FILES;
		String voiceUrl = files + server.state.putFile(voice);
		String picUrl = files + server.state.putFile(new byte[] { 1, 2, 3 });
		Map<String, String> g = new LinkedHashMap<String, String>();
		g.put("t_id", "70009");
		g.put("contactid", "50001");
		g.put("t_text", "语音跟进");
		g.put("t_status", "认购");
		g.put("t_datetime", "2026-12-12 10:00:00");
		// The voice field holds the URL and a duration joined by "|"; the 4 here is what the
		// detail shows as 4'' further down.
		g.put("voice", voiceUrl + "|4");
		g.put("rengouimages", picUrl);
		g.put("total", "3000000");
		g.put("rengou_time", "2026-12-12");
		server.state.table("cloudgenjins").add(g);

		CloudCustomerDetailActivity d = CloudGenjinTest.openDetail("50001");
		ListView list = (ListView) d.findViewById(R.id.listview_genjin);
		// Position 1 is the newest record, which is the row added above; clicking it starts the
		// detail screen with that row's t_id as the "tid" extra.
		list.getAdapter().getView(1, null, list).performClick();
		Intent next = Shadows.shadowOf(d).getNextStartedActivity();
		assertEquals("70009", next.getStringExtra("tid"));

		final CloudCustomerGenJinDetailActivity a = Robolectric
				.buildActivity(CloudCustomerGenJinDetailActivity.class, next).setup().get();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The body becomes visible only after the follow-up has loaded, so the fields
				// below are read after this wait.
				return a.findViewById(R.id.sv_body).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("3000000", ((TextView) a.findViewById(R.id.et_current_price)).getText().toString());
		assertEquals("4'' ", ((TextView) a.findViewById(R.id.tv_chat_list_voice_time)).getText().toString());

		// 播放:语音先下载进语音缓存
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every data source reports a 4000 ms duration with no preparation delay, so the shadow
		// player can prepare and play the downloaded file.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(4000, 0);
			}
		});
		// The directory path is read before the click, and the poll below watches this directory
		// for the downloaded file.
		final File dir = new File(ChatFileCacheManager.getInstance().getVoicePath());
		a.findViewById(R.id.ll_chat_list_voice_play).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				File[] fs = dir.listFiles();
				// listFiles returns null while the directory does not exist yet; the null check in
				// the loop condition covers that.
				for (int i = 0; fs != null && i < fs.length; i++) {
					// 下载先写 .tmp 再改名:还在写的 .tmp 不读(读时可能已改名),改名后的才是完整的
					if (!fs[i].getName().endsWith(".tmp") && Arrays.equals(voice, Files.readAllBytes(fs[i].toPath()))) {
						return true;
					}
				}
				return false;
			}
		});

		a.findViewById(R.id.iv_pull_pic1).performClick();
		Intent pics = Shadows.shadowOf(a).getNextStartedActivity();
		// The viewer receives a list with just the one photo URL that was stored.
		assertEquals(Arrays.asList(picUrl), pics.getStringArrayListExtra("list"));
		CloudCustomerGenJinPicActivity p = Robolectric.buildActivity(CloudCustomerGenJinPicActivity.class, pics)
				.setup().get();
		// The viewer's counter shows position over total, so a single photo reads 1/1.
		assertEquals("1/1", ((TextView) p.findViewById(R.id.tv_msg)).getText().toString());
	}
}
