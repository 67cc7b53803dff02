/*
 * Base for list fragments that load their items through a LoaderManager loader supplied by the
 * subclass in getLoader. It builds a progress bar and a failure message centered in the parent,
 * and adds both to the inflated layout. The loader is restarted when the fragment's activity is
 * created, when the failure message is tapped, and when endless scrolling asks for more while
 * fewer than limit items are shown. Subclasses supply the loader and may override getLayoutID,
 * onLoadFinishedHook and onItemClick; countItems, id and query are exposed through getters.
 */
package com.telrilio.video_to_gif.base;

import android.app.LoaderManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.app.MySettings;
import com.telrilio.video_to_gif.views.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

public abstract class RequestsFragment<T> extends DBFragment implements
		AdapterView.OnItemClickListener {

	protected static int LOADER_ID_STATIC = 1234567;
	protected int LOADER_ID;
	protected String id;
	protected int layout, limit = 1000;
	protected volatile int countItems;
	protected AbsListView grid;
	private View rootView;
	protected TextView failLoad;
	protected ProgressBar progress;
	protected RelativeLayout.LayoutParams lp;
	protected boolean isEndlessScroll = true, isForceLoad;
	/**
	 * Initialized before the constructor body runs and holds the concrete subclass, so the
	 * constructor derives LOADER_ID from that subclass's simple name rather than from
	 * RequestsFragment.
	 */
	protected Class<?> clz = getClass();
	protected ArrayList<T> list = new ArrayList<T>();
	protected String query = "";

	protected void onLoadFinishedHook(List<T> list) {
	}

	protected abstract LoaderManager.LoaderCallbacks<List<T>> getLoader();

	public RequestsFragment() {
		LOADER_ID = clz.getSimpleName().hashCode();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progress = new ProgressBar(getActivity());
		lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		progress.setLayoutParams(lp);

		failLoad = new TextView(getActivity());
		failLoad.setText(R.string.dialog_fail_load);
		failLoad.setTextColor(getResources().getColor(R.color.white));
		failLoad.setPadding(20, 10, 20, 10);
		failLoad.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		failLoad.setBackgroundResource(R.color.red);
		failLoad.setLayoutParams(lp);
		failLoad.setVisibility(View.GONE);
		failLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				failLoad.setVisibility(View.GONE);
				getLoaderManager().restartLoader(LOADER_ID, null, getLoader())
						.forceLoad();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The fragment's loader manager, as the retry and scroll paths use; all share LOADER_ID.
		getLoaderManager()
				.restartLoader(LOADER_ID, null, getLoader()).forceLoad();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(getLayoutID(), container, false);
		// The shared views may still be attached to a previous root view
		ViewGroup parent = ((ViewGroup) failLoad.getParent());
		if (parent != null)
			parent.removeAllViews();

		((ViewGroup) rootView).addView(failLoad);
		((ViewGroup) rootView).addView(progress);

		// The layout must be a ViewGroup containing an AbsListView with id list, or these casts
		// fail.
		grid = (AbsListView) rootView.findViewById(R.id.list);
		grid.setOnItemClickListener(this);

		if (isEndlessScroll) {
			grid.setOnScrollListener(new EndlessScrollListener() {
				@Override
				public void onLoadMore(int page, int totalItemsCount) {
					// Loading continues while fewer than limit (1000) items are in the list; at or
					// past that, no restart happens.
					if (totalItemsCount < limit)
						getLoaderManager().restartLoader(LOADER_ID, null, getLoader()).forceLoad();
					else
						grid.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
				}
			});
		}
		return rootView;
	}

	protected int getLayoutID() {
		return R.layout.fragment_list;
	}

	public int getCountItems() {
		return countItems;
	}

	public String getIds() {
		return id;
	}

	public void setCountItems() {
		// Each call advances the count by one page of MySettings.ITEMS_COUNT.
		countItems += MySettings.ITEMS_COUNT;
	}

	public String getQuery() {
		return query;
	}
}
