package com.google.android.apps.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service's tracker. It sends nothing anywhere: the session and the
 * page views are accepted and dropped.
 */
public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker sInstance = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return sInstance;
	}

	public void startNewSession(String accountId, Context context) {
	}

	public void trackPageView(String page) {
	}

	public void setDebug(boolean debug) {
	}

	/**
	 * Always false, where the real tracker reports a started dispatch.
	 */
	public boolean dispatch() {
		return false;
	}

	public void stopSession() {
	}
}
