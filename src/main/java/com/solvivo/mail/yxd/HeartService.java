/*
 * While isWrite is true, a background thread logs once per PERIOD through MailUtil.writeHeart how
 * many whole minutes have passed since the saved start time. onCreate sets the flag and starts the
 * thread; onDestroy clears the flag, and the thread stops after its current sleep.
 */
package com.solvivo.mail.yxd;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 心跳服务：运行期间（isWrite为true）每分钟往心跳日志（MailUtil.writeHeart）写一行，
 * 用来查看调试设备上应用存活的时间
 */
public class HeartService extends Service {
	private static final long PERIOD = 60 * 1000;
	/** 是否写心跳；置为false后写心跳的线程在下一次醒来时结束 */
	public static boolean isWrite = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// A saved time of 0 means a new count begins now.
		if (HeartReceiver.getStartTime(this) == 0) {
			HeartReceiver.saveStartTime(this, System.currentTimeMillis());
		}
		isWrite = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isWrite) {
					// Integer division gives whole minutes: a start saved 125,000 ms ago gives
					// 125000 / 60000 = 2, logged as "heart 2min".
					long minutes = (System.currentTimeMillis() - HeartReceiver.getStartTime(HeartService.this)) / PERIOD;
					MailUtil.writeHeart(HeartService.this, "heart " + minutes + "min");
					try {
						Thread.sleep(PERIOD);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		isWrite = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
