/*
 * Wraps one shared Google Analytics tracker. The constructor must run first to create it and start
 * a session. Each page view or event is sent on a new thread. Every method does nothing while
 * tracker is still null.
 */
package solrinor.app.xfb.utils.analytics;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import solrinor.app.xfb.utils.StringUtils;

public class Analytics {
	public static final String GOOGLE_TRACKER_ID = "UA-00000000-0";

	// 统计 开关
	public static final boolean falg = true;

	/**
	 * Static and replaced by each new Analytics instance, so all static calls use the most
	 * recently constructed session.
	 */
	public static GoogleAnalyticsTracker tracker = null;

	public Analytics(Context mContext) {
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession(GOOGLE_TRACKER_ID, 30, mContext);
	}

	public static void showPageView(final String name) {
		if (!StringUtils.isNullOrEmpty(name)) {
			if (tracker != null) {
				Thread Go2LShop = new Thread(new Runnable() {
					@Override
					public void run() {
						tracker.trackPageView(name);

					}
				});
				Go2LShop.start();
			}
		}
	}

	/**
	 * A label such as "share,5" is split into label "share" and value 5. If the part after the
	 * comma is missing or not an int, as in "share,x", the value stays 1. A null Label throws
	 * before any check.
	 */
	public static void trackEvent(final String Category, final String Action, String Label) {
		int Value = 1;
		if (Label.indexOf(",") > -1) {
			try {
				final String[] tmpLabel = Label.split(",");
				int tmpValue = Integer.parseInt(tmpLabel[1]);
				Value = tmpValue;
			} catch (Exception e) {

			}
			Label = Label.split(",")[0];
		}
		if (!StringUtils.isNullOrEmpty(Category)) {
			if (tracker != null) {
				final String la = Label;
				final int va = Value;
				Thread Go2LShop = new Thread(new Runnable() {
					@Override
					public void run() {
						tracker.trackEvent(Category, Action, la, va);
					}
				});
				Go2LShop.start();
			}
		}
	}

	public static void trackEvent(final String Category, final String Action, final String Label, final int value) {
		if (!StringUtils.isNullOrEmpty(Category)) {
			if (tracker != null) {
				Thread Go2LShop = new Thread(new Runnable() {
					@Override
					public void run() {
						tracker.trackEvent(Category, Action, Label, value);
					}
				});
				Go2LShop.start();
			}
		}
	}

	/**
	 * Sends the event under the fixed category "主页" and action "点击", always with value 1.
	 */
	public static void trackEvent(final String Label) {
		if (tracker != null) {
			Thread Go2LShop = new Thread(new Runnable() {
				@Override
				public void run() {
					tracker.trackEvent("主页", "点击", Label, 1);
				}
			});
			Go2LShop.start();
		}
	}

	/**
	 * Unlike the tracking calls, dispatch and stopSession run on the caller's thread.
	 */
	public static void dispatch() {
		if (tracker != null) {
			tracker.dispatch();
		}
	}

	public static void stopSession() {
		if (tracker != null) {
			tracker.stopSession();
		}
	}
}
