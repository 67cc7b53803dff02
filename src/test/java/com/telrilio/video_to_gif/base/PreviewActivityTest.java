/*
 * Opens the preview screen with play-position extras and records each position it seeks to through
 * a VideoView shadow. The test checks that setup returns before all steps have run, that the video
 * path reaches the VideoView, and which three positions are sought first.
 */
package com.telrilio.video_to_gif.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowVideoView;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreviewActivityTest.RecordingVideoView.class)
public class PreviewActivityTest {

    /** The host's VideoView shadow, keeping every seek. */
    @Implements(VideoView.class)
    public static class RecordingVideoView extends ShadowVideoView {
        /**
         * Static so the test can read what the shadow records; it outlives a single test, hence
         * the clear at the start.
         */
        static final List<Integer> seeks = new ArrayList<>();

        @Implementation
        protected void seekTo(int msec) {
            seeks.add(msec);
            // Delegates so the stock shadow still tracks the position.
            super.seekTo(msec);
        }
    }

    @Test
    public void stepsTheVideoThroughThePositionsOfItsExtrasWithoutHoldingTheScreen() {
        RecordingVideoView.seeks.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("CurrentPlayPosition", 1).putExtra("CurrentSeconds", 0).putExtra("CurrentFrames", 1000)
                .putExtra("MaxSeconds", 1000).putExtra("Position", 10000).putExtra("VideoPath", "/sdcard/a.mp4");
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        // 999 steps of 40 ms take 40 s; the screen is up long before they end.
        assertTrue(RecordingVideoView.seeks.size() < 999);

        VideoView video = controller.get().findViewById(R.id.video);
        assertEquals("/sdcard/a.mp4", ((ShadowVideoView) shadowOf(video)).getVideoPath());
        // Positions 9700, 9900, 10100, ... from frame 1 on, each sought once through the handler.
        TestMedia.waitFor(() -> RecordingVideoView.seeks.size() >= 3);
        assertEquals(List.of(9900, 10100, 10300), RecordingVideoView.seeks.subList(0, 3));
        // Takes the screen through its full shutdown once the checks are done.
        controller.pause().stop().destroy();
    }
}
