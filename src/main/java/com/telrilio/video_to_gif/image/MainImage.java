/*
 * Loads the image albums through SqlLoader and fills the type spinner with them. Picking an album
 * saves its position and name to preferences and switches the page to an ImagesMedia list for that
 * album. onCreateView starts the loader, and onLoadFinished stores the list and calls
 * initSpinnerType. initSpinnerType builds the adapter, attaches the listener and then restores the
 * saved position.
 */
package com.telrilio.video_to_gif.image;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.adapter_spinner.SpinnerImageAdapter;
import com.telrilio.video_to_gif.base.MainBase;
import com.telrilio.video_to_gif.loader.SqlLoader;
import com.telrilio.video_to_gif.model.AlbumsModel;
import com.telrilio.video_to_gif.util.MyUtils;

import java.util.ArrayList;

public class MainImage extends MainBase {
	/**
	 * String.hashCode is fixed for a given string, so this loader id is the same value each time
	 * the fragment runs.
	 */
	private final static int LOADER_INIT_ID = MainImage.class.getSimpleName().hashCode();
	private ArrayList<AlbumsModel> listAlbums = new ArrayList<AlbumsModel>();

	private LoaderManager.LoaderCallbacks<ArrayList<AlbumsModel>> loaderCallback = new LoaderManager.LoaderCallbacks<ArrayList<AlbumsModel>>() {
		@Override
		public void onLoaderReset(Loader<ArrayList<AlbumsModel>> loader) {}

		@Override
		public void onLoadFinished(Loader<ArrayList<AlbumsModel>> loader, ArrayList<AlbumsModel> data) {
			// A null result keeps the current list, so the spinner is still rebuilt, showing the
			// albums from an earlier load or an empty list on the first one.
			if (data != null) {
				listAlbums = data;
			}
			initSpinnerType();
		}

		@Override
		public Loader<ArrayList<AlbumsModel>> onCreateLoader(int id, Bundle args) {
			return SqlLoader.initImagesAlbums(getActivity().getApplicationContext());
		}
	};
	
	@Override
	public void onDestroy() {
		// Drops the albums from the last load, so nothing from them is kept once the fragment is
		// destroyed.
		listAlbums = new ArrayList<AlbumsModel>();
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(false);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		mTypeSpinner = (Spinner) rootView.findViewById(R.id.spinnerType);
		// The loader is keyed by a hash of this class name on this fragment's manager, so it goes
		// with the fragment; forceLoad makes it query again each time the view is created.
		getLoaderManager().initLoader(LOADER_INIT_ID, savedInstanceState, loaderCallback).forceLoad();
		return rootView;
	}

	/**
	 * Runs on each finished load and builds a new adapter each time. The listener is attached
	 * before setSelection, so restoring the saved position can reach onItemSelected and open that
	 * album's page.
	 */
	protected void initSpinnerType() {
		SpinnerImageAdapter mAdapterType = new SpinnerImageAdapter(getActivity(), listAlbums);
		mAdapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mTypeSpinner.setAdapter(mAdapterType);
		mTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				AlbumsModel am = (AlbumsModel) parent.getItemAtPosition(position);
				String name = am.name;
				MyUtils.putPrefInt(getActivity(), "SPINNER_POSITION_TYPE_IMAGE_INT", position);
				MyUtils.putPrefString(getActivity(), "SPINNER_POSITION_TYPE_IMAGE_STRING", name);
				Log.i("onItemSelected images", position+"\t" +name);
				changePage(ImagesMedia.createInstance(position, name));
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		// The saved index can exceed the current album count; for example, a saved 5 with 3 albums
		// fails the check below and falls back to 0.
		int typePosition = MyUtils.getPrefInt(getActivity(), "SPINNER_POSITION_TYPE_IMAGE_INT", 0);
		if(typePosition < mAdapterType.getCount()) {
			mTypeSpinner.setSelection(typePosition);
		}else {
			mTypeSpinner.setSelection(0);
		}
	}
}
