/*
 * Shows the app's preferences from R.xml.settings in a fragment. Each change is written through to
 * MySettings or BaseActivity, and some items open share, app-list or store screens when clicked.
 * Changing portrait mode or either layout list sets isRestartApp on the hosting activity.
 * onDestroy then passes the activity to MyUtils.restartApplication, so the flag gathers changes
 * over the whole visit and acts once, on leaving.
 */
package com.telrilio.video_to_gif.base;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.MenuItem;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.app.MySettings;
import com.telrilio.video_to_gif.util.MyUtils;

public class SettingsActivity extends PreferenceActivity {

	private static final int TAKE_PICTURE = 110; // code = 110
	private static final int REQUEST_CHOOSE_AUDIO_RECORDING = 120;
	@SuppressWarnings("unused")
	private static final int REQUEST_VIDEO_CAPTURE = 130;

	private Uri imageUri;

	/**
	 * Set only by the fragment's listeners and read only in onDestroy; it stays false when no
	 * restart-relevant preference changes.
	 */
	private boolean isRestartApp = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			// Any exception from the action bar calls is swallowed, so the settings screen still
			// opens.
			try {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowTitleEnabled(true);
			} catch (Exception e) {
			}
		}

		super.onCreate(savedInstanceState);
		// replace, not add, puts the fragment into android.R.id.content, so it fills the
		// activity's content view.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		// The up arrow acts like the back key. It closes settings and, through onDestroy, triggers
		// a restart if one was flagged.
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflates R.menu.main; returning true makes the menu show.
		getMenuInflater().inflate(R.menu.main, menu);

		return true;
	}

	/**
	 * Static and public, as the fragment manager requires; the listeners set isRestartApp on
	 * the activity the fragment is attached to.
	 */
	public static class SettingsFragment extends PreferenceFragment {

		protected static final String TAG = "MySettings";

		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Preferences must be inflated before the findPreference calls below. Otherwise each
			// lookup returns null and setting its listener throws NullPointerException.
			addPreferencesFromResource(R.xml.settings);

			CheckBoxPreference sleep_mode = (CheckBoxPreference) findPreference("sleep_mode_off");
			sleep_mode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(final Preference preference, final Object newValue) {
					// The checkbox's new state arrives as a Boolean; returning true lets the
					// preference store it.
					MySettings.instance.setSleepMode(getActivity(), (Boolean) newValue);
					return true;
				}
			});

			CheckBoxPreference portrait_mode = (CheckBoxPreference) findPreference("portrait_mode_off");
			portrait_mode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(final Preference preference, final Object newValue) {
					boolean portrait_mode_changed = (Boolean) newValue;

					// A restart is flagged only when the new state differs from the value
					// MySettings currently holds.
					if (MySettings.isPortraitMode != portrait_mode_changed)
						((SettingsActivity) getActivity()).isRestartApp = true;

					MySettings.instance.setPortraitMode(getActivity(), portrait_mode_changed);
					return true;
				}
			});

			// Layout list values are index strings into entries_layout. For example, a stored
			// value "2" shows entries_layout[2] as the summary.
			final String[] entries_layout = getResources().getStringArray(R.array.entries_layout);

			final ListPreference layout_video = (ListPreference) findPreference("layout_video");
			// The summary is set here from the saved value, because the listener updates it only
			// when a change happens.
			layout_video.setSummary(entries_layout[Integer.valueOf(layout_video.getValue())]);
			layout_video.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(final Preference preference, final Object newValue) {
					Integer val = Integer.valueOf(newValue.toString());
					MySettings.instance.setCurrentLayoutVideo(getActivity(), val);
					// Every call flags a restart, without comparing against the old value.
					layout_video.setSummary(entries_layout[val.intValue()]);
					((SettingsActivity) getActivity()).isRestartApp = true;
					return true;
				}
			});

			final ListPreference layout_image = (ListPreference) findPreference("layout_image");
			layout_image.setSummary(entries_layout[Integer.valueOf(layout_image.getValue())]);
			layout_image.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(final Preference preference, final Object newValue) {
					Integer val = Integer.valueOf(newValue.toString());
					MySettings.instance.setCurrentLayoutImage(getActivity(), val);
					layout_image.setSummary(entries_layout[val.intValue()]);
					((SettingsActivity) getActivity()).isRestartApp = true;
					return true;
				}
			});

			Preference share_app = findPreference("share_app");
			share_app.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(final Preference preference) {

					Intent share = new Intent(android.content.Intent.ACTION_SEND);
					share.setType("text/plain");
					// FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET clears the chooser from this app's task
					// when the task is reset from the launcher.
					share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

					share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_share_app_summary));
					// The shared link is built from the running package name, so it follows
					// whatever package this build has.
					share.putExtra(Intent.EXTRA_TEXT, "https://market.android.com/details?id=" + getActivity().getApplicationContext().getPackageName());
					startActivity(Intent.createChooser(share, getString(R.string.settings_share_app)));

					// Returning false reports the click as not handled by this listener.
					return false;
				};
			});

			Preference all_app = findPreference("all_app");
			all_app.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(final Preference preference) {
					startActivity(new Intent(getActivity(), MyAppActivity.class));
					return false;
				};
			});

			CheckBoxPreference switch_to_next_video = (CheckBoxPreference) findPreference("switch_to_next_video");
			switch_to_next_video.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(final Preference preference, final Object newValue) {
					boolean result = (Boolean) newValue;
					// The value goes straight into a static field on BaseActivity, not through
					// MySettings, and it does not flag a restart.
					BaseActivity.isSwitchNextVideo = result;
					return true;
				}
			});

			Preference pro_app = findPreference("pro_app");
			pro_app.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(final Preference preference) {

					String url = "https://market.android.com/details?id=com.telrilio.mymediapro";
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);

					return false;
				};
			});

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Checked after super.onDestroy, and only when a listener set the flag during this visit.
		if (isRestartApp)
			MyUtils.restartApplication(SettingsActivity.this);
	}

}
