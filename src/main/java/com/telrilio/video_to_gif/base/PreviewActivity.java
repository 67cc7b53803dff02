/*
 * Replays a short stretch of a video as a series of seeks, using the frame settings passed in the
 * Intent. onCreate reads the extras, points the VideoView at the file and creates a single-thread
 * executor. initGifView fills mList with seek positions, and play walks them on that thread,
 * posting each seek to the main thread with a pause between. onDestroy stops the executor, which
 * ends a walk still in progress.
 */
package com.telrilio.video_to_gif.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.VideoView;

import com.telrilio.video_to_gif.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreviewActivity extends Activity {

	private VideoView mVideoView;
	private int mPlayPosition, mCurrentSeconds, mCurrentFrames, mMaxSeconds,
			mPosition;
	private String mVideoPath;
	private ArrayList<Integer> mList = new ArrayList<Integer>();
	private ExecutorService mExecutor;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);

		mVideoView = (VideoView) findViewById(R.id.video);
		Intent i = getIntent();
		mPlayPosition = i.getIntExtra("CurrentPlayPosition", 0);
		mCurrentSeconds = i.getIntExtra("CurrentSeconds", 0);
		mCurrentFrames = i.getIntExtra("CurrentFrames", 0);
		mMaxSeconds = i.getIntExtra("MaxSeconds", 0);
		mPosition = i.getIntExtra("Position", 0);
		mVideoPath = i.getStringExtra("VideoPath");

		mVideoView.setVideoPath(mVideoPath);

		mExecutor = Executors.newSingleThreadExecutor();
		initGifView(mPlayPosition);
	}

	private void initGifView(int playPosition) {
		// Positions start 300 ms before mPosition and advance by a step chosen by mCurrentSeconds:
		// with mCurrentSeconds 1, mPosition 5000 and three frames the list is 4700, 4800, 4900
		// with 30 ms pauses. Any other mCurrentSeconds, or zero frames, adds nothing and leaves
		// the pause at 0.
		int count = -300;
		int sleepMillis = 0;
		switch (mCurrentSeconds) {
		case 0:
			for (int i = 0; i < mCurrentFrames; i++) {
				mList.add(mPosition + count);
				count += 200;
				sleepMillis = 40;
			}
			break;
		case 1:
			for (int i = 0; i < mCurrentFrames; i++) {
				mList.add(mPosition + count);
				count += 100;
				sleepMillis = 30;
			}
			break;
		case 2:
			for (int i = 0; i < mCurrentFrames; i++) {
				mList.add(mPosition + count);
				count += 75;
				sleepMillis = 20;
			}
			break;
		case 3:
			for (int i = 0; i < mCurrentFrames; i++) {
				mList.add(mPosition + count);
				count += 50;
				sleepMillis = 10;
			}
			break;
		}

		// The stepping sleeps, so it runs on the background thread and leaves the UI free.
		play(playPosition, sleepMillis);
	}

	@Override
	protected void onDestroy() {
		// shutdownNow interrupts the worker, so a pending Thread.sleep throws and play ends
		// through its catch.
		mExecutor.shutdownNow();
		super.onDestroy();
	}

	/**
	 * Steps through the positions on the single background thread; seeks are posted to the main
	 * thread because the VideoView must be used there.
	 */
	private void play(final int playPosition, final int sleepMillis) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					for (int i = playPosition; i < mMaxSeconds; i++) {
						// Read here, so an index beyond mList ends the loop through the catch.
						final int position = mList.get(i);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mVideoView.seekTo(position);
							}
						});
						if (sleepMillis != 0)
							Thread.sleep(sleepMillis);
					}

					Log.i("gifCreator()", "gifCreator()");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
