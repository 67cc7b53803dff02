/*
 * Runs once when the process starts. It loads saved settings and theme resources, sets the bitmap
 * config FFmpegMediaMetadataRetriever uses, builds the shared MyImageUtil and starts a Google
 * Analytics tracker with exception, advertising id and activity tracking. It also exposes itself
 * through a static instance and keeps the id of the currently playing track, which
 * isPlayingSongLocal compares against.
 */
package com.telrilio.video_to_gif.app;

import android.app.Application;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.telrilio.video_to_gif.base.BaseActivity;
import com.telrilio.video_to_gif.util.MyImageUtil;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class MyApp extends Application {

    /*******************************
     * Variables
     * 
     ******************************/
    public MyImageUtil getMyImageUtil() {
	return mMyImageUtil;
    }

    private MyImageUtil mMyImageUtil;

    private volatile String mCurrentTrackId = "";

    /***************************************
     * Override method
     * 
     ***************************************/
    @Override
    public void onCreate() {
	super.onCreate();
	initState();
    }

    private void initState() {
	MySettings.instance.init(this);
	FFmpegMediaMetadataRetriever.IN_PREFERRED_CONFIG = Bitmap.Config.ARGB_8888;
	MyTheme.init(this);
	mMyImageUtil = new MyImageUtil(this);
	// GA
	instance = this;
	analytics = GoogleAnalytics.getInstance(this);
	// Queued hits are sent in batches every 1800 seconds instead of at once.
	analytics.setLocalDispatchPeriod(1800);
	tracker = analytics.newTracker("UA-00000000-0");
	tracker.enableExceptionReporting(true);
	tracker.enableAdvertisingIdCollection(true);
	tracker.enableAutoActivityTracking(true);

	BaseActivity.isSwitchNextVideo = PreferenceManager
		.getDefaultSharedPreferences(this).getBoolean(
			"switch_to_next_video", true);

    }

    /***************************************
     * Instance
     * 
     ***************************************/
    private static MyApp instance;
    private GoogleAnalytics analytics;
    private Tracker tracker;

    /**
     * Returns null until onCreate has run initState.
     */
    public static MyApp getInstance() {
	return instance;
    }

    public void setmCurrentTrackId(String mCurrentTrackId) {
	this.mCurrentTrackId = mCurrentTrackId;
    }

    /**
     * requestTrackId must be non-null, since equals is called on it; the field is volatile so an
     * id set on one thread is seen on others.
     */
    public boolean isPlayingSongLocal(String requestTrackId) {
	return requestTrackId.equals(mCurrentTrackId);
    }

    public static int getLoaderId(Fragment songsMedia) {
	return 0;
    }

    public static boolean isShowAds(BaseActivity baseActivity) {
	return true;
    }

}
