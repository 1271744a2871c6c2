/*
 * Waits for a single-choice dialog and picks one entry from it, so tool tests need not race the
 * dialog's appearance.
 */
package solrinor.app.xfb.activity;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import solrinor.app.xfb.AppTests;

/** 工具箱测试共用:在单选对话框里选一项 */
final class ToolTests {

	private ToolTests() {
	}

	/** 等单选对话框出来,选第 index 项 */
	static void pick(final int index) throws Exception {
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// Progress dialogs are AlertDialogs too, so they are excluded, and the count check
				// makes sure the index exists before clicking.
				return d != null && !(d instanceof ProgressDialog) && d.isShowing() && d.getListView() != null
						&& d.getListView().getCount() > index;
			}
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getListView().performItemClick(null, index, index);
		// Resetting makes the next pick see only a dialog shown after this one.
		ShadowAlertDialog.reset();
	}
}
