/*
 * Previews a captured frame under a chosen image filter and returns the chosen filter index to the
 * caller. The frame comes from the static TakePicturesGifActivity.sFrameBitmap, and the filters
 * are shown in a horizontal list backed by ImageFilterAdapter. Tapping a filter runs
 * MyImageUtil.applyFilter on one background thread and posts the result to the main thread through
 * mHandler. mPosition is shared by the tap handler, the OK and Cancel buttons and the adapter's
 * check mark; OK returns it as FILTER_POSITION, where -1 means no filter. onDestroy recycles the
 * frame bitmap and stops the executor.
 */
package com.telrilio.video_to_gif.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.base.TakePicturesGifActivity;
import com.telrilio.video_to_gif.util.MyImageUtil;
import com.telrilio.video_to_gif.views.HorizontalListView;

import haoran.image_filter.IImageFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreviewPicturesActivity extends Activity {
	/**
	 * A single thread runs filter jobs one at a time in the order they were queued, so two jobs
	 * never work on the frame at once.
	 */
	private ExecutorService mExecutor;
	private Bitmap mBitmap;
	private Handler mHandler;
	private ProgressBar mProgress;
	/**
	 * Index of the selected filter, or -1 for none; getView reads it to decide which row shows the
	 * check mark.
	 */
	private int mPosition = -1;
	private ImageFilterAdapter mAdapter;
	private HorizontalListView mHorListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_picture_dialog);
		
		mExecutor = Executors.newSingleThreadExecutor();
		mHandler = new Handler();
		final ImageView image = (ImageView) findViewById(R.id.image);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		final Button okButton = (Button) findViewById(R.id.okButton);
		final Button cancelButton = (Button) findViewById(R.id.cancelButton);
		
		Button closeButton = (Button) findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBitmap = TakePicturesGifActivity.sFrameBitmap;
		mHorListView = (HorizontalListView) findViewById(R.id.hlvPicture);
		mAdapter = new ImageFilterAdapter(this);
		mHorListView.setAdapter(mAdapter);
		mHorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,final int position, long id) {
				// Set before the filter finishes, so the check mark and the OK result follow the
				// latest tap even while its job is still waiting.
				mPosition = position;
				final IImageFilter filter = (IImageFilter) mAdapter.getItem(position);
				mProgress.setVisibility(View.VISIBLE);
				// The list stays hidden until the success or error handler posted below makes it
				// visible again.
				mHorListView.setVisibility(View.GONE);
				mExecutor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							// Each job is given mBitmap, not the bitmap currently shown in the
							// preview.
							final Bitmap bmp = MyImageUtil.applyFilter(filter, mBitmap);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mProgress.setVisibility(View.GONE);
									mHorListView.setVisibility(View.VISIBLE);
									image.setImageBitmap(bmp);
									// Redraws the rows so the check mark moves to the current
									// mPosition.
									mAdapter.notifyDataSetChanged();
								}
							});
						}catch (Exception e) {
							// Any filter failure clears the preview and the choice, unless another
							// filter was tapped since, and restores the list instead of closing
							// the screen.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (mPosition == position) {
										mPosition = -1;
									}
									mProgress.setVisibility(View.GONE);
									mHorListView.setVisibility(View.VISIBLE);
									image.setImageBitmap(null);
									Toast.makeText(PreviewPicturesActivity.this, R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
			}
		});
		// The list listener is already attached, but with no frame the screen closes before OK or
		// Cancel get handlers.
		if(mBitmap == null) {
			Toast.makeText(this, R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
			finish();
		}else {
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					data.putExtra("FILTER_POSITION", mPosition);
					setResult(RESULT_OK, data);
					finish();
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel only clears the choice and shows the frame again; the screen stays
					// open, and a later OK returns -1.
					mPosition = -1;
					image.setImageBitmap(mBitmap);
					mAdapter.notifyDataSetChanged();
				}
			});
			// Restores a choice passed in by the caller. An index outside the adapter, such as -1
			// or one equal to getCount, shows the plain frame instead.
			mPosition =	getIntent().getIntExtra("FILTER_POSITION", -1);
			if(mPosition >= 0 && mPosition < mAdapter.getCount()) {
				final IImageFilter filter = (IImageFilter) mAdapter.getItem(mPosition);
				// Does the same work as a tap, but its error path leaves mPosition unchanged, so
				// OK still returns the index that was passed in.
				mExecutor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							final Bitmap bmp = MyImageUtil.applyFilter(filter, mBitmap);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mProgress.setVisibility(View.GONE);
									mHorListView.setVisibility(View.VISIBLE);
									image.setImageBitmap(bmp);
									mAdapter.notifyDataSetChanged();
								}
							});
						}catch (Exception e) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mProgress.setVisibility(View.GONE);
									mHorListView.setVisibility(View.VISIBLE);
									image.setImageBitmap(null);
									Toast.makeText(PreviewPicturesActivity.this, R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
			}else {
				mProgress.setVisibility(View.GONE);
				image.setImageBitmap(mBitmap);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the shared static frame when this screen goes away; shutdownNow then interrupts
		// any filter job still running.
		Bitmap bmp = TakePicturesGifActivity.sFrameBitmap;
		if(bmp != null) {
			bmp.recycle();
		}
		mExecutor.shutdownNow();
	}
	
	/**
	 * Adapter over the list filled by MyImageUtil.initFilterList. Its items are the filter
	 * objects, and their positions are the indices returned as FILTER_POSITION.
	 */
	public class ImageFilterAdapter extends BaseAdapter {
		private final LayoutInflater mLayoutInflater;
		private Context mContext;
		private List<MyImageUtil.FilterInfo> filterArray = new ArrayList<MyImageUtil.FilterInfo>();
		public ImageFilterAdapter(Context c) {
			mContext = c;
			mLayoutInflater = LayoutInflater.from(c);
			MyImageUtil.initFilterList(filterArray);
		}
		@Override
		public int getCount() {
			return filterArray.size();
		}
		@Override
		public Object getItem(int position) {
			// A position at or past the end yields null; a negative position is not checked.
			return position < filterArray.size() ? filterArray.get(position).filter : null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Inflates a new row on each call; the view passed in for reuse is ignored.
			v = mLayoutInflater.inflate(R.layout.row_filters, null);
			ImageView imageView = (ImageView) v.findViewById(R.id.imageFilter);
			TextView number = ((TextView) v.findViewById(R.id.number));
			TextView title = ((TextView) v.findViewById(R.id.title));
			number.setText(String.valueOf(position + 1));
			ImageView isCurrentImage = (ImageView)v.findViewById(R.id.checkedId);
			MyImageUtil.FilterInfo item = filterArray.get(position);
			if(mPosition == position) {
				isCurrentImage.setVisibility(View.VISIBLE);
			}else {
				isCurrentImage.setVisibility(View.GONE);
			}
			Bitmap bmImg = BitmapFactory.decodeResource(mContext.getResources(), item.filterID);
			bmImg.recycle();
    		
    		//Set title
    		title.setText(item.name);
    		//Set image filter
    		imageView.setImageResource(filterArray.get(position).filterID);
			return v;
		}
	}
}
