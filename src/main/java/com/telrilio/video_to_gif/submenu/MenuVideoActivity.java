/*
 * Shows a details-and-actions screen for one video from the device's media store. onCreate sets
 * the video media type and the layout, runs the base class's setup, finds the action buttons and
 * calls init. init reads the video row by mTrackId and fills mTrack, including artist and album.
 * It also fills the title, type, date, size and resolution views, loads a preview from the file
 * path and appends every shown line to mInfoSB. onClick then passes the title, path and that text
 * to inherited actions, while share offers the file to other apps through a chooser.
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
 * A single onClick switch serves all action buttons, since the activity registers itself as their
 * listener.
 */
public class MenuVideoActivity extends MenuBase implements View.OnClickListener {

    private TextView mRenameTextView;
    private TextView mDeleteTextView;
    private TextView mClose;
    private TextView mShare;

    /**
     * Values copied from the video's media store row by init and initResolution; when no row is
     * found they keep their defaults of null or zero.
     */
    private String title;
    private String data;
    private String mimeType;
    private String album;
    private String bucketName;
    private String artist;
    private long dateAdded;
    private long duration;
    private String genre;
    private long size;
    private long width;
    private long height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features can only be requested before content is set, so this call has to stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Assigning the media type and layout before super.onCreate means the base class's
        // onCreate already finds both.
        mMediaType = MediaType.VIDEO;
        setContentView(R.layout.activity_menu_video_image);
        super.onCreate(savedInstanceState);
        mClose = (TextView) findViewById(R.id.close);
        mShare = (TextView) findViewById(R.id.share);
        mRenameTextView = (TextView) findViewById(R.id.rename);
        mDeleteTextView = (TextView) findViewById(R.id.delete);

        // init has to follow setContentView, as it looks up and fills the views of this layout.
        init();

        mRenameTextView.setOnClickListener(this);
        mDeleteTextView.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mClose.setTextColor(MyTheme.currentColor);

        findViewById(R.id.open).setOnClickListener(this);

        findViewById(R.id.info).setOnClickListener(this);

    }

    /**
     * Loads the video row and fills the views only when the cursor has a first row; on a null
     * cursor or no match, every field stays at its default.
     */
    private void init() {
        // The row is addressed by appending the id to the external video URI, so no selection is
        // needed, and the null projection returns all columns for the lookups below.
        Uri targetUri = ContentUris.withAppendedId(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                Integer.valueOf(mTrackId));
        ContentResolver cr = this.getContentResolver();

        Cursor c = cr.query(targetUri, null, null, null, null);

        if (c != null && c.moveToFirst()) {
            title = c.getString(c.getColumnIndex(MediaStore.Video.VideoColumns.TITLE));
            // Album and artist are read here only for the video row; they end up in mTrack.
            album = c.getString(c.getColumnIndex(MediaStore.Video.VideoColumns.ALBUM));
            artist = c.getString(c.getColumnIndex(MediaStore.Video.VideoColumns.ARTIST));
            data = c.getString(c.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
            mimeType = c.getString(c.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE));
            bucketName = c.getString(c.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));
            // DATE_ADDED counts seconds since the epoch and goes unchanged to
            // MyUtils.getDateString.
            dateAdded = c.getLong(c.getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED));
            // DURATION is given in milliseconds, so a 90 second clip reads as 90000.
            duration = c.getLong(c.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
            // SIZE is the file length in bytes, formatted later by MyUtils.getFileSizeString.
            size = c.getLong(c.getColumnIndex(MediaStore.Video.VideoColumns.SIZE));
            Log.i("MenuActivity", "" + title);
            Log.i("MenuActivity", "" + album);
            Log.i("MenuActivity", "" + artist);
            Log.i("MenuActivity", "" + mimeType);
            Log.i("MenuActivity", "" + dateAdded);
            Log.i("MenuActivity", "" + bucketName);
            Log.i("MenuActivity", "" + genre);
            Log.i("MenuActivity", "" + duration);
            Log.i("MenuActivity", "" + genre);
            Log.i("MenuActivity", "" + width);
            Log.i("MenuActivity", "" + height);

            // mTrack exists only after a row was found, and the preview's click handler passes it
            // to PictureActivity.
            mTrack = new Track();
            mTrack.setType(MediaType.VIDEO.name());
            mTrack.setName(title);
            mTrack.setArtistName(artist);
            mTrack.setAlbumName(album);
            mTrack.setId(mTrackId);
            mTrack.setStreamUrl(data);

            TextView titleTextView = (TextView) findViewById(R.id.title);
            titleTextView.setTextColor(MyTheme.currentColor);

            titleTextView.setText(title);


            // A null or empty MIME type is shown as "?", since TextUtils.isEmpty treats both
            // alike.
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = "?";
            }
            TextView mimeTypeTextView = (TextView) findViewById(R.id.mimeType);
            String typeStr = MyUtils.getBoldStringNoSmicolumn(getString(R.string.type)) + "  " + mimeType;
            mimeTypeTextView.setText(Html.fromHtml(typeStr));

            // Lines are added to mInfoSB in the order type, date, size, resolution, each ending in
            // <br>, and that text is later handed to showInfo.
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
            // A tap on the preview opens PictureActivity with the track and the VIDEO type, the
            // enum going in as a Serializable extra.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuVideoActivity.this.startActivity(new Intent(MenuVideoActivity.this, PictureActivity.class)
                            .putExtra("EXTRA_TRACK", mTrack)
                            .putExtra("EXTRA_TYPE", MediaType.VIDEO));
                }
            });

            // The preview is loaded from the video file path rather than from a content URI.
            mMyImageUtil.loadImageLocalVideo(data, imageView);
            // initResolution still needs the open cursor, so it is called before the cursor is
            // closed.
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
            height = c.getLong(c.getColumnIndex(MediaStore.Video.VideoColumns.HEIGHT));
            width = c.getLong(c.getColumnIndex(MediaStore.Video.VideoColumns.WIDTH));


            // A 1280 by 720 video gives the formatted label, two spaces, and "1280 x 720".
            resolutionStr = MyUtils.getBoldStringNoSmicolumn(getString(R.string.resolution)) + "  " + width + " x " + height;
        } else {
            resolutionStr = MyUtils.getBoldStringNoSmicolumn(getString(R.string.category)) + "  " + bucketName;

        }

        resolutionTextView.setText(Html.fromHtml(resolutionStr));

        mInfoSB.append(resolutionStr).append("<br>");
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
                // mInfoSB holds every line that init and initResolution appended.
                showInfo(title, data, mInfoSB.toString());
                break;
            default:
                break;
        }
    }


    private void share() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + data));
        if (MyUtils.isCanLaunchIntent(this, share)) {
            startActivity(Intent.createChooser(share, getResources().getString(R.string.share_video)));
        } else {
            Toast.makeText(this, R.string.cannot_share, Toast.LENGTH_SHORT).show();
        }
    }
}
