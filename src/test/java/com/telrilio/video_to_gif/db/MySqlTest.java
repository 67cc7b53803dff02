/*
 * Checks, under Robolectric with the test media provider, that MySql finds a scanned picture's
 * absolute path either from a title plus a MIME type or from a full file name. Two pictures share
 * the title "sunset" and differ only in type, so the MIME type alone decides which path comes
 * back. A type or a file name that matches nothing gives null.
 */
package com.telrilio.video_to_gif.db;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Color;

import com.telrilio.video_to_gif.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MySqlTest {

    @Test
    public void findsAFileByTitleAndMimeOrByFileName() throws Exception {
        TestMedia.registerProvider();
        Context ctx = RuntimeEnvironment.getApplication();
        File dir = TestMedia.folder("DCIM/Camera");
        File jpg = TestMedia.picture(dir, "sunset.jpg", 20, 20, Color.RED);
        File png = TestMedia.picture(dir, "sunset.png", 20, 20, Color.BLUE);
        TestMedia.scan(dir);

        assertEquals(png.getAbsolutePath(), MySql.getPathFormTitle(ctx, "sunset", "image/png"));
        assertEquals(jpg.getAbsolutePath(), MySql.getPathFormTitle(ctx, "sunset", "image/jpeg"));
        // No GIF was created, so a title that matches two other files still gives null here.
        assertNull(MySql.getPathFormTitle(ctx, "sunset", "image/gif"));
        assertEquals(jpg.getAbsolutePath(), MySql.getPathFormTitleText(ctx, "sunset.jpg", null));
        assertNull(MySql.getPathFormTitleText(ctx, "sunset.gif", null));
    }
}
