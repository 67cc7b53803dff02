// Stand-in for the Google Analytics Tracker (Play services): records and sends nothing.
package com.google.android.gms.analytics;

public class Tracker {

	/**
	 * Empty here; the real call installs a handler that reports uncaught exceptions.
	 */
	public void enableExceptionReporting(boolean enable) {
	}

	public void enableAdvertisingIdCollection(boolean enable) {
	}

	public void enableAutoActivityTracking(boolean enable) {
	}
}
