/*
 * When connectivity changes, reads the active network and logs its type name under "chat". When
 * there is no network or it is unavailable, it logs the disconnect message instead.
 */
package solrinor.app.xfb.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import solrinor.app.xfb.utils.UtilsLog;

/**
 * Receiver for network changes (ConnectivityManager.CONNECTIVITY_ACTION, registered at runtime).
 * On its own it only logs the new state; RemindService extends it to restart or stop the chat
 * services with the network.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated as no network, so the disconnect message is
		// logged instead of a failure.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			UtilsLog.i("chat", "联网方式" + info.getTypeName());
		} else {
			UtilsLog.i("chat", "断网");
		}
	}
}
