/*
 * Exercises the settings screen as opened from the main menu. It checks that each preference
 * updates its static MySettings or BaseActivity flag and that the changes which need one restart
 * the app. A restart shows up only as the activity started when the settings are destroyed, so
 * most tests take the controller through pause, stop and destroy before reading it. click() finds
 * a preference's row by identity in the fragment's list, clicks it, then drains the main looper so
 * dialogs and handlers have run.
 */
package com.telrilio.video_to_gif.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListView;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.TestMedia;
import com.telrilio.video_to_gif.app.MySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Opens the settings the way the main menu does. */
    private static ActivityController<SettingsActivity> open() {
        // A real main screen is built first, so the settings are reached through its menu item and
        // the intent it starts.
        BaseActivity main = Robolectric.buildActivity(BaseActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.settings);
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Clicks the row of the preference with this key in the settings list. */
    private static void click(SettingsActivity activity, String key) {
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by object identity with the preference; an unknown key clicks
            // nothing.
            if (list.getAdapter().getItem(i) == fragment.findPreference(key)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void imageLayoutIsSavedAndRestartsTheAppOnClose() {
        ActivityController<SettingsActivity> controller = open();
        SettingsActivity activity = controller.get();
        // The image layout starts at 1, which the dialog below shows as "2 columns", so the stored
        // value is the list index.
        assertEquals(1, MySettings.layoutImage);

        click(activity, "layout_image");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("2 columns", dialog.getListView().getAdapter().getItem(dialog.getListView().getCheckedItemPosition()));
        // Index 2 is "3 columns", which must be saved as 2 both in the static and in the
        // preference.
        dialog.getListView().performItemClick(null, 2, 2); // "3 columns"
        ShadowLooper.idleMainLooper();

        assertEquals(2, MySettings.layoutImage);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_layout_image", -1));
        // Nothing is restarted while the settings are still open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.pause().stop().destroy();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), restart.getComponent().getClassName());
        // Only the two flags are masked out, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        // Building the main screen from that restart intent must give a grid of three columns.
        BaseActivity main = Robolectric.buildActivity(BaseActivity.class, restart).setup().get();
        TestMedia.waitFor(() -> main.findViewById(R.id.grid) != null && ((GridView) main.findViewById(R.id.grid)).getNumColumns() > 0);
        assertEquals(3, ((GridView) main.findViewById(R.id.grid)).getNumColumns());
    }

    @Test
    public void portraitModeRestartsInPortrait() {
        ActivityController<SettingsActivity> controller = open();
        // The key names the off state, but clicking it turns portrait mode on.
        click(controller.get(), "portrait_mode_off");
        assertTrue(MySettings.isPortraitMode);
        controller.pause().stop().destroy();
        Intent restart = shadowOf(controller.get()).getNextStartedActivity();
        BaseActivity main = Robolectric.buildActivity(BaseActivity.class, restart).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    @Test
    public void sleepModeKeepsTheMainScreenOnAfterComingBack() {
        ActivityController<BaseActivity> main = Robolectric.buildActivity(BaseActivity.class).setup();
        int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(0, main.get().getWindow().getAttributes().flags & flag);
        shadowOf(main.get()).clickMenuItem(R.id.settings);
        ActivityController<SettingsActivity> settings =
                Robolectric.buildActivity(SettingsActivity.class, shadowOf(main.get()).getNextStartedActivity());
        // The main screen is paused while the settings are up, as on a device, so its later resume
        // re-applies the window flag.
        main.pause();
        settings.setup();
        click(settings.get(), "sleep_mode_off");
        assertTrue(MySettings.isSleepMode);
        settings.pause().stop().destroy();
        main.resume();
        assertEquals(flag, main.get().getWindow().getAttributes().flags & flag);
        // Sleep mode changes the window flag on resume and triggers no restart.
        assertNull(shadowOf(settings.get()).getNextStartedActivity());

        main.pause();
        // Built without an intent this time; the click turns the static back off, and the resumed
        // main screen clears the flag.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        click(settings.get(), "sleep_mode_off");
        assertFalse(MySettings.isSleepMode);
        settings.pause().stop().destroy();
        main.resume();
        assertEquals(0, main.get().getWindow().getAttributes().flags & flag);
    }

    @Test
    public void turningThePhoneKeepsTheSettingsOpen() {
        ActivityController<SettingsActivity> controller = open();
        SettingsActivity activity = controller.get();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The same instance after the change shows the settings are not recreated on rotation, and
        // the fragment is still attached to it.
        assertSame(activity, controller.get());
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        assertSame(activity, fragment.getActivity());
        click(activity, "switch_to_next_video");
        assertFalse(BaseActivity.isSwitchNextVideo);
        // The second click turns the flag back, leaving the static as the test found it.
        click(activity, "switch_to_next_video");
    }

    @Test
    public void restoredSettingsStillRestartTheAppOnAChange() {
        ActivityController<SettingsActivity> controller = open();
        // A change made in the recreated screen must still lead to a restart when it is destroyed.
        controller.recreate();
        click(controller.get(), "portrait_mode_off");
        controller.pause().stop().destroy();
        assertEquals(BaseActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchToNextVideoSetsTheFlag() {
        SettingsActivity activity = open().get();
        // The flag starts set, and each click toggles it.
        assertTrue(BaseActivity.isSwitchNextVideo);
        click(activity, "switch_to_next_video");
        assertFalse(BaseActivity.isSwitchNextVideo);
        click(activity, "switch_to_next_video");
        assertTrue(BaseActivity.isSwitchNextVideo);
    }

    @Test
    public void linksStartTheirScreensAndNoRestart() {
        ActivityController<SettingsActivity> controller = open();
        SettingsActivity activity = controller.get();

        click(activity, "share_app");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Sharing wraps an ACTION_SEND in a chooser whose text is the app's store link.
        assertEquals("https://market.android.com/details?id=com.telrilio.video_to_gif", share.getStringExtra(Intent.EXTRA_TEXT));

        click(activity, "pro_app");
        Intent pro = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pro.getAction());
        assertEquals("https://market.android.com/details?id=com.telrilio.mymediapro", pro.getDataString());

        click(activity, "all_app");
        assertEquals(MyAppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
        // Links only start other screens, so closing the settings triggers no restart.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
