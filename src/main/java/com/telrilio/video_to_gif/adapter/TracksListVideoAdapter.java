/*
 * Binds each Track to a playlist row: the name goes into a text view, and a thumbnail of the video
 * at the track's stream url is loaded through the app's image utility. The row whose position
 * equals mPosition is tinted.
 */
package com.telrilio.video_to_gif.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.app.MyApp;
import com.telrilio.video_to_gif.model.Track;

import java.util.ArrayList;

/**
 * Playlist of the video player: a thumbnail and a name per video, the playing row highlighted.
 */
public class TracksListVideoAdapter extends ArrayAdapter<Track> {

	private LayoutInflater mInflater;
	private int mSelectedColor;
	/**
	 * Position of the playing row
	 */
	private int mPosition;

	public TracksListVideoAdapter(Context context, ArrayList<Track> tracks) {
		// Resource id 0, because getView inflates its own row layout and never uses ArrayAdapter's
		// default view.
		super(context, 0, tracks);
		mInflater = LayoutInflater.from(context);
		mSelectedColor = context.getResources().getColor(R.color.blue_opacity);
	}

	/**
	 * Only stores the position; rows change colour when getView next binds them.
	 */
	public void setmPosition(int position) {
		mPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_track_list_video, parent, false);
		}
		Track track = getItem(position);
		((TextView) convertView.findViewById(R.id.name)).setText(track.getName());
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		MyApp.getInstance().getMyImageUtil().loadImageLocalVideo(track.getStreamUrl(), image);
		// Set in both cases because rows are recycled. mPosition starts at 0, so the first row is
		// tinted until a position is set.
		convertView.setBackgroundColor(position == mPosition ? mSelectedColor : Color.TRANSPARENT);
		return convertView;
	}

}
