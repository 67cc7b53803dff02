/*
 * Re-encodes an existing GIF into a new one under a pictures subfolder, optionally resizing each
 * frame and applying a filter chosen by index. onHandleIntent reads the source path and options
 * from the Intent and decodes every frame with GifDecoder. It then feeds the frames one at a time
 * to the inherited mGifCreator, copying each frame's delay. The shared mIsInProccess flag is set
 * at the start and checked before each frame, so clearing it from elsewhere cancels the job and
 * deletes the partial output.
 */
package com.telrilio.video_to_gif.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.telrilio.video_to_gif.gif.GifDecoder;
import com.telrilio.video_to_gif.util.MyImageUtil;
import com.telrilio.video_to_gif.util.MyUtils;

import haoran.image_filter.IImageFilter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class EditGifService extends CreateGifService {
    public EditGifService() {
        super("CreateGifService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces the inherited output folder; onHandleIntent creates it with mkdirs before each
        // write.
        mRoot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + File.separator + "All Edited Images and GIF");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mIsInProccess.set(true);
        File gifFile = null;
        BufferedOutputStream outStream = null;
        BufferedInputStream inStream = null;
        try {
            // Gets data from the incoming Intent
            String title = intent.getStringExtra("EXTRA_GIF_TITLE");
            boolean isResize = intent.getBooleanExtra("EXTRA_GIF_IS_RESIZE", false);
            int width = intent.getIntExtra("EXTRA_GIF_WIDTH", 0);
            int height = intent.getIntExtra("EXTRA_GIF_HEIGTH", 0);
            int filterCode = intent.getIntExtra("FILTER_POSITION", -1);

            // The timestamp keeps repeated edits of the same title from overwriting each other.
            String gifName = title + "_" + System.currentTimeMillis() + "_edited.gif";
            // A zero in either dimension forces resizing to 480 x 320; for example, 640 x 0
            // becomes 480 x 320.
            if (width == 0 || height == 0) {
                isResize = true;
                width = 480;
                height = 320;
            }
            int currentNotifyProgress = 0;
            mRoot.mkdirs();
            gifFile = new File(mRoot, gifName);

            String path = intent.getStringExtra("EXTRA_GIF_PATH");

            IImageFilter filter = MyImageUtil.getFilter(filterCode);

            outStream = new BufferedOutputStream(new FileOutputStream(gifFile));

            inStream = new BufferedInputStream(new FileInputStream(new File(path)));

            GifDecoder gifDecoder = new GifDecoder();
            // The whole source is decoded before encoding starts, so the frame count and per-frame
            // delays are known up front.
            gifDecoder.read(inStream);
            gifDecoder.complete();


            // Repeat and size are set before start, which begins writing the output stream.
            mGifCreator.setRepeat(0);
            mGifCreator.width = width;
            mGifCreator.height = height;
            Bitmap destBitmap;
            int progress;

            mGifCreator.start(outStream);
            int frameCount = gifDecoder.getFrameCount();
            for (int i = 0; i < frameCount; i++) {
                // Uses the count of frames finished before this one, so the first frame reports
                // the percentage for 0 of frameCount.
                progress = MyUtils.getPercentage(currentNotifyProgress, frameCount);
                mGifCreator.setDelay(gifDecoder.getDelay(i));
                // The flag is polled once per frame, so a cancel takes effect between frames, not
                // in the middle of one.
                if (!mIsInProccess.get()) {
                    // Cancelled: discard the partially written file
                    try {
                        mGifCreator.finish();
                        outStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (gifFile.exists()) {
                        gifFile.delete();
                    }
                    // The finally block still runs after this return, closing the input stream and
                    // finding no file to scan.
                    notifyRemove();
                    mIsInProccess.set(false);
                    return;
                }
                // A failing frame is only logged; the loop moves on, and the progress counter
                // still advances.
                try {
                    destBitmap = gifDecoder.getFrame(i);
                    if (isResize) {
                        destBitmap = MyImageUtil.resizeBitmap(destBitmap, width, height);
                    }
                    // A null from resizing or filtering drops that frame instead of adding it.
                    if (destBitmap != null) {
                        if (filter != null) {
                            destBitmap = MyImageUtil.applyFilter(filter, destBitmap);
                        }

                        if (destBitmap != null) {
                            mGifCreator.addFrame(destBitmap);
                        }
                    }
                    notify(progress, title);
                    Log.i("isResize", isResize + "  " + width + " x " + height);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                currentNotifyProgress++;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (mGifCreator != null) {
                    mGifCreator.finish();
                }
                if (outStream != null) {
                    outStream.close();
                }
                // complete() closes the input only after a good read.
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Log.i("gifCreator", "gifCreator");
            // Only a file that survived, meaning not deleted on cancel, is handed to scanFile.
            if (gifFile != null && gifFile.exists()) {
                scanFile(gifFile);
            }
            notifyRemove();
        }
        mIsInProccess.set(false);
    }

}
