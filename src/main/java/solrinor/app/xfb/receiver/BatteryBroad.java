/*
 * Reacts to battery-change broadcasts by calling TimeTickBroadcast.keepRemindService, so the login
 * and running checks live in one place; other actions are ignored.
 */
package solrinor.app.xfb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by RemindService for battery changes (ACTION_BATTERY_CHANGED, runtime registration
 * only): each change checks, like TimeTickBroadcast, that the reminder service still runs for the
 * logged-in agent.
 */
public class BatteryBroad extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			TimeTickBroadcast.keepRemindService(context);
		}
	}
}
