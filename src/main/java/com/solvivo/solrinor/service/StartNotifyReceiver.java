/*
 * Broadcast receiver that, once user info exists, starts the reminder service for approved users
 * or users of type 1, 3 or 4, and the chat and sync services for any logged-in user; each starts
 * only if not already running.
 */
package com.solvivo.solrinor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvivo.app.entity.UserInfo;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.solrinor.MyApplication;

public class StartNotifyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		UserInfo userinfo = MyApplication.getSelf().getUserInfo();
		if (userinfo != null) {// 说明登录成功
			boolean isloginAndOnline = false;

			// Either isApproved "Y" or xfbUserType 1, 3 or 4 qualifies; an unapproved type 2 user
			// gets the chat services but no reminders.
			if ((!StringUtils.isNullOrEmpty(userinfo.isApproved) && "Y".equals(userinfo.isApproved))
					|| (!StringUtils.isNullOrEmpty(userinfo.xfbUserType) && ("1".equals(userinfo.xfbUserType) || "3".equals(userinfo.xfbUserType) || "4".equals(userinfo.xfbUserType)))) {
				isloginAndOnline = true;
			}
			
			if (isloginAndOnline) {// 符合条件时启动提醒服务
				if (!Utils.isServiceRunning(context, RemindService.class.getName())) {
					context.startService(new Intent(context, RemindService.class));
				}
			}

			if (!Utils.isServiceRunning(context, ChatService.class.getName())) {
				Intent chatService = new Intent(context, ChatService.class);// IM聊天服务
				context.startService(chatService);
			}

			if (!Utils.isServiceRunning(context, SynchImService.class.getName())) {
				SynchImService.flag = true;
				Intent synchService = new Intent(context, SynchImService.class);
				context.startService(synchService);
			}
		}
	}
	

}
