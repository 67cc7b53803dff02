/*
 * Shows a single bitmap in a zoomable GestureImageView and saves it as a JPEG in a public Pictures
 * subfolder. The bitmap comes through the static field mCurrentBitmap rather than the intent, so
 * the launching code must set it before starting the screen; onDestroy clears it. Saving runs on a
 * background thread and posts the result to the UI thread through mHandler, closing the screen
 * with RESULT_OK when the file exists.
 */
package com.telrilio.video_to_gif.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.telrilio.video_to_gif.R;
import com.polites.android.GestureImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class TakePicturesPictureActivity extends Activity {

    /**
     * Static handoff for the image to show; it is null once an instance is destroyed, and a null
     * value at creation closes the screen at once.
     */
    public static volatile Bitmap mCurrentBitmap;

    private GestureImageView mImage;

    private File mRoot;
    private Handler mHandler;

    private String mTrackTitle;

    @Override
    protected void onDestroy() {
        mCurrentBitmap = null;
        super.onDestroy();
    }

    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        mHandler = new Handler();

        // Saved images land in the "All Images From Video" folder under Pictures, which is created
        // if missing.
        mRoot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath() + File.separator + "All Images From Video");
        if (!mRoot.exists()) {
            mRoot.mkdirs();
        }

        // Used as the file name prefix; if the extra is absent, string concatenation turns the
        // null into "null".
        mTrackTitle = getIntent().getStringExtra("EXTRA_TRACK");

        setContentView(R.layout.activity_take_picture_picture);

        // Without a bitmap the screen finishes right after setting its layout, and none of the
        // buttons are wired.
        if (mCurrentBitmap == null) {
            finish();
        } else {
            mImage = (GestureImageView) findViewById(R.id.imageTakePictures);
            mImage.setImageBitmap(mCurrentBitmap);

            Button close = (Button) findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            final Button save = (Button) findViewById(R.id.save);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled so a second tap cannot start a second write; both the success and
                    // the failure paths enable it again.
                    save.setEnabled(false);
                    final TakePicturesPictureActivity ctx = TakePicturesPictureActivity.this;
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                String format = ".jpeg";
                                Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

                                // Name is the track title plus the current time in milliseconds,
                                // e.g. "<title>_<millis>.jpeg", keeping repeated saves apart.
                                String title = mTrackTitle + "_" + System.currentTimeMillis();
                                final File sdImageMainDirectory = new File(mRoot, title + format);
                                Uri outputFileUri = Uri.fromFile(sdImageMainDirectory);
                                OutputStream fOut = new FileOutputStream(sdImageMainDirectory);

                                // Quality 100 is the highest JPEG setting; the finally block
                                // closes the stream whether or not the compress call throws.
                                try {
                                    mCurrentBitmap.compress(compressFormat, 100, fOut);
                                    fOut.flush();
                                } finally {
                                    fOut.close();
                                }

                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        save.setEnabled(true);
                                        // On success the screen closes with RESULT_OK; on failure
                                        // it stays open so the user can try again.
                                        if (sdImageMainDirectory.exists()) {
                                            Toast.makeText(ctx, R.string.msg_saved_pictures_success, Toast.LENGTH_SHORT).show();
                                            setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            Toast.makeText(ctx, R.string.msg_saved_pictures_fail, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                // Shows the exception's own message when it has one, followed by
                                // the generic failure message.
                                e.printStackTrace();
                                final String msg = e.getLocalizedMessage();
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        save.setEnabled(true);
                                        if (!TextUtils.isEmpty(msg)) {
                                            Toast.makeText(ctx, msg, Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                        Toast.makeText(ctx, R.string.msg_saved_pictures_fail, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                    thread.start();
                }
            });
        }
    }
}
