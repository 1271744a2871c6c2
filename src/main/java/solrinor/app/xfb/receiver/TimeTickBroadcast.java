/*
 * Holds the shared keep-alive check for the reminder service. onReceive runs it on each minute
 * tick, and the battery and screen receivers in this package call the package-private
 * keepRemindService directly.
 */
package solrinor.app.xfb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvivo.solrinor.AgentApp;

import solrinor.app.xfb.service.RemindService;
import solrinor.app.xfb.utils.Utils;

/**
 * Registered by RemindService for the minute tick (ACTION_TIME_TICK, runtime registration only):
 * every minute, while an agent is logged in, the reminder service is started again if it has
 * stopped.
 */
public class TimeTickBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
			keepRemindService(context);
		}
	}

	/**
	 * Starts RemindService when an agent is logged in and it is not running.
	 */
	static void keepRemindService(Context context) {
		AgentApp app = AgentApp.getSelf();
		// With no application object or no logged-in agent, nothing is started, so the service
		// stays stopped after logout.
		if (app == null || !app.isLogined()) {
			return;
		}
		// The running check looks up the service by class name, so a service that is already
		// running is not started again.
		if (!Utils.isServiceRunning(context, RemindService.class.getName())) {
			context.startService(new Intent(context, RemindService.class));
		}
	}
}
