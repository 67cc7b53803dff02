/*
 * Tests SqlLoader queries against the media provider that TestMedia registers. The first test
 * creates three empty mp4 files in two folders and scans them. It then runs the video-albums
 * loader and renders every row of a SpinnerVideoAdapter, reading the name and count views. The
 * second test inserts genres, songs and genre members straight into the provider. It then checks
 * that the genre map, both direct and through its loader, and the tracks of one genre hold only
 * named music rows.
 */
package com.telrilio.video_to_gif.loader;

import static org.junit.Assert.assertEquals;

import android.content.*;
import android.net.Uri;
import android.provider.MediaStore.Audio;
import android.view.View;
import android.widget.*;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.TestMedia;
import com.telrilio.video_to_gif.adapter_spinner.SpinnerVideoAdapter;
import com.telrilio.video_to_gif.model.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SqlLoaderTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Runs the loader's background work, as its LoaderManager would. */
    private static <T> T load(Loader<T> loader) {
        // The cast requires an AsyncTaskLoader; loadInBackground runs on the test thread, with no
        // LoaderManager or thread hop.
        return ((AsyncTaskLoader<T>) loader).loadInBackground();
    }

    private static String text(View row, int id) {
        View v = row.findViewById(id);
        // A hidden view is written as "-", so a missing count shows up in the expected strings.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "-";
    }

    @Test
    public void videoAlbumsListAllVideosThenEachBucketWithItsCountInTheSpinner() throws Exception {
        TestMedia.registerProvider();
        // Two videos go in Movies/Trips and one in DCIM/Clips, so the buckets hold 2 and 1 files.
        for (String path : new String[] { "Movies/Trips/a.mp4", "Movies/Trips/b.mp4", "DCIM/Clips/c.mp4" }) {
            new File(TestMedia.folder(new File(path).getParent()), new File(path).getName()).createNewFile();
        }
        // Scanning from the root of the test media adds rows for the new files to the provider.
        TestMedia.scan(TestMedia.folder(""));

        SpinnerVideoAdapter adapter = new SpinnerVideoAdapter(ctx, load(SqlLoader.initVideosAlbums(ctx)));
        FrameLayout parent = new FrameLayout(ctx);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Row 1 goes through the drop-down view and the others through the normal view, so
            // both kinds of row are checked in one loop.
            View row = i == 1 ? adapter.getDropDownView(i, null, parent) : adapter.getView(i, null, parent);
            rows.add(text(row, R.id.text) + " " + text(row, R.id.count));
        }
        // "All videos" comes first with its count hidden, and then Clips 1 and Trips 2 in that
        // order.
        assertEquals(List.of("All videos -", "Clips 1", "Trips 2"), rows);
    }

    /** A song row, and its membership of the genre if one is given. */
    private long song(String title, int isMusic, Uri genre) {
        ContentValues v = new ContentValues();
        v.put(Audio.Media.TITLE, title);
        v.put(Audio.Media.DATA, "/sdcard/Music/" + title + ".mp3");
        v.put(Audio.Media.IS_MUSIC, isMusic);
        // The new row's id is the last path segment of the returned URI.
        long id = ContentUris.parseId(ctx.getContentResolver().insert(Audio.Media.EXTERNAL_CONTENT_URI, v));
        if (genre != null) {
            v = new ContentValues();
            v.put(Audio.Genres.Members.AUDIO_ID, id);
            // Membership is inserted through the genre's "members" URI, keyed by the song's id.
            ctx.getContentResolver().insert(Uri.withAppendedPath(genre, "members"), v);
        }
        return id;
    }

    private Uri genre(String name) {
        ContentValues v = new ContentValues();
        v.put(Audio.Genres.NAME, name);
        // A null name is stored as given; the "unnamed" song uses it.
        return ctx.getContentResolver().insert(Audio.Genres.EXTERNAL_CONTENT_URI, v);
    }

    @Test
    public void genreMapAndGenreTracksFindTheMusicOfAGenre() {
        TestMedia.registerProvider();
        // The spaces around the name are kept; the expected map and the genre track query both use
        // the trimmed "Rock".
        Uri rock = genre(" Rock ");
        long one = song("one", 1, rock);
        long two = song("two", 1, genre("Jazz"));
        long three = song("three", 1, rock);
        // The song without a genre, the song in the unnamed genre, and the non-music song in Rock
        // (IS_MUSIC 0) must all be left out.
        song("plain", 1, null);
        song("unnamed", 1, genre(null));
        song("ringtone", 0, rock);

        // Keys are the song ids as strings and values are the genre names.
        Map<String, String> expected = Map.of("" + one, "Rock", "" + two, "Jazz", "" + three, "Rock");
        assertEquals(expected, SqlLoader.getGenresMap(ctx));
        assertEquals(expected, load(SqlLoader.initGenresMap(ctx)));
        List<String> tracks = new ArrayList<>();
        for (Track t : load(SqlLoader.initGenreTracks(ctx, "Rock"))) {
            tracks.add(t.getId() + " " + t.getName() + " " + t.getStreamUrl());
        }
        // Only the two Rock music rows come back, with id, title and DATA path, in the order one
        // then three.
        assertEquals(List.of(one + " one /sdcard/Music/one.mp3", three + " three /sdcard/Music/three.mp3"), tracks);
    }
}
