/*
 * Tests the all-images screen opened by BaseActivityTest.start over five scanned pictures in three
 * DCIM folders. The album spinner and the grid's filter text narrow what the grid shows; a tap
 * opens ImagePagerActivity with the whole list and the tapped position; and a long press enters a
 * selection mode where taps select and Delete removes both files and provider rows. setUp gives
 * each file its own modification time, so the newest-first grid order is fixed. Every test goes
 * through the main-looper helpers and TestMedia.waitFor, because loading and deleting do not
 * finish synchronously.
 */
package com.telrilio.video_to_gif.image;

import static com.telrilio.video_to_gif.base.BaseActivityTest.grid;
import static com.telrilio.video_to_gif.base.BaseActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.TestMedia;
import com.telrilio.video_to_gif.base.BaseActivity;
import com.telrilio.video_to_gif.base.BaseActivityTest;
import com.telrilio.video_to_gif.model.AlbumsModel;
import com.telrilio.video_to_gif.model.Track;
import com.telrilio.video_to_gif.submenu.MenuImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagesMediaTest {

    /** Newest first: beach, forest (Camera), dance.gif (Fun), screen (Shots), wave.gif (Fun). */
    private File beach, forest, dance, screen, wave;
    /**
     * Started fresh in setUp for every test, after the pictures have been scanned.
     */
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        TestMedia.registerProvider();
        File camera = TestMedia.folder("DCIM/Camera");
        beach = TestMedia.picture(camera, "beach.jpg", 40, 30, Color.BLUE);
        forest = TestMedia.picture(camera, "forest.png", 30, 40, Color.GREEN);
        dance = TestMedia.picture(TestMedia.folder("DCIM/Fun"), "dance.gif", 20, 20, Color.RED);
        wave = TestMedia.picture(TestMedia.folder("DCIM/Fun"), "wave.gif", 20, 20, Color.RED);
        screen = TestMedia.picture(TestMedia.folder("DCIM/Shots"), "screen.png", 20, 20, Color.BLACK);
        // Times rise by 10 s in the listed order: wave gets 1_600_000_010_000 and beach
        // 1_600_000_050_000, so beach is newest and wave oldest.
        long t = 1_600_000_000_000L;
        for (File f : new File[] {wave, screen, dance, forest, beach}) {
            f.setLastModified(t += 10_000);
        }
        // Scanning the parent DCIM folder indexes Camera, Fun and Shots together.
        TestMedia.scan(camera.getParentFile());
        activity = BaseActivityTest.start();
    }

    private void pick(String album, List<String> expected) {
        Spinner spinner = activity.findViewById(R.id.spinnerType);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // The loop does not stop at a match, so if two albums shared a name the last one would
            // be selected.
            if (((AlbumsModel) spinner.getAdapter().getItem(i)).name.equals(album)) {
                spinner.setSelection(i);
            }
        }
        // The grid's adapter can be null until loading starts, so it is checked before its titles
        // are read.
        TestMedia.waitFor(() -> grid(activity).getAdapter() != null && titles(grid(activity)).equals(expected));
    }

    private void tap(int position) {
        AbsListView grid = grid(activity);
        // performItemClick needs the child view, its position and the item id, the same values a
        // real tap would report.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        TestMedia.waitFor(() -> true);
    }

    /** A real long press: down, hold past the long-press timeout, up. */
    private void longPress(int position) {
        AbsListView grid = grid(activity);
        View child = grid.getChildAt(position);
        // The touch point is the centre of the child, given in the grid's coordinates.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Running the main looper past the long-press timeout lets the long-click fire before
        // ACTION_UP arrives, as it does for a finger that is held down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        // The up event keeps the same down time, so the grid treats both events as one gesture.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        TestMedia.waitFor(() -> true);
    }

    private List<String> rows() {
        // Reads the provider directly, sorted by title, so deletions are checked in the database
        // and not only in the grid.
        List<String> titles = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, "title")) {
            while (c.moveToNext()) {
                titles.add(c.getString(c.getColumnIndex("title")));
            }
        }
        return titles;
    }

    @Test
    public void albumsNarrowTheGrid() {
        pick("Animation GIF", List.of("dance", "wave"));
        pick("Camera", List.of("beach", "forest"));
        // All images lists the five in newest-first order, not by title.
        pick("All images", List.of("beach", "forest", "dance", "screen", "wave"));
    }

    @Test
    public void filterTextNarrowsByTitleWithinTheAlbum() {
        grid(activity).setFilterText("s");
        // "s" matches anywhere in the title: forest and screen contain it, while beach, dance and
        // wave do not.
        TestMedia.waitFor(() -> titles(grid(activity)).equals(List.of("forest", "screen")));
        pick("Camera", List.of("beach", "forest"));
        grid(activity).setFilterText("s");
        // Within Camera only forest contains "s", so the filter acts on top of the album.
        TestMedia.waitFor(() -> titles(grid(activity)).equals(List.of("forest")));
        pick("Animation GIF", List.of("dance", "wave"));
        grid(activity).setFilterText("an");
        // "an" is in dance but not in wave.
        TestMedia.waitFor(() -> titles(grid(activity)).equals(List.of("dance")));
    }

    @Test
    public void tapOpensPagerOnThatPictureWithTheWholeList() {
        // Position 1 is forest in the newest-first order.
        tap(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<Track> photos = intent.getParcelableArrayListExtra("EXTRA_PHOTOS");
        List<String> paths = new ArrayList<>();
        for (Track t : photos) {
            paths.add(t.getArtworkUrl());
        }
        // Each Track's artwork URL is the file path, and the list keeps the grid order.
        assertEquals(List.of(beach.getPath(), forest.getPath(), dance.getPath(), screen.getPath(), wave.getPath()), paths);
        assertEquals(1, intent.getIntExtra("EXTRA_POSITION", -1));

        ActivityController<ImagePagerActivity> controller = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup();
        ImagePagerActivity pager = controller.get();
        ViewPager vp = pager.findViewById(R.id.pager);
        assertEquals(1, vp.getCurrentItem());
        TestMedia.waitFor(() -> {
            View page = shown(vp);
            // Green is forest's colour, so the page shown is the tapped picture.
            return page instanceof ImageView && ((ImageView) page).getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap().getPixel(5, 5) == Color.GREEN;
        });
        // Turning the phone keeps the pager open on the same picture.
        RuntimeEnvironment.setQualifiers("+land");
        // Each qualifier change followed by configurationChange mimics turning the phone.
        controller.configurationChange();
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        // The same instance remains, so the activity was not recreated by the rotation.
        assertSame(pager, controller.get());
        assertEquals(1, vp.getCurrentItem());
        pager.findViewById(R.id.menuButton).performClick();
        Intent menu = shadowOf(pager).getNextStartedActivity();
        assertEquals(MenuImageActivity.class.getName(), menu.getComponent().getClassName());
        // The menu receives the id of the picture currently shown.
        assertEquals(photos.get(1).getId(), menu.getStringExtra("EXTRA_TRACK"));

        // Page 2 is dance.gif, which is shown in a WebView and not in an ImageView.
        vp.setCurrentItem(2, false);
        TestMedia.waitFor(() -> shown(vp) != null && shown(vp).findViewById(R.id.image) instanceof WebView);
        shown(vp).findViewById(R.id.menuExtract).performClick();
        Intent extract = shadowOf(pager).getNextStartedActivity();
        assertEquals(TakePicturesFromGifActivity.class.getName(), extract.getComponent().getClassName());
        assertEquals(dance.getPath(), extract.getStringExtra("EXTRA_INDEX"));
        // Made again by the system, the screen restores its pager on the page it showed.
        controller.recreate();
        controller.get().findViewById(R.id.menuButton).performClick();
        assertEquals(photos.get(2).getId(), shadowOf(controller.get()).getNextStartedActivity().getStringExtra("EXTRA_TRACK"));
    }

    /** The pager page on screen. */
    private static View shown(ViewPager vp) {
        for (int i = 0; i < vp.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's scroll offset.
            if (vp.getChildAt(i).getLeft() == vp.getScrollX()) {
                return vp.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void longPressTapsAndDeleteRemoveTheSelectedFilesAndRows() {
        // The long press selects beach and shows the submenu bar without opening the pager.
        longPress(0);
        View bar = activity.findViewById(R.id.submenu);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
        tap(2);
        // Taps in selection mode add dance (2) and screen (3) to the selection.
        tap(3);
        activity.findViewById(R.id.menuDelete).performClick();
        // Removing beach, dance and screen leaves forest and wave, in newest-first order.
        TestMedia.waitFor(() -> titles(grid(activity)).equals(List.of("forest", "wave")));
        assertEquals(List.of("forest", "wave"), rows());
        assertFalse(beach.exists() || dance.exists() || screen.exists());
        assertTrue(forest.exists());
        // The bar is hidden once the delete is done.
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void leavingSelectionDeletesNothing() {
        longPress(0);
        tap(1);
        activity.findViewById(R.id.cancel).performClick();
        TestMedia.waitFor(() -> true);
        assertEquals(View.GONE, activity.findViewById(R.id.submenu).getVisibility());
        // Sorted by title, all five rows are still there after cancel.
        assertEquals(List.of("beach", "dance", "forest", "screen", "wave"), rows());
        assertTrue(beach.exists() && forest.exists());
        // Outside selection mode a tap opens the pager again.
        tap(1);
        assertEquals(ImagePagerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
