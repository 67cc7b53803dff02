/*
 * Checks that VideoCursorAdapter binds one MediaStore video row in each of the two video layouts.
 * Each row must show the title and a minutes:seconds time, and its menu button must start
 * MenuVideoActivity with the video's id as a string extra.
 */
package com.telrilio.video_to_gif.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.provider.MediaStore.Video;
import android.view.View;
import android.widget.*;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.TestMedia;
import com.telrilio.video_to_gif.app.MySettings;
import com.telrilio.video_to_gif.submenu.MenuVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class VideoCursorAdapterTest {

    @Test
    public void listAndGridRowsBindTitleTimeAndAMenuButtonOpeningTheVideoMenu() {
        TestMedia.registerProvider();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentValues v = new ContentValues();
        v.put(Video.Media.TITLE, "Trip");
        v.put(Video.Media.DATA, "/sdcard/Movies/Trip.mp4");
        // Duration is in milliseconds: 93000 ms is 93 s, one minute and 33 seconds, which is the
        // "1:33" the time view must show.
        v.put(Video.Media.DURATION, 93000);
        long id = ContentUris.parseId(activity.getContentResolver().insert(Video.Media.EXTERNAL_CONTENT_URI, v));

        // MySettings.layoutVideo is a static that the adapter reads, so it is set before each
        // adapter is built; the loop covers values 0 and 1 over the same inserted row.
        for (int layout = 0; layout < 2; layout++) {
            MySettings.layoutVideo = layout;
            VideoCursorAdapter adapter = new VideoCursorAdapter(activity, R.layout.row_video, null,
                    new String[0], new int[0], false, null);
            Cursor cursor = activity.getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            adapter.swapCursor(cursor);
            // getView(0, …) builds and binds the first and only row, as the list would.
            View row = adapter.getView(0, null, new FrameLayout(activity));

            assertEquals("Trip", ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertEquals("1:33", ((TextView) row.findViewById(R.id.time)).getText().toString());
            row.findViewById(R.id.menuButton).performClick();
            Intent menu = shadowOf(activity).getNextStartedActivity();
            assertEquals(MenuVideoActivity.class.getName(), menu.getComponent().getClassName());
            // The id parsed from the insert Uri must come back as the EXTRA_TRACK string, which
            // ties the menu to this video.
            assertEquals(String.valueOf(id), menu.getStringExtra("EXTRA_TRACK"));
        }
    }
}
