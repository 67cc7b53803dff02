package com.telrilio.video_to_gif.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.db.MySql;

/**
 * Main screen fragment: a type spinner over the current page, and the selection bar of the
 * multi-select mode.
 */
public class MainBase extends Fragment implements View.OnClickListener {

	protected Spinner mTypeSpinner;
	private View mSubMenu;
	private DBFragment mPage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main, container, false);
		mSubMenu = rootView.findViewById(R.id.submenu);
		rootView.findViewById(R.id.menuDelete).setOnClickListener(this);
		rootView.findViewById(R.id.cancel).setOnClickListener(this);
		return rootView;
	}

	/**
	 * Shows the page below the spinner in place of the previous one.
	 */
	protected void changePage(DBFragment page) {
		mPage = page;
		// The selection bar belongs to the previous page's adapter, so it is hidden on every page
		// change.
		hideSubMenu();
		// The commit is asynchronous, so the new page's views do not exist yet when this returns.
		getChildFragmentManager().beginTransaction().replace(R.id.container, page).commit();
	}

	/**
	 * Called when the page's adapter enters selection mode.
	 */
	public void showSubMenu() {
		mSubMenu.setVisibility(View.VISIBLE);
	}

	private void hideSubMenu() {
		mSubMenu.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menuDelete:
			// mPage is set by changePage. The bar is only shown by a page's adapter, so it is set
			// by the time this is clicked.
			MySql.removeMedia(getActivity(), mPage.mAdapter.getSelectedInfo());
			// fall through: leaving selection mode is the same after a delete
		case R.id.cancel:
			mPage.mAdapter.clearSelection();
			hideSubMenu();
			break;
		}
	}
}
