/*
 * Drives the main screen over images placed in the MediaStore and checks the album spinner and
 * image grid it fills. start() waits until the spinner has an adapter and the grid has at least
 * one row, so callers see loaded data. grid() and titles() read the grid back as the titles in the
 * cursor rows of its adapter. The second test holds back the album load and runs it after the main
 * fragment is removed, and passes as long as nothing throws.
 */
package com.telrilio.video_to_gif.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.Spinner;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.TestMedia;
import com.telrilio.video_to_gif.model.AlbumsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** Starts the app the way the launcher does, on the given media already in the MediaStore. */
    public static BaseActivity start() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        final Spinner spinner = activity.findViewById(R.id.spinnerType);
        // Loading finishes later, so the screen is polled rather than read at once; the count
        // check also keeps start() from returning on a still-empty grid.
        TestMedia.waitFor(() -> spinner.getAdapter() != null && grid(activity) != null
                && grid(activity).getAdapter() != null && grid(activity).getAdapter().getCount() > 0);
        return activity;
    }

    public static AbsListView grid(BaseActivity activity) {
        return activity.findViewById(R.id.grid);
    }

    public static List<String> titles(AbsListView grid) {
        List<String> titles = new ArrayList<>();
        Adapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each grid item is a cursor positioned on that row and is read through its "title"
            // column.
            android.database.Cursor c = (android.database.Cursor) adapter.getItem(i);
            titles.add(c.getString(c.getColumnIndex("title")));
        }
        return titles;
    }

    @Test
    public void startShowsAlbumsAndEveryPicture() throws Exception {
        TestMedia.registerProvider();
        File camera = TestMedia.folder("DCIM/Camera");
        File shots = TestMedia.folder("Pictures/Shots");
        TestMedia.picture(camera, "beach.jpg", 40, 30, Color.BLUE);
        TestMedia.picture(camera, "forest.png", 30, 40, Color.GREEN);
        TestMedia.picture(shots, "screen.png", 20, 20, Color.RED);
        // camera is DCIM/Camera, so two parents up is the common root, and the scan reaches both
        // folders.
        TestMedia.scan(camera.getParentFile().getParentFile());

        BaseActivity activity = start();

        Spinner spinner = activity.findViewById(R.id.spinnerType);
        List<String> albums = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            AlbumsModel album = (AlbumsModel) spinner.getAdapter().getItem(i);
            // The first two spinner entries are compared by name only; folder albums add their
            // picture count, two for Camera and one for Shots.
            albums.add(i < 2 ? album.name : album.name + " " + album.count);
        }
        assertEquals(List.of("All images", "Animation GIF", "Camera 2", "Shots 1"), albums);
        List<String> titles = titles(grid(activity));
        assertEquals(3, titles.size());
        assertTrue(titles.containsAll(List.of("beach", "forest", "screen")));
    }

    @Test
    public void albumsLoadedAfterTheMainScreenIsGoneReachNothing() {
        List<Runnable> work = new ArrayList<>();
        // Background tasks are queued in work instead of run, so the load can be released at a
        // chosen moment.
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.getFragmentManager().beginTransaction()
                .remove(activity.getFragmentManager().findFragmentById(R.id.main)).commitNow();
        // Exactly one task is queued by the time the fragment is gone.
        assertEquals(1, work.size());
        // Running it and then draining the main looper delivers its result after the fragment is
        // removed; the test passes if that throws nothing.
        work.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
