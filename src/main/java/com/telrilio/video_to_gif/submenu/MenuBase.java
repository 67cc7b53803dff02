/*
 * Gives a screen for one MediaStore item its shared actions: rename, delete, open in another app,
 * and an info dialog. onCreate reads the item's id, and the two dialog actions pass that id with
 * mMediaType to MySql. Both must therefore be set before a dialog button is pressed. The screen
 * closes after a successful rename and after any delete attempt. The open action picks its MIME
 * type from mMediaType.
 */
package com.telrilio.video_to_gif.submenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.app.MyApp;
import com.telrilio.video_to_gif.db.MySql;
import com.telrilio.video_to_gif.model.MediaType;
import com.telrilio.video_to_gif.model.Track;
import com.telrilio.video_to_gif.util.MyImageUtil;
import com.telrilio.video_to_gif.util.MyUtils;

import java.io.File;

/**
 * Base of the picture and video menus: the MediaStore id from EXTRA_TRACK and the rename, delete,
 * open and info actions. Subclasses set mMediaType and their content view before super.onCreate.
 */
public class MenuBase extends Activity {

	/**
	 * Id read from the "EXTRA_TRACK" extra; it is null when the starting intent lacks that extra.
	 */
	protected String mTrackId;
	protected Track mTrack;
	/**
	 * Picks the MIME type in openByAnotherProgramm and tells MySql which media table to change.
	 */
	protected MediaType mMediaType;
	protected MyImageUtil mMyImageUtil;
	/**
	 * The info lines shown by showInfo, each ending in a <br>.
	 */
	protected StringBuilder mInfoSB = new StringBuilder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTrackId = getIntent().getStringExtra("EXTRA_TRACK");
		mMyImageUtil = MyApp.getInstance().getMyImageUtil();
	}

	/**
	 * Asks for a new title and file name; the file is renamed only when its box is checked.
	 */
	protected void renameMedia(String title, final String data) {
		View view = getLayoutInflater().inflate(R.layout.dialog_edit_title_filename, null);
		final EditText titleEdit = (EditText) view.findViewById(R.id.titleEdit);
		final EditText fileNameEdit = (EditText) view.findViewById(R.id.fileNameEdit);
		final CheckBox fileNameCheckbox = (CheckBox) view.findViewById(R.id.fileNameCheckbox);
		// The file name box shows the name without its extension, e.g. "/sdcard/clip.mp4" gives
		// "clip"; a name with no dot is shown whole.
		String fileName = new File(data).getName();
		int dot = fileName.lastIndexOf('.');
		titleEdit.setText(title);
		fileNameEdit.setText(dot < 0 ? fileName : fileName.substring(0, dot));

		new AlertDialog.Builder(this).setTitle(R.string.rename).setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newTitle = titleEdit.getText().toString().trim();
						String newName = fileNameEdit.getText().toString().trim();
						boolean isRenameFile = fileNameCheckbox.isChecked();
						// A title is always required, but a file name only when the file is
						// renamed too; on empty input the toast shows and nothing is saved.
						if (TextUtils.isEmpty(newTitle) || (isRenameFile && TextUtils.isEmpty(newName))) {
							Toast.makeText(MenuBase.this, R.string.msg_cannot_edit_empty_filed, Toast.LENGTH_SHORT).show();
							return;
						}
						// The old path goes along so MySql can find the file; the screen stays
						// open when renaming fails, so the user can try again.
						if (MySql.renameMedia(MenuBase.this, mMediaType, mTrackId, newTitle, newName, data, isRenameFile)) {
							Toast.makeText(MenuBase.this, R.string.saved, Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(MenuBase.this, R.string.cannot_rename_file, Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Asks, then removes the file and its MediaStore row, says how it went and closes.
	 */
	protected void deleteMedia(String title, final String data) {
		new AlertDialog.Builder(this).setTitle(R.string.dialog_delete_from_media_title).setMessage(title)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The file path and the id are both passed so MySql can remove the file
						// and its row.
						boolean isDeleted = MySql.removeMedia(MenuBase.this, mMediaType, mTrackId, data);
						Toast.makeText(MenuBase.this, isDeleted ? R.string.dialog_has_been_deleted
								: R.string.dialog_has_been_deleted_fail, Toast.LENGTH_SHORT).show();
						// Runs on failure too, so the screen closes either way.
						finish();
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	protected void openByAnotherProgramm(String data) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(data)), mMediaType == MediaType.VIDEO ? "video/*" : "image/*");
		// Checks first because startActivity throws ActivityNotFoundException when no app can
		// handle the intent.
		if (MyUtils.isCanLaunchIntent(this, intent)) {
			startActivity(intent);
		} else {
			Toast.makeText(this, R.string.msg_no_app_to_launch_file, Toast.LENGTH_SHORT).show();
		}
	}

	protected void showInfo(String title, String data, String info) {
		// info is HTML whose lines each end in <br>, so the bold path label starts on its own
		// line.
		new AlertDialog.Builder(this).setTitle(title)
				.setMessage(Html.fromHtml(info + "<b>" + getString(R.string.filepath) + "</b>  " + data))
				.setPositiveButton(R.string.ok, null).show();
	}
}
