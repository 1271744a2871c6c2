/*
 * Checks the invite pages against the stub server. The code shown must match the one stored for
 * user 10001; it can be copied by long press; and it is passed into the SMS invite page and the
 * share panel's SMS body. Finally, the net-friends page must show a server bitmap of the expected
 * width. Each page is built fresh and waits for its asynchronous load before any click.
 */
package solrinor.app.xfb.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.activity.InviteActivity;
import solrinor.app.xfb.activity.InviteTabActivity;
import solrinor.app.xfb.activity.MessageInviteActivity;
import solrinor.app.xfb.activity.NetfriendsActivity;
import stubserver.Server;

/**
 * 邀请:我的邀请码(服务器第一次要时生成)、长按复制、短信邀请带上邀请码、分享面板的短信;邀请网友的二维码图片。
 */
@RunWith(RobolectricTestRunner.class)
public class ImInviteTest {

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

	@Test
	public void codeCopySmsAndQrCode() throws Exception {
		final InviteActivity a = Robolectric.buildActivity(InviteActivity.class).setup().get();
		final TextView num = (TextView) a.findViewById(R.id.tv_myinvitenum);
		// The code row exists only after the page has asked for it, so the wait checks both that
		// the row exists and that it matches the displayed text.
		AppTests.waitFor(() -> server.state.find("invitecodes", "userid", "10001") != null
				&& num.getText().toString().equals(server.state.find("invitecodes", "userid", "10001").get("invite_code")));
		String code = num.getText().toString();

		// 长按复制
		num.performLongClick();
		// After item 0 of the long-press dialog is clicked, the clipboard must hold the code.
		AlertDialog copy = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(copy).clickOnItem(0);
		// The older android.text ClipboardManager is read through getText.
		android.text.ClipboardManager cm = (android.text.ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, cm.getText().toString());

		// 短信邀请页带上邀请码
		a.findViewById(R.id.rl_messageinvite).performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(MessageInviteActivity.class.getName(), sms.getComponent().getClassName());
		assertEquals(code, sms.getStringExtra("invite_code"));

		// 邀请页的分享面板:短信里是下载地址和邀请码
		final InviteTabActivity tab = Robolectric.buildActivity(InviteTabActivity.class).setup().get();
		// inviteCode loads asynchronously; the share panel is opened only once the field is set,
		// so the SMS body can include it.
		AppTests.waitFor(() -> ReflectionHelpers.getField(tab, "inviteCode") != null);
		tab.findViewById(R.id.tv_invite_share).performClick();
		((View) ReflectionHelpers.getField(tab, "iv_sms")).performClick();
		Intent share = shadowOf(tab).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, share.getAction());
		// The body must end with the code, placed right after the 邀请码 label.
		assertTrue(share.getStringExtra("sms_body").endsWith("邀请码" + code));

		// 邀请网友:服务器生成的二维码图片(33 个模块加白边,每模块 8 像素)
		NetfriendsActivity net = Robolectric.buildActivity(NetfriendsActivity.class).setup().get();
		final ImageView qr = (ImageView) net.findViewById(R.id.iv_fang_scan);
		// The width is 328 = (33 + 8) * 8: 33 modules plus eight border modules in total, at 8
		// pixels each.
		AppTests.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 328);
	}
}
