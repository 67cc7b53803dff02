/*
 * Supplies a spinner with album entries, one text row per AlbumsModel from the list given to the
 * constructor. Both the closed spinner and each dropdown row are built by getCustomView, which
 * differs only in the layout it inflates. The count is hidden for the first two entries and shown
 * for every later one.
 */
package com.telrilio.video_to_gif.adapter_spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.model.AlbumsModel;

import java.util.ArrayList;

/**
 * 
 * Adapter extends ArrayAdapter
 */

public class SpinnerImageAdapter extends ArrayAdapter<AlbumsModel> {

    // Layout
    private static int sLayout = R.layout.row_spinner_text;
    private static int sLayouDropdown = R.layout.row_spinner_text_dropdown;
    // Context
    private Context activity;
    // Inflater
    private LayoutInflater inflater;

    public SpinnerImageAdapter(Context context, ArrayList<AlbumsModel> objects) {
	// ArrayAdapter keeps the list and serves getItem and the item count; sLayout passed here is
	// not used for drawing, since getView is overridden.
	super(context, sLayout, objects);
	activity = context;
	inflater = (LayoutInflater) activity
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // This function is called for each row
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	return getCustomView(sLayouDropdown, position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	return getCustomView(sLayout, position, convertView, parent);
    }

    public View getCustomView(int layout, int position, View convertView,
	    ViewGroup parent) {
	// A fresh row is inflated on each call; with false the row takes its layout params from parent
	// but is not added to it.
	View row = inflater.inflate(layout, parent, false);
	TextView tv = (TextView) row.findViewById(R.id.text);
	TextView count = (TextView) row.findViewById(R.id.count);
	// Set values for spinner each row
	AlbumsModel myItem = getItem(position);
	tv.setText(myItem.name);
	// Positions 0 and 1 show only the name; at position 2 with a count of 15, the count view is
	// made visible and reads "15".
	if (position == 0 || position == 1) {
	    count.setVisibility(View.GONE);
	} else {
	    count.setVisibility(View.VISIBLE);
	    count.setText(String.valueOf(myItem.count));
	}
	return row;
    }
}
