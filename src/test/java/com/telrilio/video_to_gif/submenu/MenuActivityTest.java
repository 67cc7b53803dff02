/*
 * Drives the media menu screens under Robolectric. One image row is inserted in setUp, and one
 * video row is added by scanning a clip the test encodes. Each test opens a menu activity with the
 * row id in the EXTRA_TRACK extra, then reads its labels and clicks its buttons. It then checks
 * the started intent, the latest dialog or toast, the file on disk and the MediaStore row. The
 * insert and row helpers share the id field, so row() reads back the row that setUp created.
 */
package com.telrilio.video_to_gif.submenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.TestMedia;
import com.telrilio.video_to_gif.image.PictureActivity;
import com.telrilio.video_to_gif.model.MediaType;
import com.telrilio.video_to_gif.model.Track;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /** 2021-03-04 12:00 UTC, in seconds as MediaStore keeps it. */
    private static final long ADDED = 1614859200L;
    /**
     * Both fields are set again before every test, so each test starts from a new picture and a
     * new row.
     */
    private File pic;
    private String id;

    @Before
    public void setUp() throws Exception {
        TestMedia.registerProvider();
        // A 64 x 48 blue picture, whose folder name Menu becomes the row's bucket_display_name.
        pic = TestMedia.picture(TestMedia.folder("Pictures/Menu"), "pic.jpg", 64, 48, Color.BLUE);
        id = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pic, "image/jpeg", 64, 48);
    }

    /**
     * Fills the columns the menu reads and returns the new row's id, which is the last path
     * segment of the Uri that insert returns. The title is the file name cut at its first dot, so
     * pic.jpg gives pic and a.b.jpg would give a. _size is fixed at 2048 bytes whatever the file
     * holds, and the menu shows that as 2.0 KB (2048 / 1024).
     */
    private static String insert(Uri uri, File file, String mime, int w, int h) {
        ContentValues v = new ContentValues();
        v.put("_data", file.getPath());
        v.put("title", file.getName().replaceAll("\\..*", ""));
        v.put("mime_type", mime);
        v.put("_size", 2048);
        // MediaStore keeps date_added in seconds, not milliseconds.
        v.put("date_added", ADDED);
        v.put("width", w);
        v.put("height", h);
        v.put("bucket_display_name", file.getParentFile().getName());
        return RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v).getLastPathSegment();
    }

    private <T extends Activity> T open(Class<T> cls, String trackId) {
        // setup() takes the activity through create, start and resume, so its views are filled
        // before the test reads them.
        return Robolectric.buildActivity(cls, new Intent().putExtra("EXTRA_TRACK", trackId)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The image row's title and data, or null when it is gone. */
    private String[] row() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_id=" + id, null, null)) {
            // Gives null when no row has this id, which the delete test uses to see that the row
            // is gone.
            return c.moveToFirst() ? new String[] {c.getString(c.getColumnIndex("title")),
                    c.getString(c.getColumnIndex("_data"))} : null;
        }
    }

    @Test
    public void imageMenuShowsTypeDateSizeResolutionAndOpensPictureAndInfo() {
        MenuImageActivity menu = open(MenuImageActivity.class, id);
        assertEquals("pic", text(menu, R.id.title));
        assertTrue(text(menu, R.id.mimeType).endsWith("image/jpeg"));
        assertTrue(text(menu, R.id.date_added).endsWith("2021-03-04"));
        assertTrue(text(menu, R.id.size).endsWith("2.0 KB"));
        assertTrue(text(menu, R.id.resolution).endsWith("64 x 48"));

        // The picture screen gets a Track whose stream URL is the file path, along with the PHOTO
        // type.
        menu.findViewById(R.id.image).performClick();
        Intent picture = shadowOf(menu).getNextStartedActivity();
        assertEquals(PictureActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals(pic.getPath(), ((Track) picture.getParcelableExtra("EXTRA_TRACK")).getStreamUrl());
        assertEquals(MediaType.PHOTO, picture.getSerializableExtra("EXTRA_TYPE"));

        menu.findViewById(R.id.info).performClick();
        String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The whole message is passed as the failure text, so a failing check shows what the
        // dialog said.
        assertTrue(info, info.contains("image/jpeg") && info.contains("2021-03-04") && info.contains("64 x 48")
                && info.endsWith(pic.getPath()));
    }

    /** Opens the rename dialog, fills it and presses OK. */
    private MenuImageActivity rename(String title, String fileName, boolean renameFile) {
        MenuImageActivity menu = open(MenuImageActivity.class, id);
        menu.findViewById(R.id.rename).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.titleEdit)).setText(title);
        if (fileName != null) {
            ((EditText) dialog.findViewById(R.id.fileNameEdit)).setText(fileName);
        }
        ((CheckBox) dialog.findViewById(R.id.fileNameCheckbox)).setChecked(renameFile);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestMedia.waitFor(() -> true);
        return menu;
    }

    @Test
    public void renameTitleOnlyOrFileTooAndEmptyTitleRefused() {
        // The three renames run in order on the same row, each on a new activity, so each check
        // sees what the one before it left. A blank title is refused: the menu stays open and the
        // title is still pic.
        assertFalse(rename("  ", null, false).isFinishing());
        assertEquals("The field cannot be empty", ShadowToast.getTextOfLatestToast());
        assertEquals("pic", row()[0]);

        // With the checkbox unchecked, the file name field is not used, so only the title changes
        // and the path stays the same.
        assertTrue(rename("Holiday", "ignored", false).isFinishing());
        assertEquals("Holiday", row()[0]);
        assertEquals(pic.getPath(), row()[1]);
        assertTrue(pic.exists());

        // With the checkbox checked, the file takes the new name but keeps its .jpg extension, and
        // _data follows the move.
        assertTrue(rename("Sea", "sea_1", true).isFinishing());
        File moved = new File(pic.getParentFile(), "sea_1.jpg");
        assertEquals("Sea", row()[0]);
        assertEquals(moved.getPath(), row()[1]);
        assertTrue(moved.exists() && !pic.exists());
    }

    @Test
    public void deleteRemovesFileAndRowAndShareWithoutAppIsRefused() {
        MenuImageActivity menu = open(MenuImageActivity.class, id);
        // With nothing to handle the share, the menu shows a toast and starts no activity.
        menu.findViewById(R.id.share).performClick();
        assertEquals("Cannot share", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(menu).getNextStartedActivity() == null);

        menu.findViewById(R.id.delete).performClick();
        // Delete asks first, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestMedia.waitFor(() -> true);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(menu.isFinishing());
        assertFalse(pic.exists());
        assertEquals(null, row());
    }

    @Test
    public void videoMenuShowsTheVideoRow() throws Exception {
        // A real 160 x 120 video, whose size the scan reads from the file.
        File video = new File(TestMedia.folder("Movies"), "clip.mp4");
        // Encodes three 160 x 120 frames at 10 frames per second; the scan reads the video's size
        // from this file.
        SequenceEncoder enc = SequenceEncoder.createSequenceEncoder(video, 10);
        for (int f = 0; f < 3; f++) {
            enc.encodeNativeFrame(Picture.create(160, 120, ColorSpace.RGB));
        }
        enc.finish();
        // lastModified takes milliseconds, so ADDED * 1000 gives the same moment as the image row
        // and the same expected day.
        video.setLastModified(ADDED * 1000);
        TestMedia.scan(video.getParentFile());
        String videoId;
        // The query has no selection and takes the first row, so it expects the scan to have added
        // only this one video.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            videoId = c.getString(c.getColumnIndex("_id"));
        }
        MenuVideoActivity menu = open(MenuVideoActivity.class, videoId);
        assertEquals("clip", text(menu, R.id.title));
        assertTrue(text(menu, R.id.mimeType).endsWith("video/mp4"));
        assertTrue(text(menu, R.id.date_added).endsWith("2021-03-04"));
        // The label is passed as the failure text, so a wrong resolution shows up in the message.
        assertTrue(text(menu, R.id.resolution), text(menu, R.id.resolution).endsWith("160 x 120"));
        menu.findViewById(R.id.image).performClick();
        Intent picture = shadowOf(menu).getNextStartedActivity();
        assertEquals(MediaType.VIDEO, picture.getSerializableExtra("EXTRA_TYPE"));
        assertEquals(video.getPath(), ((Track) picture.getParcelableExtra("EXTRA_TRACK")).getStreamUrl());
    }
}
