/*
 * Shows the frames of a GIF file one at a time and saves the frame on screen as a JPEG in a public
 * Pictures subfolder. onCreate decodes the file on a single-thread executor and then posts the UI
 * setup to the main thread, because views may only be touched there. The seek bar listener is the
 * one place that draws a frame, and it runs for user drags, the prev/next buttons and the playback
 * loop alike. The playback loop (mStart) moves mCurrentPosition forward on the executor thread.
 * Saving copies the current frame and writes it on its own thread, then reports back through
 * mHandler.
 */
package com.telrilio.video_to_gif.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.gif.GifDecoder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TakePicturesFromGifActivity extends Activity implements OnClickListener {

    /**
     * Destination folder for saved frames, under the public Pictures directory; onCreate creates
     * it if it is missing.
     */
    private File mRoot;

    /**
     * Frame currently on screen. The seek listener writes it on the UI thread and the save thread
     * reads it, hence volatile.
     */
    private volatile Bitmap mCurrentDrawable;
    private volatile GifDecoder mGifDecoder;
    /**
     * Becomes true once the decoder has read and completed the file; until then taps on the root
     * do not toggle the bottom panel.
     */
    private volatile boolean isDecodede;

    private Handler mHandler;
    private ImageButton mPlay;
    private ImageButton mSave;
    private ImageButton mPrevButton;
    private ImageButton mNextButton;
    private ImageView mImage;
    private ProgressBar mProgressBar;
    private SeekBar mSeekBar;
    private TextView mSecondFrom;
    private TextView mSecondTo;
    /**
     * Milliseconds the playback loop sleeps per step, taken from the frame the seek listener last
     * displayed.
     */
    private volatile int mDelay;
    /**
     * Index of the last frame (frame count minus one); it is the seek bar maximum and the upper
     * clamp for position.
     */
    private volatile int mTotalFrames;
    private String mPath;
    private ExecutorService mExecutor;
    private volatile boolean isAnimationGif = true;
    private volatile boolean isPlaying = false;
    /**
     * Frame index shared by the playback loop on the executor thread and the UI handlers; kept
     * within 0..mTotalFrames.
     */
    private volatile int mCurrentPosition = 0;
    private RelativeLayout mMainRoot;
    private String mTrackTitle;
    private LinearLayout mBootomPanel;

    /**
     * Playback loop, run on mExecutor. Each pass posts setProgress so the seek listener draws the
     * frame, sleeps, then advances and wraps. Example: 5 frames gives mTotalFrames 4, so positions
     * go 0,1,2,3,4,0,... It ends once isPlaying is cleared (pause, user drag, prev/next,
     * onDestroy) and then restores the play icon on the UI thread.
     */
    private Runnable mStart = new Runnable() {
        @Override
        public void run() {
            while (isPlaying) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSeekBar.setProgress(mCurrentPosition);
                    }
                });
                // A delay of zero or less skips the sleep, so the loop advances without pausing.
                if (mDelay > 0) {
                    try {
                        Thread.sleep(mDelay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mCurrentPosition += 1;
                if (mCurrentPosition > mTotalFrames) {
                    mCurrentPosition = 0;
                }
            }
            isPlaying = false;
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mPlay.setImageResource(R.drawable.ic_menu_play);
                }
            });
        }
    };

    /**
     * The first back press only hides an open bottom panel; the next one leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (mBootomPanel.getVisibility() == View.VISIBLE) {
            mBootomPanel.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // Keeps the display awake while frames play.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Created on the UI thread, so work posted to it from the executor and save threads runs
        // on the UI thread.
        mHandler = new Handler();
        mRoot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath()
                + File.separator + "All Images From GIF");
        if (!mRoot.exists()) {
            mRoot.mkdirs();
        }

        mPath = getIntent().getStringExtra("EXTRA_INDEX");

        // Takes the bare file name between the last slash and the last dot, e.g.
        // "/storage/emulated/0/Movies/clip.gif" gives "clip". The path needs a dot after its last
        // slash, or substring throws here, outside any try.
        mTrackTitle = mPath.substring(mPath.lastIndexOf("/") + 1, mPath.lastIndexOf("."));

        setContentView(R.layout.activity_take_picture_from_gif);

        mImage = (ImageView) findViewById(R.id.imageview);

        Button close = (Button) findViewById(R.id.close);
        close.setOnClickListener(this);

        mMainRoot = (RelativeLayout) findViewById(R.id.main_root);

        mBootomPanel = (LinearLayout) findViewById(R.id.navBottom);
        // Swallows taps so they don't reach the root and toggle the panel
        mBootomPanel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // Tapping the image area toggles the bottom panel, but only after decoding has finished.
        mMainRoot.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isDecodede) {
                    if (mBootomPanel.getVisibility() == View.VISIBLE) {
                        mBootomPanel.setVisibility(View.GONE);
                    } else {
                        mBootomPanel.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mSave = (ImageButton) findViewById(R.id.menuSave);
        mPlay = (ImageButton) findViewById(R.id.menuPlay);

        mPrevButton = (ImageButton) findViewById(R.id.prevButton);
        mNextButton = (ImageButton) findViewById(R.id.nextButton);
        mPrevButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);

        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        mSecondFrom = (TextView) findViewById(R.id.secondFrom);
        mSecondTo = (TextView) findViewById(R.id.secondTo);

        // With a single thread, the decode task and every later playback loop run strictly in
        // order, so playback cannot start before decoding ends.
        mExecutor = Executors.newSingleThreadExecutor();
        final Activity a = this;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from opening, reading or completing lands in the catch below,
                    // which shows an error and closes the screen.
                    BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(mPath)));
                    mGifDecoder = new GifDecoder();
                    mGifDecoder.read(in);
                    mGifDecoder.complete();
                    isDecodede = true;
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Example: a 12-frame GIF gives mTotalFrames 11, the seek bar range
                            // 0..11 and a "12" label.
                            mTotalFrames = mGifDecoder.getFrameCount() - 1;
                            // The first frame's delay seeds the playback speed before any seek
                            // event.
                            mDelay = mGifDecoder.getDelay(0);
                            mSecondTo.setText(String.valueOf(mTotalFrames + 1));

                            mSeekBar.setMax(mTotalFrames);

                            mCurrentDrawable = mGifDecoder.getFrame(0);

                            mImage.setImageBitmap(mCurrentDrawable);

                            // Every frame change goes through this listener, whether it comes from
                            // the user, the prev/next buttons or the playback loop.
                            mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {

                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {

                                }

                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    // Only a user drag stops playback; moves made by the loop's
                                    // own setProgress leave it running.
                                    if (fromUser) {
                                        isPlaying = false;
                                        Log.i("onProgressChanged()", progress + "");
                                    }
                                    mCurrentPosition = progress;
                                    mCurrentDrawable = mGifDecoder.getFrame(progress);
                                    mDelay = mGifDecoder.getDelay(progress);
                                    mImage.setImageBitmap(mCurrentDrawable);
                                    mSecondFrom.setText(String.valueOf(progress + 1));
                                }
                            });

                            // If progress is already 0, SeekBar does not call the listener, which
                            // is why frame 0 was set directly above.
                            mSeekBar.setProgress(0);

                            mSave.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Hidden while writing, so it cannot be pressed twice; every
                                    // path below makes it visible again.
                                    mSave.setVisibility(View.GONE);
                                    // Compressing and writing the file run off the UI thread;
                                    // every outcome is posted back through mHandler.
                                    Thread thread = new Thread(new Runnable() {

                                        private Bitmap mCurrentBitmap;

                                        @Override
                                        public void run() {
                                            try {
                                                if (mCurrentDrawable == null) {
                                                    mHandler.post(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            mSave.setVisibility(View.VISIBLE);
                                                            Toast.makeText(a, R.string.msg_saved_pictures_fail, Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                } else {
                                                    // Reads the volatile field once, so playback moving
                                                    // on during the write cannot change which frame is
                                                    // saved.
                                                    mCurrentBitmap = mCurrentDrawable;
                                                    String format = ".jpeg";
                                                    Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

                                                    // Name is the GIF's base name plus the current time
                                                    // in milliseconds, e.g. "clip_<millis>.jpeg", so
                                                    // repeated saves get separate files.
                                                    String title = mTrackTitle + "_" + System.currentTimeMillis();
                                                    final File sdImageMainDirectory = new File(mRoot, title + format);
                                                    Uri outputFileUri = Uri.fromFile(sdImageMainDirectory);
                                                    OutputStream fOut = new FileOutputStream(sdImageMainDirectory);

                                                    // Quality 100 is the highest JPEG setting. The
                                                    // stream is closed on success and on failure.
                                                    try {
                                                        mCurrentBitmap.compress(compressFormat, 100, fOut);
                                                        fOut.flush();
                                                    } finally {
                                                        fOut.close();
                                                    }

                                                    mHandler.post(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            mSave.setVisibility(View.VISIBLE);
                                                            // Success is judged only by the file existing after
                                                            // the write.
                                                            if (sdImageMainDirectory.exists()) {
                                                                Toast.makeText(a, R.string.msg_saved_pictures_success, Toast.LENGTH_SHORT).show();
                                                                setResult(RESULT_OK);
                                                                // Registers the new file with the media store so
                                                                // gallery apps can see it.
                                                                scanFile(sdImageMainDirectory);
                                                            } else {
                                                                Toast.makeText(a, R.string.msg_saved_pictures_fail, Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    });
                                                }
                                            } catch (Exception e) {
                                                // Shows the exception's message when it has one,
                                                // then the generic failure message.
                                                e.printStackTrace();
                                                final String msg = e.getLocalizedMessage();
                                                mHandler.post(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        mSave.setVisibility(View.VISIBLE);
                                                        if (!TextUtils.isEmpty(msg)) {
                                                            Toast.makeText(a, msg, Toast.LENGTH_LONG)
                                                                    .show();
                                                        }
                                                        Toast.makeText(a, R.string.msg_saved_pictures_fail, Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                    thread.start();
                                }
                            });

                            // Starting sets isPlaying before queueing mStart so the loop's first
                            // check passes; pausing only clears the flag, and the loop exits after
                            // its current sleep.
                            mPlay.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (isPlaying) {
                                        mPlay.setImageResource(R.drawable.ic_menu_play);
                                        isPlaying = false;
                                    } else {
                                        isPlaying = true;
                                        mPlay.setImageResource(R.drawable.ic_gif_pause);
                                        mExecutor.execute(mStart);
                                    }
                                }
                            });

                            mProgressBar.setVisibility(View.GONE);

                            // isPlaying is still false here, so this click starts playback as soon
                            // as decoding is done.
                            mPlay.performClick();
                        }
                    });
                } catch (final Exception e) {
                    // Decode failed: tell the user on the UI thread and close the screen.
                    e.printStackTrace();
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(a, R.string.msg_cannot_open_file, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag lets the playback loop end instead of going on posting to this
        // screen's views.
        isPlaying = false;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.close:
            finish();
            break;
        // Prev and next stop playback and clamp the index, e.g. at 0 prev gives -1, clamped to 0;
        // with 10 frames (mTotalFrames 9) next from 9 gives 10, clamped to 9. setProgress then
        // drives the seek listener to draw the frame.
        case R.id.prevButton:
            isPlaying = false;
            mCurrentPosition -= 1;
            if (mCurrentPosition <= 0) {
                mCurrentPosition = 0;
            }
            mSeekBar.setProgress(mCurrentPosition);
            break;
        case R.id.nextButton:
            isPlaying = false;
            mCurrentPosition += 1;
            if (mCurrentPosition > mTotalFrames) {
                mCurrentPosition = mTotalFrames;
            }
            mSeekBar.setProgress(mCurrentPosition);
            break;
        default:
            break;
        }
    }


    /**
     * Makes a saved file visible to the media store so it shows up in galleries.
     */
    protected void scanFile(File file) {
        String pathImages = file.getAbsolutePath();
        Context ctx = getApplicationContext();
        // KitKat and later use the media scanner; older releases send a media-mounted broadcast
        // with the file URI instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(ctx, new String[]{pathImages}, null, null);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + pathImages)));
        }
    }
}
