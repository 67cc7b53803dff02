/*
 * Tests SetupService, which writes video cover images into the app's private "covers" folder. It
 * also sends an ACTION_UPDATE_PLAYING_ROW broadcast. Two empty mp4 files are scanned into the
 * provider, and only the good one gets size, duration and a frame from the host's retriever. The
 * first run must make one blue cover and send one broadcast. After the bad video becomes readable
 * and the cover's modification time is set back, a second run must make no new cover, leave the
 * good cover untouched and send one more broadcast.
 */
package com.telrilio.video_to_gif.service;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.graphics.*;

import com.telrilio.video_to_gif.TestMedia;
import com.telrilio.video_to_gif.util.MyImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SetupServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Gives the host's retriever a 64x48 video of 2 s whose middle frame has the colour. */
    private static void playable(File video, int color) {
        // The fake metadata is keyed by the absolute path.
        String path = video.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION, "2000");
        // The frame is placed at 1_000_000 µs, that is 1 s, the middle of the 2000 ms video.
        ShadowMediaMetadataRetriever.addFrame(path, 1_000_000L, TestMedia.bitmap(64, 48, color));
    }

    private void run() {
        Intent intent = new Intent(app, SetupService.class);
        // The service is created and its work called directly on the test thread, so the work is
        // done when this returns.
        Robolectric.buildIntentService(SetupService.class, intent).create().get().onHandleIntent(intent);
    }

    private long broadcasts() {
        // Counts every matching broadcast since the test began, so the count adds up across runs.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "ACTION_UPDATE_PLAYING_ROW".equals(i.getAction())).count();
    }

    @Test
    public void coversEachVideoOnceAndNeverRetriesAFailedOne() throws Exception {
        TestMedia.registerProvider();
        File dir = TestMedia.folder("Movies");
        File good = new File(dir, "good.mp4");
        File bad = new File(dir, "bad.mp4");
        good.createNewFile();
        bad.createNewFile();
        playable(good, Color.BLUE);
        TestMedia.scan(dir);
        // getDir creates the private folder if it does not exist.
        File covers = app.getDir("covers", Context.MODE_PRIVATE);

        run();
        // The cover's name comes from MyImageUtil.getVideoFilename of the video's absolute path.
        File cover = new File(covers, MyImageUtil.getVideoFilename(good.getAbsolutePath()));
        assertEquals(1, covers.listFiles().length);
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(cover.getPath()).getPixel(10, 10));
        assertEquals(1, broadcasts());

        // The bad video now has a frame too, but it failed once; the good one has its cover.
        playable(bad, Color.RED);
        // An old time is set, so a rewrite of the cover would show as a changed modification time.
        cover.setLastModified(1000L);
        run();
        assertEquals(1, covers.listFiles().length);
        // An unchanged time shows the existing cover was not written again.
        assertEquals(1000L, cover.lastModified());
        // Each run sends one broadcast, so two runs give 2.
        assertEquals(2, broadcasts());
    }
}
