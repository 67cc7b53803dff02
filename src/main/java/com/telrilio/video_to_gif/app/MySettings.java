/*
 * Keeps user preferences in static fields backed by the default SharedPreferences. init copies
 * each stored value, or its default, into memory at startup. Every setter updates the static field
 * and then commits the same key. Readers use the static fields directly, so a value written to
 * preferences by other code is not seen until init runs again. Theme color and theme number have
 * no cached field here; setting the theme number also refreshes MyTheme.
 */
package com.telrilio.video_to_gif.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MySettings {

    public static int ITEMS_COUNT = 50;

    /**
     * Filled by init; before that they hold the Java defaults false and 0.
     */
    public static boolean isPortraitMode, isSleepMode,
	    isStopPlayingMusicWhenOpenVideo;

    public static int layoutMusic, layoutVideo, layoutImage, layoutFolders,
	    layoutFiles;

    private static int playerVolumes, playerVolumesVideo;

    public static int sortPositionMusic, sortPositionVideo, sortPositionImage,
	    sortPositionFolder, sortPositionFiles, takePicturesMenuPosition;

    /**
     * Created eagerly; the private constructor makes this the only instance, though the values it
     * manages live in static fields.
     */
    public static MySettings instance = new MySettings();

    private MySettings() {
    }

    /***************************************
     * Get SharedPreferences
     * 
     ***************************************/
    private SharedPreferences getPref(Context ctx) {
	// Every read in this class calls this again, so init does one lookup per key.
	return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public void init(MyApp ctx) {
	// Defaults apply only to keys never written: both modes start false, stopping music starts
	// true and both volumes start at 100.
	isPortraitMode = getPref(ctx).getBoolean("portrait_mode_off", false);
	isSleepMode = getPref(ctx).getBoolean("sleep_mode_off", false);
	isStopPlayingMusicWhenOpenVideo = getPref(ctx).getBoolean(
		"stop_play_music_when_open_video", true);
	playerVolumes = getPref(ctx).getInt("player_volum", 100);
	playerVolumesVideo = getPref(ctx).getInt("player_volum_video", 100);

	layoutMusic = getPref(ctx).getInt("pref_layout_music", 0);
	// Layout defaults differ per list: music and files start at 0, while video, image and folders
	// start at 1.
	layoutVideo = getPref(ctx).getInt("pref_layout_video", 1);
	layoutImage = getPref(ctx).getInt("pref_layout_image", 1);
	layoutFiles = getPref(ctx).getInt("pref_layout_files", 0);
	layoutFolders = getPref(ctx).getInt("pref_layout_folders", 1);

	sortPositionMusic = getPref(ctx).getInt("sort_position_music", 0);
	sortPositionVideo = getPref(ctx).getInt("sort_position_video", 0);
	sortPositionImage = getPref(ctx).getInt("sort_position_image", 0);
	sortPositionFiles = getPref(ctx).getInt("sort_position_files", 0);
	sortPositionFolder = getPref(ctx).getInt("sort_position_folder", 0);

	takePicturesMenuPosition = getPref(ctx).getInt(
		"take_pictures_menu_position", 1);
    }

    /***************************************
     * Setter and Getter
     * 
     ***************************************/
    public void setThemeColor(Activity baseActivity, int themeColorRid) {
	// Writes only to preferences; getThemeColor reads it back from there, so no cached copy needs
	// updating.
	getPref(baseActivity).edit().putInt("themes_picker", themeColorRid)
		.commit();
    }

    public void setCurrentTheme(Activity baseActivity, int themeInt) {

	// Skips the write and reload when the theme is already current; the commit must finish before
	// MyTheme.update, which rereads the theme key.
	if (MyTheme.currentThemeInt != themeInt) {
	    getPref(baseActivity).edit().putInt("theme", themeInt).commit();
	    MyTheme.update(baseActivity);
	}

    }

    public void setCurrentTakePicturesMenu(Activity baseActivity,
	    int takePicturesMenuPositions) {
	// The field is set first so readers see the new value at once; commit then blocks until the
	// write is stored.
	takePicturesMenuPosition = takePicturesMenuPositions;
	getPref(baseActivity).edit()
		.putInt("take_pictures_menu_position", takePicturesMenuPositions)
		.commit();

    }

    public void setCurrentSortMusic(Activity baseActivity, int sortPositions) {
	sortPositionMusic = sortPositions;
	getPref(baseActivity).edit().putInt("sort_position_music", sortPositions)
		.commit();
    }

    public void setCurrentSortVideo(Activity baseActivity, int sortPositions) {
	sortPositionVideo = sortPositions;
	getPref(baseActivity).edit().putInt("sort_position_video", sortPositions)
		.commit();
    }

    public void setCurrentSortFiles(Activity baseActivity, int sortPositions) {
	sortPositionFiles = sortPositions;
	getPref(baseActivity).edit().putInt("sort_position_files", sortPositions)
		.commit();
    }

    public void setCurrentSortImage(Activity baseActivity, int sortPositions) {
	sortPositionImage = sortPositions;
	getPref(baseActivity).edit().putInt("sort_position_image", sortPositions)
		.commit();
    }

    public void setCurrentSortFolder(Activity baseActivity, int sortPositions) {
	sortPositionFolder = sortPositions;
	getPref(baseActivity).edit()
		.putInt("sort_position_folder", sortPositions).commit();
    }

    public void setCurrentLayoutMusic(Activity baseActivity, int currentLayout) {
	layoutMusic = currentLayout;
	getPref(baseActivity).edit().putInt("pref_layout_music", currentLayout)
		.commit();

    }

    public void setCurrentLayoutVideo(Activity baseActivity, int currentLayout) {
	layoutVideo = currentLayout;
	getPref(baseActivity).edit().putInt("pref_layout_video", currentLayout)
		.commit();

    }

    public void setCurrentLayoutImage(Activity baseActivity, int currentLayout) {
	layoutImage = currentLayout;
	getPref(baseActivity).edit().putInt(("pref_layout_image"), currentLayout)
		.commit();

    }

    public void setCurrentLayoutFiles(Activity baseActivity, int currentLayout) {
	layoutFiles = currentLayout;
	getPref(baseActivity).edit().putInt(("pref_layout_files"), currentLayout)
		.commit();

    }

    public void setCurrentLayoutFolders(Activity baseActivity, int currentLayout) {
	layoutFolders = currentLayout;
	getPref(baseActivity).edit()
		.putInt(("pref_layout_folders"), currentLayout).commit();

    }

    /**
     * value must be non-null, because it is unboxed into the boolean field and into putBoolean.
     */
    public void setSleepMode(final Context ctx, Boolean value) {
	isSleepMode = value;
	getPref(ctx.getApplicationContext()).edit()
		.putBoolean("sleep_mode_off", value).commit();

    }

    /**
     * Falls back to 0xff6699cc when no color has been stored.
     */
    public int getThemeColor(Context ctx) {
	return getPref(ctx).getInt("themes_picker", 0xff6699cc);
    }

    public static int getPlayerVolum() {
	// Returns the cached volume from init or setPlayerVolum, or 0 if init has not yet run.
	return playerVolumes;
    }

    public static int getPlayerVolumVideo() {
	return playerVolumesVideo;
    }

    public void setPlayerVolum(final Context ctx, int value) {
	playerVolumes = value;
	getPref(ctx.getApplicationContext()).edit()
		.putInt("player_volum", value).commit();

    }

    public void setPlayerVolumVideo(final Context ctx, int value) {
	playerVolumesVideo = value;
	getPref(ctx.getApplicationContext()).edit()
		.putInt("player_volum_video", value).commit();

    }

    public void setPortraitMode(final Context ctx, final Boolean value) {
	isPortraitMode = value;
	getPref(ctx.getApplicationContext()).edit()
		.putBoolean("portrait_mode_off", value).commit();
    }

    public void setStopPlayingMusicWhenOpenVideoMode(final Activity ctx,
	    final boolean value) {
	isStopPlayingMusicWhenOpenVideo = value;
	getPref(ctx.getApplicationContext()).edit()
		.putBoolean("stop_play_music_when_open_video", value).commit();
    }

}
