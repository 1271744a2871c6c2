/*
 * Reacts to any broadcast it receives: if a user is logged in, it starts RemindService,
 * ChatService and SynchImService, each only when it is not already running.
 */
package solrinor.app.xfb.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvivo.solrinor.AgentApp;

import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.utils.Utils;

public class StartNotifyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		UserInfo userinfo = AgentApp.getSelf().getUserInfo_Xfb();
		if (userinfo != null) {
			boolean remindIsStarted = Utils.isServiceRunning(context, RemindService.class.getName());
			if (!remindIsStarted) {
				context.startService(new Intent(context, RemindService.class));
			}
			boolean serviceIsStarted = Utils.isServiceRunning(context,ChatService.class.getName());
			if (!serviceIsStarted){
				Intent chatService = new Intent(context,ChatService.class);
				context.startService(chatService);
			}
			boolean synchmServiceIsStarted = Utils.isServiceRunning(context,SynchImService.class.getName());
			if (!synchmServiceIsStarted){
				// The static flag is set before the start so the newly started service can read
				// it.
				SynchImService.flag = true;
				Intent build = new Intent(context, SynchImService.class);
				context.startService(build);
			}
		}
	}

}
