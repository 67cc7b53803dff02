/*
 * Runs the app-list screen against a local AppListServer and checks the expandable list it builds.
 * The list has one group per app with its name and size, and each child holds the description and
 * buttons that open the store and download links. The second test covers a server with no apps and
 * one answering 500; in both the screen toasts "Error" and finishes. start() points the screen at
 * the server by overwriting its MAIN_URL field before setup() creates it.
 */
package com.telrilio.video_to_gif.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import host.AppListServer;
import host.AppListServer.App;

@RunWith(RobolectricTestRunner.class)
public class MyAppActivityTest {

    /** Starts the screen as the settings do, its list address pointed at the local server. */
    private static MyAppActivity start(AppListServer server) {
        ActivityController<MyAppActivity> controller = Robolectric.buildActivity(MyAppActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyAppActivity.class));
        // Set on the unstarted instance, so the address is in place before setup() creates the
        // screen.
        ReflectionHelpers.setField(controller.get(), "MAIN_URL", server.url());
        return controller.setup().get();
    }

    @Test
    public void listsTheAppsWithSizesAndLinks() throws Exception {
        try (AppListServer server = new AppListServer(
                new App("Music Player", "file:/apps/music.png", "Plays <b>music</b>", "4.1 MB",
                        "https://play.example/music", "https://files.example/music.apk"),
                new App("Book Reader", "file:/apps/books.png", "Reads books", "2.5 MB", "https://play.example/books", ""))) {
            MyAppActivity activity = start(server);
            ExpandableListView list = activity.findViewById(R.id.list);
            // The list arrives after setup returns; waiting on isFinishing too ends the wait if
            // the load fails, instead of hanging.
            TestMedia.waitFor(() -> list.getExpandableListAdapter() != null || activity.isFinishing());

            // Once the list is loaded, the progress indicator is hidden.
            assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
            assertEquals(2, list.getExpandableListAdapter().getGroupCount());
            View group = list.getExpandableListAdapter().getGroupView(1, false, null, list);
            assertEquals("Book Reader", ((TextView) group.findViewById(R.id.textGroup)).getText().toString());
            assertEquals("2.5 MB", ((TextView) group.findViewById(R.id.count)).getText().toString());

            // Clicking group 0 expands it, which the next assertion checks.
            list.performItemClick(list.getExpandableListAdapter().getGroupView(0, false, null, list), 0, 0);
            assertTrue(list.isGroupExpanded(0));
            View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
            // The description's HTML markup is rendered, so "Plays <b>music</b>" reads as plain
            // "Plays music".
            assertEquals("Plays music", ((TextView) child.findViewById(R.id.desc)).getText().toString());
            child.findViewById(R.id.gpLink).performClick();
            assertEquals("https://play.example/music", shadowOf(activity).getNextStartedActivity().getDataString());
            child.findViewById(R.id.dropboxLink).performClick();
            assertEquals("https://files.example/music.apk", shadowOf(activity).getNextStartedActivity().getDataString());

            // The first child view is passed back as the convertView, so this also checks that a
            // reused row is rebound: Book Reader has an empty download link, so that button is
            // hidden while the store link stays.
            child = list.getExpandableListAdapter().getChildView(1, 0, true, child, list);
            assertEquals(View.GONE, child.findViewById(R.id.dropboxLink).getVisibility());
            assertEquals(View.VISIBLE, child.findViewById(R.id.gpLink).getVisibility());
        }
    }

    @Test
    public void emptyListOrServerErrorSaysErrorAndCloses() throws Exception {
        for (AppListServer server : new AppListServer[] { new AppListServer(), new AppListServer(500,
                new App("Music Player", "file:/apps/music.png", "", "4.1 MB", "https://play.example/music", "")) }) {
            // try (server) closes each server after its run, whichever way the run ends.
            try (server) {
                // Cleared on each run so the toast read below belongs to this server.
                ShadowToast.reset();
                MyAppActivity activity = start(server);
                TestMedia.waitFor(activity::isFinishing);
                // Drains posted work so the toast shown on the way out is recorded.
                ShadowLooper.idleMainLooper();
                assertEquals("Error", ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
