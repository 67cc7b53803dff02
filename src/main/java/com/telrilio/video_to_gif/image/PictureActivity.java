/*
 * Shows one track's picture full screen in a zoomable GestureImageView, choosing the source by the
 * media type passed in the intent. For music it asks for album artwork at 600 by 600, for video it
 * reads artwork from the stream URL, and for photos it hands the URL to the shared MyImageUtil
 * loader. A missing track or a null music or video bitmap shows a toast and closes the screen.
 */
package com.telrilio.video_to_gif.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.app.MyApp;
import com.telrilio.video_to_gif.model.MediaType;
import com.telrilio.video_to_gif.model.Track;
import com.telrilio.video_to_gif.util.MyImageUtil;
import com.polites.android.GestureImageView;

public class PictureActivity extends Activity {
	private GestureImageView mImage;
	private MediaType mType;
	private MyImageUtil mMyImageUtil;
	private String mAlbumId;
	private String mArtwork;
	private Handler mHandler;
	private ProgressBar mProgressBar;
	private Track mTrack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_picture);
		super.onCreate(savedInstanceState);
		mTrack = (Track) getIntent().getParcelableExtra("EXTRA_TRACK");
		mType = (MediaType) getIntent().getSerializableExtra("EXTRA_TYPE");
		// A missing track ends the activity before any view lookup, so the image view and the
		// image helper stay unset.
		if(mTrack == null) {
			Toast.makeText(this, R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
			finish();
		}else {
			mImage = (GestureImageView) findViewById(R.id.image);
			mMyImageUtil = MyApp.getInstance().getMyImageUtil();
			loadImageMedia();
		}
	}
	
	private void loadImageMedia() {
		Bitmap bmp = null;
		switch (mType) {
		case MUSIC:
			bmp = MyImageUtil.getArtworkAudio(this, 
					Long.valueOf(mTrack.getAlbumId()), 600, 600);
			if(bmp != null) {
				mImage.setImageBitmap(bmp);
			}else {
				Toast.makeText(this, R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		case VIDEO:
			bmp = MyImageUtil.getArtworkVideo(this, mTrack.getStreamUrl());
			if(bmp != null) {
				mImage.setImageBitmap(bmp);
			}else {
				Toast.makeText(this, R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		case PHOTO:
			// This branch has no null check; loading the photo and handling a failure are left to
			// displayImage.
			mMyImageUtil.displayImage(mTrack.getStreamUrl(), mImage);
			break;
		default:
			break;
		}
	}
}
