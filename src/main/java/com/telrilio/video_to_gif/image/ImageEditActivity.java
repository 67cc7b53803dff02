/*
 * Shows a still image or GIF decoded from the path in the launching intent, and lets the user pick
 * an output size from a spinner and a filter from a horizontal list, then save. Spinner and filter
 * choices rebuild the preview on a single-thread executor through getBitmap, which re-decodes the
 * file, filters it, resizes it and stores the result in mBitmap; results reach the views through
 * mHandler. Stills are saved by compressing mBitmap to a JPEG in a Pictures subfolder and scanning
 * it. GIFs are handed to EditGifService with the chosen size and filter index. Executor tasks,
 * including the final recycle in onDestroy, run one at a time in submission order.
 */
package com.telrilio.video_to_gif.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.service.EditGifService;
import com.telrilio.video_to_gif.util.MyImageUtil;
import com.telrilio.video_to_gif.views.HorizontalListView;

import haoran.image_filter.IImageFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageEditActivity extends Activity {

    /**
     * Created in onCreate on the main thread, so posted runnables update views there.
     */
    private Handler mHandler;

    /**
     * Folder under the public Pictures directory that receives saved stills; it is created on
     * start if absent.
     */
    private File mRoot;

    /**
     * One worker thread, so previews and saves queued on it never overlap and see mBitmap in
     * order.
     */
    private ExecutorService mExecutor;

    /**
     * Last result of getBitmap and the bitmap saveImage writes; it is shared by the main thread
     * and the worker.
     */
    private Bitmap mBitmap;

    private BitmapFactory.Options mOptions;

    private String mParam;

    private boolean isGif;

    /**
     * mPath comes from the EXTRA_INDEX extra; mTrackTitle is its file name without extension and
     * prefixes saved files.
     */
    private String mPath, mTrackTitle;

    /**
     * The original pair keeps the size from the intent; saveGif compares it with the current pair
     * to decide on resizing.
     */
    private Integer mWidth, mHeigth, mOriginalWidth, mOriginalHeigth;

    private ImageView image;

    private View mSave, mClear;

    private ProgressBar mProgress;

    //filter
    private HorizontalListView mHorListView;
    private ImageFilterAdapter mAdapter;
    /**
     * Index of the chosen filter row, or -1 on start and after Clear; getBitmap passes it to
     * MyImageUtil.getFilter and getView checks only the row equal to it.
     */
    private int mPosition = -1;
    private Spinner mSpinnerResolution;

    private RelativeLayout mButtonsSec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);

        image = (ImageView) findViewById(R.id.image);

        mExecutor = Executors.newSingleThreadExecutor();
        mHandler = new Handler();

        mSave = findViewById(R.id.menuSave);
        mClear = findViewById(R.id.menuClear);

        mPath = getIntent().getStringExtra("EXTRA_INDEX");
        mRoot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "All Edited Images and GIF");
        if (!mRoot.exists()) {
            mRoot.mkdirs();
        }

        // Takes the text between the last slash and the last dot, e.g. "/a/b/clip.gif" gives
        // "clip"; the path must have a dot after its last slash.
        mTrackTitle = mPath.substring(mPath.lastIndexOf("/") + 1, mPath.lastIndexOf("."));

        // The extra holds "WIDTHxHEIGHT"; "480x320" gives 480 and 320.
        String[] splStrings = getIntent().getStringExtra("EXTRA_GIF_WIDTH").split("x");
        mWidth = mOriginalWidth = Integer.valueOf(splStrings[0]);
        mHeigth = mOriginalHeigth = Integer.valueOf(splStrings[1]);

        mSpinnerResolution = (Spinner) findViewById(R.id.spinnerResolution);
        final String[] resoArray = getResources().getStringArray(R.array.entries_resolution);

        List<String> listResolution = new ArrayList<String>();
        // Entry 0 is the original size and replaces the first resource entry; the other entries
        // are copied from index 1 on.
        listResolution.add(mWidth + "x" + mHeigth);
        for (int i = 1; i < resoArray.length; i++) {
            listResolution.add(resoArray[i]);
        }

        ArrayAdapter<String> adapterResolution = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listResolution);
        mSpinnerResolution.setAdapter(adapterResolution);
        mSpinnerResolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override //when click item
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String item = String.valueOf(parent.getItemAtPosition(position));

                // Each spinner entry must have the same "WIDTHxHEIGHT" form, e.g. "240x160" sets
                // the target to 240 by 160.
                String[] splStrings = item.split("x");
                mWidth = Integer.valueOf(splStrings[0]);
                mHeigth = Integer.valueOf(splStrings[1]);
                mProgress.setVisibility(View.VISIBLE);
                // The decode, filter and resize run off the main thread, and the result is posted
                // back.
                mExecutor.execute(new Runnable() {
                    public void run() {
                        final Bitmap bmp = getBitmap();

                        mHandler.post(new Runnable() {

                            public void run() {
                                mProgress.setVisibility(View.GONE);
                                image.setImageBitmap(bmp);
                            }
                        });
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        //hide and show button sec
        mHorListView = (HorizontalListView) findViewById(R.id.hlvPicture);
        mButtonsSec = (RelativeLayout) findViewById(R.id.buttonsSec);
        // Registering a listener makes the bar clickable, so taps on it are consumed by the bar
        // itself.
        mButtonsSec.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }

        });
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the image toggles the button bar and the filter list together.
                if (mButtonsSec.getVisibility() == View.VISIBLE) {
                    mButtonsSec.setVisibility(View.GONE);
                    mHorListView.setVisibility(View.GONE);
                } else {
                    mButtonsSec.setVisibility(View.VISIBLE);
                    mHorListView.setVisibility(View.VISIBLE);
                }
            }

        });


        mSave.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (isGif) {
                    saveGif();
                } else {
                    saveImage();
                }
            }
        });

        mClear.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Clear drops the filter and rebuilds on the main thread; notifyDataSetChanged
                // redraws rows so no check mark shows.
                mPosition = -1;
                image.setImageBitmap(getBitmap());
                mAdapter.notifyDataSetChanged();
            }

        });

        isGif = false;
        // Only these two exact suffixes count as GIF; a name ending ".Gif" is saved as a still.
        if (mPath.endsWith(".gif") || mPath.endsWith(".GIF")) {
            isGif = true;
        }
        mProgress = (ProgressBar) findViewById(R.id.progress);
        mOptions = new BitmapFactory.Options();
        // This first decode only tests that the file is readable; the check below acts on it.
        mBitmap = BitmapFactory.decodeFile(mPath, mOptions);
        //setup filter
        mAdapter = new ImageFilterAdapter(this);
        mHorListView.setAdapter(mAdapter);
        mHorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Set before the task is queued, so the worker's getBitmap and the redrawn rows
                // both see the new choice.
                mPosition = position;
                mProgress.setVisibility(View.VISIBLE);
                // The list stays hidden while the filter runs and comes back in both outcomes
                // below.
                mHorListView.setVisibility(View.GONE);
                mExecutor.execute(new Runnable() {
                    public void run() {

                        try {
                            final Bitmap bmp = getBitmap();

                            mHandler.post(new Runnable() {

                                public void run() {
                                    mProgress.setVisibility(View.GONE);
                                    mHorListView.setVisibility(View.VISIBLE);
                                    image.setImageBitmap(bmp);
                                    mAdapter.notifyDataSetChanged();
                                }
                            });

                        } catch (Exception e) {
                            // On failure the preview is cleared and a message shown.
                            mHandler.post(new Runnable() {

                                public void run() {
                                    mProgress.setVisibility(View.GONE);
                                    mHorListView.setVisibility(View.VISIBLE);
                                    image.setImageBitmap(null);
                                    Toast.makeText(ImageEditActivity.this, R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }
                });

            }

        });
        // Runs after all listeners are set up; an unreadable file ends the activity at once.
        if (mBitmap == null) {
            Toast.makeText(this, R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Selects the original size; the spinner reports this selection to its listener, which
        // builds the first preview.
        mSpinnerResolution.setSelection(0);
    }

    /**
     * Decodes again from the file on each call, so filters never stack: with filter 2 chosen and
     * size 240x160, the file is decoded, filtered, then resized to 240x160. The result is stored
     * in mBitmap and returned. Called on the worker for spinner and filter changes and on the main
     * thread by Clear.
     */
    private Bitmap getBitmap() {
        mBitmap = BitmapFactory.decodeFile(mPath, mOptions);
        final IImageFilter filter = MyImageUtil.getFilter(mPosition);
        if (filter != null) {
            mBitmap = MyImageUtil.resizeBitmap(MyImageUtil.applyFilter(filter, mBitmap), mWidth, mHeigth);
        } else {
            mBitmap = MyImageUtil.resizeBitmap(mBitmap, mWidth, mHeigth);
        }
        return mBitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap is recycled on the worker, after the running and queued saves and previews,
        // which shutdown lets finish.
        mExecutor.execute(new Runnable() {
            public void run() {
                // mBitmap may be null if the start-up decode failed.
                if (mBitmap != null) {
                    mBitmap.recycle();
                }
                mBitmap = null;
            }
        });
        mExecutor.shutdown();
    }

    /**
     * Save is hidden until the worker posts back, so it cannot be pressed again while this save is
     * queued.
     */
    private void saveImage() {
        mSave.setVisibility(View.GONE);
        mExecutor.execute(new Runnable() {

            public void run() {
                // Read when the task runs, so it holds the preview from any earlier queued
                // rebuild.
                Bitmap bitmap = mBitmap;
                final Context ctx = ImageEditActivity.this;
                try {
                    if (bitmap == null) {
                        mHandler.post(new Runnable() {

                            public void run() {
                                mSave.setVisibility(View.VISIBLE);
                                Toast.makeText(ctx, R.string.msg_saved_pictures_fail, Toast.LENGTH_SHORT).show();
                            }
                        });

                        return;
                    }
                    // The format is fixed to JPEG, so names end ".jpeg", e.g.
                    // "clip_<millis>.jpeg"; the millisecond suffix keeps repeated saves from
                    // overwriting.
                    Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                    final File sdImageMainDirectory = new File(mRoot, mTrackTitle + "_" + System.currentTimeMillis() + "." + (format == Bitmap.CompressFormat.JPEG ? "jpeg" : "png"));
                    Uri outputFileUri = Uri.fromFile(sdImageMainDirectory);
                    OutputStream fout = new FileOutputStream(sdImageMainDirectory);
                    try {
                        // Quality 100 is the highest JPEG setting.
                        bitmap.compress(format, 100, fout);
                        fout.flush();
                    } finally {
                        // The stream is closed even when compress or flush throws.
                        fout.close();
                    }

                    mHandler.post(new Runnable() {

                        public void run() {
                            mSave.setVisibility(View.VISIBLE);
                            // The file's existence decides between the success and failure
                            // messages.
                            if (sdImageMainDirectory.exists()) {
                                Toast.makeText(ctx, R.string.msg_saved_pictures_success, Toast.LENGTH_SHORT).show();
                                // Tells the caller that a file was written.
                                setResult(RESULT_OK);
                                scanFile(sdImageMainDirectory);
                            } else {
                                Toast.makeText(ctx, R.string.msg_saved_pictures_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } catch (Exception e) {
                    // Any I/O failure shows the exception's own message, if it has one, followed
                    // by the general failure message.
                    e.printStackTrace();
                    final String msg = e.getLocalizedMessage();
                    mHandler.post(new Runnable() {

                        public void run() {
                            mSave.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(msg)) Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
                            Toast.makeText(ctx, R.string.msg_saved_pictures_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }


            }
        });
    }

    /**
     * Makes the new file visible to media apps: from KitKat on through MediaScannerConnection for
     * the single path, before that by broadcasting ACTION_MEDIA_MOUNTED with a file URI.
     */
    protected void scanFile(File file) {
        final String absolutePath = file.getAbsolutePath();
        Context context = getApplicationContext();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(context,
                    new String[]{absolutePath}, null, null);

        } else {
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + absolutePath)));
        }

    }

    /**
     * Resizing is flagged when either dimension differs from the original, e.g. 480x320 to
     * 240x160; equal sizes send false. The service gets the title, path, size and filter index,
     * and the activity closes right after starting it.
     */
    private void saveGif() {
        boolean isResize = false;
        if (!mOriginalWidth.equals(mWidth) || !mOriginalHeigth.equals(mHeigth)) isResize = true;
        startService(new Intent(this, EditGifService.class)
                .putExtra("EXTRA_GIF_TITLE", mTrackTitle)
                .putExtra("EXTRA_GIF_PATH", mPath)
                .putExtra("EXTRA_GIF_IS_RESIZE", isResize)
                .putExtra("EXTRA_GIF_WIDTH", mWidth)
                .putExtra("EXTRA_GIF_HEIGTH", mHeigth)
                .putExtra("FILTER_POSITION", mPosition));
        mSave.setVisibility(View.GONE);
        Toast.makeText(this, R.string.please_wait_creating_gif, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Builds one row per filter in the list that MyImageUtil.initFilterList fills, showing its
     * number, name and preview image.
     */
    public class ImageFilterAdapter extends BaseAdapter {

        private final LayoutInflater mLayoutInflater;

        private Context mContext;

        private List<MyImageUtil.FilterInfo> filterArray = new ArrayList<MyImageUtil.FilterInfo>();

        public ImageFilterAdapter(Context ctx) {
            mContext = ctx;

            mLayoutInflater = LayoutInflater.from(ctx);
            MyImageUtil.initFilterList(filterArray);
        }


        @Override
        public int getCount() {
            return filterArray.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end give null instead of throwing.
            return position < filterArray.size() ? filterArray.get(position).filter : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            convertView = mLayoutInflater.inflate(R.layout.row_filters, null);
            ImageView filter = (ImageView) convertView.findViewById(R.id.imageFilter);
            TextView number = (TextView) convertView.findViewById(R.id.number);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            // Row numbers start at 1 while positions start at 0.
            number.setText(String.valueOf(position + 1));
            final ImageView imageCheck = (ImageView) convertView.findViewById(R.id.checkedId);
            MyImageUtil.FilterInfo info = filterArray.get(position);
            // Only the row matching mPosition shows the check; any other row, and every row when
            // mPosition is -1, hides it.
            if (mPosition == position) {
                imageCheck.setVisibility(View.VISIBLE);
            } else {
                imageCheck.setVisibility(View.GONE);
            }
            Bitmap srcBmp = BitmapFactory.decodeResource(mContext.getResources(), info.filterID);
            srcBmp.recycle();
            title.setText(info.name);
            // The preview image comes from the filter's drawable resource ID.
            filter.setImageResource(filterArray.get(position).filterID);

            return convertView;
        }

    }


}
