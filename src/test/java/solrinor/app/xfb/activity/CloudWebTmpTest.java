package solrinor.app.xfb.activity;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class CloudWebTmpTest {
	private Server server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		AppTests.account(server).put("guwen_channel", "dianshang");
		CloudLogin.login(server);
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	@Test
	public void web() throws Exception {
		final CloudCustomerDetailActivity d = CloudGenjinTest.openDetail("50001");
		d.findViewById(R.id.btn_genjin).performClick();
		// 弹出的阶段里点 到访
		final android.view.View pop = org.robolectric.shadows.ShadowApplication.getInstance().getLatestPopupWindow().getContentView();
		GridView g = (GridView) pop.findViewById(R.id.gridview_show_genjin);
		g.getAdapter().getView(1, null, g).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Shadows.shadowOf(d).peekNextStartedActivity() != null;
			}
		});
		Intent next = Shadows.shadowOf(d).getNextStartedActivity();
		CloudCustomerGenjinWebActivity w = Robolectric.buildActivity(CloudCustomerGenjinWebActivity.class, next).setup().get();
		WebView wv = (WebView) w.findViewById(R.id.wv);
		System.out.println("URL " + Shadows.shadowOf(wv).getLastLoadedUrl());
	}
}
