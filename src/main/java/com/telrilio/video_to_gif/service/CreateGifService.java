/*
 * Turns a chosen range of video frames into an animated GIF in a Pictures subfolder, running as an
 * IntentService that holds a partial wake lock and an ongoing notification from onCreate to
 * onDestroy. onHandleIntent reads the range, size, frame rate and filter from extras, pulls each
 * frame through the FFmpeg retriever, optionally filters it and feeds it to the encoder while
 * updating the notification's percentage. Clearing the static flag mIsInProccess, which abort()
 * does, makes the loop stop before its next frame and delete the partial file.
 */
package com.telrilio.video_to_gif.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.util.MyImageUtil;
import com.telrilio.video_to_gif.util.MyUtils;

import haoran.image_filter.IImageFilter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class CreateGifService extends IntentService {
	private static int NOTIFY_ID = 2334789;
	private static final String TAG = "CreateGifService";
	protected static AtomicBoolean mIsInProccess = new AtomicBoolean();
	protected AnimatedGifEncoder mGifCreator;
	private Handler mHandler;
	private PowerManager.WakeLock wakeLock;
	protected File mRoot;

	private NotificationManager mNotifyManager;
	private NotificationCompat.Builder mBuilder;

	public static boolean isRunning() {
		if (mIsInProccess != null) {
			return mIsInProccess.get();
		} else {
			return false;
		}
	}

	/**
	 * Only clears the shared flag; the running loop sees it before its next frame, discards the
	 * partial GIF and removes the notification.
	 */
	public static void abort(Context context) {
		mIsInProccess.set(false);
	}

	public CreateGifService(String name) {
		super("CreateGifService");
	}

	public CreateGifService() {
		super("CreateGifService");
	}

	@Override
	public void onDestroy() {
		mIsInProccess.set(false);
		if (wakeLock != null) {
			wakeLock.release();
		}
		super.onDestroy();
	}

	protected void notifyRemove() {
		mNotifyManager.cancel(NOTIFY_ID);
	}

	/**
	 * Reuses the builder set up in getNotification() and the same NOTIFY_ID, so each call replaces
	 * the ongoing notification with a determinate bar out of 100.
	 */
	protected void notify(int progress, String title) {

		mBuilder.setContentTitle(title + "");
		mBuilder.setContentText(getString(R.string.creating_in_progress)
				+ " " + progress + "%");
		mBuilder.setProgress(100, progress, false);
		mBuilder.setSmallIcon(R.drawable.ic_gif);
		mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
	}

	/**
	 * Starts with an indeterminate, ongoing bar that the user cannot dismiss; tapping it opens
	 * AbortCreateGif. FLAG_CANCEL_CURRENT drops any earlier PendingIntent for request code 0, so
	 * the notification carries the newly built intent.
	 */
	private Notification getNotification() {

		mBuilder.setContentTitle(getString(R.string.create_gif)).setContentText(
				getString(R.string.creating_in_progress));
		mBuilder.setSmallIcon(R.drawable.ic_gif);
		mBuilder.setProgress(0, 0, true);
		mBuilder.setOngoing(true);
		mBuilder.setAutoCancel(false);
		// Creates an Intent for the Activity
		Intent notifyIntent = new Intent(this, AbortCreateGif.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);

		// Sets the PendingIntent into the notification.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		mBuilder.setContentIntent(pendingIntent);
		Notification n = mBuilder.build();
		mNotifyManager.notify(NOTIFY_ID, n);
		return n;

	}

	@Override
	public void onCreate() {
		super.onCreate();
		FFmpegMediaMetadataRetriever.IN_PREFERRED_CONFIG = Bitmap.Config.ARGB_8888;
		mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		mRoot = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).getAbsolutePath()
				+ File.separator
				+ "All Images GIF From Video");

		mGifCreator = new AnimatedGifEncoder();

		// Created in onCreate, which runs on the main thread, so runnables posted by scanFile()
		// run there and not on the onHandleIntent worker thread.
		mHandler = new Handler();

		PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
		wakeLock.acquire();
		mBuilder = new NotificationCompat.Builder(this);

		getNotification();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mIsInProccess.set(true);
		FFmpegMediaMetadataRetriever retriever = null;
		File file = null;
		OutputStream out = null;
		BufferedOutputStream bout = null;
		try {
			ArrayList<Integer> listFrames = intent.getIntegerArrayListExtra(
					"EXTRA_GIF_LIST_FRAMES");

			// The extra is 1-based; it becomes a 0-based index into listFrames, clamped at 0.
			int min = intent.getIntExtra("EXTRA_GIF_MIN", 1);
			min--;
			if (min < 0) {
				min = 0;
			}
			int max = intent.getIntExtra("EXTRA_GIF_MAX", 300);
			int fps = intent.getIntExtra("EXTRA_GIF_FPS", 5);
			int totalFrame = intent.getIntExtra("EXTRA_GIF_TOTAL_FRAMES", 2);
			String title = intent.getStringExtra("EXTRA_GIF_TITLE");
			boolean isResize = intent.getBooleanExtra("EXTRA_GIF_IS_RESIZE", false);
			int width = intent.getIntExtra("EXTRA_GIF_WIDTH", 0);
			int height = intent.getIntExtra("EXTRA_GIF_HEIGTH", 0);
			int position = intent.getIntExtra("FILTER_POSITION", -1);
			String pathNew = title + "_" + System.currentTimeMillis()
					+ "_videotoimagegif" + ".gif";
			// If either dimension is missing, both fall back to 480x320 and resizing is forced, so
			// every frame matches the encoder size set below.
			if (width == 0 || height == 0) {
				width = 480;
				height = 320;
				isResize = true;
			}
			mRoot.mkdirs();
			file = new File(mRoot, pathNew);
			String path = intent.getStringExtra("EXTRA_GIF_PATH");
			Uri uri = Uri.fromFile(new File(path));
			retriever = new FFmpegMediaMetadataRetriever();
			retriever.setDataSource(this, uri);
			IImageFilter filter = MyImageUtil.getFilter(position);
			out = new FileOutputStream(file);
			bout = new BufferedOutputStream(out);
			mGifCreator.setRepeat(0);
			mGifCreator.width = width;
			mGifCreator.height = height;
			mGifCreator.setFrameRate(fps);

			mGifCreator.start(bout);
			int progress = 0;
			// max changes from an end position into a frame count, so the loop covers indices min
			// to max+min-1. Example: EXTRA_GIF_MIN 11 and EXTRA_GIF_MAX 20 give min 10, a count of
			// 10 and indices 10..19; the defaults 1 and 300 give indices 0..299.
			max = max - min;
			for (int i = min; i < max + min; i++) {
				if (!mIsInProccess.get()) {
					// Aborted: discard the partial file
					try {
						mGifCreator.finish();
						bout.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (file.exists())
						file.delete();
					notifyRemove();
					mIsInProccess.set(false);
					// The return still runs the finally block, which releases the retriever; the
					// file is already deleted by then, so no scan or toast follows.
					return;
				}

				// Exceptions are caught per frame, so a failing frame is skipped and the loop
				// moves on to the next one.
				try {
					// The cast comes before the multiplication, so the product is computed in long
					// and cannot overflow int.
					final long timeMs = (long) listFrames.get(i) * 1000;
					Bitmap map = MyImageUtil.getFrame(retriever, timeMs, isResize, width, height);
					if (map != null) {
						if (filter != null) {
							map = MyImageUtil.applyFilter(filter, map);
						}
						if (map != null)
							mGifCreator.addFrame(map);

					}
					// Measures the offset inside the range against the frame count, so progress
					// starts from 0 whatever min is.
					progress = MyUtils.getPercentage(i - min, max);
					notify(progress, title);
					Log.i("isResize", isResize + "  " + width + " x " + height);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after success, failure and abort alike; the encoder is finished before the
			// buffered stream it writes into is closed.
			try {
				if (mGifCreator != null)
					mGifCreator.finish();
				if (bout != null)
					bout.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("gifCreator", "gifCreator");
			if (file != null && file.exists()) {
				scanFile(file);
			}
			notifyRemove();
			if (retriever != null) {
				try {
					retriever.release();
					Log.i("mRetriever", "mRetriever release()");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		mIsInProccess.set(false);

	}
	
	/**
	 * Posts to the main-thread handler because a Toast must be shown there. KitKat and later scan
	 * the single path with MediaScannerConnection; older releases get an ACTION_MEDIA_MOUNTED
	 * broadcast for the file URI.
	 */
	protected void scanFile(final File file) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Context context = getApplicationContext();
				Toast.makeText(context, R.string.gif_created,
						Toast.LENGTH_SHORT).show();
				String path = file.getAbsolutePath();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					MediaScannerConnection.scanFile(context,
							new String[] { path }, null, null);
				} else {
					context.sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
									+ path)));
				}
			}
		});
	}

}
