/*
 * Plays a list of local video tracks passed in the starting intent, drawing a single reused
 * MediaPlayer onto a SurfaceView and showing a VideoControllerView whose buttons call back into
 * this activity through the MediaPlayerControl methods. onCreate rotates the list so the chosen
 * video sits at index 0 and builds the horizontal playlist, but playback only begins once the
 * surface exists. Every track switch (playlist tap, next, previous, auto-advance) follows the same
 * order: stopPlay resets the player, mCurrentTrack is set, initPlayer loads the file, and
 * updateAdapter moves the highlight. mPosition, mCurrentTrack and the repeat and fullscreen flags
 * are shared by all these paths.
 */
package com.telrilio.video_to_gif.player_video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.adapter.TracksListVideoAdapter;
import com.telrilio.video_to_gif.app.MyTheme;
import com.telrilio.video_to_gif.base.BaseActivity;
import com.telrilio.video_to_gif.base.TakePicturesGifActivity;
import com.telrilio.video_to_gif.model.Track;
import com.telrilio.video_to_gif.submenu.MenuVideoActivity;
import com.telrilio.video_to_gif.views.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayerActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        VideoControllerView.MediaPlayerControl {

    /**
     * One player serves every track; stopPlay resets it between tracks and onDestroy releases it.
     */
    private MediaPlayer mPlayer;

    /**
     * Null until the first initPlayer call, which happens in surfaceCreated; each initPlayer
     * builds a new controller for the new track.
     */
    private VideoControllerView mController;

    private SurfaceView videoSurface;

    private SurfaceHolder videoHolder;

    /**
     * Holds the display's x size, while mScreenW holds its y size, as set in initScreenWH.
     */
    private int mScreenH;

    private int mScreenW;

    private HorizontalListView mHorListView;

    /**
     * Index into the rotated mVideosList, so 0 is always the video the user picked.
     */
    private int mPosition;

    private ArrayList<Track> mVideosList;

    private Track mCurrentTrack;

    private TracksListVideoAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initScreenWH();
        // The intent must carry a non-empty list and a position from 0 to the list size, or
        // subList and get(0) below throw.
        mVideosList = getIntent().getParcelableArrayListExtra("EXTRA_VIDEOS");
        mPosition = getIntent().getIntExtra("EXTRA_POSITION", 0);
        if (mVideosList.size() > 1) {
            // Rotate the list so the selected video comes first
            List<Track> subOne = mVideosList.subList(mPosition, mVideosList.size());
            List<Track> subTwo = mVideosList.subList(0, mPosition);
            // Copies into a new list before reassigning, because subList returns views of the old
            // list. For [A,B,C,D] with position 2 the result is [C,D,A,B].
            mVideosList = new ArrayList<Track>();
            mVideosList.addAll(subOne);
            mVideosList.addAll(subTwo);
        }
        // The picked video now sits at index 0, so the position resets to match.
        mPosition = 0;
        setContentView(R.layout.activity_video_player);
        videoSurface = (SurfaceView) findViewById(R.id.videoSurface);
        mHorListView = (HorizontalListView) findViewById(R.id.hlv);
        mAdapter = new TracksListVideoAdapter(this, mVideosList);
        mHorListView.setAdapter(mAdapter);
        mHorListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a strip item stops the current video, plays the tapped one, hides the
                // strip and moves the highlight.
                mPosition = position;
                mCurrentTrack = mVideosList.get(mPosition);
                stopPlay();
                initPlayer(mCurrentTrack);
                mHorListView.setVisibility(View.GONE);
                updateAdapter();
            }
        });
        mHorListView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long press opens the track menu without touching playback; returning true
                // consumes the event so the click listener does not also fire.
                Track currentTrack = mVideosList.get(position);
                showMenu(currentTrack);
                return true;
            }
        });
        videoHolder = videoSurface.getHolder();
        videoHolder.addCallback(this);
        
        // The player gets no data source here; initPlayer runs later from surfaceCreated.
        mCurrentTrack = mVideosList.get(mPosition);
        mPlayer = new MediaPlayer();
        // The flag is read once at creation, so changing it later does not affect an already open
        // player.
        if (BaseActivity.isSwitchNextVideo) {
            mPlayer.setOnCompletionListener(new OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    nextTrack();
                }
            });
        }
    }

    /**
     * Tells the adapter which index is now playing so it can redraw the highlight.
     */
    private void updateAdapter() {
        mAdapter.setmPosition(mPosition);
        mAdapter.notifyDataSetChanged();
    }

    private void initScreenWH() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The x and y values go into the fields the other way round from their names; for a
        // 1080x1920 portrait display, mScreenW is 1920 and mScreenH is 1080.
        mScreenW = size.y;
        mScreenH = size.x;
    }

    @Override
    public void onBackPressed() {
        // Each back press closes one layer: first the controller (and strip), then the strip
        // alone, and only then the activity.
        if (mController != null && mController.isShowing()) {
            mController.hide();
            mHorListView.setVisibility(View.GONE);
        } else if (mHorListView.getVisibility() == View.VISIBLE) {
            mHorListView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Picks the orientation from the track's "w_h" size string: "1920_1080" gives landscape and
     * "720_1280" gives portrait. Equal sides or a zero leave the earlier request as it was. Text
     * without "_" or with non-numbers throws inside the try and falls back to landscape, as do an
     * empty value and any device below Jelly Bean.
     */
    private void initOrientaion(Track currentTrack) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Album id holds the video size as "width_height"
            String wh = currentTrack.getAlbumId();
            if (!TextUtils.isEmpty(wh)) {
                try {
                    String[] split = wh.split("_");
                    int w = Integer.valueOf(split[0]);
                    int h = Integer.valueOf(split[1]);
                    if (w > 0 && h > 0) {
                        if (w > h) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else if (h > w) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void initPlayer(Track currentTrack) {
        // A fresh controller for each track, shown later by onPrepared and touches.
        mController = new VideoControllerView(this, currentTrack);
        try {
            initOrientaion(currentTrack);
            String path = currentTrack.getStreamUrl();
            // Only an existing local file is played; otherwise the activity shows a toast and
            // closes.
            if (!TextUtils.isEmpty(path) && (new File(path)).exists()) {
                // setDataSource needs an idle player, which is why callers run stopPlay before
                // every switch after the first.
                mPlayer.setDataSource(path);
                mPlayer.prepare();
                mPlayer.setOnPreparedListener(this);
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Carries the current repeat choice over to each newly loaded track.
                mPlayer.setLooping(isRepeat);
            } else {
                Toast.makeText(this, R.string.file_not_found, Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Uses mCurrentTrack for the name; every caller sets it to the same track it passes
            // in.
            Toast.makeText(this, getString(R.string.cannot_play_video)+ "\n" +  mCurrentTrack.getName(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch brings up the controller; returning false leaves the event unconsumed.
        if (mController != null) {
            mController.show();
        }
        return false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Playback starts only once the surface exists. The display must be attached before
            // initPlayer prepares and starts the track, so the video has a target. A surface made
            // again on return to this screen only gets the display; the track stays where it was.
            mPlayer.setDisplay(holder);
            if (isFirstCall) {
                isFirstCall = false;
                initPlayer(mCurrentTrack);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.cannot_play_video)+ "\n" + mCurrentTrack.getName(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Binds the controller to this activity's control methods and anchors it in the surface
        // container before starting playback.
        mController.setMediaPlayer(this);
        mController.setAnchorView((RelativeLayout) findViewById(R.id.videoSurfaceContainer));
        mPlayer.start();
    }

    private void switchToFullscreen() {
        LayoutParams vLP = videoSurface.getLayoutParams();
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            vLP.width = mScreenH;
            vLP.height = mScreenW;
        } else {
            vLP.width = mScreenW;
            vLP.height = mScreenH;
        }
    }

    /**
     * Starts false and is flipped by each toggleScreen call, which also picks the toggle icon from
     * it.
     */
    private boolean isFullscreenMode = false;
    /**
     * Guards surfaceCreated so only the first surface triggers initPlayer.
     */
    private boolean isFirstCall = true;

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getBufferPercentage() {
        // Always reports 0.
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public void pause() {
        mPlayer.pause();
    }

    @Override
    public void seekTo(int i) {
        mPlayer.seekTo(i);
    }

    @Override
    public void start() {
        mPlayer.start();
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void toggleFullScreen() {

    }

    @Override
    public void setVolume(int progress) {
        // Maps a 0 to 100 slider value to the player's 0.0 to 1.0 range, e.g. 50 becomes 0.5, for
        // both channels.
        float volume = (float) (progress / 100.0);
        mPlayer.setVolume(volume, volume);
    }

    private void stopPlay() {
        // stop followed by reset returns the player to the idle state so the next setDataSource is
        // accepted.
        mPlayer.stop();
        mPlayer.reset();
    }

    @Override
    public void nextTrack() {
        // The pre-increment changes mPosition even at the end; with 3 tracks and position 2, the
        // new index 3 fails the check and the activity stops and closes.
        int newPosition = ++mPosition;
        if (newPosition < mVideosList.size()) {
            stopPlay();
            mCurrentTrack = mVideosList.get(newPosition);
            initPlayer(mCurrentTrack);
            updateAdapter();
        } else {
            stopPlay();
            finish();
        }
    }
    
    @Override
    protected void onDestroy() {
    	 // Stop the controller's updates and release the player before the activity goes away.
    	 if (mController != null) {
    	     mController.hide();
    	 }
    	 mPlayer.release();
    	super.onDestroy();
    }

    @Override
    public void prevTrack() {
        // There is no wrap-around: from index 0, the picked video, the position becomes -1 and the
        // activity closes.
        int newPosition = --mPosition;
        if (newPosition >= 0) {
            stopPlay();
            mCurrentTrack = mVideosList.get(newPosition);
            initPlayer(mCurrentTrack);
            updateAdapter();
        } else {
            stopPlay();
            finish();
        }
    }

    @Override
    public void showPlaylist() {
        if (mHorListView.getVisibility() == View.VISIBLE) {
            mHorListView.setVisibility(View.GONE);
        } else {
            mHorListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Off by default; setRepeat applies it at once and initPlayer applies it to each new track.
     */
    private boolean isRepeat;

    @Override
    public void setRepeat(ImageView v) {
        isRepeat = !isRepeat;
        if (isRepeat) {
            v.setImageResource(MyTheme.repeatAciveWhite);
        } else {
            v.setImageResource(MyTheme.repeat);
        }
        if (mPlayer != null) {
            mPlayer.setLooping(isRepeat);
        }
    }

    @Override
    public void showMenu(Track track) {
        // Only the track id is passed to the menu screen.
        startActivity(new Intent(this, MenuVideoActivity.class).putExtra("EXTRA_TRACK", track.getId()));
    }

    @Override
    public void rotateScreen(ImageView v) {
        // Uses the current configuration, not the requested one, so any non-portrait value
        // switches to portrait.
        int orientation = getScreenOrientation();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void toggleScreen(ImageView v) {
        LayoutParams vLP = videoSurface.getLayoutParams();
        // Flag set: sizes the surface to the screen values measured at creation, e.g. 1080 wide by
        // 1920 tall in portrait. Flag clear: uses the video's own pixel size.
        if (isFullscreenMode) {
            int orientation = getScreenOrientation();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                vLP.width = mScreenH;
                vLP.height = mScreenW;
            } else {
                vLP.width = mScreenW;
                vLP.height = mScreenH;
            }
        } else {
            int w = mPlayer.getVideoWidth();
            int h = mPlayer.getVideoHeight();
            // When the player does not yet know the video size (0), the layout keeps its size, but
            // the flag still flips below.
            if (w > 0 && h > 0) {
                vLP.width = w;
                vLP.height = h;
            }
        }
        // Starting from false, the first call applies the video size and shows the "full" icon;
        // the next applies the screen size and shows the "small" icon.
        isFullscreenMode = !isFullscreenMode;
        if (v != null) {
            if (isFullscreenMode) {
                v.setImageResource(R.drawable.ic_screen_toggle_full);
            } else {
                v.setImageResource(R.drawable.ic_screen_toggle_small);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private int getScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    @Override
    public void unzoom() {
        LayoutParams vLP = videoSurface.getLayoutParams();
        // Shrinks only while both sides exceed 200. A 600x1000 surface becomes 525x900, and a
        // 600x600 one becomes 500x500.
        if (vLP.width > 200 && vLP.height > 200) {
            if (vLP.width > vLP.height ) {
                vLP.width -= 100;
                vLP.height -= 75;
            } 
            if (vLP.width < vLP.height ) {
                vLP.width -= 75;
                vLP.height -= 100;
            } else {
                vLP.width -= 100;
                vLP.height -= 100;
            }
        }

    }

    @Override
    public void zoom() {
        LayoutParams vLP = videoSurface.getLayoutParams();
        // Steps by 100 on the longer side and 75 on the shorter, or 100 on both when square;
        // 500x500 becomes 600x600.
        if (vLP.width > vLP.height) {
            zoom(vLP, 100, 75);
        }
        if (vLP.width < vLP.height) {
            zoom(vLP, 75, 100);
        } else {
            zoom(vLP, 100, 100);
        }
    }

    private void zoom(LayoutParams vLP, int w, int h) {
        // Grows only while within the screen values, so the last step can go past them by up to
        // one increment.
        if (vLP.width <= mScreenW && vLP.height <= mScreenH) {
            vLP.width += w;
            vLP.height += h;
        }
    }

    @Override
    public void prevStep() {
        // Jumps back 10 seconds, given in milliseconds.
        mPlayer.seekTo(mPlayer.getCurrentPosition() - 10000);        
    }

    @Override
    public void nextStep() {
        // Jumps forward 10 seconds.
        mPlayer.seekTo(mPlayer.getCurrentPosition() + 10000);
    }

    @Override
    public void takePictures() {
        if (mCurrentTrack != null) {
            // Pauses first so the position handed on matches the frame on screen.
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            // Passes the whole track, the current position under EXTRA_INDEX and the duration
            // under EXTRA_POSITION, with CLEAR_TOP set on the intent.
            startActivity(new Intent(this, TakePicturesGifActivity.class).putExtra("EXTRA_TRACK", mCurrentTrack)
                    .putExtra("EXTRA_INDEX", mPlayer.getCurrentPosition()).putExtra("EXTRA_POSITION", mPlayer.getDuration())
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    );
        }
    }

}
