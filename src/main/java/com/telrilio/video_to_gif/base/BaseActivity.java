package com.telrilio.video_to_gif.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.app.MySettings;
import com.telrilio.video_to_gif.image.MainImage;

/**
 * Launcher screen: holds the main image fragment and the options menu.
 */
public class BaseActivity extends Activity {

	/**
	 * Whether the video player moves on to the next video when one ends; set by MyApp and the
	 * settings screen.
	 */
	public static boolean isSwitchNextVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This applies only when the setting is on; otherwise the orientation follows the device.
		if (MySettings.isPortraitMode) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_main);
		// This runs only on first creation. After a recreation the fragment manager restores
		// MainImage itself, and adding it again would stack a second one.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.main, new MainImage()).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sleep mode keeps the screen on; applied on each return, as the settings restart nothing for it.
		if (MySettings.isSleepMode) {
			// The flag has no effect unless the window is shown, hence onResume rather than
			// onCreate.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		// Other items fall back to the default handling, which returns false.
		return super.onOptionsItemSelected(item);
	}
}
