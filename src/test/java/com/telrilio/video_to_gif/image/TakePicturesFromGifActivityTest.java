/*
 * Tests TakePicturesFromGifActivity, which gets the path of a GIF file in the "EXTRA_INDEX" extra.
 * The first test builds a clip with GifDecoderTest.gif and waits until Save has a click listener.
 * It stops the playback that started by itself and steps through frames with Next and Prev,
 * checking the seek bar and a pixel. It then saves the shown frame and expects exactly one JPEG
 * named clip_<digits>.jpeg in the public Pictures folder "All Images From GIF". The second test
 * gives the activity a text file named .gif and expects it to close with the cannot-open toast.
 */
package com.telrilio.video_to_gif.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.TestMedia;
import com.telrilio.video_to_gif.gif.GifDecoderTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class TakePicturesFromGifActivityTest {

    /**
     * The path travels as a string extra; setup() takes the activity through create, start and
     * resume before the test touches it.
     */
    private static TakePicturesFromGifActivity open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakePicturesFromGifActivity.class)
                .putExtra("EXTRA_INDEX", file.getPath());
        return Robolectric.buildActivity(TakePicturesFromGifActivity.class, intent).setup().get();
    }

    /** Near the colour, as JPEG leaves it. */
    static void assertColor(int expected, int actual) {
        // Sums the absolute channel differences: expected 0xFF00FF00 against actual 0xFF05F803
        // gives 5 + 7 + 3 = 15, under the limit of 30, so it passes.
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        // The message shows both colours in hex so a failure says how far off the pixel was.
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), d < 30);
    }

    @Test
    public void stepsThroughFramesAndSavesTheShownOne() throws Exception {
        TakePicturesFromGifActivity activity = open(GifDecoderTest.gif(TestMedia.folder("Download"), "clip.gif"));
        // A listener on Save is the sign that loading has finished and the frame count is known.
        TestMedia.waitFor(() -> activity.findViewById(R.id.menuSave).hasOnClickListeners());
        // For this clip the end label reads "3".
        assertEquals("3", ((TextView) activity.findViewById(R.id.secondTo)).getText().toString());

        // Play stops the playback that started by itself; steps are checked once its loop has ended.
        activity.findViewById(R.id.menuPlay).performClick();
        // The private field is read by reflection, so renaming mExecutor breaks this test.
        Field field = TakePicturesFromGifActivity.class.getDeclaredField("mExecutor");
        field.setAccessible(true);
        // An empty task is queued behind the playback loop; the test takes its completion as the
        // loop having ended before any step is checked.
        Future<?> loopEnded = ((ExecutorService) field.get(activity)).submit(() -> { });
        TestMedia.waitFor(loopEnded::isDone);

        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        activity.findViewById(R.id.nextButton).performClick();
        activity.findViewById(R.id.nextButton).performClick();
        // Seek bar progress counts frames: two Next taps give 2, and one Prev then gives 1.
        assertEquals(2, seekBar.getProgress());
        activity.findViewById(R.id.prevButton).performClick();
        assertEquals(1, seekBar.getProgress());
        ImageView image = activity.findViewById(R.id.imageview);
        // The in-memory frame is compared exactly; only the JPEG below needs the tolerance of
        // assertColor.
        assertEquals(Color.GREEN, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(20, 15));

        activity.findViewById(R.id.menuSave).performClick();
        // Saving completes in the background, so the test polls for the success toast.
        TestMedia.waitFor(() -> activity.getString(R.string.msg_saved_pictures_success)
                .equals(ShadowToast.getTextOfLatestToast()));
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "All Images From GIF");
        File[] saved = dir.listFiles();
        // Exactly one file is expected, so leftovers in this folder would fail the test.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("clip_\\d+\\.jpeg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(40, jpeg.getWidth());
        // JPEG compression shifts colours slightly, so the saved pixel is checked for nearness to
        // green, not equality.
        assertColor(Color.GREEN, jpeg.getPixel(20, 15));
    }

    @Test
    public void closesOnAFileThatIsNoGif() throws Exception {
        File file = new File(TestMedia.folder("Download"), "fake.gif");
        // Text content under a .gif name, so only decoding can reject it.
        try (FileWriter w = new FileWriter(file)) {
            w.write("just some text");
        }
        TakePicturesFromGifActivity activity = open(file);
        // The activity finishes itself once decoding fails, so the test polls for that.
        TestMedia.waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.msg_cannot_open_file), ShadowToast.getTextOfLatestToast());
    }
}
