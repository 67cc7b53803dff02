/*
 * Checks that PictureActivity shows the photo of the Track it is given, and that it finishes with
 * a "Cannot load image" toast when the intent carries no Track.
 */
package com.telrilio.video_to_gif.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;

import com.polites.android.GestureImageView;
import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.TestMedia;
import com.telrilio.video_to_gif.model.MediaType;
import com.telrilio.video_to_gif.model.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PictureActivityTest {

    @Test
    public void showsThePhotoFullScreen() throws Exception {
        File pic = TestMedia.picture(TestMedia.folder("Pictures"), "full.png", 60, 40, Color.RED);
        Track track = new Track();
        // The activity reads the picture's path from the track's stream URL.
        track.setStreamUrl(pic.getPath());
        PictureActivity activity = Robolectric.buildActivity(PictureActivity.class, new Intent()
                .putExtra("EXTRA_TRACK", (Parcelable) track).putExtra("EXTRA_TYPE", MediaType.PHOTO)).setup().get();
        GestureImageView image = activity.findViewById(R.id.image);
        // The drawable is set after the bitmap loads, so the test polls until a red pixel appears.
        TestMedia.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1) == Color.RED);
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void closesWithAMessageWithoutATrack() {
        PictureActivity activity = Robolectric.buildActivity(PictureActivity.class,
                new Intent().putExtra("EXTRA_TYPE", MediaType.PHOTO)).setup().get();
        // The toast text is compared as a literal string, not through a resource id.
        assertEquals("Cannot load image", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
