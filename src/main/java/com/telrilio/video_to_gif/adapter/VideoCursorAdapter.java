/*
 * Binds MediaStore video rows for the multi-select list: the title, the formatted duration and a
 * thumbnail loaded from the video file. The row tag is an (id, path) pair for the parent's
 * selection toggling, and the selected style is restored from the parent's map. When the video
 * layout setting is non-zero, a grid row layout is chosen once at construction. The per-row menu
 * button carries the video id and opens the video menu screen with the favorite flag and playlist
 * name.
 */
package com.telrilio.video_to_gif.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.app.MyApp;
import com.telrilio.video_to_gif.app.MySettings;
import com.telrilio.video_to_gif.app.MyTheme;
import com.telrilio.video_to_gif.model.MediaType;
import com.telrilio.video_to_gif.submenu.MenuVideoActivity;
import com.telrilio.video_to_gif.util.MyImageUtil;
import com.telrilio.video_to_gif.util.MyUtils;

public class VideoCursorAdapter extends MultiplySelectableCursorAdapter implements OnClickListener {

	protected LayoutInflater mInflater;
	private Activity ctx;
	private int row;
	private MyImageUtil mMyImageUtil;
    private boolean isGrid;

	@Override
	public void onClick(View v) {
        if (v.getId() == R.id.menuButton) {
            final String trackId = (String) v.getTag();
            ctx.startActivity(new Intent(ctx, MenuVideoActivity.class)
                            .putExtra("EXTRA_TRACK", trackId)
                            .putExtra("EXTRA_IS_FAVORITE", mIsFromFavorite)
                            .putExtra("EXTRA_PLAYLIST_NAME", mPlaylistName)
            );
        }
	}

	public VideoCursorAdapter(Activity context, int row, Cursor c,
			String[] uiBindFrom, int[] uiBindTo, boolean isFromFavorite, String playlistName) {
		// The parent receives the passed layout, but newView inflates this.row, which is replaced
		// below by the grid layout when the grid setting is on.
		super(context, row, MediaType.VIDEO, uiBindFrom, uiBindTo, 0, isFromFavorite, playlistName);
		this.row = row;
		ctx = context;
		mInflater = LayoutInflater.from(context);
		mMyImageUtil = MyApp.getInstance().getMyImageUtil();
        // The setting is read only here, so a change takes effect only for a newly built adapter.
        isGrid = MySettings.layoutVideo != 0;
        if (isGrid) {
            this.row = R.layout.row_video_grid;
        }
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(row, null);
	}

	@Override
	public void bindView(View row, Context context, Cursor cursor) {
		super.bindView(row, context, cursor);
		ImageButton menuToggleButton = (ImageButton) row
				.findViewById(R.id.menuButton);
		menuToggleButton.setImageResource(MyTheme.menu);
		TextView songText = (TextView) row.findViewById(R.id.title);
		TextView timeText = (TextView) row.findViewById(R.id.time);
		String id = cursor.getString(cursor
				.getColumnIndex(MediaStore.Video.Media._ID));
		String trackName = cursor.getString(cursor
				.getColumnIndex(MediaStore.Video.Media.TITLE));
		String trackPath = cursor.getString(cursor
				.getColumnIndex(MediaStore.Video.Media.DATA));
		// DURATION is in milliseconds. For example, 125,400 becomes 125 seconds below, because
		// integer division drops the partial second.
		Long duration = cursor.getLong(cursor
				.getColumnIndex(MediaStore.Video.Media.DURATION));
		songText.setText(trackName);
		menuToggleButton.setTag(id);
		menuToggleButton.setOnClickListener(this);
		timeText.setText(MyUtils.secondsToStringVideo(duration / 1000));
		ImageView thumbView = (ImageView) row.findViewById(R.id.image);
        // Only list rows take the theme's title color; grid rows keep the color from their layout.
        if (!isGrid) {
            songText.setTextColor(MyTheme.currentColor);
        }
		mMyImageUtil.loadImageLocalVideo(trackPath, thumbView);
		// This uses the same (id, path) tag contract that setSelectedRowOnClick in the parent
		// relies on.
		row.setTag(Pair.create(id, trackPath));
		setSelected(id, row);
	}
}
