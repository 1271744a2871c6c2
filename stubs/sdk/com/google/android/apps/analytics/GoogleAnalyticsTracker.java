/*
 * Stand-in for the Google Analytics for Android SDK (com.google.android.apps.analytics): page
 * views and events. Not served here, so it records and sends nothing.
 */
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
	}

	/**
	 * Empty; the real tracker queues hits here for later dispatch.
	 */
	public void trackPageView(String pageUrl) {
	}

	public void trackEvent(String category, String action, String label, int value) {
	}

	/** 发送积压的统计；没有可发送的，返回false */
	public boolean dispatch() {
		return false;
	}

	public void stopSession() {
	}
}
