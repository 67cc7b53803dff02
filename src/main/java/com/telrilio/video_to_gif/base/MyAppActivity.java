/*
 * Fetches a JSON list of apps from a remote text file on a background loader and shows it as an
 * expandable list, one group per app with one child holding its description and store links.
 * onCreate picks the URL by device country, then starts the loader. loadInBackground reads the
 * whole response through getUrlText and maps each entry of the "app" array into an AppModel
 * wrapping one AppModelItem. onLoadFinished hides the progress bar and hands the list to
 * ExpListAdapter, or shows a toast and closes the screen when nothing was parsed.
 */
package com.telrilio.video_to_gif.base;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.video_to_gif.R;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAppActivity extends Activity {

	private ProgressBar mProgress;
	private ExpandableListView mExpandableListView;
	/**
	 * Creates the loader and receives its result on the main thread. The loader reads MAIN_URL
	 * only when loadInBackground runs, so the locale switch in onCreate must happen before
	 * initLoader.
	 */
	private LoaderManager.LoaderCallbacks<ArrayList<AppModel>> loaderCallback = new LoaderManager.LoaderCallbacks<ArrayList<AppModel>>() {
		@Override
		public void onLoaderReset(Loader<ArrayList<AppModel>> loader) {

		}

		@Override
		public void onLoadFinished(Loader<ArrayList<AppModel>> loader,
				ArrayList<AppModel> groups) {
			if (mProgress != null)
				mProgress.setVisibility(View.GONE);

			// An empty list is how every load failure arrives here, since loadInBackground catches
			// its exceptions and returns whatever it had added so far; a list with at least one
			// entry is shown even if parsing stopped partway.
			if (mExpandableListView != null && groups != null
					&& !groups.isEmpty()) {
				ExpListAdapter adapter = new ExpListAdapter(
						MyAppActivity.this, groups);
				mExpandableListView.setAdapter(adapter);
			} else {
				Toast.makeText(MyAppActivity.this, "Error", Toast.LENGTH_SHORT)
						.show();
				finish();
			}
		}

		// Reads the whole response body line by line and joins the lines with no separator, so
		// line breaks in the source are dropped. Any I/O failure propagates to the caller, and the
		// reader is closed even if reading stops early.
		public String getUrlText(String url) throws Exception {
			URL website = new URL(url);
			URLConnection connection = website.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));

			StringBuilder response = new StringBuilder();
			String inputLine;

			try {
				while ((inputLine = in.readLine()) != null)
					response.append(inputLine);
			} finally {
				in.close();
			}

			return response.toString();
		}

		@Override
		public Loader<ArrayList<AppModel>> onCreateLoader(int id, Bundle args) {
			return new AsyncTaskLoader<ArrayList<AppModel>>(MyAppActivity.this) {
				@Override
				public ArrayList<AppModel> loadInBackground() {
					ArrayList<AppModel> result = new ArrayList<AppModel>();
					try {
						String text = getUrlText(MAIN_URL);
						// optJSONArray gives null when the "app" key is missing or not an array;
						// arr.length() then throws, the catch swallows it and an empty list comes
						// back, which onLoadFinished treats as an error.
						JSONArray arr = new JSONObject(text)
								.optJSONArray("app");
						for (int i = 0; i < arr.length(); i++) {
							AppModel appModel = new AppModel();
							AppModelItem appModelItem = new AppModelItem();
							JSONObject current = arr.optJSONObject(i);
							// optString yields an empty string for a missing key, so an absent
							// link becomes "" and the adapter hides its button.
							String name = current.optString("name");
							String image = current.optString("image");
							String desc = current.optString("desc");
							String size = current.optString("size");
							String googleLink = current.optString("gp_link");
							String dropboxLink = current
									.optString("dropbox_link");
							appModel.setName(name);
							appModel.setSize(size);
							appModel.setImage(image);
							appModelItem.setDesc(desc);
							appModelItem.setGoogleLink(googleLink);
							appModelItem.setDropboxLink(dropboxLink);
							appModel.setItem(appModelItem);
							result.add(appModel);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					return result;
				}
			};
		}
	};

	/**
	 * Read by the loader when it runs; onCreate may replace it with the Russian-language list
	 * before the loader starts.
	 */
	private String MAIN_URL = "https://apps.example/my_app_json.txt";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_app);

		ActionBar actionBar = getActionBar();
		if (null != actionBar) {
			// If the internal title view isn't found, tv is null and the NullPointerException is
			// swallowed here, leaving the title color unchanged.
			try {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
				// Opaque light gray.
				actionBar.setBackgroundDrawable(new ColorDrawable(0xfff2f2f2));

				// The system action bar title view is looked up by its internal id
				int action_bar_title = getResources().getIdentifier(
						"action_bar_title", "id", "android");
				TextView tv = (TextView) findViewById(action_bar_title);
				tv.setTextColor(Color.BLACK);
			} catch (Exception e) {
			}
		}

		mProgress = (ProgressBar) findViewById(R.id.progress);
		mExpandableListView = (ExpandableListView) findViewById(R.id.list);

		// Users in Russia get the Russian-language app list
		String locale = Locale.getDefault().getDisplayCountry();
		Log.i("locale", "" + locale);
		if (!TextUtils.isEmpty(locale) && locale.equalsIgnoreCase("Россия"))
			MAIN_URL = "https://apps.example/my_app_json_ru.txt";

		// forceLoad is needed because an AsyncTaskLoader does not start loading on its own; with
		// the fixed id, initLoader reuses a loader that already exists under that id instead of
		// creating a new one.
		getLoaderManager().initLoader(9376593, savedInstanceState,
				loaderCallback).forceLoad();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate just closes this screen.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Two-level adapter over the parsed apps: each AppModel is a group row and its single
	 * AppModelItem is the child row, with both row views recycled through convertView.
	 */
	static class ExpListAdapter extends BaseExpandableListAdapter {
		private Context mContext;
		private ArrayList<AppModel> mGroups;

		public ExpListAdapter(Context context, ArrayList<AppModel> groups) {
			mContext = context;
			mGroups = groups;
		}

		@Override
		public int getGroupCount() {
			return mGroups.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mGroups.get(groupPosition).getItemsCount();
		}

		@Override
		public AppModel getGroup(int groupPosition) {
			return mGroups.get(groupPosition);
		}

		@Override
		public AppModelItem getChild(int groupPosition, int childPosition) {
			return mGroups.get(groupPosition).getChildAtPosition(childPosition);
		}

		/**
		 * Ids are the list positions, so group 2 has id 2 and each group's only child has id 0.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater
						.inflate(R.layout.my_app_group_view, null);
			}

			AppModel group = mGroups.get(groupPosition);

			TextView textGroup = (TextView) convertView
					.findViewById(R.id.textGroup);
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			TextView count = (TextView) convertView.findViewById(R.id.count);
			ImageView openCloseImageView = (ImageView) convertView
					.findViewById(R.id.openCloseImageView);

			String name = group.getName();
			textGroup.setText(name);
			count.setText(group.getSize());

			// Both branches set the icon and background because a recycled view may still carry
			// the other state.
			if (isExpanded) {
				openCloseImageView.setImageResource(R.drawable.ic_open);
				convertView.setBackgroundResource(R.drawable.drop_shadow_row);
			} else {
				convertView.setBackgroundResource(R.drawable.selector_row);
				openCloseImageView
						.setImageResource(R.drawable.ic_close_gray);
			}
			// Picasso loads the image asynchronously and shows the placeholder until it arrives.
			Picasso.with(mContext).load(group.getImage())
					.placeholder(R.drawable.ic_load).into(image);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.my_app_child_view, null);
			}

			final AppModelItem child = mGroups.get(groupPosition).getChildAtPosition(childPosition);

			Button gpLink = (Button) convertView.findViewById(R.id.gpLink);
			final String gpLinkStr = child.getGoogleLink();
			// Visibility is set in both branches because a recycled row may have hidden this
			// button for a previous app.
			if (TextUtils.isEmpty(gpLinkStr)) {
				gpLink.setVisibility(View.GONE);
			} else {
				gpLink.setVisibility(View.VISIBLE);
				gpLink.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(gpLinkStr));
						mContext.startActivity(browserIntent);
					}
				});
			}

			Button dropboxLink = (Button) convertView.findViewById(R.id.dropboxLink);
			final String dropBoxLinkStr = child.getDropboxLink();
			if (TextUtils.isEmpty(dropBoxLinkStr)) {
				dropboxLink.setVisibility(View.GONE);
			} else {
				dropboxLink.setVisibility(View.VISIBLE);
				dropboxLink.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(dropBoxLinkStr));
						mContext.startActivity(browserIntent);
					}
				});
			}

			TextView textChild = (TextView) convertView.findViewById(R.id.desc);
			// The description is rendered as HTML markup rather than as plain text.
			textChild.setText(Html.fromHtml(child.getDesc()));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Group row data; data starts as an empty AppModelItem, so getChildAtPosition returns an item
	 * even if setItem is never called.
	 */
	static class AppModel {

		public String image;
		public String name;
		public String size;
		private AppModelItem data = new AppModelItem();

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSize() {
			return size;
		}

		public void setSize(String size) {
			this.size = size;
		}

		/**
		 * Ignores childPosition, since each app has exactly one child, matching getItemsCount.
		 */
		public AppModelItem getChildAtPosition(int childPosition) {
			return data;
		}

		public int getItemsCount() {
			return 1;
		}

		public void setItem(AppModelItem appModelItem) {
			this.data = appModelItem;
		}
	}

	static class AppModelItem {
		public String desc, googleLink, dropboxLink;

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getGoogleLink() {
			return googleLink;
		}

		public void setGoogleLink(String googleLink) {
			this.googleLink = googleLink;
		}

		public String getDropboxLink() {
			return dropboxLink;
		}

		public void setDropboxLink(String dropboxLink) {
			this.dropboxLink = dropboxLink;
		}
	}
}
