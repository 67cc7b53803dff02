/*
 * Shows a yes/no dialog over an activity that has no content view of its own. Yes calls
 * CreateGifService.abort, and any dismissal finishes the activity.
 */
package com.telrilio.video_to_gif.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.telrilio.video_to_gif.R;

/**
 * Opened from the GIF creation notification: asks, and on yes stops the running job.
 */
public class AbortCreateGif extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this).setTitle(R.string.create_gif).setMessage(R.string.abort_create_gif)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the yes button aborts; no has a null listener and just dismisses.
						CreateGifService.abort(AbortCreateGif.this);
					}
				}).setNegativeButton(R.string.no, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Runs after either button or back, so the activity does not stay open
						// without its dialog.
						finish();
					}
				}).show();
	}
}
