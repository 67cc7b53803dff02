package com.telrilio.video_to_gif;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import host.MediaStoreProvider;

/**
 * Test helpers: the MediaStore stand-in, media files made on the spot, and waiting for loaders.
 */
public final class TestMedia {

    private TestMedia() {
    }

    public static void registerProvider() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** A folder of the fake external storage, made if needed. */
    public static File folder(String path) {
        // Under the test's external storage directory, not the machine's real one.
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        dir.mkdirs();
        return dir;
    }

    public static Bitmap bitmap(int w, int h, int color) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(bmp).drawColor(color);
        return bmp;
    }

    /** Writes a picture file; the format follows the name's extension (png, else jpeg). */
    public static File picture(File dir, String name, int w, int h, int color) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Case-sensitive: ".PNG" is written as JPEG. Quality 90 only matters for JPEG; PNG is
            // lossless.
            bitmap(w, h, color).compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Puts every media file under dir into the MediaStore stand-in. */
    public static int scan(File dir) {
        return MediaStoreProvider.scan(RuntimeEnvironment.getApplication(), dir);
    }

    /** Runs the main looper until the condition holds, letting background loaders finish. */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs every main looper task that is due, so posted loader results are handled before
            // the check.
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after the first pass, so a condition that already holds never times out.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // Lets background threads move on before the next pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
