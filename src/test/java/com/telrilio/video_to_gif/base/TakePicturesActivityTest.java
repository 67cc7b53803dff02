/*
 * Tests the frame strip opened on a video and the picture screen it opens. The strip lists frame
 * times around the start position at a spacing chosen in a spinner and shows the frames
 * MediaMetadataRetriever returns; a tapped frame opens TakePicturesPictureActivity for a result.
 * Saving there writes a JPEG to a public Pictures folder, and an OK result makes the strip screen
 * pass the file to the media scanner when it closes. Frames come through Robolectric's retriever
 * shadow; when none is registered, the strip has nothing to open.
 */
package com.telrilio.video_to_gif.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Pair;
import android.widget.*;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.TestMedia;
import com.telrilio.video_to_gif.image.TakePicturesPictureActivity;
import com.telrilio.video_to_gif.model.Track;
import com.telrilio.video_to_gif.views.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TakePicturesActivityTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * The video file only has to exist, so open() creates it empty; frames come from the retriever
     * shadow.
     */
    private final File video = new File(TestMedia.folder("Movies"), "clip.mp4");

    /** Opens the strip on the video at 10 s, the way the player does. */
    private ActivityController<TakePicturesActivity> open() throws Exception {
        video.createNewFile();
        Track track = new Track();
        // The slash in the name is dropped from the saved file name, which must match
        // "myclip_<digits>.jpeg".
        track.setName("my/clip");
        track.setStreamUrl(video.getPath());
        Intent intent = new Intent(app, TakePicturesActivity.class).putExtra("EXTRA_TRACK", track)
                .putExtra("EXTRA_INDEX", 10000).putExtra("EXTRA_POSITION", 60000);
        return Robolectric.buildActivity(TakePicturesActivity.class, intent).setup();
    }

    private static List<Object> times(HorizontalListView strip) {
        Adapter a = strip.getAdapter();
        return List.of(a.getItem(0), a.getItem(1), a.getItem(2));
    }

    /** The frame a row of the strip shows, once its tag holds it too. */
    @SuppressWarnings("unchecked")
    private static Bitmap frame(HorizontalListView strip, int child) {
        ImageView image = strip.getChildAt(child).findViewById(R.id.imageTakePicturesRow);
        // The tag's bitmap stays null until the row's frame is loaded, so a non-null result means
        // the shown drawable is the frame.
        return ((Pair<String, Bitmap>) image.getTag()).second == null ? null
                : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void stripShowsFramesAtChosenSpacingAndSavedFrameIsScannedOnClose() throws Exception {
        Uri uri = Uri.fromFile(video);
        // Frame times are in microseconds: 9,700,000 µs is 9700 ms, the first time the strip
        // lists.
        ShadowMediaMetadataRetriever.addFrame(app, uri, 9_700_000L, TestMedia.bitmap(32, 24, Color.RED));
        ShadowMediaMetadataRetriever.addFrame(app, uri, 9_800_000L, TestMedia.bitmap(32, 24, Color.GREEN));
        ActivityController<TakePicturesActivity> controller = open();
        TakePicturesActivity activity = controller.get();
        HorizontalListView strip = activity.findViewById(R.id.hlvTakePictures);

        TestMedia.waitFor(() -> strip.getCount() == 300);
        // The default spacing is 500 ms: 9700, 10200, 10700.
        assertEquals(List.of(9700, 10200, 10700), times(strip));
        ((Spinner) activity.findViewById(R.id.spinnerSeconds)).setSelection(3);
        TestMedia.waitFor(() -> times(strip).equals(List.of(9700, 9800, 9900))
                && strip.getChildCount() > 1 && frame(strip, 0) != null && frame(strip, 1) != null);
        assertEquals(Color.RED, frame(strip, 0).getPixel(5, 5));
        assertEquals(Color.GREEN, frame(strip, 1).getPixel(5, 5));
        // 9700 ms is shown in whole seconds, as 00:09.
        assertEquals("00:09", ((TextView) strip.getChildAt(0).findViewById(R.id.title)).getText().toString());

        strip.performItemClick(strip.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TakePicturesPictureActivity.class.getName(), next.intent.getComponent().getClassName());
        ActivityController<TakePicturesPictureActivity> picture =
                Robolectric.buildActivity(TakePicturesPictureActivity.class, next.intent).setup();
        picture.get().findViewById(R.id.save).performClick();
        TestMedia.waitFor(() -> picture.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picture.get()).getResultCode());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "All Images From Video");
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("myclip_\\d+\\.jpeg"));
        int pixel = BitmapFactory.decodeFile(saved[0].getPath()).getPixel(16, 12);
        // JPEG is lossy, so the centre pixel is only checked to be near pure red.
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) + Color.blue(pixel) < 20);
        picture.pause().stop().destroy();

        // Closing the strip scans the saved file only after the picture screen returns its OK
        // result.
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
    }

    @Test
    public void withoutAFrameNothingOpensNothingIsScannedAndThePictureScreenCloses() throws Exception {
        ActivityController<TakePicturesActivity> controller = open();
        HorizontalListView strip = controller.get().findViewById(R.id.hlvTakePictures);
        TestMedia.waitFor(() -> strip.getChildCount() > 0);
        strip.performItemClick(strip.getChildAt(0), 0, 0);
        // With no frame registered, the tapped row has no bitmap and nothing is started.
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        controller.pause().stop().destroy();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());

        // The picture screen takes its bitmap from this static; when it is null, the screen
        // finishes during setup.
        TakePicturesPictureActivity.mCurrentBitmap = null;
        assertTrue(Robolectric.buildActivity(TakePicturesPictureActivity.class).setup().get().isFinishing());
    }

    @Test
    public void pictureScreenMakesItsFolderOnTheFirstSave() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "All Images From Video");
        // The folder does not exist yet, so the save has to create it.
        assertFalse(folder.exists());
        TakePicturesPictureActivity.mCurrentBitmap = TestMedia.bitmap(8, 8, Color.RED);
        TakePicturesPictureActivity picture = Robolectric.buildActivity(TakePicturesPictureActivity.class).setup().get();
        picture.findViewById(R.id.save).performClick();
        TestMedia.waitFor(picture::isFinishing);
        assertEquals(1, folder.listFiles().length);
    }
}
