/*
 * Drives the filter preview that the GIF screen opens, from start to result, in Robolectric. The
 * GIF screen is opened through TakePicturesGifActivityTest, and its settings dialog's preview
 * button is tapped. The activity-for-result request that follows is captured, and
 * PreviewPicturesActivity is built by hand from its intent. A pixel read from the shown bitmap
 * tells the unfiltered red frame from the grey one that the first filter gives. The result intent
 * is then handed back to the GIF screen, which must keep the filter as "last_filter" and pass it
 * to the service that Save starts.
 */
package com.telrilio.video_to_gif.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.base.TakePicturesGifActivity;
import com.telrilio.video_to_gif.base.TakePicturesGifActivityTest;
import com.telrilio.video_to_gif.TestMedia;
import com.telrilio.video_to_gif.util.MyUtils;
import com.telrilio.video_to_gif.views.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreviewPicturesActivityTest {

    /**
     * Reads the pixel at (32, 24) of the bitmap in the view; the view must hold a BitmapDrawable
     * at least 33 by 25 pixels, or the cast or getPixel throws.
     */
    private static int shown(ImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(32, 24);
    }

    /** Taps the first filter, black and white, and waits for the filtered frame. */
    private static void tapFirst(HorizontalListView strip) {
        // Pending work runs first, so the strip has its child rows before the first one is taken.
        TakePicturesGifActivityTest.idle();
        strip.performItemClick(strip.getChildAt(0), 0, 0);
        // The strip hides at once on a tap and shows again only when the filtered frame is ready,
        // so its return to VISIBLE is the signal to wait for.
        assertEquals(View.GONE, strip.getVisibility());
        TestMedia.waitFor(() -> strip.getVisibility() == View.VISIBLE);
    }

    @Test
    public void filterTapShowsItCancelRestoresOkReturnsIt() throws Exception {
        TakePicturesGifActivity gif = TakePicturesGifActivityTest.open();
        gif.findViewById(R.id.menuSetting).performClick();
        TakePicturesGifActivityTest.idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.previewButton).performClick();
        // The preview is started for a result asynchronously, so the test polls until the start is
        // recorded; the get call below then takes it off the queue.
        TestMedia.waitFor(() -> shadowOf(gif).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(gif).getNextStartedActivityForResult();

        // Robolectric records the start but does not launch the activity, so the preview is built
        // from the captured intent.
        PreviewPicturesActivity preview = Robolectric.buildActivity(PreviewPicturesActivity.class, request.intent)
                .setup().get();
        TakePicturesGifActivityTest.idle();
        ImageView image = preview.findViewById(R.id.image);
        HorizontalListView strip = preview.findViewById(R.id.hlvPicture);
        assertTrue(TakePicturesGifActivityTest.isRed(shown(image)));

        tapFirst(strip);
        int c = shown(image);
        // A darkish grey has three equal channels, with red under 150: 0xFF4C4C4C (76 each)
        // passes, while 0xFFFF0000 fails both checks.
        assertTrue(Color.red(c) < 150 && Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));

        // Cancel leaves the preview open and puts the unfiltered frame back.
        preview.findViewById(R.id.cancelButton).performClick();
        assertTrue(TakePicturesGifActivityTest.isRed(shown(image)));

        // The filter is tapped again because Cancel dropped it.
        tapFirst(strip);
        preview.findViewById(R.id.okButton).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        Intent result = shadowOf(preview).getResultIntent();
        // A default of -1 makes a missing extra fail the check, since the first filter is position
        // 0.
        assertEquals(0, result.getIntExtra(TakePicturesGifActivity.FILTER_POSITION, -1));

        // Back on the GIF screen the filter is kept and offered as the last one.
        shadowOf(gif).receiveResult(request.intent, Activity.RESULT_OK, result);
        // The returned position is stored in the global preferences under "last_filter".
        assertEquals(0, MyUtils.getGlobalPrefInt(gif, "last_filter", -1));
        gif.findViewById(R.id.menuSave).performClick();
        // Confirms the save dialog; the started service is only recorded, not run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TakePicturesGifActivityTest.idle();
        assertEquals(0, shadowOf(gif).getNextStartedService().getIntExtra(TakePicturesGifActivity.FILTER_POSITION, -1));
    }
}
