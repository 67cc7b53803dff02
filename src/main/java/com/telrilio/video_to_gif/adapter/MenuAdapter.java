/*
 * Shows a list of drawable resource ids, one image per row, using the menu row layout.
 */
package com.telrilio.video_to_gif.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.telrilio.video_to_gif.R;

public class MenuAdapter extends ArrayAdapter<Integer> {

	private LayoutInflater mInflater;
	
	public MenuAdapter(Context context) {
		super(context, R.layout.row_menu);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so no row ever carries
		// an old image.
		convertView = mInflater.inflate(R.layout.row_menu, parent, false);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		// Each item is a drawable resource id and is passed straight to setImageResource.
		image.setImageResource(this.getItem(position));
		// The row is returned as is; ArrayAdapter's own getView would need a TextView in it.
		return convertView;
	}
}
