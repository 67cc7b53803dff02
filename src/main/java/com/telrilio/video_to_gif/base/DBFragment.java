package com.telrilio.video_to_gif.base;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.AbsListView;

import com.telrilio.video_to_gif.adapter.MultiplySelectableCursorAdapter;

/**
 * Fragment whose grid shows the cursor of a MediaStore loader; subclasses give the loader.
 */
public abstract class DBFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	protected AbsListView grid;
	protected MultiplySelectableCursorAdapter mAdapter;
	/**
	 * The layout setting the grid was built with.
	 */
	protected int mLayoutPosition;

	/**
	 * Builds the MediaStore loader for id. onCreateLoader only forwards to it.
	 */
	protected abstract Loader<Cursor> getCursorLoader(int id, Bundle args);

	/**
	 * Newest first.
	 */
	protected String getSortImages() {
		return MediaStore.Images.Media.DATE_ADDED + " DESC";
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return getCursorLoader(id, args);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The grid shows the cursor only; the loader delivers a new one whenever the data changes.
		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor before the loader closes it, so the grid no longer reads a closed
		// cursor.
		mAdapter.swapCursor(null);
	}
}
