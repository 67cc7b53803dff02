/*
 * Runs the app once as a Robolectric test at a fixed phone screen size. The media provider is
 * registered before the optional scan and before the activity starts, because both of them query
 * it. Output goes to stdout and a PNG file.
 */
package com.telrilio.video_to_gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;

import com.telrilio.video_to_gif.base.BaseActivity;
import com.telrilio.video_to_gif.base.BaseActivityTest;
import com.telrilio.video_to_gif.model.AlbumsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host: `mvn -q test -Dtest=LaunchApp -Dmedia=DIR` fills the MediaStore
 * stand-in from DIR, prints the albums and the grid's titles and writes target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        TestMedia.registerProvider();
        String media = System.getProperty("media");
        // Without the property, the app starts with whatever the provider already holds.
        if (media != null) {
            System.out.println("Scanned " + TestMedia.scan(new File(media)) + " files of " + media);
        }
        BaseActivity activity = BaseActivityTest.start();

        Spinner spinner = activity.findViewById(R.id.spinnerType);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            AlbumsModel album = (AlbumsModel) spinner.getAdapter().getItem(i);
            // The first two spinner entries print without a count; later albums show theirs in
            // parentheses.
            System.out.println("Album: " + album.name + (i < 2 ? "" : " (" + album.count + ")"));
        }
        for (String title : BaseActivityTest.titles(BaseActivityTest.grid(activity))) {
            System.out.println("Picture: " + title);
        }

        Thread.sleep(500);
        // The condition is always true, so this idles the main looper once, applying posted loader
        // results before the view is drawn.
        TestMedia.waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size, so the picture matches the configured screen.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("target/screens/main.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
