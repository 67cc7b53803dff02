/*
 * Lets the user choose a range of frames from a local video file and hands that range to
 * CreateGifService to build a GIF. On creation it reads the track and the saved settings from the
 * launching intent, opens an FFmpegMediaMetadataRetriever on the file, and fills mList with
 * millisecond timestamps spaced by the chosen frame rate, starting at mPosition. The RangeSeekBar,
 * the prev/next buttons and the play button all work with 1-based indexes into mList: changeScreen
 * seeks the VideoView to the matching timestamp, and updateInfo shows the frame count and an
 * estimated output size. Frame decoding for size estimates and previews runs on a single-thread
 * executor and posts UI changes back through mHandler. Changing the frame-rate spinner relaunches
 * the activity with the current settings in its intent, because mList and the seek bar range are
 * built only during init.
 */
package com.telrilio.video_to_gif.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.image.PreviewPicturesActivity;
import com.telrilio.video_to_gif.model.Track;
import com.telrilio.video_to_gif.service.CreateGifService;
import com.telrilio.video_to_gif.util.MyImageUtil;
import com.telrilio.video_to_gif.util.MyUtils;
import com.telrilio.video_to_gif.views.RangeSeekBar;

import haoran.image_filter.IImageFilter;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Take a frames from video file
 */
public class TakePicturesGifActivity extends Activity implements View.OnClickListener {
    /**
     * Intent extra key for the filter index. It is used when relaunching this activity, in the
     * preview request, in the service intent, and when reading the preview result.
     */
    public static final String FILTER_POSITION = "FILTER_POSITION";
    protected VideoView mVideoView;
    /**
     * Created in init and released in onDestroy. Frame decodes on the executor thread read from it
     * through MyImageUtil.getScaledFrame.
     */
    protected FFmpegMediaMetadataRetriever mRetriever;
    protected TextView mInfo, mInfoSize, mInfoResolution;
    private ImageButton mNextButton, mPrevButton;
    private String mVideoPath;
    protected File mRoot;

    private TextView mSecondFrom, mSecondTo;
    private LinearLayout mSecondSec;
    protected RangeSeekBar<Integer> mRangeSeekBar;
    protected Spinner mSpinnerSeconds;
    protected ImageButton mSave;
    protected ImageButton mPlay;
    protected ImageButton mMenuSettings;

    protected Handler mHandler;
    protected ExecutorService mExecutor;
    protected boolean mIsBatch, mIsCustonResolution;
    /**
     * mFrameByteCount is the byte size of one decoded frame at the current output size. A value of
     * 0 means it is unknown, and updateInfo then queues a decode to measure it. It is written from
     * the executor thread and reset to 0 when the settings dialog changes the size.
     */
    protected int mFrameByteCount, mOriginalWidth, mOriginalHeigth, mFilterPosition;
    protected String mSecondsStr;
    protected Track mTrack;
    /**
     * mPosition is the millisecond offset of the first frame in mList. It is read from the
     * EXTRA_INDEX extra.
     */
    protected int mPosition, mDuration;
    protected static final String MIN_SECONDS = null;

    private String formatStr;
    protected int mWidth, mHeight;
    protected static final int REQUEST_FILTER = 1111;
    /**
     * 1-based index into mList of the frame on screen. It is volatile because executor tasks read
     * it to pick the frame to decode.
     */
    protected volatile int mCurrentPosition = 0;
    /**
     * These defaults are overwritten by initRangeSeekBar. mCurrentSeconds holds a spinner position
     * from 0 to 3, not a number of seconds.
     */
    protected int mCurrentSeconds = 1, mCurrentFPS = 2, mCurrentFrames = 2 * 60;
    /**
     * Selected first and last frames as inclusive 1-based indexes into mList, so the frame count
     * is mMaxSeconds - mMinSeconds + 1.
     */
    protected int mMinSeconds = 0, mMaxSeconds = mCurrentFrames;
    /**
     * Index i holds the timestamp in milliseconds of frame i + 1.
     */
    protected ArrayList<Integer> mList;
    /**
     * Holds the last preview frame; the preview intent carries only the filter position. It is
     * cleared in onDestroy so the bitmap is not kept after the activity ends.
     */
    public static volatile Bitmap sFrameBitmap;
    protected ArrayAdapter<String> mAdapterType;
    protected String mTrackName;
    protected IImageFilter mFilter;

    @Override
    protected void onDestroy() {
        // The executor is copied to a local before stopPlayback() so the shutdown acts on the same
        // instance. shutdownNow interrupts any frame decode still running. pausePlay() ends the
        // preview polling.
        ExecutorService e = mExecutor;
        pausePlay();
        mVideoView.stopPlayback();
        if (e != null) {
            Log.i("|||", "onDestroy()");
            e.shutdownNow();
        }
        mRetriever.release();
        // Drops the static reference so the last preview bitmap can be collected.
        sFrameBitmap = null;
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any frame is extracted, so the retriever returns ARGB_8888 frames from the
        // start.
        FFmpegMediaMetadataRetriever.IN_PREFERRED_CONFIG = Bitmap.Config.ARGB_8888;
        // Must run before setContentView, which init calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Output folder under the public Pictures directory, created on first use.
        mRoot = new File(Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "All Images GIF From Video" );
        if (!mRoot.exists()) {
            mRoot.mkdirs();
        }
        // init must run first: it calls setContentView, and the findViewById call in
        // initSaveButton needs that layout.
        init();
        initSaveButton();
    }

    protected void initSaveButton() {
        mSave = (ImageButton) findViewById(R.id.menuSave);
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inclusive count of the selected frames. For example, min 1 and max 150 give 150
                // frames, which is over 100, so the user confirms before createGif runs. Cancel
                // keeps the activity open.
                if (mMaxSeconds - mMinSeconds + 1 > 100) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TakePicturesGifActivity.this);
                    builder.setTitle(R.string.msg_to_much_frames);
                    builder.setMessage(R.string.msg_to_much_frames_msg);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            createGif(TakePicturesGifActivity.this);
                        }
                    });

                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();

                } else {
                    createGif(TakePicturesGifActivity.this);
                }
            }
        });
    }

    /**
     * Order matters here. initRangeSeekBar sets mCurrentSeconds and mCurrentFrames, which the seek
     * bar and initListFrames use. The size extras are read before updateInfoResolution.
     * updateSeekBar at the end calls changeScreen, which needs mList.
     */
    protected void init() {
        formatStr = "GIF";

        Intent intent = getIntent();
        // These extras are put on the intent by the spinner listener when it relaunches the
        // activity, so the settings survive the restart.
        mIsCustonResolution = intent.getBooleanExtra("is_custon_resolution", false);
        mOriginalWidth = intent.getIntExtra("origin_w", 0);
        mOriginalHeigth = intent.getIntExtra("origin_h", 0);

        // Is -1 when the extra is absent.
        mFilterPosition = intent.getIntExtra(FILTER_POSITION, -1);
        mTrack = intent.getParcelableExtra("EXTRA_TRACK");
        mPosition = intent.getIntExtra("EXTRA_INDEX", 0);
        mDuration = intent.getIntExtra("EXTRA_POSITION", 0);

        // A single thread makes decode tasks run one at a time, in submission order, against the
        // shared mRetriever.
        mExecutor = Executors.newSingleThreadExecutor();
        mVideoPath = mTrack.getStreamUrl();
        Uri video = Uri.fromFile(new File(mVideoPath));

        mRetriever = new FFmpegMediaMetadataRetriever();
        mRetriever.setDataSource(this, video);


        setContentView(R.layout.activity_take_pictures_gif);
        mHandler = new Handler();
        mVideoView = (VideoView) findViewById(R.id.previewVideo);
        mPlay = (ImageButton) findViewById(R.id.menuPlay);
        mPlay.setOnClickListener(this);
        mMenuSettings = (ImageButton) findViewById(R.id.menuSetting);
        initSettingsButton();

        mPrevButton = (ImageButton) findViewById(R.id.prevButton);
        mNextButton = (ImageButton) findViewById(R.id.nextButton);
        mPrevButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);

        mSecondSec = (LinearLayout) findViewById(R.id.secondSec);
        mSecondFrom = (TextView) findViewById(R.id.secondFrom);
        mSecondTo = (TextView) findViewById(R.id.secondTo);
        mInfo = (TextView) findViewById(R.id.info);
        mInfoSize = (TextView) findViewById(R.id.infoSize);
        mInfoResolution = (TextView) findViewById(R.id.infoResolution);
        mSecondsStr = getString(R.string.seconds);

        mSpinnerSeconds = (Spinner) findViewById(R.id.spinnerSeconds);
        initRangeSeekBar();

        // Resets mMaxSeconds to the frame count from initRangeSeekBar. The field initializer had
        // used the old default of 120.
        mMaxSeconds = mCurrentFrames;
        mSecondTo.setText(String.valueOf(mCurrentFrames));

        // Spans the 1-based indexes 1 to mCurrentFrames into mList.
        mRangeSeekBar = new RangeSeekBar<Integer>(1, mCurrentFrames, this);
        mSecondSec.addView(mRangeSeekBar);
        mRangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                mSecondFrom.setText(String.valueOf(minValue));
                mSecondTo.setText(String.valueOf(maxValue));

                Log.i("onRangeSeekBar()", minValue + " " + mMinSeconds);
                Log.i("onRangeSeekBar()", maxValue + " " + mMaxSeconds);

                // Compares with the stored values to tell which thumb moved. The Integer arguments
                // are unboxed for the comparison. For example, going from (1, 300) to (5, 300)
                // changes only the min, so the screen seeks to frame 5 and the prev/next buttons
                // then step the min thumb.
                if (mMinSeconds != minValue) {
                    mIsFirstSlider = true;
                    Log.i("onRangeSeekBar()", "min");
                    changeScreen(minValue, true);
                } else if (mMaxSeconds != maxValue) {
                    Log.i("onRangeSeekBar()", "max");
                    mIsFirstSlider = false;
                    changeScreen(maxValue, false);
                }
                // Stored only after changeScreen, whose own updateInfo still saw the old range.
                // updateInfo is then called again with the new values.
                mMinSeconds = minValue;
                mMaxSeconds = maxValue;
                updateInfo();
            }
        });

        mSecondTo.setText(String.valueOf(mCurrentFrames));

        // The sizes arrive only through a relaunch intent. A missing or zero size leaves mWidth
        // and mHeight at 0, and updateInfoResolution then uses the original video size.
        Intent i = getIntent();
        int w = i.getIntExtra("EXTRA_GIF_WIDTH", 0);
        int h = i.getIntExtra("EXTRA_GIF_HEIGTH", 0);
        if (w > 0 && h > 0) {
            mWidth = w;
            mHeight = h;
        }

        // Runs after initRangeSeekBar, which sets the rate and frame count it uses, and before
        // updateInfo and updateSeekBar, which index mList.
        initListFrames();

        updateInfo();
        updateInfoResolution();
        mVideoView.setZOrderOnTop(true);

        mVideoView.setVideoPath(mVideoPath);
        // Shows the first frame and stores the full range as the selection, with the min thumb as
        // the active one.
        updateSeekBar(true, mRangeSeekBar.getAbsoluteMinValue(), mRangeSeekBar.getAbsoluteMaxValue());

        mIsRunning.set(false);
        try {
            // cleanName strips characters that cannot be used in file names. If it throws, the raw
            // name is kept. Concatenating with "" turns a null name into the text "null".
            mTrackName = cleanName(mTrack.getName() + "");
        } catch (Exception e) {
            mTrackName = mTrack.getName() + "";
        }
    }

    /**
     * Builds mCurrentFrames timestamps starting at mPosition, with a step that depends on the
     * spinner position. For example, position 1 gives 300 frames 100 ms apart; with mPosition 5000
     * they run 5000, 5100 up to 5000 + 299 * 100 = 34900, covering 30 seconds. initRangeSeekBar
     * keeps mCurrentSeconds at 3 or below.
     */
    protected void initListFrames() {
        mList = new ArrayList<Integer>();
        int count = 0;
        mList.clear();
        switch (mCurrentSeconds) {
            case 0:
                for (int j = 0; j < mCurrentFrames; j++) {
                    mList.add(mPosition + count);
                    count += 200;//5 fps
                    sleepMillis = 40;
                }
                break;
            case 1:
                for (int j = 0; j < mCurrentFrames; j++) {
                    mList.add(mPosition + count);
                    count += 100;//10 fps
                    sleepMillis = 20;
                }
                break;
            case 2:
                for (int j = 0; j < mCurrentFrames; j++) {
                    mList.add(mPosition + count);
                    count += 66;//15 fps
                    sleepMillis = 10;
                }
                break;
            case 3:
                for (int j = 0; j < mCurrentFrames; j++) {
                    mList.add(mPosition + count);
                    count += 50;//20 fps
                    sleepMillis = 5;
                }
                break;
        }
    }

    /**
     * Sets up the frame-rate spinner rather than the seek bar. It derives mCurrentFPS and
     * mCurrentFrames from the saved spinner position, giving 30 seconds of frames at each rate.
     */
    protected void initRangeSeekBar() {
        String[] list = getResources().getStringArray(R.array.entries_take_pictures_menu_gif_new);
        mAdapterType = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);

        mAdapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSeconds.setAdapter(mAdapterType);
        mSpinnerSeconds.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private boolean isFirstCall = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Saved before the comparison, so the relaunched instance reads the new position
                // in initRangeSeekBar.
                MyUtils.putPrefInt(TakePicturesGifActivity.this, "PREF_GIF_SECONDS", pos);

                // When the spinner reports the position already in use, such as the selection made
                // below, nothing restarts.
                if (mCurrentSeconds != pos) {
                    mCurrentPlayPosition = 0;
                    mCurrentPosition = 0;

                    // Restarts with the same intent plus the current size, filter and resolution
                    // settings. The new instance rebuilds mList and the seek bar for the new rate,
                    // and finish removes this one.
                    startActivity(getIntent().putExtra("EXTRA_GIF_WIDTH", mWidth).putExtra("EXTRA_GIF_HEIGTH", mHeight).
                            putExtra("is_batch", mIsBatch).putExtra("is_custon_resolution", mIsCustonResolution).
                            putExtra("origin_w", mOriginalWidth).putExtra("origin_h", mOriginalHeigth)
                            .putExtra(FILTER_POSITION, mFilterPosition));
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The default position 1 means 10 fps. A stored value above 3 falls back to 1.
        mCurrentSeconds = MyUtils.getPrefInt(this, "PREF_GIF_SECONDS", 1);
        if (mCurrentSeconds > 3) {
            mCurrentSeconds = 1;
        }
        mSpinnerSeconds.setSelection(mCurrentSeconds);

        // For example, position 2 gives 15 fps and 30 * 15 = 450 frames.
        switch (mCurrentSeconds) {
            case 0:
                mCurrentFPS = 5;
                mCurrentFrames = 30 * 5;
                break;
            case 1:
                mCurrentFPS = 10;
                mCurrentFrames = 30 * 10;
                break;
            case 2:
                mCurrentFPS = 15;
                mCurrentFrames = 30 * 15;
                break;
            case 3:
                mCurrentFPS = 20;
                mCurrentFrames = 30 * 20;
                break;
        }
    }

    /**
     * The settings dialog edits the output size and filter. Width and height change only when OK
     * is pressed with valid numbers, but the apply-last-filter button sets mFilterPosition at
     * once.
     */
    protected void initSettingsButton() {
        mMenuSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initSettings();
            }

            private void initSettings() {
                final Context ctx = TakePicturesGifActivity.this;
                View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_settings_gif, null);
                final Spinner spinnerResolution = (Spinner) view.findViewById(R.id.spinnerResolution);
                final EditText wEditText = (EditText) view.findViewById(R.id.editWidth);
                final EditText hEditText = (EditText) view.findViewById(R.id.editHeigth);
                final Button aplyLastButton = (Button) view.findViewById(R.id.aplyLastButton);
                final Button aplyLastFilter = (Button) view.findViewById(R.id.aplyLastFilter);
                final ImageButton previewButton = (ImageButton) view.findViewById(R.id.previewButton);
                final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                previewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        previewButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);

                        try {
                            // mCurrentPosition is 1-based, so pos is normally the 0-based index of
                            // the frame on screen. For example, frame 5 gives index 4. When that
                            // index would be 0, it uses 1 instead.
                            int pos = (mCurrentPosition - 1 == 0 ? 1 : mCurrentPosition - 1);
                            // With no list or an index out of range, the button is restored and
                            // nothing is queued.
                            if (mList == null || mList.size() <= pos) {
                                previewButton.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(TakePicturesGifActivity.this,
                                        R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            final int i = pos;
                            // Integer.valueOf throws on empty or non-numeric text. It runs here,
                            // inside the surrounding try, so that case shows the message below.
                            final int newW = Integer.valueOf(wEditText.getText().toString());
                            final int newH = Integer.valueOf(hEditText.getText().toString());
                            // The decode runs on the executor. Each outcome is posted through
                            // mHandler because views must be touched on the main thread.
                            mExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // A size of zero or less is rejected on the worker with the
                                    // same message as a failed decode.
                                    if (newW <= 0 || newH <= 0) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                previewButton.setVisibility(View.VISIBLE);
                                                progressBar.setVisibility(View.GONE);
                                                Toast.makeText(TakePicturesGifActivity.this,
                                                        R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
                                            }


                                        });

                                    } else {
                                        // mList holds milliseconds; the value is multiplied by
                                        // 1000L, as a long, before it is passed. For example,
                                        // 34900 ms becomes 34,900,000.
                                        sFrameBitmap = MyImageUtil.getScaledFrame(mRetriever,
                                                mList.get(i) * 1000L, newW, newH, mFilterPosition);

                                        if (sFrameBitmap != null) {
                                            // After this, mFrameByteCount reflects the size typed
                                            // in the dialog, and updateInfo uses it for the size
                                            // estimate.
                                            mFrameByteCount = sFrameBitmap.getByteCount();
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    previewButton.setVisibility(View.VISIBLE);
                                                    progressBar.setVisibility(View.GONE);
                                                    previewButton.setEnabled(true);
                                                    // The chosen filter comes back through
                                                    // onActivityResult under REQUEST_FILTER.
                                                    startActivityForResult(new Intent(TakePicturesGifActivity.this,
                                                                    PreviewPicturesActivity.class).putExtra(FILTER_POSITION, mFilterPosition),
                                                            REQUEST_FILTER);
                                                }
                                            });

                                        } else {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    previewButton.setVisibility(View.VISIBLE);
                                                    progressBar.setVisibility(View.GONE);
                                                    Toast.makeText(TakePicturesGifActivity.this,
                                                            R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                            previewButton.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(TakePicturesGifActivity.this,
                                    R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
                        }


                    }
                });

                // These values are stored when OK is pressed with the custom resolution box
                // checked.
                final int lastW = MyUtils.getGlobalPrefInt(ctx, "PREF_GIF_WIDTH", 0);
                final int lastH = MyUtils.getGlobalPrefInt(ctx, "PREF_GIF_HEIGTH", 0);
                if (lastW > 0 && lastH > 0) {
                    aplyLastButton.setText(getString(R.string.apply_last_gif) + ": " + lastW + " x " + lastH);
                    aplyLastButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            wEditText.setText(String.valueOf(lastW));
                            hEditText.setText(String.valueOf(lastH));
                        }
                    });
                } else {
                    aplyLastButton.setVisibility(View.GONE);
                }

                // Stored by onActivityResult whenever a filter of 0 or more comes back from the
                // preview.
                final int lastFilter = MyUtils.getGlobalPrefInt(ctx, "last_filter", -1);
                if (lastFilter >= 0) {
                    final String filterName = MyImageUtil.getFilterName(lastFilter);
                    aplyLastFilter.setText(getString(R.string.apply_last_gif) + ": " + filterName);
                    aplyLastFilter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mFilterPosition = lastFilter;
                        }
                    });
                } else {
                    aplyLastFilter.setVisibility(View.GONE);
                }

                final String[] resolutionArr = getResources().getStringArray(R.array.entries_resolution);
                final CheckBox checkboxCustonResolution = (CheckBox) view.findViewById(R.id.checkboxCustonResolution);
                // The checkbox enables the size fields and the resolution spinner. When it is
                // checked, the fields are filled from the saved spinner entry, split on "x", so an
                // entry such as 640x360 would give 640 and 360. Entry 0, or a parse failure, falls
                // back to the original or current size.
                checkboxCustonResolution.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        wEditText.setEnabled(b);
                        hEditText.setEnabled(b);
                        aplyLastButton.setEnabled(b);
                        spinnerResolution.setEnabled(b);
                        mIsCustonResolution = b;
                        if (b) {
                            int spinnerResolutionInt = MyUtils.getGlobalPrefInt(ctx, "spinnerResolution", 0);
                            if (spinnerResolutionInt > 0) {
                                try {
                                    String[] arr = resolutionArr[spinnerResolutionInt].split("x");
                                    wEditText.setText(String.valueOf(arr[0]));
                                    hEditText.setText(String.valueOf(arr[1]));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    wEditText.setText(String.valueOf(mWidth));
                                    hEditText.setText(String.valueOf(mHeight));
                                }
                            } else {
                                wEditText.setText(String.valueOf(mOriginalWidth));
                                hEditText.setText(String.valueOf(mOriginalHeigth));
                            }
                        } else {
                            wEditText.setText(String.valueOf(mOriginalWidth));
                            hEditText.setText(String.valueOf(mOriginalHeigth));
                        }
                    }
                });

                // Prefills the current output size. The setSelection and setChecked calls below
                // can trigger the listeners and overwrite it.
                wEditText.setText(String.valueOf(mWidth));
                hEditText.setText(String.valueOf(mHeight));
                spinnerResolution.setAdapter(new ArrayAdapter(ctx, android.R.layout.simple_list_item_1, resolutionArr));

                spinnerResolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                        String item = (String) adapterView.getItemAtPosition(pos);
                        MyUtils.putGlobalPrefInt(ctx, "spinnerResolution", pos);
                        Log.i("onItemSelected", pos + "");
                        // With the box unchecked or entry 0 selected, the fields go back to the
                        // current output size.
                        if (!checkboxCustonResolution.isChecked() || pos <= 0) {
                            wEditText.setText(String.valueOf(mWidth));
                            hEditText.setText(String.valueOf(mHeight));
                            return;
                        }

                        try {
                            String[] arr = item.split("x");
                            wEditText.setText(String.valueOf(arr[0]));
                            hEditText.setText(String.valueOf(arr[1]));
                        } catch (Exception e) {
                            e.printStackTrace();
                            wEditText.setText(String.valueOf(mWidth));
                            hEditText.setText(String.valueOf(mHeight));
                        }
                    }

                    @Override
                    public void onNothingSelected(android.widget.AdapterView<?> adapterView) {

                    }
                });
                int spinnerResolutionInt = MyUtils.getGlobalPrefInt(ctx, "spinnerResolution", 0);
                spinnerResolution.setSelection(spinnerResolutionInt);
                // Stays disabled until the checkbox listener enables it. setChecked below does
                // that when mIsCustonResolution is true, since that is a change from unchecked.
                spinnerResolution.setEnabled(false);

                checkboxCustonResolution.setChecked(mIsCustonResolution);

                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle(R.string.settings_gif);
                builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Text that does not parse lands in the catch. A value of zero or less
                            // returns early. Either way the dialog closes and nothing changes.
                            int newW = Integer.valueOf(wEditText.getText().toString());
                            int newH = Integer.valueOf(hEditText.getText().toString());
                            if (newW <= 0 || newH <= 0) {
                                return;
                            }
                            mWidth = newW;
                            mHeight = newH;

                            mInfoResolution.setText(formatStr + " " + mWidth + " x " + mHeight);
                            if (checkboxCustonResolution.isChecked()) {
                                MyUtils.putGlobalPrefInt(ctx, "PREF_GIF_WIDTH", mWidth);
                                MyUtils.putGlobalPrefInt(ctx, "PREF_GIF_HEIGTH", mHeight);
                            }
                            mSave.setVisibility(View.VISIBLE);
                            // Setting this to 0 makes the updateInfo call inside changeScreen
                            // measure a frame again at the new size.
                            mFrameByteCount = 0;
                            changeScreen(mCurrentPosition, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog ad = builder.create();
                // The custom view is attached to the created dialog before it is shown.
                ad.setView(view);
                ad.show();
            }
        });
    }

    /**
     * For example, "a:b?c" becomes "abc". A name made only of such characters, such as "??", would
     * become empty, so the original is returned instead.
     */
    private String cleanName(String fileName) {
        String res = fileName;
        String[] forbiddenSymbols = new String[]{"<", ">", ":", "\"", "/", "\\", "|", "?", "*"};
        for (String forbiddenSymbol : forbiddenSymbols) {
            res = res.replace(forbiddenSymbol, "");
        }
        return TextUtils.isEmpty(res) ? fileName : res;
    }

    /**
     * Reads the video size with the platform MediaMetadataRetriever. Any failure is logged and
     * leaves the fields as they were, so the album id fallback below can still run.
     */
    protected void initWH() {
        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            FileInputStream inputStream = new FileInputStream(mTrack.getStreamUrl());
            // The descriptor only needs to stay open for setDataSource.
            try {
                mmr.setDataSource(inputStream.getFD());
            } finally {
                inputStream.close();
            }

            // extractMetadata returns text. A missing value makes Integer.valueOf throw, and the
            // outer catch handles that.
            mOriginalWidth = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mOriginalHeigth = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            Log.i("initWH()", mOriginalWidth + " " + mOriginalHeigth);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mmr != null) {
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // fall back to "width_height" stored in the album id
        if (mOriginalWidth <= 0 || mOriginalHeigth <= 0) {
            // For example, an album id of "640_480" gives 640 and 480. A value without a second
            // part throws and is caught, leaving the sizes unchanged.
            String wh = mTrack.getAlbumId();
            if (!TextUtils.isEmpty(wh)) {
                try {
                    String[] split = wh.split("_");
                    mOriginalWidth = Integer.valueOf(split[0]);
                    mOriginalHeigth = Integer.valueOf(split[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The file is read only when the original size is still unknown. The output size defaults to
     * the original when no size was passed in.
     */
    protected void updateInfoResolution() {
        if (mOriginalWidth <= 0 || mOriginalHeigth <= 0) {
            initWH();
        }
        if (mWidth <= 0 || mHeight <= 0) {
            mWidth = mOriginalWidth;
            mHeight = mOriginalHeigth;
        }
        mInfoResolution.setText(formatStr + " " + mWidth + " x " + mHeight);
    }

    /**
     * For example, min 1 and max 50 at 10 fps give 50 frames and 50 / 10 = 5 seconds. The seconds
     * use integer division, so 55 frames also show 5. The red colour starts above 100 frames, the
     * same limit that triggers the save confirmation.
     */
    protected void updateInfo() {
        final int numFrames = mMaxSeconds - mMinSeconds + 1;
        final int numSecs = numFrames / mCurrentFPS;
        final String info = numFrames + " (" + numSecs + " " + mSecondsStr + ")";
        mInfo.setText(info);
        if (numFrames > 100) {
            mInfo.setTextColor(Color.RED);
        } else {
            mInfo.setTextColor(Color.WHITE);
        }
        if (mFrameByteCount > 0) {
            // Rough output size: the bytes of one decoded frame times the frame count, divided by
            // 7. For example 1 MB per frame times 50 frames gives about 7.1 MB. The product is a
            // long, so large frames times many frames do not overflow.
            mInfoSize.setText(" ~ " + MyUtils.getFileSizeString((mFrameByteCount * (long) numFrames / 7)));
        } else {
            // With no measured frame yet, the estimate is filled in later from a background
            // decode.
            updateInfoSize(numFrames);
        }
    }

    /**
     * Decodes the frame on screen at the current output size only to learn its byte count. The
     * bitmap is recycled right away, and the stored count lets later updateInfo calls compute the
     * estimate without decoding again.
     */
    private void updateInfoSize(final int numFrames) {
        Log.i("updateInfoSize", "updateInfoSize");
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int i = (mCurrentPosition - 1 == 0 ? 1 : mCurrentPosition - 1);
                    // Clamps to 0, for example when no frame has been shown yet and
                    // mCurrentPosition is 0, making i equal to -1.
                    i = i < 0 ? 0 : i;
                    if (mList == null || mList.size() <= i) {
                        return;
                    }
                    Bitmap bmp = MyImageUtil.getScaledFrame(mRetriever, mList.get(i) * 1000L, mWidth, mHeight, mFilterPosition);
                    if (bmp != null) {
                        Log.i("updateInfoSize", "updateInfoSize");
                        mFrameByteCount = bmp.getByteCount();
                        bmp.recycle();
                        bmp = null;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mInfoSize.setText(" ~ " + MyUtils.getFileSizeString((mFrameByteCount * (long) numFrames / 7)));
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * value is a 1-based frame index. For example, value 3 at 10 fps with mPosition 0 seeks to 200
     * ms. Playback is paused first so the polling runnable cannot stop it in the middle.
     */
    protected void changeScreen(final Integer value, final boolean isStartPosition) {
        mCurrentPosition = value;
        pausePlay();
        mVideoView.seekTo(mList.get(value - 1));
        mCurrentPlayPosition = value;
        updateInfo();
    }

    protected void pausePlay() {
        isPlaying.set(false);
        // Removing the pending runnable stops the end-of-range polling.
        mHandler.removeCallbacks(mListaener);
        mPlay.setImageResource(R.drawable.ic_menu_play);
        mVideoView.pause();
    }

    /**
     * Plays from the selected first frame. mMaxSecondsPosition is the timestamp of the last
     * selected frame; for example, max 50 at 10 fps with mPosition 0 gives 4900 ms. mListaener
     * pauses playback when the video reaches it.
     */
    protected void startPlay() {
        mCurrentPosition = mRangeSeekBar.getSelectedMinValue();
        mMaxSecondsPosition = mList.get(mMaxSeconds - 1);
        isPlaying.set(true);
        mPlay.setImageResource(R.drawable.ic_gif_pause);
        // The min value is 1-based, so playback starts at index min - 1, the selected first frame.
        mVideoView.seekTo(mList.get(mCurrentPosition - 1));
        mVideoView.start();
        // The first check comes after 50 ms, and the runnable then checks every 20 ms.
        mHandler.postDelayed(mListaener, 50);
    }

    private Integer mMaxSecondsPosition;
    protected volatile int mCurrentPlayPosition = 0;
    /**
     * Stops rescheduling itself once isPlaying is false or the end of the selected range is
     * reached.
     */
    private Runnable mListaener = new Runnable() {
        @Override
        public void run() {
            int currentPosition = mVideoView.getCurrentPosition();
            if (isPlaying.get()) {
                if (currentPosition >= mMaxSecondsPosition) {
                    pausePlay();
                } else {
                    mHandler.postDelayed(mListaener, 20);
                }
            }
        }
    };
    private int sleepMillis = 10;
    private AtomicBoolean mIsRunning = new AtomicBoolean();
    private AtomicBoolean isPlaying = new AtomicBoolean();
    /**
     * Which thumb the prev/next buttons move: true means the min thumb. It is set by the seek bar
     * listener and by updateSeekBar.
     */
    protected boolean mIsFirstSlider = true;

    /**
     * Prev and next move the active thumb by one frame, then clamp it. The min never goes below 1,
     * and the max never goes past mCurrentFrames. A max that would reach the min is set to min +
     * 1, and a min that would pass the max is set to max - 1. For example, prev on the max with
     * min 10 and max 11 gives 10, which is clamped to 11.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.prevButton:
                if (mIsFirstSlider) {
                    mMinSeconds--;
                    if (mMinSeconds <= 1) {
                        mMinSeconds = 1;
                    }
                    mRangeSeekBar.setSelectedMinValue(mMinSeconds);
                    updateSeekBar(true, mMinSeconds, mMaxSeconds);
                } else {
                    mMaxSeconds--;
                    if (mMaxSeconds <= mMinSeconds) {
                        mMaxSeconds = mMinSeconds + 1;
                    }
                    mRangeSeekBar.setSelectedMaxValue(mMaxSeconds);
                    updateSeekBar(false, mMinSeconds, mMaxSeconds);
                }

                break;
            case R.id.nextButton:
                if (mIsFirstSlider) {
                    mMinSeconds++;
                    if (mMinSeconds > mMaxSeconds) {
                        mMinSeconds = mMaxSeconds - 1;
                    }
                    mRangeSeekBar.setSelectedMinValue(mMinSeconds);
                    updateSeekBar(true, mMinSeconds, mMaxSeconds);
                } else {
                    mMaxSeconds++;
                    if (mMaxSeconds > mCurrentFrames) {
                        mMaxSeconds = mCurrentFrames;
                    }
                    mRangeSeekBar.setSelectedMaxValue(mMaxSeconds);
                    updateSeekBar(false, mMinSeconds, mMaxSeconds);
                }
                break;

            case R.id.menuPlay:
                if (isPlaying.get()) {
                    pausePlay();
                } else {
                    startPlay();
                }
                break;
        }
    }

    /**
     * Does for programmatic moves what the seek bar listener does: it updates the labels, seeks to
     * the moved thumb, stores the range and the active thumb, and refreshes the info once the new
     * values are stored.
     */
    private void updateSeekBar(boolean isFirstSlider, int minValue, int maxValue) {
        mSecondFrom.setText(String.valueOf(minValue));
        mSecondTo.setText(String.valueOf(maxValue));

        Log.i("onRangeSeekBar()", minValue + " " + mMinSeconds);
        Log.i("onRangeSeekBar()", maxValue + " " + mMaxSeconds);

        if (isFirstSlider) {
            Log.i("onRangeSeekBar()", "min");
            changeScreen(minValue, true);
        } else {
            Log.i("onRangeSeekBar()", "max");
            changeScreen(maxValue, false);
        }
        mIsFirstSlider = isFirstSlider;
        mMinSeconds = minValue;
        mMaxSeconds = maxValue;
        updateInfo();
    }

    /**
     * Sends the whole of mList with the 1-based min and max, the rate, the output size and the
     * filter. The service receives the file path rather than the retriever, and the activity then
     * finishes, which releases the retriever in onDestroy.
     */
    private void createGif(Context ctx) {


        // For example, an original of 1280x720 with an output of 640x360 sets isResize to true. An
        // unchanged size sets it to false.
        boolean isResize = mOriginalWidth != mWidth || mOriginalHeigth != mHeight;
        ctx.startService(new Intent(ctx, CreateGifService.class).
                putIntegerArrayListExtra("EXTRA_GIF_LIST_FRAMES", mList).
                putExtra("EXTRA_GIF_TITLE", mTrackName).
                putExtra("EXTRA_GIF_MIN", mRangeSeekBar.getSelectedMinValue()).
                putExtra("EXTRA_GIF_MAX", mRangeSeekBar.getSelectedMaxValue()).
                putExtra("EXTRA_GIF_PATH", mTrack.getStreamUrl() + "").
                putExtra("EXTRA_GIF_FPS", mCurrentFPS).
                putExtra("EXTRA_GIF_TOTAL_FRAMES", mCurrentFrames).
                putExtra("EXTRA_GIF_IS_RESIZE", isResize).
                putExtra("EXTRA_GIF_WIDTH", mWidth).
                putExtra("EXTRA_GIF_HEIGTH", mHeight).
                putExtra(FILTER_POSITION, mFilterPosition)
        );
        mSave.setVisibility(View.GONE);
        Toast.makeText(ctx, R.string.please_wait_creating_gif, Toast.LENGTH_SHORT).show();
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result comes from PreviewPicturesActivity. A filter of 0 or more is remembered
        // globally, and the settings dialog then offers it as the last filter.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_FILTER) {
            mFilterPosition = data.getIntExtra(FILTER_POSITION, -1);
            mFilter = MyImageUtil.getFilter(mFilterPosition);
            if (mFilterPosition >= 0) {
                MyUtils.putGlobalPrefInt(this, "last_filter", mFilterPosition);
            }
        }
    }
}
