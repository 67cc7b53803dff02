/*
 * Builds a cache of video thumbnails. It queries the MediaStore for every video path, creates a
 * mini thumbnail for each one that is neither cached nor marked failed, and stores it as a PNG in
 * the private "covers" directory, then broadcasts ACTION_UPDATE_PLAYING_ROW. While the static
 * sIsRunning flag is set, any further intent returns at once, and other code can read the flag
 * through isRunning(). Failed paths go into a map taken from the app-wide MyImageUtil, so later
 * scans skip them.
 */
package com.telrilio.video_to_gif.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;

import com.telrilio.video_to_gif.app.MyApp;
import com.telrilio.video_to_gif.util.MyImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SetupService extends IntentService {
	private static final String TAG = "SetupService";
	public final static String ACTION_SCAN_DONE = "com.endcodedev.tri_music.service.ACTION_SCAN_DONE";
	public final static String ACTION_SCAN_ABORT = "com.endcodedev.tri_music.service.ACTION_SCAN_ABORT";
	private static final int IMAGE_RESOLUTION_AUDIO = 200;
	protected static AtomicBoolean sIsRunning = new AtomicBoolean();
	public static final String BROADCAST_MAIN = "com.endcodedev.tri_music.service.BROADCAST_MAIN";

	private File mCacheDir;
	private ConcurrentHashMap<String, Object> mFaildedImage;
	/**
	 * ConcurrentHashMap rejects null values, so this one object serves as the value for every
	 * failed path.
	 */
	private Object mObject = new Object();
	private MyImageUtil mMyImageUtil;

	@Override
	public void onDestroy() {
		sIsRunning.set(false);
		super.onDestroy();
	}

	public SetupService() {
		super("SetupService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mMyImageUtil = MyApp.getInstance().getMyImageUtil();
		mFaildedImage = mMyImageUtil.getmFaildedImage();
		mCacheDir = getDir("covers", Context.MODE_PRIVATE);
	}

	public SetupService(String name) {
		super("SetupService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (sIsRunning.get()) {
			return;
		}
		sIsRunning.set(true);

		try {
			initThumbsVideo();

			sendBroadcast(new Intent("ACTION_UPDATE_PLAYING_ROW"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		sIsRunning.set(false);
	}

	protected void initThumbsVideo() {
		String[] proj = { MediaStore.Video.Media.DATA };
		Cursor cursor = getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null,
				null);

		// A null cursor or an empty result skips the scan; either way a non-null cursor is closed.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String videoPath = cursor.getString(cursor
						.getColumnIndex(MediaStore.Video.Media.DATA));

				initThumbVideo(videoPath);
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
	}

	private void initThumbVideo(String videoPath) {
		// A null name, or one already recorded as failed, is skipped without calling
		// ThumbnailUtils again.
		String path = MyImageUtil.getVideoFilename(videoPath);

		if (path != null && !mFaildedImage.containsKey(path)) {
			File file = new File(mCacheDir, path);
			// An existing cache file counts as done, so each name gets a thumbnail at most once.
			if (!file.exists()) {
				Bitmap bmpThumb = ThumbnailUtils.createVideoThumbnail(
						videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
				if (bmpThumb == null) {

					mFaildedImage.put(path, mObject);

				} else {
					Log.i("initThumb()",
							"cahce data\n" + file.getAbsolutePath());
					cacheData(bmpThumb, file);
				}
			} else {
				Log.i("initThumb()", "exist");
			}
		} else {
			Log.i("initThumb()", "fail");
		}
	}

	public static void cacheData(Bitmap bmp, File file) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 is ignored; the whole image is encoded
		// in memory before the file is opened.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		byte[] byteArray = bytes.toByteArray();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(byteArray);
		} catch (Exception e) {
			e.printStackTrace();
			// A partly written file would pass for a cached thumbnail on later scans.
			file.delete();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Resolves the name inside the app's private files directory, not the covers directory that
	 * cacheData writes to.
	 */
	public File getFileInternal(String name) {
		return getBaseContext().getFileStreamPath(name);
	}

	/**
	 * Returns null when the file is missing or cannot be decoded; decoding uses the shared options
	 * from MyImageUtil.
	 */
	public static Bitmap retrieveData(File file) {
		Bitmap bmp = null;
		if (!file.exists()) {
			return bmp;
		}
		bmp = BitmapFactory.decodeFile(file.getAbsolutePath(),
				MyImageUtil.sBitmapOptionsCache);
		return bmp;
	}

	public static boolean isRunning() {
		return sIsRunning.get();
	}
}
