/*
 * Shows a details-and-actions screen for one photo from the device's media store. onCreate sets
 * the photo media type and the layout, hands over to the base class, and then init looks the photo
 * up by mTrackId. init builds mTrack, fills the title, type, date, size and resolution views, and
 * collects the same lines as HTML in mInfoSB. The onClick handler passes the title, path and
 * collected text to inherited rename, delete, open and info methods, while share sends the file
 * through a system chooser.
 */
package com.telrilio.video_to_gif.submenu;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.app.MyTheme;
import com.telrilio.video_to_gif.image.PictureActivity;
import com.telrilio.video_to_gif.model.MediaType;
import com.telrilio.video_to_gif.model.Track;
import com.telrilio.video_to_gif.util.MyUtils;

/**
 * The activity is its own click listener for the action buttons, so one onClick switch tells them
 * apart by view id.
 */
public class MenuImageActivity extends MenuBase implements View.OnClickListener {

    private TextView mRenameTextView;
    private TextView mDeleteTextView;
    private TextView mClose;
    private TextView mShare;

    /**
     * Column values copied from the photo's media store row; they stay null or zero when init
     * finds no row.
     */
    private String title;
    private String data;
    private String mimeType;
    private String bucketName;
    private long dateAdded;
    private String genre;
    private long size;
    private long width;
    private long height;

    /**
     * Queries the one row whose id is mTrackId. If a row exists, it copies the columns into
     * fields, builds mTrack and fills the views; with a null cursor or no row nothing is set and
     * the views keep their layout contents. The cursor is closed on both paths.
     */
    private void init() {
        // Appending the id to the external images URI addresses a single row, so the query needs
        // no selection, and a null projection returns every column for the getColumnIndex lookups
        // below.
        Uri targetUri = ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                Integer.valueOf(mTrackId));
        ContentResolver cr = this.getContentResolver();
        Cursor c = cr.query(targetUri, null, null, null, null);
        if (c != null && c.moveToFirst()) {
            title = c.getString(c.getColumnIndex(MediaStore.Images.ImageColumns.TITLE));
            data = c.getString(c.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            mimeType = c.getString(c.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE));
            bucketName = c.getString(c.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
            // DATE_ADDED is stored in seconds since the epoch and is passed unchanged to
            // MyUtils.getDateString.
            dateAdded = c.getLong(c.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
            // SIZE holds the file length in bytes, which MyUtils.getFileSizeString turns into
            // display text.
            size = c.getLong(c.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));
            Log.i("MenuActivity", "" + title);
            Log.i("MenuActivity", "" + mimeType);
            Log.i("MenuActivity", "" + dateAdded);
            Log.i("MenuActivity", "" + bucketName);
            Log.i("MenuActivity", "" + genre);
            Log.i("MenuActivity", "" + genre);
            Log.i("MenuActivity", "" + width);
            Log.i("MenuActivity", "" + height);
            // mTrack is created only when a row was found; the image click handler below hands it
            // to PictureActivity.
            mTrack = new Track();
            mTrack.setType(MediaType.PHOTO.name());
            mTrack.setName(title);
            mTrack.setId(mTrackId);
            mTrack.setStreamUrl(data);


            TextView titleTextView = (TextView) findViewById(R.id.title);
            titleTextView.setTextColor(MyTheme.currentColor);
            titleTextView.setText(title);


            // TextUtils.isEmpty covers both null and the empty string, so a row without a MIME
            // type shows "?" instead.
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = "?";
            }
            TextView mimeTypeTextView = (TextView) findViewById(R.id.mimeType);
            String typeStr = MyUtils.getBoldStringNoSmicolumn(getString(R.string.type)) + "  " + mimeType;
            mimeTypeTextView.setText(Html.fromHtml(typeStr));

            // Each line is added to mInfoSB followed by a <br>, so the text later passed to
            // showInfo lists type, date, size and resolution, one per line, in that order.
            mInfoSB.append(typeStr).append("<br>");


            TextView dateAddedTextView = (TextView) findViewById(R.id.date_added);
            String dateAddedStr = MyUtils.getBoldStringNoSmicolumn(getString(R.string.date_added)) + "  " + MyUtils.getDateString(dateAdded, "yyyy-MM-dd");
            dateAddedTextView.setText(Html.fromHtml(dateAddedStr));

            mInfoSB.append(dateAddedStr).append("<br>");

            TextView sizeTextView = (TextView) findViewById(R.id.size);
            String sizeStr = MyUtils.getBoldStringNoSmicolumn(getString(R.string.size)) + "  " + MyUtils.getFileSizeString(size);
            sizeTextView.setText(Html.fromHtml(sizeStr));

            mInfoSB.append(sizeStr).append("<br>");

            ImageView imageView = (ImageView) findViewById(R.id.image);
            // Tapping the preview opens PictureActivity with the track and the PHOTO type; the
            // enum goes in as a Serializable extra.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuImageActivity.this.startActivity(new Intent(MenuImageActivity.this, PictureActivity.class)
                            .putExtra("EXTRA_TRACK", mTrack)
                            .putExtra("EXTRA_TYPE", MediaType.PHOTO));
                }
            });
            mMyImageUtil.displayImage(data, imageView);
            // initResolution reads from the same cursor, so it has to run before c.close().
            initResolution(c);
            c.close();
        } else if (c != null) {
            c.close();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initResolution(Cursor c) {
        TextView resolutionTextView = (TextView) findViewById(R.id.resolution);
        String resolutionStr;

        // Width and height columns exist only from API 16; older devices show the bucket instead
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            height = c.getLong(c.getColumnIndex(MediaStore.Images.Media.HEIGHT));
            width = c.getLong(c.getColumnIndex(MediaStore.Images.Media.WIDTH));


            // For a 1920 by 1080 photo this gives the formatted label, two spaces, then "1920 x
            // 1080".
            resolutionStr = MyUtils.getBoldStringNoSmicolumn(getString(R.string.resolution)) + "  " + width + " x " + height;
        } else {
            resolutionStr = MyUtils.getBoldStringNoSmicolumn(getString(R.string.category)) + "  " + bucketName;

        }

        resolutionTextView.setText(Html.fromHtml(resolutionStr));

        mInfoSB.append(resolutionStr).append("<br>");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView; Android throws if the content has
        // already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The media type and layout are set before super.onCreate, so both are already in place
        // while the base class's onCreate runs.
        mMediaType = MediaType.PHOTO;
        setContentView(R.layout.activity_menu_video_image);
        super.onCreate(savedInstanceState);

        mClose = (TextView) findViewById(R.id.close);
        mShare = (TextView) findViewById(R.id.share);
        mRenameTextView = (TextView) findViewById(R.id.rename);
        mDeleteTextView = (TextView) findViewById(R.id.delete);

        // init runs after setContentView because every view it fills is looked up in that layout.
        init();

        mRenameTextView.setOnClickListener(this);
        mDeleteTextView.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mClose.setOnClickListener(this);

        mClose.setTextColor(MyTheme.currentColor);

        findViewById(R.id.open).setOnClickListener(this);
        findViewById(R.id.info).setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rename:
                renameMedia(title, data);
                break;
            case R.id.delete:
                deleteMedia(title, data);
                break;
            case R.id.close:
                this.finish();
                break;
            case R.id.share:
                share();
                break;
            case R.id.open:
                openByAnotherProgramm(data);
                break;

            case R.id.info:
                // mInfoSB.toString() passes on every line that init and initResolution appended.
                showInfo(title, data, mInfoSB.toString());
                break;
            default:
                break;
        }
    }


    /**
     * Builds an ACTION_SEND intent that carries the photo path as a file URI stream.
     * MyUtils.isCanLaunchIntent checks that the intent can be launched before a chooser is shown;
     * otherwise a short toast says sharing is not possible.
     */
    private void share() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + data));
        if (MyUtils.isCanLaunchIntent(this, share)) {
            startActivity(Intent.createChooser(share, getResources().getString(R.string.share_image)));
        } else {
            Toast.makeText(this, R.string.cannot_share, Toast.LENGTH_SHORT).show();
        }
    }

}
