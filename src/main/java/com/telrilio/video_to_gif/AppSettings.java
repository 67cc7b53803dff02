/*
 * Holds app-wide string constants used as advertising identifiers: one app ID and two ad unit IDs.
 */
package com.telrilio.video_to_gif;

public class AppSettings {

	public static final String STARTAPP_APP_ID = "YOUR_STARTAPP_APP_ID";

	public static final String ADMOB_BANNER = "YOUR_ADMOB_BANNER_UNIT_ID";
	public static final String ADMOB_INTERSTITIAL = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";


}
