package com.telrilio.video_to_gif.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.telrilio.video_to_gif.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowVideoView;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreviewActivityTest.RecordingVideoView.class)
public class PreviewActivityTest {

    /** The host's VideoView shadow, keeping every seek. */
    @Implements(VideoView.class)
    public static class RecordingVideoView extends ShadowVideoView {
        static final List<Integer> seeks = new ArrayList<>();

        @Implementation
        protected void seekTo(int msec) {
            seeks.add(msec);
            super.seekTo(msec);
        }
    }

    @Test
    public void stepsTheVideoThroughThePositionsOfItsExtras() {
        RecordingVideoView.seeks.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("CurrentPlayPosition", 1).putExtra("CurrentSeconds", 2).putExtra("CurrentFrames", 4)
                .putExtra("MaxSeconds", 4).putExtra("Position", 10000).putExtra("VideoPath", "/sdcard/a.mp4");
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();

        VideoView video = activity.findViewById(R.id.video);
        assertEquals("/sdcard/a.mp4", ((ShadowVideoView) shadowOf(video)).getVideoPath());
        // Positions 9700, 9775, 9850, 9925 from frame 1 on: sought at once, then again through the handler.
        assertEquals(List.of(9775, 9850, 9925, 9775, 9850, 9925), RecordingVideoView.seeks);
    }
}
