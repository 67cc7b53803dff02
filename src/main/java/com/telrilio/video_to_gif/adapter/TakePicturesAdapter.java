/*
 * Lists timestamps in milliseconds, one row per item, each showing the time text and the video
 * frame at that time. Frames are read with the shared MediaMetadataRetriever on the given
 * executor. They are then posted through a Handler to the thread that built the adapter. Each
 * image view's tag holds a (time text, frame) pair with a null frame until the read finishes, so
 * the captured bitmap can be read back from the view.
 */
package com.telrilio.video_to_gif.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.model.Track;

import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public class TakePicturesAdapter extends ArrayAdapter<Integer> {

	private static final String TAG = "TakePicturesAdapter";
	private int mLayoutId;
	private LayoutInflater mInflater;
	private Context ctx;
	private Formatter mFormatter;
	private StringBuilder mFormatBuilder;
	private Track mTrack;
	/**
	 * Item position
	 */
	private int mPosition;
	private int mDuration;
	private MediaMetadataRetriever mRetriever;

	private ExecutorService mExecutor;

	private Handler mHandler;
	
	public TakePicturesAdapter(Context context, Track track, int pos, MediaMetadataRetriever retriever,
			int dur, ExecutorService executor) {
		// Resource id 0 is passed because getView inflates its own layout.
		super(context, 0);
		mLayoutId = R.layout.row_take_pictures;
		mTrack = track;
		mPosition = pos;
		mDuration = dur;
		mRetriever = retriever;
		ctx = context;
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		mInflater = LayoutInflater.from(context);
		mExecutor = executor;
		// A Handler made this way uses the constructing thread's looper, so the adapter must be
		// built on the UI thread for the posted view updates to be valid.
		mHandler = new Handler();
	}

	@Override
	public View getView(int position, View _convertView, ViewGroup parent) {
		// A new view is inflated on every call, and each call also queues a new frame read, so
		// scrolling back to a row reads its frame again.
		View convertView = mInflater.inflate(mLayoutId, parent, false);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		final ImageView image = (ImageView) convertView.findViewById(R.id.imageTakePicturesRow);
		final Integer val = getItem(position);
		final String time = stringForTime(val);
		title.setText(time);
		//set tag
		image.setTag(Pair.create(time, (Bitmap)null));
		mExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					// getFrameAtTime takes microseconds, so item 1500 ms becomes 1,500,000 µs;
					// OPTION_CLOSEST asks for the frame nearest that time rather than the nearest
					// sync frame.
					final Bitmap frame = mRetriever.getFrameAtTime(val*1000L, MediaMetadataRetriever.OPTION_CLOSEST);
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if (frame != null) {
								image.setImageBitmap(frame);
							} else {
								image.setImageBitmap(null);
							}
							// The tag is replaced after the read, so it pairs the time text with
							// the frame, or with null when no frame came back.
							image.setTag(Pair.create(time, frame));
						}
					});
				} catch (Exception e) {
					// On failure the row keeps its empty image and its null-frame tag.
					e.printStackTrace();
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Formats milliseconds as [h:]mm:ss
	 */
	private String stringForTime(int timeMs) {
		// Worked example: 3,725,000 ms gives 3725 s, which is 1 h, 2 min and 5 s, shown as
		// "1:02:05"; 65,000 ms gives "01:05".
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		// The builder is shared between calls, so it is cleared first; otherwise each result would
		// include the text of all earlier calls.
		mFormatBuilder.setLength(0);
		return hours > 0 ? mFormatter
				.format("%d:%02d:%02d", hours, minutes, seconds).toString()
				: mFormatter.format("%02d:%02d", minutes, seconds).toString();
	}

}
