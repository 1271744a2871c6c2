/*
 * Drives the customer-entry flow against a stub server. A fake call-log provider feeds the contact
 * picker, and the picked number is carried by hand into the input screen. The test fills the
 * fields and dialogs, saves, and checks the new customer both in the server's state and in the
 * app's local database. Each test starts a fresh server and logs in before it runs, and stops the
 * server afterwards, so server state never carries over between tests. A second test checks that
 * pressing back with typed but unsaved input leaves the input screen open.
 */
package solrinor.app.xfb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import solrinor.app.xfb.AppTests;
import solrinor.app.xfb.entity.Customer;
import stubserver.Server;

/** 从通话记录选一个人,带进录入页,补上姓名、选好状态和类型后保存:服务器和本地库都有这个客户。 */
@RunWith(RobolectricTestRunner.class)
public class CustInputJobTest {

	/** 手机的通话记录:两通电话 */
	public static class CallLogProvider extends ContentProvider {
		/**
		 * Returning true marks the provider as loaded; it keeps no state of its own.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Uri, projection, selection and sort order are all ignored, so every query sees
			// exactly these two calls, whatever the picker asks for.
			MatrixCursor c = new MatrixCursor(new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
					CallLog.Calls.TYPE, CallLog.Calls.DATE });
			// The first call has no cached name and is stamped now; the second has a name and is
			// one minute (60000 ms) older. The test clicks position 0 expecting this first, newer
			// call. Dates are epoch milliseconds written as strings.
			c.addRow(new Object[] { "13600000009", null, "1", String.valueOf(System.currentTimeMillis()) });
			c.addRow(new Object[] { "13600000008", "周周", "2", String.valueOf(System.currentTimeMillis() - 60000) });
			return c;
		}

		/**
		 * The picker only reads, so the write and type methods return null or 0 and change
		 * nothing.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Server server;
	private AgentApp app;

	@Before
	public void setUp() throws Exception {
		// Logging in needs a running server, so the server must be started first.
		server = AppTests.startServer();
		app = AppTests.login(server);
	}

	@After
	public void tearDown() {
		// Runs after every test, including failed ones, so the stub server is always shut down.
		AppTests.stop(server);
	}

	@Test
	public void pickFromCallLogThenSave() throws Exception {
		// Registering under CallLog.AUTHORITY routes the picker's call-log queries to the fake
		// provider. It must happen before the picker is built, because the picker may query while
		// it is being set up.
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		final ReadContactActivity pick = Robolectric.buildActivity(ReadContactActivity.class).setup().get();
		final ListView calls = (ListView) pick.findViewById(R.id.lv_contact);
		// The list is filled asynchronously, so poll until an adapter exists and holds both rows.
		// The null check comes first so the count is never read from a missing adapter.
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return calls.getAdapter() != null && calls.getAdapter().getCount() == 2;
			}
		});
		// 最近的一通在最前
		calls.performItemClick(null, 0, 0);
		// The picker is not started by a real caller, so its result code and result intent are
		// read through its shadow.
		ShadowActivity shadow = Shadows.shadowOf(pick);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		Intent picked = shadow.getResultIntent();
		assertEquals("13600000009", picked.getStringExtra("phone"));

		// The picker returns "name" and "phone", but the input screen is given "name" and
		// "telephone", so the extras are mapped across here. The name is null because the first
		// call has no cached name.
		Intent input = new Intent().putExtra("name", picked.getStringExtra("name"))
				.putExtra("telephone", picked.getStringExtra("phone"));
		CustomerInputActivity a = Robolectric.buildActivity(CustomerInputActivity.class, input).setup().get();
		// Shows that the "telephone" extra pre-fills the phone field.
		assertEquals("13600000009", ((EditText) a.findViewById(R.id.et_phone)).getText().toString());
		((EditText) a.findViewById(R.id.et_name)).setText("钱多多");
		((EditText) a.findViewById(R.id.et_follow)).setText("电话里问了三居");
		// 状态选第二项"暂缓";类型转轮停在默认的"住宅",点确定
		a.findViewById(R.id.ll_userstate).performClick();
		// clickOnItem(1) picks the second status entry, which the server later stores as status
		// "2".
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		a.findViewById(R.id.ll_category).performClick();
		// The category picker is a custom dialog, not an AlertDialog, so its own OK button is
		// found and clicked. Leaving the wheel untouched keeps the default value.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// The header's right button saves. The upload and the local write both finish later, so
		// each one is awaited separately.
		a.findViewById(R.id.ll_header_right).performClick();
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.state.find("customers", "mobile", "13600000009") != null;
			}
		});
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Requiring exactly one local row also catches a save that was written twice.
				List<Customer> local = app.getDb_Xfb().queryAll(Customer.class, "phone = '13600000009'");
				return local != null && local.size() == 1;
			}
		});
		// Server field names differ from the form's: the name is stored as realname, and zygw_id
		// is set to the id of the logged-in user.
		Map<String, String> c = server.state.find("customers", "mobile", "13600000009");
		assertEquals("钱多多", c.get("realname"));
		assertEquals(app.getUserInfo_Xfb().userid, c.get("zygw_id"));
		assertEquals("1", c.get("room"));
		assertEquals("2", c.get("status"));
		assertEquals("住宅", c.get("purpose"));
		// The follow-up text is stored in a separate "follows" table, not on the customer row.
		assertNotNull(server.state.find("follows", "content", "电话里问了三居"));
	}

	@Test
	public void backWithUnsavedInputStays() throws Exception {
		// Built with no extras, so every field starts empty and only the name is typed.
		CustomerInputActivity a = Robolectric.buildActivity(CustomerInputActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_name)).setText("钱多多");
		// A full back press needs both the down and the up event. The assertion requires the
		// screen to stay open instead of finishing.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());
	}
}
