/*
 * Fills a horizontal list with values spaced around a start position in a video track;
 * TakePicturesAdapter renders them using a MediaMetadataRetriever and a two-thread executor. init
 * reads the track and numbers from the intent, opens the retriever on the track file and builds
 * the spacing spinner. The spinner's selection rebuilds the list through initAdapter. Tapping a
 * row with a bitmap opens TakePicturesPictureActivity. An OK result from that screen sets
 * isScanningFolder, and onDestroy then asks the system to index mRoot after stopping the executor
 * and releasing the retriever.
 */
package com.telrilio.video_to_gif.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.adapter.TakePicturesAdapter;
import com.telrilio.video_to_gif.app.MySettings;
import com.telrilio.video_to_gif.image.TakePicturesPictureActivity;
import com.telrilio.video_to_gif.model.Track;
import com.telrilio.video_to_gif.util.MyUtils;
import com.telrilio.video_to_gif.views.HorizontalListView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TakePicturesActivity extends Activity {

	protected static final int REQUEST_TAKE_PICTURES = 3232;

	protected static final String TAG = "TakePicturesActivity";

	/**
	 * Set only by an OK REQUEST_TAKE_PICTURES result; decides whether onDestroy scans mRoot.
	 */
	protected volatile boolean isScanningFolder;

	/**
	 * Subfolder of the public Pictures directory, created in init if absent and scanned in
	 * onDestroy.
	 */
	protected File mRoot;

	protected int mPosition;
	protected Track mTrack;
	protected int mDuration;

	protected HorizontalListView mHorListViewTakePictures;

	protected TakePicturesAdapter mAdapter;

	protected ExecutorService mExecutor;

	protected MediaMetadataRetriever mRetriever;

	// ///////////////////////////////////////////////////////////////////////
	// 菜单
	// ///////////////////////////////////////////////////////////////////////

	private ArrayAdapter<String> mAdapterType;

	private int mCurrentSeconds;

	private Spinner mSpinnerSeconds;

	/**
	 * Number of values initAdapter adds for every spacing.
	 */
	private int MAX_VALUE = 300;

	// ///////////////////////////////////////////////////////////////////////
	// 生命周期
	// ///////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Must come after requestWindowFeature, because init calls setContentView, and requesting
		// a window feature after that throws.
		init();

	}

	protected void init() {
		// 设置内容
		setContentView(R.layout.activity_take_pictures);

		// 取得传递的数据
		Intent i = getIntent();

		mTrack = i.getParcelableExtra("EXTRA_TRACK");
		mPosition = i.getIntExtra("EXTRA_INDEX", 0);
		// EXTRA_INDEX fills mPosition, the base of every list value, and EXTRA_POSITION fills
		// mDuration, which is only passed on to the adapter.
		mDuration = i.getIntExtra("EXTRA_POSITION", 0);

		// 创建根
		mRoot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator
				+ "All Images From Video");
		if (!mRoot.exists())
			mRoot.mkdirs();

		Log.i("mPosition()", mPosition + "");
		Log.i("mDuration()", mDuration + "");

		// 创建线程池
		mExecutor = Executors.newFixedThreadPool(2);

		// 取得列表视图
		mHorListViewTakePictures = (HorizontalListView) findViewById(R.id.hlvTakePictures);

		try {
			// A null track, bad path or unreadable source is caught here and the activity
			// finishes. mAdapter then stays null, so initAdapter returns early.
			Uri video = Uri.fromFile(new File(mTrack.getStreamUrl()));

			mRetriever = new MediaMetadataRetriever();
			mRetriever.setDataSource(this, video);

			mAdapter = new TakePicturesAdapter(this, mTrack, mPosition, mRetriever, mDuration, mExecutor);
			mHorListViewTakePictures.setAdapter(mAdapter);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

		// MENU ##########################################################
		mSpinnerSeconds = (Spinner) findViewById(R.id.spinnerSeconds);

		String[] list = getResources().getStringArray(R.array.entries_take_pictures_menu);

		// bind navigation list
		mAdapterType = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);

		mAdapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mSpinnerSeconds.setAdapter(mAdapterType);

		final TakePicturesActivity activity = this;
		mSpinnerSeconds.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
				// The spinner position is stored both as a preference and in MySettings before the
				// list is rebuilt.
				MyUtils.putPrefInt(activity, "PREF_PNG_SECONDS", position);
				MySettings.instance.setCurrentTakePicturesMenu(activity, position);

				if (mCurrentSeconds != position) {
				}

				// reset adapter
				initAdapter();

				mCurrentSeconds = position; // remember current selection
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) {
			}

		});

		// Restores the saved spacing, defaulting to entry 1. The list itself is built from
		// onItemSelected, not here.
		mCurrentSeconds = MyUtils.getPrefInt(this, "PREF_PNG_SECONDS", 1);
		mSpinnerSeconds.setSelection(mCurrentSeconds);

	}

	protected void initAdapter() {
		// Guards the case where init failed before the adapter or view existed.
		if (mAdapter == null || mHorListViewTakePictures == null)
			return;

		mAdapter.clear();

		// Values start 300 below mPosition and rise by the chosen step of 1000, 500, 200 or 100.
		// For example, mPosition 5000 with entry 1 gives 4700, 5200, 5700, and so on, up to 5000 -
		// 300 + 299 × 500 = 154200. Values go negative when mPosition is under 300.
		int count = -300;
		// The step comes from MySettings.takePicturesMenuPosition, not from the spinner position.
		// Any value other than 0 to 3 leaves the list empty.
		switch (MySettings.takePicturesMenuPosition) {
		case 0:
			for (int i = 0; i < MAX_VALUE; i++) {
				mAdapter.add(mPosition + count);
				count += 1000;
			}
			break;

		case 1:
			for (int i = 0; i < MAX_VALUE; i++) {
				mAdapter.add(mPosition + count);
				count += 500;
			}
			break;

		case 2:
			for (int i = 0; i < MAX_VALUE; i++) {
				mAdapter.add(mPosition + count);
				count += 200;
			}
			break;

		case 3:
			for (int i = 0; i < MAX_VALUE; i++) {
				mAdapter.add(mPosition + count);
				count += 100;
			}
			break;
		}

		mAdapter.notifyDataSetChanged();

		// The adapter and the click listener are set again on every rebuild.
		mHorListViewTakePictures.setAdapter(mAdapter);
		mHorListViewTakePictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				ImageView image = (ImageView) view.findViewById(R.id.imageTakePicturesRow);
				// The row's ImageView tag holds a Pair of a string and a bitmap; a row whose
				// bitmap is still null ignores the click.
				final Pair<String, Bitmap> value = (Pair<String, Bitmap>) image.getTag();

				Bitmap bmp = value.second;
				if (bmp != null) {
					// The bitmap is handed over through a static field instead of the intent.
					TakePicturesPictureActivity.mCurrentBitmap = bmp;

					// The track name, with every slash removed, is sent as EXTRA_TRACK.
					startActivityForResult(new Intent(TakePicturesActivity.this, TakePicturesPictureActivity.class).putExtra("EXTRA_TRACK", ""
							+ mTrack.getName().replaceAll("/", "")), REQUEST_TAKE_PICTURES);
				}

			}

		});

	}

	@Override
	protected void onDestroy() {
		// Stops the executor before releasing the retriever that was handed to the adapter
		// alongside it.
		mExecutor.shutdownNow();
		if (mRetriever != null) {
			try {
				mRetriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 扫描文件夹
		if (isScanningFolder) {
			String pathImages = mRoot.getAbsolutePath();
			Context ctx = getApplicationContext();
			String msg = ctx.getString(R.string.msg_start_scanning_folder) + pathImages;
			Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();

			// From KitKat the media scanner is asked to scan the folder's files; older versions get
			// a media-mounted broadcast instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Every file now in mRoot is passed to the scanner, not only those saved during
				// this visit.
				File[] files = mRoot.listFiles();
				String[] paths = new String[files.length];
				for (int i = 0; i < files.length; i++)
					paths[i] = files[i].getAbsolutePath();
				MediaScannerConnection
						.scanFile(ctx, paths, null, null);
			} else {
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + pathImages)));
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the picture screen flags the folder scan.
		if (resultCode == RESULT_OK && requestCode == REQUEST_TAKE_PICTURES) {
			isScanningFolder = true;
		}

	}

}
