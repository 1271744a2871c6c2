/*
 * Polling helpers shared by the wallet tests. Each wraps AppTests.waitFor, so assertions wait for
 * asynchronous server responses and activity starts instead of reading too early.
 */
package solrinor.app.xfb.activity;

import java.util.concurrent.Callable;

import org.robolectric.Shadows;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import solrinor.app.xfb.AppTests;

/**
 * 钱包测试共用:等界面上的文字、提示和下一个界面。
 */
final class WalletLogin {

	private WalletLogin() {
	}

	/** 等 activity 里 id 的文字变成 text */
	static void waitText(final Activity a, final int id, final String text) throws Exception {
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View v = a.findViewById(id);
				// A missing view keeps the wait going, while a view that is not a TextView throws
				// ClassCastException.
				return v != null && text.equals(((TextView) v).getText().toString());
			}
		});
	}

	/** 最近一次提示的文字(应用的提示是带自己布局的 Toast) */
	static String lastToast() {
		android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
		// Reads the text from the toast's own layout; a toast without that view fails with a
		// NullPointerException.
		return t == null ? null : ((TextView) t.getView().findViewById(com.solvivo.solrinor.R.id.tv_toast)).getText().toString();
	}

	/** 等 activity 启动下一个界面,返回它的 intent */
	static Intent waitStarted(final Activity a) throws Exception {
		// The one-element array lets the anonymous Callable hand back the intent it found.
		final Intent[] next = new Intent[1];
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity consumes the intent, so each started activity is returned
				// only once.
				next[0] = Shadows.shadowOf(a).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}
}
