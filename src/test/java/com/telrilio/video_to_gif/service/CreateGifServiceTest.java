/*
 * Tests CreateGifService with the intent that the GIF screen's Save starts. The Watched subclass
 * hooks the first progress notice while the GIF is being written. There it records the first file
 * in mRoot, taps the ongoing notification, builds AbortCreateGif from its saved intent and
 * confirms its dialog, expecting the service to stop at once. The abort test then expects the
 * partial file deleted, the output folder empty and no notification left. The second test deletes
 * the output folder and expects a run capped at two frames to make one file in a new folder.
 */
package com.telrilio.video_to_gif.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.base.TakePicturesGifActivity;
import com.telrilio.video_to_gif.base.TakePicturesGifActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CreateGifServiceTest {

    /** The service as started, with a hook at its first progress notice, while the GIF is being written. */
    public static class Watched extends CreateGifService {
        /**
         * Null until the first progress notice; being set also stops the hook from running a
         * second time.
         */
        File partial;
        boolean runningAtFirstNotice;

        @Override
        protected void notify(int progress, String title) {
            // The parent runs first, so the ongoing notification exists before it is read.
            super.notify(progress, title);
            if (partial == null) {
                // A file must already be in mRoot when the first notice comes, or indexing the
                // array fails.
                partial = mRoot.listFiles()[0];
                runningAtFirstNotice = isRunning();
                // The user taps the ongoing notification and answers yes.
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Notification n = shadowOf(nm).getAllNotifications().get(0);
                // The notification's content PendingIntent still holds the intent it was made
                // from, which opens AbortCreateGif.
                Intent tap = shadowOf(n.contentIntent).getSavedIntent();
                AbortCreateGif abort = Robolectric.buildActivity(AbortCreateGif.class, tap).setup().get();
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals(abort.getString(R.string.abort_create_gif), shadowOf(dialog).getMessage().toString());
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // Runs the pending work from the dialog's Yes before the state checks.
                TakePicturesGifActivityTest.idle();
                // The service must report it has stopped while its work is still inside
                // onHandleIntent.
                assertFalse(isRunning());
                assertTrue(abort.isFinishing());
            }
        }
    }

    /** The intent that Save starts, for all 300 frames. */
    private static Intent saved() throws Exception {
        TakePicturesGifActivity activity = TakePicturesGifActivityTest.open();
        activity.findViewById(R.id.menuSave).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TakePicturesGifActivityTest.idle();
        // Robolectric only records the started service; the tests run it by hand.
        return shadowOf(activity).getNextStartedService();
    }

    @Test
    public void abortFromTheNotificationDuringEncodingLeavesNoFile() throws Exception {
        Intent intent = saved();

        Watched service = Robolectric.buildIntentService(Watched.class, intent).create().get();
        // Called directly on the test thread, so the Watched hook runs inside this call.
        service.onHandleIntent(intent);
        assertTrue(service.runningAtFirstNotice);
        // The file seen at the first notice has been removed by the abort.
        assertFalse(service.partial.exists());
        assertEquals(0, TakePicturesGifActivityTest.gifFolder().list().length);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The ongoing notification is gone once the run is aborted.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void makesTheOutputFolderWhenItIsGone() throws Exception {
        Intent intent = saved().putExtra("EXTRA_GIF_MAX", 2);
        // delete() succeeds only on an existing, empty folder, so this also checks that the folder
        // starts empty.
        assertTrue(TakePicturesGifActivityTest.gifFolder().delete());

        Robolectric.buildIntentService(CreateGifService.class, intent).create().get().onHandleIntent(intent);
        String[] made = TakePicturesGifActivityTest.gifFolder().list();
        // list() returns null for a missing folder; that case counts as 0, so the check fails on
        // the count instead of a NullPointerException.
        assertEquals(1, made == null ? 0 : made.length);
    }
}
