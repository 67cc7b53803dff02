// Stand-in for Google Analytics (Play services): hands out trackers that send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	/** Returns the one shared instance. */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	/** Nothing is dispatched, so the period is not used. */
	public void setLocalDispatchPeriod(int seconds) {
	}

	/** Returns a new tracker for the given property id. */
	public Tracker newTracker(String trackingId) {
		// The tracking id is ignored here, unlike the real call.
		return new Tracker();
	}
}
