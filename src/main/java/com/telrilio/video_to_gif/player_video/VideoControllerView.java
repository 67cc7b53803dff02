/*
 * Draws the playback overlay for one track and turns each tap, seek drag and volume drag into a
 * call on the MediaPlayerControl given to setMediaPlayer. The player must be set before
 * setAnchorView, which clears any older controller from the anchor, inflates the controls and adds
 * this view hidden. show and hide share one Handler: show starts a once-a-second progress refresh
 * and reschedules the auto-hide, and hide cancels both. The seek bar works in milliseconds read
 * from the player, and the 0-100 volume is written to MySettings when a volume drag ends.
 */
package com.telrilio.video_to_gif.player_video;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.app.MySettings;
import com.telrilio.video_to_gif.app.MyTheme;
import com.telrilio.video_to_gif.model.Track;
import com.telrilio.video_to_gif.util.MyUtils;

/**
 * Playback controls laid over the video. Every control forwards to the MediaPlayerControl; while
 * shown, the seek bar and time texts are refreshed every second and the bar hides itself after a
 * fixed timeout.
 */
public class VideoControllerView extends FrameLayout {

    /**
     * What the controls drive, implemented by the player screen.
     */
    public interface MediaPlayerControl {
        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        int getBufferPercentage();

        /**
         * Used as milliseconds: setProgress puts it on the seek bar and divides it by 1000 for the
         * time text.
         */
        int getCurrentPosition();

        int getDuration();

        boolean isPlaying();

        void pause();

        /**
         * Receives the seek bar progress, a millisecond position between 0 and getDuration.
         */
        void seekTo(int pos);

        void start();

        boolean isFullScreen();

        void toggleFullScreen();

        /**
         * Receives a value from 0 to 100 from the volume bar.
         */
        void setVolume(int progress);

        void nextTrack();

        void prevTrack();

        void showPlaylist();

        /**
         * Gets the tapped button itself; rotateScreen and toggleScreen get theirs the same way.
         */
        void setRepeat(ImageView v);

        /**
         * Gets the Track that was passed to this view's constructor.
         */
        void showMenu(Track track);

        void rotateScreen(ImageView v);

        void toggleScreen(ImageView v);

        void unzoom();

        void zoom();

        void prevStep();

        void nextStep();

        void takePictures();
    }

    /**
     * Milliseconds after the last show before the controls hide.
     */
    private static final int TIMEOUT = 3000;

    private static final int PROGRESS_INTERVAL = 1000;

    private final Track mTrack;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * view, and both runnables run there.
     */
    private final Handler mHandler = new Handler();

    private MediaPlayerControl mPlayer;

    private ViewGroup mAnchor;

    private ImageButton mPauseButton;

    private SeekBar mProgress;

    private TextView mCurrentTime;

    private TextView mEndTime;

    /**
     * True between show and hide; it keeps show from starting a second progress loop.
     */
    private boolean mShowing;

    /**
     * Set while the seek bar is held, so the refresh loop does not move the thumb under the
     * finger.
     */
    private boolean mDragging;

    private final Runnable mFadeOut = new Runnable() {

        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable mShowProgress = new Runnable() {

        @Override
        public void run() {
            if (!mDragging) {
                setProgress();
            }
            // Reposts itself even during a drag; only hide's removeCallbacks ends the loop.
            mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private final OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.pause:
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
                // Reads isPlaying again after the toggle, so the icon shows the new state.
                updatePausePlay();
                break;
            case R.id.rew:
                mPlayer.prevStep();
                // Refreshes the bar at once instead of waiting up to a second for the loop.
                setProgress();
                break;
            case R.id.ffwd:
                mPlayer.nextStep();
                setProgress();
                break;
            case R.id.prevButton:
                mPlayer.prevTrack();
                break;
            case R.id.nextButton:
                mPlayer.nextTrack();
                break;
            case R.id.playlist:
                mPlayer.showPlaylist();
                break;
            case R.id.repeat:
                mPlayer.setRepeat((ImageView) v);
                break;
            case R.id.rotateScreen:
                mPlayer.rotateScreen((ImageView) v);
                break;
            case R.id.zoom:
                mPlayer.zoom();
                break;
            case R.id.unzoom:
                mPlayer.unzoom();
                break;
            case R.id.toggleScreeen:
                mPlayer.toggleScreen((ImageView) v);
                break;
            case R.id.menu:
                mPlayer.showMenu(mTrack);
                break;
            case R.id.takePictures:
                mPlayer.takePictures();
                break;
            }
            // Any use of a control restarts the hide timeout.
            show();
        }
    };

    /**
     * The track is the one handed to showMenu.
     */
    public VideoControllerView(Context context, Track track) {
        super(context);
        mTrack = track;
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
    }

    /**
     * Inflates the controls and adds them over the video in the anchor, hidden until show. A
     * controller left there for an earlier track is hidden and removed first. The player must be
     * set before, since the stored video volume is applied to it here.
     */
    public void setAnchorView(ViewGroup view) {
        // Walks backwards so that removeViewAt does not shift children that are still to be
        // checked.
        for (int i = view.getChildCount() - 1; i >= 0; i--) {
            View child = view.getChildAt(i);
            if (child instanceof VideoControllerView) {
                ((VideoControllerView) child).hide();
                // hide runs first, so the old controller's pending runnables are cancelled before
                // it leaves the anchor.
                view.removeViewAt(i);
            }
        }
        mAnchor = view;
        // Inflated with this view as the root, so the controls become children of this
        // FrameLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.video_player_media_controller, this);
        initControls();
        setVisibility(View.GONE);
        view.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void initControls() {
        // Only the pause button is kept, so updatePausePlay can swap its icon; every button shares
        // mClickListener.
        mPauseButton = initButton(R.id.pause, MyTheme.pause);
        initButton(R.id.rew, R.drawable.ic_prev_step);
        initButton(R.id.ffwd, R.drawable.ic_next_step);
        initButton(R.id.prevButton, MyTheme.prev);
        initButton(R.id.nextButton, MyTheme.next);
        initButton(R.id.playlist, MyTheme.playlist);
        initButton(R.id.repeat, MyTheme.repeat);
        initButton(R.id.rotateScreen, R.drawable.ic_screen_rotate);
        initButton(R.id.zoom, R.drawable.ic_zoom);
        initButton(R.id.unzoom, R.drawable.ic_unzoom);
        initButton(R.id.toggleScreeen, R.drawable.ic_screen_toggle_small);
        initButton(R.id.menu, MyTheme.menu);
        initButton(R.id.takePictures, MyTheme.picture);
        ((ImageView) findViewById(R.id.soundImage)).setImageResource(MyTheme.sound);

        mCurrentTime = (TextView) findViewById(R.id.time_current);
        mEndTime = (TextView) findViewById(R.id.time);
        mProgress = (SeekBar) findViewById(R.id.mediacontroller_progress);
        mProgress.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves seek. The progress that setProgress sets also fires this
                // callback, with fromUser false. For example, a drag to 75400 seeks there and
                // shows 75 seconds.
                if (fromUser) {
                    mPlayer.seekTo(progress);
                    mCurrentTime.setText(MyUtils.secondsToStringVideo(progress / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stay visible and stop refreshing while the user drags.
                mDragging = true;
                // Cancels the hide so the controls stay up for a drag of any length;
                // onStopTrackingTouch reschedules it.
                mHandler.removeCallbacks(mFadeOut);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDragging = false;
                // Reads back the player's real position, then restarts the hide timeout.
                setProgress();
                show();
            }
        });

        // Volume is 0-100 and kept in the settings; the stored value is applied on attach.
        SeekBar volume = (SeekBar) findViewById(R.id.volumSeekBar);
        volume.setMax(100);
        volume.setProgress(MySettings.getPlayerVolumVideo());
        mPlayer.setVolume(MySettings.getPlayerVolumVideo());
        volume.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Applies each step live; the setting is written only once, when the drag
                    // ends.
                    mPlayer.setVolume(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Keeps the controls up while the volume is dragged. mDragging is not set, so the
                // progress refresh goes on.
                mHandler.removeCallbacks(mFadeOut);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MySettings.instance.setPlayerVolumVideo(getContext(), seekBar.getProgress());
                show();
            }
        });
    }

    /**
     * The id must exist in the inflated layout; otherwise findViewById returns null and this
     * throws.
     */
    private ImageButton initButton(int id, int image) {
        ImageButton button = (ImageButton) findViewById(id);
        button.setImageResource(image);
        button.setOnClickListener(mClickListener);
        return button;
    }

    /**
     * Shows the controls and restarts the hide timeout. Does nothing before setAnchorView, since
     * the screen may be touched before the video is prepared.
     */
    public void show() {
        if (mAnchor == null) {
            return;
        }
        // Only a hidden controller is made visible, gets a fresh pause icon and starts the
        // progress loop. The loop is posted without delay, so the first refresh is immediate.
        if (!mShowing) {
            mShowing = true;
            setVisibility(View.VISIBLE);
            updatePausePlay();
            mHandler.post(mShowProgress);
        }
        // The pending hide is replaced, not added to: taps at 0 s and 2 s hide the controls at 5
        // s.
        mHandler.removeCallbacks(mFadeOut);
        mHandler.postDelayed(mFadeOut, TIMEOUT);
    }

    public void hide() {
        // Cancels both runnables, so a hidden controller does no more work until show.
        mShowing = false;
        setVisibility(View.GONE);
        mHandler.removeCallbacks(mShowProgress);
        mHandler.removeCallbacks(mFadeOut);
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * The seek bar runs in milliseconds, its max being the duration.
     */
    private void setProgress() {
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // The max is set before the progress so that a position past the old max is not clamped.
        // For example, 30500 of 90000 ms passes 30 and 90 seconds to the formatter.
        mProgress.setMax(duration);
        mProgress.setProgress(position);
        mCurrentTime.setText(MyUtils.secondsToStringVideo(position / 1000));
        mEndTime.setText(MyUtils.secondsToStringVideo(duration / 1000));
    }

    private void updatePausePlay() {
        mPauseButton.setImageResource(mPlayer.isPlaying() ? MyTheme.pause : MyTheme.play);
    }

}
