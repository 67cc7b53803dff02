/*
 * Drives ImageEditActivity through Robolectric: open a file, tap the invert entry in the filter
 * strip, pick 160x120 in the resolution spinner, then save. A still picture is written as a JPEG
 * into the edited-images folder under Pictures. A GIF closes the screen and starts EditGifService
 * with an intent that carries the path, title, new size and filter; the test then runs that
 * service itself and decodes what it wrote. An unreadable file makes the activity finish during
 * onCreate with a toast.
 */
package com.telrilio.video_to_gif.image;

import static com.telrilio.video_to_gif.image.TakePicturesFromGifActivityTest.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Spinner;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.TestMedia;
import com.telrilio.video_to_gif.gif.GifDecoder;
import com.telrilio.video_to_gif.gif.GifDecoderTest;
import com.telrilio.video_to_gif.service.EditGifService;
import com.telrilio.video_to_gif.views.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class ImageEditActivityTest {

    /**
     * Position of the invert entry in the filter strip, also sent to the service as
     * FILTER_POSITION.
     */
    private static final int INVERT = 4;
    /** "160x120" in entries_resolution. */
    private static final int SIZE = 5;

    private static File out() {
        // Folder where saved pictures and edited GIFs are expected to appear.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "All Edited Images and GIF");
    }

    private static ActivityController<ImageEditActivity> build(File file, String size) {
        // The file path travels under EXTRA_INDEX and the starting size as a "WxH" string under
        // EXTRA_GIF_WIDTH.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .putExtra("EXTRA_INDEX", file.getPath()).putExtra("EXTRA_GIF_WIDTH", size);
        return Robolectric.buildActivity(ImageEditActivity.class, intent);
    }

    private static ImageEditActivity open(File file, String size) {
        return build(file, size).setup().get();
    }

    private static Bitmap shown(ImageEditActivity activity) {
        Drawable d = ((ImageView) activity.findViewById(R.id.image)).getDrawable();
        // null until a bitmap drawable is set, which lets the waits below poll for the preview
        // being ready.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** Taps the filter row, picks 160x120 and waits for the preview of both. */
    private static void chooseInvertAndSize(ImageEditActivity activity, int invertedColor) {
        HorizontalListView strip = activity.findViewById(R.id.hlvPicture);
        // The strip needs at least INVERT + 1 children, and a preview must be shown, before the
        // click can land on a loaded item.
        TestMedia.waitFor(() -> strip.getChildCount() > INVERT && shown(activity) != null);
        strip.performItemClick(strip.getChildAt(INVERT), INVERT, INVERT);
        ((Spinner) activity.findViewById(R.id.spinnerResolution)).setSelection(SIZE);
        // Inverting pure red (255, 0, 0) gives (0, 255, 255), which is cyan, so the caller passes
        // Color.CYAN for a red source.
        TestMedia.waitFor(() -> shown(activity).getWidth() == 160 && shown(activity).getPixel(80, 60) == invertedColor);
    }

    @Test
    public void savesFilteredResizedPictureAndClearRemovesTheFilter() throws Exception {
        File picture = TestMedia.picture(TestMedia.folder("DCIM/Camera"), "beach.png", 100, 80, Color.RED);
        ImageEditActivity activity = open(picture, "100x80");
        chooseInvertAndSize(activity, Color.CYAN);

        activity.findViewById(R.id.menuSave).performClick();
        TestMedia.waitFor(() -> activity.getString(R.string.msg_saved_pictures_success)
                .equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = out().listFiles();
        assertEquals(1, saved.length);
        // Saved names are the title, an underscore, digits and ".jpeg", such as beach_ followed by
        // a number.
        assertTrue(saved[0].getName().matches("beach_\\d+\\.jpeg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        // 160x120 comes from the spinner, not from the 100x80 the activity was opened with.
        assertEquals(160, jpeg.getWidth());
        assertEquals(120, jpeg.getHeight());
        // JPEG is lossy, so the pixel goes through assertColor rather than an exact comparison.
        assertColor(Color.CYAN, jpeg.getPixel(80, 60));

        activity.findViewById(R.id.menuClear).performClick();
        assertEquals(160, shown(activity).getWidth());
        // Clear drops the filter and brings back red but keeps the chosen size.
        assertEquals(Color.RED, shown(activity).getPixel(80, 60));
    }

    @Test
    public void savedGifIsReencodedByEditGifService() throws Exception {
        File gif = GifDecoderTest.gif(TestMedia.folder("Download"), "party.gif");
        ImageEditActivity activity = open(gif, "40x30");
        chooseInvertAndSize(activity, Color.CYAN);

        activity.findViewById(R.id.menuSave).performClick();
        // For a GIF, Save finishes the screen and leaves the work to the service started on the
        // next line.
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(EditGifService.class.getName(), intent.getComponent().getClassName());
        assertEquals(gif.getPath(), intent.getStringExtra("EXTRA_GIF_PATH"));
        assertEquals("party", intent.getStringExtra("EXTRA_GIF_TITLE"));
        assertTrue(intent.getBooleanExtra("EXTRA_GIF_IS_RESIZE", false));
        assertEquals(160, intent.getIntExtra("EXTRA_GIF_WIDTH", 0));
        // The size sent is the one chosen in the spinner, not the source's 40x30.
        assertEquals(120, intent.getIntExtra("EXTRA_GIF_HEIGTH", 0));
        assertEquals(INVERT, intent.getIntExtra("FILTER_POSITION", -1));

        // The job still writes when the output folder is gone by the time it runs.
        assertTrue(out().delete());
        // startCommand with flags 0 and start id 1 delivers the captured intent to the service
        // directly.
        Robolectric.buildService(EditGifService.class, intent).create().startCommand(0, 1);
        TestMedia.waitFor(() -> activity.getString(R.string.gif_created).equals(ShadowToast.getTextOfLatestToast()));
        File[] made = out().listFiles((dir, name) -> name.matches("party_\\d+_edited\\.gif"));
        assertEquals(1, made.length);
        GifDecoder decoder = GifDecoderTest.decode(new FileInputStream(made[0]));
        assertEquals(3, decoder.getFrameCount());
        // Inverting red, green and blue gives cyan, magenta and yellow, one per source frame.
        int[] inverted = {Color.CYAN, Color.MAGENTA, Color.YELLOW};
        for (int i = 0; i < 3; i++) {
            Bitmap frame = decoder.getFrame(i);
            assertEquals(160, frame.getWidth());
            assertEquals(120, frame.getHeight());
            assertColor(inverted[i], frame.getPixel(80, 60));
            // Each frame keeps the delay it had in the source GIF.
            assertEquals(GifDecoderTest.DELAYS[i], decoder.getDelay(i));
        }
    }

    @Test
    public void closesOnAnUnreadableFile() throws Exception {
        File file = new File(TestMedia.folder("DCIM/Camera"), "broken.jpg");
        try (FileWriter w = new FileWriter(file)) {
            w.write("no picture here");
        }
        // Finishing in onCreate, the screen is never shown.
        ImageEditActivity activity = build(file, "100x80").create().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.cannot_load_image), ShadowToast.getTextOfLatestToast());
    }
}
