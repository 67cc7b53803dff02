/*
 * Holds the current theme number, accent color and drawable ids for player controls in static
 * fields that other code reads directly. init keeps the application and calls update. update
 * rereads the stored theme number and reassigns every field. MySettings.setCurrentTheme calls
 * update again after saving a new theme number.
 */
package com.telrilio.video_to_gif.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telrilio.video_to_gif.R;

public class MyTheme {

    private static final String TAG = "MyTheme";
    private static MyApp ctx;

    public static int currentThemeInt;

    public static int currentColor;

    public static int progressDrawable;

    public static int progressThumb;

    public static int play, pause, prev, next, shuffle, repeat, sound,
	    soundOff, favorite, repeatAciveWhite, shuffleAciveWhite, playlist,
	    picture, menu, stop;

    public static void init(MyApp app) {
	ctx = app;
	update(app);
	Log.i(TAG, "" + currentThemeInt);
    }

    /***************************************
     * Get SharedPreferences
     * 
     ***************************************/
    private static SharedPreferences getPref(Context ctx) {
	return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static void update(Context ctx) {
	// The theme number defaults to 1 when unset; none of the assignments below depend on it, so
	// every theme gives the same blue resources.
	currentThemeInt = getPref(ctx).getInt("theme", 1);
	// res is used only to resolve currentColor into a color value; the other fields hold resource
	// ids that their users resolve.
	Resources res = ctx.getResources();

	// shuffle + repeat
	shuffleAciveWhite = R.drawable.ic_shuffle_active_white;
	repeatAciveWhite = R.drawable.ic_repeat_active_white;

	// media player
	currentColor = res.getColor(R.color.blue);

	play = R.drawable.ic_play_blue;
	pause = R.drawable.ic_pause_blue;
	stop = R.drawable.ic_stop_blue;
	prev = R.drawable.ic_prev_blue;
	next = R.drawable.ic_next_blue;
	shuffle = R.drawable.ic_shuffle_blue;
	repeat = R.drawable.ic_repeat_blue;
	sound = R.drawable.ic_sound_blue;
	soundOff = R.drawable.ic_sound_off_blue;
	playlist = R.drawable.ic_playlist_blue;
	menu = R.drawable.ic_menu_blue;
	favorite = R.drawable.ic_like_blue;
	picture = R.drawable.ic_picture_blue;
	progressDrawable = R.drawable.blue_scrubber_progress_horizontal_holo_light;
	progressThumb = R.drawable.blue_scrubber_control_selector_holo_light;

    }

}
