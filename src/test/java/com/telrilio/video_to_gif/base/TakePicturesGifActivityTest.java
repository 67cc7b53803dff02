/*
 * Tests the GIF screen that picks a frame range of a video and hands it to CreateGifService.
 * open() encodes a small red clip with JCodec, starts the screen on it and drains the main looper;
 * it keeps the controller in a static so tests can close the screen. dragMaxTo() moves the max
 * thumb of the range bar by touch. The tests check the frame and seconds text, the resolution
 * dialog, the step buttons, the confirmation asked for a large range, a rate change restarting the
 * screen, the size estimate and shutdown during playback. One test also runs the service and
 * decodes the GIF it writes.
 */
package com.telrilio.video_to_gif.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.TestMedia;
import com.telrilio.video_to_gif.gif.GifDecoder;
import com.telrilio.video_to_gif.model.Track;
import com.telrilio.video_to_gif.service.CreateGifService;
import com.telrilio.video_to_gif.util.MyUtils;
import com.telrilio.video_to_gif.views.RangeSeekBar;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;

import wseemann.media.FFmpegMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class TakePicturesGifActivityTest {

    /** The controller of the screen open() opened last. */
    static ActivityController<TakePicturesGifActivity> controller;

    /** Opens the screen as the video player does, on a 3 s, 10 fps, 64x48 red video made here. */
    public static TakePicturesGifActivity open() throws Exception {
        File file = new File(TestMedia.folder("Movies"), "clip.mp4");
        // Thirty frames at 10 fps make the 3 s clip that matches EXTRA_POSITION 3000 below.
        SequenceEncoder enc = SequenceEncoder.createSequenceEncoder(file, 10);
        for (int i = 0; i < 30; i++) {
            Picture pic = Picture.create(64, 48, ColorSpace.RGB);
            byte[] d = pic.getPlaneData(0);
            // Every pixel gets the same byte triple, so each frame is one flat colour.
            for (int p = 0; p < d.length; p += 3) {
                d[p] = (byte) 127;
                d[p + 1] = d[p + 2] = (byte) -128;
            }
            enc.encodeNativeFrame(pic);
        }
        enc.finish();
        Track track = new Track();
        track.setName("clip");
        track.setStreamUrl(file.getPath());
        track.setAlbumId("64_48");
        Intent intent = new Intent().putExtra("EXTRA_TRACK", track).putExtra("EXTRA_INDEX", 0)
                .putExtra("EXTRA_POSITION", 3000);
        controller = Robolectric.buildActivity(TakePicturesGifActivity.class, intent).setup();
        TakePicturesGifActivity activity = controller.get();
        // Drains posted main-thread work so the screen has finished loading before the tests touch
        // it.
        idle();
        return activity;
    }

    /** Where CreateGifService writes. */
    public static File gifFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "All Images GIF From Video");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean isRed(int c) {
        // The thresholds leave room for colour drift through video and GIF encoding.
        return Color.red(c) > 245 && Color.green(c) < 10 && Color.blue(c) < 10;
    }

    /** Drags the max thumb of the 1..300 bar with the finger onto the frame. */
    private static void dragMaxTo(RangeSeekBar<Integer> bar, int frame) {
        // The 10 dp thumb radius in pixels; the track runs from r to the width minus r.
        float r = 10 * bar.getResources().getDisplayMetrics().density;
        // Maps frames 1..300 linearly onto the track: frame 1 gives r, frame 300 gives width - r,
        // and frame 10 gives r plus 9/299 of the track.
        float x = r + (frame - 1f) / 299 * (bar.getWidth() - 2 * r);
        long t = SystemClock.uptimeMillis();
        // The press lands at the right end, where the max thumb sits, and the release at x moves
        // the thumb there.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - r, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void framesOneToTenAtChosenSizeMakeATenFrameGif() throws Exception {
        TakePicturesGifActivity activity = open();
        dragMaxTo(activity.mRangeSeekBar, 10);
        // Frames 1 to 10 are 10 frames, one second at 10 fps.
        assertEquals("10 (1 Seconds)", ((TextView) activity.findViewById(R.id.info)).getText().toString());

        activity.findViewById(R.id.menuSetting).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.checkboxCustonResolution)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.editWidth)).setText("32");
        ((EditText) dialog.findViewById(R.id.editHeigth)).setText("24");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("GIF 32 x 24", ((TextView) activity.findViewById(R.id.infoResolution)).getText().toString());

        activity.findViewById(R.id.menuSave).performClick();
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(CreateGifService.class.getName(), intent.getComponent().getClassName());
        // The service gets the range, the rate and a list of frame times.
        assertEquals(1, intent.getIntExtra("EXTRA_GIF_MIN", 0));
        assertEquals(10, intent.getIntExtra("EXTRA_GIF_MAX", 0));
        assertEquals(10, intent.getIntExtra("EXTRA_GIF_FPS", 0));
        ArrayList<Integer> times = intent.getIntegerArrayListExtra("EXTRA_GIF_LIST_FRAMES");
        // Frame times step by 100 ms at 10 fps, so the tenth is 900 ms.
        assertEquals(900, (int) times.get(9));
        // Saving hands off to the service and closes the screen.
        assertTrue(activity.isFinishing());

        // The service runs on its own worker thread, as started.
        Robolectric.buildIntentService(CreateGifService.class, intent).create().startCommand(0, 1);
        File dir = gifFolder();
        // All three must hold: one file written, the service finished, and its toast shown.
        TestMedia.waitFor(() -> dir.list().length == 1 && !CreateGifService.isRunning()
                && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("GIF created", ShadowToast.getTextOfLatestToast());
        File gif = dir.listFiles()[0];
        assertTrue(gif.getName(), gif.getName().matches("clip_\\d+_videotoimagegif\\.gif"));
        GifDecoder decoder = new GifDecoder();
        decoder.read(new FileInputStream(gif));
        assertEquals(10, decoder.getFrameCount());
        // The last frame's delay of 100 matches the 10 fps rate.
        assertEquals(100, decoder.getDelay(9));
        Bitmap frame = decoder.getFrame(9);
        assertEquals(32, frame.getWidth());
        assertEquals(24, frame.getHeight());
        assertTrue(isRed(frame.getPixel(16, 12)));
    }

    @Test
    public void stepButtonsMoveTheLastMovedThumbWithinTheRange() throws Exception {
        TakePicturesGifActivity activity = open();
        View prev = activity.findViewById(R.id.prevButton), next = activity.findViewById(R.id.nextButton);
        // prev at the start leaves the min thumb at 1 because it cannot drop below the range; the
        // two next clicks then move it to 3.
        prev.performClick();
        next.performClick();
        next.performClick();
        dragMaxTo(activity.mRangeSeekBar, 10);
        // After the drag the max thumb is the last one moved, so next moves it from 10 to 11: 11 -
        // 3 + 1 = 9 frames, 0 whole seconds at 10 fps.
        next.performClick();
        assertEquals("9 (0 Seconds)", ((TextView) activity.findViewById(R.id.info)).getText().toString());
        activity.findViewById(R.id.menuSave).performClick();
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(3, intent.getIntExtra("EXTRA_GIF_MIN", 0));
        assertEquals(11, intent.getIntExtra("EXTRA_GIF_MAX", 0));
    }

    @Test
    public void moreThanHundredFramesAsksFirst() throws Exception {
        TakePicturesGifActivity activity = open();
        activity.findViewById(R.id.menuSave).performClick();
        // With the default full range of 300 frames, the save asks first and starts nothing.
        assertNull(shadowOf(activity).getNextStartedService());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming starts the service on the full range.
        assertEquals(300, shadowOf(activity).getNextStartedService().getIntExtra("EXTRA_GIF_MAX", 0));
    }

    @Test
    public void anotherRateRestartsTheScreenWithIt() throws Exception {
        TakePicturesGifActivity activity = open();
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((Spinner) activity.findViewById(R.id.spinnerSeconds)).setSelection(2);
        idle();
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        assertEquals(TakePicturesGifActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(2, MyUtils.getPrefInt(activity, "PREF_GIF_SECONDS", -1));
        TakePicturesGifActivity second = Robolectric.buildActivity(TakePicturesGifActivity.class, again).setup().get();
        idle();
        // The relaunched screen shows the range end for the new setting.
        assertEquals("450", ((TextView) second.findViewById(R.id.secondTo)).getText().toString());
    }

    @Test
    public void previewWithoutWidthSaysSoAndFullHdSizeIsEstimated() throws Exception {
        TakePicturesGifActivity activity = open();
        activity.findViewById(R.id.menuSetting).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.checkboxCustonResolution)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.editWidth)).setText("");
        // With an empty width no preview can be made: a toast says so, and the button stays for
        // another try.
        dialog.findViewById(R.id.previewButton).performClick();
        assertEquals(activity.getString(R.string.cannot_load_image), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.previewButton).getVisibility());

        ((EditText) dialog.findViewById(R.id.editWidth)).setText("1920");
        ((EditText) dialog.findViewById(R.id.editHeigth)).setText("1080");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Worked out: 300 × 1920 × 1080 × 4 = 2,488,320,000 bytes, over 7 is about 355,474,286,
        // and divided by 1,048,576 that is 339.0 MB.
        TextView size = activity.findViewById(R.id.infoSize);
        // 300 frames of 1920 x 1080 x 4 bytes, over 7.
        TestMedia.waitFor(() -> size.getText().toString().equals(" ~ 339.0 MB"));
    }

    @Test
    public void closingWhilePlayingStopsPollingAndReleasesTheVideo() throws Exception {
        TakePicturesGifActivity activity = open();
        // Playback is started so there is polling to stop.
        activity.findViewById(R.id.menuPlay).performClick();
        controller.pause().stop().destroy();
        // Advances the clock by two seconds, so any repeating poll would fire and schedule itself
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // ZERO means the main looper has nothing left scheduled.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // The released retriever yields no frame.
        assertNull(activity.mRetriever.getFrameAtTime(0, FFmpegMediaMetadataRetriever.OPTION_CLOSEST));
    }
}
