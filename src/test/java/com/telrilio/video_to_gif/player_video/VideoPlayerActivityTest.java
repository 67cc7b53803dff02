/*
 * Tests VideoPlayerActivity in Robolectric over three tiny jcodec-encoded videos. The videos are
 * flat red, green and blue, with durations of 30, 40 and 50 s registered for the host's player,
 * and each test opens them with the second one chosen. After setup, each test calls the surface
 * holder's callbacks by hand, because the host makes no surface. Helpers read the private mPlayer
 * by reflection and map its data source back to a name. They also render the playlist rows, with
 * "*" on the row whose background is blue_opacity, and find the single VideoControllerView in the
 * surface container. The static BaseActivity.isSwitchNextVideo, which decides what happens at the
 * end of a video, is put back to true after each test.
 */
package com.telrilio.video_to_gif.player_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.TestMedia;
import com.telrilio.video_to_gif.app.MySettings;
import com.telrilio.video_to_gif.base.BaseActivity;
import com.telrilio.video_to_gif.base.TakePicturesGifActivity;
import com.telrilio.video_to_gif.model.Track;
import com.telrilio.video_to_gif.submenu.MenuVideoActivity;
import com.telrilio.video_to_gif.views.HorizontalListView;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /**
     * A name's index is both its position in the playlist and the colour channel raised in its
     * frames.
     */
    private static final List<String> NAMES = List.of("red", "green", "blue");

    @After
    public void restoreSwitch() {
        // The flag is static and outlives a test, so one that clears it would change later tests.
        BaseActivity.isSwitchNextVideo = true;
    }

    /**
     * Kept so tests can drive the lifecycle and configuration changes of the opened activity; each
     * open() replaces it.
     */
    private ActivityController<VideoPlayerActivity> controller;

    /** Three short videos (30, 40 and 50 s for the host's player), the second one chosen. */
    private VideoPlayerActivity open() throws Exception {
        File dir = TestMedia.folder("Movies");
        ArrayList<Track> tracks = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File file = new File(dir, NAMES.get(i) + ".mp4");
            // Encodes at 10 frames per second; with three frames each file is a few tenths of a
            // second, while the host's player uses the durations registered below.
            SequenceEncoder enc = SequenceEncoder.createSequenceEncoder(file, 10);
            for (int f = 0; f < 3; f++) {
                Picture pic = Picture.create(16, 16, ColorSpace.RGB);
                byte[] d = pic.getPlaneData(0);
                for (int p = 0; p < d.length; p += 3) {
                    // -128 and 127 are the two ends of the signed byte range, so channel i is full
                    // and the other two empty in every pixel.
                    d[p] = d[p + 1] = d[p + 2] = -128;
                    d[p + i] = 127;
                }
                enc.encodeNativeFrame(pic);
            }
            enc.finish();
            // Durations are registered per path as 30000 + 10000 * i ms: red 30 s, green 40 s,
            // blue 50 s, with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                    new ShadowMediaPlayer.MediaInfo(30000 + 10000 * i, 0));
            Track t = new Track();
            // Ids are "10", "11" and "12"; the menu test expects "11" for green.
            t.setId(String.valueOf(10 + i));
            t.setName(NAMES.get(i));
            t.setStreamUrl(file.getPath());
            t.setAlbumId("16_16");
            tracks.add(t);
        }
        Intent intent = new Intent().putParcelableArrayListExtra("EXTRA_VIDEOS", tracks)
                .putExtra("EXTRA_POSITION", 1);
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        VideoPlayerActivity a = controller.get();
        // The surface callbacks run after setup, as they would once the view is laid out on a
        // phone.
        newSurface(a);
        return a;
    }

    /** The host makes no surface of its own: tell the holder's callbacks one exists, as a phone does. */
    private static void newSurface(VideoPlayerActivity a) {
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) a.findViewById(R.id.videoSurface)).getFakeSurfaceHolder();
        // Loops over a copy, so a callback that adds or removes callbacks cannot break the
        // iteration.
        for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
            cb.surfaceCreated(holder);
        }
        // Runs whatever the callbacks posted, such as starting playback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From here a call the player refuses in its state fails the test, as it fails on a phone. */
    private static void strict(VideoPlayerActivity a) {
        // Under ASSERT the shadow fails the test when a call is made in a player state that does
        // not allow it.
        shadowOf(player(a)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
    }

    private static MediaPlayer player(VideoPlayerActivity a) {
        // Found by field name, so renaming mPlayer breaks every test here.
        return ReflectionHelpers.getField(a, "mPlayer");
    }

    /** Name of the video the player holds. */
    private static String playing(VideoPlayerActivity a) {
        DataSource source = shadowOf(player(a)).getDataSource();
        for (String name : NAMES) {
            if (DataSource.toDataSource(new File(TestMedia.folder("Movies"), name + ".mp4").getPath()).equals(source)) {
                return name;
            }
        }
        // Null when the source is none of the three videos, so a name check then fails.
        return null;
    }

    private static HorizontalListView strip(VideoPlayerActivity a) {
        return a.findViewById(R.id.hlv);
    }

    /** Rows of the playlist, and which one is marked as playing. */
    private static String rows(VideoPlayerActivity a) {
        ListAdapter adapter = strip(a).getAdapter();
        int marked = a.getResources().getColor(R.color.blue_opacity);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            android.view.View row = adapter.getView(i, null, strip(a));
            // Assumes each row's background is a ColorDrawable; any other background throws
            // ClassCastException.
            boolean on = ((ColorDrawable) row.getBackground()).getColor() == marked;
            sb.append(on ? "*" : "").append(((TextView) row.findViewById(R.id.name)).getText()).append(' ');
        }
        // For example "*green blue red" means green is marked; trimming drops the final space.
        return sb.toString().trim();
    }

    /** The controller the player attached over the video. */
    private static VideoControllerView controller(VideoPlayerActivity a) {
        ViewGroup container = a.findViewById(R.id.videoSurfaceContainer);
        VideoControllerView found = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof VideoControllerView) {
                assertTrue("one controller", found == null);
                found = (VideoControllerView) container.getChildAt(i);
            }
        }
        return found;
    }

    private static void click(VideoPlayerActivity a, int id) {
        controller(a).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensOnChosenVideoWithListRotatedAndShowsTimes() throws Exception {
        // A stored volume of 30 should reach the player as 30 / 100 = 0.3 and set the volume seek
        // bar to 30.
        MySettings.instance.setPlayerVolumVideo(RuntimeEnvironment.getApplication(), 30);
        VideoPlayerActivity a = open();
        assertEquals("green", playing(a));
        assertTrue(player(a).isPlaying());
        assertEquals(0.3f, shadowOf(player(a)).getLeftVolume(), 0.001);
        assertEquals(30, ((SeekBar) controller(a).findViewById(R.id.volumSeekBar)).getProgress());
        // The list is rotated to start at the chosen video, so green comes first and is marked.
        assertEquals("*green blue red", rows(a));
        // A touch shows the controls over the video with the times of the video.
        a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(controller(a).isShowing());
        // After 2.1 s the end time shows the 40000 ms duration as "0:40", and the current time
        // shows 2100 ms as "0:02".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("0:40", ((TextView) controller(a).findViewById(R.id.time)).getText().toString());
        assertEquals("0:02", ((TextView) controller(a).findViewById(R.id.time_current)).getText().toString());
        assertEquals(40000, ((SeekBar) controller(a).findViewById(R.id.mediacontroller_progress)).getMax());
        // At about 5.1 s since the touch, the controls have hidden themselves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(controller(a).isShowing());
    }

    @Test
    public void nextAndPreviousChangeTrackAndMarkedRowAndCloseAfterLast() throws Exception {
        VideoPlayerActivity a = open();
        // Next follows the rotated list green, blue, red, so red is the last video.
        click(a, R.id.nextButton);
        assertEquals("blue", playing(a));
        assertTrue(player(a).isPlaying());
        // The row order stays as it is and only the mark moves.
        assertEquals("green *blue red", rows(a));
        click(a, R.id.prevButton);
        assertEquals("green", playing(a));
        assertEquals("*green blue red", rows(a));
        click(a, R.id.nextButton);
        click(a, R.id.nextButton);
        assertEquals("red", playing(a));
        assertFalse(a.isFinishing());
        // Next on the last video finishes the activity instead of wrapping around.
        click(a, R.id.nextButton);
        assertTrue(a.isFinishing());
        // Teardown after finishing must make no call the player's state forbids.
        strict(a);
        controller.pause().stop().destroy();
    }

    @Test
    public void playlistRowPlaysThatVideoAndNextContinuesFromIt() throws Exception {
        VideoPlayerActivity a = open();
        click(a, R.id.playlist);
        assertEquals(android.view.View.VISIBLE, strip(a).getVisibility());
        // Position 2 of the rotated list is red; no row view is passed.
        strip(a).performItemClick(null, 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("red", playing(a));
        assertEquals("green blue *red", rows(a));
        // Choosing a row hides the playlist again.
        assertEquals(android.view.View.GONE, strip(a).getVisibility());
        click(a, R.id.nextButton);
        // Red is last in the rotated list, so Next closes the screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void playPauseAndTenSecondStepsMoveThePlayer() throws Exception {
        VideoPlayerActivity a = open();
        // The same button pauses while playing and plays while paused.
        click(a, R.id.pause);
        assertFalse(player(a).isPlaying());
        shadowOf(player(a)).setCurrentPosition(15000);
        // A step forward adds 10 s: 15000 becomes 25000 ms.
        click(a, R.id.ffwd);
        assertEquals(25000, player(a).getCurrentPosition());
        // The current time label updates only on a later tick, so a second passes before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("0:25", ((TextView) controller(a).findViewById(R.id.time_current)).getText().toString());
        click(a, R.id.rew);
        click(a, R.id.rew);
        // Two steps back from 25000 ms, of 10 s each, give 5000 ms.
        assertEquals(5000, player(a).getCurrentPosition());
        click(a, R.id.pause);
        assertTrue(player(a).isPlaying());
    }

    @Test
    public void turningThePhoneKeepsTheVideoAndPosition() throws Exception {
        VideoPlayerActivity a = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        // The same instance after two configuration changes shows the activity was not recreated.
        assertSame(a, controller.get());
        assertEquals("green", playing(a));
        assertTrue(player(a).isPlaying());
        // Playback continues from about 3 s, give or take 100 ms.
        assertEquals(3000, player(a).getCurrentPosition(), 100);
    }

    @Test
    public void repeatSetsLooping() throws Exception {
        VideoPlayerActivity a = open();
        click(a, R.id.repeat);
        assertTrue(player(a).isLooping());
        click(a, R.id.repeat);
        assertFalse(player(a).isLooping());
    }

    @Test
    public void takePicturesOpensGifMakerAtThePausedPosition() throws Exception {
        VideoPlayerActivity a = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Taking pictures pauses playback and starts the GIF maker.
        click(a, R.id.takePictures);
        assertFalse(player(a).isPlaying());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TakePicturesGifActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("green", ((Track) next.getParcelableExtra("EXTRA_TRACK")).getName());
        // EXTRA_INDEX carries the paused position (3000 ms) and EXTRA_POSITION carries the
        // duration (40000 ms).
        assertEquals(3000, next.getIntExtra("EXTRA_INDEX", -1));
        assertEquals(40000, next.getIntExtra("EXTRA_POSITION", -1));
        // Back from that screen on a new surface, Play goes on from the same place.
        strict(a);
        // Returns to the screen through pause, stop, restart and resume; in strict mode none of
        // these may make a forbidden player call.
        controller.pause().stop().restart().resume();
        newSurface(a);
        click(a, R.id.pause);
        assertTrue(player(a).isPlaying());
        // Play goes on from the 3000 ms where it was paused.
        assertEquals(3000, player(a).getCurrentPosition());
    }

    @Test
    public void menuOpensVideoMenuWithTrackId() throws Exception {
        VideoPlayerActivity a = open();
        click(a, R.id.menu);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MenuVideoActivity.class.getName(), next.getComponent().getClassName());
        // The menu gets the id of the playing track, "11" for green.
        assertEquals("11", next.getStringExtra("EXTRA_TRACK"));
    }

    @Test
    public void endOfVideoMovesToNextOnlyWhenSwitchIsOn() throws Exception {
        BaseActivity.isSwitchNextVideo = false;
        VideoPlayerActivity a = open();
        // 41 s passes the 40 s end of green; with the switch off the player stops on green.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertEquals("green", playing(a));
        assertFalse(player(a).isPlaying());

        BaseActivity.isSwitchNextVideo = true;
        // A fresh activity is opened, which replaces the stored controller.
        a = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertEquals("blue", playing(a));
        assertTrue(player(a).isPlaying());
        // With the switch on, the next video in the rotated list, blue, starts and its row is
        // marked.
        assertEquals("green *blue red", rows(a));
    }
}
