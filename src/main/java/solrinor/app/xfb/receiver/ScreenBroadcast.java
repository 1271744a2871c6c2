/*
 * On screen on or off, logs the action under the tag "remind" and hands the check to
 * TimeTickBroadcast.keepRemindService. Any other action is ignored without logging.
 */
package solrinor.app.xfb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import solrinor.app.xfb.utils.UtilsLog;

/**
 * Registered by RemindService for screen on and off (runtime registration only): each change
 * checks, like TimeTickBroadcast, that the reminder service still runs for the logged-in agent.
 */
public class ScreenBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action)) {
			UtilsLog.i("remind", action);
			TimeTickBroadcast.keepRemindService(context);
		}
	}
}
