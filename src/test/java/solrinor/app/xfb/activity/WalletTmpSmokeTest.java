package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.solrinor.R;
import com.solvivo.solrinor.activity.MyBankCardActivity;
import com.solvivo.solrinor.activity.MyBankCardEditActivity;
import com.solvivo.solrinor.activity.SelectBackNameActivity;

import solrinor.app.xfb.AppTests;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class WalletTmpSmokeTest {
	private Server server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startServer();
		WalletLogin.login(server);
		Map<String, String> w = server.state.find("wallets", "userid", "10001");
		w.put("verified", "true");
		w.put("realname", "张明");
	}

	@After
	public void tearDown() {
		AppTests.stop(server);
	}

	@Test
	public void svCards() throws Exception {
		final MyBankCardEditActivity edit = Robolectric.buildActivity(MyBankCardEditActivity.class).setup().get();
		WalletLogin.waitText(edit, R.id.btn_commit, "添加银行卡");
		edit.findViewById(R.id.rl_me_backname).performClick();
		Intent pick = WalletLogin.waitStarted(edit);
		SelectBackNameActivity sel = Robolectric.buildActivity(SelectBackNameActivity.class, pick).setup().get();
		sel.findViewById(R.id.rl_jiaotong_bank).performClick();
		Shadows.shadowOf(edit).receiveResult(pick, Shadows.shadowOf(sel).getResultCode(), Shadows.shadowOf(sel).getResultIntent());
		((EditText) edit.findViewById(R.id.tv_me_bankcard_cardnumer)).setText("6222020200001234567");
		System.out.println("FIELD=" + ((EditText) edit.findViewById(R.id.tv_me_bankcard_cardnumer)).getText());
		edit.findViewById(R.id.btn_commit).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		MyBankCardActivity view = Robolectric.buildActivity(MyBankCardActivity.class).setup().get();
		Thread.sleep(1500);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		System.out.println("CARDS=" + server.state.table("bankcards"));
	}
}
