/*
 * Tests that the ByAlbumImages fragment shows only the pictures of the bucket it was created for,
 * and that its adapter's filter and its getNames query narrow them by title. Pictures are written
 * to two folders that are both named Camera, so a match by display name alone would show the wrong
 * set. The fragment is added to a bare activity, and the test waits for the grid's adapter to
 * fill, since loading does not finish right away.
 */
package com.telrilio.video_to_gif.image;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.widget.*;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ByAlbumImagesTest {

    private static List<String> titles(Cursor c) {
        List<String> titles = new ArrayList<>();
        // Rewinding to -1 first reads every row, even if the adapter has already moved the cursor.
        for (c.moveToPosition(-1); c.moveToNext(); ) {
            titles.add(c.getString(c.getColumnIndex("title")));
        }
        // Sorting makes the assertions independent of the order the query returns.
        titles.sort(null);
        return titles;
    }

    private static List<String> titles(AbsListView grid) {
        return titles(((CursorAdapter) grid.getAdapter()).getCursor());
    }

    @Test
    public void listsOneBucketsPicturesAndFiltersThemByTitle() throws Exception {
        TestMedia.registerProvider();
        File camera = TestMedia.folder("DCIM/Camera");
        // A second folder that is also named Camera, holding a "beach" picture that must stay out
        // of the list.
        File other = TestMedia.folder("Pictures/Camera");
        TestMedia.picture(camera, "beach.jpg", 20, 20, Color.BLUE);
        TestMedia.picture(camera, "beach night.png", 20, 20, Color.BLACK);
        TestMedia.picture(camera, "forest.png", 20, 20, Color.GREEN);
        TestMedia.picture(other, "beach day.png", 20, 20, Color.RED);
        // Scanning from the root of the test storage indexes both folders.
        TestMedia.scan(TestMedia.folder(""));
        // The bucket id passed to the fragment is the hash code of the folder's lower-cased
        // absolute path.
        String bucket = String.valueOf(camera.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ByAlbumImages page = ByAlbumImages.newInstance(bucket, "Camera");
        // commitNow adds the fragment at once, so its views exist for the next line.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        AbsListView grid = activity.findViewById(R.id.grid);
        TestMedia.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        assertEquals(List.of("beach", "beach night", "forest"), titles(grid));

        ((Filterable) grid.getAdapter()).getFilter().filter("beach");
        TestMedia.waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals(List.of("beach", "beach night"), titles(grid));
        // getNames returns its own cursor, so the "night" query is checked apart from the filter
        // applied just before.
        assertEquals(List.of("beach night"), titles(page.getNames("night")));
    }
}
